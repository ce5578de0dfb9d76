/*
 * Drives TrulyHandsfree speech recognition, which runs in native code, from Java. init copies the
 * bundled .raw assets into the app files directory, creates the shared Record and hands it to a
 * thread pool. It then runs the continuous recognition loop (runSample type 6) on the same pool.
 * runSample picks one of twelve modes by number. Its streaming modes open a native handle from
 * outputDir, feed audio buffers from the shared Record to a native pipe call while it is
 * recording, and close the handle afterwards. check is a push-style path that feeds
 * caller-supplied bytes through its own handle, and everything here relies on outputDir, so init
 * must run first.
 */
package com.veldenia.TrulyHandsfreeSDK;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.lpvrlistener.TrulyHandsfreeLintener;
import com.zentalia.lpvr.utils.StorageUtils;
import com.zentalia.lpvr.utils.ThreadPoolUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Console methods using the TrulyHandsfree native APIs.
 */
public class Console {
    private LPAVSManager avsManager;
    private boolean recognized;
    private TrulyHandsfreeLintener listener;
    /**
     * Shared audio source: init creates it, runSample starts it, reads buffers from it and stops
     * it.
     */
    private Record record;
    /**
     * Files directory path with a trailing slash, set by init and passed to every native build,
     * init and pipe call.
     */
    private String outputDir;
    /**
     * One-shot calls that take only the directory, used by runSample types 0 to 4.
     */
    public native void buildList(String path);
    public native void buildGrammar(String path);
    public native void buildIncremental(String path);

    public native void recogList(String path);
    public native void recogGrammar(String path);

    /**
     * These calls receive the Record object itself rather than single buffers; they are used by
     * types 8, 10 and 11.
     */
    public native void SpeakerVerification(String path, Record rec);
    /**
     * runSample treats a zero handle from this init as not opened. It feeds the handle one buffer
     * at a time, queries the result after the pipe returns 2 and then closes the handle.
     */
    public native long speakerIdentificationInit(short numabtypes, short numspkrs, String path);
    public native short speakerIdentificationPipe(long smanager, ByteBuffer buf, long bufLen);
    public native short speakerIdentificationResult(long smanager, short log, short abType, short candnum, short scoreflag);
    public native void speakerIdentificationClose(long smanager);
    public native void udtsid(String path, Record rec);
    public native void recogEnroll(String path, Record rec);

    /**
     * Type 5 ends its loop at the first non-null string returned by phrasespotPipe.
     */
    public native String phrasespotPipe(long instance, ByteBuffer buf, long bytes);
    public native long phrasespotInit(String path);
    public native void phrasespotClose(long instance);

    /**
     * A return value of 2 from recogPipePipe counts as a detection, both in runSample type 6 and
     * in check.
     */
    public native long recogPipeInit(String path);
    public native void recogPipeClose(long instance);
    public native long recogPipePipe(long instance, ByteBuffer buf, long bytes, String path);

    /**
     * Type 7 feeds one sequence handle first through the phrasespot pipe, then through the grammar
     * pipe, and switches when a call returns anything but 1.
     */
    public native long recogSeqInit(String path);
    public native void recogSeqClose(long handle);
    public native long recogSeqPhrasespotPipe(long handle, ByteBuffer buf, long bytes, String path);
    public native long recogSeqGrammarPipe(long handle, ByteBuffer buf, long bytes, String path);
    private Queue<byte[]> pendingBuffers = new LinkedList<byte[]>();

    static {
        // Loaded in the static initializer so the native methods above resolve before any instance
        // can call them.
        System.loadLibrary("TrulyHandsfreeJNI");
    }

    public void asyncPrint(String message) {

    }

    /**
     * Types 0 to 11 each select one mode; any other value does nothing except the final stop check
     * at the end.
     */
    public void runSample(int type) {
        if (type == 0) {
            buildList(outputDir);
        }
        else if (type == 1) {
            buildGrammar(outputDir);
        }
        else if (type == 2) {
            buildIncremental(outputDir);
        }
        else if (type == 3) {
            recogList(outputDir);
        }
        else if (type == 4) {
            recogGrammar(outputDir);
        }
        else if (type == 5) {

            // A zero handle skips the whole mode, so no recording is started.
            long handle = phrasespotInit(outputDir);
            if (handle != 0) {
                record.startRecording();
                boolean beginReco = false;
                while (record.isRecording()) {
                    ByteBuffer buffer = null;
                    try {
                        // If the read is interrupted, buffer stays null and that null is still
                        // handed to the native pipe.
                        buffer = record.readBuffer();
                        if(!beginReco) beginReco = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String phrase = phrasespotPipe(handle, buffer, record.sampleRate);
                    if (phrase != null)
                    {
                        // Stopping the recording is what lets the while condition fail on later
                        // calls; the break leaves immediately.
                        record.stopRecording();
                        break;
                    }
                }
                phrasespotClose(handle);
            }
        }
        else if (type == 6) {
            long handle = recogPipeInit(outputDir);
            if (handle != 0) {
                ByteBuffer buffer;
                long retValue;

                record.startRecording();
                // Starts a local raw capture file named after the current time in milliseconds.
                StorageUtils.startSaveLocalRecodeFile(String.valueOf(System.currentTimeMillis()) + ".raw");
                while (record.isRecording()) {
                    try {
                        buffer = record.readBuffer();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        buffer = null;
                    }

                    // Interrupted reads are skipped rather than passed to native code.
                    if (buffer == null) {
                        continue;
                    }

                    if (buffer.hasArray()) {
                        // Saves the backing array minus its first 4 and last 3 bytes; for example,
                        // a 100-byte array yields indices 4 to 96, which is 93 bytes.
                        StorageUtils.saveLocalRecordFile(Arrays.copyOfRange(buffer.array(), 4, buffer.array().length-3));
                    }

                    retValue = recogPipePipe(handle, buffer, record.sampleRate, outputDir);
                    // Recording is not stopped on a detection, so the loop keeps feeding audio and
                    // can report further detections.
                    if (retValue == 2) {
                        if (listener != null) {
                            listener.onRecognize();
                            recognized = true;
                        }
                        StorageUtils.stopSaveLocalRecodeFile();
                    }
                }
                // This loop has no break, so the handle is closed only after something else stops
                // the Record.
                recogPipeClose(handle);
            }
        }
        else if (type == 7) {
            long handle = recogSeqInit(outputDir);
            if (handle != 0) {
                ByteBuffer buffer;
                long value;
                boolean begin = false;
                record.startRecording();
                while (record.isRecording()) {
                    try {
                        buffer = record.readBuffer();
                        if(!begin) {
                            begin = true;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        buffer = null;
                    }
                    // Any value other than 1 ends the phrasespot phase; the same recording then
                    // continues into the grammar phase.
                    value = recogSeqPhrasespotPipe(handle, buffer, record.sampleRate, outputDir);
                    if (value != 1)
                        break;
                }
                // This loop runs only if the first phase ended while the Record was still
                // recording.
                while (record.isRecording()) {
                    try {
                        buffer = record.readBuffer();
                        if(!begin) begin = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        buffer = null;
                    }
                    // A result other than 1 stops the recording, which also ends this phase.
                    value = recogSeqGrammarPipe(handle, buffer, record.sampleRate, outputDir);
                    if (value != 1)
                    {
                        record.stopRecording();
                        break;
                    }
                }
                recogSeqClose(handle);
            }
        }
        else if (type == 8)
        {
            SpeakerVerification(outputDir, record);
        }
        else if (type == 9)
        {
            // The same two counts are passed to init and later to the result query.
            short numabtypes = 2;
            short numspkrs = 3;

            long handle = speakerIdentificationInit(numabtypes, numspkrs, outputDir);
            if (handle != 0) {
                boolean stop = false;
                // Runs up to 11 recording rounds; an interrupted read sets stop and ends the
                // remaining rounds.
                for (int i = 0; !stop && i < 11; ++i) {
                    int p = i / 3;
                    // prompt is i mod 3. In rounds 0 to 5, rounds 0 and 3 print the first marker,
                    // while rounds 1, 2, 4 and 5 notify the listener and set recognized.
                    int prompt = i % 3;
                    if (i < 6) {
                        if (prompt == 0) {
                           System.out.println("0000000000000000000000");
                        } else {
                            if (listener != null) {
                                recognized = true;
                                listener.onRecognize();
                            }
                            System.out.println("1111111111111111");
                        }
                    } else {
                        System.out.println("2222222222222222222222222");
                    }
                    // Each round starts a fresh recording; a return of 2 from the pipe stops it
                    // again.
                    record.startRecording();
                    boolean start = false;
                    while (record.isRecording()) {
                        ByteBuffer buffer = null;
                        try {
                            buffer = record.readBuffer();
                            if (!start) {
                                start = true;
                                System.out.println("3333333333333333333333333");
                            }
                        } catch (InterruptedException e) {
                            stop = true;
                            e.printStackTrace();
                            break;
                        }
                        short retval = speakerIdentificationPipe(handle, buffer, record.sampleRate);
                        // 2 finishes the round and asks for the result with group i. 0 stops the
                        // recording, closes the handle and aborts with IllegalStateException.
                        if (retval == 2) {
                            record.stopRecording();
                            short grp = (short)i;
                            speakerIdentificationResult(handle, grp, numabtypes, numspkrs, (short)11);
                            break;
                        } else if (retval == 0) {
                            record.stopRecording();
                            speakerIdentificationClose(handle);
                            throw new IllegalStateException("WorkerThread: speakerIdentificationPipe failed");
                        }
                    }
                }
                speakerIdentificationClose(handle);
            }
        }
        else if (type == 10) {
            udtsid(outputDir, record);
        }
        else if (type == 11) {
            recogEnroll(outputDir, record);
        }

        // Ensures no mode leaves the shared Record running when runSample returns.
        if (record.isRecording()) {
            record.stopRecording();
        }
    }

    public void setRecognize(boolean enable) {
        this.recognized = enable;
    }

    /**
     * Returns true only when recogPipePipe reports 2 for this buffer. Null or empty input returns
     * false without touching native code.
     */
    public boolean check(byte[] buf) {
        boolean flag = false ;
        long value;
        if (buf != null && buf.length != 0) {
            // The first non-empty call only opens recogHandle, so its bytes are not recognized;
            // recognition starts with the next call.
            if (recogHandle != 0) {
                // Copies the bytes into a direct buffer for the native call.
                ByteBuffer buffer = ByteBuffer.allocateDirect(buf.length);
                buffer.put(buf);
                value = recogPipePipe(recogHandle, buffer, 16000, outputDir);
                if (value == 2)
                {
                    flag =true;
                    System.out.println("识别成功");
                }
            } else {
                recogHandle = recogPipeInit(outputDir);
            }
        }
        return flag;
    }

    /**
     * Kept separate from the handles opened in runSample, so check and the type 6 loop each use
     * their own native state.
     */
    private long recogHandle;
    public void init(@NonNull Context context, @NonNull LPAVSManager avsManager, @NonNull TrulyHandsfreeLintener listener){
        this.avsManager = avsManager;
        this.listener = listener;
        // The trailing slash lets native code append file names directly to this path.
        outputDir = context.getFilesDir().toString()+"/";
        // An empty prefix puts each cached asset directly in the files directory, so it lands
        // under outputDir.
        AssetCache assetCache = new AssetCache(context, "");
        // Every asset shares one try block, so the first IOException skips the remaining assets;
        // the error is printed and init continues.
        try {
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_am.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_1.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_2.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_3.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_4.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_5.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_6.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_7.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_8.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_9.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_10.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_11.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_12.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_13.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_14.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_15.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_16.raw");
            assetCache.cacheAsset("amazon_alexa_1062_en_US_sfs14_delivery01_search_17.raw");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The Record runs as a pool task, and a second task starts the type 6 loop that reads from
        // it, so init does not block on recognition.
        record = new Record();
        ThreadPoolUtil.getInstance().getCachedThread().execute(record);
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
               runSample(6);
            }
        });
    }
}
