/*
 * Connects a history song list to its presenter: loadSongs takes a Context and an int limit, and
 * the View declares loading, hiding, showSongs for Music items and an empty-view callback.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import android.content.Context;

import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:历史歌单contract类
 */
public interface HistoryMusicContract{
    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showSongs(List<Music> songs);

        void setEmptyView();
    }


    interface Presenter extends BasePersenter<View> {

        void loadSongs(Context context, int limit);


    }
}
