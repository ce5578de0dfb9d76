/*
 * Turns microphone input into a loudness level from 0 to 1 for a listener. start opens a 44.1 kHz
 * mono 16-bit AudioRecord and an AsyncTask whose background loop reads chunks and publishes them.
 * On the UI thread each chunk becomes an RMS value that is floored and scaled. stop clears the
 * shared isRecording flag, which ends the loop, and then releases the recorder.
 */
package com.amazon.alexa.voicechrome.internal.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

public class AudioUtil {
    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final float LOW_THRESHOLD = 200.0f;
    private static final float HIGH_THRESHOLD = 1000.0f;

    /**
     * Receives the scaled loudness once per chunk, from 0 for quiet input up to 1, on the UI
     * thread where AsyncTask delivers progress updates.
     */
    public interface OnRecordListener {
        void onRelativeVolumeChanged(float relativeVolume);
    }

    private OnRecordListener onRecordListener;
    private AudioRecord recorder = null;
    private int bufferSize;
    private AsyncTask<Void, short[], Void> recordingThread = null;
    /**
     * Volatile because the background loop reads it while start and stop write it from the
     * caller's thread.
     */
    private volatile boolean isRecording = false;
    private boolean loggingEnabled;

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void start() {
        // A recorder that is already initialised means start ran before, so a second call does
        // nothing.
        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            return;
        }

        bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING, bufferSize);

        // The constructor can yield an uninitialised recorder; it is released and start returns
        // without recording or launching the task.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            return;
        }

        if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }

        recorder.startRecording();
        isRecording = true;
        recordingThread = new AsyncTask<Void, short[], Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                while (isRecording) {
                    try {
                        // A new array for each read keeps a chunk already handed to
                        // publishProgress from being overwritten by the next read.
                        short sData[] = new short[bufferSize];
                        if (recorder != null) {
                            recorder.read(sData, 0, bufferSize);
                            publishProgress(sData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(short[]... values) {
                super.onProgressUpdate(values);
                if (!isRecording) {
                    return;
                }

                double rms = getRMS(values[0]);
                // Example: an RMS of 700 becomes 500 after the 200 floor and 0.5 after dividing by
                // 1000; anything up to 200 gives 0, and anything from 1200 up is clamped to 1.
                rms = Math.max(rms - LOW_THRESHOLD, 0.0d);
                float relativeLoudness = (float) Math.min(rms / HIGH_THRESHOLD, 1);
                if (onRecordListener != null) {
                    onRecordListener.onRelativeVolumeChanged(relativeLoudness);
                }
            }
        };
        recordingThread.execute();
    }

    public void stop() {
        if (!isRecording && recordingThread == null && recorder == null) {
            return;
        }
        isRecording = false;
        recordingThread = null;
        if (recorder != null) {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }
    }

    private double getRMS(short data[]) {
        double sum = 0.0d;
        double sqrtSum;
        for (int i = 0; i < data.length; i++) {
            // Each sample squared is at most 32768 squared, 2^30, so the int product fits before
            // it is added to the double sum.
            sum += (data[i] * data[i]);
        }
        sqrtSum = sum / data.length;
        return Math.sqrt(sqrtSum);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
