/*
 * Connects a screen of remote folders to its presenter: loadFolders takes no arguments, and
 * results arrive as BluzManagerData.RemoteMusicFolder items, with loading, hiding and empty-view
 * callbacks around them.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.actions.ibluz.manager.BluzManagerData;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:设备文件夹Contract类
 */
public interface DeviceFoldersContract {
    interface View extends BaseView {

        void showFolders(List<BluzManagerData.RemoteMusicFolder> folders);

        void showLoading();

        void hideLoading();

        void showEmptyView();

    }


    interface Presenter extends BasePersenter<DeviceFoldersContract.View> {


        void loadFolders();


    }
}
