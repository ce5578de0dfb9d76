/*
 * Shows short or long toasts through one shared static Toast, so a new message replaces the text
 * and duration of the current one instead of queueing another toast. The first call creates the
 * Toast with the application context, and every later call reuses that same object.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static Toast mToast;

    public static void showLongToast(Context context, int resourceID) {
        if (mToast == null) {
            // Here both the Toast and its text come from the application context, while the other
            // resource-based methods look the string up with the caller's context.
            mToast = Toast.makeText(context.getApplicationContext(), context.getApplicationContext().getString(resourceID), Toast.LENGTH_LONG);
        } else {
            mToast.setText(context.getApplicationContext().getString(resourceID));
            mToast.setDuration(Toast.LENGTH_LONG);
        }

        mToast.show();
    }

    public static void showToast(Context context, int resourceID) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), context.getString(resourceID), Toast.LENGTH_SHORT);
        } else {
            mToast.setText(context.getString(resourceID));
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    public static void showToast(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    public static void showToast(Context context, String text, int duration, int gravity) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        // The gravity stays on the shared Toast after this call, because the other show methods
        // set only text and duration.
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    public static void showToast(Context context, int resourceID, int duration, int gravity) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), context.getString(resourceID), duration);
        } else {
            mToast.setText(context.getString(resourceID));
            mToast.setDuration(duration);
        }
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            // The reference is kept, so the next show call reuses this cancelled Toast.
            mToast.cancel();
        }
    }

}
