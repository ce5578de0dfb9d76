/*
 * Pairs an album list screen with its presenter: loadAlbums takes a keyword string, and the View
 * declares showAlbums for the Album list, plus loading, hiding and empty-view callbacks.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.Album;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:专辑相关contract类
 */
public interface AlbumFragmentContract {
    interface View extends BaseView{

        void showLoading();

        void hideLoading();

        void showAlbums(List<Album> albums);

        void setEmptyView();
    }
    interface Presenter extends BasePersenter<View>{

        void loadAlbums(String keyWord);


    }
}
