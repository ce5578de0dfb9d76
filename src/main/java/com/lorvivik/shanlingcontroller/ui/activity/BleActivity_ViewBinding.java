/*
 * Binds BleActivity's annotated view fields to views found by id and routes clicks on the scan
 * icon, connect button and back arrow to the activity's onViewClicked methods. The constructor
 * looks up each required view, casts it and stores it in the target. For the three clickable views
 * it also keeps the view, so unbind can detach its listener. unbind nulls every field and may run
 * only once.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.view.DiffuseView;

public class BleActivity_ViewBinding implements Unbinder {
  private BleActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View view2131230856;

  private View view2131230762;

  private View view2131230854;

  @UiThread
  public BleActivity_ViewBinding(BleActivity target) {
    // By default ids are searched in the activity window's decor view, i.e. the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BleActivity_ViewBinding(final BleActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw when an id is missing, with the quoted field and method names
    // in the message.
    target.diffuseView = Utils.findRequiredViewAsType(source, R.id.diffuseView, "field 'diffuseView'", DiffuseView.class);
    view = Utils.findRequiredView(source, R.id.iv_ble, "field 'ivBle' and method 'onViewClicked'");
    target.ivBle = Utils.castView(view, R.id.iv_ble, "field 'ivBle'", ImageView.class);
    view2131230856 = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap does
    // not start two scan chains.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvBle = Utils.findRequiredViewAsType(source, R.id.lv_ble, "field 'lvBle'", ListView.class);
    view = Utils.findRequiredView(source, R.id.bt_ble, "field 'btBle' and method 'onViewClicked'");
    target.btBle = Utils.castView(view, R.id.bt_ble, "field 'btBle'", Button.class);
    view2131230762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pbBle = Utils.findRequiredViewAsType(source, R.id.pb_ble, "field 'pbBle'", ProgressBar.class);
    target.tvBle = Utils.findRequiredViewAsType(source, R.id.tv_ble, "field 'tvBle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The back arrow goes to the no-argument onViewClicked, which finishes the activity.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BleActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diffuseView = null;
    target.ivBle = null;
    target.lvBle = null;
    target.btBle = null;
    target.pbBle = null;
    target.tvBle = null;
    target.ivBack = null;

    view2131230856.setOnClickListener(null);
    view2131230856 = null;
    view2131230762.setOnClickListener(null);
    view2131230762 = null;
    view2131230854.setOnClickListener(null);
    view2131230854 = null;
  }
}
