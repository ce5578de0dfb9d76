/*
 * Names a folder of local songs and bases its identity on the path alone, so folders with the same
 * path but different names count as equal in sets and maps.
 */
package com.lorvivik.shanlingcontroller.bean;

/** A folder that holds local songs; two are the same when their path is. */
public class FolderInfo {
    private final String folderName;
    private final String folderPath;

    public FolderInfo(String folderName, String folderPath) {
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    @Override
    public boolean equals(Object o) {
        // Two null paths count as equal, which matches hashCode returning 0 for null.
        return o instanceof FolderInfo && (folderPath == null ? ((FolderInfo) o).folderPath == null
                : folderPath.equals(((FolderInfo) o).folderPath));
    }

    @Override
    public int hashCode() {
        return folderPath == null ? 0 : folderPath.hashCode();
    }
}
