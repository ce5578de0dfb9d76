/*
 * Holds the mw200_ota list of a version-check answer; each entry has only the fields it inherits
 * from OtaVersionItem.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The version-check answer that lists "mw200_ota".
 */
public class MW200OTABean {
    private List<Mw200OtaBean> mw200_ota;

    public List<Mw200OtaBean> getMw200_ota() {
        return mw200_ota;
    }

    public static class Mw200OtaBean extends OtaVersionItem {
    }
}
