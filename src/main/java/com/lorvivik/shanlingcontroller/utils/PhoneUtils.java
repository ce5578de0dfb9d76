/*
 * Reports the Android release and device model from Build, and the display's width and height in
 * pixels through the application instance's resources.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.os.Build;

import com.lorvivik.shanlingcontroller.CustomApplication;

public class PhoneUtils {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static int getWindowWidth() {
        return CustomApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeigh() {
        return CustomApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
