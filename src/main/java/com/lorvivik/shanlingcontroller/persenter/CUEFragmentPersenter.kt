/*
 * Reads all CUE files on a background thread, then on the UI thread ends the loading state and
 * passes the result to the view.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.CUEFragmentContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CUEFragmentPersenter : RxPresenter<CUEFragmentContract.View>(), CUEFragmentContract.Presenter{
    override fun loadCUEFiles() {
        mView?.showLoading()
        doAsync {
            val infos = SongLoader.getAllCUE()
            uiThread {
                mView?.hideLoading()
                mView?.showFiles(infos)
                // Runs after showFiles, so an empty list still reaches the view before it is
                // marked empty.
                if (infos.size == 0) {
                    mView?.setEmptyView()
                }
            }
        }
    }
}
