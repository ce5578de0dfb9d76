/*
 * Puts the control screen's header, tab buttons, switch and fragment frame into
 * BleDevicecontrolActivity's fields, and sends back icon clicks to onViewClicked. Only the back
 * icon gets a listener here; the radio group and switch listeners are attached by the activity
 * itself in initViewsAndEvents. unbind clears all ten fields and that one listener, and it may run
 * only once.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class BleDevicecontrolActivity_ViewBinding implements Unbinder {
    private BleDevicecontrolActivity target;

    /**
     * The only clickable view kept, so unbind can remove its listener after the field is set to
     * null.
     */
    private View ivBackView;

    @UiThread
    public BleDevicecontrolActivity_ViewBinding(BleDevicecontrolActivity target) {
        // Searches the window's decor view, so the content view must already be set, or the
        // required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BleDevicecontrolActivity_ViewBinding(final BleDevicecontrolActivity target, View source) {
        this.target = target;

        View view;
        ivBackView = view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        // The debounced listener drops a second click that arrives before the main thread
        // re-enables clicks, so a double tap on back calls finish once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // findRequiredViewAsType both finds and casts each view, so a missing id or a view of the
        // wrong type fails here at bind time rather than later when the activity uses the field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.eqSwitch = Utils.findRequiredViewAsType(source, R.id.switch_eq, "field 'eqSwitch'", Switch.class);
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
        target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
        target.rbStatus = Utils.findRequiredViewAsType(source, R.id.rb_status, "field 'rbStatus'", RadioButton.class);
        target.rbEq = Utils.findRequiredViewAsType(source, R.id.rb_eq, "field 'rbEq'", RadioButton.class);
        target.rbFilter = Utils.findRequiredViewAsType(source, R.id.rb_filter, "field 'rbFilter'", RadioButton.class);
        target.rbDirections = Utils.findRequiredViewAsType(source, R.id.rb_directions, "field 'rbDirections'", RadioButton.class);
        target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BleDevicecontrolActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.eqSwitch = null;
        target.rlHead = null;
        target.fl = null;
        target.rbStatus = null;
        target.rbEq = null;
        target.rbFilter = null;
        target.rbDirections = null;
        target.rg = null;

        // The anonymous listener refers to the activity, so removing it releases that reference.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
