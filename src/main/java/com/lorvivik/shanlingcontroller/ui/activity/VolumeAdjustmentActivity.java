/*
 * Shows the activity_volume_adjustment layout and adds no behaviour of its own. It reads no
 * extras, does not register for bus events, leaves every init hook empty and requests no custom
 * transition.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;

/**
 * 音量调节界面
 */

public class VolumeAdjustmentActivity extends BaseAppCompatActivity {
    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {

        return R.layout.activity_volume_adjustment;
    }

    @Override
    protected void initViewsAndEvents() {


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
