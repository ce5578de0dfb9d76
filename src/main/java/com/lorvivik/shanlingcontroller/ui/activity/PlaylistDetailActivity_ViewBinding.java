/*
 * Connects PlaylistDetailActivity's annotated fields to views in its layout. Clicks on the back,
 * play, play-all and selector views go to onViewClicked. The constructor looks up each view by id
 * and assigns it into the activity's fields. unbind reverses this by clearing those fields and the
 * click listeners, after which the binding cannot be used again.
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
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class PlaylistDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null target marks the binding as already released.
   */
  private PlaylistDetailActivity target;

  /**
   * The clickable views are kept apart from the activity fields, so unbind can still detach their
   * listeners after those fields are nulled.
   */
  private View ivBackView;

  private View ivPlayView;

  private View tvPlayallView;

  private View ivSelecterView;

  @UiThread
  public PlaylistDetailActivity_ViewBinding(PlaylistDetailActivity target) {
    // Without an explicit root, lookups search the whole window decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaylistDetailActivity_ViewBinding(final PlaylistDetailActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing from the layout or the view has another type.
    // A layout change therefore fails at bind time rather than as a later null.
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener filters rapid repeated clicks before passing the view on.
    // onViewClicked then switches on the view's id, so all four views share one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    ivPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_playall, "field 'tvPlayall' and method 'onViewClicked'");
    target.tvPlayall = Utils.castView(view, R.id.tv_playall, "field 'tvPlayall'", TextView.class);
    tvPlayallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_selecter, "field 'ivSelecter' and method 'onViewClicked'");
    target.ivSelecter = Utils.castView(view, R.id.iv_selecter, "field 'ivSelecter'", ImageView.class);
    ivSelecterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlCover = Utils.findRequiredViewAsType(source, R.id.rl_cover, "field 'rlCover'", RelativeLayout.class);
    target.lvSongs = Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.ivBack = null;
    target.ivPlay = null;
    target.ivCover = null;
    target.tvName = null;
    target.tvPlayall = null;
    target.ivSelecter = null;
    target.rlCover = null;
    target.lvSongs = null;
    target.sw = null;
    target.pb = null;

    // Detaching the listeners stops the views from calling back into the released activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    tvPlayallView.setOnClickListener(null);
    tvPlayallView = null;
    ivSelecterView.setOnClickListener(null);
    ivSelecterView = null;
  }
}
