/*
 * Loads the device's folder list from DeviceMusicManager on the calling thread and shows it, with
 * an empty view when there are none.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.actions.ibluz.manager.BluzManagerData;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.persenter.contract.DeviceFoldersContract;

import java.util.List;

public class DeviceFoldersPersenter extends RxPresenter<DeviceFoldersContract.View> implements DeviceFoldersContract.Presenter {


    @Override
    public void loadFolders() {
        if (mView == null)
            return;
        mView.showLoading();
        List<BluzManagerData.RemoteMusicFolder> folders = DeviceMusicManager.getInstance().getFolderInfos();
        mView.showFolders(folders);
        // The empty list is still passed to showFolders before the empty view is shown.
        if (folders.size() == 0) {
            mView.showEmptyView();
        }
        mView.hideLoading();

    }

}
