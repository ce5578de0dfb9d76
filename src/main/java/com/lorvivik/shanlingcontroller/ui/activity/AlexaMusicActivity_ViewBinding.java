/*
 * Attaches the views of an AlexaMusicActivity's layout to its fields and routes clicks on four of
 * them to its onViewClicked, and unbind undoes both. The constructor looks up each id under a
 * source view and stores it in the activity's field. For each clickable view it also keeps the
 * View privately, so unbind can detach the listener later. The fields are usable only after
 * construction, and unbind may run only once per instance.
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

public class AlexaMusicActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind call is detected.
   */
  private AlexaMusicActivity target;

  /**
   * Kept only so unbind can remove the click listener; the four View fields match the four
   * listeners set in the constructor.
   */
  private View viewIvBack;

  private View viewIvPlay;

  private View viewIvLast;

  private View viewLvNext;

  @UiThread
  public AlexaMusicActivity_ViewBinding(AlexaMusicActivity target) {
    // Uses the window's decor view as the search root, so every id must be somewhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlexaMusicActivity_ViewBinding(final AlexaMusicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting the description string when the id is
    // absent, and castView throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // The debouncing listener shares one enabled flag across all such listeners: after a click it
    // ignores further clicks on any bound view until a re-enable posted to the main thread runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view here calls the same onViewClicked and passes the clicked view.
        target.onViewClicked(v);
      }
    });
    // Views with no click handling are only looked up and cast, and no View is kept for them
    // because unbind has no listener to clear.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvSongName'", TextView.class);
    target.tvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer, "field 'tvSinger'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_startTime, "field 'tvStartTime'", TextView.class);
    target.musicTimeSb = Utils.findRequiredViewAsType(source, R.id.musicTimeSb, "field 'musicTimeSb'", SeekBar.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_endTime, "field 'tvEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_last, "field 'ivLast' and method 'onViewClicked'");
    target.ivLast = Utils.castView(view, R.id.iv_last, "field 'ivLast'", ImageView.class);
    viewIvLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lv_next, "field 'lvNext' and method 'onViewClicked'");
    target.lvNext = Utils.castView(view, R.id.lv_next, "field 'lvNext'", ImageView.class);
    viewLvNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvProvider = Utils.findRequiredViewAsType(source, R.id.tv_Provider, "field 'tvProvider'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target before anything else makes a repeated call throw instead of nulling the
    // fields twice.
    AlexaMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.ivBack = null;
    target.ivCover = null;
    target.tvSongName = null;
    target.tvSinger = null;
    target.tvStartTime = null;
    target.musicTimeSb = null;
    target.tvEndTime = null;
    target.ivPlay = null;
    target.ivLast = null;
    target.lvNext = null;
    target.tvProvider = null;

    // Each listener captures target, so removing it stops the views from pointing back at the
    // activity after unbind.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvLast.setOnClickListener(null);
    viewIvLast = null;
    viewLvNext.setOnClickListener(null);
    viewLvNext = null;
  }
}
