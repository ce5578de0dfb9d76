/*
 * Appends log text to .log files in one directory. It rotates to a new timestamp-named file when
 * no file is open yet or the current one has reached 1 MiB. getNewLogFile lists the directory,
 * sorts the files by modification time and deletes the oldest ones before createNewLogFile makes
 * the next file. The only state is the directory and the file being written, so a new instance
 * opens a fresh file on its first write.
 */
package com.zentalia.lpvrlog.file;

import android.text.TextUtils;

import com.zentalia.lpvr.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @desc 管理log日志文件
 */
public class LogFileManager {

    //log文件存储的路径
    private String mLogFileDir;
    //当前正在写入的 log 文件
    private File mCurrentLogFile;
    //最多保存的日志文件数
    private static final int LOG_FILES_MAX_NUM = 10;
    //每个文件限制的大小，1M
    private static final int LOG_FILE_MAX_SIZE = 1024 * 1024;
    private static SimpleDateFormat dateFileFormat = new SimpleDateFormat
            ("yyyyMMddHHmmss", Locale.getDefault());

    public LogFileManager(String logPath) {
        mLogFileDir = logPath;
    }

    //文件过滤器
    private FileFilter fileFilter = new FileFilter() {
        // The suffix match ignores case, so .LOG files are counted and pruned too.
        public boolean accept(File pathname) {
            if (pathname.getName().toLowerCase().endsWith(".log")) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * 写入文件日志
     *
     * @param log log日志
     */
    public void writeLog2File(String log) {
        // The size is checked before writing, so a file can exceed 1 MiB by the length of its
        // final write; a file of exactly 1,048,576 bytes triggers a new one.
        if (mCurrentLogFile == null || mCurrentLogFile.length() >= LOG_FILE_MAX_SIZE) {
            //当前log文件不存在，或者文件大小达到文件上线，那么需要create一个新的log文件，
            mCurrentLogFile = getNewLogFile();
        }
        // Stays null when the directory is empty or file creation fails, and in that case the text
        // is dropped.
        if (mCurrentLogFile != null) {
            //写入到文件
            FileUtil.writeFile(mCurrentLogFile.getPath(), log, true);
        }
    }

    /**
     * 获取一个全新的log文件
     *
     * @return
     */
    private File getNewLogFile() {
        if (TextUtils.isEmpty(mLogFileDir)) return null;
        //首先判断log文件的存放路径是否存在，如果不存在则创建一个
        File logPath = new File(mLogFileDir);
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        //取得log文件目录下所有的log后缀文件列表
        File[] logFiles = new File(mLogFileDir).listFiles(fileFilter);
        // listFiles returns null if the path is not a directory or cannot be read; that case is
        // handled the same as an empty directory.
        if (logFiles == null || logFiles.length == 0) {
            //目录下没有log文件，说明一个log文件都没有，直接创建一个
            return createNewLogFile();
        } else {
            //排序所有log文件，最新的日志在列表最后一项
            List<File> sortedFiles = sortFiles(logFiles);
            // The oldest files are deleted so that, after the new file is created, at most 10 exist.
            // Example: 11 files, delete 2, create 1, leaving 10.
            if (logFiles.length >= LOG_FILES_MAX_NUM && sortedFiles != null) {
                //当log文件的总数达到LOG_FILES_MAX_NUM，把最早的log文件删除
                for (int i = 0; i <= logFiles.length - LOG_FILES_MAX_NUM; i++) {
                    FileUtil.deleteFile(sortedFiles.get(i));
                }
            }
            //create一个新的log文件
            return createNewLogFile();
        }
    }

    /**
     * 创建新的log文件
     * @return
     */
    private File createNewLogFile() {
        if (TextUtils.isEmpty(mLogFileDir)) return null;
        File file = null;
        // Names are made from the creation time in seconds under the default locale.
        String logFileName = new SimpleDateFormat
                ("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".log";
        //create一个新的文件
        file = FileUtil.createFile(mLogFileDir + File.separator + logFileName);
        return file;
    }

    /**
     * 文件按修改时间从早到晚排序
     *
     * @param files
     * @return
     */
    private List<File> sortFiles(File[] files) {
        if (files == null || files.length == 0) return null;
        // Arrays.asList is backed by the array, so the sort also reorders logFiles.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileComparator());
        return fileList;
    }

    /**
     * 文件排序比较器
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Orders files by ascending modification time, so index 0 is the oldest and is deleted
            // first.
            if (lhs.lastModified() < rhs.lastModified()) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
