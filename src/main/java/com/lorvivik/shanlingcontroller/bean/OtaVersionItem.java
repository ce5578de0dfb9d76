package com.lorvivik.shanlingcontroller.bean;

/**
 * One firmware version in a version-check answer, newest first.
 */
public class OtaVersionItem {
    private String versioncode;
    private String versionname;
    private String url;

    public String getVersioncode() {
        return versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getUrl() {
        return url;
    }
}
