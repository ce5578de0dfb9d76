/*
 * Fetches the songs for one CUE path off the main thread, then passes them to the view on the UI
 * thread.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.CUEDetailContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CUEDetailPersenter : RxPresenter<CUEDetailContract.View>(), CUEDetailContract.Presenter {
    override fun getMusics(path: String?) {
        mView.showLoading()
        doAsync {

            val songList = SongLoader.getSongsForCuePath(path)

            uiThread {
                // Skips every view update when no view is attached by the time the result arrives.
                if (mView == null) return@uiThread
                mView.hideLoading()
                mView.showSongs(songList)
                // The list is passed to showSongs even when it is empty, and the empty view is set
                // after that.
                if (songList.size == 0) {
                    mView.setEmptyView()
                }
            }
        }
    }

}
