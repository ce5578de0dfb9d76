/*
 * Connects SingerFragment to its layout. Each required view is looked up by id and stored in the
 * matching fragment field, and bt_scan also gets a click listener that calls the fragment's
 * onViewClicked. unbind clears those fields and the listener, and can run only once.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

public class SingerFragment_ViewBinding implements Unbinder {
  private SingerFragment target;

  /**
   * Keeps the bt_scan view so unbind can remove its listener.
   */
  private View view2131230769;

  @UiThread
  public SingerFragment_ViewBinding(final SingerFragment target, View source) {
    this.target = target;

    View view;
    target.etSong = Utils.findRequiredViewAsType(source, R.id.et_song, "field 'etSong'", ClearableEditText.class);
    target.lvSingers = Utils.findRequiredViewAsType(source, R.id.lv_singers, "field 'lvSingers'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
    target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
    view2131230769 = view;
    // The listener calls the no-argument onViewClicked, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingerFragment target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSong = null;
    target.lvSingers = null;
    target.sw = null;
    target.btScan = null;
    target.llNomusic = null;
    target.pb = null;

    view2131230769.setOnClickListener(null);
    view2131230769 = null;
  }
}
