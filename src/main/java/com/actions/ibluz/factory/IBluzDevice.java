package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/** A connected Actions device: its byte stream, and the way to drop the link. */
public interface IBluzDevice {
    IBluzIO getIO();

    void disconnect(BluetoothDevice device);
}
