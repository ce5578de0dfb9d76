/*
 * Assigns MusicInformationFragment's eight text fields from views looked up by id in a root, each
 * one required and cast to TextView, and sets them back to null in unbind. No listeners are
 * attached, so unbind has only fields to clear.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MusicInformationFragment_ViewBinding implements Unbinder {
  private MusicInformationFragment target;

  @UiThread
  public MusicInformationFragment_ViewBinding(MusicInformationFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, if the id is absent or the view is not
    // a TextView.
    target.tvAblum = Utils.findRequiredViewAsType(source, R.id.tv_ablum, "field 'tvAblum'", TextView.class);
    target.tvStyle = Utils.findRequiredViewAsType(source, R.id.tv_style, "field 'tvStyle'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
    target.tvBitDepth = Utils.findRequiredViewAsType(source, R.id.tv_Bit_depth, "field 'tvBitDepth'", TextView.class);
    target.tvBitRate = Utils.findRequiredViewAsType(source, R.id.tv_Bit_rate, "field 'tvBitRate'", TextView.class);
    target.tvSamplingRate = Utils.findRequiredViewAsType(source, R.id.tv_Sampling_Rate, "field 'tvSamplingRate'", TextView.class);
    target.tvPostion = Utils.findRequiredViewAsType(source, R.id.tv_postion, "field 'tvPostion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicInformationFragment target = this.target;
    // A second unbind throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAblum = null;
    target.tvStyle = null;
    target.tvSize = null;
    target.tvAge = null;
    target.tvBitDepth = null;
    target.tvBitRate = null;
    target.tvSamplingRate = null;
    target.tvPostion = null;
  }
}
