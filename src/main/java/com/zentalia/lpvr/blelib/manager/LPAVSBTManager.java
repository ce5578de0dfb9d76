/*
 * Base Bluetooth manager that follows the phone's A2DP audio link and, depending on the protocol
 * type reported by LPAVSManager, opens a data link to the same device through a subclass's
 * connect, sendData, disconnect and resetConnection. A broadcast receiver and the A2DP profile
 * proxy feed handleConnectedDevice, which may start a BLE scan whose advertisement parser looks
 * for the A2DP device's MAC. Once linked, subclasses pass incoming bytes to onReceivedDeviceData,
 * which reassembles and splits frames and hands them to the main-looper handler for dispatch. A
 * set-info then get-info handshake leads to a configuration lookup, an optional server pairing
 * check and the CONNECTED state. State changes go out as local broadcasts and to registered
 * DeviceListeners, and the same handler drives the timeouts and retries.
 */
package com.zentalia.lpvr.blelib.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zentalia.amazonaws.AWSCredentials;
import com.zentalia.amazonaws.AWSCredentialsProvider;
import com.zentalia.amazonaws.BasicAWSCredentials;
import com.zentalia.lpvr.R;
import com.zentalia.lpvr.app.BaseCoreApplication;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.blelib.ble.BleConfig;
import com.zentalia.lpvr.blelib.ble.BleManager;
import com.zentalia.lpvr.blelib.instruction.InstructionConstants;
import com.zentalia.lpvr.blelib.ota.ActionOtaManager;
import com.zentalia.lpvr.blelib.ota.BESOtaManager;
import com.zentalia.lpvr.blelib.ota.BKOtaManager;
import com.zentalia.lpvr.blelib.ota.LPAVSOTAManager;
import com.zentalia.lpvr.blelib.ota.download.AwsInterceptor;
import com.zentalia.lpvr.blelib.spp.SppManager;
import com.zentalia.lpvr.lpvrbean.AlexaProfile;
import com.zentalia.lpvr.lpvrbean.BaseDevice;
import com.zentalia.lpvr.lpvrbean.CheckMacBean;
import com.zentalia.lpvr.lpvrbean.DeviceInformation;
import com.zentalia.lpvr.lpvrbean.LPDeviceConfiguration;
import com.zentalia.lpvr.lpvrcallback.AuxStateCallback;
import com.zentalia.lpvr.lpvrcallback.DeviceOutputTypeCallback;
import com.zentalia.lpvr.lpvrlistener.AppStateListener;
import com.zentalia.lpvr.lpvrlistener.DeviceListener;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvr.utils.HexUtil;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers itself as the application's AppStateListener in the constructor; onForeground and
 * onBackground are empty.
 */
public abstract class LPAVSBTManager implements AppStateListener {

    /**
     * Request code passed to startActivityForResult by turnOnBlueTooth, so the caller's
     * onActivityResult can match the reply to the enable-Bluetooth prompt.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    // 广播用来发送蓝牙连接状态
    public static final String BT_STATE = "com.zentalia.lpvr.blelib.manager.BT_STATE";

    /**
     * Action of the local broadcast sent by broadcastState; its BT_STATE extra holds one of the
     * LpBleState values.
     */
    public static final String ACTION_STATE_CHANGED = "com.zentalia.LPVSBTManagerStateChangeNotify";
    /**
     * Action of the local broadcast sent by sendBLEPassBroadcast; its BLE_PASS extra holds the
     * payload with the 4-byte frame header already removed.
     */
    public static final String ACTION_BLE_PASS = "com.zentalia.LPVSBTManagerBLEPassNotify";
    // 广播用来发送透传数据BLE_PASS
    public static final String BLE_PASS = "com.zentalia.lpvr.blelib.manager.BLE_PASS";
    /**
     * Message codes for the handler below. They must stay distinct, because hasMessages and
     * removeMessages match on the code alone, and two uses sharing a code would cancel each
     * other's timers.
     */
    public static final int GET_AUX_STATE = 333;
    public static final int BT_DISCONNECTED = 444;
    public static final int RETRY_GET_DEVICEINFO = 555;
    public static final int DEVICE_OUTPUTTYPE = 666;
    public static final int RETRY_SET_DEVICEINFO = 777;
    public static final int BT_STATE_ON = 888;
    public static final int CONNECT_TIMEOUT = 999;
    /**
     * SharedPreferences key read by getLocalMac(true); CAR_RECONNECT_MAC below is the key read by
     * getLocalMac(false).
     */
    public static final String CAR_RECONNECT_BLE_MAC = "car_reconnect_ble_mac";


    /**
     * connectedDevice is the device the subclass is linked or linking to. pendingDevice is filled
     * by connectByPeripheralNotify when a different device asks to connect while a connection is
     * still in progress.
     */
    public BaseDevice connectedDevice,
            pendingDevice;

    /**
     * Only one output-type request can wait at a time. A new request replaces the callback without
     * notifying the old one, and the field is cleared after onSuccess or after the 2-second
     * timeout calls onError.
     */
    private DeviceOutputTypeCallback outputTypeCallback;

    private AuxStateCallback auxStateCallback;


    /**
     * Context object used to connect to, disconnect from, and read the
     * characteristic of the BTLE (Bluetooth Low Energy) Service
     */
    protected Context context;

    /**
     * Address of the current A2DP device, set in handleConnectedDevice and cleared when Bluetooth
     * goes off or the A2DP link drops. The scan callback connects only to an advertiser whose
     * formatted MAC equals it, and while it is empty startLeScan does not scan.
     */
    protected String mac;
    /**
     * Current BLE Service state
     */
    private int state = LpBleState.LP_BLE_STATE_NOT_CONNECTED;
    protected LPAVSManager avsManager;
    /**
     * Devices reported during the current scan session. startLeScan clears the list, and
     * addScannedDevice uses it so that each device is reported only once per session.
     */
    private final ArrayList<BaseDevice> scannedDevices = new ArrayList<>();
    protected final ArrayList<BaseDevice> deviceList = new ArrayList<>();
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Set by profileListener once the A2DP proxy connects and reset to null when the service
     * disconnects, so every user checks it for null first.
     */
    private BluetoothA2dp a2dpProfile;
    private BluetoothGatt gatt;
    /**
     * One instance is kept because stopScan must receive the same callback object that was given
     * to startScan.
     */
    private BleScanCallback bleScanCallback = new BleScanCallback();
    protected List<DeviceListener> listeners = new ArrayList<>();
    private BluetoothManager bluetoothManager;
    private BluetoothStateBroadcastReceiver stateReceiver;
    /**
     * Several of these flags are set here and read by the subclasses.
     */
    protected boolean isBTDisconnected;
    // 解码音频数据时使用的标志
    protected boolean decodeFlag;
    // 是否从player进来
    protected boolean isPlayerMode;
    // 是否正在接收分包的设备信息
    protected boolean isReceivingData;
    /**
     * True while the system reports an A2DP link. After a data-link disconnect it decides between
     * reconnecting (or NOT_CONNECTED) and NOBT.
     */
    protected boolean isLinked;
    /**
     * disconnectState is set when the device sends the 0x80 group 0x1f frame, and it makes the
     * next disconnect notice stop at a state change instead of reconnecting.
     */
    protected boolean isReconnecting,
            disconnectState;
    /**
     * Picked by initOtaManager from the hardware field of the device information. It is null until
     * the first information is parsed and receives every OTA-related frame.
     */
    private LPAVSOTAManager otaManager;
    /**
     * Gate for scheduleReconnect and for the delayed rediscovery in handleGattDisconnect; while
     * false, neither of them does anything beyond closing the GATT.
     */
    protected boolean isReconnectEnabled;
    protected boolean reconnectPending, isStateNotified;
    /**
     * Reassembly buffer for a device-information reply split over several packets; it is sized
     * from the length in the first packet's header.
     */
    private volatile byte[] temp;
    public static final String CAR_RECONNECT_MAC = "car_reconnect_mac";
    private DeviceInformation deviceInformation;
    protected boolean scanActive;
    /**
     * bufferOffset is the next write position in temp. The two retry counters are set back to 0
     * each time a new link is reported in onDeviceConnectStateChange.
     */
    private int bufferOffset, setDeviceInfoRetryCount, getDeviceInfoRetryCount;
    /**
     * Length of the audio frame header that unpackData assumes. It is 40 by default and becomes 80
     * once triggerAudioMode starts an OPUS stream.
     */
    private int headerLength = 40;

    /**
     * Stores the application context so the manager does not hold on to an Activity. The A2DP
     * proxy request is asynchronous, so the actual link handling starts later in profileListener.
     */
    protected LPAVSBTManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        avsManager = LPAVSManager.getInstance(this.context);
        BaseCoreApplication.mInstance.setAppStateListener(this);
        if (getBluetoothManager() != null) {
            bluetoothAdapter = getBluetoothManager().getAdapter();
        }
        // With protocol type 4 no Bluetooth monitoring is set up at all: the state is CONNECTED
        // right away, and neither the receiver nor the A2DP proxy is created.
        if (avsManager.getProtocolType() == 4) {
            setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_CONNECTED);
        } else {
            stateReceiver = new BluetoothStateBroadcastReceiver();
            this.context.registerReceiver(stateReceiver, buildStateFilter());
            bluetoothAdapter.getProfileProxy(this.context, profileListener,
                    BluetoothProfile.A2DP);
            // With the adapter off, only the BT_UNPOWER state is published. Turning Bluetooth on
            // later arrives through the receiver as BT_STATE_ON.
            if (!isBleEnable()) {
                setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_BT_UNPOWER);
            } else {
                reconnectCarDevice();
            }
        }
    }

    /**
     * Every call publishes a broadcast, even when the value is unchanged. Entering BT_UNPOWER
     * first closes any GATT through handleGattDisconnect.
     */
    protected void setState(int state) {
        PrintLogsUtil.i("", "sdkBleStateChange = " + state);
        if (state == LpBleState.LP_BLE_STATE_BT_UNPOWER) {
            handleGattDisconnect(gatt, true);
        }
        this.state = state;
        broadcastState();
    }

    private synchronized void setLocked(boolean locked) {
    }

    private synchronized void reconnectCarDevice() {
        PrintLogsUtil.i("", "reconnectCarDevice: btEnable = " + isBleEnable() + " ReconnectState = " + isReconnectEnabled + " getLocalMac = " + getLocalMac(false));
    }

    /**
     * 周期性地开启和停止ble扫描，用于回连
     */
    private void scheduleReconnect() {
        PrintLogsUtil.i("", "leScanTimer: btEnable = " + isBleEnable() + " ReconnectState = " + isReconnectEnabled + " getLocalMac = " + getLocalMac(false));
        // Any failed condition ends the cycle for good. It only starts again when
        // scheduleReconnect is called afresh.
        if (!isBleEnable() || !isReconnectEnabled || !checkLocalMac()) {
            return;
        }
        // Skips scanning while the current device is connecting or connected.
        if (connectedDevice != null && !connectedDevice.isIdle()) return;
        startLeScan();
        // Each round scans for 5 seconds, stops, then waits 10 seconds before checking the
        // conditions again, so the cycle repeats every 15 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLeScan();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scheduleReconnect();
                    }
                }, 10000);
            }
        }, 5000);

    }

    /**
     * Clears the GATT cache and closes the connection. With reconnect enabled and isClose false,
     * it waits 2 seconds, rebuilds a device from the stored reconnect MAC and reports it to
     * listeners through onFound.
     */
    protected void handleGattDisconnect(BluetoothGatt gatt, boolean isClose) {
        if (gatt != null) {
            refreshDeviceCache(gatt);
            gatt.close();
        }
        if (!isReconnectEnabled) return;
        if (isClose) {
            setLocked(false);
            PrintLogsUtil.i("", "");
            return;
        }
        // The 2-second delay gives the stack time after close before the device is looked up again
        // by address.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLocked(false);
                PrintLogsUtil.i("", "回连结束...local bt mac = "+getLocalMac(false));
                BaseDevice device = null;
                if (!TextUtils.isEmpty(getLocalMac(false))) {
                    final BluetoothDevice bluetoothDevice = getAdapter().getRemoteDevice(getLocalMac(false));
                    if (bluetoothDevice != null)
                        device = new BaseDevice(bluetoothDevice, LPAVSBTManager.this, false);
                }
                if (device != null) {
                    notifyFoundDevice(device);
                } else {
                    PrintLogsUtil.i("", "get null device..");
                }
            }
        }, 2000);
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection to drop cached services. If the
     * method does not exist or fails, the exception is only logged and close still follows in the
     * caller.
     */
    protected synchronized void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = BluetoothGatt.class.getMethod(
                    "refresh");
            if (localMethod != null && gatt != null) {
                boolean bool = (Boolean) localMethod
                        .invoke(localBluetoothGatt);
                PrintLogsUtil.i("", "refreshDeviceCache, is success:  " + bool);
            }
        } catch (Exception localException) {
            PrintLogsUtil.e("", "exception occur while refreshing device: " + localException.getMessage());
            localException.printStackTrace();
        }
    }

    /**
     * True only when a reconnect MAC is stored and the adapter reports that address as bonded; an
     * unknown or unbonded address gives false.
     */
    private boolean checkLocalMac() {
        boolean valid = false;
        if (!TextUtils.isEmpty(getLocalMac(false))) {
            BluetoothDevice device = getAdapter().getRemoteDevice(getLocalMac(false));
            if (device != null) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    valid = true;
                }
            }
        }
        if (!valid) {
            logDisconnect();
        }
        PrintLogsUtil.i("", "checkLocalMac result = " + valid);
        return valid;
    }

    /**
     * Reads one of two stored MACs, chosen by the flag. A missing key gives an empty string, never
     * null.
     */
    private String getLocalMac(boolean carPlay) {
        SharedPreferences sharedPreferences = AvsUtil.getPreferences(context.getApplicationContext());
        String mac = "";
        if (carPlay) {
            if (sharedPreferences.contains(CAR_RECONNECT_BLE_MAC)) {
                mac = sharedPreferences.getString(CAR_RECONNECT_BLE_MAC, "");
            }
        } else {
            if (sharedPreferences.contains(CAR_RECONNECT_MAC)) {
                mac = sharedPreferences.getString(CAR_RECONNECT_MAC, "");
            }
        }
        return mac;
    }

    public abstract void connect(BaseDevice device);

    public abstract void disconnect();

    public int getState() {
        return this.state;
    }

    /**
     * 发送广播来做底层蓝牙状态的改变通知
     */
    private void broadcastState() {
        // Uses LocalBroadcastManager, so only receivers inside this app process get the state.
        Intent intent = new Intent();
        intent.setAction(ACTION_STATE_CHANGED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BT_STATE, getState());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送广播来做底层蓝牙的透传的通知
     */
    public synchronized void sendBLEPassBroadcast(byte[] data) {
        // Every pass-through payload goes to the OTA manager before it is broadcast, so an MCU
        // upgrade in progress sees the same bytes as the app receivers.
        if (otaManager != null) otaManager.onReceivedMCUOtaData(data);
        Intent intent = new Intent();
        intent.setAction(ACTION_BLE_PASS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BLE_PASS, data);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * 蓝牙连接上以后的操作
     */
    private void handleConnectedDevice(BluetoothDevice device) {
        // Branches on the protocol type. Types 0 and 1 need a BLE scan to find the data device for
        // this A2DP MAC, type 3 arms a 20-second connect timeout and lets an SPP subclass connect
        // to the same device, and type 2 counts as connected at once.
        if (device == null) return;
        isLinked = true;
        mac = device.getAddress();
        System.out.println(mac);
        if (avsManager.getProtocolType() == 0 ||
                avsManager.getProtocolType() == 1) {
            if (!TextUtils.isEmpty(mac)) {
                startScan();
            }
            // The scan was started just before this; startLeScan itself refuses to scan only in
            // the CONNECTING and CONNECTED states.
            setState(LpBleState.LP_BLE_STATE_NOT_CONNECTED);

        } else if (avsManager.getProtocolType() == 3) {
            if (handler.hasMessages(CONNECT_TIMEOUT)) {
                handler.removeMessages(CONNECT_TIMEOUT);
            }
            // An older timeout is removed first, so only one 20-second CONNECT_TIMEOUT is pending.
            handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, 20000);

            if (this instanceof SppManager)
                connect(new BaseDevice(device, this, false));
        } else if (avsManager.getProtocolType() == 2) {
            setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_CONNECTED);
        }
    }

    /**
     * Prefers the A2DP active device from the hidden getActiveDevice method. If none is active but
     * devices are connected, it activates the first one and returns null for this call. It returns
     * the first connected device only when reflection throws, and null when the proxy is missing
     * or nothing is connected.
     */
    private BluetoothDevice getActiveA2dpDevice() {
        BluetoothDevice bluetoothDevice = null;
        if (a2dpProfile != null) {
            BluetoothDevice firstDevice = null;
            List<BluetoothDevice> devices = a2dpProfile.getConnectedDevices();
            if (devices != null && !devices.isEmpty()) {
                firstDevice = devices.get(0);
            }
            try {
                final Method method = BluetoothA2dp.class.getDeclaredMethod("getActiveDevice");
                method.setAccessible(true);
                BluetoothDevice device = (BluetoothDevice) method.invoke(a2dpProfile);
                if (device != null) {
                    PrintLogsUtil.i("", "active device = " + device.getName() + "\nmac = " + device.getAddress());
                    return device;
                }
                if (firstDevice != null) {
                    // 没有活动设备时先激活第一个已连接设备，本次返回空
                    setActiveDevice(firstDevice);
                    return bluetoothDevice;
                }
            } catch (Exception e) {
                e.printStackTrace();
                PrintLogsUtil.e("", "getActiveDevice error = " + e.getMessage());
            }
            bluetoothDevice = firstDevice;
        }
        return bluetoothDevice;
    }

    /**
     * Name of the route currently selected for live audio, such as the Bluetooth headset name; any
     * failure gives an empty string.
     */
    private String getCurrAudioMode() {
        try {
            MediaRouter mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            return mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO).getName().toString();
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("", "getCurrAudioMode error = " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the active A2DP device only when the selected audio route's name equals that
     * device's name, ignoring case. Otherwise it returns null, for example while audio plays
     * through another route. Each getActiveA2dpDevice call may itself switch the active device.
     */
    public BluetoothDevice getConnectedBluetooth() {
        PrintLogsUtil.i("", "CurrAudioMode = " + getCurrAudioMode());
        if (!TextUtils.isEmpty(getCurrAudioMode()) && getActiveA2dpDevice() != null &&
                getCurrAudioMode().toLowerCase().equals(getActiveA2dpDevice().getName().toLowerCase()))
            PrintLogsUtil.i("", "当前输出蓝牙 = " + getActiveA2dpDevice().getName());
        else
            return null;

        return getActiveA2dpDevice();
    }

    /**
     * Uses the hidden BluetoothA2dp.setActiveDevice by reflection. Reflection errors are passed on
     * to the caller, which logs or swallows them.
     */
    private void setActiveDevice(BluetoothDevice device) throws Exception {
        if (device == null) return;
        PrintLogsUtil.e("", "active = " + device.getName() + "\nmac = " + device.getAddress());
        final Method method = BluetoothA2dp.class.getDeclaredMethod("setActiveDevice",
                BluetoothDevice.class);
        method.setAccessible(true);
        method.invoke(a2dpProfile, device);
    }

    private void closeA2dpProxy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
        }
    }

    /**
     * Frees the system resources taken in the constructor. Listeners stay registered.
     */
    private void unregisterStateReceiver() {
        // none is registered when the manager was made for protocol type 4
        if (stateReceiver != null)
            context.unregisterReceiver(stateReceiver);
    }

    public void releaseBtmanager() {
        unregisterStateReceiver();
        closeA2dpProxy();
    }

    /**
     * The codec-change action is given as a literal string, since the platform does not publish it
     * as a constant.
     */
    private IntentFilter buildStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        return intentFilter;
    }

    /**
     * Listeners hear about every call; duplicates are filtered only by addScannedDevice before
     * this method is reached.
     */
    protected synchronized void notifyFoundDevice(BaseDevice foundDevice) {
        if (foundDevice == null) {
            return;
        }
        PrintLogsUtil.i("", "foundDevice = " + foundDevice.getName() + "\nmac = " + foundDevice.getAddress());
        for (DeviceListener listener : listeners) {
            listener.onFound(foundDevice);
        }
    }

    /**
     * 外设通知连接时的处理
     *
     * @param device
     */
    public void connectByPeripheralNotify(BaseDevice device) {
        if (device == null) return;
        // A device that is idle, or missing, is replaced by a direct connect. While connecting to
        // a different device, the new one waits in pendingDevice and the subclass resets the link;
        // a request for the same device, or one made while already connected, is ignored.
        if (connectedDevice != null && !connectedDevice.isIdle()) {
            if (connectedDevice.isConnecting() && !(device.equals(connectedDevice))) {
                PrintLogsUtil.i("", "connectByPeripheralNotify connecting");
                isReconnecting = true;
                setState(LpBleState.LP_BLE_STATE_CONNECTING);
                pendingDevice = device;
                resetConnection();
            }
        } else {
            PrintLogsUtil.i("", "connectByPeripheralNotify");
            connect(device);
        }
    }

    /**
     * An unbonded device first causes onShowPairNotify so the app can ask the user to pair; only a
     * bonded one goes on to connect. Nothing happens while Bluetooth is off.
     */
    public synchronized void showConnectNotify(BaseDevice device) {
        PrintLogsUtil.i("", "showConnectNotify");
        if (device == null || !isBleEnable()) {
            PrintLogsUtil.e("", "" + isBleEnable());
            return;
        }
        if (device.getBluetoothDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
            for (DeviceListener listener : listeners)
                listener.onShowPairNotify(device);
        } else {
            connectByPeripheralNotify(device);
        }
    }

    /**
     * BLE subclasses retry by scanning again, while SPP subclasses reconnect straight to
     * connectedDevice.
     */
    public void reTry() {
        if (this instanceof BleManager) {
            startScan();
        } else if (this instanceof SppManager) {
            connect(connectedDevice);
        }
    }

    /**
     * Check if Bluetooth is turned on
     *
     * @return True if Bluetooth is on, false if not
     */
    public boolean isBleEnable() {
        // A missing adapter, as on hardware without Bluetooth, counts as off.
        if (bluetoothAdapter == null)
            return false;
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 检测gps是否开启
     *
     * @return
     */
    public boolean checkGPSIsOpen() {
        // Below API 23 a location service is not needed for BLE scanning, so it reports true. On
        // newer versions it checks only the GPS provider and returns false when the
        // LocationManager is missing.
        if (Build.VERSION.SDK_INT < 23) return true;
        boolean isGpsOpen = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return isGpsOpen;
        }

        // 获取GPS信息
        isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsOpen;
    }

    /**
     * Ensure the device's Bluetooth is turned on
     *
     * @param activity Activity used to start the request to turn on Bluetooth
     */
    public void turnOnBlueTooth(Activity activity) {
        // Shows the system enable prompt only when Bluetooth is off; the result arrives in the
        // activity with REQUEST_ENABLE_BT.
        if (!isBleEnable()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent,
                    REQUEST_ENABLE_BT);
        }
    }

    /**
     * Sends the set-info request and arms a 2-second retry timer. The 0x08 reply cancels the
     * timer, and otherwise the handler resends until RETRY_COUNT is reached.
     */
    private void sendSetDeviceInfo() {
        sendData(InstructionConstants.SET_DEVICE_INFO);
        if (handler.hasMessages(RETRY_SET_DEVICEINFO)) {
            handler.removeMessages(RETRY_SET_DEVICEINFO);
        }
        handler.sendEmptyMessageDelayed(RETRY_SET_DEVICEINFO, 2000);
    }

    /**
     * Same pattern for the get-info request; the timer is cancelled when a device-information
     * header arrives.
     */
    private void sendGetDeviceInfo() {
        sendData(InstructionConstants.GET_DEVICE_INFO);
        if (handler.hasMessages(RETRY_GET_DEVICEINFO)) {
            handler.removeMessages(RETRY_GET_DEVICEINFO);
        }
        handler.sendEmptyMessageDelayed(RETRY_GET_DEVICEINFO, 2000);
    }

    /**
     * 蓝牙连接状态监听
     *
     * @param status   蓝牙连接结果
     * @param newState 2563：连接建立，开始设置设备信息  2561：断开连接  2562：连接中
     */
    public void onDeviceConnectStateChange(final int status, final int newState) {
        // The three codes are listed in the Javadoc above. A new link starts the handshake from
        // scratch, so any old reassembly buffer, information and retry counts are dropped.
        PrintLogsUtil.i("", "status = " + status + " newState = " + newState);
        if (newState == 2563) {
            temp = null;
            deviceInformation = null;
            setDeviceInfoRetryCount = getDeviceInfoRetryCount = 0;
            sendSetDeviceInfo();
        } else {
            // Both handshake timers are cancelled first, so no retry fires after the link is gone.
            if (newState == 2561) {
                if (handler.hasMessages(RETRY_SET_DEVICEINFO)) {
                    handler.removeMessages(RETRY_SET_DEVICEINFO);
                }
                if (handler.hasMessages(RETRY_GET_DEVICEINFO)) {
                    handler.removeMessages(RETRY_GET_DEVICEINFO);
                }

                if (isBleEnable()) {
                    // After the device's own disconnect notice, the 1-second delayed state is
                    // NOT_CONNECTED while A2DP is still linked and NOBT otherwise, and no
                    // reconnect is tried.
                    if (disconnectState) {
                        handler.postDelayed(new Runnable() {

                            @Override

                            public void run() {
                                setState(isLinked ?
                                        LpBleState.LP_BLE_STATE_NOT_CONNECTED :
                                        LpBleState.LP_BLE_STATE_NOBT);
                            }
                        }, 1000);
                    } else {
                        // A disconnect caused by CONNECT_TIMEOUT only settles on NOT_CONNECTED.
                        // This early return also skips the OTA disconnect notice and the listener
                        // callback below.
                        if (state == LpBleState.LP_BLE_STATE_CONNECT_TIMEOUT) {
                            setState(LpBleState.LP_BLE_STATE_NOT_CONNECTED);
                            return;
                        }
                        // An unexpected drop reconnects to connectedDevice after 1 second, but
                        // only while the A2DP link is still up.
                        handler.postDelayed(new Runnable() {

                            @Override

                            public void run() {
                                if (isLinked)
                                    connect(connectedDevice);
                                else
                                    setState(LpBleState.LP_BLE_STATE_NOBT);
                            }
                        }, 1000);
                    }
                } else {
                    setState(LpBleState.LP_BLE_STATE_BT_UNPOWER);
                }

                if (otaManager != null)
                    otaManager.deviceDisconnect();
            } else if (newState == 2562) {
                setState(LpBleState.LP_BLE_STATE_CONNECTING);
            }
            // Listeners are told for every code other than 2563, including unknown ones; for 2563
            // they are told later by applyDeviceConfig.
            for (DeviceListener listener : listeners)
                listener.onStateChanged(connectedDevice);
        }
    }

    /****
     * 返回已经配对成功的设备*/
    public BaseDevice getValidDevice() {
        return connectedDevice;
    }

    /**
     * Turn Bluetooth off
     */
    public boolean turnOffBlueTooth() {
        // Returns true if the adapter is already off; otherwise it returns the result of disable,
        // which only starts the switch-off.
        if (!bluetoothAdapter.isEnabled()) {
            return true;
        } else
            return bluetoothAdapter.disable();
    }

    /**
     * Fetched lazily, because the constructor may have had no BluetoothManager.
     */
    public BluetoothAdapter getAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = getBluetoothManager().getAdapter();
        }
        return bluetoothAdapter;
    }

    public abstract void stopScan();

    public abstract void startScan();


    /**
     * To write data to the connected peripheral this method must be used.
     *
     * @param data data to write
     */
    public abstract void sendData(byte[] data);

    /**
     * Wraps data in a pass-through frame: 0x00 0x70 followed by the little-endian payload length.
     * For a 300-byte payload the header is 00 70 2C 01 and the frame is 304 bytes.
     */
    public void BLEPass(byte[] data) {
        byte[] bytes = new byte[data.length + 4];
        bytes[0] = 0x00;
        bytes[1] = 0x70;
        bytes[2] = (byte) (data.length & 0xff);
        bytes[3] = (byte) ((data.length >> 8) & 0xff);
        System.arraycopy(data, 0, bytes, 4, data.length);
        sendData(bytes);
    }

    /**
     * Audio frames starting FF FF and one frequent 10-byte status frame are not logged, and frames
     * shorter than 2 bytes are ignored.
     */
    private void logReceivedData(byte[] data) {
        if (data.length < 2)
            return;
        if (data[0] == -1 && data[1] == -1)
            return;
        if (data.length == 10 && data[0] == 0 && data[1] == -128 && data[4] == 0x33 && data[5] == -128)
            return;
        PrintLogsUtil.i("", "ReceivedData = " + HexUtil.encodeHexStr(data));
    }

    /**
     * Number of timeouts allowed per handshake step; with the initial send, a step is sent 3 times
     * before the link is reset.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * 设备回传数据的监听，分包的设备信息（00 80 .. 06 80）会先拼接完整再拆包处理
     *
     * @param values
     */
    protected synchronized void onReceivedDeviceData(byte[] values) {
        // Runs in the subclass's receive thread; synchronized, so the reassembly fields are
        // changed by one packet at a time.
        if (values == null) {
            return;
        }
        try {
            // OTA reply frames, identified by their first two bytes, skip reassembly and logging
            // and go to the OTA manager on the main thread, but only while one exists.
            if (otaManager != null && values.length >= 2
                    && ((values[0] == -94 || values[0] == -95) && values[1] == -128
                    || values[0] == 0x01 && values[1] == -2)) {
                final byte[] data = values;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        otaManager.onReceive(data);
                    }
                });
                return;
            }
            logReceivedData(values);
            //判断是否有其余app连接手机
            if (values.length >= 2 && values[0] == -17 && values[1] == -128) {
                // A frame starting 0xEF 0x80 aborts the link: listeners get
                // onShowOtherAppConnected, the set-info retry is dropped and the subclass resets
                // the connection.
                for (DeviceListener listener : listeners)
                    listener.onShowOtherAppConnected();
                if (handler.hasMessages(RETRY_SET_DEVICEINFO)) {
                    handler.removeMessages(RETRY_SET_DEVICEINFO);
                }
                resetConnection();
                return;
            }

            //设备信息（06 80）
            if (values.length > 6 && values[0] == 0 && values[1] == -128 && values[4] == 0x06 && values[5] == -128) {
                // A device-information header always restarts reassembly. Its length field leaves
                // out the 4-byte header, so 0x64 0x00 gives size 104; a 20-byte first packet is
                // shorter, so a 104-byte buffer is allocated and the block below copies this
                // packet in.
                bufferOffset = 0;
                final int size = ((values[2] & 0xff) | (values[3] & 0xff) << 8) + 4;
                if (handler.hasMessages(RETRY_GET_DEVICEINFO)) {
                    handler.removeMessages(RETRY_GET_DEVICEINFO);
                }
                if (values.length < size) {
                    isReceivingData = true;
                    temp = new byte[size];
                }
            }

            // Each packet is appended at bufferOffset. In the example, 20-byte packets fill
            // offsets 0, 20, 40, 60 and 80; the sixth reaches 104, so only its first 4 bytes are
            // kept, reassembly ends and the full 104 bytes are unpacked.
            if (isReceivingData && temp != null) {
                if (bufferOffset + values.length >= temp.length) {
                    isReceivingData = false;
                    System.arraycopy(values, 0, temp, bufferOffset, temp.length - bufferOffset);
                    bufferOffset += (temp.length - bufferOffset);
                } else {
                    System.arraycopy(values, 0, temp, bufferOffset, values.length);
                    bufferOffset += values.length;
                }
                if (!isReceivingData) {
                    unpackData(temp);
                }
                return;
            }

            // Packets outside a reassembly go straight to splitting.
            unpackData(values);
        } catch (Exception e) {
            e.printStackTrace();
            logError("onReceivedDeviceData error = " + e.getMessage(), values);
        }
    }

    /**
     * Split concatenated packets and hand each one to handleReceivedData
     *
     * @param values
     */
    private void unpackData(byte[] values) {

        // Splits a buffer that may hold several frames and passes each one to handleReceivedData,
        // recursing on the rest. Buffers shorter than 4 bytes are dropped.
        if (values.length < 4)
            return;

        // Audio frames start FF FF and have no length field; they are taken to be headerLength + 3
        // bytes long.
        if (values[0] == -1 && values[1] == -1) {
            // A buffer too short to hold a second frame's header after the audio frame is treated
            // as one frame.
            if (values.length <= headerLength + 7)
                handleReceivedData(values);
            else if (values[headerLength + 4] == -128) {
                int size = (values[headerLength + 5] & 0xff) | (values[headerLength + 6] & 0xff) << 8;
                if (size >= 0 && headerLength + 7 + size <= values.length) {
                    byte[] data = Arrays.copyOfRange(values, 0, headerLength + 3);
                    handleReceivedData(data);
                    unpackData(Arrays.copyOfRange(values, headerLength + 3, values.length));
                } else {
                    handleReceivedData(values);
                }
            } else if (values[headerLength + 3] == -1 && values[headerLength + 4] == -1) {
                byte[] data = Arrays.copyOfRange(values, 0, headerLength + 3);
                handleReceivedData(data);
                unpackData(Arrays.copyOfRange(values, headerLength + 3, values.length));
            } else {
                handleReceivedData(values);
            }
        } else {
            // Other frames carry a little-endian payload length in bytes 2..3 after a 4-byte
            // header. With bytes 06 00 the frame is 10 bytes; a 14-byte buffer yields that frame,
            // and the remaining 4 bytes are unpacked next.
            final int size = (values[2] & 0xff) | (values[3] & 0xff) << 8;
            if (size + 4 == values.length)
                handleReceivedData(values);
            else if ((size + 4) < values.length) {
                byte[] data = Arrays.copyOfRange(values, 0, size + 4);
                handleReceivedData(data);

                unpackData(Arrays.copyOfRange(values, size + 4, values.length));
            } else {
                // A buffer shorter than its own length field claims is dropped after logging.
                logError("unpacking error", values);
            }
        }
    }

    /**
     * Handle the data received from the Bluetooth device
     *
     * @param data
     */
    private void handleReceivedData(final byte[] data) {
        // Checks the length on the caller's thread, then does all dispatch on the main-looper
        // handler, so frames are handled one at a time and in order.
        final byte[] realData = data;
        if (realData == null || realData.length < 2) {
            logError("handleReceivedData error", data);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Byte 1 selects the family: pass-through, control (0x80) or audio (0xFF).
                switch (realData[1]) {
                    case 0x70: //透传数据
                        // Only the 0x00 0x70 header built by BLEPass is accepted, and the 4-byte
                        // header is removed before broadcasting.
                        if (realData[0] == 0x00) {
                            if (realData.length > 4)
                                sendBLEPassBroadcast(Arrays.copyOfRange(realData, 4, realData.length));
                            else
                                logError("handleReceivedData error", data);
                        } else
                            logError("handleReceivedData error", data);
                        break;
                    case -128://0x80 主控的数据
                        // In the control family, byte 0 selects the group; group 0 also needs 0x80
                        // at byte 5 and carries its command in byte 4.
                        switch (realData[0]) {
                            case 0: //主控的设备信息
                                if (realData.length < 6 || realData[5] != -128) {
                                    logError("handleReceivedData error", data);
                                    break;
                                }
                                switch (realData[4]) {
                                    case 0x06://设备信息
                                        // An unreadable reply asks for the information again. The
                                        // retry counter is not reset here, so repeated failures
                                        // still end in a reset.
                                        deviceInformation = parseDeviceInformation(realData);
                                        if (deviceInformation != null) {
                                            checkDeviceConfiguration();
                                        } else
                                            sendGetDeviceInfo();
                                        break;
                                    case 0x08://设置设备信息返回
                                        // Byte 6 of the set-info reply is its result: 0 goes on to
                                        // the get-info request, and any other value fails the
                                        // connection.
                                        if (realData.length > 6) {
                                            if (handler.hasMessages(RETRY_SET_DEVICEINFO)) {
                                                handler.removeMessages(RETRY_SET_DEVICEINFO);
                                            }
                                            if (data[6] == 0) {
                                                sendGetDeviceInfo();
                                            } else {
                                                handleConnectFailure();
                                            }
                                        }
                                        break;
                                    // These commands belong to the DSP upgrade and are passed on
                                    // only while an OTA manager exists.
                                    case -112:
                                    case 0x33:
                                    case 0x34:
                                    case 0x35:
                                    case 0x36:
                                    case 0x3b:
                                        if (otaManager != null)
                                            otaManager.onReceivedDspOtaData(data);
                                        break;
                                    case 0x25: //AUX状态
                                        if (realData.length < 12) {
                                            logError("handleReceivedData error", realData);
                                            break;
                                        }
                                        // The pending timeout is cancelled before byte 11 is
                                        // delivered, and the callback is then cleared, so it fires
                                        // only once.
                                        if (handler.hasMessages(GET_AUX_STATE)) {
                                            handler.removeMessages(GET_AUX_STATE);
                                        }
                                        if (auxStateCallback != null) {
                                            auxStateCallback.onSuccess(data[11]);
                                            auxStateCallback = null;
                                        }
                                        break;
                                    case 0x20: //主控的输出模式
                                        if (realData.length < 12) {
                                            logError("handleReceivedData error", realData);
                                            break;
                                        }
                                        if (handler.hasMessages(DEVICE_OUTPUTTYPE)) {
                                            handler.removeMessages(DEVICE_OUTPUTTYPE);
                                        }
                                        if (outputTypeCallback != null) {
                                            outputTypeCallback.onSuccess(data[11]);
                                            outputTypeCallback = null;
                                        }
                                        break;
                                    // An 11-byte frame with 0x20 in byte 10 starts an OPUS stream;
                                    // anything else starts 16 kHz mono L16. No reply command is
                                    // sent.
                                    case 0x04:
                                        if (realData.length == 11 && realData[10] == 0x20)
                                            triggerAudioMode("OPUS", false, null);
                                        else
                                            triggerAudioMode("AUDIO_L16_RATE_16000_CHANNELS_1", false, null);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 4:
                                if (realData.length < 5) {
                                    logError("handleReceivedData error", realData);
                                    break;
                                }
                                // The codec rule matches the one above for a 6-byte frame. Byte 4
                                // equal to 0x06 marks AUX input, and the reply is the player
                                // variant in player mode, the key variant when byte 4 is 0x01, and
                                // the default one otherwise.
                                triggerAudioMode(realData.length == 6 && realData[5] == 0x20 ?
                                                "OPUS" : "AUDIO_L16_RATE_16000_CHANNELS_1",
                                        data[4] == 0x06, isPlayerMode ?
                                                InstructionConstants.TRIGGER_REPLY_PLAYER :
                                                data[4] == 0x01 ?
                                                        InstructionConstants.TRIGGER_REPLY_KEY :
                                                        InstructionConstants.TRIGGER_REPLY_DEFAULT);
                                break;
                            case 1:
                                // Group 1 is answered with the fixed AUX_STATE_REPLY instruction.
                                sendData(InstructionConstants.AUX_STATE_REPLY);
                                break;
                            case 0x10:
                                // Only a 5-byte frame is accepted; byte 4 goes to the music
                                // controller.
                                if (realData.length == 5) {
                                    avsManager.musicController(realData[4]);
                                } else {
                                    logError("handleReceivedData error", realData);
                                }
                                break;
                            case 0x13:
                                avsManager.stopAlert();
                                break;
                            case 0x1b:
                                // Only a 6-byte frame is accepted; byte 5 equal to 0x01 means
                                // muted.
                                if (realData.length == 6)
                                    avsManager.FWMuteStateChange(realData[5] == 0x01);
                                else
                                    logError("handleReceivedData error", realData);
                                break;
                            case 0x1f:
                                // Group 0x1f cancels the handshake and sets disconnectState, so
                                // the next disconnect notice in onDeviceConnectStateChange does
                                // not reconnect.
                                if (handler.hasMessages(RETRY_SET_DEVICEINFO)) {
                                    handler.removeMessages(RETRY_SET_DEVICEINFO);
                                }
                                disconnectState = true;
                                logDisconnect();
                                sendData(new byte[]{});
                                break;
                            case 0x20://输出模式
                                // Byte 5 carries the mode value, passed to listeners as it is.
                                for (DeviceListener listener : listeners)
                                    listener.onLPVSBTManagerOutputModeNotify(data[5]);
                                break;
                            case 0x25: //aux/spdiff输入输出状态监听
                                for (DeviceListener listener : listeners) {
                                    listener.onLPVSBTManagerAuxInOutChangeNotify(data[5]);
                                }
                                break;
                            default:
                                logError("handleReceivedData error", realData);
                                break;
                        }
                        break;
                    case -1://0xff 音频数据
                        // An audio frame must start FF FF and carry more than 3 bytes.
                        if (realData[0] != -1 || realData.length <= 3) {
                            logError("handleReceivedData error", data);
                            return;
                        }
                        for (DeviceListener listener : listeners) {
                            listener.onDataReceived(data);
                        }
                        avsManager.decodeAudioData(data, decodeFlag);
                        // Only the BES OTA manager type causes an acknowledgement after each audio
                        // frame.
                        if (getLpavsotaManager() instanceof BESOtaManager) {
                            sendData(InstructionConstants.AUDIO_DATA_REPLY);
                        }
                        break;
                    default:
                        logError("handleReceivedData error", realData);
                        break;
                }
            }
        });
    }

    /**
     * Besides starting capture, it sets the audio header length for all later unpacking: 80 for
     * OPUS, 40 otherwise.
     */
    private void triggerAudioMode(String streamDescription, boolean isAuxIn, byte[] command) {
        headerLength = "OPUS".equalsIgnoreCase(streamDescription) ?
                80 : 40;
        avsManager.trigger(streamDescription, isAuxIn, command);
    }

    private void logError(String errorMessage, byte[] data) {
        PrintLogsUtil.e("", errorMessage + " = " + Arrays.toString(data));
    }

    /**
     * Looks up the app-supplied configuration that matches the device, picks the OTA manager and
     * decides whether a pairing check is needed. With no configuration list it throws
     * NullPointerException inside the handler task, outside onReceivedDeviceData's try block.
     */
    private void checkDeviceConfiguration() {
        List<LPDeviceConfiguration> DeviceConfigurations =
                avsManager.getLPDeviceConfiguration();
        PrintLogsUtil.i("", "DeviceConfigurations = " + GsonCore.toJson(DeviceConfigurations));
        if (DeviceConfigurations == null)
            throw new NullPointerException("LPDeviceConfigurations is null, please setLPDeviceConfiguration(List<LPDeviceConfiguration> lpDeviceConfigurations, String clientid) in your application oncreate() method");
        boolean init = false;

        LPDeviceConfiguration deviceConfiguration = null;
        // The first entry wins. Three fixed project ids match any device; otherwise the device's
        // project must equal the entry's project id, or, when the device reports no project, its
        // name must equal the entry's device name, all ignoring case.
        for (LPDeviceConfiguration deviceConfig : DeviceConfigurations) {
            final String projectId = TextUtils.isEmpty(deviceConfig.getProjectid()) ?
                    "" : deviceConfig.getProjectid().trim();
            final String devicName = TextUtils.isEmpty(deviceConfig.getDevicename()) ?
                    "" : deviceConfig.getDevicename().trim();
            if ("btsmart".equalsIgnoreCase(projectId)||
                    "btsmartspp".equalsIgnoreCase(projectId)
                    ||"smartcharger".equalsIgnoreCase(projectId)||
                    (TextUtils.isEmpty(deviceInformation.getProject()) ?
                            devicName.equalsIgnoreCase(deviceInformation.getDeviceName())
                            : deviceInformation.getProject().equalsIgnoreCase(projectId))) {
                init = true;
                deviceConfiguration = deviceConfig;
                break;
            }
        }
        if (init) {
            final boolean isModeBle = this instanceof BleManager;
            // When no hardware is reported, BLE subclasses fall back to the Actions manager and
            // the others to the BES manager.
            if (TextUtils.isEmpty(deviceInformation.getHardware()))
                if (isModeBle)
                    initOtaManager("actions");
                else
                    initOtaManager("");
            else
                initOtaManager(deviceInformation.getHardware());
            /**
             * debug开关打开或app为debug版本（版本号x.x.x.1）时不检查配对
             * */
            if (avsManager.isSwitchDebug() || isDebugVersion()) {
                applyDeviceConfig(deviceConfiguration, deviceInformation);
                return;
            }
            // Decides the pairing path by the UUID reported by the device.
            final String uuid = deviceInformation.getUuid();

            if (isModeBle) {
                // For BLE devices only a main version of 3 or more is checked. A version that does
                // not parse counts as older, and the configuration is then applied without any
                // UUID check.
                boolean isHighVersion = false;
                try {
                    float v = Float.parseFloat(deviceInformation.getMainVersion().toLowerCase().replace(
                            "", ""));
                    isHighVersion = v >= 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    PrintLogsUtil.e("", "check ota error = " + e.getMessage());
                }
                // An empty UUID fails, a 6-character UUID is checked with the server, a
                // 24-character one is accepted directly, and any other length fails.
                if (isHighVersion) {
                    if (TextUtils.isEmpty(uuid))
                        handleConnectFailure();
                    else if (uuid.length() == 6)
                        checkPairStatus(uuid, deviceConfiguration, deviceInformation);
                    else if (uuid.length() == 24)
                        applyDeviceConfig(deviceConfiguration, deviceInformation);
                    else
                        handleConnectFailure();
                } else {
                    applyDeviceConfig(deviceConfiguration, deviceInformation);
                }
            } else {
                // Non-BLE subclasses apply the same UUID rules regardless of the firmware version.
                if (TextUtils.isEmpty(uuid))
                    handleConnectFailure();
                else if (uuid.length() == 6)
                    checkPairStatus(uuid, deviceConfiguration, deviceInformation);
                else if (uuid.length() == 24)
                    applyDeviceConfig(deviceConfiguration, deviceInformation);
                else
                    handleConnectFailure();
            }
        } else
            handleConnectFailure();
    }

    private boolean isDebugVersion() {
        try {
            String version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            PrintLogsUtil.e("", version);
            if (version.split("\\.").length == 4 &&
                    version.endsWith(".1"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("", "getVersionName error = " + e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Maps the hardware name, ignoring case, to an OTA manager: "actions", empty, or "beken". Any
     * other name leaves the previous manager, or null, in place.
     */
    private void initOtaManager(String hardware) {
        PrintLogsUtil.i("", "hardware === " + hardware);
        if ("actions".equalsIgnoreCase(hardware))
            otaManager = new ActionOtaManager(context, this);
        else if ("".equalsIgnoreCase(hardware))
            otaManager = new BESOtaManager(context, this);
        else if ("beken".equalsIgnoreCase(hardware))
            otaManager = new BKOtaManager(context, this);
        System.gc();
    }

    private void checkPairStatus(final String uuid,
                                 final LPDeviceConfiguration deviceConfiguration, final DeviceInformation deviceInformation) {
        // Without a connected device there is no address to check, so nothing is done and the
        // state stays as it is.
        if (connectedDevice == null) return;
        // The HTTP call is blocking, so it runs on a pooled worker thread; the result callbacks
        // therefore also run on that thread, not on the handler.
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the UUID is URL-encoded; the MAC, client id and project id go into the
                    // query as they are.
                    String url = String.format("https://api.pairing.example/apiv1/bt/paircheck?mac=%s&uuid=%s&clientid=%s&projectid=%s",
                            connectedDevice.getAddress(), URLEncoder.encode(uuid, "utf-8"),
                            avsManager.getClientid(), deviceConfiguration.getProjectid());
                    PrintLogsUtil.i("", "checkMac开始: " + url);
                    // Credentials are read from string resources each time they are needed;
                    // refresh does nothing.
                    AWSCredentialsProvider myCredentialsProvider = new AWSCredentialsProvider() {
                        @Override
                        public AWSCredentials getCredentials() {
                            return new BasicAWSCredentials(context.getString(R.string.access_key),
                                    context.getString(R.string.secret_key));
                        }

                        @Override
                        public void refresh() {
                        }
                    };
                    // Requests are signed with AWS Signature V4 for the execute-api service in
                    // us-east-1, and ClientUtil.HOST_SETTING is added as a second interceptor.
                    AwsInterceptor awsSignatureV4Interceptor = new AwsInterceptor(myCredentialsProvider,
                            "execute-api", "us-east-1");
                    OkHttpClient request = new OkHttpClient.Builder().addInterceptor
                            (awsSignatureV4Interceptor).addInterceptor(ClientUtil.HOST_SETTING).build();
                    Request request1 = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = request.newCall(request1).execute();
                    // A reply without a body returns without any state change or failure.
                    if (response.body() == null) return;
                    // A 2xx reply is trusted only when it parses, has status 0 and is marked
                    // valid; every other successful reply fails the connection. A valid "test"
                    // reply also tells listeners with onDeviceTest.
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        PrintLogsUtil.i("", "response === " + result);
                        response.body().close();
                        CheckMacBean macBean = GsonCore.fromJson(result, CheckMacBean.class);
                        if (macBean == null)
                            handleConnectFailure();
                        else if (macBean.getStatus() == 0) {
                            if (macBean.isValid()) {
                                applyDeviceConfig(deviceConfiguration, deviceInformation);
                                if ("test".equalsIgnoreCase(macBean.getType()))
                                    for (DeviceListener listener : listeners)
                                        listener.onDeviceTest();
                            } else
                                handleConnectFailure();
                        } else {
                            handleConnectFailure();
                        }
                    } else {
                        // 处理错误情况
                        applyDeviceConfig(deviceConfiguration, deviceInformation);
                        PrintLogsUtil.i("", "checkMacError : " + response.body().string()
                                + ", responseCode === " + response.code());
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or parsing exceptions apply the configuration as well, just like a
                    // non-2xx reply.
                    applyDeviceConfig(deviceConfiguration, deviceInformation);
                    PrintLogsUtil.e("", "check mac error = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Final step of a successful handshake: closes any GATT, passes the Alexa profile to the AVS
     * manager, cancels the connect timeout, sets CONNECTED, tells listeners and finally gives the
     * information to the OTA manager.
     */
    private void applyDeviceConfig(LPDeviceConfiguration deviceConfiguration, DeviceInformation deviceInformation) {
        handleGattDisconnect(gatt, true);
        if (!TextUtils.isEmpty(deviceInformation.getProfile()) &&
                "".equalsIgnoreCase(deviceInformation.getProfile())) {
            avsManager.setProfile("FAR_FIELD");
        }
        // Each field is trimmed and a missing one becomes an empty string; the address is empty
        // when there is no connected device.
        if (deviceConfiguration != null) {
            avsManager.setAlexaProfile(new AlexaProfile(connectedDevice == null ?
                    "" : connectedDevice.getAddress(),
                    TextUtils.isEmpty(deviceConfiguration.getClientid()) ? "" : deviceConfiguration.getClientid().trim(),
                    TextUtils.isEmpty(deviceConfiguration.getProductid()) ? "" : deviceConfiguration.getProductid().trim(),
                    TextUtils.isEmpty(deviceConfiguration.getClientsecret()) ?
                            "" : deviceConfiguration.getClientsecret().trim(),
                    TextUtils.isEmpty(deviceConfiguration.getAmazonid()) ?
                            "" : deviceConfiguration.getAmazonid().trim()));
        }
        clearPendingState();
        if (handler.hasMessages(CONNECT_TIMEOUT)) {
            handler.removeMessages(CONNECT_TIMEOUT);
        }
        setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_CONNECTED);
        for (DeviceListener listener : listeners)
            listener.onStateChanged(connectedDevice);
        if (otaManager != null)
            otaManager.deviceinfoReceived(deviceInformation);
    }

    /**
     * BLE 连接状态
     */
    public class LpBleState {
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_CONNECTED = 0;
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_NOT_CONNECTED = 1;
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_CONNECTING = 2;
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_INVALID = 3;
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_NOBT = 4;
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_BT_UNPOWER = 5;
        /**
         * @see #getState()
         */
        public static final int LP_BLE_STATE_CONNECT_TIMEOUT = 6;
    }

    /***
     * 资源的释放
     */

    protected abstract void resetConnection();

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    /**
     * Null until the first device information has been parsed.
     */
    public LPAVSOTAManager getLpavsotaManager() {
        return otaManager;
    }

    protected void logDisconnect() {
        boolean delete = false;
        PrintLogsUtil.e("", "disconnect delete = " + delete);
    }

    /**
     * Marks the device INVALID and lets the subclass disconnect. The connect timeout is removed
     * first so it cannot overwrite INVALID with CONNECT_TIMEOUT.
     */
    private void handleConnectFailure() {
        if (handler.hasMessages(CONNECT_TIMEOUT)) {
            handler.removeMessages(CONNECT_TIMEOUT);
        }
        setState(LpBleState.LP_BLE_STATE_INVALID);
        disconnect();
    }


    /**
     * Only onScanResult does any work; batch results and scan failures are passed to the base
     * class and ignored.
     */
    private class BleScanCallback extends ScanCallback {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result == null) return;
            BluetoothDevice bluetoothDevice = result.getDevice();
            System.out.println("rssi === " + result.getRssi());
            if (bluetoothDevice == null) return;
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) return;
            // The raw advertising bytes are parsed as a hex string, two characters per byte.
            byte[] packet = scanRecord.getBytes();
            if (packet == null || packet.length == 0) return;
            String receivedPackage = HexUtil.encodeHexStr(packet, false);
            PrintLogsUtil.e("", "receivedPackage = " + receivedPackage);
            if (TextUtils.isEmpty(receivedPackage)) return;
            try {
                // Walks the AD structures. Each one starts with a length byte that counts the type
                // byte and the data, so a structure takes (len + 1) * 2 characters; for example
                // "020106" has len 2 and is 6 characters long.
                while (receivedPackage.length() > 4) {
                    final int len = Integer.parseInt(receivedPackage.substring(0, 2), 16);
                    System.out.println("len = " + len);
                    // A zero length marks the padding after the last structure.
                    if (len <= 0) break;
                    // Only a manufacturer-specific structure (type FF) that is long enough to hold
                    // the MAC field is examined.
                    if (receivedPackage.substring(2, 4).toUpperCase().equalsIgnoreCase("FF")
                            && receivedPackage.length() >= 8 + 12) {
                        PrintLogsUtil.e("", "scan ble result device name = " +
                                bluetoothDevice.getName() + "\nmac = " +
                                (receivedPackage.substring(8, 8 + 12)));
                        // The MAC is taken from bytes 4..9 of the structure, after the length
                        // byte, the type byte and two more bytes.
                        String macHex = receivedPackage.substring(8, 8 + 12);
                        // Cuts the string down to this structure, so the split below does not see
                        // later structures.
                        receivedPackage = receivedPackage.substring(0, (len + 1) * 2);
                        System.out.println(receivedPackage);
                        String[] arrays = receivedPackage.split(macHex);
                        // Only a structure that holds the MAC once and has exactly 4 bytes after
                        // it is filtered by customer id; any other shape counts as a target.
                        boolean isTarget = arrays.length != 2 || arrays[1].length() != 8;
                        if (!isTarget) {
                            isTarget = true;
                            // The customer filter is a comma-separated list from resources, and an
                            // empty list accepts every device.
                            String customerIds = context.getString(R.string.customer_id);
                            PrintLogsUtil.i("", "customerId = " + customerIds);
                            if (!TextUtils.isEmpty(customerIds)) {
                                isTarget = false;
                                String[] customers = customerIds.split(",");
                                for (String customer : customers) {
                                    System.out.println(customer);
                                    // The last two bytes after the MAC are read as a little-endian
                                    // number, so a trailer "AABB3412" gives hex 1234, which is
                                    // 4660. A device matches if this equals a list entry, or if
                                    // the entry being compared is either of two fixed values.
                                    final int customerId1 = Integer.parseInt(arrays[1].substring(6)
                                            + arrays[1].substring(4, 6), 16);
                                    final int customerId2 = Integer.parseInt(customer);
                                    if (customerId1 == customerId2
                                            || Integer.parseInt(customer) == 12
                                            || Integer.parseInt(customer) == 35) {
                                        isTarget = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Inserting from the right keeps earlier indexes valid, so "A1B2C3D4E5F6"
                        // becomes "A1:B2:C3:D4:E5:F6".
                        StringBuilder stringBuilder = new StringBuilder(macHex);
                        stringBuilder.insert(10, ":")
                                .insert(8, ":")
                                .insert(6, ":").insert(4, ":")
                                .insert(2, ":");
                        macHex = stringBuilder.toString();
                        PrintLogsUtil.i("", "btMac = "+macHex+" valid = "+isTarget);
                        final BaseDevice currDevice = new BaseDevice(bluetoothDevice,
                                LPAVSBTManager.this, true);
                        currDevice.setAddress(macHex);
                        // Only the advertiser of the current A2DP device is acted on. The scan
                        // stops, and a device that passes the customer check is connected, while
                        // any other one is reported as INVALID and then settles on NOT_CONNECTED
                        // or BT_UNPOWER.
                        if (!TextUtils.isEmpty(mac)
                                && macHex.equalsIgnoreCase(mac)) {
                            stopLeScan();
                            if (isTarget)
                                connect(currDevice);
                            else {
                                if (handler.hasMessages(CONNECT_TIMEOUT)) {
                                    handler.removeMessages(CONNECT_TIMEOUT);
                                }
                                setState(LpBleState.LP_BLE_STATE_INVALID);
                                if (isBleEnable()) {
                                    setState(LpBleState.LP_BLE_STATE_NOT_CONNECTED);
                                } else {
                                    setState(LpBleState.LP_BLE_STATE_BT_UNPOWER);
                                }
                            }
                        }
                        // Parsing ends after the first manufacturer structure, whether or not it
                        // matched.
                        break;
                    } else {
                        // Stops when this structure reaches the end of the record; otherwise skips
                        // to the next one.
                        if (receivedPackage.length() <= (len + 1) * 2)
                            break;
                        receivedPackage = receivedPackage.substring(((len + 1) * 2));
                        System.out.println(receivedPackage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PrintLogsUtil.e("", "ble scan error = " + e.getMessage());
            }
        }
    }

    /**
     * 超时、重试和蓝牙状态变化的处理
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so timeouts, retries and the frames posted by
        // handleReceivedData are all processed on one thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_TIMEOUT:
                    // A timeout that fires after the connection finished is ignored.
                    if (getState() == LpBleState.LP_BLE_STATE_CONNECTED) return;
                    setState(LpBleState.LP_BLE_STATE_CONNECT_TIMEOUT);
                    disconnect();
                    break;
                case BT_STATE_ON:
                    // Bluetooth has just come on with no audio link known yet, so the state is
                    // NOBT.
                    setState(LpBleState.LP_BLE_STATE_NOBT);
                    reconnectCarDevice();
                    break;
                case BT_DISCONNECTED:
                    // After the A2DP link drops, the data link is closed too and the stored MAC is
                    // cleared, so no scan matches the old device.
                    setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_NOBT);
                    disconnect();
                    mac = "";
                    break;
                case RETRY_GET_DEVICEINFO:
                    // The counter is raised before the check. After sends 1, 2 and 3 the counter
                    // reaches 1, 2 and 3, and the third timeout, about 6 seconds in, resets the
                    // connection instead of sending again.
                    if (++getDeviceInfoRetryCount >= RETRY_COUNT) {
                        isReconnecting = false;
                        resetConnection();
                        return;
                    }
                    sendGetDeviceInfo();
                    break;
                case RETRY_SET_DEVICEINFO:
                    if (++setDeviceInfoRetryCount >= RETRY_COUNT) {
                        isReconnecting = false;
                        resetConnection();
                        return;
                    }
                    sendSetDeviceInfo();
                    break;
                case DEVICE_OUTPUTTYPE:
                    // No reply came within 2 seconds, so the waiting callback gets onError and is
                    // cleared.
                    if (outputTypeCallback != null) {
                        outputTypeCallback.onError();
                        outputTypeCallback = null;
                    }
                    break;
                case GET_AUX_STATE:
                    if (auxStateCallback != null) {
                        auxStateCallback.onError();
                        auxStateCallback = null;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Information is returned only in the CONNECTED state, never half-validated data.
     */
    public DeviceInformation getDeviceInformation() {
        return state == LpBleState.LP_BLE_STATE_CONNECTED ?
                deviceInformation : null;
    }

    private void clearPendingState() {
    }

    /**
     * Stores the callback and arms a 2-second timeout. The device's 0x20 reply delivers byte 11 to
     * onSuccess, and otherwise the timeout calls onError.
     */
    public void setDeviceOutputType(DeviceOutputTypeCallback callback, byte type) {
        outputTypeCallback = callback;
        if (handler.hasMessages(DEVICE_OUTPUTTYPE)) {
            handler.removeMessages(DEVICE_OUTPUTTYPE);
        }
        handler.sendEmptyMessageDelayed(DEVICE_OUTPUTTYPE, 2000);
        sendData(new byte[]{});
    }

    /**
     * Shares the callback field and timeout with setDeviceOutputType, so starting one request
     * drops the callback of the other.
     */
    public void getDeviceOutputType(DeviceOutputTypeCallback callback) {
        outputTypeCallback = callback;
        if (handler.hasMessages(DEVICE_OUTPUTTYPE)) {
            handler.removeMessages(DEVICE_OUTPUTTYPE);
        }
        handler.sendEmptyMessageDelayed(DEVICE_OUTPUTTYPE, 2000);
        sendData(new byte[]{});
    }

    /**
     * Same pattern for the AUX state; the 0x25 reply delivers byte 11.
     */
    public void getAuxState(AuxStateCallback callback) {
        auxStateCallback = callback;
        if (handler.hasMessages(GET_AUX_STATE)) {
            handler.removeMessages(GET_AUX_STATE);
        }
        handler.sendEmptyMessageDelayed(GET_AUX_STATE, 2000);
        sendData(new byte[]{});
    }

    /**
     * To parse a JSON string into Bean
     *
     * @param data
     * @return
     */
    private DeviceInformation parseDeviceInformation(byte[] data) {
        // The JSON text starts at byte 10, and each byte is cast to a char rather than decoded as
        // UTF-8, so a byte above 0x7F becomes a char from U+FF80 up. A frame shorter than 11
        // bytes, or JSON that does not parse, gives null.
        if (data == null || data.length < 11)
            return null;

        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 10; i < data.length; i++) {
                builder.append((char) data[i]);
            }

            PrintLogsUtil.i("", "deviceInfomation = " + builder.toString());
            DeviceInformation descriptorInformation =
                    GsonCore.fromJson(builder.toString(), DeviceInformation.class);
            // The MAC is always overwritten with the connected device's address, whatever the JSON
            // held.
            if (descriptorInformation != null && connectedDevice != null) {
                System.out.println("" + mac);
                descriptorInformation.setMac(connectedDevice.getAddress());
            }
            return descriptorInformation;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An object for subclasses to synchronize on; this class itself never locks on it.
     */
    public Object getLocker() {
        return lock;
    }

    private final Object lock = new Object();

    /**
     * Null and duplicate listeners are ignored, so each listener is called once per event.
     */
    public void registerListener(DeviceListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterListener(DeviceListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Looked up once and cached; may be null where the Bluetooth service does not exist.
     */
    private BluetoothManager getBluetoothManager() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        return bluetoothManager;
    }

    /**
     * @return Context object used by the manager
     */
    public Context getContext() {
        return context;
    }

    /**
     * False only when the system has no Bluetooth service.
     */
    public boolean initialize() {
        if (getBluetoothManager() == null) {
            PrintLogsUtil.i("", "Unable to initialize BluetoothManager.");
            return false;
        }
        return true;
    }


    public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PrintLogsUtil.e("", "action = " + action);
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙开关状态的变化
                    // A missing extra reads as 0, which matches none of the cases below.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    PrintLogsUtil.i("blueState", "" + state);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            // Only one BT_STATE_ON message stays queued even if the broadcast
                            // repeats.
                            if (handler.hasMessages(BT_STATE_ON)) {
                                handler.removeMessages(BT_STATE_ON);
                            }
                            handler.sendEmptyMessage(BT_STATE_ON);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // With the adapter off, the stored MAC and the connect timeout are
                            // dropped before BT_UNPOWER is published.
                            mac = "";
                            if (handler.hasMessages(CONNECT_TIMEOUT))
                                handler.removeMessages(CONNECT_TIMEOUT);
                            setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_BT_UNPOWER);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // The link is torn down while the adapter is still turning off, before
                            // scanning becomes impossible.
                            isReconnecting = false;
                            resetConnection();
                            stopScan();
                            stopLeScan();
                            break;
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    // When audio is about to leave the headset, the first connected A2DP device is
                    // made active; errors are ignored.
                    if (a2dpProfile != null) {
                        final List<BluetoothDevice> devices = a2dpProfile.getConnectedDevices();
                        if (devices != null && !devices.isEmpty())
                            try {
                                setActiveDevice(devices.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    notifyConnectionChange();
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            Integer.MIN_VALUE);
                    PrintLogsUtil.e("", "" + connectionState);
                    switch (connectionState) {
                        // A new audio link drops any current data link and publishes NOT_CONNECTED
                        // before the new device is handled.
                        case BluetoothAdapter.STATE_CONNECTED:
                            isLinked = true;
                            final BluetoothDevice a2dpDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (a2dpDevice == null) {
                                PrintLogsUtil.i("", "获取当前连接的蓝牙为空...");
                                return;
                            }
                            disconnect();
                            setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_NOT_CONNECTED);
                            mac = "";
                            // Posting puts handleConnectedDevice after the disconnect and state
                            // change above, and it sets mac again.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    handleConnectedDevice(a2dpDevice);
                                }
                            });
                            break;
                        case BluetoothAdapter.STATE_DISCONNECTED:
                            // Listeners hear about the route change after 1 second; the data link
                            // is closed through the BT_DISCONNECTED message.
                            notifyConnectionChange();
                            isLinked = false;
                            if (handler.hasMessages(BT_DISCONNECTED))
                                handler.removeMessages(BT_DISCONNECTED);
                            handler.sendEmptyMessage(BT_DISCONNECTED);
                            break;
                    }
                    break;
                case "android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED":
                    notifyConnectionChange();
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                        // A codec change for the device already in use is ignored; any other
                        // device is handled like a new audio link.
                        if (connectedDevice != null &&
                                device.getAddress().equalsIgnoreCase(connectedDevice.getAddress()))
                            return;
                        PrintLogsUtil.e("", "active = " + device.getName() +
                                "\nmac = " + device.getAddress());
                        isLinked = true;
                        disconnect();
                        setState(LPAVSBTManager.LpBleState.LP_BLE_STATE_NOT_CONNECTED);
                        mac = "";

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleConnectedDevice(device);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Waits 1 second before reading the route, then tells listeners the current Bluetooth output
     * device, or null when audio does not use it.
     */
    private synchronized void notifyConnectionChange() {
        handler.postDelayed(new Runnable() {

            @Override

            public void run() {
                for (DeviceListener listener : listeners)
                    listener.onLPAVSBluetoothConnectionChangeNotification(getConnectedBluetooth());
            }
        }, 1000);
    }

    /**
     * This GATT connection is only used to tidy up: it is closed as soon as it connects, and the
     * disconnect goes through handleGattDisconnect, which may start rediscovery.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            PrintLogsUtil.i("", "BluetoothGattCallback : onConnectionStateChange\nstatus: " + status
                    + "\nnewState: " + newState + "\ncurrentThread: " + Thread.currentThread().getId());
            if (gatt == null) {
                handleGattDisconnect(gatt, false);
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.disconnect();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handleGattDisconnect(gatt, false);
            }
        }
    };

    /**
     * As soon as the A2DP proxy is ready, an active device goes through handleConnectedDevice, and
     * without one the state becomes NOBT.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            System.out.println("onServiceConnected");
            switch (profile) {
                case BluetoothProfile.A2DP:
                    LPAVSBTManager.this.a2dpProfile = (BluetoothA2dp) proxy;
                    BluetoothDevice device = getActiveA2dpDevice();
                    if (device == null) {
                        setState(LpBleState.LP_BLE_STATE_NOBT);
                    } else {
                        handleConnectedDevice(device);
                    }
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            System.out.println("onServiceDisconnected");
            switch (profile) {
                case BluetoothProfile.A2DP:
                    LPAVSBTManager.this.a2dpProfile = null;
                    break;
            }
        }
    };

    /**
     * Also false while no MAC is known, so startLeScan keeps waiting until a target exists. Below
     * API 23 no location permission is needed for scanning.
     */
    private boolean hasLocationPermission() {
        if (TextUtils.isEmpty(mac))
            return false;

        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // 检查权限
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scans for the current A2DP device's data service with a 60-second CONNECT_TIMEOUT. Without a
     * MAC or permission it tries again every second for as long as Bluetooth stays on.
     */
    protected void startLeScan() {
        if (bluetoothAdapter == null || !isBleEnable())
            return;

        if (!hasLocationPermission()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLeScan();
                }
            }, 1000);
            return;
        }
        final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // A running scan is stopped first, and the 200 ms sleep blocks the calling thread before
        // the new scan.
        if (isScanning()) {
            stopLeScan();
            SystemClock.sleep(200);
        }
        // No scan without a target, or while a connection is already in progress or up.
        if (TextUtils.isEmpty(mac)
                || getState() == LpBleState.LP_BLE_STATE_CONNECTING
                || getState() == LpBleState.LP_BLE_STATE_CONNECTED)
            return;
        if (handler.hasMessages(CONNECT_TIMEOUT)) {
            handler.removeMessages(CONNECT_TIMEOUT);
        }
        handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, 60000);
        PrintLogsUtil.i("", "StartLeScan");
        scanActive = true;
        // A device that is already connected is reported again at the start of each session.
        scannedDevices.clear();
        if (connectedDevice != null && connectedDevice.isConnected())
            addScannedDevice(connectedDevice);
        List<ScanFilter> scanFilters = new ArrayList<>();
        // The filters keep only advertisers of the service UUIDs listed in BleConfig; low-power
        // mode reduces battery use during the long reconnect scans.
        for (UUID uuid : BleConfig.getServiceUuids()) {
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        if (bluetoothLeScanner != null)
            bluetoothLeScanner.startScan(scanFilters, scanSettings, bleScanCallback);

        for (DeviceListener listener : listeners)
            listener.onStartScan();
    }

    /**
     * Reports a device to listeners the first time it is seen in the current session.
     */
    private void addScannedDevice(BaseDevice device) {
        if (device == null)
            return;
        if (!isDeviceScanned(device)) {
            scannedDevices.add(device);
            notifyFoundDevice(device);
        }
    }

    /**
     * Compares with equals; a null device counts as already seen, so it is never added.
     */
    private synchronized boolean isDeviceScanned(BaseDevice device) {
        if (device == null)
            return true;
        for (BaseDevice temp : scannedDevices) {
            if (temp != null && temp.equals(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless a scan started here is still active, so listeners get onStopScan once
     * per scan.
     */
    protected void stopLeScan() {
        if (!scanActive || bluetoothAdapter == null) return;
        final BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        PrintLogsUtil.i("", "StopLeScan");
        scanActive = false;
        if (bluetoothLeScanner != null)
            bluetoothLeScanner.stopScan(bleScanCallback);


        for (DeviceListener listener : listeners)
            listener.onStopScan();


    }

    public boolean isScanning() {
        return scanActive;
    }

}
