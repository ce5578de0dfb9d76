/*
 * Wraps RxPermissions: a caller sets a listener, then calls getPermisson with an activity or
 * fragment, and the library's combined result goes to one of the listener's two callbacks.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * Asks for runtime permissions and tells the listener whether all were granted.
 */
public class PermissionsUtils {
    private onGetpermissons listener;

    public interface onGetpermissons {
        void onGetPermissonSuccess();

        void onGetPermissonFailed();
    }

    public void setPermissons(onGetpermissons listener) {
        this.listener = listener;
    }

    public void getPermisson(Fragment fragment, String... permissions) {
        // Requests through the fragment's host activity.
        getPermisson(fragment.getActivity(), permissions);
    }

    public void getPermisson(Activity activity, String... permissions) {
        // The activity must be a FragmentActivity or the cast throws; request emits one Boolean,
        // true only when every listed permission is granted.
        new RxPermissions((FragmentActivity) activity).request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // With no listener the result is dropped; the field is read when the result
                // arrives, so a listener set after the request still receives it.
                if (listener == null) return;
                if (granted) {
                    listener.onGetPermissonSuccess();
                } else {
                    listener.onGetPermissonFailed();
                }
            }
        });
    }
}
