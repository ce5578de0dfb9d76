/*
 * Connects MTW300StatusFragment's annotated fields to views in its layout and routes clicks on the
 * four rows to onViewClicked. The constructor looks up each view by ID in the given root and casts
 * it to the field's type. It also keeps the four clickable rows so that unbind can detach their
 * listeners. unbind works once: it clears target and every bound field, then removes the row
 * listeners; a second call throws.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MTW300StatusFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value is how a repeated unbind is
   * detected.
   */
  private MTW300StatusFragment target;

  /**
   * The four row views are kept apart from the fragment's fields because unbind nulls those fields
   * before it removes the click listeners.
   */
  private View viewRlCode;

  private View viewRlGain;

  private View viewRlCueTone;

  private View viewRlVolumeAdjustment;

  /**
   * Must run on the UI thread. findRequiredView throws if an ID is missing from source, so the
   * layout must contain all fourteen bound views.
   */
  @UiThread
  public MTW300StatusFragment_ViewBinding(final MTW300StatusFragment target, View source) {
    this.target = target;

    View view;
    target.ivCsrble = Utils.findRequiredViewAsType(source, R.id.iv_csrble, "field 'ivCsrble'", ImageView.class);
    target.tvBlename = Utils.findRequiredViewAsType(source, R.id.tv_blename, "field 'tvBlename'", TextView.class);
    target.ivBattery = Utils.findRequiredViewAsType(source, R.id.iv_Battery, "field 'ivBattery'", ImageView.class);
    target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tv_Battery, "field 'tvBattery'", TextView.class);
    target.tvBletype = Utils.findRequiredViewAsType(source, R.id.tv_bletype, "field 'tvBletype'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvRSSI = Utils.findRequiredViewAsType(source, R.id.tv_RSSI, "field 'tvRSSI'", TextView.class);
    target.tvSamplingRate = Utils.findRequiredViewAsType(source, R.id.tv_sampling_rate, "field 'tvSamplingRate'", TextView.class);
    target.swVolume = Utils.findRequiredViewAsType(source, R.id.sw_volume, "field 'swVolume'", Switch.class);
    target.Sb = Utils.findRequiredViewAsType(source, R.id.Sb, "field 'Sb'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.rl_code, "field 'rlCode' and method 'onViewClicked'");
    target.rlCode = Utils.castView(view, R.id.rl_code, "field 'rlCode'", RelativeLayout.class);
    viewRlCode = view;
    // The debouncing listener drops clicks that follow too quickly after one already being
    // handled, so a double tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gain, "field 'rlGain' and method 'onViewClicked'");
    target.rlGain = Utils.castView(view, R.id.rl_gain, "field 'rlGain'", RelativeLayout.class);
    viewRlGain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_Cue_tone, "field 'rlCueTone' and method 'onViewClicked'");
    target.rlCueTone = Utils.castView(view, R.id.rl_Cue_tone, "field 'rlCueTone'", RelativeLayout.class);
    viewRlCueTone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_Volume_adjustment, "field 'rlVolumeAdjustment' and method 'onViewClicked'");
    target.rlVolumeAdjustment = Utils.castView(view, R.id.rl_Volume_adjustment, "field 'rlVolumeAdjustment'", RelativeLayout.class);
    viewRlVolumeAdjustment = view;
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
    MTW300StatusFragment target = this.target;
    // Throws on a second call instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCsrble = null;
    target.tvBlename = null;
    target.ivBattery = null;
    target.tvBattery = null;
    target.tvBletype = null;
    target.tvVersion = null;
    target.tvRSSI = null;
    target.tvSamplingRate = null;
    target.swVolume = null;
    target.Sb = null;
    target.rlCode = null;
    target.rlGain = null;
    target.rlCueTone = null;
    target.rlVolumeAdjustment = null;

    // The listeners are detached only after the fragment's fields are nulled, which works because
    // the row references are kept here.
    viewRlCode.setOnClickListener(null);
    viewRlCode = null;
    viewRlGain.setOnClickListener(null);
    viewRlGain = null;
    viewRlCueTone.setOnClickListener(null);
    viewRlCueTone = null;
    viewRlVolumeAdjustment.setOnClickListener(null);
    viewRlVolumeAdjustment = null;
  }
}
