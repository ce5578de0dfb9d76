/*
 * Turns recorded PCM byte buffers into a coarse level between 0.05 and 1, reports it to listeners,
 * and flags sudden drops in loudness as pauses. isPausing and updateRecordVolume add their
 * in-range samples to the same static sum and count. The first sample after a report sets isQuiet
 * and schedules a message 200 ms later. When that message arrives, the handler averages what came
 * in meanwhile, rounds it up to a step, and calls each listener's recordMeterLevel on the main
 * thread. resetAllData clears this shared state.
 */
package com.zentalia.lpvr.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentalia.lpvr.lpvrlistener.AVSListener;

import java.util.Iterator;
import java.util.List;

public class VolumeWaveUtil {


    // 一秒钟的byte数组长度
    private final static int ONE_SEC = 8000 * 2 * 2;
    /**
     * 用来记录每次语音停顿时，各频率能级平均值
     */
    private static double mAvgEnergy = 0;
    /**
     * Replaced by the list passed to each isPausing or updateRecordVolume call; the handler reads
     * whichever list was stored last when it fires.
     */
    private static List<AVSListener> mAvsListeners = null ;

    /**
     * True while a 200 ms averaging window is open; it stops later samples from resetting the
     * counters or rescheduling the message until the handler clears it.
     */
    private static boolean isQuiet = false;

    //用来接收db平均值
    private static float mDbCount = 0;
    //用来记录db平均值的个数，如有10个db数据,就是mDbSize=10
    private static int mDbSize = 0;


    private final static int VOLUMEWAVE_MSG = 666;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VOLUMEWAVE_MSG) {
                // mDbSize is 0 when no sample was counted, and 0f/0 gives NaN, whose string form
                // is checked here; the window then closes with no report.
                float db = mDbCount / mDbSize;
                if (TextUtils.equals("NaN", db + "")){
                    isQuiet = false;
                    return ;
                }
                // Rounds the average up to the next step, e.g. 0.23 becomes 0.3 and 0.01 becomes
                // 0.05; a value lying exactly on a step such as 0.1 matches no branch and is kept
                // as is.
                if (db<0.05f){
                    db=0.05f;
                }else if (db>0.05f&&db<0.1f){
                    db=0.1f;
                }else if (db>0.1f&&db<0.2f){
                    db=0.2f;
                }else if (db>0.2f&&db<0.3f){
                    db=0.3f;
                }else if (db>0.3f&&db<0.4f){
                    db=0.4f;
                }else if (db>0.4f&&db<0.5f){
                    db=0.5f;
                }else if (db>0.5f&&db<0.6f){
                    db=0.6f;
                }else if (db>0.6f&&db<0.7f){
                    db=0.7f;
                }else if (db>0.7f&&db<0.8f){
                    db=0.8f;
                }else if (db>0.8f&&db<0.9f){
                    db=0.9f;
                }else if (db>0.9f&&db<1f){
                    db=1f;
                }

                String message = "db = " + db;
                if (mAvsListeners != null) {
                    for (AVSListener avsListener : mAvsListeners) {
                        avsListener.recordMeterLevel(db);
                    }
                }
                // Closing the window here lets the next in-range sample start a fresh sum and
                // schedule a new report.
                isQuiet = false;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 检测是否停顿超过1s
     *
     * @param size           byte数组大小
     * @param buffer         byte数组
     * @param mAvsListeners  回调监听集合
     * @return true为需要停顿，false为不需要
     */
    public static boolean isPausing(int size, byte[] buffer, List<AVSListener> mAvsListeners) {
        VolumeWaveUtil.mAvsListeners = mAvsListeners;
        double energy = getPauseScore(size, buffer);
        // The score is the previous average over the current sum, so the level lies in 0..1 only
        // when the buffer is at least as loud as the average; e.g. average 500 and current 1000
        // give score 0.5 and level 0.5. A silent buffer scores 0 and so counts as level 1.
        float energySize = (float) (1 - energy);
        if (energySize >= 0 && energySize <= 1) {
            if (!isQuiet) {
                isQuiet = true;
                mDbCount = 0;
                mDbSize = 0;
                // Drops any report still queued before scheduling a new one, so at most one is
                // pending.
                if (mHandler.hasMessages(VOLUMEWAVE_MSG)) {
                    mHandler.removeMessages(VOLUMEWAVE_MSG);
                }
                mHandler.sendEmptyMessageDelayed(VOLUMEWAVE_MSG, 200);
            }
            mDbSize++;
            mDbCount += energySize;
        }
        // A pause is reported when the running average is more than 7 times the current buffer's
        // sum, i.e. loudness has suddenly fallen.
        return energy > 7;
    }

    /**
     * 更新录音音频数据
     *
     * @param buffer         byte数组
     * @param readSize       byte数组大小
     * @param mAvsListeners  回调监听集合
     */
    public static void updateRecordVolume(byte[] buffer, int readSize, List<AVSListener> mAvsListeners) {
        VolumeWaveUtil.mAvsListeners = mAvsListeners;
        int volumeSum = 0;
        for (int i = 0; i < readSize; i++) {//计算绝对值之和
            // Adds the absolute value of each raw byte, taking the bytes singly rather than as
            // 16-bit samples.
            volumeSum += buffer[i] < 0 ? -buffer[i] : buffer[i];
        }
        // Mean absolute byte over 100, e.g. a mean of 40 gives 0.4; means above 100 give more than
        // 1 and are skipped, and readSize 0 gives NaN, which fails both comparisons.
        float db = (float) volumeSum / readSize / 100;
        if (db >= 0 && db <= 1) {
            if (!isQuiet) {
                isQuiet = true;
                mDbCount = 0;
                mDbSize = 0;
                if (mHandler.hasMessages(VOLUMEWAVE_MSG)) {
                    mHandler.removeMessages(VOLUMEWAVE_MSG);
                }
                mHandler.sendEmptyMessageDelayed(VOLUMEWAVE_MSG, 200);
            }
            mDbSize++;
            mDbCount += db;
        }
    }

    /**
     * 计算停顿分值
     *
     * @param size   byte数组大小
     * @param buffer byte数组
     * @return double
     */
    private static double getPauseScore(int size, byte[] buffer) {
        long rms = getRms(size, ONE_SEC, buffer);
        if (rms == 0) return 0; // if recording stopped, this function will be called continuously
        // and it would "shift out" the good values preceding the stop.
        double lastAvgEnergy = mAvgEnergy;
        // Weights the old average 2 to 1 against the new sum, e.g. old 300 and new 600 give 400;
        // the score below uses the average from before this update.
        mAvgEnergy = (2 * mAvgEnergy + rms) / (2 + 1);
        double pauseScore = lastAvgEnergy / rms;
        return pauseScore;
    }

    /**
     * 获取各频率能级的平方和
     *
     * @param size   byte数组大小
     * @param rate   参与计算的byte数
     * @param buffer byte数组
     * @return long
     */
    private static long getRms(int size, int rate, byte[] buffer) {
        int beginIndex;
        // Only the last rate bytes are summed, e.g. size 40000 and rate 32000 start at 8000;
        // shorter buffers start at 0.
        beginIndex = size - rate;
        if (beginIndex < 0)
            beginIndex = 0;

        if (beginIndex % 2 != 0) // beginIndex is now in the middle
            beginIndex++;        // need move it to the next pair (begin or end of 16 bit PCM sample)

        long sum = 0;
        for (int i = beginIndex; i < size; i += 2) {
            short curSample = getShort(buffer[i], buffer[i + 1]);
            // Sum of squared samples with no square root taken; each product is at most 32768
            // squared, which fits an int before it is widened into the long sum.
            sum += curSample * curSample;
        }
        return sum;
    }

    /**
     * 重置所有的数据
     */
    public static void resetAllData(){
        // With the average back at 0, the next getPauseScore returns 0 for any non-silent buffer.
        mAvgEnergy = 0;

        isQuiet = false;

        mDbCount = 0;
        mDbSize = 0;

    }

    /**
     * 将两个byte类型数据合并成short类型
     *
     * @param argB1 低位字节
     * @param argB2 高位字节
     * @return short
     */
    private static short getShort(byte argB1, byte argB2) {
        // Little-endian: the low byte is masked to stop sign extension while the high byte keeps
        // its sign, e.g. 0x34 and 0x12 give 0x1234.
        return (short) ((argB1 & 0xFF) | (argB2 << 8));
    }


}
