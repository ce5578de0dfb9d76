/*
 * Holds one app token string behind a getter and setter.
 */
package com.lorvivik.shanlingcontroller.bean;

public class ApptokenBean {

    String appToken;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
