package com.zentalia.lpvr.lpvrbean.interfaces;

/** The token server's refusal of a refresh ({"error": "invalid_grant", …}). */
public class RefresTokenError {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }
}
