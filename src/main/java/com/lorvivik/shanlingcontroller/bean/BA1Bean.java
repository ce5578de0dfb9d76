package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The version-check answer that lists "ba1_ota".
 */
public class BA1Bean {
    private List<Ba1OtaBean> ba1_ota;

    public List<Ba1OtaBean> getBa1_ota() {
        return ba1_ota;
    }

    public static class Ba1OtaBean extends OtaVersionItem {
    }
}
