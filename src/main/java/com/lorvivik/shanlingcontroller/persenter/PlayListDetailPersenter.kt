/*
 * Fetches the songs of one artist or one album in the background and passes them to the view on
 * the UI thread, with no loading indicator or empty view.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.bean.Album
import com.lorvivik.shanlingcontroller.bean.Artist
import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.PlayListDetailContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PlayListDetailPersenter :
        RxPresenter<PlayListDetailContract.View>() ,PlayListDetailContract.Presenter{
    override fun loadSongsForArtist(artist: Artist?) {
        doAsync {
            // The artist must be non-null, and only its name is used as the query key.
            val songsForArtist = SongLoader.getSongsForArtist(artist!!.name)
            uiThread {
                // The view may already be detached when the query returns.
                mView?.showSongs(songsForArtist)
            }
        }
    }

    override fun loafSongsForAlbum(album: Album?) {
        doAsync {
            // The same holds for the album: it must be non-null and is matched by name.
            val songsForAlbum = SongLoader.getSongsForAlbum(album!!.name)
            uiThread {
                mView?.showSongs(songsForAlbum)
            }
        }
    }
}
