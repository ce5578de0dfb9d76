/*
 * Connects MusicPlayActivity's annotated view fields to the inflated layout and routes clicks on
 * its seven buttons to onViewClicked; unbind undoes both. The constructor finds each required view
 * by id and assigns it to the matching field. For clickable views it also keeps the view in a
 * field of its own and sets a debouncing listener. unbind works once, after construction: it nulls
 * the activity's fields, then detaches every listener using the kept views.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

public class MusicPlayActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; nulled by unbind, which uses that null to reject a second call.
     */
    private MusicPlayActivity target;

    /**
     * Each of these seven fields holds one clickable view found in the constructor: back,
     * Bluetooth, play mode, previous, play, next and list. They are kept so unbind can clear each
     * listener after the activity's own fields are already null.
     */
    private View view2131230854;
    private View view2131230856;
    private View view2131230883;
    private View view2131230885;
    private View view2131230901;
    private View view2131230903;
    private View view2131230948;

    /**
     * Binds against the window's decor view, so the content view must already be set when this
     * runs.
     */
    @UiThread
    public MusicPlayActivity_ViewBinding(MusicPlayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Clickable ids go through findRequiredView plus castView, so the same View can be both stored
     * and given a listener; the other ids use findRequiredViewAsType. These ButterKnife lookups
     * throw when an id is absent or of the wrong type, so a layout that drops one of these ids
     * fails here.
     */
    @UiThread
    public MusicPlayActivity_ViewBinding(final MusicPlayActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view2131230854 = view;
        // The debouncing listener filters repeat clicks before forwarding; onViewClicked then
        // applies its own fast-click check on top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ble, "field 'ivble' and method 'onViewClicked'");
        target.ivble = Utils.castView(view, R.id.iv_ble, "field 'ivble'", ImageView.class);
        view2131230856 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views with no click handler only need their typed field.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.llIndicate = Utils.findRequiredViewAsType(source, R.id.ll_indicate, "field 'llIndicate'", LinearLayout.class);
        target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tvSongName'", TextView.class);
        target.tvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer, "field 'tvSinger'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_startTime, "field 'tvStartTime'", TextView.class);
        target.musicTimeSb = Utils.findRequiredViewAsType(source, R.id.musicTimeSb, "field 'musicTimeSb'", SeekBar.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_endTime, "field 'tvEndTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_playmode, "field 'ivPlaymode' and method 'onViewClicked'");
        target.ivPlaymode = Utils.castView(view, R.id.iv_playmode, "field 'ivPlaymode'", ImageView.class);
        view2131230903 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_last, "field 'ivLast' and method 'onViewClicked'");
        target.ivLast = Utils.castView(view, R.id.iv_last, "field 'ivLast'", ImageView.class);
        view2131230883 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
        target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        view2131230901 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lv_next, "field 'lvNext' and method 'onViewClicked'");
        target.lvNext = Utils.castView(view, R.id.lv_next, "field 'lvNext'", ImageView.class);
        view2131230948 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_list, "field 'ivList' and method 'onViewClicked'");
        target.ivList = Utils.castView(view, R.id.iv_list, "field 'ivList'", ImageView.class);
        view2131230885 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Subclasses that override unbind must call this version. Nulling target first makes a repeat
     * call throw IllegalStateException instead of touching released views.
     */
    @Override
    @CallSuper
    public void unbind() {
        MusicPlayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.ivble = null;
        target.viewPager = null;
        target.llIndicate = null;
        target.tvSongName = null;
        target.tvSinger = null;
        target.tvStartTime = null;
        target.musicTimeSb = null;
        target.tvEndTime = null;
        target.ivPlaymode = null;
        target.ivLast = null;
        target.ivPlay = null;
        target.lvNext = null;
        target.ivList = null;

        // Listeners are removed through the kept views rather than the activity fields, which are
        // already null at this point.
        view2131230854.setOnClickListener(null);
        view2131230854 = null;
        view2131230856.setOnClickListener(null);
        view2131230856 = null;
        view2131230903.setOnClickListener(null);
        view2131230903 = null;
        view2131230883.setOnClickListener(null);
        view2131230883 = null;
        view2131230901.setOnClickListener(null);
        view2131230901 = null;
        view2131230948.setOnClickListener(null);
        view2131230948 = null;
        view2131230885.setOnClickListener(null);
        view2131230885 = null;
    }
}
