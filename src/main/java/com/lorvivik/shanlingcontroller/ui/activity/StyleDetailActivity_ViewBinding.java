/*
 * Connects StyleDetailActivity to its layout: the constructor finds each bound view by id, stores
 * it in the activity's field, and sends clicks on the back, play, play-all and select views to
 * onViewClicked. These four clickable views are also kept in this object so unbind can detach
 * their listeners. unbind clears every activity field and this object's references, and it can run
 * only once; a second call throws.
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

/**
 * Provides unbinding from instances of {@link StyleDetailActivity}
 */
public class StyleDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is null after unbind, which is how a repeated unbind is detected.
   */
  private StyleDetailActivity target;

  /**
   * Kept so unbind can remove the iv_back click listener; the next three fields do the same for
   * iv_play, tv_playall and iv_selecter.
   */
  private View view7f080086;

  private View view7f0800b5;

  private View view7f0801fa;

  private View view7f0800ba;

  @UiThread
  public StyleDetailActivity_ViewBinding(StyleDetailActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StyleDetailActivity_ViewBinding(final StyleDetailActivity target, View source) {
    this.target = target;

    View view;
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    // findRequiredView fails with the quoted description if the id is missing, so a layout without
    // one of these views breaks at binding time rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f080086 = view;
    // DebouncingOnClickListener ignores a click that arrives right after another has been handled,
    // so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    view7f0800b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_playall, "field 'tvPlayall' and method 'onViewClicked'");
    target.tvPlayall = Utils.castView(view, R.id.tv_playall, "field 'tvPlayall'", TextView.class);
    view7f0801fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_selecter, "field 'ivSelecter' and method 'onViewClicked'");
    target.ivSelecter = Utils.castView(view, R.id.iv_selecter, "field 'ivSelecter'", ImageView.class);
    view7f0800ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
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
    StyleDetailActivity target = this.target;
    // Guards against a second unbind, because the click-view fields below would already be null.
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

    // Detaching the listeners stops these views from keeping the activity reachable through the
    // anonymous listener classes.
    view7f080086.setOnClickListener(null);
    view7f080086 = null;
    view7f0800b5.setOnClickListener(null);
    view7f0800b5 = null;
    view7f0801fa.setOnClickListener(null);
    view7f0801fa = null;
    view7f0800ba.setOnClickListener(null);
    view7f0800ba = null;
  }
}
