package com.zentalia.lpvr.lpvrcallback;

/** A download's progress, its file, or its error. */
public interface DownloadCallback {
    void onProgress(float progress);

    void onSuccess(String path);

    void onFail(Exception e);
}
