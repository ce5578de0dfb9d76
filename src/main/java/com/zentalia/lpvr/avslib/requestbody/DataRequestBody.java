package com.zentalia.lpvr.avslib.requestbody;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A request body of raw bytes (the voice audio), written by whoever sends it. */
public abstract class DataRequestBody extends RequestBody {
    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }
}
