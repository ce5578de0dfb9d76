/*
 * Receives one array of update bytes through a single callback.
 */
package com.actions.ibluz.ota.updater;

public interface OnReceiveOtaDataListener {
    void onReceive(byte[] data);
}
