/*
 * Covers an OTA update screen. The presenter asks for the latest version by an int type and the
 * local version string, downloads from a URL to a path, and starts one of two update routines with
 * a Context and a file path. The View receives the version result, the download and update
 * outcomes, and update progress as a float.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import android.content.Context;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:OTA相关contract类
 */
public interface OTAContract {
    interface View extends BaseView{
        void Islatestversion();
        void getLatestversionSuccess(String version,String description);
        void getLatestversionFaild();
        void onProgress(float progress);
        void onOTASuccess();
        void onOTAFaild();
        void onDawnload(String path);
        void onDownloadSuccess();
        void onDownloadFaild();
    }
    interface Presenter extends BasePersenter<View>{
        void getLatestversion(int type,String localVersion);
        void startUS1OTA(Context context,String path);
        void StartUS1IOTA(Context context, String path);
        void download(String url,String path);
    }
}
