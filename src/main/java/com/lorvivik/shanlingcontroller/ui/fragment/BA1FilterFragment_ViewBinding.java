/*
 * Binds and releases the rc view of a BA1FilterFragment in ButterKnife's pattern: the constructor
 * fills the field from the source view, and unbind clears it.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class BA1FilterFragment_ViewBinding implements Unbinder {
  private BA1FilterFragment target;

  @UiThread
  public BA1FilterFragment_ViewBinding(BA1FilterFragment target, View source) {
    this.target = target;

    // Throws if R.id.rc is missing or not a RecyclerView, naming the field in the message.
    target.rc = Utils.findRequiredViewAsType(source, R.id.rc, "field 'rc'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BA1FilterFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rc = null;
  }
}
