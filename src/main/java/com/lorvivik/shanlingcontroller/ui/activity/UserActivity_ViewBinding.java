/*
 * Connects UserActivity to its layout: each bound view is found by id and stored in the activity,
 * and clicks on the back icon, the modify row and the logout button go to onViewClicked. These
 * three clickable views are also held here so unbind can remove their listeners; unbind nulls
 * every field and throws if it is called again.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

/**
 * Provides unbinding from instances of {@link UserActivity}
 */
public class UserActivity_ViewBinding implements Unbinder {
  private UserActivity target;

  /**
   * Holds the iv_userback view; together with the two fields below, it keeps each clickable view
   * so unbind can clear its listener.
   */
  private View view7f0800c2;

  private View view7f08013e;

  private View view7f08002e;

  @UiThread
  public UserActivity_ViewBinding(UserActivity target) {
    // Binds against the window's decor view, which covers the activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserActivity_ViewBinding(final UserActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_userback, "field 'ivUserback' and method 'onViewClicked'");
    target.ivUserback = Utils.castView(view, R.id.iv_userback, "field 'ivUserback'", ImageView.class);
    view7f0800c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // rlAccount is bound but has no click handler, so it is not stored for unbind.
    target.rlAccount = Utils.findRequiredViewAsType(source, R.id.rl_account, "field 'rlAccount'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_modify, "field 'rlModify' and method 'onViewClicked'");
    target.rlModify = Utils.castView(view, R.id.rl_modify, "field 'rlModify'", RelativeLayout.class);
    view7f08013e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_logout, "field 'btLogout' and method 'onViewClicked'");
    target.btLogout = Utils.castView(view, R.id.bt_logout, "field 'btLogout'", Button.class);
    view7f08002e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.pbLogout = Utils.findRequiredViewAsType(source, R.id.pb_logout, "field 'pbLogout'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserActivity target = this.target;
    // target also serves as the bound flag; it is nulled before the fields are cleared, so a
    // repeated call fails here rather than on the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUserback = null;
    target.rlAccount = null;
    target.rlModify = null;
    target.ivLogo = null;
    target.tvName = null;
    target.btLogout = null;
    target.pbLogout = null;

    view7f0800c2.setOnClickListener(null);
    view7f0800c2 = null;
    view7f08013e.setOnClickListener(null);
    view7f08013e = null;
    view7f08002e.setOnClickListener(null);
    view7f08002e = null;
  }
}
