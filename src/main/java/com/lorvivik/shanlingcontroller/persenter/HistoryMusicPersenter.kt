/*
 * Loads either the play history or the favorite playlist on a background thread and passes the
 * songs to the view on the UI thread. Both branches take the same steps: show loading, fetch, hide
 * loading, show the songs, then set the empty view if the list has no entries.
 */
package com.lorvivik.shanlingcontroller.persenter

import android.content.Context
import com.lorvivik.shanlingcontroller.music.player.PlayHistoryLoader
import com.lorvivik.shanlingcontroller.music.player.PlaylistLoader
import com.lorvivik.shanlingcontroller.persenter.contract.HistoryMusicContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HistoryMusicPersenter : RxPresenter<HistoryMusicContract.View>(), HistoryMusicContract.Presenter {
    override fun loadSongs(context: Context?, type: Int) {
        mView?.showLoading()
        // type 1 loads the play history, any other type the favorite playlist
        if (type == 1) {
            // The history is read off the main thread, and only the uiThread block touches the
            // view.
            doAsync {
                val songList = PlayHistoryLoader.getPlayHistory()
                uiThread {
                    mView?.hideLoading()
                    mView?.showSongs(songList)
                    if (songList.size == 0) {
                        mView?.setEmptyView()
                    }
                }
            }
        } else {
            doAsync {
                // An empty favorite playlist still goes to showSongs before the empty view is set.
                val songList = PlaylistLoader.getFavoritePlaylist()
                uiThread {
                    mView?.hideLoading()
                    mView?.showSongs(songList)
                    if (songList.size == 0) {
                        mView?.setEmptyView()
                    }
                }
            }
        }
    }
}
