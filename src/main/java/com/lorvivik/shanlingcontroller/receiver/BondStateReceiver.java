package com.lorvivik.shanlingcontroller.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivik.shanlingcontroller.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the screens (EventCenter code 19, with the MAC) that a headset finished bonding, so they
 * go on to connect its audio.
 */
public class BondStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        if (device != null && state == BluetoothDevice.BOND_BONDED) {
            EventBus.getDefault().post(new EventCenter<>(19, device.getAddress()));
        }
    }
}
