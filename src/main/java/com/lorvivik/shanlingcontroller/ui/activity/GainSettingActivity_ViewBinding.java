/*
 * Butter Knife view binding for the gain screen. It finds each view by id in the activity's
 * layout, stores it in the matching activity field and gives the four clickable views debounced
 * listeners that forward to onViewClicked. unbind reverses this and may run only once.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class GainSettingActivity_ViewBinding implements Unbinder {
  private GainSettingActivity target;

  /**
   * The clickable views are also kept here so unbind can still detach their listeners after the
   * activity's fields are cleared.
   */
  private View backView;

  private View lowView;

  private View highView;

  private View dacView;

  @UiThread
  public GainSettingActivity_ViewBinding(GainSettingActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GainSettingActivity_ViewBinding(final GainSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing. The description text names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    backView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the current one
    // has been handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The header and the three icons only need field assignment. findRequiredViewAsType also
    // throws when the view has the wrong type.
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.ivLow = Utils.findRequiredViewAsType(source, R.id.iv_low, "field 'ivLow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_low, "field 'rlLow' and method 'onViewClicked'");
    target.rlLow = Utils.castView(view, R.id.rl_low, "field 'rlLow'", RelativeLayout.class);
    lowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivHigh = Utils.findRequiredViewAsType(source, R.id.iv_high, "field 'ivHigh'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_high, "field 'rlHigh' and method 'onViewClicked'");
    target.rlHigh = Utils.castView(view, R.id.rl_high, "field 'rlHigh'", RelativeLayout.class);
    highView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivDac = Utils.findRequiredViewAsType(source, R.id.iv_dac, "field 'ivDac'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_dac, "field 'rlDac' and method 'onViewClicked'");
    target.rlDac = Utils.castView(view, R.id.rl_dac, "field 'rlDac'", RelativeLayout.class);
    dacView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GainSettingActivity target = this.target;
    // The target is set to null right after this check, so a second unbind hits the check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.rlHead = null;
    target.ivLow = null;
    target.rlLow = null;
    target.ivHigh = null;
    target.rlHigh = null;
    target.ivDac = null;
    target.rlDac = null;

    // Removing the listeners stops the views from holding the anonymous classes that reference the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    lowView.setOnClickListener(null);
    lowView = null;
    highView.setOnClickListener(null);
    highView = null;
    dacView.setOnClickListener(null);
    dacView = null;
  }
}
