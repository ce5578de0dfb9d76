/*
 * Sets up process-wide state when the application starts: it publishes the instance in a static
 * field, derives a project name from the package name, points the logging library at an
 * app-specific external log directory and logs the installed version. It then registers lifecycle
 * callbacks that count started activities and report foreground and background moves to one
 * optional listener, which setAppStateListener can set at any time.
 */
package com.zentalia.lpvr.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.zentalia.lpvr.lpvrlistener.AppStateListener;
import com.zentalia.lpvrlog.DebugInfoItem;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.Objects;

public class BaseCoreApplication extends Application {
    private static final String TAG = "BaseCoreApplication";
    /**
     * Assigned at the start of onCreate; it is null until the application object has been created.
     */
    public static BaseCoreApplication mInstance;
    public String mPackageName = "com.zentalia.lpvr";
    public String mProject = "lpvr";
    private AppStateListener mAppStateListener;

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        
        mInstance = this;
        mPackageName = getPackageName();
        // The project name is the last dot-separated part of the package name. For example,
        // "com.zentalia.lpvr" gives "lpvr", so logs go to the "lpvrLog" directory.
        String[] pn = mPackageName.split("\\.");
        if (pn != null && pn.length != 0) {
            mProject = pn[pn.length - 1];
        }
        // getExternalFilesDir returns null when external storage is unavailable; requireNonNull
        // then throws and onCreate fails before logging is set up.
        String absolutePath = Objects.requireNonNull(this.getExternalFilesDir(mProject + "Log")).getAbsolutePath();
        DebugInfoItem debugInfoItem = DebugInfoItem.getmInstance();
        debugInfoItem.setbDebug(true);
        debugInfoItem.setbCustomLog(false);
        debugInfoItem.setRootLogPath(absolutePath);
        PrintLogsUtil.init(this.getApplicationContext(), debugInfoItem);
        // Stays empty if the package lookup fails, so the start-up log line is still written.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(mPackageName,
                    0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e( TAG,"getVersionName error = "+e.getMessage());
        }
        PrintLogsUtil.i(TAG, mPackageName + " 打开， versionName = " + versionName);
    
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (null==activity){
                    return;
                }
                PrintLogsUtil.i(TAG,"current activety = "+activity.toString());
            }
        
            @Override
            public void onActivityStarted(Activity activity) {
                // count holds the number of started but not yet stopped activities; the step from
                // 0 to 1 is the first visible activity, so foreground is reported once per
                // transition, not once per activity.
                if (count++ == 0) {
                    PrintLogsUtil.i(TAG,"App Foreground");
                    if (null != mAppStateListener) {
                        mAppStateListener.onForeground();
                    }
                }
            }
        
            @Override
            public void onActivityStopped(Activity activity) {
                // Background is reported only when count drops back to 0; when one activity
                // replaces another, the new one starts before the old one stops, so count stays
                // above 0.
                if (--count == 0) {
                    PrintLogsUtil.i(TAG,"App Background");
                    if (null != mAppStateListener) {
                        mAppStateListener.onBackground();
                    }
                }
            }
        
            @Override
            public void onActivityResumed(Activity activity) {
            }
        
            @Override
            public void onActivityPaused(Activity activity) {
            }
        
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
    private int count;
    public void setAppStateListener(AppStateListener appStateListener) {
        mAppStateListener = appStateListener;
    }

}
