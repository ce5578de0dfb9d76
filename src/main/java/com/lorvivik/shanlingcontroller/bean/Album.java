/*
 * Holds one album of the local songs as a serializable value, so it can travel in an intent or
 * bundle; only the name, song count and cover are read back here.
 */
package com.lorvivik.shanlingcontroller.bean;

import java.io.Serializable;

/** An album of the local songs, with how many songs it has. */
public class Album implements Serializable {
    /**
     * Kept as text, unlike artistId, which is a number.
     */
    private final String albumId;
    private final String name;
    private final String artistName;
    private final long artistId;
    private final int count;
    private final String cover;

    public Album(String albumId, String name, String artistName, long artistId, int count, String cover) {
        this.albumId = albumId;
        this.name = name;
        this.artistName = artistName;
        this.artistId = artistId;
        this.count = count;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }
}
