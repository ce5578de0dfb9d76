package com.zentalia.lpvr.blelib.ota;

/**
 * An update of a voice headset's DSP: started with the image's path, fed with the headset's
 * answers, sending through sendData; it reports progress (0-100), completion or an error code.
 */
public abstract class LPAVSDSPOTAManager {
    /** Starts updating with the image at that path: 0 when it started, else an error code. */
    public abstract int startOta(String path);

    /** An answer of the headset's DSP. */
    public abstract void onResponse(byte[] data);

    public abstract void sendData(byte[] data);

    public void otaCompleteCallback() {
    }

    public void otaProgressCallback(float progress) {
    }

    public void otaErrorCallback(int errorCode) {
    }
}
