/*
 * Watches A2DP connection-state broadcasts and, when a device whose address starts with one of two
 * fixed prefixes becomes connected, opens a second connection to it. onReceive reduces the address
 * to its first two octets with getMacAddressHeader and maps that prefix to a profile number. It
 * then posts an event and calls doConnectSpp, which picks the connection path for that profile.
 * Both paths reach their managers through the application singleton.
 */
package com.lorvivik.shanlingcontroller.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.BREDRProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 连接SPP
 */
public class A2DPConnectionStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only the A2DP state action is handled; any other action delivered here falls to default
        // and does nothing.
        switch (intent.getAction()) {
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Without a device there is no address to match, so the broadcast is dropped.
                if (bluetoothDevice == null) {
                    return;
                }
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);//BluetoothAdapter.STATE_DISCONNECTED
                String macAddressHeader = getMacAddressHeader(bluetoothDevice.getAddress().toUpperCase());
                // Other prefixes, and every state other than connected, pass through with no
                // action.
                if (macAddressHeader.equals("C95F")
                        ||macAddressHeader.equals("4CBC")){
                    if (state == BluetoothAdapter.STATE_CONNECTED) {
                        // Prefix C95F keeps profile 2 and 4CBC gives 3; for example
                        // C9:5F:xx:xx:xx:xx yields header C95F and the device-manager path.
                        int profile = 2;
                        switch (macAddressHeader) {
                            case "C95F":
                                profile = 2;
                                break;
                            case "4CBC":
                                profile = 3;
                                break;
                            default:
                        }
                        // Event code 18 is posted before doConnectSpp runs, whichever path it then
                        // takes.
                        EventBus.getDefault().post(new EventCenter(18, true));
                        doConnectSpp(bluetoothDevice, profile, CustomApplication.getInstance());
                        break;
                    }
                }
                break;
            default:
        }
    }


    /**
     * 连接设备
     *
     * @param bluetoothDevice   设备
     * @param profile           2: connect through the device manager, 3: connect through the GAIA BR/EDR provider
     */
    public void doConnectSpp(final BluetoothDevice bluetoothDevice, int profile, Context context) {
        // Any profile other than 2 or 3 makes no connection.
        switch (profile) {
            case 2:
                CustomApplication.getInstance().getBluetoothDeviceManager().connect(bluetoothDevice);
                break;
            case 3:
                BREDRProvider mGAIABREDRProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
                if (mGAIABREDRProvider == null) {
                    return;
                }
                // With no remembered device it connects fresh; if the remembered device has the
                // same address it reconnects, otherwise it connects to the new address.
                if (mGAIABREDRProvider.getDevice() == null) {
                    mGAIABREDRProvider.connect(bluetoothDevice.getAddress(),context);
                }else {
                    if (mGAIABREDRProvider.getDevice().getAddress().equals(bluetoothDevice.getAddress())){
                        mGAIABREDRProvider.reconnectToDevice(context);
                    }else {
                        mGAIABREDRProvider.connect(bluetoothDevice.getAddress(), context);
                    }
                }
                break;
        }

    }
    /**
     * Joins the first two colon-separated octets without the colon, e.g. aa:bb:cc:dd:ee:ff gives
     * AABB; returns null for an empty string or fewer than six fields.
     */
    public static String getMacAddressHeader(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String[] strArray = mac.toUpperCase().split(":");
        StringBuilder sb = new StringBuilder();
        if (strArray.length < 6) {
            return null;
        }
        sb.append(strArray[0]);
        sb.append(strArray[1]);
        return sb.toString();
    }
}
