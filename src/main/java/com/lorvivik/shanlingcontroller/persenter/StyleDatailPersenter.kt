/*
 * Fetches the songs for one style name in the background and passes them to the view on the UI
 * thread, without a loading indicator.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.persenter.contract.StyleDetailContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class StyleDatailPersenter :
        RxPresenter<StyleDetailContract.View>() ,StyleDetailContract.Presenter{
    override fun loadSongsForStyle(style: String) {
        doAsync {
            val songsForStyle = SongLoader.getSongsForStyle(style)
            uiThread {
                // This asserts that the view is set when the result arrives.
                mView!!.showSongs(songsForStyle)
            }
        }
    }
}
