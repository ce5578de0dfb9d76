/*
 * Carries the song that began playing to this event's listeners; the reference is fixed once the
 * event is made.
 */
package com.lorvivik.shanlingcontroller.music.event;

import com.lorvivik.shanlingcontroller.bean.Music;

/** EventCenter code 6: another song is playing. */
public class MetaChangedEvent {
    private final Music music;

    public MetaChangedEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
