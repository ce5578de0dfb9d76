package com.lorvivik.shanlingcontroller.bean;

import java.util.List;

/**
 * The MAC prefixes (first four hex digits, upper case) of the headsets the app takes.
 */
public class MacData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String mac;

        public String getMac() {
            return mac;
        }
    }
}
