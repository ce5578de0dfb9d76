package com.zentalia.lpvr.lpvrcallback;

/** The headset's output type, or no answer. */
public interface DeviceOutputTypeCallback {
    void onSuccess(byte type);

    void onError();
}
