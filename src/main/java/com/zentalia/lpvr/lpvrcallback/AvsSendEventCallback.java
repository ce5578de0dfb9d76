package com.zentalia.lpvr.lpvrcallback;

/** The outcome of sending an event to the voice service: its HTTP status, a failure, and the end. */
public interface AvsSendEventCallback {
    void success(int code);

    void failure();

    void complete();
}
