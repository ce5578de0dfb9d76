/*
 * Downloads a project's OTA files one URL at a time on a dedicated thread, resuming partial
 * transfers with HTTP byte ranges, and then checks every non-JSON file's MD5 against the text of
 * the downloaded .json manifest. download() fills pendingUrls and the counters. Each queue step
 * takes the head URL, learns its length, preallocates a .tmp file and calls resumeDownload(),
 * which streams the bytes, records the offset in a .cache file, renames the result and drops the
 * URL, and then the step resubmits itself until verifyDownload() runs. The single instance shares
 * the queue, callback, tempFile, manifest text and pause/cancel flags across these calls, and
 * keeps per-project records as JSON under "ota_local_notepad".
 */
package com.zentalia.lpvr.blelib.ota.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.lpvrbean.OtaEntity;
import com.zentalia.lpvr.lpvrcallback.DownloadCallback;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OTADownloadManager {
    private static final String TAG = "OTADownloadManager";
    /**
     * 下载文件夹名
     */
    private static final String DEF_DOWNLOAD_DIR = "ota";
    /**
     * Created once under the class lock in getInstance, so the Context from the first call is the
     * one kept for preferences and storage paths.
     */
    private static OTADownloadManager instance;
    private Context context;
    /**
     * 本地OTA信息
     */
    private HashMap<String, OtaEntity> entityMap = new HashMap<>();
    /**
     *缓存文件夹
     */
    private String cacheDir;
    private DownloadCallback callback;
    /**
     * Full text of the last downloaded .json file, with "\n" after each line; it is set only in
     * resumeDownload, and verifyDownload searches it for each file's MD5.
     */
    private String manifestJson;
    /**
     * URLs still to fetch; index 0 is the one in progress, removed only after a complete 206
     * transfer and cleared entirely on any failure.
     */
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Divisor in updateProgress, taken from the entity's file count.
     */
    private int totalFileCount;
    /**
     * Counts .bin/.ota/.bfu transfers started, so it is 1 while the first firmware file downloads.
     */
    private int currentFileIndex;
    /**
     * Checked between buffer reads in resumeDownload; resetFlags clears it when a transfer ends,
     * so it affects only the transfer running when it was set.
     */
    private boolean paused;
    private boolean cancelled;
    /**
     * The .tmp target of the current URL, assigned in checkDownloadQueue before resumeDownload
     * seeks into it and renames it.
     */
    private File tempFile;

    /* 获取文件名 */
    private String fileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /* 添加进队列，自动调用checkDownloadQueue递归下载接口 */
    public void download(OtaEntity otaEntity, DownloadCallback callback) {
        // A null entity is reported through the callback and leaves the queue and counters
        // untouched.
        if (otaEntity == null) {
            PrintLogsUtil.e(TAG,"OTADownloadError : otaentity is null");
            if (callback != null) {
                callback.onFail(new Exception("OtaEntity is null"));
            }
        }else{

            // Replaces any earlier callback, so progress, failure and success of later steps all
            // go to this one.
            this.callback = callback;
            //获取所有文件的url
            pendingUrls.addAll(otaEntity.getFirmwareUrl());
            totalFileCount = otaEntity.getOtaFileCount();
            currentFileIndex = 0;
            //开始下载
            checkDownloadQueue(otaEntity);
        }
    }

    /**
     * Ends with a separator so getFilePath can append a bare file name.
     */
    private String projectDir(String project) {
        return getCacheDirectory() + File.separator + project + File.separator;
    }

    public void clearProjectFiles(String project) {
        deleteRecursively(new File(projectDir(project)));
    }

    /**
     * Deletes files, recurses into subdirectories, then removes the emptied directory; a missing
     * path or a plain file is left as is.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    /* 检查下载队列，递归执行 */
    private void checkDownloadQueue(final OtaEntity otaEntity) {
        // Each step is a new task on the OTA download thread, and the next one is submitted only
        // from the finally block after a step without exception, so URLs are fetched strictly in
        // order.
        ThreadPoolUtil.getInstance().getOtaDownloadThread().execute(new Runnable() {
            @Override
            public void run() {
                if (otaEntity == null) {
                    PrintLogsUtil.e(TAG,"checkDownloadQueue error : otaentity is null");
                } else {
                    // all downloaded and verify
                    if (pendingUrls == null || pendingUrls.isEmpty()) {
                        // An empty queue means every URL has been handled, so the files are
                        // checked now.
                        verifyDownload(otaEntity);
                    } else {
                        String url = pendingUrls.get(0);
                        boolean failed = false;
                        try {
                            Request request = new Request.Builder()
                                .url(url)
                                .build();
                            // This first request carries no Range header; it is used only for the
                            // content length, and its body is closed right after.
                            Call call = ClientUtil.getInstance().getLongTimeoutClient().newCall(request);
                            Response response = call.execute();
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                if (response.isSuccessful()) {
                                    long totalLength = responseBody.contentLength();
                                    closeQuietly(responseBody);
                                    FilePoint filePoint = new FilePoint(url, projectDir(otaEntity.getProject()), fileNameFromUrl(url));
                                    tempFile = new File(filePoint.getDirectory(), filePoint.getFileName() + ".tmp");
                                    if (!tempFile.getParentFile().exists()) {
                                        tempFile.getParentFile().mkdirs();
                                    }
                                    RandomAccessFile download = new RandomAccessFile(tempFile, "rw");
                                    try {
                                        // Preallocates the full length so resumeDownload can seek
                                        // to any offset and write in place.
                                        download.setLength(totalLength);// 预分配空间
                                    } finally {
                                        closeQuietly(download);
                                    }
                                    // Passes the last byte index because a Range end is inclusive;
                                    // a 1000-byte file gives "bytes=0-999".
                                    resumeDownload(filePoint, totalLength - 1);// 开始下载
                                } else {
                                    closeQuietly(responseBody);
                                    throw new IOException("Unexpected response code " + response.code());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including an IOException rethrown by resumeDownload,
                            // ends the whole job: the queue is emptied, onFail runs once, and no
                            // further step is submitted.
                            e.printStackTrace();
                            failed = true;
                            pendingUrls.clear();
                            if (callback != null) {
                                callback.onFail(e);
                            }
                        } finally {
                            // 继续检查下载队列
                            if (!failed) {
                                checkDownloadQueue(otaEntity);
                            }
                        }
                    }
                }
            }
        });
    }
    /* 进行下载工作 */
    public void resumeDownload(FilePoint filePoint, long totalLength) {
        if (filePoint == null) {
            return;
        }
        // Stays 0 unless the cache file holds a parseable offset.
        long startIndex = 0;
        File cache = new File(filePoint.getDirectory(), filePoint.getFileName() + ".cache");// 缓存文件
        RandomAccessFile downloadCache = null;
        InputStream is = null;
        RandomAccessFile download = null;
        ResponseBody responseBody = null;
        try {
            // Mode "rwd" writes content synchronously, so the recorded offset survives a crash;
            // opening creates the file, and a new empty one gives null from readLine below,
            // leaving the start at 0.
            downloadCache = new RandomAccessFile(cache, "rwd");
            // Only these extensions advance currentFileIndex and report progress; .json and other
            // files download without progress.
            boolean isBinFile = filePoint.getUrl().toLowerCase().endsWith(".bin")
                    || filePoint.getUrl().toLowerCase().endsWith(".ota")
                    || filePoint.getUrl().toLowerCase().endsWith(".bfu");
            if (isBinFile) {
                currentFileIndex++;
            }
            if(cache.exists()){// 续传
                String currentRange = downloadCache.readLine();
                System.out.println("===" + currentRange + "===");
                if (currentRange != null) {
                    try {
                        // Parsed as an int; text that does not parse leaves the start at 0 and the
                        // file is fetched from its beginning.
                        startIndex = Integer.parseInt(currentRange.trim());
                    } catch (NumberFormatException npe) {
                        npe.printStackTrace();
                    }
                }
            }

            // With start 400 and totalLength 999 this gives "bytes=400-999".
            String range = "bytes=" + startIndex + "-" + totalLength;// 设置范围，格式为Range：bytes x-y;
            Request request = new Request.Builder()
                .header("RANGE", range)
                .url(filePoint.getUrl())
                .build();
            Call call = ClientUtil.getInstance().getLongTimeoutClient().newCall(request);
            Response response = call.execute();
            // 206,请求部分资源（断点续传),根据Range，返回206
            responseBody = response.body();
            if (responseBody == null) {
                return;
            }
            // Only a partial-content reply is accepted; a server that ignores Range and answers
            // 200 ends in the IOException below.
            if (response.code() == 206) {
                is = responseBody.byteStream();
                download = new RandomAccessFile(tempFile, "rw");
                // Seeking to startIndex puts resumed bytes right after those already written to
                // the preallocated file.
                download.seek(startIndex);// 定位
                int len = 0;
                byte[] buf = new byte[1024 * 4];
                int cumulativeLen = 0;
                while ((len = is.read(buf)) > 0) {
                    // Cancel deletes the cache so the next attempt starts at byte 0; returning
                    // normally leaves the URL at the head, and the queue step sees no exception
                    // and submits itself again.
                    if(cancelled){
                        closeQuietly(downloadCache, is, responseBody);
                        deleteFiles(cache);
                        resetFlags();
                        return;
                    }else if (paused) {
                        closeQuietly(downloadCache, is, responseBody);// 关闭资源
                        resetFlags();
                        return;
                    }
                    download.write(buf, 0, len);
                    cumulativeLen += len;
                    if (isBinFile) {
                        // Fraction of this file; start 400 plus 100 new bytes of a 1000-byte file
                        // gives 500/1000 = 0.5.
                        updateProgress(((cumulativeLen + startIndex) * 1.0f / (totalLength + 1)));
                    }
                    // The offset is rewritten from position 0 each time; a growing decimal number
                    // never gets shorter, so no stale digits remain after it.
                    downloadCache.seek(0);
                    byte[] newbuf = ("" + (cumulativeLen + startIndex)).getBytes("UTF-8");
                    downloadCache.write(newbuf); //记录当前下载点
                }
                closeQuietly(downloadCache, is, download, responseBody);// 关闭资源
                // Removing the cache after a full transfer makes a later download of the same name
                // start from 0.
                deleteFiles(cache);
                File logFile = new File(filePoint.getDirectory(), filePoint.getFileName());
                tempFile.renameTo(logFile);// 下载完成,重命名文件
                // A .json URL is treated as the manifest; a later .json in the same job replaces
                // the stored text.
                if(filePoint.getUrl().toLowerCase().endsWith(".json")){
                    FileInputStream manifestIn = new FileInputStream(logFile);
                    try {
                        manifestJson = readText(manifestIn);
                    } finally {
                        closeQuietly(manifestIn);
                    }
                    System.out.println(manifestJson);
                }
                // The only place a URL leaves the queue, after the whole range was written and the
                // file renamed.
                pendingUrls.remove(0);
                resetFlags();
            }else{
                resetFlags();
                throw new IOException("Unexpected response code " + response.code());
            }

        }catch(IOException ioe){
            // 原样抛给调用方
            throw OTADownloadManager.<RuntimeException>sneakyThrow(ioe);
        } finally {
            closeQuietly(downloadCache, is, download, responseBody);
        }
    }

    private void updateProgress(float file) {
        if (callback != null) {
            // Completed files plus this file's share: with 3 files, index 2 and fraction 0.5 this
            // is 1/3 + 0.5/3 = 0.5.
            float allFile = 1.0f / totalFileCount * (currentFileIndex-1) + (file / totalFileCount);
            PrintLogsUtil.i(TAG,"updateDownloadProgress = "+String.valueOf(allFile));
            if(allFile < 0){
                allFile = 0f;
            }
            callback.onProgress(allFile);
        }
    }

    private void verifyDownload(@Nullable OtaEntity otaEntity) {
        boolean verified = true;
        // Walks the entity's own URL list, since pendingUrls is empty by now.
        for (String url : otaEntity.getFirmwareUrl()) {
            if (!url.toLowerCase().endsWith(".json")) {
                String secondLocalPath = getFilePath(otaEntity.getProject(), url);
                File secondFile = new File(secondLocalPath);
                // The MD5 string only has to occur somewhere in the manifest text, and contains()
                // is case-sensitive, so the letter case must match.
                String encryptMD5ToString = MD5Filter.getFileMD5(secondFile);
                System.out.println(encryptMD5ToString);
                if (TextUtils.isEmpty(encryptMD5ToString) || manifestJson == null
                        || !manifestJson.contains(encryptMD5ToString)) {
                    // The loop keeps going after a mismatch, so every mismatched file is deleted
                    // before the single onFail.
                    secondFile.delete();
                    verified = false;
                }
            }
        }
        if (!verified) {
            PrintLogsUtil.e(TAG, "verifyDownload error : file md5 mismatch");
            if (callback != null) {
                callback.onFail(new Exception("OTA file md5 mismatch"));
            }
            return;
        }
        // The flag is set before saving, so the stored record shows a finished download.
        otaEntity.setDownloadSuccess(true);
        /* 下载完成，存入SharedPreferences中 */
        saveOtaEntity(otaEntity);
        if(callback != null)
            callback.onSuccess("");
    }

    /* 获取本地文件路径 */
    public String getFilePath(String project, String url) {
        return projectDir(project) + fileNameFromUrl(url);
    }

    /**
     * Appends "\n" after every line, so line endings come back uniform; read errors are printed
     * and the text read so far is returned, and the caller closes the stream.
     */
    private String readText(InputStream inputStream) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder("");
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /* 持久化至SharedPreferences */
    private void persistEntities() {
        // The whole map is serialized on each change; apply() writes the preferences
        // asynchronously.
        String savedata = GsonCore.toJson(entityMap);
        PrintLogsUtil.i(TAG,"saveOTALocalNotepad : " + savedata);
        SharedPreferences.Editor editor = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        editor.putString("ota_local_notepad", savedata);
        editor.apply();
    }

    /* 添加otaEntity并保存至 ota_local_notepad */
    public void saveOtaEntity(OtaEntity otaEntity) {
        if (otaEntity == null) {
            PrintLogsUtil.e(TAG,"setEntityHashMap otaEntity is null");
        } else {
            // Keyed by project, so a newer entity for the same project replaces the old one.
            entityMap.put(otaEntity.getProject(), otaEntity);
            persistEntities();
        }
    }

    /* 移除otaEntity */
    public void removeOtaEntity(OtaEntity otaEntity) {
        if (otaEntity == null) {
            PrintLogsUtil.e(TAG,"removeEntityHashMap otaEntity is null");
        } else {
            entityMap.remove(otaEntity.getProject());
            persistEntities();
        }
    }

    /* 获取本地OTA信息    ota_local_notepad*/
    /** Forgets an update: its record and its downloaded files. */
    public void clearDownloadRecord(OtaEntity otaEntity) {
        // The record is removed before the project's directory is deleted.
        removeOtaEntity(otaEntity);
        clearProjectFiles(otaEntity.getProject());
    }

    /**
     * Replaces the in-memory map with the stored one when the key holds non-empty text, otherwise
     * returns the current map; the returned map is the live field that later saves and removals
     * change.
     */
    public HashMap<String, OtaEntity> getOtaLocalNotepad() {
        SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
        if (preferences.contains("ota_local_notepad")) {
            String data = preferences.getString("ota_local_notepad", "");
            System.out.println(data);
            if (!TextUtils.isEmpty(data)) {
                entityMap = GsonCore.fromModelJson(data, new TypeToken<HashMap<String, OtaEntity>>() {
                });
            }
        }
        return entityMap;
    }

    /**
     * Resolved once and cached; requireNonNull throws when the external files directory is
     * unavailable.
     */
    private String getCacheDirectory() {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = Objects.requireNonNull(context.getExternalFilesDir(DEF_DOWNLOAD_DIR)).getAbsolutePath();
        }
        return cacheDir;
    }

    //使用单例,构造函数传入Context值
    public static OTADownloadManager getInstance(@NonNull Context context) {
        // The Context passed after the first call is not used.
        if (instance == null) {
            synchronized (OTADownloadManager.class) {
                if (instance == null) {
                    instance = new OTADownloadManager(context);
                }
            }
        }
        return instance;
    }

    //构造函数,生成一个HashMap
    private OTADownloadManager(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Closes in order; an IOException from one close ends the loop and is printed, and the finally
     * block nulls only the array slots, not the caller's variables.
     */
    private void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable c : closeables) {
                if (c != null) {
                    c.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }

    private void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    private void resetFlags() {
        paused = false;
        cancelled = false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
