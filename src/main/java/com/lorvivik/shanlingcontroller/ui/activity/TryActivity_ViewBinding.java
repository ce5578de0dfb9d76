/*
 * Wires TryActivity's three clickable views to its fields and to its onViewClicked, and unbind
 * reverses that. For each id the constructor looks the view up under the source, casts it into the
 * activity's field, keeps it privately and sets a debouncing click listener. unbind may run only
 * once; it nulls the fields and removes the three listeners.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class TryActivity_ViewBinding implements Unbinder {
  private TryActivity target;

  private View viewIvBack;

  private View viewTvToalexa;

  private View viewBtLogout;

  @UiThread
  public TryActivity_ViewBinding(TryActivity target) {
    // Searches the window's decor view, so ids anywhere in the window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TryActivity_ViewBinding(final TryActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException with the quoted description when the id is missing, and
    // castView throws if the view's type differs.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // The listener ignores clicks until a re-enable posted to the main thread runs, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_toalexa, "field 'tvToalexa' and method 'onViewClicked'");
    target.tvToalexa = Utils.castView(view, R.id.tv_toalexa, "field 'tvToalexa'", TextView.class);
    viewTvToalexa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_logout, "field 'btLogout' and method 'onViewClicked'");
    target.btLogout = Utils.castView(view, R.id.bt_logout, "field 'btLogout'", Button.class);
    viewBtLogout = view;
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
    TryActivity target = this.target;
    // this.target doubles as the bound flag: a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvToalexa = null;
    target.btLogout = null;

    // Removing the listeners drops their captured reference to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTvToalexa.setOnClickListener(null);
    viewTvToalexa = null;
    viewBtLogout.setOnClickListener(null);
    viewBtLogout = null;
  }
}
