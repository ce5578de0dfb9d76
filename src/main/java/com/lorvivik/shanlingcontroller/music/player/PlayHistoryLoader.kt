/*
 * Keeps the play history as MusicToPlaylist rows under pid "history", with the time of play in ms
 * as the position, and reads them in descending order. Adding a song first deletes its old row, so
 * each song appears once, at its latest play.
 */
package com.lorvivik.shanlingcontroller.music.player

import com.lorvivik.shanlingcontroller.bean.Music
import com.lorvivik.shanlingcontroller.music.music_data.db.DaoLitepal
import com.lorvivik.shanlingcontroller.music.music_data.db.MusicToPlaylist
import org.litepal.LitePal

/** Recently played songs, the last played first; and taking songs off the favourites. */
object PlayHistoryLoader {
    const val HISTORY = "history"

    fun getPlayHistory(): List<Music> = PlaylistLoader.getSongs(HISTORY, "DESC")

    fun addSongToHistory(music: Music) {
        LitePal.deleteAll(MusicToPlaylist::class.java, "pid = ? and mid = ?", HISTORY, music.mid)
        MusicToPlaylist(HISTORY, music.mid, System.currentTimeMillis()).save()
    }

    fun removeSongToHistory(list: List<Music>) {
        for (music in list) {
            LitePal.deleteAll(MusicToPlaylist::class.java, "pid = ? and mid = ?", HISTORY, music.mid)
        }
    }

    /**
     * Clears isLove and saves each song by its mid; the history rows stay as they are.
     */
    fun removeSongToLove(list: List<Music>) {
        for (music in list) {
            music.isLove = false
            DaoLitepal.saveOrUpdateMusic(music)
        }
    }
}
