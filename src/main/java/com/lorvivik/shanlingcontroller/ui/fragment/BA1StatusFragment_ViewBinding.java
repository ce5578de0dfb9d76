/*
 * Fills the fragment's view fields from the inflated layout and routes clicks on rl_code, rl_gain
 * and iv_usb to onViewClicked. The constructor does all lookups at once, and unbind undoes them in
 * the same order. The description strings end up in the exception message if a view is missing or
 * has the wrong type.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class BA1StatusFragment_ViewBinding implements Unbinder {
  private BA1StatusFragment target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View rlCodeView;
  private View rlGainView;
  private View ivUsbView;

  @UiThread
  public BA1StatusFragment_ViewBinding(final BA1StatusFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view is not of the given class, so a
    // layout mismatch fails at bind time.
    target.ivCsrble = Utils.findRequiredViewAsType(source, R.id.iv_csrble, "field 'ivCsrble'", ImageView.class);
    target.tvBlename = Utils.findRequiredViewAsType(source, R.id.tv_blename, "field 'tvBlename'", TextView.class);
    target.tvBletype = Utils.findRequiredViewAsType(source, R.id.tv_bletype, "field 'tvBletype'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.usbSb = Utils.findRequiredViewAsType(source, R.id.usb_sb, "field 'usbSb'", SeekBar.class);
    target.Sb = Utils.findRequiredViewAsType(source, R.id.Sb, "field 'Sb'", SeekBar.class);
    // One lookup serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.rl_code, "field 'rlCode' and method 'onViewClicked'");
    target.rlCode = Utils.castView(view, R.id.rl_code, "field 'rlCode'", RelativeLayout.class);
    rlCodeView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so one double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gain, "field 'rlGain' and method 'onViewClicked'");
    target.rlGain = Utils.castView(view, R.id.rl_gain, "field 'rlGain'", RelativeLayout.class);
    rlGainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_usb, "field 'ivUsb' and method 'onViewClicked'");
    target.ivUsb = Utils.castView(view, R.id.iv_usb, "field 'ivUsb'", ImageView.class);
    ivUsbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BA1StatusFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated call reaches the check above.
    this.target = null;

    // Dropping the references stops the fragment from holding views after its layout is destroyed.
    target.ivCsrble = null;
    target.tvBlename = null;
    target.tvBletype = null;
    target.tvVersion = null;
    target.usbSb = null;
    target.Sb = null;
    target.rlCode = null;
    target.rlGain = null;
    target.ivUsb = null;

    // Each listener captures target, so it is removed along with the stored view.
    rlCodeView.setOnClickListener(null);
    rlCodeView = null;
    rlGainView.setOnClickListener(null);
    rlGainView = null;
    ivUsbView.setOnClickListener(null);
    ivUsbView = null;
  }
}
