/*
 * Connects OTAActivity's annotated view fields and its click method to the views in the layout,
 * and undoes both in unbind.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class OTAActivity_ViewBinding implements Unbinder {
  private OTAActivity target;

  /**
   * Kept so unbind can remove the click listeners after the target's fields are cleared.
   */
  private View ivBackViewRef;
  private View btOtaViewRef;

  @UiThread
  public OTAActivity_ViewBinding(OTAActivity target) {
    // Without an explicit root, views are looked up in the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OTAActivity_ViewBinding(final OTAActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error if the id is missing or the view has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackViewRef = view;
    // Both clickable views route to the same onViewClicked, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheck'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_ota, "field 'btOta' and method 'onViewClicked'");
    target.btOta = Utils.castView(view, R.id.bt_ota, "field 'btOta'", Button.class);
    btOtaViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.llVersion = Utils.findRequiredViewAsType(source, R.id.ll_version, "field 'llVersion'", LinearLayout.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OTAActivity target = this.target;
    // The target is cleared first, so a second unbind call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.rlHead = null;
    target.ivCheck = null;
    target.tvCheck = null;
    target.btOta = null;
    target.tvVersion = null;
    target.llVersion = null;
    target.tvProgress = null;
    target.pb = null;

    ivBackViewRef.setOnClickListener(null);
    ivBackViewRef = null;
    btOtaViewRef.setOnClickListener(null);
    btOtaViewRef = null;
  }
}
