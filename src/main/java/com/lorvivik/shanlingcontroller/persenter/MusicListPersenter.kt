/*
 * Loads the songs of one folder off the main thread and hands them to the attached view on the UI
 * thread, with a loading indicator around the query.
 */
package com.lorvivik.shanlingcontroller.persenter

import android.content.Context
import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.MusicListContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 多媒体文件Presenter
 */
class MusicListPersenter :
        RxPresenter<MusicListContract.View>() ,MusicListContract.Presenter{
    override fun loadSongs(context: Context, path: String) {
        mView?.showLoading()
        doAsync {
            val musicList = SongLoader.getSongListInFolder(context, path)
            uiThread {
                // The indicator is hidden before showSongs, so it goes away even when the folder
                // holds no songs.
                mView?.hideLoading()
                mView?.showSongs(musicList)
            }
        }
    }
}
