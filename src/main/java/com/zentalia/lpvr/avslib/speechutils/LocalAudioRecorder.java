/*
 * Captures 16 kHz, mono, 16-bit PCM from the microphone and streams it in 640-byte chunks to
 * LPAVSManager on a pool thread. It can also open and close a Bluetooth SCO link so a headset
 * microphone can be used. The constructor builds the AudioRecord without starting it.
 * startRecording2 rebuilds the recorder if it is missing or uninitialized, starts it and loops on
 * reads until stopRecording stops it. The loop then ends and the local record file saving is
 * stopped. startSco and stopSco switch the audio mode and SCO state, and report back through
 * callbacks.
 */
package com.zentalia.lpvr.avslib.speechutils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.StorageUtils;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.Arrays;

public class LocalAudioRecorder {

    /**
     * 主线程Handler，用于回调
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Replaced by createAudioRecord and read both by callers and by the capture thread's loop.
     */
    private AudioRecord audioRecord;

    /**
     * Fetched lazily in startSco, and stopSco does nothing until it is set.
     */
    private AudioManager audioManager;
    private Context context;
    /**
     * At most one SCO receiver is registered at a time, and it is reset to null once the connected
     * state is seen.
     */
    private BroadcastReceiver scoReceiver;

    /**
     * If RECORD_AUDIO is not granted yet, audioRecord stays null and startRecording2 tries to
     * create it again later.
     */
    public LocalAudioRecorder(@NonNull Context context) {
        this.context = context;
        //创建audioRecord 但不启动录音
        createAudioRecord(false);
    }


    /**
     * 录音源 语音识别
     */
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;

    /**
     * 录音采样率
     */
    private static final int SAMPLE_RATE_HZ = 16000;

    /**
     * 量化精度 16bit
     */
    private int bit = AudioFormat.ENCODING_PCM_16BIT;


    private int channel = AudioFormat.CHANNEL_IN_MONO;

    /**
     * 缓存buffer大小（将大一点）
     */
    private int getBufferSize() {
        // Four times the platform minimum for 16 kHz mono 16-bit, so a minimum of 1280 bytes gives
        // 5120. ERROR_BAD_VALUE throws. ERROR becomes 0, which leaves 0, and with a limit of 0
        // every non-empty read in the capture loop counts as too large.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ, channel, bit);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new IllegalArgumentException("parameters not supported by hardware");
        } else if (bufferSize == AudioRecord.ERROR) {
            AvsUtil.showAuthToast(context, "unable to query hardware for output properties");
            PrintLogsUtil.e("LocalAudioRecorder", "unable to query hardware for output properties");
            AvsUtil.showAuthToast(context, "unable to query hardware for output properties");
            bufferSize = 0;
        }
        bufferSize = bufferSize * 4;
        return bufferSize;
    }



    /**
     * Needs the RECORD_AUDIO permission and releases any earlier recorder before replacing it.
     * Exceptions, including the IllegalArgumentException from getBufferSize, are only printed.
     */
    private void createAudioRecord(boolean startRecord) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                if (audioRecord != null) {
                    audioRecord.release();
                }
                audioRecord = new AudioRecord(
                        AUDIO_SOURCE,
                        SAMPLE_RATE_HZ,
                        channel,
                        bit,
                        getBufferSize());
                // 创建后立即开始录音
                if (startRecord) {
                    // Calling back into startRecording2 only when the recorder is initialized
                    // sends it down its start branch, so the two methods cannot recurse endlessly.
                    if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        startRecording2();
                    } else {
                        PrintLogsUtil.e("LocalAudioRecorder", "AudioRecord not initialized");
                    }
                }
            }else {
                PrintLogsUtil.e("LocalAudioRecorder","Please turn on the record audio permission");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int getState(){
        if(null == audioRecord){
            // 0 equals AudioRecord.STATE_UNINITIALIZED, so a null recorder reads as uninitialized.
            return 0;
        }
        return audioRecord.getState();
    }

    public void startRecording2() {
        try {
            if (audioRecord == null || getState() != AudioRecord.STATE_INITIALIZED) {
                // createAudioRecord(true) calls back into this method to start the new recorder
                // if it initialized.
                createAudioRecord(true);
            } else {
                // A second call while recording returns here, so only one capture thread runs at a
                // time.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    PrintLogsUtil.e("LocalAudioRecorder", "already recording");
                    return;
                }
                audioRecord.startRecording();
                // startRecording can leave the recorder stopped, so the capture thread starts only
                // if recording actually began.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            // Ends once stopRecording moves the recorder out of the recording
                            // state, or on a failed read.
                            while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                // 640 bytes is 320 samples, or 20 ms of audio at 16000 samples per
                                // second.
                                byte[] audioData = new byte[640];
                                int readResult = audioRecord.read(audioData, 0, audioData.length);
                                int result = checkReadResult(readResult, getBufferSize());
                                if (result == 0 && readResult >= 0) {
                                    // Sends a copy trimmed to the bytes actually read, so a
                                    // 320-byte read sends 320 bytes.
                                    LPAVSManager.getInstance(context).addAudioData(Arrays.copyOf(audioData, readResult));
                                }
                                // Negative platform codes, -100 for an oversized read and -200 for
                                // a zero-byte read all end the loop.
                                if (result < 0) {
                                    PrintLogsUtil.e("LocalAudioRecorder", "record error");
                                    break;
                                }
                            }
                            // 录音结束
                            StorageUtils.stopSaveLocalRecodeFile();

                        }
                    };
                    ThreadPoolUtil.getInstance().getCachedThread().execute(runnable);
                } else
                    PrintLogsUtil.e("LocalAudioRecorder", "startRecording() failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only stops the recorder and does not release it, so startRecording2 can restart the same
     * instance.
     */
    public void stopRecording() {
        if (getState() == AudioRecord.STATE_INITIALIZED && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                PrintLogsUtil.e("LocalAudioRecorder", e.toString());
            }
        } else {
            PrintLogsUtil.e("LocalAudioRecorder", "stop() called in illegal state");
        }
    }

    /**
     * Returns 0 for reads of 1 to bufferSize bytes and the platform's negative code for read
     * errors. It returns -100 above bufferSize and -200 for zero bytes, so 640 bytes against a
     * limit of 5120 gives 0.
     */
    private int checkReadResult(int bufferReadResult, int bufferSize) {
        int result = 0;

        if (bufferReadResult < 0) {
            PrintLogsUtil.e("LocalAudioRecorder", "AudioRecord error: " + bufferReadResult);
            result = bufferReadResult;
        } else {
            if (bufferReadResult > bufferSize) {
                PrintLogsUtil.e("LocalAudioRecorder", "Read more bytes than is buffer length:" + bufferReadResult + ": " + bufferSize);
                result = -100;
            } else if (bufferReadResult == 0) {
                PrintLogsUtil.e("LocalAudioRecorder", "Read zero bytes");
                result = -200;
            }
        }
        return result;
    }

    /**
     * 以下为蓝牙录音
     */


    /**
     * 开启蓝牙录音
     */
    public void startSco(final StartSCOCallback startCallback) {
        //获取AudioManager，做为控制系统音量的类管理者
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) {
            PrintLogsUtil.e("LocalAudioRecorder", "获取AudioManager失败");
            return;
        }
        //判断系统是否支持蓝牙录音
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            PrintLogsUtil.e("LocalAudioRecorder", "系统不支持蓝牙录音");
            return;
        }
        // API 23 and above use MODE_IN_CALL, and API 21 and 22 use MODE_IN_COMMUNICATION. Older
        // versions keep their current mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        // When SCO is already on, the callback is posted to the main thread at once and no
        // receiver is registered.
        if (audioManager.isBluetoothScoOn()) {
            PrintLogsUtil.i("LocalAudioRecorder", "SCO is opened");
            //如果蓝牙SCO通道已经建立，直接使用
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (startCallback != null) {
                        startCallback.onScoReady();
                    }
                }
            });
            return;
        }
        //建立蓝牙SCO音频连接
        try {
            // A NullPointerException from these calls is only printed, and the receiver is still
            // registered.
            audioManager.setBluetoothScoOn(true);   //打开蓝牙SCO
            audioManager.startBluetoothSco();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //蓝牙SCO连接建立需要时间，连接建立后会发出ACTION_SCO_AUDIO_STATE_UPDATED消息，通过接收该消息而进入后续逻辑
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // A receiver left from an earlier call is removed first. The new one is removed once the
        // connected state arrives; other states leave it registered until the next call.
        if (scoReceiver != null) {
            // Removes a receiver left from an earlier call, so repeated calls do not stack
            // receivers.
            context.unregisterReceiver(scoReceiver);
        }
        scoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //如果蓝牙SCO已经连接上
                if(1 == intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)){
                    // State 1 is AudioManager.SCO_AUDIO_STATE_CONNECTED, and other states leave
                    // the receiver waiting.
                    PrintLogsUtil.i("LocalAudioRecorder", "open SCO success");
                    // The callback waits 200 ms after the connected broadcast before it reports
                    // ready.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (startCallback != null) {
                                startCallback.onScoReady();
                            }
                        }
                    }, 200);
                    //注销该广播
                    LocalAudioRecorder.this.context.unregisterReceiver(this);
                    // Cleared so the next startSco does not unregister this receiver a second
                    // time.
                    scoReceiver = null;
                }
            }
        };
        context.registerReceiver(scoReceiver, filter);
    }



    /**
     * 蓝牙录音启动的回调接口
     */
    public interface StartSCOCallback {
        /**
         * Always called on the main thread, either straight away or 200 ms after the connected
         * broadcast.
         */
        void onScoReady();
    }

    /**
     * 停止蓝牙录音
     */
    public void stopSco(final StopSCOCallback stopCallback) {
        if (audioManager == null) {
            return;
        }
        // The mode is reset to normal on every call, including each retry.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        PrintLogsUtil.i("LocalAudioRecorder", "STOP_SCO   ========== "+audioManager.isBluetoothScoOn());
        //SCO仍未关闭时，100ms后重试
        if (audioManager.isBluetoothScoOn()) {
            // Retries every 100 ms with no limit until SCO reports off, and the stop callback runs
            // only then.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSco(stopCallback);
                }
            }, 100);
        } else {
            if (stopCallback != null) {
                stopCallback.onScoStopped();
            }
        }
    }

    public interface StopSCOCallback {
        /**
         * Runs on the caller's thread when SCO was off on the first try, and on the main thread
         * after a retry.
         */
        void onScoStopped();
    }


}
