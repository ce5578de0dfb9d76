/*
 * Looks up CUEDetailActivity's views by id and stores them in the activity's fields. Clicks on the
 * back icon, the play-all row and the scan button all go to the activity's one onViewClicked
 * method, which tells them apart by the view passed in. The constructor does all the binding at
 * once. unbind reverses it by clearing the fields and detaching the three listeners.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

/**
 * Binds CUEDetailActivity's views and its back, scan and play-all clicks.
 */
public class CUEDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here is how a second unbind is detected.
   */
  private CUEDetailActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View ivBackView;
  private View btScanView;
  private View playallView;

  @UiThread
  public CUEDetailActivity_ViewBinding(CUEDetailActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity layout. The content view must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CUEDetailActivity_ViewBinding(final CUEDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException that names this description when the id is
    // absent. A layout missing any of these views therefore fails at bind time, not on first use.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener ignores further clicks on debounced views until the main thread
    // has moved past the first one, so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.playall, "field 'playall' and method 'onViewClicked'");
    target.playall = Utils.castView(view, R.id.playall, "field 'playall'", RelativeLayout.class);
    playallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
    target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
    btScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.lvSongs = Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CUEDetailActivity target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.rlHead = null;
    target.llNomusic = null;
    target.playall = null;
    target.sw = null;
    target.btScan = null;
    target.pb = null;
    target.lvSongs = null;

    // Each anonymous listener holds the activity, so detaching it stops the views from keeping the
    // activity reachable.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btScanView.setOnClickListener(null);
    btScanView = null;
    playallView.setOnClickListener(null);
    playallView = null;
  }
}
