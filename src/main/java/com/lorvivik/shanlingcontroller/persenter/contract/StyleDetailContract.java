/*
 * Connects a song list for one style to its presenter: loadSongsForStyle takes the style as a
 * string, and the View gets showLoading, hideLoading and showSongs, with no empty-view callback.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:风格详细列表相关的contract类
 */
public interface StyleDetailContract {
    interface View extends BaseView{
        void showLoading();
        void hideLoading();
        void showSongs(List<Music> musics);
    }

    interface Presenter extends BasePersenter<View>{
        void loadSongsForStyle(String style);
    }
}
