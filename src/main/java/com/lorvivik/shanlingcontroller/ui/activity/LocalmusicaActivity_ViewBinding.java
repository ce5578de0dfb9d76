/*
 * Binds LocalmusicaActivity's back and play buttons, tab layout and view pager, searching from the
 * window's decor view. Both buttons get debounced listeners that forward to onViewClicked. unbind
 * nulls the four fields, removes both listeners and throws if the bindings were already cleared.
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

public class LocalmusicaActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is the guard against a second unbind.
   */
  private LocalmusicaActivity target;

  /**
   * The two clickable views are kept so their listeners can be removed in unbind.
   */
  private View ivBackClick;
  private View ivPlayClick;

  @UiThread
  public LocalmusicaActivity_ViewBinding(LocalmusicaActivity target) {
    // The activity's content view must already be set, since the search starts at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalmusicaActivity_ViewBinding(final LocalmusicaActivity target, View source) {
    this.target = target;

    View view;
    // A missing required id makes the lookup throw, naming the field and the method.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tl = Utils.findRequiredViewAsType(source, R.id.tl, "field 'tl'", TabLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    ivPlayClick = view;
    // Debouncing drops a second tap that arrives before the first click has been handled.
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
    LocalmusicaActivity target = this.target;
    // A second call throws instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tl = null;
    target.vp = null;
    target.ivPlay = null;

    // Removing the listeners releases the views' references to the activity.
    ivBackClick.setOnClickListener(null);
    ivBackClick = null;
    ivPlayClick.setOnClickListener(null);
    ivPlayClick = null;
  }
}
