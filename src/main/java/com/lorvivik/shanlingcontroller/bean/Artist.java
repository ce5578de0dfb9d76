/*
 * Carries one singer of the local songs as a Parcelable, so it can go into an intent or bundle.
 * The parcel holds the id, name and song count in that order, and the Parcel constructor reads
 * them back in the same order.
 */
package com.lorvivik.shanlingcontroller.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A singer of the local songs, with how many songs they sing. */
public class Artist implements Parcelable {
    private final long id;
    private final String name;
    private final int musicSize;

    public Artist(long id, String name, int musicSize) {
        this.id = id;
        this.name = name;
        this.musicSize = musicSize;
    }

    protected Artist(Parcel in) {
        // Must read in the order writeToParcel writes (long, string, int), or the fields get mixed
        // up.
        id = in.readLong();
        name = in.readString();
        musicSize = in.readInt();
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public String getName() {
        return name;
    }

    /** Singers have no picture of their own; their list shows a placeholder. */
    public String getPicUrl() {
        return null;
    }

    public int getMusicSize() {
        return musicSize;
    }

    @Override
    public int describeContents() {
        // 0, since the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(musicSize);
    }
}
