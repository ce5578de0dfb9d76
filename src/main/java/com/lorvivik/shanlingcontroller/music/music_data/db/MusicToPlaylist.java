package com.lorvivik.shanlingcontroller.music.music_data.db;

import org.litepal.crud.LitePalSupport;

/**
 * A song's place in a list of the player ("queue", "history"), by the song's mid; position orders
 * the list.
 */
public class MusicToPlaylist extends LitePalSupport {
    private String pid;
    private String mid;
    private long position;

    public MusicToPlaylist() {
    }

    public MusicToPlaylist(String pid, String mid, long position) {
        this.pid = pid;
        this.mid = mid;
        this.position = position;
    }
}
