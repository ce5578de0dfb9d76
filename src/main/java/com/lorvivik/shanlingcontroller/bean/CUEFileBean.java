/*
 * Pairs a CUE sheet's display name with its file path, both fixed at construction.
 */
package com.lorvivik.shanlingcontroller.bean;

/** A CUE sheet among the local songs. */
public class CUEFileBean {
    private final String name;
    private final String path;

    public CUEFileBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
