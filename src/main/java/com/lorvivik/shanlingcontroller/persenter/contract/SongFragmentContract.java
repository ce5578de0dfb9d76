/*
 * Connects the local song list to its presenter: loadSongs takes only an isReload flag, and the
 * View declares loading and hiding callbacks, showSongs for Music items, and an empty-view
 * callback.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:本地音乐contract类
 */
public interface SongFragmentContract {
    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showSongs(List<Music> songs);

        void setEmptyView();
    }


    interface Presenter extends BasePersenter<View> {

        void loadSongs(boolean isReload);


    }
}
