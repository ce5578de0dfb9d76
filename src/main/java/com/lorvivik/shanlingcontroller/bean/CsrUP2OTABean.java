/*
 * Holds the up2_ota list of a version-check answer; each entry has only the fields it inherits
 * from OtaVersionItem.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The version-check answer that lists "up2_ota".
 */
public class CsrUP2OTABean {
    private List<Up2OtaBean> up2_ota;

    public List<Up2OtaBean> getUp2_ota() {
        return up2_ota;
    }

    public static class Up2OtaBean extends OtaVersionItem {
    }
}
