package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Has Android's media scanner look at a file, or at the files of a folder. */
public class ScanFileHelper {
    public static void scanFileAsync(Context context, String path) {
        File file = new File(path);
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files == null || files.length == 0) return;
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
