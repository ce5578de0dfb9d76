/*
 * Connects a folder list screen to its presenter. Unlike the remote folder contract, loadFolders
 * needs a Context and returns FolderInfo items, with the same loading, hiding and empty-view
 * callbacks.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import android.content.Context;

import com.lorvivik.shanlingcontroller.bean.FolderInfo;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:文件夹Contract类
 */
public interface FoldersContract {
    interface View extends BaseView {

        void showFolders(List<FolderInfo> folders);

        void showLoading();

        void hideLoading();

        void showEmptyView();

    }


    interface Presenter extends BasePersenter<FoldersContract.View> {


        void loadFolders(Context context);


    }
}
