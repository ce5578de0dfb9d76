/*
 * Connects an artist list screen to its presenter: loadArtists takes a keyword string, and the
 * View receives Artist items through showArtists, with loading, hiding and empty-view callbacks,
 * the same shape as the album contract.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.Artist;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:艺术家相关contract类
 */
public interface SingerFragmentContract {
    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showArtists(List<Artist> artists);

        void setEmptyView();
    }


    interface Presenter extends BasePersenter<View> {

        void loadArtists(String keyWord);


    }
}
