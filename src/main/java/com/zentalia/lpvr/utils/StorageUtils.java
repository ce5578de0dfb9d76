/*
 * Text lines are appended on each call. Decoded audio goes to a stream opened on its first write,
 * and recorded audio to a stream opened by name at start, each until its stop. All public methods
 * synchronize on the class, so threads use the two shared streams one at a time. Write errors are
 * dropped.
 */
package com.zentalia.lpvr.utils;

import android.os.Environment;

import com.zentalia.lpvr.app.SdkConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Debug dumps of the voice audio (what the headset sent, decoded, and what the phone recorded)
 * under lpvr/ on the shared storage; only when SdkConstants.SAVE_LOCAL_RECORD_FILE is on.
 */
public class StorageUtils {
    /**
     * Null means closed. close() returns null so a stop clears the field, and the next write or
     * start opens a new file.
     */
    private static OutputStream decoded, recorded;

    private static File file(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "lpvr");
        folder.mkdirs();
        return new File(folder, name);
    }

    public static synchronized void writeTextToFile(String text, String name) {
        if (!SdkConstants.SAVE_LOCAL_RECORD_FILE) return;
        try (OutputStream out = new FileOutputStream(file(name), true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // a dump only
        }
    }

    public static synchronized void saveDecodeAudioData(byte[] pcm) {
        if (!SdkConstants.SAVE_LOCAL_RECORD_FILE) return;
        try {
            // The file is named by the time of the first write after a stop, so each run gets its
            // own file.
            if (decoded == null) decoded = new FileOutputStream(file(System.currentTimeMillis() + "_decoded.raw"));
            decoded.write(pcm);
        } catch (IOException ignored) {
            // a dump only
        }
    }

    public static synchronized void stopSaveDecodeAudioData() {
        decoded = close(decoded);
    }

    public static synchronized void startSaveLocalRecodeFile(String name) {
        if (!SdkConstants.SAVE_LOCAL_RECORD_FILE) return;
        // An earlier stream that was never stopped is closed before it is replaced.
        close(recorded);
        try {
            recorded = new FileOutputStream(file(name));
        } catch (IOException e) {
            recorded = null;
        }
    }

    public static synchronized void saveLocalRecordFile(byte[] pcm) {
        // This needs no flag check, because recorded is set only by a start that passed the flag.
        if (recorded == null) return;
        try {
            recorded.write(pcm);
        } catch (IOException ignored) {
            // a dump only
        }
    }

    public static synchronized void stopSaveLocalRecodeFile() {
        recorded = close(recorded);
    }

    private static OutputStream close(OutputStream out) {
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
            // already gone
        }
        return null;
    }
}
