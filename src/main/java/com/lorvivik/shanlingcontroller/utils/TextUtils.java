/*
 * Holds a private helper that queries the external MediaStore files table for the DATA column and
 * a count over the parent column, limited to music entries longer than 60000 ms with a non-empty
 * title.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class TextUtils {

    private Cursor getCursor(Context context){
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns.DATA, "count(" + "parent" + ") as num_of_songs"},   /* Which columns to return */
                "duration>60000 AND is_music=1 AND " + MediaStore.Audio.Media.TITLE + " != '' AND 0=0" + "GROUP BY (number",
                null, null);    /* Ordering of the results. */
    }

}
