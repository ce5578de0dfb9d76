/*
 * Tells whether the running device is at or above the Jelly Bean MR1 or Lollipop API levels.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.os.Build;

public class SystemUtils {
    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
