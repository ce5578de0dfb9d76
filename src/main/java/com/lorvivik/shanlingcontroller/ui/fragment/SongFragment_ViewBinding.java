/*
 * Connects SongFragment's annotated fields to the views in its layout. It routes clicks on the
 * play-all row, the scan button and the selector icon to onViewClicked. The constructor looks up
 * each view by ID in source and keeps its own references to the three clickable views. unbind
 * clears the fragment fields and then detaches the click listeners through those kept references,
 * which still point at the views after the fragment's fields are null.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

public class SongFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as released and makes a second unbind
   * throw.
   */
  private SongFragment target;

  /**
   * Kept apart from target.playall so unbind can remove the listener after the fragment field has
   * been nulled.
   */
  private View playallView;

  private View btScanView;

  private View ivSelecterView;

  @UiThread
  public SongFragment_ViewBinding(final SongFragment target, View source) {
    this.target = target;

    View view;
    // If the ID is missing or the view has another type, the lookup fails with an error that uses
    // this description string.
    target.etSong = Utils.findRequiredViewAsType(source, R.id.et_song, "field 'etSong'", ClearableEditText.class);
    target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
    target.ivPlayall = Utils.findRequiredViewAsType(source, R.id.iv_playall, "field 'ivPlayall'", ImageView.class);
    // A clickable view is found first and then cast, so the same View object gets both the field
    // and a debouncing listener. The listener passes the clicked view on, which lets onViewClicked
    // switch on its ID.
    view = Utils.findRequiredView(source, R.id.playall, "field 'playall' and method 'onViewClicked'");
    target.playall = Utils.castView(view, R.id.playall, "field 'playall'", RelativeLayout.class);
    playallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlPlayall = Utils.findRequiredViewAsType(source, R.id.rl_playall, "field 'rlPlayall'", RelativeLayout.class);
    target.lvSongs = Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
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
    target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_selecter, "field 'ivSelecter' and method 'onViewClicked'");
    target.ivSelecter = Utils.castView(view, R.id.iv_selecter, "field 'ivSelecter'", ImageView.class);
    ivSelecterView = view;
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
    SongFragment target = this.target;
    // Only the first call does any work. Any later call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSong = null;
    target.rlSong = null;
    target.ivPlayall = null;
    target.playall = null;
    target.rlPlayall = null;
    target.lvSongs = null;
    target.sw = null;
    target.btScan = null;
    target.llNomusic = null;
    target.pb = null;
    target.ivSelecter = null;

    // Detaching the listeners stops later clicks from reaching a fragment whose fields are now
    // null.
    playallView.setOnClickListener(null);
    playallView = null;
    btScanView.setOnClickListener(null);
    btScanView = null;
    ivSelecterView.setOnClickListener(null);
    ivSelecterView = null;
  }
}
