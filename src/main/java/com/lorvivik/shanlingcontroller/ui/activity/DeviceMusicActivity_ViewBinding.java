/*
 * Binds DeviceMusicActivity's back icon, tab strip and pager from its layout by id, routing
 * debounced back-icon clicks to onBackClick. unbind clears those fields and the click listener,
 * and throws if called again.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class DeviceMusicActivity_ViewBinding implements Unbinder {
  private DeviceMusicActivity target;

  private View view2131230854;

  @UiThread
  public DeviceMusicActivity_ViewBinding(DeviceMusicActivity target) {
    // The activity's decor view is the search root when no view is given.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceMusicActivity_ViewBinding(final DeviceMusicActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onBackClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // Retained so unbind can remove the click listener from this same view.
    view2131230854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.tl = Utils.findRequiredViewAsType(source, R.id.tl, "field 'tl'", TabLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceMusicActivity target = this.target;
    // target is cleared right after this check, so any later unbind hits the
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tl = null;
    target.vp = null;

    view2131230854.setOnClickListener(null);
    view2131230854 = null;
  }
}
