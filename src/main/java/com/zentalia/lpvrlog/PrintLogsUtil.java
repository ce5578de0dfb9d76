/*
 * Writes tagged log lines to files on one background thread, batching them in memory. init takes
 * the first non-null settings object and creates the file manager when the App log path is
 * non-empty. It also installs the crash handler when file logging is on; until init runs, every
 * level method returns at once. Each call passes the file-logging and tag-filter checks, then
 * queues an append task. The task formats the line, buffers it, and writes the buffer out once it
 * holds 10 lines or when flushLog runs.
 */
package com.zentalia.lpvrlog;

import android.content.Context;
import android.text.TextUtils;

import com.zentalia.lpvrlog.crash.CrashHandler;
import com.zentalia.lpvrlog.file.LogFileManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志输出工具类
 * */
public class PrintLogsUtil {

    /**debug输出级别**/
    private final static char VERBOSE = 'v';
    private final static char DEBUG = 'd';
    private final static char INFO = 'i';
    private final static char WARN = 'w';
    private final static char ERROR = 'e';

    private static LogFileManager sLogFileManager;

    /**
     * Used only inside tasks on the single log thread, so the timestamp is taken when the task
     * runs rather than when the level method was called.
     */
    private static SimpleDateFormat dateLogFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS" , Locale.getDefault());

    private static DebugInfoItem mDebugInfoItem = null ;

    /**
     * One worker thread runs the tasks in submission order, so the buffer and the file writes are
     * only ever touched from that thread.
     */
    private static ExecutorService sLogExecutor = Executors.newSingleThreadExecutor();

    private static final int CACHE_QUEUE_SIZE = 10;
    private static Queue<String> sMsgQueue = new ArrayBlockingQueue<>(CACHE_QUEUE_SIZE);

    public static void init( Context context , DebugInfoItem item ){
        if ( item == null ){
            return;
        }
        // Only the first non-null item is kept; it is stored before the path check, so a later
        // call cannot supply a path if this one had none.
        if ( mDebugInfoItem != null ){
            return;
        }
        mDebugInfoItem = item ;
        String appLogPath = item.getAppLogDirPath();
        if ( TextUtils.isEmpty(appLogPath) ){
            return;
        }
        sLogFileManager =new LogFileManager(appLogPath);
        if ( item.isbCustomLog() ){
            // Crash logging is set up only when file logging is enabled at init time.
            CrashHandler.getInstance().init( context , item.getCrashLogDirPath() );
        }
    }

    public static DebugInfoItem getmDebugInfoItem(){
        return mDebugInfoItem;
    }


    public static void i(String tag, String msg) {
        if (mDebugInfoItem == null ){
            return;
        }
        writeToFile(INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (mDebugInfoItem == null ){
            return;
        }
        writeToFile(DEBUG, tag, msg) ;
    }

    public static void e(String tag, String msg) {
        if (mDebugInfoItem == null ){
            return;
        }
        writeToFile(ERROR, tag, msg) ;
    }

    public static void v(String tag, String msg) {
        if (mDebugInfoItem == null ){
            return;
        }
        writeToFile(VERBOSE, tag, msg) ;
    }

    public static void w(String tag, String msg) {
        if (mDebugInfoItem == null ){
            return;
        }
        writeToFile(WARN, tag, msg) ;
    }

    /**
     * Returns true when the tag exactly matches an entry in the settings list; such tags are left
     * out of the file.
     */
    private static boolean isFilterTag(String tag ){
        if (mDebugInfoItem == null ){
            return false;
        }
        if ( tag == null || tag.length() == 0 ){
            return false;
        }
        List<String> mTags = mDebugInfoItem.getmTags();
        if ( mTags == null || mTags.size() == 0 ){
            return false;
        }
        int size = mTags.size();
        for ( int i = 0 ; i < size ; i++ ){
            if ( mTags.get(i).equals( tag ) ){
                return true;
            }
        }
        return false;
    }

    private static void writeToFile(final char type, final String tag, final String msg){
        if ( mDebugInfoItem == null || !mDebugInfoItem.isbCustomLog() ){
            return;
        }
        if ( isFilterTag( tag ) ){
            return;
        }
        writeToFileIfNeeded( type , tag , msg );
    }

    private static void writeToFileIfNeeded(final char type,final String tag,final String msg) {
        if (sLogFileManager == null) return;
        if (sLogExecutor == null) return;
        sLogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appendLog(type, tag, msg);
            }
        });
    }

    private static void appendLog(char type,String tag,String msg){
        String logStr = formatLog(type, tag, msg);
        sMsgQueue.add(logStr);

        // Flushing as soon as the buffer reaches its capacity of 10 empties it, so add is never
        // called on a full queue.
        if (sMsgQueue.size() >= CACHE_QUEUE_SIZE) {
            flushLogToFile();
        }
    }

    public static void flushLog(){
        // Runs after any appends already submitted, writing out a partial batch of fewer than 10
        // lines.
        sLogExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flushLogToFile();
            }
        });
    }

    private static void flushLogToFile(){
        if (sLogFileManager == null) return;
        StringBuilder sbContentToWrite = new StringBuilder();
        for (String item : sMsgQueue) {
            sbContentToWrite.append(item);
        }
        sLogFileManager.writeLog2File(sbContentToWrite.toString());
        // Cleared only after the batch has been handed to the file manager.
        sMsgQueue.clear();
    }

    private static String formatLog(char type, String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        // Produces lines like [timestamp] i/Tag: message followed by a newline, where the level is
        // the single-character constant.
        sb.append("[").append(dateLogFormat.format(new Date())).append("] ")
                .append(type).append("/").append(tag).append(": ")
                .append(msg).append("\n");
        return sb.toString();
    }

}
