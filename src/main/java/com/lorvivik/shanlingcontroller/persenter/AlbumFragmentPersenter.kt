/*
 * Loads every album on a background thread, then on the UI thread hides the loading state and
 * shows either the albums or the empty view.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.AlbumFragmentContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AlbumFragmentPersenter : RxPresenter<AlbumFragmentContract.View>(), AlbumFragmentContract.Presenter {

    override fun loadAlbums(action:String) {
        mView?.showLoading()
        doAsync {
            val albums = SongLoader.getAllAlbums()
            uiThread {
                mView?.hideLoading()
                // An empty result shows only the empty view and never calls showAlbums.
                if (albums.size == 0) {
                    mView?.setEmptyView()
                } else {
                    mView?.showAlbums(albums)
                }
            }
        }
    }
}
