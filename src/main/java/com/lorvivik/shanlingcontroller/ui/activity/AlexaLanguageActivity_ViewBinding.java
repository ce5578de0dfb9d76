/*
 * Binds AlexaLanguageActivity's four views by id, from the window's decor view by default, and
 * routes clicks on the back and confirm views to onViewClicked. Each lookup throws with the given
 * description if a required view is missing or has the wrong type. The two clickable views are
 * kept in fields so that unbind can detach their listeners. unbind clears the target first, so it
 * may run only once and a second call throws.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class AlexaLanguageActivity_ViewBinding implements Unbinder {
  private AlexaLanguageActivity target;

  private View view2131230860;

  private View view2131230770;

  @UiThread
  public AlexaLanguageActivity_ViewBinding(AlexaLanguageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlexaLanguageActivity_ViewBinding(final AlexaLanguageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230860 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap on confirm calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvLanguage = Utils.findRequiredViewAsType(source, R.id.lv_language, "field 'lvLanguage'", ListView.class);
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", Button.class);
    view2131230770 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pbConfirm = Utils.findRequiredViewAsType(source, R.id.pb_confirm, "field 'pbConfirm'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlexaLanguageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are nulled so the check above catches any repeated unbind.
    this.target = null;

    target.ivBack = null;
    target.lvLanguage = null;
    target.btConfirm = null;
    target.pbConfirm = null;

    view2131230860.setOnClickListener(null);
    view2131230860 = null;
    view2131230770.setOnClickListener(null);
    view2131230770 = null;
  }
}
