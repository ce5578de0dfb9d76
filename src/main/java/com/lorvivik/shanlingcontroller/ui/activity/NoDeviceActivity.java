package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;

/**
 * The first screen of a user with no saved headset: from here the user goes on to add one. Once a
 * headset is connected (EventCenter code 2) this screen closes; the headset's screen, opened by
 * the scan, leads on to the main screen.
 */
public class NoDeviceActivity extends BaseAppCompatActivity {
    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_no_device;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        findViewById(R.id.bt_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(BleActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 2 && eventCenter.getData() instanceof BluetoothState
                && ((BluetoothState) eventCenter.getData()).getState() == 1) {
            finish();
        }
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
