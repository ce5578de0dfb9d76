/*
 * Takes a snapshot of the player's state at the moment it changes: prepared says a file is loaded
 * and ready, and playing says sound is going out.
 */
package com.lorvivik.shanlingcontroller.music.event;

/** EventCenter code 9: the player was prepared, started or paused. */
public class StatusChangedEvent {
    private final boolean prepared;
    private final boolean playing;
    private final long buffered;

    public StatusChangedEvent(boolean prepared, boolean playing, long buffered) {
        this.prepared = prepared;
        this.playing = playing;
        this.buffered = buffered;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }
}
