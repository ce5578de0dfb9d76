/*
 * Base for receivers of headset events. Each method has an empty body, so a subclass overrides
 * only the ones it needs and the rest do nothing.
 */
package com.zentalia.lpvr.lpvrlistener;

import android.bluetooth.BluetoothDevice;
import com.zentalia.lpvr.lpvrbean.BaseDevice;

/** What the Bluetooth layer reports of voice headsets; each method does nothing unless overridden. */
public abstract class DeviceListener {
    public void onStartScan() {
    }

    public void onStopScan() {
    }

    public void onFound(BaseDevice device) {
    }

    public void onStateChanged(BaseDevice device) {
    }

    public void onDataReceived(byte[] data) {
    }

    public void onDeviceTest() {
    }

    public void onShowOtherAppConnected() {
    }

    public void onShowPairNotify(BaseDevice device) {
    }

    public void onLPAVSBluetoothConnectionChangeNotification(BluetoothDevice device) {
    }

    /**
     * The aux state and the output mode arrive as raw bytes; nothing here decodes them.
     */
    public void onLPVSBTManagerAuxInOutChangeNotify(byte state) {
    }

    public void onLPVSBTManagerOutputModeNotify(byte mode) {
    }
}
