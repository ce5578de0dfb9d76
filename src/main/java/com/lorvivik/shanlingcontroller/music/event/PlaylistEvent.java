package com.lorvivik.shanlingcontroller.music.event;

/** EventCenter code 7: a list of songs ("love", "local", ...) changed. */
public class PlaylistEvent {
    private final String type;
    private final Object data;

    public PlaylistEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }
}
