/*
 * Hands one array of update bytes on through a single callback.
 */
package com.actions.ibluz.ota.updater;

public interface OnSendOtaDataListener {
    void onSend(byte[] data);
}
