/*
 * Connects a screen of CUE files to its presenter: loadCUEFiles takes no arguments, so the
 * presenter must find the files itself, and the View gets CUEFileBean items through showFiles,
 * plus loading and empty-view callbacks.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.CUEFileBean;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import java.util.List;

/**
 *Describe:CUe文件相关的contract类
 */
public interface CUEFragmentContract{
    interface View extends BaseView {

        void showLoading();

        void hideLoading();

        void showFiles(List<CUEFileBean>cueFileBeens);

        void setEmptyView();
    }


    interface Presenter extends BasePersenter<CUEFragmentContract.View> {

        void loadCUEFiles();


    }
}
