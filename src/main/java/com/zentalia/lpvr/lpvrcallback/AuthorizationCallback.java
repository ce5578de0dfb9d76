package com.zentalia.lpvr.lpvrcallback;

/** The outcome of signing in with Amazon. */
public interface AuthorizationCallback {
    void onSuccess();

    void onError(Exception e);

    void onCancel();
}
