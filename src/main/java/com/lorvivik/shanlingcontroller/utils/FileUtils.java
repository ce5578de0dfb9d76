/*
 * Tells whether a file or folder exists at a path; a null path counts as absent.
 */
package com.lorvivik.shanlingcontroller.utils;

import java.io.File;

public class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
