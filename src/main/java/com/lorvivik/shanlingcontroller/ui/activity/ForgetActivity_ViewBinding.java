/*
 * Finds the password-reset screen's views in a ForgetActivity's layout and stores them into the
 * activity's fields. Clicks on the back icon, reset button, two visibility icons and code text are
 * routed to the activity's onViewClicked. The five clickable views are also kept here so unbind
 * can remove their listeners. unbind then nulls every field it filled and may be called only once.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

public class ForgetActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind checks this and throws.
   */
  private ForgetActivity target;

  /**
   * This and the four View fields below exist only so unbind can clear their click listeners.
   */
  private View forgetBackView;

  private View forgetButtonView;

  private View hideView;

  private View confirmHideView;

  private View tvCodeView;

  /**
   * Binds against the window's decor view, which contains the whole content layout.
   */
  @UiThread
  public ForgetActivity_ViewBinding(ForgetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetActivity_ViewBinding(final ForgetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not the
    // field's type; the quoted text names the field in that error message.
    view = Utils.findRequiredView(source, R.id.iv_forgetback, "field 'ivForgetback' and method 'onViewClicked'");
    target.ivForgetback = Utils.castView(view, R.id.iv_forgetback, "field 'ivForgetback'", ImageView.class);
    forgetBackView = view;
    // Every listener calls the same onViewClicked, which branches on the clicked view's id, so an
    // id added here must also get a case there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four text fields have no click handler, so they are cast directly and not kept for
    // unbind.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", ClearableEditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", ClearableEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", ClearableEditText.class);
    target.etConfirm = Utils.findRequiredViewAsType(source, R.id.et_confirm, "field 'etConfirm'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.bt_forget, "field 'btForget' and method 'onViewClicked'");
    target.btForget = Utils.castView(view, R.id.bt_forget, "field 'btForget'", Button.class);
    forgetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pbForget = Utils.findRequiredViewAsType(source, R.id.pb_forget, "field 'pbForget'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_hide, "field 'ivHide' and method 'onViewClicked'");
    target.ivHide = Utils.castView(view, R.id.iv_hide, "field 'ivHide'", ImageView.class);
    hideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_confirmhide, "field 'ivConfirmhide' and method 'onViewClicked'");
    target.ivConfirmhide = Utils.castView(view, R.id.iv_confirmhide, "field 'ivConfirmhide'", ImageView.class);
    confirmHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_code, "field 'tvCode' and method 'onViewClicked'");
    target.tvCode = Utils.castView(view, R.id.tv_code, "field 'tvCode'", TextView.class);
    tvCodeView = view;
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
    ForgetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw.
    this.target = null;

    // Nulling the fields keeps the activity from holding views after unbinding; code that touches
    // them afterwards gets null.
    target.ivForgetback = null;
    target.etPhone = null;
    target.etCode = null;
    target.etPassword = null;
    target.etConfirm = null;
    target.btForget = null;
    target.pbForget = null;
    target.ivHide = null;
    target.ivConfirmhide = null;
    target.tvCode = null;

    // Each listener captures target, so removing it also releases the views' hold on the activity.
    forgetBackView.setOnClickListener(null);
    forgetBackView = null;
    forgetButtonView.setOnClickListener(null);
    forgetButtonView = null;
    hideView.setOnClickListener(null);
    hideView = null;
    confirmHideView.setOnClickListener(null);
    confirmHideView = null;
    tvCodeView.setOnClickListener(null);
    tvCodeView = null;
  }
}
