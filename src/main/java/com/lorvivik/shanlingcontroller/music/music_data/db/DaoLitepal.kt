/*
 * Reads and writes the music table through LitePal. Each group list runs one GROUP BY query
 * through grouped, which wraps the cursor in MusicCursorWrapper, turns each row into one item and
 * closes the cursor through use, even when a read throws. Saving, finding and deleting all key on
 * mid. Deleting a song also removes its MusicToPlaylist rows, so the queue and the history keep no
 * mid without a song.
 */
package com.lorvivik.shanlingcontroller.music.music_data.db

import android.content.Context
import com.lorvivik.shanlingcontroller.bean.Album
import com.lorvivik.shanlingcontroller.bean.Artist
import com.lorvivik.shanlingcontroller.bean.CUEFileBean
import com.lorvivik.shanlingcontroller.bean.FolderInfo
import com.lorvivik.shanlingcontroller.bean.Music
import com.lorvivik.shanlingcontroller.bean.MusicStyle
import org.litepal.LitePal

/** The songs in the app's database, and the groups the music tabs list. */
object DaoLitepal {

    /**
     * The args bind to the ? marks in order; for example, updateFolderList passes "0", "0" for
     * isonline and iscuesong.
     */
    private fun <T> grouped(sql: String, vararg args: String, read: (MusicCursorWrapper) -> T): List<T> {
        val list = mutableListOf<T>()
        MusicCursorWrapper(LitePal.getDatabase().rawQuery(sql, args)).use { cursor ->
            while (cursor.moveToNext()) list.add(read(cursor))
        }
        return list
    }

    /**
     * Gives one item for each distinct artist name, with its song count in num; artistid is taken
     * from one row of the group, as SQLite allows for columns not grouped.
     */
    fun updateArtistList(): List<Artist> = grouped(
        "SELECT artistid, artist, count(*) AS num FROM music WHERE isonline = ? GROUP BY artist ORDER BY artist", "0"
    ) { it.artists }

    fun updateAlbumList(): List<Album> = grouped(
        "SELECT albumid, album, artistid, artist, count(*) AS num FROM music WHERE isonline = ? GROUP BY album ORDER BY album", "0"
    ) { it.album }

    fun updateStyleList(): List<MusicStyle> = grouped(
        "SELECT style, count(*) AS num FROM music WHERE isonline = ? GROUP BY style ORDER BY style", "0"
    ) { it.styles }

    /** Folders of the songs themselves; CUE tracks have no folder of their own. */
    fun updateFolderList(): List<FolderInfo> = grouped(
        "SELECT folderpath, foldername FROM music WHERE isonline = ? AND iscuesong = ? GROUP BY folderpath ORDER BY foldername",
        "0", "0"
    ) { it.folderInfo }

    fun updateCUEBean(): List<CUEFileBean> = grouped(
        "SELECT cuepath, cuename FROM music WHERE iscuesong = ? GROUP BY cuepath ORDER BY cuename", "1"
    ) { it.fileBean }

    /** One row a song, by its mid. */
    fun saveOrUpdateMusic(music: Music) {
        music.saveOrUpdate("mid = ?", music.mid)
    }

    /** "love": the favourites; "local": every song of this phone. */
    fun getMusicList(type: String): MutableList<Music> = when (type) {
        "love" -> LitePal.where("islove = ?", "1").find(Music::class.java)
        else -> LitePal.where("isonline = ?", "0").find(Music::class.java)
    }.toMutableList()

    fun getMusicInfo(mid: String): Music? = LitePal.where("mid = ?", mid).find(Music::class.java).firstOrNull()

    fun deleteMusic(context: Context, music: Music) {
        LitePal.deleteAll(Music::class.java, "mid = ?", music.mid)
        LitePal.deleteAll(MusicToPlaylist::class.java, "mid = ?", music.mid)
    }
}
