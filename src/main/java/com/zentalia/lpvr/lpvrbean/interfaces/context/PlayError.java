package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** Why playing failed, as the PlaybackFailed event reports it. */
public class PlayError {
    private final String type;
    private final String message;

    public PlayError(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
