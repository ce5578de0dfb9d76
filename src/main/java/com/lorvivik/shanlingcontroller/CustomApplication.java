package com.lorvivik.shanlingcontroller;

import android.app.Application;

import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;

import org.litepal.LitePal;

/**
 * The app: its one instance, the device database, the two headset links (Actions headsets through
 * the Bluetooth device manager, GAIA headsets through the BR/EDR provider) and whether a headset
 * is connected now.
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;
    private boolean connected;
    private BluetoothDeviceManager bluetoothDeviceManager;
    private GAIABREDRProvider mGAIABREDRProvider;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        bluetoothDeviceManager = new BluetoothDeviceManager(this);
        mGAIABREDRProvider = new GAIABREDRProvider();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return bluetoothDeviceManager;
    }

    public GAIABREDRProvider getmGAIABREDRProvider() {
        return mGAIABREDRProvider;
    }
}
