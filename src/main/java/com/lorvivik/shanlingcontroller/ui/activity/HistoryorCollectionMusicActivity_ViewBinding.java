/*
 * Connects HistoryorCollectionMusicActivity to its layout for ButterKnife. The constructor looks
 * up each annotated view by id and writes it into the activity's package-visible fields. It
 * attaches debounced click listeners to the back, play, play-all and selector views, and all four
 * forward to onViewClicked. unbind reverses all of this and may run only once; a second call
 * throws IllegalStateException.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class HistoryorCollectionMusicActivity_ViewBinding implements Unbinder {
  /**
   * The activity is kept until unbind sets it to null, and that null is what marks the bindings as
   * cleared.
   */
  private HistoryorCollectionMusicActivity target;

  /**
   * The clickable views are held separately so unbind can still remove their listeners after the
   * activity's fields are nulled.
   */
  private View ivBackClick;
  private View ivPlayClick;
  private View tvPlayallClick;
  private View ivSelecterClick;

  @UiThread
  public HistoryorCollectionMusicActivity_ViewBinding(HistoryorCollectionMusicActivity target) {
    // The whole window's decor view is used as the search root, so the content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryorCollectionMusicActivity_ViewBinding(final HistoryorCollectionMusicActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClick = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // quick repeated taps do not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    ivPlayClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without click handlers are looked up and type-checked in one call.
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_playall, "field 'tvPlayall' and method 'onViewClicked'");
    target.tvPlayall = Utils.castView(view, R.id.tv_playall, "field 'tvPlayall'", TextView.class);
    tvPlayallClick = view;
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
    target.rlPlayall = Utils.findRequiredViewAsType(source, R.id.rl_playall, "field 'rlPlayall'", RelativeLayout.class);
    target.lvSongs = Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
    target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryorCollectionMusicActivity target = this.target;
    // A second unbind fails fast instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivPlay = null;
    target.rlHead = null;
    target.tvPlayall = null;
    target.ivSelecter = null;
    target.rlPlayall = null;
    target.lvSongs = null;
    target.sw = null;
    target.llNomusic = null;
    target.pb = null;
    target.tvTitle = null;

    // The listeners are removed through the saved references, which drops each view's link back to
    // the activity.
    ivBackClick.setOnClickListener(null);
    ivBackClick = null;
    ivPlayClick.setOnClickListener(null);
    ivPlayClick = null;
    tvPlayallClick.setOnClickListener(null);
    tvPlayallClick = null;
    ivSelecterClick.setOnClickListener(null);
    ivSelecterClick = null;
  }
}
