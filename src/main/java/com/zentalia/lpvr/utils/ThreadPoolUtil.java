package com.zentalia.lpvr.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The voice client's threads: a cached pool for short jobs, and one thread each for playing,
 * speaking, the downchannel, BLE writes, the SPP reader and firmware downloads. Events go out one after the
 * other on a single thread, so each waits for the one before it.
 */
public class ThreadPoolUtil {
    private static ThreadPoolUtil instance;
    private final ExecutorService cached = Executors.newCachedThreadPool();
    private final ExecutorService play = Executors.newSingleThreadExecutor();
    private final ExecutorService speak = Executors.newSingleThreadExecutor();
    private final ExecutorService downchannel = Executors.newSingleThreadExecutor();
    private final ExecutorService sendEvent = Executors.newSingleThreadExecutor();
    private final ExecutorService sendData2Ble = Executors.newSingleThreadExecutor();
    private final ExecutorService sppRead = Executors.newSingleThreadExecutor();
    private final ExecutorService otaDownload = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolUtil getInstance() {
        if (instance == null) instance = new ThreadPoolUtil();
        return instance;
    }

    public ExecutorService getCachedThread() {
        return cached;
    }

    public ExecutorService getPlayThread() {
        return play;
    }

    public ExecutorService getSpeakThread() {
        return speak;
    }

    public ExecutorService getDownchannelThread() {
        return downchannel;
    }

    public ExecutorService getSendEventThread() {
        return sendEvent;
    }

    public ExecutorService getSendData2BleThread() {
        return sendData2Ble;
    }

    public ExecutorService getSppReadThread() {
        return sppRead;
    }

    public ExecutorService getOtaDownloadThread() {
        return otaDownload;
    }
}
