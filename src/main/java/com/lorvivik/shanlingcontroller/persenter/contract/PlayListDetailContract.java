/*
 * Connects a detail song list to its presenter, which loads songs either for an Album or for an
 * Artist. Both requests report through the same showSongs callback, so the call alone does not
 * tell the View which request produced the list.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.Album;
import com.lorvivik.shanlingcontroller.bean.Artist;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:歌单详细列表相关的contract类
 */
public interface PlayListDetailContract {
    interface View extends BaseView{
        void showLoading();
        void hideLoading();
        void showSongs(List<Music>musics);

    }

    interface Presenter extends BasePersenter<View>{
        void loafSongsForAlbum(Album album);
        void loadSongsForArtist(Artist artist);
    }
}
