/*
 * Keeps one song's tags, file place and CUE data both as a LitePal row and as a Parcelable.
 * DaoLitepal and the playlist loaders save, find and delete these rows by mid. The Parcel
 * constructor and writeToParcel copy every field in one fixed order, so a Music can pass between
 * Android components. Identity rests on mid alone: equals and hashCode ignore id and every other
 * field, so a copy rebuilt from a Parcel or read again from the database equals the one it came
 * from.
 */
package com.lorvivik.shanlingcontroller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * A song: a local file, or one track of a CUE sheet (isCUESong 1, starting CUEStartTime ms into
 * the shared file). LitePal keeps it in the table "music"; two songs are the same when their mid
 * (title and path) is.
 */
public class Music extends LitePalSupport implements Parcelable {
    /**
     * Row id; it travels in the Parcel but plays no part in equals, so two rows with one mid count
     * as one song.
     */
    private long id;
    /**
     * The key DaoLitepal saves, finds and deletes by, and the key MusicToPlaylist rows point at.
     */
    private String mid;
    private String type;
    /**
     * Local songs are the rows whose isonline column is 0, as DaoLitepal's queries read it.
     */
    private boolean isOnline;
    private String title;
    private String artist;
    private String artistId;
    private String album;
    private String albumId;
    /**
     * A file path: PlaylistLoader deletes it as a File and matches it against MediaStore's DATA
     * column; the CUE tracks of one file share it.
     */
    private String uri;
    private String coverUri;
    private int trackNumber;
    /**
     * In milliseconds, since it goes to the media session under METADATA_KEY_DURATION.
     */
    private long duration;
    private String year;
    private long fileSize;
    private int bit;
    /**
     * Genre; DaoLitepal groups rows by it for the genre list.
     */
    private String style;
    private long date;
    /**
     * Favourites are the rows whose islove column is 1.
     */
    private boolean isLove;
    private String folderPath;
    private String folderName;
    /**
     * 1 marks a CUE track and 0 a plain file; DaoLitepal queries iscuesong with these two values.
     */
    private int isCUESong;
    /**
     * DaoLitepal groups CUE tracks by this column to list the CUE sheets.
     */
    private String CUEpath;
    private String CUEname;
    private long CUEStartTime;

    public Music() {
    }

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them. Moving,
     * adding or retyping a field on only one side shifts every later read. Booleans come back from
     * a byte, and any non-zero byte is true.
     */
    protected Music(Parcel in) {
        id = in.readLong();
        mid = in.readString();
        type = in.readString();
        isOnline = in.readByte() != 0;
        title = in.readString();
        artist = in.readString();
        artistId = in.readString();
        album = in.readString();
        albumId = in.readString();
        uri = in.readString();
        coverUri = in.readString();
        trackNumber = in.readInt();
        duration = in.readLong();
        year = in.readString();
        fileSize = in.readLong();
        bit = in.readInt();
        style = in.readString();
        date = in.readLong();
        isLove = in.readByte() != 0;
        folderPath = in.readString();
        folderName = in.readString();
        isCUESong = in.readInt();
        CUEpath = in.readString();
        CUEname = in.readString();
        CUEStartTime = in.readLong();
    }

    /**
     * Android rebuilds a Music from a Parcel through this field, so it must stay public static
     * final and be named CREATOR.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. Each boolean goes as one byte, 1 or 0, and
     * a string may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mid);
        dest.writeString(type);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(artistId);
        dest.writeString(album);
        dest.writeString(albumId);
        dest.writeString(uri);
        dest.writeString(coverUri);
        dest.writeInt(trackNumber);
        dest.writeLong(duration);
        dest.writeString(year);
        dest.writeLong(fileSize);
        dest.writeInt(bit);
        dest.writeString(style);
        dest.writeLong(date);
        dest.writeByte((byte) (isLove ? 1 : 0));
        dest.writeString(folderPath);
        dest.writeString(folderName);
        dest.writeInt(isCUESong);
        dest.writeString(CUEpath);
        dest.writeString(CUEname);
        dest.writeLong(CUEStartTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getBit() {
        return bit;
    }

    public void setBit(int bit) {
        this.bit = bit;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isLove() {
        return isLove;
    }

    public void setLove(boolean isLove) {
        this.isLove = isLove;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Returns the int flag, not a boolean; callers compare it with 1, as PlaylistLoader does.
     */
    public int isCUESong() {
        return isCUESong;
    }

    public void setCUESong(int isCUESong) {
        this.isCUESong = isCUESong;
    }

    public String getCUEpath() {
        return CUEpath;
    }

    public void setCUEpath(String CUEpath) {
        this.CUEpath = CUEpath;
    }

    public String getCUEname() {
        return CUEname;
    }

    public void setCUEname(String CUEname) {
        this.CUEname = CUEname;
    }

    public long getCUEStartTime() {
        return CUEStartTime;
    }

    public void setCUEStartTime(long CUEStartTime) {
        this.CUEStartTime = CUEStartTime;
    }

    /**
     * Compares mid only, and a null mid matches only another null mid. For example, two Music
     * objects with mid "a" but different ids or titles are equal, so a list's contains or remove
     * finds a song by its mid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Music)) return false;
        return mid != null ? mid.equals(((Music) o).mid) : ((Music) o).mid == null;
    }

    /**
     * Hashes mid alone to stay consistent with equals; a null mid hashes to 0.
     */
    @Override
    public int hashCode() {
        return mid != null ? mid.hashCode() : 0;
    }
}
