package com.lorvivik.shanlingcontroller;

import android.app.Application;

import org.litepal.LitePal;

/**
 * The app: its one instance, the device database, and whether a headset is connected now.
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;
    private boolean connected;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
