package com.lorvivik.shanlingcontroller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.services.BluetoothStateService;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.zentalia.lpvr.app.BaseCoreApplication;

import org.litepal.LitePal;

/**
 * The app: its one instance, the device database, the two headset links (Actions headsets through
 * the Bluetooth device manager, GAIA headsets through the BR/EDR provider), whether a headset is
 * connected now, the player's notification channel, and the service that follows the headsets.
 */
public class CustomApplication extends BaseCoreApplication {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("lorvivik", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startService(new Intent(this, BluetoothStateService.class));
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
