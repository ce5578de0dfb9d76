/*
 * Puts the device list screen's views into fields of BleDeviceListActivity and sends clicks on the
 * back and Bluetooth icons to the activity's onViewClicked. The constructor does all of the
 * binding, and unbind undoes it.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class BleDeviceListActivity_ViewBinding implements Unbinder {
    private BleDeviceListActivity target;

    /**
     * These clickable views are kept here so that unbind can still detach their listeners after
     * the activity's own fields have been set to null.
     */
    private View ivBackView;
    private View ivBleView;

    @UiThread
    public BleDeviceListActivity_ViewBinding(BleDeviceListActivity target) {
        // Looks views up under the window's decor view, so the activity's content view must
        // already be set; otherwise findRequiredView fails for the missing ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BleDeviceListActivity_ViewBinding(final BleDeviceListActivity target, View source) {
        this.target = target;

        View view;
        ivBackView = view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        // Butter Knife's debouncing listener ignores a second click that arrives before the main
        // thread re-enables it, so a rapid double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        ivBleView = view = Utils.findRequiredView(source, R.id.iv_ble, "field 'ivBle' and method 'onViewClicked'");
        target.ivBle = Utils.castView(view, R.id.iv_ble, "field 'ivBle'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
        target.rlList = Utils.findRequiredViewAsType(source, R.id.rl_list, "field 'rlList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BleDeviceListActivity target = this.target;
        // Unbinding is allowed only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.ivBle = null;
        target.rlHead = null;
        target.rlList = null;

        // The anonymous listeners hold a reference to target, so clearing them frees the activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivBleView.setOnClickListener(null);
        ivBleView = null;
    }
}
