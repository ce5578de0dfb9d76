/*
 * Finds MusicsOperatingActivity's views in its layout and assigns them to the activity's fields.
 * Clicks on the back and select-all texts and on the add and delete rows go to the activity's one
 * onViewClicked method. The song list and the delete label are bound as fields only and get no
 * listener. unbind clears the fields first, then detaches the four listeners.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

/**
 * Binds MusicsOperatingActivity's views and its back, select-all, add and delete clicks.
 */
public class MusicsOperatingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private MusicsOperatingActivity target;

  /**
   * Each clickable view is held only so unbind can take its listener off.
   */
  private View tvBackView;
  private View tvAllView;
  private View llAddView;
  private View llDeleteView;

  @UiThread
  public MusicsOperatingActivity_ViewBinding(MusicsOperatingActivity target) {
    // Searches from the decor view, so the content view must already be set, or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicsOperatingActivity_ViewBinding(final MusicsOperatingActivity target, View source) {
    this.target = target;

    View view;
    // The description string is what the thrown exception names if the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    tvBackView = view;
    // Debounced: further clicks are dropped until the main thread has moved past this one, so one
    // burst of taps reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound by type with no listener; an id whose view is not a ListView fails here with a cast
    // error that names the field.
    target.lvSong = Utils.findRequiredViewAsType(source, R.id.lv_song, "field 'lvSong'", ListView.class);
    target.tv_delete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_add, "field 'llAdd' and method 'onViewClicked'");
    target.llAdd = Utils.castView(view, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
    llAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_delete, "field 'llDelete' and method 'onViewClicked'");
    target.llDelete = Utils.castView(view, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    llDeleteView = view;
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
    MusicsOperatingActivity target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvAll = null;
    target.lvSong = null;
    target.tv_delete = null;
    target.llAdd = null;
    target.llDelete = null;

    // Detaching each listener releases the reference it holds to the activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    llAddView.setOnClickListener(null);
    llAddView = null;
    llDeleteView.setOnClickListener(null);
    llDeleteView = null;
  }
}
