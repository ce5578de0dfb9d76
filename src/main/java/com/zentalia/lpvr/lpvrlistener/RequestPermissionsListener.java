package com.zentalia.lpvr.lpvrlistener;

import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;

/** Asks the app for a permission the voice client needs. */
public interface RequestPermissionsListener {
    void onRequestPermission(String permission, RequestPermissionResultCallback callback);
}
