package com.zentalia.lpvr.lpvrcallback;

/** The user granted or denied a permission. */
public interface RequestPermissionResultCallback {
    void onGranted();

    void onDeny();
}
