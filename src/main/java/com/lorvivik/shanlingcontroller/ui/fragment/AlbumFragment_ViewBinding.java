/*
 * Binds AlbumFragment's view fields to views found under the fragment's root view and sends
 * scan-button clicks to the fragment's no-argument onViewClicked. unbind nulls every bound field
 * and removes the scan listener. After that the binding is spent, and a second unbind throws.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

/**
 * 专辑
 */

public class AlbumFragment_ViewBinding implements Unbinder {
    private AlbumFragment target;

    private View btScanView;

    @UiThread
    public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
        this.target = target;

        // The lookup also casts the view to the field's type. The description string appears only
        // in the error raised when the id or type does not match.
        target.etSong = Utils.findRequiredViewAsType(source, R.id.et_song, "field 'etSong'", ClearableEditText.class);
        target.rlSong = Utils.findRequiredViewAsType(source, R.id.rl_song, "field 'rlSong'", RelativeLayout.class);
        target.lvAlbums = Utils.findRequiredViewAsType(source, R.id.lv_albums, "field 'lvAlbums'", ListView.class);
        target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", SwipeRefreshLayout.class);
        // The scan view is fetched once, so the same instance is stored in btScan, kept for unbind
        // and given the listener.
        View view = Utils.findRequiredView(source, R.id.bt_scan, "field 'btScan' and method 'onViewClicked'");
        target.btScan = Utils.castView(view, R.id.bt_scan, "field 'btScan'", Button.class);
        btScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Unlike the activity's handler, this one takes no view, because only one view is
                // wired to it.
                target.onViewClicked();
            }
        });
        target.llNomusic = Utils.findRequiredViewAsType(source, R.id.ll_nomusic, "field 'llNomusic'", LinearLayout.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumFragment target = this.target;
        // target is cleared first, so a repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etSong = null;
        target.rlSong = null;
        target.lvAlbums = null;
        target.sw = null;
        target.btScan = null;
        target.llNomusic = null;
        target.pb = null;

        // Removing the listener drops the anonymous object that still references the fragment.
        btScanView.setOnClickListener(null);
        btScanView = null;
    }
}
