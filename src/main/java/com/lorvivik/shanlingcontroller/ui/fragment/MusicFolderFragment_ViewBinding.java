/*
 * Connects MusicFolderFragment's annotated view fields to the views found in a given root, and
 * clears them again. The constructor looks up each required id and casts it to the field's type.
 * It also wires the scan button's clicks to onViewClicked through a debouncing listener, and
 * unbind nulls the fields and removes that listener.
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

public class MusicFolderFragment_ViewBinding implements Unbinder {
  private MusicFolderFragment target;

  /**
   * Kept so unbind can still reach the button and remove its click listener after the fragment's
   * btScan field is cleared.
   */
  private View btScanView;

  @UiThread
  public MusicFolderFragment_ViewBinding(final MusicFolderFragment target, View source) {
    this.target = target;

    View view;
    target.lvFolder = Utils.findRequiredViewAsType(source, R.id.lv_folder, "field 'lvFolder'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
    target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
    btScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFolderFragment target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvFolder = null;
    target.sw = null;
    target.btScan = null;
    target.llNomusic = null;
    target.pb = null;

    btScanView.setOnClickListener(null);
    btScanView = null;
  }
}
