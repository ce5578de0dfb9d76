package com.lorvivik.shanlingcontroller.utils;

import android.content.pm.PackageManager;

import com.lorvivik.shanlingcontroller.CustomApplication;

public class VersionUtils {
    /** The app's version code, 0 when the package manager does not know it. */
    public static int getVersionCode() {
        CustomApplication app = CustomApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
