/*
 * Binds MusicCoverFragment's three images from its layout and routes clicks on the heart and EQ
 * icons to onViewClicked. unbind clears the fields and click listeners once and throws if it is
 * called again.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MusicCoverFragment_ViewBinding implements Unbinder {
  private MusicCoverFragment target;

  /**
   * Kept so that unbind can remove the click listeners after the fragment's fields are nulled.
   */
  private View viewIvLove;

  private View viewIvEq;

  @UiThread
  public MusicCoverFragment_ViewBinding(final MusicCoverFragment target, View source) {
    this.target = target;

    View view;
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_love, "field 'ivLove' and method 'onViewClicked'");
    target.ivLove = Utils.castView(view, R.id.iv_love, "field 'ivLove'", ImageView.class);
    viewIvLove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_eq, "field 'ivEq' and method 'onViewClicked'");
    target.ivEq = Utils.castView(view, R.id.iv_eq, "field 'ivEq'", ImageView.class);
    viewIvEq = view;
    // Clicks that follow too closely after one already being handled are dropped.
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
    MusicCoverFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.ivLove = null;
    target.ivEq = null;

    viewIvLove.setOnClickListener(null);
    viewIvLove = null;
    viewIvEq.setOnClickListener(null);
    viewIvEq = null;
  }
}
