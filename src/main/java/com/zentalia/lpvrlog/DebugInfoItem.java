/*
 * Holds one shared set of logging settings: the root log folder, whether logging is on, whether
 * logs go to files, and which tags to leave out. It also builds the App and Crash folder paths
 * under a Logs folder in that root.
 */
package com.zentalia.lpvrlog;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印日志设置项
 */
public class DebugInfoItem implements Serializable {
    private static final String AppLogDirName = "App";
    private static final String CrashLogDirName = "Crash";

    /**
     * Created eagerly; the private constructor leaves getmInstance as the only way to obtain it.
     */
    private static DebugInfoItem mInstance = new DebugInfoItem();

    //设置日志根目录
    private String rootLogPath = "";

    //是否需要打印log,默认需要
    private boolean bDebug = true;

    //是否需要打印log到文件,默认不需要
    private boolean bCustomLog = false;

    // 需要过滤打印的log tag列表
    private List<String> mTags = new ArrayList<>();

    private DebugInfoItem() {
    }

    public static DebugInfoItem getmInstance(){
        return mInstance;
    }

    public void setRootLogPath(String rootLogPath) {
        this.rootLogPath = rootLogPath;
    }

    public String getRootLogPath(){
        return this.rootLogPath;
    }

    public String getAppLogDirPath(){
        if (TextUtils.isEmpty(rootLogPath)){
            return "";
        }
        // Takes the last character (or the whole one-character path) so a separator is added only
        // when the root lacks a trailing one, e.g. both /sdcard and /sdcard/ give
        // /sdcard/Logs/App.
        String path_last_char = rootLogPath.length() == 1 ? rootLogPath:rootLogPath.substring( rootLogPath.length()-1 );
        boolean contain = path_last_char.contains(File.separator);
        if ( contain ){
            return rootLogPath+"Logs"+File.separator+AppLogDirName ;
        }else{
            return rootLogPath+File.separator+"Logs"+File.separator+AppLogDirName ;
        }
    }

    /**
     * Built the same way as the App path, ending in Logs then Crash; an empty root gives an empty
     * string.
     */
    public String getCrashLogDirPath(){
        if (TextUtils.isEmpty(rootLogPath)){
            return "";
        }
        String path_last_char = rootLogPath.length() == 1 ? rootLogPath:rootLogPath.substring( rootLogPath.length()-1);
        boolean contain = path_last_char.contains(File.separator);
        if (contain){
            return rootLogPath+"Logs"+File.separator+CrashLogDirName ;
        }else{
            return rootLogPath+File.separator+"Logs" +File.separator+CrashLogDirName ;
        }
    }

    public boolean isbDebug() {
        return bDebug;
    }

    public void setbDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }

    public boolean isbCustomLog() {
        return bCustomLog;
    }

    public void setbCustomLog(boolean bCustomLog) {
        this.bCustomLog = bCustomLog;
    }

    /**
     * Returns the stored list itself, so changes made by callers alter which tags are filtered.
     */
    public List<String> getmTags() {
        return mTags;
    }

    public void setmTags(List<String> mTags) {
        this.mTags = mTags;
    }

    public void addLogTag(String tag){
        // setmTags may have stored null, so the list is recreated before adding; duplicate tags
        // are kept.
        if ( this.mTags == null ){
            this.mTags = new ArrayList<>( );
        }
        this.mTags.add( tag );
    }

}
