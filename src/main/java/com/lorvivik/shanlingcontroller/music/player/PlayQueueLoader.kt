/*
 * Stores the queue as MusicToPlaylist rows under pid "queue", with each song's index as its
 * position, and reads them back in ascending order.
 */
package com.lorvivik.shanlingcontroller.music.player

import com.lorvivik.shanlingcontroller.bean.Music
import com.lorvivik.shanlingcontroller.music.music_data.db.MusicToPlaylist
import org.litepal.LitePal

/** The play queue, kept in the database so that the next start finds it. */
object PlayQueueLoader {
    const val QUEUE = "queue"

    fun getPlayQueue(): MutableList<Music> = PlaylistLoader.getSongs(QUEUE, "ASC")

    fun updateQueue(list: List<Music>) {
        val db = LitePal.getDatabase()
        // Deleting and reinserting commit together, so a failure partway through keeps the old
        // queue.
        db.beginTransaction()
        try {
            LitePal.deleteAll(MusicToPlaylist::class.java, "pid = ?", QUEUE)
            list.forEachIndexed { i, music -> MusicToPlaylist(QUEUE, music.mid, i.toLong()).save() }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
