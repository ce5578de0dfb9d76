/*
 * Keeps app-wide Bluetooth state in step with the connected device for as long as the service
 * lives. onCreate takes the shared device manager and preference store from the application,
 * attaches four listeners to the manager, and registers a bond receiver and an A2DP receiver;
 * onDestroy undoes all of this. Connection changes update the application's connected flag, the
 * preferences, the saved device table and the UI, and are rebroadcast on the EventBus. Card-plug
 * and mode changes go to the DeviceMusicManager singleton. The type and MAC written to preferences
 * on connect are what the manager-ready listener later reads to store the firmware version.
 */
package com.lorvivik.shanlingcontroller.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.actions.ibluz.manager.BluzManager;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.receiver.A2DPConnectionStateReceiver;
import com.lorvivik.shanlingcontroller.receiver.BondStateReceiver;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceMusicActivity;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BluetoothStateService extends Service {
    /**
     * Shared manager taken from the application; when it is null no listeners are attached or
     * cleared.
     */
    private BluetoothDeviceManager bluetoothDeviceManager;
    private PreferenceUtil util;
    private CustomApplication customApplication;
    private A2DPConnectionStateReceiver a2DPConnectionStateReceiver;
    private BondStateReceiver bondStateReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MyBinder, which only hands the caller this service instance.
        return new MyBinder();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // These fields must be filled before the listeners are attached, because the listener
        // callbacks read customApplication, util and bluetoothDeviceManager.
        customApplication = CustomApplication.getInstance();
        bluetoothDeviceManager = customApplication.getBluetoothDeviceManager();
        util = PreferenceUtil.getInstance(customApplication);

        initBluetoothListener();
        initBondReceiver();
        initA2DPReceiver();
    }


    //注册蓝牙绑定广播
    private void initBondReceiver() {
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bondStateReceiver = new BondStateReceiver();
        registerReceiver(bondStateReceiver, filter);
    }

    /**
     * 注册
     * 广播接收器
     */
    public void initA2DPReceiver() {
        IntentFilter filter = new IntentFilter();
        // Headset broadcasts also reach the receiver but fall to its default branch; only the A2DP
        // action starts a connection.
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        a2DPConnectionStateReceiver = new A2DPConnectionStateReceiver();
        registerReceiver(a2DPConnectionStateReceiver, filter);
    }
    private void initBluetoothListener() {
        // With no manager the service still registers its broadcast receivers but gets no device
        // callbacks.
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(connectionStateListener);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(onManagerReadyListener);
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(globalUIChangedListener);
            bluetoothDeviceManager.setOnBluetoothDeviceHotplugChangedListener(onBluetoothDeviceHotplugChangedListener);
        }
    }
    private BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener onBluetoothDeviceHotplugChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceHotplugChangedListener() {
        @Override
        public void onBluetoothDeviceLineInPlugChanged(boolean isPlugged) {

        }

        @Override
        public void onBluetoothDeviceUhostPlugChanged(boolean isPlugged) {

        }

        @Override
        public void onBluetoothDeviceCardPlugChanged(boolean isPlugged) {
            // Card insertion or removal is recorded, then posted as event code 25 with the plug
            // flag; on removal the card music manager is also torn down.
            DeviceMusicManager.getInstance().setDeviceCardPlug(isPlugged);
            EventBus.getDefault().post(new EventCenter(25, isPlugged));
            if (!isPlugged){
                DeviceMusicManager.getInstance().destroy();
            }
        }

        @Override
        public void onBluetoothDeviceAntennaChanged(boolean isInnerSelected) {

        }
    };
    private BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener connectionStateListener = new BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener() {
        @Override
        public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state) {
            // State 1 is handled as connected and 0 as disconnected; other values are ignored.
            switch (state) {
                case 1:
                    customApplication.setConnected(true);
                    // Name, type 2 and MAC go to preferences; onManagerReadyListener later checks
                    // for type 2 and uses this MAC to pick the rows to update.
                    util.setBleName(device.getName());
                    List<MybluetoothDevice> ble = LitePal.findAll(MybluetoothDevice.class);
                    MybluetoothDevice mybluetoothDevice = new MybluetoothDevice();
                    mybluetoothDevice.setType(2);
                    util.setBleType(2);
                    util.setBleMac(device.getAddress());
                    mybluetoothDevice.setName(device.getName());
                    mybluetoothDevice.setBluetoothDevice(device);
                    mybluetoothDevice.setMac(device.getAddress());
                    // The record is saved only when the list of all stored devices does not
                    // already contain it, as judged by MybluetoothDevice's equals.
                    if (!ble.contains(mybluetoothDevice)) {
                        mybluetoothDevice.save();
                    }
                    ToastUtils.showToast( customApplication, R.string.bluetooth_connected);
                    // Subscribers get event code 2 carrying BluetoothState(1); the disconnect
                    // branch posts the same code with state 0.
                    EventBus.getDefault().post(new EventCenter(2, new BluetoothState(1)));

                    break;
                case 0:
                    // On disconnect, local playback is paused and the connected flag cleared
                    // before the device music state is destroyed and DeviceMusicActivity is
                    // closed; the UI is told last.
                    PlayManager.pause();
                    customApplication.setConnected(false);
                    DeviceMusicManager.getInstance().destroy();
                    BaseAppManager.getInstance().finishActivityclass(DeviceMusicActivity.class);
                    ToastUtils.showLongToast( customApplication, R.string.bluetooth_disconnected);
                    EventBus.getDefault().post(new EventCenter(2, new BluetoothState(0)));
                    break;
            }
        }
    };

    /**
     * 设备准备就绪
     */
    private BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener onManagerReadyListener = new BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener() {

        @Override
        public void onBluetoothDeviceManagerReady() {
            // Runs only when the stored type is 2, which the connect branch writes.
            if (util.getBleType() == 2) {
                BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
                if (bluzManager != null) {
                    // Sets the manager's poll timeout to 1500 with at most 2 tries, only when a
                    // BluzManager exists.
                    bluzManager.setPollTimeoutAndMaxTimes(1500, 2);
                }
                String version = bluetoothDeviceManager.getFirmwareVersion();
                bluetoothDeviceManager.getFirmwareDeviceID();
                MybluetoothDevice mybluetoothDevice = new MybluetoothDevice();
                // A new object with only the version set is used to update every stored row whose
                // mac matches the saved MAC.
                mybluetoothDevice.setCurrent_Version(version);
                mybluetoothDevice.updateAll("mac = ?", util.getBleMac());
            }
        }

    };

    private BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener globalUIChangedListener = new BluetoothDeviceManager.OnBluetoothDeviceGlobalUIChangedListener() {
        @Override
        public void onBluetoothDeviceEQChanged(int presetIndex) {

        }

        @Override
        public void onBluetoothDeviceEQChanged(int presetIndex, int[] settings) {

        }

        @Override
        public void onBluetoothDeviceVolumeChanged(int volume, boolean isMuteVolume) {

        }

        @Override
        public void onBluetoothDeviceVoltageChanged(int voltage) {

        }

        @Override
        public void onBluetoothDeviceKeyChanged(int keyCode, int value) {


        }

        @Override
        public void onBluetoothDeviceBatteryChanged(int level, boolean isCharging) {

        }

        @Override
        public void onBluetoothDeviceModeChanged(int mode) {
            // Every mode value is first passed to DeviceMusicManager; only modes 1, 0 and 17 also
            // show a toast and change playback.
            DeviceMusicManager.getInstance().getDeviceMode(mode);
            switch (mode) {
                case 1://TF模式
                    ToastUtils.showToast( customApplication, R.string.TF_playmode);
                    // Modes 1 and 17 pause local playback and prepare the device's card music
                    // manager; mode 0 pauses the device's music instead.
                    PlayManager.pause();
                    DeviceMusicManager.getInstance().setBluzManager();
                    DeviceMusicManager.getInstance().setOnBluetoothDeviceCardMusicManagerReadyListener();
                    break;
                case 0:
                    ToastUtils.showToast( customApplication, R.string.local_playmode);
                    DeviceMusicManager.getInstance().pause();
                    break;
                case 17:
                    ToastUtils.showToast(customApplication,R.string.Collection_playmode);
                    PlayManager.pause();
                    DeviceMusicManager.getInstance().setBluzManager();
                    DeviceMusicManager.getInstance().setOnBluetoothDeviceCardMusicManagerReadyListener();
                    break;
            }
        }

        @Override
        public void onBluetoothDeviceNameChanged(boolean isLocalName) {

        }

        @Override
        public void onBluetoothDeviceNameChanged(int deviceIndex, boolean isLocalName) {
        }
    };

    @Override
    @SuppressLint("WrongConstant")
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here, and the listeners are cleared so
        // the shared manager stops calling into this destroyed service.
        unregisterReceiver(a2DPConnectionStateReceiver);
        unregisterReceiver(bondStateReceiver);
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceConnectionStateChangedListener(null);
            bluetoothDeviceManager.setOnBluetoothDeviceManagerReadyListener(null);
            bluetoothDeviceManager.setOnBluetoothDeviceGlobalUIChangedListener(null);
            bluetoothDeviceManager.setOnBluetoothDeviceHotplugChangedListener(null);
        }
    }

    class MyBinder extends Binder {
        /**
         * Returns the enclosing service so bound clients can call its methods directly.
         */
        public BluetoothStateService getService() {
            return BluetoothStateService.this;
        }
    }

}
