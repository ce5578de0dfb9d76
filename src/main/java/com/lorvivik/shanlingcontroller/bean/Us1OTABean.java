/*
 * Holds the list under the key us1_app; each entry is an OtaVersionItem with nothing added.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The version-check answer that lists "us1_app".
 */
public class Us1OTABean {
    private List<Us1AppBean> us1_app;

    public List<Us1AppBean> getUs1_app() {
        return us1_app;
    }

    public static class Us1AppBean extends OtaVersionItem {
    }
}
