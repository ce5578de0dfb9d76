package com.zentalia.lpvr.lpvrcallback;

/** The headset's aux-in state, or no answer. */
public interface AuxStateCallback {
    void onSuccess(byte state);

    void onError();
}
