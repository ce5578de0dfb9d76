package com.lorvivik.shanlingcontroller.bean;

/**
 * What a login answers: the session and the name of the user.
 */
public class LoginBean {
    private String sessionId;
    private String userName;

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }
}
