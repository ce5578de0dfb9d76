/*
 * Connects a song list screen to its presenter: loadSongs takes a Context and an id string, and
 * the View gets showLoading, hideLoading and showSongs but has no separate empty-view callback.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import android.content.Context;

import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:音乐列表contract类
 */
public interface MusicListContract {

    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showSongs(List<Music> songs);
    }


    interface Presenter extends BasePersenter<MusicListContract.View> {

        void loadSongs(Context context, String id);

    }
}
