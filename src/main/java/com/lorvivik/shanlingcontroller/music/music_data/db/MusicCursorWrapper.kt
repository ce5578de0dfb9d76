/*
 * Turns the current row of a query cursor into one bean at a time. Each property reads named
 * columns from whatever row the wrapped cursor is on, so the caller must move the cursor to a
 * valid row before reading. Which property fits depends on the columns the query selected.
 */
package com.lorvivik.shanlingcontroller.music.music_data.db

import android.database.Cursor
import android.database.CursorWrapper

import com.lorvivik.shanlingcontroller.CustomApplication
import com.lorvivik.shanlingcontroller.bean.Album
import com.lorvivik.shanlingcontroller.bean.Artist
import com.lorvivik.shanlingcontroller.bean.CUEFileBean
import com.lorvivik.shanlingcontroller.bean.FolderInfo
import com.lorvivik.shanlingcontroller.bean.MusicStyle
import com.lorvivik.shanlingcontroller.utils.CoverLoader

/**
 * 游标包装，从结果游标读取数据，封装为实体对象。
 */
class MusicCursorWrapper(cursor: Cursor) : CursorWrapper(cursor) {

    /**
     * Needs the albumid, album, artistid, artist and num columns; the album id is read as a
     * string, while the artist id is read as a long.
     */
    val album: Album
        get() {
            val albumId = getString(getColumnIndex("albumid"))
            val albumName = getString(getColumnIndex("album"))
            val artistId = getLong(getColumnIndex("artistid"))
            val artistName = getString(getColumnIndex("artist"))
            val songCount = getInt(getColumnIndex("num"))
            // The cover URI is resolved from the album id through the application instance on
            // every read, so each access repeats this lookup.
            val mCoverUri = CoverLoader.getCoverUri(CustomApplication.getInstance(), albumId)
            return Album(albumId, albumName, artistName, artistId, songCount, mCoverUri)
        }

    val artists: Artist
        get() {
            val artistId = getLong(getColumnIndex("artistid"))
            val artistName = getString(getColumnIndex("artist"))
            val songCount = getInt(getColumnIndex("num"))
            return Artist(artistId, artistName, songCount)
        }

    val styles: MusicStyle
        get() {
            val styleName = getString(getColumnIndex("style"))
            val songCount = getInt(getColumnIndex("num"))
            return MusicStyle(styleName, songCount)
        }

    val fileBean: CUEFileBean
        get() {
            // cuepath feeds the second constructor argument and cuename the first, so the name
            // comes before the path here.
            val filePath = getString(getColumnIndex("cuepath"))
            val fileName = getString(getColumnIndex("cuename"))
            return CUEFileBean(fileName, filePath)
        }

    val folderInfo: FolderInfo
        get() {
            val path = getString(getColumnIndex("folderpath"))
            val name = getString(getColumnIndex("foldername"))
            return FolderInfo(name, path)
        }
}
