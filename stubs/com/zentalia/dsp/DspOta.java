// Stand-in for the DSP chip maker's updater (its own code, which can't be had): a plain stand-in
// that lets the voice client run. It takes no image: starting reports the error NOT_AVAILABLE.
package com.zentalia.dsp;

import com.zentalia.lpvr.blelib.ota.LPAVSDSPOTAManager;

public class DspOta extends LPAVSDSPOTAManager {
    public static final int NOT_AVAILABLE = -1;

    @Override
    public int startOta(String path) {
        otaErrorCallback(NOT_AVAILABLE);
        return NOT_AVAILABLE;
    }

    @Override
    public void onResponse(byte[] data) {
    }

    @Override
    public void sendData(byte[] data) {
    }
}
