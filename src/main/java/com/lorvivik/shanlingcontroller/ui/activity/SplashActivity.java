/*
 * Launch screen that waits 400 ms after creation, then either shows an agreement dialog or starts
 * the analytics and crash-reporting SDKs and routes onward. Routing sends a first launch to the
 * guide screen, a user with no stored Bluetooth devices to the no-device screen, and everyone else
 * to the main screen. The splash finishes each time it routes. Accepting the dialog records that
 * it need not appear again and then takes the same route. Cancelling the dialog or pressing back
 * drops the pending jump and closes the splash.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.view.GreementDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import org.litepal.LitePal;

public class SplashActivity extends Activity implements GreementDialog.onClickInterface {


    private Handler handler;
    private GreementDialog greementDialog;
    private PreferenceUtil preferenceUtil;
    /**
     * Both flags are read once at creation, so changes made during the delay are not seen.
     */
    private boolean isFrist;
    private boolean showAgreement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initViewsAndEvents();
        super.onCreate(savedInstanceState);
    }


    protected void initViewsAndEvents() {
        BaseAppManager.getInstance().addActivity(this);
        handler = new Handler();
        greementDialog = new GreementDialog(this);
        greementDialog.setOnClickInterface(this);
        preferenceUtil = PreferenceUtil.getInstance(this);
        isFrist = preferenceUtil.getIsFrist();
        showAgreement = preferenceUtil.getShowAgreement();
        // The delayed post is removed in onDestroy, onBackPressed and onCancle, so a closed splash
        // does not navigate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpActivityorShowDialog();
            }
        }, 400);


    }

    private void jumpActivityorShowDialog() {
        if (showAgreement) {
            greementDialog.show();
        } else {
            initSDK();
            jumpActivity();
        }
    }

    private void jumpActivity() {
        // A first launch goes to the guide without checking the device table.
        if (isFrist) {
            toActivity(GuideActivity.class);
        } else {
            //判断是否有添加过设备
            List<MybluetoothDevice> mybluetoothDevices= LitePal.findAll(MybluetoothDevice.class);
            // Device records are read from the LitePal database. An empty table means no device
            // has been added.
            if (mybluetoothDevices.size()==0){//没有添加过设备
                toActivity(NoDeviceActivity.class);
            }else {
                toActivity(MainActivity.class);
            }
        }
    }

    private void toActivity(Class activity) {
        startActivity(new Intent(this, activity));
        // Finishing keeps the splash off the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (greementDialog != null) {
            greementDialog.dismiss();
            greementDialog = null;
        }

    }

    @Override
    public void onBackPressed() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // After this the handler is null, so any later use of it here must check for null, as
        // onDestroy does.
        handler = null;
        finish();
    }

    @Override
    public void onCancle() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        finish();
    }

    @Override
    public void onAgreen() {
        // Consent is stored before the SDKs start. The dialog is then skipped on later launches,
        // and on this path SDK setup happens only after acceptance.
        preferenceUtil.setShowAgreement(false);
        initSDK();
        jumpActivity();
    }

    private void initSDK() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }


}
