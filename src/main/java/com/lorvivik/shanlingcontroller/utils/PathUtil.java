package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {
    /** The folder dir (such as "/app/newfirmware/") on the shared storage, made if missing. */
    public static String getLocalFirmwarePath(Context context, String dir) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
