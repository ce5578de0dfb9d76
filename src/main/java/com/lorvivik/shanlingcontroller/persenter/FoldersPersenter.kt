/*
 * Reads the folder list on a background thread, then on the UI thread ends loading and shows
 * either the folders or the empty view.
 */
package com.lorvivik.shanlingcontroller.persenter

import android.content.Context
import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.FoldersContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FoldersPersenter : RxPresenter<FoldersContract.View>(), FoldersContract.Presenter{

    override fun loadFolders(context: Context) {
        mView?.showLoading()
        doAsync {
            val folderList = SongLoader.allFolders
            uiThread {
                mView?.hideLoading()
                // Only a non-empty list reaches showFolders; zero folders go to showEmptyView
                // instead.
                if (folderList.size > 0) {
                    mView?.showFolders(folderList)
                } else {
                    mView?.showEmptyView()
                }
            }
        }
    }
}
