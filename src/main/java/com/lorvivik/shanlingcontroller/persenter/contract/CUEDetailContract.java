/*
 * Links a screen listing Music items for one CUE file to its presenter: getMusics takes the cue
 * file's path, and the View declares loading, hiding, showSongs and empty-view callbacks.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:Cue详细列表相关的contract类
 */
public interface CUEDetailContract {

        interface View extends BaseView {

            void showLoading();

            void hideLoading();

            void showSongs(List<Music> songs);

            void setEmptyView();
        }


        interface Presenter extends BasePersenter<CUEDetailContract.View> {


            void getMusics(String cuePath);


        }
    }
