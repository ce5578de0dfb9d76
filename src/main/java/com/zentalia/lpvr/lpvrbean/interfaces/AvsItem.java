package com.zentalia.lpvr.lpvrbean.interfaces;

/** A directive of the voice service, ready to be carried out; its token names what it acts on. */
public abstract class AvsItem {
    protected String token;

    public AvsItem(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
