/*
 * Installs itself as the process-wide default uncaught-exception handler and writes a crash report
 * before ending the process. init stores the context, the log directory and the previous default
 * handler. On a crash, handleException gathers package version data and the fields declared on
 * Build into the info map. saveCrashInfoFile then writes those pairs, followed by the stack trace
 * and its cause chain, to a crash-timestamp.log file. The single instance is created eagerly, and
 * init must be called before a crash for the context and directory to be set.
 */
package com.zentalia.lpvrlog.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();
    /**
     * Settable through setTag.
     */
    public static String TAG = "crash";
    //保存设备信息、异常信息在crash文件夹下的天数，7天
    private final static int CRASH_LOG_SAVE_DAYS = 7;
    // 程序的Context对象
    private Context mContext;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<>();
    // 用于格式化日期,作为日志文件名的一部分
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");
    /**
     * Filled by collectDeviceInfo and read by saveCrashInfoFile. Entries stay between calls, and a
     * repeated key overwrites the earlier value.
     */
    private Map<String, String> info = new HashMap<>();
    /**
     * Directory for crash files, set by init.
     */
    private String CrashLogDir = "";

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {

        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context,String logDir) {
        mContext = context;
        CrashLogDir = logDir;
        // The previous handler has to be read before this instance replaces it; otherwise the
        // saved handler would be this object.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so any real exception is
        // written out here and never reaches the saved default handler.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Sleep一会后结束程序
            SystemClock.sleep(3000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集设备信息并保存错误信息.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 收集设备参数信息
        collectDeviceInfo(mContext);
        // 保存日志文件
        try {
            saveCrashInfoFile(ex);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public void collectDeviceInfo(Context ctx) {

        try {
            // This early return also skips the Build fields and the package name below, so nothing
            // is collected before init.
            if (mContext == null) {
                return;
            }
            PackageManager pm = mContext.getPackageManager();
            if (pm == null) {
                return;
            }
            // A missing package is only printed; the Build fields are still collected afterwards.
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                info.put("", "-----------------------------");
                info.put("versionName", versionName);
                info.put("versionCode", versionCode);
                info.put("versionPack", pi.packageName);
                info.put("", "-----------------------------");

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Field[] fields = Build.class.getDeclaredFields();
        if (fields == null) {
            return;
        }
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build's fields are static, so the object passed to get is ignored. A field that
                // cannot be read is printed and skipped.
                info.put(field.getName(), String.valueOf(field.get("")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        info.put("APP--PACK", mContext.getPackageName());
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件名称
     */
    private String saveCrashInfoFile(Throwable ex) {

        // Report layout: one key=value line per info entry with CRLF endings, then the full stack
        // trace, then each cause's trace in turn.
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : info.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        long timetamp = System.currentTimeMillis();

        String time = sdf.format(new Date());
        String fileName = "crash-" + time + ".log";
        fileName = fileName.replace(" ","");
        // The file is written only while external storage is mounted; otherwise, or on an I/O
        // error, null is returned.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            try {
                String path = CrashLogDir + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 前提是有SD卡
                File file = new File(path + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opened without append, so a crash in the same second as an earlier one replaces
                // that file.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setTag(String tag) {
        CrashHandler.TAG = tag;
    }

}
