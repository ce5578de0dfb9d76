/*
 * Converts a length in dp to whole pixels using the display's density, rounded to nearest.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;

public class DpUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
