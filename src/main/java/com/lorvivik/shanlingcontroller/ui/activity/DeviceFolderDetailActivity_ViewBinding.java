/*
 * Connects a DeviceFolderDetailActivity to its layout views: the constructor looks up each
 * required view by id, stores it in the matching field and routes back-icon clicks through a
 * debouncing listener to onViewClicked. unbind reverses this by nulling the fields and the
 * listener, and may be called only once.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class DeviceFolderDetailActivity_ViewBinding implements Unbinder {
  private DeviceFolderDetailActivity target;

  private View view2131230854;

  @UiThread
  public DeviceFolderDetailActivity_ViewBinding(DeviceFolderDetailActivity target) {
    // With no explicit root, views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceFolderDetailActivity_ViewBinding(final DeviceFolderDetailActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // Kept so unbind can detach the click listener after the target's fields are cleared.
    view2131230854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvFoldername = Utils.findRequiredViewAsType(source, R.id.tv_foldername, "field 'tvFoldername'", TextView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.lvSongs = Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFolderDetailActivity target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFoldername = null;
    target.rlHead = null;
    target.lvSongs = null;

    view2131230854.setOnClickListener(null);
    view2131230854 = null;
  }
}
