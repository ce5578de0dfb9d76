/*
 * run belongs on its own thread: it waits on this object's monitor until startRecording sets the
 * flag, then opens a microphone, queues every read into an unbounded queue for readBuffer, and
 * releases the microphone when the flag drops or a read fails, then waits again. Interrupting that
 * thread ends it.
 */
package com.veldenia.TrulyHandsfreeSDK;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The phone's microphone for the wake word: 16 kHz mono 16-bit, read while recording into direct
 * buffers of 20 ms that readBuffer hands out in order.
 */
public class Record implements Runnable {
    public final int sampleRate = 16000;
    /**
     * 640 bytes is 320 samples of 16 bits, which is 20 ms at 16 kHz.
     */
    private static final int BUFFER_BYTES = 640;
    private final BlockingQueue<ByteBuffer> buffers = new LinkedBlockingQueue<>();
    private volatile boolean recording;

    public void startRecording() {
        // Drops audio left from the last session, so readBuffer starts with fresh sound.
        buffers.clear();
        recording = true;
        // The flag is set before notifying, so the waiting loop sees it when it wakes.
        synchronized (this) {
            notifyAll();
        }
    }

    public void stopRecording() {
        // Only clears the flag; the loop notices after its current read, and that thread releases
        // the microphone.
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /** The next 20 ms of sound, waiting for it. */
    public ByteBuffer readBuffer() throws InterruptedException {
        return buffers.take();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    while (!recording) wait();
                }
                AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), BUFFER_BYTES * 4));
                try {
                    mic.startRecording();
                    while (recording) {
                        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_BYTES);
                        int read = mic.read(buffer, BUFFER_BYTES);
                        // Zero or a negative error code ends this session.
                        if (read <= 0) break;
                        // limit marks how many bytes are valid when a read comes back short.
                        buffer.limit(read);
                        buffers.put(buffer);
                    }
                } catch (RuntimeException failed) {
                    // the microphone could not be started; wait for the next startRecording
                } finally {
                    // Clearing the flag here makes a failed session wait for a new startRecording
                    // instead of retrying at once.
                    recording = false;
                    mic.release();
                }
            }
        } catch (InterruptedException | RuntimeException ended) {
            recording = false;
        }
    }
}
