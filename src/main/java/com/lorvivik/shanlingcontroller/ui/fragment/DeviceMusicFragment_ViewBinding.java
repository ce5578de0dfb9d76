/*
 * Connects DeviceMusicFragment's annotated fields to views found by id in the inflated layout, and
 * routes taps on the play-all image and the scan button to its onViewClicked. The constructor
 * fills every field and fails if a required view is missing or of another type. unbind reverses
 * that by nulling the fields and detaching both click listeners, and it may be called only once.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class DeviceMusicFragment_ViewBinding implements Unbinder {
    /**
     * unbind clears this field, which also marks the binding as already released.
     */
    private DeviceMusicFragment target;

    /**
     * This and the next field keep the play-all image and the scan button so that unbind can
     * remove their click listeners.
     */
    private View view2131230902;
    private View view2131230769;

    @UiThread
    public DeviceMusicFragment_ViewBinding(final DeviceMusicFragment target, View source) {
        this.target = target;

        View view;
        target.playall = Utils
                .findRequiredViewAsType(source, R.id.playall, "field 'playall'", RelativeLayout.class);
        target.lvSongs =
                Utils.findRequiredViewAsType(source, R.id.lv_songs, "field 'lvSongs'", ListView.class);
        target.sw =
                Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
        target.llNomusic =
                Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
        // The view is fetched untyped first so the same reference can be cast into ivPlayall, kept
        // for unbind and given a click listener.
        view =
                Utils.findRequiredView(source, R.id.iv_playall, "field 'ivPlayall' and method 'onViewClicked'");
        target.ivPlayall =
                Utils.castView(view, R.id.iv_playall, "field 'ivPlayall'", ImageView.class);
        view2131230902 = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so rapid
        // repeated taps are not all delivered to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
        target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
        view2131230769 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceMusicFragment target = this.target;
        // A second unbind finds target already null and throws instead of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playall = null;
        target.lvSongs = null;
        target.sw = null;
        target.llNomusic = null;
        target.pb = null;
        target.ivPlayall = null;
        target.btScan = null;

        view2131230902.setOnClickListener(null);
        view2131230902 = null;
        view2131230769.setOnClickListener(null);
        view2131230769 = null;
    }
}
