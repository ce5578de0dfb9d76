/*
 * Holds the up4_ota list of a version-check answer; each entry has only the fields it inherits
 * from OtaVersionItem.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The version-check answer that lists "up4_ota".
 */
public class CsrUP4OTABean {
    private List<Up4OtaBean> up4_ota;

    public List<Up4OtaBean> getUp4_ota() {
        return up4_ota;
    }

    public static class Up4OtaBean extends OtaVersionItem {
    }
}
