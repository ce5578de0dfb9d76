/*
 * Loads the local music library in the background through the application instance and shows it on
 * the UI thread, clearing the loading indicator first.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.CustomApplication
import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.SongFragmentContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 本地音乐
 */
class SongsPresenter :
        RxPresenter<SongFragmentContract.View>() ,SongFragmentContract.Presenter {


    override fun loadSongs(isReload:Boolean) {
        mView?.showLoading()
        doAsync {
            val localMusic = SongLoader.getLocalMusic(CustomApplication.getInstance(),isReload)
            uiThread {
                mView?.hideLoading()
                // The list is shown even when it is empty, and the empty view is then set as well,
                // unlike the artist and style screens, which call only one of the two.
                mView?.showSongs(localMusic)
                //如果count为0，说明没查询到
                if (localMusic.size == 0){
                    mView?.setEmptyView()
                }
            }
        }
    }

}
