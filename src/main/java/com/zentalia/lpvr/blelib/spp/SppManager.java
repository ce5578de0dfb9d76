/*
 * Manages a classic Bluetooth serial link (RFCOMM) for the LPAVSBTManager base: it scans for
 * devices, opens one socket, writes outgoing bytes and reads incoming ones on a background thread.
 * A scan first lists A2DP devices that are already connected and then starts discovery. A
 * broadcast receiver feeds found devices into the same deviceList, which drops duplicates, and
 * tells listeners when scanning starts or stops. connect() builds the socket on a pooled thread
 * and, on success, starts the read loop, which hands each chunk to onReceivedDeviceData. The
 * socket and connectedDevice are shared by these threads, and scheduleReconnect() is the common
 * path that closes the socket and sets state 2561.
 */
package com.zentalia.lpvr.blelib.spp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zentalia.lpvr.blelib.instruction.InstructionConstants;
import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;
import com.zentalia.lpvr.lpvrbean.BaseDevice;
import com.zentalia.lpvr.lpvrlistener.DeviceListener;
import com.zentalia.lpvr.utils.HexUtil;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class SppManager extends LPAVSBTManager {
    private static final String TAG = "SppManager";

    /**
     * Single RFCOMM socket shared by the connect task, the read loop, unpackData and
     * scheduleReconnect; it is replaced on each connect.
     */
    private BluetoothSocket socket;
    private boolean secure;

    public SppManager(Context context) {
        super(context);
        // Registers for the vendor headset event and the three discovery actions that onReceive
        // maps to cases 0 to 3; it stays registered until releaseBtmanager unregisters it, which
        // must happen once per instance because Android throws if a receiver is unregistered
        // twice.
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.context.registerReceiver(discoveryReceiver, filter);
    }

    @Override
    public void releaseBtmanager() {
        super.releaseBtmanager();
        context.unregisterReceiver(discoveryReceiver);
    }

    @Override
    public void startScan() {
        // Returns without a scan when there is no adapter or Bluetooth is off, so listeners get no
        // scan callbacks.
        if ((bluetoothAdapter == null) || !isBleEnable()) {
            return;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        PrintLogsUtil.i(TAG, "start spp scan");

        // Must be cleared each time you search for a device.
        deviceList.clear();

        // 获取已连接的A2DP设备
        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // The proxy callback arrives asynchronously, so these already-connected A2DP
                // devices may be added before or after devices that discovery reports; the proxy
                // is closed as soon as its list has been read.
                List<BluetoothDevice> mDevices = ((BluetoothA2dp) proxy).getConnectedDevices();
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                for (BluetoothDevice device : mDevices) {
                    // A null entry ends the whole callback, so devices after it in the list are
                    // not added.
                    if (device == null) {
                        return;
                    }
                    PrintLogsUtil.i(TAG, "已连接设备 : " + device.getName());
                    addScannedDevice(new BaseDevice(device, SppManager.this, false));
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.A2DP);

        // Devices found by discovery arrive later through discoveryReceiver as ACTION_FOUND
        // broadcasts.
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Adds and notifies only when no entry has the same address; a headset reported by both the
     * A2DP query and discovery gives one notifyFoundDevice call.
     */
    private void addScannedDevice(BaseDevice device) {
        if (device == null) {
            return;
        }
        if (!isDeviceScanned(device)) {
            deviceList.add(device);
            notifyFoundDevice(device);
        }
    }

    /**
     * Null counts as already scanned so callers skip it; otherwise this is a linear search
     * comparing getAddress() strings, which requires non-null addresses in deviceList.
     */
    private synchronized boolean isDeviceScanned(BaseDevice device) {
        if (device == null) {
            return true;
        } else {
            for (BaseDevice dev : deviceList) {
                if (dev.getAddress().equals(device.getAddress())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void stopScan() {
        if ((bluetoothAdapter == null)) {
            return;
        }
        // Only cancels discovery; an A2DP proxy callback requested by startScan can still add
        // devices afterwards.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void sendData(byte[] data) {
        // The write and its logging both happen in logReceivedData; the boolean result is dropped
        // here.
        logReceivedData(data);
    }

    @Override
    public synchronized void connect(final BaseDevice device) {
        // While the previous device is not idle, the call is ignored instead of replacing
        // connectedDevice; the log line shows only isBleEnable, whatever the reason.
        if ((bluetoothAdapter == null) || !isBleEnable() || device == null
                || (connectedDevice != null && !connectedDevice.isIdle())) {
            PrintLogsUtil.e(TAG, "isBleEnable = " + isBleEnable());
            return;
        }

        PrintLogsUtil.i(TAG, "start spp connect");
        // In base state 6 the call only moves the manager to state 1 and returns without
        // connecting.
        if (getState() == 6) {
            setState(1);
            return;
        }
        connectedDevice = device;

        reconnectPending = false;

        // State 2562 holds until the worker sets 2563 on success or 2561 on failure.
        connectedDevice.setConnectionState(2562);
        // Connect on a pooled thread
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                // 关闭已存在的socket
                try {
                    // Closes a socket left from an earlier link before the field is overwritten.
                    if (socket != null && socket.isConnected()) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    PrintLogsUtil.i(TAG, "Creating BluetoothSocket device mac = " + device.getAddress());
                    socket = connectedDevice.getBluetoothDevice().createRfcommSocketToServiceRecord(BtConfig.sppUuid);
                    if (socket == null) {
                        connectedDevice.setConnectionState(2561);
                        PrintLogsUtil.i(TAG, "Creating BluetoothSocket failed");
                        return;
                    }
                    // 停止搜索
                    stopScan();
                    // Connect to the BluetoothSocket
                    PrintLogsUtil.i(TAG, "Connecting BluetoothSocket");
                    // Blocks this pooled thread until the link is up or an exception is thrown;
                    // discovery was stopped just before because a running inquiry slows the
                    // connect attempt.
                    socket.connect();
                    PrintLogsUtil.i(TAG, "Connected BluetoothSocket success");

                    connectedDevice.setConnectionState(2563);
                    // reconnectCarDevice starts the read loop; it runs only after a successful
                    // connect, since the loop exits at once unless the device reports connected.
                    reconnectCarDevice();
                } catch (Exception e) {
                    PrintLogsUtil.e(TAG, "Socket Type: " + "mSecure=" + secure + "," + "create() failed" + e.getMessage());
                    e.printStackTrace();
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception e2) {
                        PrintLogsUtil.e(TAG, "unable to close() " + "mSecure=" + secure + " socket during connection failure" + e2.getMessage());
                    }
                    // Any failure, including an exception while creating the socket, ends with the
                    // socket closed and state 2561.
                    connectedDevice.setConnectionState(2561);
                }
            }
        });
    }

    /**
     * 写数据
     */
    private boolean unpackData(byte[] data) {
        // Data sent while the device is not reported connected is dropped, and false is returned.
        if (socket != null && connectedDevice != null && connectedDevice.isConnected()) {
            try {
                OutputStream outputStream = socket.getOutputStream();
                if (outputStream == null || !socket.isConnected()) {
                    System.out.println("未连接");
                    return false;
                }
                // The stream is flushed before and after the write; an IOException is printed and
                // gives false, but does not close the socket or change the device state.
                outputStream.flush();
                outputStream.write(data);
                outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            PrintLogsUtil.e(TAG, "writeData error");
        }
        return false;
    }

    private void reconnectCarDevice() {
        ThreadPoolUtil.getInstance().getSppReadThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each pass blocks in read() and forwards whatever that one read returned, up
                    // to 4096 bytes, so a device packet may be split across or joined within
                    // onReceivedDeviceData calls.
                    while (connectedDevice != null && connectedDevice.isConnected() && socket != null) {
                        InputStream inputStream = socket.getInputStream();
                        if (inputStream == null || !socket.isConnected()) {
                            PrintLogsUtil.e(TAG, "inputStream为空或者未连接");
                            scheduleReconnect();
                            return;
                        }
                        byte[] buff = new byte[4096];
                        int len = inputStream.read(buff);
                        // At end of stream read returns -1 and copyOfRange throws
                        // IllegalArgumentException, which the catch turns into scheduleReconnect,
                        // as it does with the IOException thrown when the socket is closed.
                        byte[] cmd = Arrays.copyOfRange(buff, 0, len);
                        onReceivedDeviceData(cmd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    scheduleReconnect();
                }

            }
        });
    }

    private void scheduleReconnect() {
        // Returns at once for a null or idle device; otherwise it closes the socket, which also
        // aborts a read blocked in the read loop, and sets 2561. No new connect attempt starts
        // here.
        if (connectedDevice == null || connectedDevice.isIdle() ) return;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PrintLogsUtil.e(TAG, "spp连接断开...");
        connectedDevice.setConnectionState(2561);
    }

    @Override
    public synchronized void disconnect() {
        // Drops any pending message 999 on the base handler so it cannot fire after this
        // disconnect.
        if (handler.hasMessages(999)) {
            handler.removeMessages(999);
        }

        logDisconnect();
        resetConnection();
    }

    @Override
    protected void resetConnection() {
        // reconnectPending becomes true on this path and false when connect() starts a link.
        reconnectPending = true;
        scheduleReconnect();
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            // Actions are first mapped to 0 to 3; any other action stays -1, which matches no case
            // below.
            int what = -1;
            switch (action) {
                // 设备描述
                case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT:
                    what = 0;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    what = 1;
                    break;
                // 搜索到设备
                case BluetoothDevice.ACTION_FOUND:
                    what = 2;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    what = 3;
                    break;
            }
            switch (what) {
                // 蓝牙设备描述
                case 0:
                    PrintLogsUtil.i(TAG, "设备描述 = " + intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD));
                    break;
                case 1:
                    // onStartScan is posted to handler, while onStopScan in case 3 is called
                    // directly on the thread that delivers the broadcast.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (final DeviceListener listener : listeners) {
                                listener.onStartScan();
                            }
                        }
                    });
                    break;
                case 2:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Unnamed devices and LE-only devices are skipped; classic and dual-mode
                    // devices pass.
                    if (device == null || TextUtils.isEmpty(device.getName())) {
                        return;
                    }
                    // 排除BLE类型的
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        return;
                    }
                    // Adding runs on handler, so discovery results join deviceList on that thread
                    // while A2DP results arrive from the proxy callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PrintLogsUtil.i(TAG, "device name = " + device.getName() + "\nMac = " + device.getAddress() + "type = " + device.getType() + "\n连接状态 = " + device.getBondState());
                            addScannedDevice(new BaseDevice(device, SppManager.this, false));
                        }
                    });
                    break;
                case 3:
                    PrintLogsUtil.i(TAG, "stop spp scan...");
                    for (final DeviceListener listener : listeners) {
                        listener.onStopScan();
                    }
                    break;
            }
        }
    };

    /**
     * Null gives false without a write. Otherwise the write happens first, then logging, which is
     * skipped for cmdPacketM, for packets longer than two bytes starting 0x01 0xFE, and for
     * packets of two or more bytes starting 0x33 0x80. For example {0x01, 0xFE} is still logged
     * unless it equals cmdPacketM, while {0x33, 0x80} is not. Because the method is synchronized,
     * writes on one instance run one at a time with connect and disconnect.
     */
    public synchronized boolean logReceivedData(byte[] data) {
        boolean sendDataResult;
        if (data == null) {
            PrintLogsUtil.i(TAG, "spp send data null");
            return false;
        }
        sendDataResult = unpackData(data);
        if (!Arrays.equals(InstructionConstants.cmdPacketM, data)) {
            // 过滤部分指令的日志
            if (data.length <= 2 || data[0] != 1 || data[1] != (byte) 254) {
                if (data.length < 2 || data[0] != 51 || data[1] != (byte) -128) {
                    PrintLogsUtil.e(TAG, "write len = " + data.length + "\ndata : " + HexUtil.encodeHexStr(data) + "\nsendDataResult === " + sendDataResult);
                }
            }
        }
        return sendDataResult;
    }
}
