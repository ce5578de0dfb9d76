/*
 * Replaces empty or placeholder song fields with localized "unknown" labels for display.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.text.TextUtils;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;

/** Song texts for display, with a word for what the file does not say. */
public class ConvertUtils {
    /**
     * For titles only an empty value counts as unknown; the "<unknown>" marker is shown as is.
     */
    public static String getTitle(String title) {
        return TextUtils.isEmpty(title) ? CustomApplication.getInstance().getString(R.string.unknown) : title;
    }

    public static String getArtist(String artist) {
        // MediaStore uses "<unknown>" for missing tags, so it is treated like an empty value.
        return TextUtils.isEmpty(artist) || "<unknown>".equals(artist)
                ? CustomApplication.getInstance().getString(R.string.Unknown_singer) : artist;
    }

    public static String getAlbum(String album) {
        return TextUtils.isEmpty(album) || "<unknown>".equals(album)
                ? CustomApplication.getInstance().getString(R.string.unknown) : album;
    }

    public static String getArtistAndAlbum(String artist, String album) {
        // Example: a null artist and the album "Blue" give the unknown-singer label, then " - ",
        // then Blue.
        return getArtist(artist) + " - " + getAlbum(album);
    }
}
