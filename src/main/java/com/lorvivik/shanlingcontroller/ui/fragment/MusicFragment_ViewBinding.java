/*
 * Attaches MusicFragment's four row fields and its plain view field to views found in a root, and
 * detaches them in unbind. Each row gets a debouncing click listener that forwards the clicked
 * view to onViewClicked. That method switches on the view's id, so all four rows share one
 * handler. The row views are also kept in this class's own fields, so their listeners can be
 * removed after the fragment's fields are nulled.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  /**
   * One field per clickable row. unbind uses these fields, not the fragment's, to clear the
   * listeners.
   */
  private View rlLoacalView;

  private View rlDeviceView;

  private View rlRecentlyView;

  private View rlCollectView;

  @UiThread
  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_loacal, "field 'rlLoacal' and method 'onViewClicked'");
    target.rlLoacal = Utils.castView(view, R.id.rl_loacal, "field 'rlLoacal'", RelativeLayout.class);
    rlLoacalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked row. It is passed through so onViewClicked can tell the rows apart by
        // id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_device, "field 'rlDevice' and method 'onViewClicked'");
    target.rlDevice = Utils.castView(view, R.id.rl_device, "field 'rlDevice'", RelativeLayout.class);
    rlDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_recently, "field 'rlRecently' and method 'onViewClicked'");
    target.rlRecently = Utils.castView(view, R.id.rl_recently, "field 'rlRecently'", RelativeLayout.class);
    rlRecentlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_collect, "field 'rlCollect' and method 'onViewClicked'");
    target.rlCollect = Utils.castView(view, R.id.rl_collect, "field 'rlCollect'", RelativeLayout.class);
    rlCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The view field has no click handler, so it is looked up without a cast and no copy of it is
    // stored here.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    // Calling unbind twice throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlLoacal = null;
    target.rlDevice = null;
    target.rlRecently = null;
    target.rlCollect = null;
    target.view = null;

    // Each listener is removed so the rows no longer call into the fragment after it has been
    // unbound.
    rlLoacalView.setOnClickListener(null);
    rlLoacalView = null;
    rlDeviceView.setOnClickListener(null);
    rlDeviceView = null;
    rlRecentlyView.setOnClickListener(null);
    rlRecentlyView = null;
    rlCollectView.setOnClickListener(null);
    rlCollectView = null;
  }
}
