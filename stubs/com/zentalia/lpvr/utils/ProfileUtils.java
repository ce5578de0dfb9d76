// Stand-in for the BES chip maker's packet-size rules of its firmware update (their own code,
// which can't be had): plain rules that cut an image into packets the link takes and one checksum
// per 1 % of it.
package com.zentalia.lpvr.utils;

public class ProfileUtils {
    /** An SPP packet's payload. */
    public static final int SPP_PACKET = 640;

    /** A BLE packet's payload: the largest packet the headset takes, less its command byte. */
    public static int calculateBLESinglePacketLen(int imageSize, int maxPacketSize, boolean oldProfile) {
        return Math.max(1, Math.min(imageSize, maxPacketSize - 1));
    }

    /** Bytes between two checksums: 1 % of the image. */
    public static int calculateBLEOnePercentBytes(int imageSize) {
        return Math.max(1, (imageSize + 99) / 100);
    }

    public static int calculateSppSinglePacketLen(int imageSize) {
        return Math.max(1, Math.min(imageSize, SPP_PACKET));
    }

    public static int calculateSppTotalPacketCount(int imageSize) {
        return (imageSize + calculateSppSinglePacketLen(imageSize) - 1) / calculateSppSinglePacketLen(imageSize);
    }

    public static int calculateSppTotalCrcCount(int imageSize) {
        return (imageSize + calculateBLEOnePercentBytes(imageSize) - 1) / calculateBLEOnePercentBytes(imageSize);
    }
}
