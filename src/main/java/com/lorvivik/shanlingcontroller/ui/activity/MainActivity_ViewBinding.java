/*
 * Binds MainActivity's views by looking up each required id under a source view and casting it to
 * the field's declared type. Ten of those views also get a debouncing click listener that forwards
 * to the activity's single onViewClicked handler. The clickable views are also kept in this
 * object's own fields, so unbind can still reach them after it has nulled the activity's fields.
 * unbind clears the activity's view fields, then detaches and drops each listener, and a second
 * call throws.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs. A null value marks the bindings as already cleared.
   */
  private MainActivity target;

  /**
   * Saved clickable views, one per listener, so that unbind can remove listeners without going
   * through the activity's fields, which it nulls first.
   */
  private View touxiangClick;
  private View blelistClick;
  private View bleClick;
  private View musicClick;
  private View deviceClick;
  private View userClick;
  private View devicecontrolClick;
  private View settingClick;
  private View userGuideClick;
  private View aboutClick;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the lookup root. The activity's content view must already be
    // set, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source, and the quoted text goes into that
    // error message. The same view object fills the field and receives the listener.
    view = Utils.findRequiredView(source, R.id.iv_touxiang, "field 'ivTouxiang' and method 'onViewClicked'");
    target.ivTouxiang = Utils.castView(view, R.id.iv_touxiang, "field 'ivTouxiang'", ImageView.class);
    touxiangClick = view;
    // The debouncing listener ignores rapid repeat clicks. Every clickable view here routes to the
    // same onViewClicked, so that method has to tell the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that take no click are looked up and cast in a single call.
    target.tvBlename = Utils.findRequiredViewAsType(source, R.id.tv_blename, "field 'tvBlename'", TextView.class);
    target.ivList = Utils.findRequiredViewAsType(source, R.id.iv_list, "field 'ivList'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_blelist, "field 'rlBlelist' and method 'onViewClicked'");
    target.rlBlelist = Utils.castView(view, R.id.rl_blelist, "field 'rlBlelist'", RelativeLayout.class);
    blelistClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ble, "field 'ivBle' and method 'onViewClicked'");
    target.ivBle = Utils.castView(view, R.id.iv_ble, "field 'ivBle'", ImageView.class);
    bleClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.flMain = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'flMain'", FrameLayout.class);
    target.ivMusic = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'ivMusic'", ImageView.class);
    target.tvMusic = Utils.findRequiredViewAsType(source, R.id.tv_music, "field 'tvMusic'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_music, "field 'llMusic' and method 'onViewClicked'");
    target.llMusic = Utils.castView(view, R.id.ll_music, "field 'llMusic'", LinearLayout.class);
    musicClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivDevice = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'ivDevice'", ImageView.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'tvDevice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_device, "field 'llDevice' and method 'onViewClicked'");
    target.llDevice = Utils.castView(view, R.id.ll_device, "field 'llDevice'", LinearLayout.class);
    deviceClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The drawer is bound like the other non-clickable views, with no listener.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_user, "field 'ivUser' and method 'onViewClicked'");
    target.ivUser = Utils.castView(view, R.id.iv_user, "field 'ivUser'", ImageView.class);
    userClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
    target.rlBg = Utils.findRequiredViewAsType(source, R.id.rl_bg, "field 'rlBg'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_devicecontrol, "field 'rlDevicecontrol' and method 'onViewClicked'");
    target.rlDevicecontrol = Utils.castView(view, R.id.rl_devicecontrol, "field 'rlDevicecontrol'", RelativeLayout.class);
    devicecontrolClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_setting, "field 'rlSetting' and method 'onViewClicked'");
    target.rlSetting = Utils.castView(view, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    settingClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The mixed-case resource id rl_User_guide is bound to the field rlUserGuide.
    view = Utils.findRequiredView(source, R.id.rl_User_guide, "field 'rlUserGuide' and method 'onViewClicked'");
    target.rlUserGuide = Utils.castView(view, R.id.rl_User_guide, "field 'rlUserGuide'", RelativeLayout.class);
    userGuideClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "field 'rlAbout' and method 'onViewClicked'");
    target.rlAbout = Utils.castView(view, R.id.rl_about, "field 'rlAbout'", RelativeLayout.class);
    aboutClick = view;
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
    MainActivity target = this.target;
    // Guards against a double unbind, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are nulled, so any later call fails at the guard.
    this.target = null;

    target.ivTouxiang = null;
    target.tvBlename = null;
    target.ivList = null;
    target.rlBlelist = null;
    target.ivBle = null;
    target.flMain = null;
    target.ivMusic = null;
    target.tvMusic = null;
    target.llMusic = null;
    target.ivDevice = null;
    target.tvDevice = null;
    target.llDevice = null;
    target.drawer = null;
    target.ivUser = null;
    target.rlHead = null;
    target.rlBg = null;
    target.rlDevicecontrol = null;
    target.rlSetting = null;
    target.rlUserGuide = null;
    target.rlAbout = null;

    // Each listener is removed through the saved reference and then dropped, so the views stop
    // calling back into the activity.
    touxiangClick.setOnClickListener(null);
    touxiangClick = null;
    blelistClick.setOnClickListener(null);
    blelistClick = null;
    bleClick.setOnClickListener(null);
    bleClick = null;
    musicClick.setOnClickListener(null);
    musicClick = null;
    deviceClick.setOnClickListener(null);
    deviceClick = null;
    userClick.setOnClickListener(null);
    userClick = null;
    devicecontrolClick.setOnClickListener(null);
    devicecontrolClick = null;
    settingClick.setOnClickListener(null);
    settingClick = null;
    userGuideClick.setOnClickListener(null);
    userGuideClick = null;
    aboutClick.setOnClickListener(null);
    aboutClick = null;
  }
}
