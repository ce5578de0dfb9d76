/*
 * Binds MusicListActivity's nine view fields by required id lookup under a source view, casting
 * each view to its field type. The back, play-all and selector views also get debouncing click
 * listeners that forward to onViewClicked. unbind nulls the fields and then removes those three
 * listeners through references kept here.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MusicListActivity_ViewBinding implements Unbinder {
  private MusicListActivity target;

  /**
   * These fields keep the clickable views so their listeners can be removed after the activity's
   * fields are nulled.
   */
  private View ivBackClick;
  private View playallClick;
  private View ivSelecterClick;

  @UiThread
  public MusicListActivity_ViewBinding(MusicListActivity target) {
    // The decor view is the lookup root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicListActivity_ViewBinding(final MusicListActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description if the id is missing. The same view becomes the field and
    // also takes the click listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.ivPlayall = Utils.findRequiredViewAsType(source, R.id.iv_playall, "field 'ivPlayall'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.playall, "field 'playall' and method 'onViewClicked'");
    target.playall = Utils.castView(view, R.id.playall, "field 'playall'", RelativeLayout.class);
    playallClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_selecter, "field 'ivSelecter' and method 'onViewClicked'");
    target.ivSelecter = Utils.castView(view, R.id.iv_selecter, "field 'ivSelecter'", ImageView.class);
    ivSelecterClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views have no click handling and are looked up and cast in one call.
    target.rlPlayall = Utils.findRequiredViewAsType(source, R.id.rl_playall, "field 'rlPlayall'", RelativeLayout.class);
    target.lvSongs = Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.rlHead = null;
    target.ivPlayall = null;
    target.playall = null;
    target.ivSelecter = null;
    target.rlPlayall = null;
    target.lvSongs = null;
    target.sw = null;
    target.pb = null;

    // Each listener is detached through the saved view and then the reference is dropped.
    ivBackClick.setOnClickListener(null);
    ivBackClick = null;
    playallClick.setOnClickListener(null);
    playallClick = null;
    ivSelecterClick.setOnClickListener(null);
    ivSelecterClick = null;
  }
}
