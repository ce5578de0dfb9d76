package com.zentalia.lpvr.lpvrcallback;

/** A download's file or its error, and its progress for those who want it. */
public abstract class DownloadCallback {
    public abstract void onSuccess(String path);

    public void onProgress(float progress) {
    }

    public abstract void onFail(Exception e);
}
