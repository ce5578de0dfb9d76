package com.lorvivik.shanlingcontroller.music.player

import android.content.Context
import android.provider.MediaStore
import com.lorvivik.shanlingcontroller.bean.Music
import com.lorvivik.shanlingcontroller.music.music_data.db.DaoLitepal
import com.lorvivik.shanlingcontroller.music.music_data.db.MusicToPlaylist
import org.litepal.LitePal
import java.io.File

/** The player's lists of songs: favourites, lists by id, and deleting songs from the phone. */
object PlaylistLoader {

    /** The songs of the list pid in the order of their position. */
    fun getSongs(pid: String, order: String): MutableList<Music> = LitePal.findBySQL(
        Music::class.java,
        "SELECT music.* FROM music JOIN musictoplaylist ON music.mid = musictoplaylist.mid " +
                "WHERE musictoplaylist.pid = ? ORDER BY musictoplaylist.position " + order, pid
    ).toMutableList()

    fun getFavoritePlaylist(): List<Music> = DaoLitepal.getMusicList("love")

    /** Adds the songs at the end of the list pid. */
    fun addMusicList(pid: String, list: List<Music>): Boolean {
        var position = LitePal.where("pid = ?", pid).find(MusicToPlaylist::class.java).size.toLong()
        for (music in list) {
            if (!MusicToPlaylist(pid, music.mid, position++).save()) return false
        }
        return true
    }

    /** Deletes the song's file and its rows; a CUE track takes every track of its file with it. */
    fun deleteLocalMusic(context: Context, music: Music) {
        val rows = if (music.isCUESong() == 1) LitePal.where("uri = ?", music.uri).find(Music::class.java) else listOf(music)
        music.uri?.let { path ->
            File(path).delete()
            context.contentResolver.delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + " = ?", arrayOf(path)
            )
        }
        for (row in rows) DaoLitepal.deleteMusic(context, row)
    }

    fun deleteLocalMusic(context: Context, list: List<Music>, onDeleted: Runnable?) {
        for (music in list) deleteLocalMusic(context, music)
        onDeleted?.run()
    }
}
