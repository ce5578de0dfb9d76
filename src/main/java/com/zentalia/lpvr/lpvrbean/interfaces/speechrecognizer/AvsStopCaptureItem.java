package com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** StopCapture: the voice service heard the end of the request. */
public class AvsStopCaptureItem extends AvsItem {
    private String requestId;

    public AvsStopCaptureItem(String token, String requestId) {
        super(token);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
