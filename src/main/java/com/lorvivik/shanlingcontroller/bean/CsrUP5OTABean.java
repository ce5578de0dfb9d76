/*
 * Holds the up5_ota list of a version-check answer; each entry has only the fields it inherits
 * from OtaVersionItem.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The version-check answer that lists "up5_ota".
 */
public class CsrUP5OTABean {
    private List<Up5OtaBean> up5_ota;

    public List<Up5OtaBean> getUp5_ota() {
        return up5_ota;
    }

    public static class Up5OtaBean extends OtaVersionItem {
    }
}
