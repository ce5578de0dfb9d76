/*
 * Binds UserGuideActivity's view fields to the views found under a root view and sends clicks on
 * the back and try views to the activity's onViewClicked. unbind reverses this: it nulls the
 * fields and removes both click listeners. After that the binding is spent, and a second unbind
 * throws.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvivik.shanlingcontroller.R;

/**
 * 用户使用说明界面
 */

public class UserGuideActivity_ViewBinding implements Unbinder {
    private UserGuideActivity target;

    private View backClickView;
    private View tryClickView;

    @UiThread
    public UserGuideActivity_ViewBinding(UserGuideActivity target) {
        // The window's decor view is the search root, so any view in the activity's layout can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserGuideActivity_ViewBinding(final UserGuideActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the error raised when the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        // The clicked views are kept so unbind can remove their listeners after the activity's
        // fields have been nulled.
        backClickView = view;
        // Both listeners call the same onViewClicked, which tells the back view from the try view
        // by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.ivNonetwork = Utils.findRequiredViewAsType(source, R.id.iv_nonetwork, "field 'ivNonetwork'", ImageView.class);
        target.tvNonetwork = Utils.findRequiredViewAsType(source, R.id.tv_nonetwork, "field 'tvNonetwork'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_try, "field 'tvTry' and method 'onViewClicked'");
        target.tvTry = Utils.castView(view, R.id.tv_try, "field 'tvTry'", TextView.class);
        tryClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserGuideActivity target = this.target;
        // target is cleared before anything else, so a repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.webView = null;
        target.ivNonetwork = null;
        target.tvNonetwork = null;
        target.tvTry = null;
        target.progressBar = null;

        // Removing the listeners drops the anonymous listener objects that still reference the
        // activity.
        backClickView.setOnClickListener(null);
        backClickView = null;
        tryClickView.setOnClickListener(null);
        tryClickView = null;
    }
}
