/*
 * Connects RegistFragment to its layout. The constructor looks up each required view by id and
 * stores it in the fragment's matching field. For the four clickable views it also attaches a
 * click listener that forwards to onViewClicked, and keeps each of those views in a field here so
 * that unbind can remove its listener. unbind clears every field it set and can run only once.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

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

public class RegistFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value here marks the bindings as already released.
   */
  private RegistFragment target;

  /**
   * Holds the tv_code view so its click listener can be removed in unbind. The other three view
   * fields do the same for iv_hide, iv_confirmhide and bt_regist.
   */
  private View view2131231178;

  private View view2131230880;

  private View view2131230865;

  private View view2131230768;

  @UiThread
  public RegistFragment_ViewBinding(final RegistFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", ClearableEditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", ClearableEditText.class);
    // A view that is both a field and a click target is found once, cast into the field, and then
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_code, "field 'tvCode' and method 'onViewClicked'");
    target.tvCode = Utils.castView(view, R.id.tv_code, "field 'tvCode'", TextView.class);
    view2131231178 = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_hide, "field 'ivHide' and method 'onViewClicked'");
    target.ivHide = Utils.castView(view, R.id.iv_hide, "field 'ivHide'", ImageView.class);
    view2131230880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.etConfirm = Utils.findRequiredViewAsType(source, R.id.et_confirm, "field 'etConfirm'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_confirmhide, "field 'ivConfirmhide' and method 'onViewClicked'");
    target.ivConfirmhide = Utils.castView(view, R.id.iv_confirmhide, "field 'ivConfirmhide'", ImageView.class);
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_regist, "field 'btRegist' and method 'onViewClicked'");
    target.btRegist = Utils.castView(view, R.id.bt_regist, "field 'btRegist'", Button.class);
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.pbRegist = Utils.findRequiredViewAsType(source, R.id.pb_regist, "field 'pbRegist'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistFragment target = this.target;
    // Calling unbind twice throws here, because target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etCode = null;
    target.tvCode = null;
    target.etPassword = null;
    target.ivHide = null;
    target.etConfirm = null;
    target.ivConfirmhide = null;
    target.btRegist = null;
    target.pbRegist = null;

    // Removing each listener drops its anonymous class, which holds the fragment, so the views no
    // longer keep the fragment reachable.
    view2131231178.setOnClickListener(null);
    view2131231178 = null;
    view2131230880.setOnClickListener(null);
    view2131230880 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
  }
}
