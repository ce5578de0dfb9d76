/*
 * A screen that only shows the activity_edit_songs layout: every hook from the base activity is
 * left empty, event bus binding and pending transitions are turned off, and no bundle extras are
 * read.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;

public class EditSongsActivity extends BaseAppCompatActivity {

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void initViewsAndEvents() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The layout is set here, after the base class's onCreate, rather than through
     * getContentViewLayoutID, which returns 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_songs);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }
}
