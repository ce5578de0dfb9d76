/*
 * Receives the firmware version and module number as strings.
 */
package com.actions.ibluz.ota.updater;

public interface OnCheckFirmwareListener {
    void onCheckFWVersionSuccess(String version, String moduleNum);
}
