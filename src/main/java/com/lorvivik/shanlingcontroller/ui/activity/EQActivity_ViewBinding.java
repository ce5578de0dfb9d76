/*
 * Looks up the equalizer screen's views by resource id and stores them into the fields of an
 * EQActivity. It also wires the preset, reset and back views to the activity's single
 * onViewClicked handler. The constructor does every lookup at once and keeps the three clickable
 * views so that unbind can detach their listeners later. unbind reverses the work: it nulls every
 * field it filled, removes the listeners, and may run only once per binding.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.db.chart.view.LineChartView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lorvivik.shanlingcontroller.R;

public class EQActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private EQActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view; the same holds for the two
   * View fields below.
   */
  private View tvPresetView;

  private View tvResetView;

  private View ivBackView;

  /**
   * Uses the window's decor view as the lookup root, so any id in the activity's content can be
   * found.
   */
  @UiThread
  public EQActivity_ViewBinding(EQActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EQActivity_ViewBinding(final EQActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error. A layout change that drops one of these views therefore fails
    // here at bind time rather than later.
    target.chart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'chart'", LineChartView.class);
    target.tvEq1 = Utils.findRequiredViewAsType(source, R.id.tv_eq1, "field 'tvEq1'", TextView.class);
    target.tvEq2 = Utils.findRequiredViewAsType(source, R.id.tv_eq2, "field 'tvEq2'", TextView.class);
    target.tvEq3 = Utils.findRequiredViewAsType(source, R.id.tv_eq3, "field 'tvEq3'", TextView.class);
    target.tvEq4 = Utils.findRequiredViewAsType(source, R.id.tv_eq4, "field 'tvEq4'", TextView.class);
    target.tvEq5 = Utils.findRequiredViewAsType(source, R.id.tv_eq5, "field 'tvEq5'", TextView.class);
    target.tvEq6 = Utils.findRequiredViewAsType(source, R.id.tv_eq6, "field 'tvEq6'", TextView.class);
    target.tvEq7 = Utils.findRequiredViewAsType(source, R.id.tv_eq7, "field 'tvEq7'", TextView.class);
    target.tvEq8 = Utils.findRequiredViewAsType(source, R.id.tv_eq8, "field 'tvEq8'", TextView.class);
    target.tvEq9 = Utils.findRequiredViewAsType(source, R.id.tv_eq9, "field 'tvEq9'", TextView.class);
    target.tvEq10 = Utils.findRequiredViewAsType(source, R.id.tv_eq10, "field 'tvEq10'", TextView.class);
    target.rlEq = Utils.findRequiredViewAsType(source, R.id.rl_eq, "field 'rlEq'", RelativeLayout.class);
    // Clickable views are found untyped first so the same View can be both cast into the field and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.tv_Preset, "field 'tvPreset' and method 'onViewClicked'");
    target.tvPreset = Utils.castView(view, R.id.tv_Preset, "field 'tvPreset'", TextView.class);
    tvPresetView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession. All three
    // clickable views call the same onViewClicked, which must tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_Reset, "field 'tvReset' and method 'onViewClicked'");
    target.tvReset = Utils.castView(view, R.id.tv_Reset, "field 'tvReset'", TextView.class);
    tvResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCenter = Utils.findRequiredViewAsType(source, R.id.tv_center, "field 'tvCenter'", TextView.class);
    target.seekBar1 = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'seekBar1'", VerticalSeekBar.class);
    target.seekBar2 = Utils.findRequiredViewAsType(source, R.id.seekBar2, "field 'seekBar2'", VerticalSeekBar.class);
    target.seekBar3 = Utils.findRequiredViewAsType(source, R.id.seekBar3, "field 'seekBar3'", VerticalSeekBar.class);
    target.seekBar4 = Utils.findRequiredViewAsType(source, R.id.seekBar4, "field 'seekBar4'", VerticalSeekBar.class);
    target.seekBar5 = Utils.findRequiredViewAsType(source, R.id.seekBar5, "field 'seekBar5'", VerticalSeekBar.class);
    target.seekBar6 = Utils.findRequiredViewAsType(source, R.id.seekBar6, "field 'seekBar6'", VerticalSeekBar.class);
    target.seekBar7 = Utils.findRequiredViewAsType(source, R.id.seekBar7, "field 'seekBar7'", VerticalSeekBar.class);
    target.seekBar8 = Utils.findRequiredViewAsType(source, R.id.seekBar8, "field 'seekBar8'", VerticalSeekBar.class);
    target.seekBar9 = Utils.findRequiredViewAsType(source, R.id.seekBar9, "field 'seekBar9'", VerticalSeekBar.class);
    target.seekBar10 = Utils.findRequiredViewAsType(source, R.id.seekBar10, "field 'seekBar10'", VerticalSeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.switchEq = Utils.findRequiredViewAsType(source, R.id.switch_eq, "field 'switchEq'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EQActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the activity from holding views after unbinding; activity code
    // that reads them afterwards gets null.
    target.chart = null;
    target.tvEq1 = null;
    target.tvEq2 = null;
    target.tvEq3 = null;
    target.tvEq4 = null;
    target.tvEq5 = null;
    target.tvEq6 = null;
    target.tvEq7 = null;
    target.tvEq8 = null;
    target.tvEq9 = null;
    target.tvEq10 = null;
    target.rlEq = null;
    target.tvPreset = null;
    target.tvReset = null;
    target.tvCenter = null;
    target.seekBar1 = null;
    target.seekBar2 = null;
    target.seekBar3 = null;
    target.seekBar4 = null;
    target.seekBar5 = null;
    target.seekBar6 = null;
    target.seekBar7 = null;
    target.seekBar8 = null;
    target.seekBar9 = null;
    target.seekBar10 = null;
    target.ivBack = null;
    target.switchEq = null;

    // The anonymous listeners capture target, so removing them also drops the views' hold on the
    // activity.
    tvPresetView.setOnClickListener(null);
    tvPresetView = null;
    tvResetView.setOnClickListener(null);
    tvResetView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
