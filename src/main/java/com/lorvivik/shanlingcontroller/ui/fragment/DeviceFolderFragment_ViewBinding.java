/*
 * Connects DeviceFolderFragment's annotated fields to views in its inflated layout and wires the
 * scan button to onViewClicked. unbind undoes both, so the fragment holds no views once it is
 * unbound.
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

public class DeviceFolderFragment_ViewBinding implements Unbinder {
  private DeviceFolderFragment target;

  /**
   * Held only so unbind can detach the click listener from the scan button.
   */
  private View view2131230769;

  @UiThread
  public DeviceFolderFragment_ViewBinding(final DeviceFolderFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the layout lacks the id or the view has another type, rather
    // than leaving a null field.
    target.lvFolder = Utils.findRequiredViewAsType(source, R.id.lv_folder, "field 'lvFolder'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
    target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
    view2131230769 = view;
    // Debounced so a quick double tap triggers onViewClicked, and so a load, only once.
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
    DeviceFolderFragment target = this.target;
    // Calling unbind twice fails here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvFolder = null;
    target.sw = null;
    target.btScan = null;
    target.llNomusic = null;
    target.pb = null;

    // Removing the listener drops its reference to target, which would otherwise outlive unbind.
    view2131230769.setOnClickListener(null);
    view2131230769 = null;
  }
}
