/*
 * Carries app data to and from a BLE device over GATT, on top of the connection state and device
 * handling inherited from LPAVSBTManager. connect opens the GATT link, and the callback discovers
 * services 500 ms after it connects. On success it stores the link in gatt2 and asks for a larger
 * MTU; the service scan runs either in onMtuChanged or at once if the MTU request did not start.
 * handleGattServices matches services against BleConfig, sets the decode mode, picks writeChar and
 * queues notifiable characteristics, which mainHandler then enables one per second. sendData
 * splits outgoing bytes into mtuPayloadSize chunks and writes each through writeChar on a pool
 * thread.
 */
package com.zentalia.lpvr.blelib.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;
import com.zentalia.lpvr.lpvrbean.BaseDevice;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.HexUtil;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleManager extends LPAVSBTManager {
    /**
     * Message code that drives the notification chain; each one enables the next queued
     * characteristic.
     */
    public static final int ENABLED_NOTIFY = 333;
    /**
     * Set only after a successful service discovery; writes, notification enabling, disconnect and
     * reset all do nothing until it is non-null.
     */
    private BluetoothGatt gatt2;
    /**
     * Filled by handleGattServices and consumed in order by mainHandler via notifyIndex; both are
     * cleared together before each rescan and on reset so entries are not duplicated.
     */
    private List<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<>();
    private int notifyIndex = 0;
    /**
     * Chunk size used by sendData; stays 20 until onMtuChanged reports a size, e.g. an MTU of 185
     * gives 182.
     */
    private int mtuPayloadSize = 20;
    /**
     * Characteristic that logError writes to; if several match BleConfig's list, the last one
     * scanned wins.
     */
    private BluetoothGattCharacteristic writeChar;
    // Notifying which characteristics to listen to
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // enableNotification re-posts this message 1 s later, so each message advances
            // notifyIndex by one; when the index reaches the list size the state becomes 2563.
            // Running on the main looper keeps these field updates serial with the other
            // main-thread posts.
            if (msg.what == ENABLED_NOTIFY) {
                if (notifyCharacteristics != null && !notifyCharacteristics.isEmpty() && notifyIndex < notifyCharacteristics.size()) {
                    enableNotification(notifyCharacteristics.get(notifyIndex++), true);
                } else {
                    connectedDevice.setConnectionState(2563);
                }
            }
            super.handleMessage(msg);
        }
    };

    public BleManager(@NonNull Context context) {
        super(context);
    }

    @Override
    public void startScan() {
        startLeScan();
    }

    @Override
    public void stopScan() {
        stopLeScan();
    }

    /**
     * Only the hand-off to the send thread is synchronized; chunking, writes and 20 ms sleeps run
     * on the pool thread, so callers do not block.
     */
    @Override
    public synchronized void sendData(final byte[] data) {
        if (data == null) {
            PrintLogsUtil.i("BleManager", "ble send data null");
            return;
        }
        ThreadPoolUtil.getInstance().getSendData2BleThread().execute(new Runnable() {
            @Override
            public void run() {
                boolean hasBleHeaderBytes;
                // Data longer than 2 bytes that starts with 0x01 0xFE (1 and -2 as signed bytes)
                // is flagged false; the flag only controls whether writeBytes logs the chunk.
                if (data.length > 2 && data[0] == 1 && data[1] == -2) {
                    hasBleHeaderBytes = false;
                } else {
                    hasBleHeaderBytes = true;
                }
                int length = data.length;
                if (length > mtuPayloadSize) {
                    // Ceiling division, e.g. 50 bytes at 20 per chunk gives 3 chunks: [0,20),
                    // [20,40), [40,50).
                    int subLength = length % mtuPayloadSize == 0 ? length / mtuPayloadSize : (length / mtuPayloadSize) + 1;
                    for (int j = 0; j < subLength; j++) {
                        int endLength;
                        // Clips the last chunk to the data length so copyOfRange does not pad it
                        // with zeros.
                        if ((j + 1) * mtuPayloadSize > length) {
                            endLength = length;
                        } else {
                            endLength = (j + 1) * mtuPayloadSize;
                        }
                        byte[] bytes = Arrays.copyOfRange(data, j * mtuPayloadSize, endLength);
                        writeBytes(bytes, hasBleHeaderBytes);
                    }
                } else {
                    writeBytes(data, hasBleHeaderBytes);
                }
            }
        });
    }

    /**
     * The write result is only logged; the 20 ms sleep runs even if the write was not started,
     * spacing consecutive chunks on the sending thread.
     */
    private void writeBytes(byte[] bytes, boolean hasBleHeaderBytes) {
        boolean sendDataResult = false;
        if (connectedDevice != null) {
            sendDataResult = logError(connectedDevice.getAddress(), bytes);
        }
        if (hasBleHeaderBytes) {
            PrintLogsUtil.e("BleManager", "write len = " + bytes.length + "\ndata : " + HexUtil.encodeHexStr(bytes) + "\nsendDataResult === " + sendDataResult);
        }
        SystemClock.sleep(20);
    }

    @Override
    public synchronized void connect(BaseDevice device) {
        if (isScanning()) {
            stopScan();
        }
        if ((bluetoothAdapter == null) || (!isBleEnable()) || (device == null) || ((connectedDevice != null) && (!connectedDevice.isIdle()))) {
            PrintLogsUtil.e("BleManager", "BluetoothAdapter = " + bluetoothAdapter + " isBleEnable = " + isBleEnable() + " divice = " + device + " mValidDevice = " + connectedDevice);
            return;
        }
        if (getState() == 6) {
            setState(1);
            return;
        }
        // The device is stored before its BluetoothDevice is checked, so it stays set even when
        // the lost-device toast is shown.
        connectedDevice = device;
        reconnectPending = false;
        BluetoothDevice remoteDevice = connectedDevice.getBluetoothDevice();
        if (remoteDevice == null) {
            PrintLogsUtil.i("BleManager", "no device");
            AvsUtil.showLongToast(context, "lost device, please try again!");
            return;
        }
        // State 2562 is set on the main thread before connectGatt is called; it is changed later
        // by the callback or the failure branch below.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectedDevice != null) {
                    connectedDevice.setConnectionState(2562);
                }
            }
        });
        BluetoothGatt connectedGatt;
        // From API 23 the LE transport is forced; older versions use the platform default.
        if (Build.VERSION.SDK_INT >= 23) {
            connectedGatt = remoteDevice.connectGatt(context, false, gattCallback2, BluetoothDevice.TRANSPORT_LE);
        } else {
            connectedGatt = remoteDevice.connectGatt(context, false, gattCallback2);
        }
        // A null handle leads to disconnect, which returns early while gatt2 is null, then the
        // base reconnect path and state 2561. A non-null handle is not kept here; gatt2 is only
        // set in onServicesDiscovered.
        if (connectedGatt == null) {
            disconnect();
            reconnectCarDevice();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectedDevice.setConnectionState(2561);
                }
            });
            return;
        }
    }

    /**
     * Passes gatt2, which may still be null, with true to the base class's disconnect handling.
     */
    private void reconnectCarDevice() {
        handleGattDisconnect(gatt2, true);
    }

    @Override
    public synchronized void disconnect() {
        if (connectedDevice != null && gatt2 != null) {
            if (handler.hasMessages(999)) {
                handler.removeMessages(999);
            }
        } else {
            return;
        }
        logDisconnect();
        resetConnection();
    }

    @Override
    protected void resetConnection() {
        // reconnectPending is set even when there is no link to close; the index and queue are
        // cleared only alongside an actual gatt2.disconnect.
        reconnectPending = true;
        if (connectedDevice != null && gatt2 != null) {
            notifyIndex = 0;
            gatt2.disconnect();
            notifyCharacteristics.clear();
        }
    }

    /**
     * These callbacks arrive off the main thread; anything touching the notify queue or connection
     * state is posted to mainHandler.
     */
    private final BluetoothGattCallback gattCallback2 = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            PrintLogsUtil.i("BleManager", "BluetoothGattCallback : onConnectionStateChange\nstatus: " + status
                    + "\nnewState: " + newState + "\ncurrentThread: " + Thread.currentThread().getId());
            if (connectedDevice == null || gatt == null) {
                return;
            }
            // Discovery waits 500 ms after connecting; if discoverServices cannot start, the link
            // is dropped, the reconnect path runs and the state becomes 2561.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //re-read GATT services
                        if (!gatt.discoverServices()) {
                            gatt.disconnect();
                            reconnectCarDevice();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    connectedDevice.setConnectionState(2561);
                                }
                            });
                        }
                    }
                }, 500);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, expected or not, goes through the reconnect path and then state
                // 2561.
                reconnectCarDevice();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectedDevice.setConnectionState(2561);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            PrintLogsUtil.i("BleManager", "BluetoothGattCallback\uff1aonServicesDiscovered \nstatus: " + status + "\ncurrentThread: " + Thread.currentThread().getId());
            if (connectedDevice == null || gatt == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // From here on, writes and notification enabling are possible because they all go
                // through gatt2.
                gatt2 = gatt;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the MTU request started, the scan waits for onMtuChanged. If it did
                        // not (below API 21 or refused), services are scanned now with the current
                        // chunk size, taken from gatt2 by scheduleReconnect.
                        if (!requestMtu(gatt)) {
                            notifyCharacteristics.clear();
                            notifyIndex = 0;
                            handleGattServices(gatt.getDevice().getAddress(), scheduleReconnect());
                        }
                    }
                });
            } else {
                // A failed discovery status is handled like a disconnect.
                reconnectCarDevice();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectedDevice.setConnectionState(2561);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every enabled characteristic feeds the same handler; the source characteristic is
            // not passed along.
            byte[] value = characteristic.getValue();
            //Handle data changes
            onReceivedDeviceData(value);
        }

        @Override
        public void onCharacteristicRead(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status
        ) {
            String msg = "onCharacteristicRead:" + status;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String msg = gatt.getDevice().getAddress() + " -- onCharacteristicWrite: " + status;
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            PrintLogsUtil.i("BleManager", "onMtuChanged" + mtu);
            // Subtracts the 3-byte ATT header, e.g. 185 gives 182; a non-positive result falls
            // back to 20.
            int payloadSize = mtu - 3;
            mtuPayloadSize = payloadSize <= 0 ? 20 : payloadSize;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the queue and index before the rescan so characteristics queued
                    // earlier are not added twice.
                    notifyCharacteristics.clear();
                    notifyIndex = 0;
                    if (gatt2 != null) {
                        handleGattServices(gatt.getDevice().getAddress(), gatt2.getServices());
                    }
                }
            });
        }
    };

    /**
     * Gets its list from onServicesDiscovered or onMtuChanged and returns at once on null. For
     * each service whose UUID is in BleConfig it sets the decode mode, then sorts that service's
     * characteristics into writeChar or the notify queue.
     */
    private void handleGattServices(String address, List<BluetoothGattService> gattServices) {

        if (gattServices == null) return;
        // Accurately filter out device services based on UUID
        for (BluetoothGattService gattService : gattServices) {
            final BluetoothGattService service = gattService;
            final String uuid = service.getUuid().toString();
            final StringBuilder sb = new StringBuilder();
            int serviceType = 0;
            String s = sb.append("displayGattServices: ").append(uuid).toString();
            //Check if the current UUID is a device with data receiving service
            boolean isSpecifiedService = false;
            // The index of the first matching BleConfig entry becomes serviceType; services with
            // no match are skipped entirely.
            for (int i = 0; i < BleConfig.getServiceUuids().length; i++) {
                if (BleConfig.getServiceUuids()[i].toString().equalsIgnoreCase(uuid)) {
                    isSpecifiedService = true;
                    serviceType = i;
                    break;
                }
            }
            if (isSpecifiedService) {
                int timeoutMs = 0;
                // Indices 0 to 2 each set the three mode flags and a decode timeout of 40, 200 or
                // 57. Indices 3 and 4 leave the flags as they were and pass 0.
                if (serviceType == 0) {
                    isStateNotified = true;
                    isPlayerMode = false;
                    decodeFlag = false;
                    timeoutMs = 40;
                    System.out.println("ACTIONS...");
                } else if (serviceType == 1) {
                    isStateNotified = false;
                    isPlayerMode = true;
                    decodeFlag = false;
                    timeoutMs = 200;
                    System.out.println("BES...");
                } else if (serviceType == 2) {
                    isStateNotified = false;
                    isPlayerMode = false;
                    decodeFlag = true;
                    timeoutMs = 57;
                    System.out.println("SBC...");
                }
                avsManager.initDecodeData(timeoutMs);
                final String serviceInfoMsg = "service_uuid: " + uuid;
                // Pick the write characteristic and collect the notifiable ones
                List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    // UUID of the characteristic
                    final String charUuid = gattCharacteristic.getUuid().toString();
                    // Attributes of feature values
                    int charaProp = gattCharacteristic.getProperties();
                    boolean isWriteCharacteristic = false;
                    // The loop does not stop at a match; a matched characteristic goes to
                    // writeChar and is never queued for notification, even if it supports it.
                    for (UUID writeUUID : BleConfig.getCharacteristicUuids()) {
                        if (writeUUID.toString().equalsIgnoreCase(charUuid)) {
                            isWriteCharacteristic = true;
                        }
                    }
                    if (isWriteCharacteristic) {
                        writeChar = gattCharacteristic;
                        continue;
                    }
                    // Received notification
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        notifyCharacteristics.add(gattCharacteristic);
                    }
                }
                // Cancels any pending step and starts the chain 1 s later, so only one chain runs.
                // notifyIndex is not reset here; callers clear it before scanning.
                if (notifyCharacteristics != null && !notifyCharacteristics.isEmpty()) {
                    if (mainHandler.hasMessages(ENABLED_NOTIFY)) {
                        mainHandler.removeMessages(ENABLED_NOTIFY);
                    }
                    mainHandler.sendEmptyMessageDelayed(ENABLED_NOTIFY, 1000);
                }
            }
        }
    }

    /**
     * Returns gatt2's discovered services, or null while gatt2 is unset, which makes
     * handleGattServices return immediately.
     */
    private List<BluetoothGattService> scheduleReconnect() {
        if (gatt2 == null) {
            return null;
        } else {
            return gatt2.getServices();
        }
    }

    // Activate these informed features
    private void enableNotification(BluetoothGattCharacteristic gattCharacteristic, boolean enable) {
        // This return skips the re-post below, so the chain stops without reaching state 2563.
        if (bluetoothAdapter == null || gatt2 == null) {
            PrintLogsUtil.i("BleManager", "BluetoothAdapter is null");
            return;
        }
        // Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to the client
        // configuration descriptor when the characteristic has one; both results are only logged
        // or ignored.
        boolean isNotified = gatt2.setCharacteristicNotification(gattCharacteristic, enable);
        PrintLogsUtil.i("BleManager", "notify" + String.valueOf(isNotified));
        List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
        if (descriptors.size() > 0) {
            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(BleConfig.getClientConfigUuid());
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt2.writeDescriptor(descriptor);
            }
        }
        // Re-posting after 1 s moves the chain on whether or not the descriptor write succeeded.
        if (mainHandler.hasMessages(ENABLED_NOTIFY)) {
            mainHandler.removeMessages(ENABLED_NOTIFY);
        }
        mainHandler.sendEmptyMessageDelayed(ENABLED_NOTIFY, 1000);
    }

    /**
     * @param gattCharacteristic characteristic to write on
     * @return true if the write is initiated successfully
     */
    public boolean writeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic gattCharacteristic) {
        // Returns false for null arguments; otherwise returns the platform's result for starting
        // the write.
        if (gatt == null || gattCharacteristic == null) {
            return false;
        }
        return gatt.writeCharacteristic(gattCharacteristic);
    }

    private boolean logError(final String deviceAddress, final byte[] bytes) {

        // Writes the chunk through writeChar on gatt2 and returns whether the write was started;
        // false if the adapter, gatt2 or writeChar is missing or setValue/write throws.
        if (bluetoothAdapter == null || gatt2 == null) {
            PrintLogsUtil.e("BleManager", "BluetoothAdapter not initialized");
            return false;
        }
        if (writeChar == null) {
            return false;
        }
        try {
            writeChar.setValue(bytes);
            return gatt2.writeCharacteristic(writeChar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean requestMtu(BluetoothGatt gatt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return gatt.requestMtu(185);
        }
        return false;
    }

}
