/*
 * Checks a runtime permission against the application instance. If it is already granted,
 * onGranted runs synchronously.
 */
package com.zentalia.lpvr.avslib;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.zentalia.lpvr.app.BaseCoreApplication;
import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;
import com.zentalia.lpvr.lpvrlistener.RequestPermissionsListener;
import com.zentalia.lpvrlog.PrintLogsUtil;

public class LPAVSPermissionsManager{

    private RequestPermissionsListener permissionsListener;

    LPAVSPermissionsManager(){

    }

    public void setRequestPermissionsListener(RequestPermissionsListener permissionsListener){
        this.permissionsListener = permissionsListener;
    }

    public void requestPermission(String permission , RequestPermissionResultCallback callback){
        //如果具备权限...
        if (ContextCompat.checkSelfPermission(BaseCoreApplication.mInstance, permission)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }

        // Otherwise the permission and callback go to the registered listener. With no listener,
        // the request is only logged and the callback is never called.
        if (permissionsListener!=null){
            permissionsListener.onRequestPermission(permission , callback);
        }else {
            PrintLogsUtil.e("LPAVSPermissionsManager" ,"requestPermission error : RequestPermissionsListener is null");
        }
    }
}
