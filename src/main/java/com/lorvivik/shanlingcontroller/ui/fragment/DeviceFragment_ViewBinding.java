/*
 * Binds DeviceFragment's seven annotated view fields to views in the inflated layout by id. It
 * routes clicks on the button, the second hint and the main logo to onViewClicked through
 * ButterKnife's debouncing listener. unbind reverses this by nulling the fields and detaching the
 * three listeners, and it may run only once.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  /**
   * Kept only so that unbind can detach the click listeners.
   */
  private View btBleView;
  private View tvHint2View;
  private View ivMainlogoView;

  @UiThread
  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has another type, so the layout and
    // the field types must stay in step.
    target.ivBlestate = Utils.findRequiredViewAsType(source, R.id.iv_blestate, "field 'ivBlestate'", ImageView.class);
    target.tvBlename = Utils.findRequiredViewAsType(source, R.id.tv_blename, "field 'tvBlename'", TextView.class);
    View view;
    // Lookup and cast are split because the same view also needs a click listener; the description
    // string appears in the error if the view is missing.
    view = Utils.findRequiredView(source, R.id.bt_ble, "field 'btBle' and method 'onViewClicked'");
    target.btBle = Utils.castView(view, R.id.bt_ble, "field 'btBle'", Button.class);
    btBleView = view;
    // The debouncing listener drops a tap that arrives before the previous one has been handled,
    // so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.pbBle = Utils.findRequiredViewAsType(source, R.id.pb_ble, "field 'pbBle'", ProgressBar.class);
    target.tvHint1 = Utils.findRequiredViewAsType(source, R.id.tv_hint1, "field 'tvHint1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_hint2, "field 'tvHint2' and method 'onViewClicked'");
    target.tvHint2 = Utils.castView(view, R.id.tv_hint2, "field 'tvHint2'", TextView.class);
    tvHint2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mainlogo, "field 'ivMainlogo' and method 'onViewClicked'");
    target.ivMainlogo = Utils.castView(view, R.id.iv_mainlogo, "field 'ivMainlogo'", ImageView.class);
    ivMainlogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFragment target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's pbBle null checks skip view updates.
    target.ivBlestate = null;
    target.tvBlename = null;
    target.btBle = null;
    target.pbBle = null;
    target.tvHint1 = null;
    target.tvHint2 = null;
    target.ivMainlogo = null;

    btBleView.setOnClickListener(null);
    btBleView = null;
    tvHint2View.setOnClickListener(null);
    tvHint2View = null;
    ivMainlogoView.setOnClickListener(null);
    ivMainlogoView = null;
  }
}
