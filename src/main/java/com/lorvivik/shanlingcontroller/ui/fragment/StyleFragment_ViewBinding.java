/*
 * Connects StyleFragment's annotated fields to the views in its layout and routes scan-button
 * clicks to onViewClicked, which takes no arguments. The constructor fails if any required ID is
 * missing or a view has another type. unbind clears the fields and detaches the scan listener
 * through its kept reference, and it throws if called a second time.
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

public class StyleFragment_ViewBinding implements Unbinder {
  private StyleFragment target;

  /**
   * Kept apart from target.btScan so unbind can still remove the listener after that field has
   * been nulled.
   */
  private View btScanView;

  @UiThread
  public StyleFragment_ViewBinding(final StyleFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
    target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
    btScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped because onViewClicked takes no parameter.
        target.onViewClicked();
      }
    });
    target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.lvStyle = Utils.findRequiredViewAsType(source, R.id.lv_style, "field 'lvStyle'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StyleFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btScan = null;
    target.llNomusic = null;
    target.pb = null;
    target.lvStyle = null;
    target.sw = null;

    btScanView.setOnClickListener(null);
    btScanView = null;
  }
}
