/*
 * Connects FiveParagraphEQFragment's annotated fields to views in its inflated layout and routes
 * clicks on the preset and reset labels to onViewClicked. The constructor looks up every view by
 * id and fails if one is missing or has the wrong type. unbind must be called exactly once
 * afterwards: it nulls the fields and detaches the two click listeners, and a second call throws.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.db.chart.view.LineChartView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lorvivik.shanlingcontroller.R;

public class FiveParagraphEQFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null marks the binding as already released.
   */
  private FiveParagraphEQFragment target;

  /**
   * Reset label, kept only so unbind can remove its click listener.
   */
  private View view2131231149;

  /**
   * Preset label, kept for the same reason as the reset label.
   */
  private View view2131231146;

  @UiThread
  public FiveParagraphEQFragment_ViewBinding(final FiveParagraphEQFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws when the id is absent from source or the view has another
    // type, so the layout and the fields must stay in step.
    target.chart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'chart'", LineChartView.class);
    target.tvEq1 = Utils.findRequiredViewAsType(source, R.id.tv_eq1, "field 'tvEq1'", TextView.class);
    target.tvEq2 = Utils.findRequiredViewAsType(source, R.id.tv_eq2, "field 'tvEq2'", TextView.class);
    target.tvEq3 = Utils.findRequiredViewAsType(source, R.id.tv_eq3, "field 'tvEq3'", TextView.class);
    target.tvEq4 = Utils.findRequiredViewAsType(source, R.id.tv_eq4, "field 'tvEq4'", TextView.class);
    target.tvEq5 = Utils.findRequiredViewAsType(source, R.id.tv_eq5, "field 'tvEq5'", TextView.class);
    target.rlEq = Utils.findRequiredViewAsType(source, R.id.rl_eq, "field 'rlEq'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_Preset, "field 'tvPreset' and method 'onViewClicked'");
    target.tvPreset = Utils.castView(view, R.id.tv_Preset, "field 'tvPreset'", TextView.class);
    view2131231146 = view;
    // The debouncing listener collapses a burst of taps into one onViewClicked call. Both labels
    // share that method, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_Reset, "field 'tvReset' and method 'onViewClicked'");
    target.tvReset = Utils.castView(view, R.id.tv_Reset, "field 'tvReset'", TextView.class);
    view2131231149 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvCenter = Utils.findRequiredViewAsType(source, R.id.tv_center, "field 'tvCenter'", TextView.class);
    target.seekBar1 = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'seekBar1'", VerticalSeekBar.class);
    target.seekBar2 = Utils.findRequiredViewAsType(source, R.id.seekBar2, "field 'seekBar2'", VerticalSeekBar.class);
    target.seekBar3 = Utils.findRequiredViewAsType(source, R.id.seekBar3, "field 'seekBar3'", VerticalSeekBar.class);
    target.seekBar4 = Utils.findRequiredViewAsType(source, R.id.seekBar4, "field 'seekBar4'", VerticalSeekBar.class);
    target.seekBar5 = Utils.findRequiredViewAsType(source, R.id.seekBar5, "field 'seekBar5'", VerticalSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FiveParagraphEQFragment target = this.target;
    // Guards against a second unbind: target is cleared before the fields, so a repeat call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chart = null;
    target.tvEq1 = null;
    target.tvEq2 = null;
    target.tvEq3 = null;
    target.tvEq4 = null;
    target.tvEq5 = null;
    target.rlEq = null;
    target.tvPreset = null;
    target.tvReset = null;
    target.tvCenter = null;
    target.seekBar1 = null;
    target.seekBar2 = null;
    target.seekBar3 = null;
    target.seekBar4 = null;
    target.seekBar5 = null;

    // Detaching the listeners releases the anonymous classes' hold on the fragment.
    view2131231146.setOnClickListener(null);
    view2131231146 = null;
    view2131231149.setOnClickListener(null);
    view2131231149 = null;
  }
}
