/*
 * Loads every artist in the background, then on the UI thread hides the loading indicator and
 * shows either the artist list or the empty view.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.SingerFragmentContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SingerPersenter :
        RxPresenter<SingerFragmentContract.View>() ,SingerFragmentContract.Presenter{
    override fun loadArtists(action: String) {
        mView?.showLoading()
        doAsync {
            val allArtists = SongLoader.allArtists
            uiThread {
                mView?.hideLoading()
                // An empty result shows the empty view instead of an empty list, so the view gets
                // one call or the other, never both.
                if (allArtists.size > 0) {
                    mView?.showArtists(allArtists)
                } else {
                    mView?.setEmptyView()
                }
            }
        }
    }
}
