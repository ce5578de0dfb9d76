/*
 * Small Bluetooth helpers: whether the adapter is on, asking the user to turn it on, and
 * getMacAddressHeader, which passes straight to A2DPConnectionStateReceiver.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.lorvivik.shanlingcontroller.receiver.A2DPConnectionStateReceiver;

public class BluetoothUtil {
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns false on a device with no Bluetooth adapter, where getDefaultAdapter returns
        // null.
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to switch Bluetooth on. */
    public static void enableBluetooth(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getMacAddressHeader(String mac) {
        return A2DPConnectionStateReceiver.getMacAddressHeader(mac);
    }
}
