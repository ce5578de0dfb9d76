/*
 * Wires an equalizer screen's views into an EQFragment. The constructor looks up each required
 * view in the inflated layout and stores it on the fragment. It also routes clicks on the preset
 * and reset labels to the fragment's single onViewClicked handler. unbind reverses this by nulling
 * every bound field and detaching both click listeners, and it may be called only once per binding
 * instance.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.db.chart.view.LineChartView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lorvivik.shanlingcontroller.R;

public class EQFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the fragment's fields; it is set to null by unbind, which marks
   * the binding as spent.
   */
  private EQFragment target;

  /**
   * Keeps the preset label so unbind can remove the click listener set on it.
   */
  private View view2131231146;

  /**
   * Keeps the reset label for the same listener removal.
   */
  private View view2131231149;

  @UiThread
  public EQFragment_ViewBinding(final EQFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is absent from source or the
    // view has another type, so layout ids and fragment fields must stay in step.
    target.chart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'chart'", LineChartView.class);
    // Fetched as a plain View first because the same view serves both the field and the click
    // listener; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.tv_Preset, "field 'tvPreset' and method 'onViewClicked'");
    target.tvPreset = Utils.castView(view, R.id.tv_Preset, "field 'tvPreset'", TextView.class);
    view2131231146 = view;
    // Both labels share one handler, so onViewClicked must tell them apart by the clicked view's
    // id; the debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_Reset, "field 'tvReset' and method 'onViewClicked'");
    target.tvReset = Utils.castView(view, R.id.tv_Reset, "field 'tvReset'", TextView.class);
    view2131231149 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvCenter = Utils.findRequiredViewAsType(source, R.id.tv_center, "field 'tvCenter'", TextView.class);
    // Ten sliders and ten labels follow, bound in matching numbered pairs, e.g. seekBar3 with
    // tvEq3.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local and cleared on the instance before any field is touched, so a second call
    // hits the null check and throws instead of repeating the work.
    EQFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chart = null;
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

    // Removing the listeners drops the anonymous classes' captured reference to the fragment,
    // which nulling the fields alone would leave in place.
    view2131231146.setOnClickListener(null);
    view2131231146 = null;
    view2131231149.setOnClickListener(null);
    view2131231149 = null;
  }
}
