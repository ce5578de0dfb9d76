/*
 * Declares the exchange between a Bluetooth screen and its presenter. The presenter fetches MAC
 * data, checks permissions, connects a BluetoothDevice through doConnectSpp or doConnectA2dp, and
 * calls doBand with a MAC address. The View has success and failure callbacks for the MAC fetch
 * and for the permission check.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorvivik.shanlingcontroller.bean.MacData;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:蓝牙连接相关的contract类
 */
public interface BleContract {
    interface View extends BaseView{
        void ongetMACSuccess(MacData macData);

        void onFailde();

        void getPermissonSuccess();

        void getPermissonFaild();
    }
    interface Presenter extends BasePersenter<View>{
        void getMACData();

        void onFinish();

        /**
         * Permission names come in as varargs, so one call can check one or several; the View
         * declares getPermissonSuccess and getPermissonFaild for the result.
         */
        void checkAppPermission(Activity activity,String... permission);

        void doConnectSpp(BluetoothDevice device,int position,Context context);

        void doConnectA2dp(BluetoothDevice device);



        void doBand(String macAddress, int position,Context context);

    }
}
