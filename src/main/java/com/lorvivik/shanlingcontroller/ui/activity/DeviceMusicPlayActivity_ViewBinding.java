/*
 * Connects the music-play screen's views to fields of DeviceMusicPlayActivity and routes clicks on
 * six of them to its onViewClicked method. The constructor looks up each view by id under the
 * given root, assigns the text views, the seek bar and three image views to the activity, and
 * wraps click handling in debouncing listeners. unbind reverses this: it nulls the activity's view
 * fields, removes each listener and drops the stored views, and it may be called only once.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class DeviceMusicPlayActivity_ViewBinding implements Unbinder {
  /**
   * Set to the activity on construction and to null by unbind, which is how a second unbind call
   * is detected.
   */
  private DeviceMusicPlayActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener; the back, last and next views
   * are stored only for that, as the activity has no field for them.
   */
  private View viewPlayMode;

  private View viewPlay;

  private View viewList;

  private View viewBack;

  private View viewLast;

  private View viewNext;

  @UiThread
  public DeviceMusicPlayActivity_ViewBinding(DeviceMusicPlayActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceMusicPlayActivity_ViewBinding(final DeviceMusicPlayActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once with the quoted description if the id is missing or the view is
    // not of the requested class, rather than leaving a null field.
    target.mTvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'mTvSongName'", TextView.class);
    target.mTvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer, "field 'mTvSinger'", TextView.class);
    target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_startTime, "field 'mTvStartTime'", TextView.class);
    target.mMusicTimeSb = Utils.findRequiredViewAsType(source, R.id.musicTimeSb, "field 'mMusicTimeSb'", SeekBar.class);
    target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_endTime, "field 'mTvEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_playmode, "field 'mIvPlayMode' and method 'onViewClicked'");
    target.mIvPlayMode = Utils.castView(view, R.id.iv_playmode, "field 'mIvPlayMode'", ImageView.class);
    viewPlayMode = view;
    // All six listeners forward to the same target method, which must tell the views apart by
    // v.getId(); the debouncing base drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onViewClicked'");
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_list, "field 'mIvList' and method 'onViewClicked'");
    target.mIvList = Utils.castView(view, R.id.iv_list, "field 'mIvList'", ImageView.class);
    viewList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_last, "method 'onViewClicked'");
    viewLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lv_next, "method 'onViewClicked'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceMusicPlayActivity target = this.target;
    // A second call finds target already null and throws instead of touching views that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSongName = null;
    target.mTvSinger = null;
    target.mTvStartTime = null;
    target.mMusicTimeSb = null;
    target.mTvEndTime = null;
    target.mIvPlayMode = null;
    target.mIvPlay = null;
    target.mIvList = null;

    // Each listener holds the activity through the captured target, so removing them stops the
    // views from referencing it after unbinding.
    viewPlayMode.setOnClickListener(null);
    viewPlayMode = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewList.setOnClickListener(null);
    viewList = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewLast.setOnClickListener(null);
    viewLast = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
