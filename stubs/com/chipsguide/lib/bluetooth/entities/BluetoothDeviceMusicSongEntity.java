// Stand-in for the chipsguide Bluetooth SDK (vendor code that no registry serves): a song on the
// headset's card.
package com.chipsguide.lib.bluetooth.entities;

import java.io.Serializable;

public class BluetoothDeviceMusicSongEntity implements Serializable {
    private final int index;
    private final String name;
    private final String artist;

    public BluetoothDeviceMusicSongEntity(int index, String name, String artist) {
        this.index = index;
        this.name = name;
        this.artist = artist;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}
