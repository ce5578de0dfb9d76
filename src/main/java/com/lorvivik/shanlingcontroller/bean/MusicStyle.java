package com.lorvivik.shanlingcontroller.bean;

/** A genre of the local songs, with how many songs it has. */
public class MusicStyle {
    private final String name;
    private final int count;

    public MusicStyle(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
