/*
 * Butter Knife binding for BleStatusFragment: the constructor looks up each view the fragment
 * needs in source by id, stores it in the matching field, and gives the rl_code and rl_gain rows
 * debouncing click listeners that call onViewClicked. unbind reverses this once, clearing every
 * field and both listeners, and throws if called again.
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

public class BleStatusFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null to detect a second call.
     */
    private BleStatusFragment target;

    /**
     * Kept so unbind can detach both click listeners after the fragment's fields are cleared.
     */
    private View viewRlCode;
    private View viewRlGain;

    @UiThread
    public BleStatusFragment_ViewBinding(final BleStatusFragment target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if the id is missing or the view has another type; the quoted
        // text names the field in that error.
        target.ivBle = Utils.findRequiredViewAsType(source, R.id.iv_ble, "field 'ivBle'", ImageView.class);
        target.tvBlename = Utils.findRequiredViewAsType(source, R.id.tv_blename, "field 'tvBlename'", TextView.class);
        target.tvBattery = Utils.findRequiredViewAsType(source, R.id.tv_Battery, "field 'tvBattery'", TextView.class);
        target.tvBletype = Utils.findRequiredViewAsType(source, R.id.tv_bletype, "field 'tvBletype'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.swRgb = Utils.findRequiredViewAsType(source, R.id.sw_rgb, "field 'swRgb'", Switch.class);
        target.swHWA = Utils.findRequiredViewAsType(source, R.id.sw_HWA, "field 'swHWA'", Switch.class);
        target.Sb = Utils.findRequiredViewAsType(source, R.id.Sb, "field 'Sb'", SeekBar.class);
        // Fetched as a plain View first so the same object can fill the field, take the listener
        // and be kept in viewRlCode.
        view = Utils.findRequiredView(source, R.id.rl_code, "field 'rlCode' and method 'onViewClicked'");
        target.rlCode = Utils.castView(view, R.id.rl_code, "field 'rlCode'", RelativeLayout.class);
        viewRlCode = view;
        // Lets one click through and drops further clicks until it resets, so fast taps do not
        // open the activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_gain, "field 'rlGain' and method 'onViewClicked'");
        target.rlGain = Utils.castView(view, R.id.rl_gain, "field 'rlGain'", RelativeLayout.class);
        viewRlGain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.ivBattery = Utils.findRequiredViewAsType(source, R.id.iv_Battery, "field 'ivBattery'", ImageView.class);
        target.ivCsrble = Utils.findRequiredViewAsType(source, R.id.iv_csrble, "field 'ivCsrble'", ImageView.class);
        target.swVolume = Utils.findRequiredViewAsType(source, R.id.sw_volume, "field 'swVolume'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BleStatusFragment target = this.target;
        // A second call fails here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBle = null;
        target.tvBlename = null;
        target.tvBattery = null;
        target.tvBletype = null;
        target.tvVersion = null;
        target.swRgb = null;
        target.swHWA = null;
        target.Sb = null;
        target.rlCode = null;
        target.rlGain = null;
        target.ivBattery = null;
        target.ivCsrble = null;
        target.swVolume = null;

        // Removing the listeners drops the anonymous classes' references to the fragment.
        viewRlCode.setOnClickListener(null);
        viewRlCode = null;
        viewRlGain.setOnClickListener(null);
        viewRlGain = null;
    }
}
