/*
 * Loads every style in the background and, on the UI thread, hides the loading indicator and then
 * shows either the style list or, for an empty result, the empty view.
 */
package com.lorvivik.shanlingcontroller.persenter

import com.lorvivik.shanlingcontroller.music.player.SongLoader
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class StylePresenter :
        RxPresenter<StyleFragmentContract.View>() ,StyleFragmentContract.Presenter{
    override fun loadStyles() {
        mView?.showLoading()
        doAsync {
            val allStyles = SongLoader.allStyles
            uiThread {
                mView?.hideLoading()
                if (allStyles.size > 0) {
                    mView?.showStyles(allStyles)
                } else {
                    mView?.setEmptyView()
                }
            }
        }
    }
}
