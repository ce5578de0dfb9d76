/*
 * Plays and coordinates every sound source of a voice-assistant client: queued media items, MP3
 * speech, indicator tones and scheduled alerts. Directives arrive through handlePlayItem,
 * addSpeakItem, addIndicator and setAlert. Each state change is queued as an event through the
 * manager and mirrored into ContextPool. Speech is decoded to PCM on a worker thread and written
 * to one shared AudioTrack. Media plays through AvsPlayItem objects. Indicator and alert sounds
 * use two lazily created MediaPlayers. A main-looper Handler times alerts: scheduleAlert keeps a
 * single pending expiry for the earliest alert, expiry moves that alert to activeAlerts, and
 * checkAlertQueue sounds the first active one. Audio focus, phone-state, noisy-output and volume
 * broadcasts duck, pause or resume output, and advanceQueue resumes held content once speech,
 * recognition, calls or alerts end.
 */
package com.zentalia.lpvr.avslib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.comms.LPAVSCommsJNI;
import com.zentalia.lpvr.R;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.avslib.speechutils.LocalAudioRecorder;
import com.zentalia.lpvr.blelib.instruction.InstructionConstants;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AlertAsset;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsSetAlertItem;
import com.zentalia.lpvr.lpvrbean.interfaces.audioplayer.AvsPlayItem;
import com.zentalia.lpvr.lpvrbean.interfaces.audioplayer.AvsPlayRemoteItem;
import com.zentalia.lpvr.lpvrbean.interfaces.comms.CommsDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.context.ContextPool;
import com.zentalia.lpvr.lpvrbean.interfaces.context.PlayError;
import com.zentalia.lpvr.lpvrbean.interfaces.notifications.AvsSetIndicator;
import com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer.AvsExpectSpeechItem;
import com.zentalia.lpvr.lpvrbean.interfaces.speechsynthesizer.AvsSpeakItem;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;
import com.zentalia.lpvr.lpvrcallback.AvsSendEventCallback;
import com.zentalia.lpvr.lpvrlistener.AVSListener;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;
import com.zentalia.mp3decode.MP3Decoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 音频流控制、播放逻辑控制，以及播放状态、播放中断状态管理
 */
public class LPAVSPlayer {
    /**
     * Intent extra keys that carry the int state in the local broadcasts sent by
     * broadcastAlertState, broadcastNotificationState and broadcastPlayerState.
     */
    public static final String ALERT_STATE = "com.zentalia.lpvr.avslib.ALERT_STATE";
    public static final String NOTIFICATION_STATE = "com.zentalia.lpvr.avslib.NOTIFICATION_STATE";
    public static final String PLAYER_STATE = "com.zentalia.lpvr.avslib.PLAYER_STATE";

    /**
     * Actions of those three local broadcasts; each intent carries the matching state extra
     * declared above.
     */
    public static final String ACTION_STATE_CHANGED = "com.zentalia.LPVSPlayerStateChangeNotify";
    public static final String ACTION_ALERT_STATE_CHANGED = "com.zentalia.ALERT_STATE_CHANGED";
    public static final String ACTION_NOTIFICATION_STATE_CHANGED = "com.zentalia.NOTIFICATION_STATE_CHANGED";
    private Context context;
    private final LPAVSManager manager;
    private final AudioManager audioManager;
    /**
     * Holds one of the LPAVSPlayerState constants. It is normally changed through setPlayState,
     * but the nearly-finished callback in onPlayCompletion writes IDLE directly, with no
     * broadcast.
     */
    private int playerState;
    /**
     * Only 0, 1 and 2 are written by this class; every change goes through setSessionState, which
     * calls manager.sendPlayerInfo.
     */
    private int sessionState;
    /**
     * Set to 1 by addIndicator, 2 by clearIndicators and 0 by reset.
     */
    private int notificationState;
    /**
     * A value of 1 means an alert is sounding (isAlertPlaying). cancelAlert sets 2 when it stops
     * the sounding alert, and reset sets 0.
     */
    private int alertState;
    private AvsExpectSpeechItem expectSpeechItem;
    private CommsDirective commsDirective;
    private DestinationBean destinationBean;
    /**
     * Updated from the "state" extra of HEADSET_PLUG broadcasts, where 1 means plugged; it is only
     * read back through isHeadsetPlugged.
     */
    private boolean headsetPlugged;
    /**
     * Set only when a transient focus loss paused a playing item, so that regaining focus restarts
     * that item and nothing else.
     */
    private boolean pausedByFocusLoss;
    /**
     * Set by setDestination and consumed by finishInteraction once speech ends; cleared there and
     * when speech is interrupted.
     */
    private boolean destinationPending;
    private boolean navigationCancelled;
    /**
     * True while the telephony state is anything other than idle. Alerts, speech-start and
     * playback-start checks all treat it as a reason to hold audio.
     */
    private boolean calling;
    private boolean ringing;
    /* 请求处理 */
    private boolean expectingSpeech;
    /**
     * When false, finishInteraction starts SCO before handing a comms directive to the native
     * layer.
     */
    private boolean audioRequest;
    /**
     * Makes onPlayError report a failure once per started item; contentPrepared clears it before
     * each new start.
     */
    private boolean playError;
    /**
     * Set by startPlayback and cleared on permanent focus loss. advanceQueue abandons focus with
     * an empty queue only while this is false.
     */
    private boolean playStarted;
    /**
     * Written by muteSpeech on whatever thread calls it and polled by the decode loop on the speak
     * thread, hence volatile.
     */
    private volatile boolean speakStopped;
    private MP3Decoder mp3Decoder;
    /**
     * One 16 kHz stereo 16-bit streaming track shared by every utterance. The decode loop resets
     * its playback rate to the decoder's reported sample rate.
     */
    private AudioTrack audioTrack;
    /**
     * These four timestamps feed updateState, which reports how long ago playback stopped, speech
     * ended, an alert ended or comms started.
     */
    private long stopTimeMillis;
    private long speechEndMillis;
    private long alertStartMillis;
    private long commsStartMillis;
    /**
     * The head is the item being started or played. contentPrepared starts an item only if it
     * equals the head, and onPlayCompletion removes the head after the nearly-finished event
     * completes.
     */
    private LinkedList<AvsPlayItem> playQueue = new LinkedList<>();
    /**
     * The head is the utterance being played. A non-empty queue is what isSpeakPlaying reports, so
     * speech counts as active from addSpeakItem until the SpeechFinished callback polls it.
     */
    private Queue<AvsSpeakItem> speakQueue = new LinkedList<>();
    /**
     * The head is the indicator whose tone plays on notificationPlayer; speakCompletionListener
     * removes it when the tone ends.
     */
    private Queue<AvsItem> indicatorQueue = new LinkedList<>();
    /**
     * Every alert that is set and not cancelled, sorted by the item's natural ordering and
     * persisted under alertPrefKey.
     */
    private List<AvsSetAlertItem> alertQueue = new ArrayList<>();
    /**
     * Alerts whose time has come and which have not been stopped; checkAlertQueue sounds the one
     * at index 0.
     */
    private List<AvsSetAlertItem> activeAlerts = new ArrayList<>();
    /**
     * Assets waiting to be downloaded by downloadNextAsset, consumed from index 0.
     */
    private List<AlertAsset> alertAssets = new ArrayList<>();
    /**
     * Asset ids whose files were downloaded. playAlertSound uses a file only if it exists and its
     * id is listed here.
     */
    private List<String> cachedAssetIds = new ArrayList<>();
    private boolean assetDownloading;

    /**
     * The alert being sounded, taken from activeAlerts.get(0) by checkAlertQueue.
     */
    private AvsSetAlertItem currentAlert;
    private AvsSetIndicator currentIndicator;

    /**
     * The app cache subdirectory "play", emptied by the constructor and exposed through
     * getPlayAssetPath.
     */
    private File playCacheDir;

    /**
     * Token and time of the one pending EXPIRE_ALERT_TIME message; a time of 0 means nothing is
     * scheduled, which scheduleAlert relies on.
     */
    private String alertToken;
    private long scheduledTimeMillis;
    /**
     * Checked before each step of playAlertSound and in the completion listener, so that a cancel
     * stops replays already in flight.
     */
    private boolean alertCancelled;
    /**
     * Position in the current alert's asset play order for the next sound; alertLoopsPlayed counts
     * completed passes through that order.
     */
    private int alertAssetIndex;
    private int alertLoopsPlayed;

    /**
     * True between sendAlertToBackground and the foreground restore in advanceQueue; it keeps the
     * background event from being sent twice.
     */
    private boolean alertInBackground;
    /**
     * Downloaded alert assets live here as "<assetId>.mp3".
     */
    private File alertDir;

    private MediaPlayer notificationPlayer;
    private AvsPlayItem currentPlayItem;
    private MediaPlayer alertPlayer;

    /**
     * Start of the current prepare, used to log the time until PlaybackStarted is reported.
     */
    private long prepareStartTime;
    /**
     * Item duration divided by 1000 in startPlayback, clamped to at least 0; getDuration returns
     * it.
     */
    private long mediaDuration;
    /**
     * Last position read from the current item through updatePosition; every playback event and
     * context update reports it.
     */
    private long progressMillis;
    /**
     * Handler message codes; the values only need to be distinct from each other.
     */
    private static final int ALERT_TIMEOUT = 234;
    private static final int START_ALERT_SOUND = 345;
    private static final int EXPIRE_ALERT_TIME = 678;
    private static final int RECORD_TIME_OUT = 789;


    /**
     * Runs on the main looper, so all alert timing, replays and expiry handling happen on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-announce loop while an alert sounds but the assistant is busy (recognizing,
                // speaking, in comms or on a call, with the device connected). It asks the manager
                // to play the alert sound and re-arms itself every 10000 ms. Once nothing is busy,
                // no new message is posted and the loop ends. It is kicked by
                // sendAlertToBackground and checkAlertQueue.
                case ALERT_TIMEOUT:
                    if (isBusyForAlert() && currentAlert != null) {
                        if (isAlertPlaying()) {
                            manager.playAlertSound(currentAlert);
                            if (handler.hasMessages(ALERT_TIMEOUT)) {
                                handler.removeMessages(ALERT_TIMEOUT);
                            }
                            handler.sendEmptyMessageDelayed(ALERT_TIMEOUT, 10000);
                        }
                    }
                    break;

                // Posted by checkAlertQueue for alerts with a loop count of 0, timed for one hour
                // after the scheduled time; it cancels the sounding alert.
                case RECORD_TIME_OUT:
                    if (currentAlert != null) {
                        cancelAlert(getAlertToken(), false);
                    }
                    break;
                // Posted by alertCompletionListener after the loop pause, so the next asset or
                // loop starts.
                case START_ALERT_SOUND:
                    playAlertSound();
                    break;

                // Fires at the scheduled time of alertToken. If the device is not connected it
                // returns early, sends no start event and clears scheduledTimeMillis.
                case EXPIRE_ALERT_TIME:
                    if (!manager.isDeviceConnected()) {
                        scheduledTimeMillis = 0;
                        return;
                    }
                    // The started event goes out for the scheduled token even if that alert then
                    // finds no entry in the queue.
                    manager.enqueueEvent(LPAVSEvent.getAlertStartedEvent(alertToken), alertToken, null);
                    // Cleared before scheduling the next alert; otherwise scheduleAlert's
                    // earlier-time guard would reject the later time.
                    scheduledTimeMillis = 0;
                    // Moves the expired alert to activeAlerts and arms the expiry for the entry
                    // right after it in the sorted queue. For queue [A, B] with alertToken A, A
                    // becomes active and B's time is scheduled; if A is last, nothing is
                    // scheduled.
                    if (alertQueue != null && !alertQueue.isEmpty()) {
                        for (int i = 0; i < alertQueue.size(); i++) {
                            if (!TextUtils.equals(alertToken, alertQueue.get(i).getToken())) {
                                continue;
                            }
                            activeAlerts.add(alertQueue.get(i));
                            ContextPool.getInstance().setAlertsState(alertQueue, activeAlerts);
                            if (i + 1 < alertQueue.size()) {
                                try {
                                    scheduleAlert(alertQueue.get(i + 1).getScheduledTimeMillis(),
                                            alertQueue.get(i + 1).getToken());
                                    break;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 跳过下一个闹钟
                            i++;
                        }
                    }
                    // Starts sounding the first active alert unless one is already sounding.
                    checkAlertQueue();
                    break;

            }
        }
    };


    /**
     * 监听AudioFocus改变
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Reacts to focus changes for the transient focus taken by requestAudioFocus; speech is
        // silenced on every kind of loss.
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Resumes only an item that a transient loss paused; a permanent loss left
                // pausedByFocusLoss false, so nothing restarts.
                case AudioManager.AUDIOFOCUS_GAIN:
                    PrintLogsUtil.i("LPAVSPlayer", "重新获得焦点,  可做恢复播放，恢复后台音量的操作");
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        startCurrentItem();
                    }
                    break;

                // Clears playStarted so advanceQueue may later abandon focus. pause() also sends a
                // pause-command event, unlike the transient case.
                case AudioManager.AUDIOFOCUS_LOSS:
                    PrintLogsUtil.i("LPAVSPlayer", "永久丢失焦点除非重新主动获取，这种情况是被其他播放器抢去了焦点，  为避免与其他播放器混音，可将音乐暂停");
                    playStarted = false;
                    muteSpeech();
                    if (isPlaying()) {
                        pause();
                    }
                    break;

                // Pauses the item locally with no event and flags it for restart on
                // AUDIOFOCUS_GAIN.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    PrintLogsUtil.i("LPAVSPlayer", "暂时丢失焦点，这种情况是被其他应用申请了短暂的焦点，可压低后台音量");
                    muteSpeech();
                    if (isItemPlaying()) {
                        pausedByFocusLoss = true;
                        pauseCurrentItem();
                    }
                    break;

                // Only speech is cut; media volume and playback are left as they are.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    muteSpeech();
                    PrintLogsUtil.i("LPAVSPlayer", "短暂丢失焦点，这种情况是被其他应用申请了短暂的焦点希望其他声音能压低音量（或者关闭声音）凸显这个声音（比如短信提示音）");
                    break;
            }
        }
    };

    /**
     * Attached to notificationPlayer, so it fires when an indicator tone ends. It drops the queue
     * head. If no indicator is left and no other source still needs media held down, it restores
     * media volume to 1, since playNotificationSound set it to 0. Otherwise it plays the next
     * indicator.
     */
    private MediaPlayer.OnCompletionListener speakCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            currentIndicator = null;
            indicatorQueue.poll();
            if (indicatorQueue.isEmpty()) {
                if (!manager.isRecognizing() && !isSpeakPlaying() && !manager.isCommsActive() && !calling && !isAlertPlaying()) {
                    setPlayerVolume(1);
                }
            } else {
                playNextIndicator();
            }
        }
    };

    /**
     * Counts alert loops and posts the next sound. Without an asset order each completion is one
     * loop. With an order, a loop ends when alertAssetIndex reaches the order's size: two assets
     * and a loop count of 3 give six plays before cancelAlert. REMINDER alerts wait
     * getLoopPauseInMilliSeconds between loops; other types replay at once. A loop count of 0
     * never matches, because the counter is already 1 after the first loop.
     */
    private MediaPlayer.OnCompletionListener alertCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (alertCancelled) {
                return;
            }
            long interval = 0;

            if (currentAlert != null) {
                if (currentAlert.getAssetPlayOrder() == null) {
                    if (TextUtils.equals("REMINDER", currentAlert.getType())) {
                        interval = currentAlert.getLoopPauseInMilliSeconds();
                    }
                    alertLoopsPlayed++;
                    if (alertLoopsPlayed == currentAlert.getLoopCount()) {
                        cancelAlert(getAlertToken(), false);
                        return;
                    }
                } else if (alertAssetIndex == currentAlert.getAssetPlayOrder().size()) {
                    if (TextUtils.equals("REMINDER", currentAlert.getType())) {
                        interval = currentAlert.getLoopPauseInMilliSeconds();
                    }
                    alertLoopsPlayed++;
                    if (alertLoopsPlayed == currentAlert.getLoopCount()) {
                        cancelAlert(getAlertToken(), false);
                        return;
                    }
                }
                if (handler.hasMessages(START_ALERT_SOUND)) {
                    handler.removeMessages(START_ALERT_SOUND);
                }
                // Rechecked right before posting, so a cancel made during this callback posts no
                // further sound.
                if (alertCancelled) {
                    return;
                }
                handler.sendEmptyMessageDelayed(START_ALERT_SOUND, interval);
            }
        }
    };

    /**
     * Returning false makes MediaPlayer call the OnCompletionListener after an error, so a failing
     * indicator tone still advances the indicator queue.
     */
    private MediaPlayer.OnErrorListener playErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    /**
     * Does nothing; playNotificationSound prepares synchronously and calls start right after
     * prepare().
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onPrepared(final MediaPlayer mp) {
        }
    };

    /**
     * Sets up directories, the broadcast receiver, the speech AudioTrack and the MP3 decoder. The
     * receiver is registered with maximum priority on the given context.
     */
    LPAVSPlayer(Context context, LPAVSManager manager) {
        this.context = context;
        this.manager = manager;
        alertDir = this.context.getExternalFilesDir(Environment.DIRECTORY_ALARMS);
        playCacheDir = new File(this.context.getCacheDir().getPath() + "/play/");
        if (!playCacheDir.exists()) {
            playCacheDir.mkdirs();
        }
        // Starting the elapsed-time clocks here makes updateState count from construction until
        // each activity first happens.
        alertStartMillis = System.currentTimeMillis();
        commsStartMillis = System.currentTimeMillis();
        stopTimeMillis = System.currentTimeMillis();
        speechEndMillis = System.currentTimeMillis();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(new PlayerReceiver(), filter);
        // The buffer is twice the platform minimum for 16 kHz stereo 16-bit output.
        int bufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        mp3Decoder = new MP3Decoder();
        mp3Decoder.initDecoder();
        // Empties the play cache left over from earlier runs. deleteDirectory also removes the
        // directory itself, so it is created again afterwards.
        deleteDirectory(playCacheDir);
        playCacheDir.mkdirs();
    }

    /**
     * Current volume as a percentage of the maximum, with integer division: index 7 of 15 gives
     * 700 / 15 = 46. A maximum of 0 returns 0.
     */
    public int getVolume() {
        return getMaxVolume() == 0 ? 0 : getCurrentVolume() * 100
                / getMaxVolume();
    }

    /**
     * Reads the voice-call stream during comms and the music stream otherwise (getStreamType);
     * getCurrentVolume does the same.
     */
    private int getMaxVolume() {
        int max = 0;
        if (audioManager != null) {
            max = audioManager.getStreamMaxVolume(getStreamType());
        }
        PrintLogsUtil.i("LPAVSPlayer", "getMaxVolume = " + max + " isCommsCalling = " + manager.isCommsActive());
        return max;
    }

    private int getCurrentVolume() {
        int current = 0;
        if (audioManager != null) {
            current = audioManager.getStreamVolume(getStreamType());
        }
        PrintLogsUtil.i("LPAVSPlayer", "getCurrentVolume = " + current + " isCommsCalling = " + manager.isCommsActive());
        return current;
    }

    /**
     * 设置UI界面当前声音
     *
     * @param volume
     */
    public void setCurrentVolume(int volume) {
        // Always sets the music stream, even during comms. The percent is truncated to an index:
        // 50 with a maximum of 15 gives 750 / 100 = 7.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                volume * getMaxVolume() / 100,
                getVolumeFlags());
    }

    /**
     * 获取当前播放时间
     *
     * @return
     */
    public int getCurrentTime() {
        // Position in whole seconds: 125400 ms gives 125. Sports tokens and an unknown duration
        // give 0.
        if (isSportsPlaying() || getDuration() == 0) {
            return 0;
        }
        updatePosition();
        return (int) progressMillis / 1000;
    }

    /**
     * playback seek
     *
     * @param ms
     */
    public void setCurrentTime(int ms) {
        // The value goes straight to the current item's seekTo; nothing happens when there is no
        // current item.
        seekTo(ms);
    }

    /**
     * 获取播放时长
     *
     * @return
     */
    public int getDuration() {
        // Sports content reports no duration, matching getCurrentTime.
        if (isSportsPlaying()) {
            return 0;
        }

        return (int) (mediaDuration);
    }

    public boolean isPlaying() {
        return playerState == LPAVSPlayerState.LP_PLAYER_STATE_PLAYING;
    }

    boolean isAlertPlaying() {
        return alertState == 1;
    }

    /**
     * True from addSpeakItem until the queue is emptied, which includes the wait for the
     * SpeechFinished callback.
     */
    private boolean isSpeakPlaying() {
        return !speakQueue.isEmpty();
    }

    private boolean isPaused() {
        return playerState == LPAVSPlayerState.LP_PLAYER_STATE_PAUSED;
    }

    public int getState() {
        return playerState;
    }

    int getSessionState() {
        return sessionState;
    }

    /**
     * Every change is pushed to the manager through sendPlayerInfo, even when the value is
     * unchanged.
     */
    private void setSessionState(int state) {
        sessionState = state;
        manager.sendPlayerInfo();
    }

    /**
     * The helpers below forward to currentPlayItem and do nothing when it is null.
     */
    private void startCurrentItem() {
        if (currentPlayItem != null) {
            currentPlayItem.start();
        }
    }

    private void stopCurrentItem() {
        if (currentPlayItem != null) {
            currentPlayItem.stop();
        }
    }

    private void resetCurrentItem() {
        if (currentPlayItem != null) {
            currentPlayItem.resetPlayer();
        }
    }

    /**
     * The position is captured before pausing, so progressMillis holds the pause point for the
     * events that follow.
     */
    private void pauseCurrentItem() {
        if (currentPlayItem != null) {
            updatePosition();
            currentPlayItem.pause();
        }
    }

    private void setPlayerVolume(float volume) {
        if (currentPlayItem != null) {
            PrintLogsUtil.i("LPAVSPlayer", "setVolume = " + volume);
            currentPlayItem.setVolume(volume);
        }
    }

    private void seekTo(long millis) {
        if (currentPlayItem != null) {
            PrintLogsUtil.i("LPAVSPlayer", "seekTo = " + millis);
            currentPlayItem.seekTo(millis);
        }
    }

    private long getItemDuration() {
        if (currentPlayItem != null) {
            return currentPlayItem.getDuration();
        }
        return 0;
    }

    /**
     * A negative position from the item is reported as 0.
     */
    private long getItemPosition() {
        if (currentPlayItem != null) {
            long position = currentPlayItem.getCurrentPosition();
            return position >= 0 ? position : 0;
        }
        return 0;
    }

    private boolean isItemPlaying() {
        return currentPlayItem != null && currentPlayItem.isPlaying();
    }

    /**
     * Ignores STOPPED to FINISHED and FINISHED to STOPPED transitions, so a finished item is never
     * re-reported as stopped and a stopped one never as finished. The state is broadcast before
     * ContextPool is updated. IDLE, STOPPED and FINISHED stamp stopTimeMillis. IDLE clears the
     * token and offset in the context.
     */
    private synchronized void setPlayState(int state) {
        PrintLogsUtil.i("LPAVSPlayer", "play state = " + state);
        if ((playerState == LPAVSPlayerState.LP_PLAYER_STATE_STOPPED && state == LPAVSPlayerState.LP_PLAYER_STATE_FINISHED) || (playerState == LPAVSPlayerState.LP_PLAYER_STATE_FINISHED && state == LPAVSPlayerState.LP_PLAYER_STATE_STOPPED)) {
            return;
        }
        playerState = state;
        broadcastPlayerState();
        switch (state) {

            case LPAVSPlayerState.LP_PLAYER_STATE_IDLE:
                stopTimeMillis = System.currentTimeMillis();
                ContextPool.getInstance().setPlaybackState("", 0, "IDLE");
                break;

            case LPAVSPlayerState.LP_PLAYER_STATE_PLAYING:
                ContextPool.getInstance().setPlaybackState(getCurrentToken(), progressMillis, "PLAYING");
                break;

            case LPAVSPlayerState.LP_PLAYER_STATE_STOPPED:
                stopTimeMillis = System.currentTimeMillis();
                ContextPool.getInstance().setPlaybackState(getCurrentToken(), progressMillis, "STOPPED");
                break;

            case LPAVSPlayerState.LP_PLAYER_STATE_FINISHED:
                stopTimeMillis = System.currentTimeMillis();
                ContextPool.getInstance().setPlaybackState(getCurrentToken(), progressMillis, "FINISHED");
                break;

            case LPAVSPlayerState.LP_PLAYER_STATE_PAUSED:
                ContextPool.getInstance().setPlaybackState(getCurrentToken(), progressMillis, "PAUSED");
                break;

            case LPAVSPlayerState.LP_PLAYER_STATE_BUFFERUNDERRUN:
                ContextPool.getInstance().setPlaybackState(getCurrentToken(), progressMillis, "BUFFER_UNDERRUN");
                break;

            default:
                break;
        }
    }

    /**
     * Only state 1 marks the indicator as set and persisted in the context; 0 and 2 both clear it.
     * The state is broadcast and sent to the manager afterwards.
     */
    private void setNotificationState(int state) {
        notificationState = state;
        if (state == 1) {
            ContextPool.getInstance().setIndicatorState(true, true);
        } else {
            ContextPool.getInstance().setIndicatorState(false, false);
        }
        broadcastNotificationState();
        manager.sendPlayerState();
    }

    /**
     * Each change is broadcast locally and followed by manager.sendPlayerMode.
     */
    private void setAlertState(int state) {
        alertState = state;
        broadcastAlertState();
        manager.sendPlayerMode();
    }

    int getNotificationState() {
        return notificationState;
    }

    int getAlertState() {
        return alertState;
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false without
     * touching the rest. A plain file simply returns its delete result; null returns false.
     */
    private boolean deleteDirectory(File dir) {
        if (dir == null) {
            return false;
        }

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDirectory(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    void setCommsStartMillis(long mCommsStartMillis) {
        this.commsStartMillis = mCommsStartMillis;
    }

    /**
     * Handles the system broadcasts registered in the constructor and maps them onto pausing,
     * ducking, resuming and volume reports.
     */
    private class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            PrintLogsUtil.e("LPAVSPlayer", "PlayerReceiver Action = " + action);
            switch (action) {
                // Only music and voice-call volume changes count; they reset the manager's idle
                // timer and report the current percentage and mute flag.
                case "android.media.VOLUME_CHANGED_ACTION":
                    int volumeType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                    if (volumeType == AudioManager.STREAM_MUSIC || volumeType == AudioManager.STREAM_VOICE_CALL) {
                        PrintLogsUtil.e("LPAVSPlayer", "volumeType = " + volumeType +
                                "\ncurrentVolume = " + intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1)
                                + "\nprevVolume = " + intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1));

                        manager.resetIdleTimer();
                        notifyVolumeChanged();
                    }
                    break;

                // Sent when audio output is about to switch back to the device speaker; playback
                // is paused through pause(), so a pause command event is also sent.
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    if (isPlaying()) {
                        pause();
                    }
                    break;

                // Bluetooth headset connection changes are only logged.
                case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
                    if (intent.hasExtra(BluetoothProfile.EXTRA_STATE)) {
                        PrintLogsUtil.e("LPAVSPlayer", "蓝牙连接状态 = " + intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
                    }
                    break;

                // A "state" of 1 means plugged and any other value unplugged; a broadcast without
                // the extra leaves the flag unchanged.
                case "android.intent.action.HEADSET_PLUG":
                    if (intent.hasExtra("state")) {
                        headsetPlugged = (intent.getIntExtra("state", -1) == 1);
                        PrintLogsUtil.e("LPAVSPlayer", "耳机插拔状态 = " + headsetPlugged);
                    }
                    break;

                // An idle state ends the call and advanceQueue resumes whatever was held. Ringing
                // or off-hook sets calling and session state 0, pushes a sounding alert to the
                // background and stops speech. duckPlayback fully pauses media in this case,
                // because calling is already true.
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        PrintLogsUtil.e("LPAVSPlayer", "电话状态 === " + state);
                        if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(state)) {
                            calling = false;
                            PrintLogsUtil.i("LPAVSPlayer", "挂断电话");
                            advanceQueue();
                        } else {
                            calling = true;
                            setSessionState(0);
                            sendAlertToBackground();
                            duckPlayback();
                            muteSpeech();
                            if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(state)) {

                            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(state)) {

                            }
                        }
                        ringing = TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(state);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Local broadcasts reach only receivers inside this app process.
     */
    private void broadcastPlayerState() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STATE_CHANGED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PLAYER_STATE, playerState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastAlertState() {
        Intent intent = new Intent();
        intent.setAction(ACTION_ALERT_STATE_CHANGED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ALERT_STATE, alertState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastNotificationState() {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFICATION_STATE_CHANGED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(NOTIFICATION_STATE, notificationState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The project-name suffix keeps a separate alert list for each project in the same
     * preferences; assetPrefKey does the same for asset ids.
     */
    private String alertPrefKey() {
        return "alerts_local_note" + manager.getProjectName();
    }

    private String assetPrefKey() {
        return "alerts_local_asset_ids" + manager.getProjectName();
    }

    /**
     * Restores cached asset ids and alerts after a restart. Alerts are walked in sorted order. The
     * first future alert is scheduled and the walk stops, because later ones are scheduled in turn
     * on expiry. A past alert within 30 minutes is announced as started and made active. An older
     * one is cancelled, and i-- revisits the index cancelAlert just emptied. At 10:00 with alerts
     * at 9:20, 9:45 and 10:30, 9:20 is cancelled, 9:45 becomes active and 10:30 is scheduled.
     */
    void loadAlerts() {
        SharedPreferences pref = AvsUtil.getPreferences(context.getApplicationContext());
        if (pref.contains(assetPrefKey())) {
            String assetJson = pref.getString(assetPrefKey(), null);
            if (!TextUtils.isEmpty(assetJson)) {
                cachedAssetIds = GsonCore.fromModelJson(assetJson, new TypeToken<List<String>>() {
                });
            }
        }
        if (pref.contains(alertPrefKey())) {
            String alertJson = pref.getString(alertPrefKey(), null);
            if (!TextUtils.isEmpty(alertJson)) {
                alertQueue = GsonCore.fromModelJson(alertJson, new TypeToken<List<AvsSetAlertItem>>() {
                });
                if (alertQueue != null && !alertQueue.isEmpty()) {
                    for (int i = 0; i < alertQueue.size(); i++) {
                        try {
                            long currentTimeMillis = System.currentTimeMillis();
                            long setTimeMillis = alertQueue.get(i).getScheduledTimeMillis();
                            System.out.println("当前时间 === " + currentTimeMillis + " 设置时间 === " + setTimeMillis);
                            if (currentTimeMillis < setTimeMillis) {
                                scheduleAlert(alertQueue.get(i).getScheduledTimeMillis(), alertQueue.get(i).getToken());
                                break;
                            } else {
                                long overdueTime = setTimeMillis + 30 * 60 * 1000;
                                if (currentTimeMillis <= overdueTime) {
                                    manager.enqueueEvent(LPAVSEvent.getAlertStartedEvent(alertQueue.get(i).getToken()), alertQueue.get(i).getToken(), null);
                                    activeAlerts.add(alertQueue.get(i));
                                } else if (currentTimeMillis > overdueTime) {
                                    cancelAlert(alertQueue.get(i).getToken(), false);
                                    i--;
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The pruned list is saved, the context is updated, and any alert that became
                    // active starts sounding.
                    saveAlerts(alertQueue);
                    ContextPool.getInstance().setAlertsState(alertQueue, activeAlerts);
                    checkAlertQueue();
                }
            }
        }
    }


    private AvsItem getCurrentItem() {
        return currentPlayItem;
    }

    /**
     * Acts only while an alert is sounding. alertCancelled is set first, so the completion
     * listener and playAlertSound stop replaying. cancelAlert then sends the stop event and hands
     * audio on.
     */
    void stopAlert() {
        if (isAlertPlaying()) {
            alertCancelled = true;
            if (handler.hasMessages(START_ALERT_SOUND)) {
                handler.removeMessages(START_ALERT_SOUND);
            }
            if (getAlertPlayer().isPlaying()) {
                getAlertPlayer().stop();
            }
            if (currentAlert != null) {
                cancelAlert(getAlertToken(), false);
            }
        }
    }

    /**
     * Begins a user speech request. prepareAudioRequest runs muteSpeech before the speak queue is
     * cleared; in the reverse order muteSpeech would see an empty queue and leave the decode loop
     * running.
     */
    public void startAudioRequest() {
        if (expectingSpeech) {
            expectingSpeech = false;
        }
        prepareAudioRequest();
        manager.setDownchannelRecording(true);
        speakQueue.clear();
        requestAudioFocus();
    }

    /**
     * Releases each queued item's player and empties the queue; exceptions are only logged.
     */
    private void releaseQueue() {
        try {
            for (AvsPlayItem playInfo : playQueue) {
                playInfo.releasePlayer();
            }
            playQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("LPAVSPlayer", "clearAvsPlayQueue error = " + e.getMessage());
        }
    }

    /**
     * Acts only while PLAYING. During a phone call, comms or a messaging token, media is paused,
     * set to PAUSED and reported as PlaybackPaused with its position. Otherwise the volume just
     * drops to 0 and the state stays PLAYING, so advanceQueue can restore it by volume alone.
     */
    void duckPlayback() {
        if (isPlaying()) {
            if (calling || manager.isCommsActive() || isMessagingPlaying()) {
                setPlayerVolume(0);
                pauseCurrentItem();
                setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_PAUSED);
                manager.enqueueEvent(LPAVSEvent.getPlaybackPausedEvent(getCurrentToken(), progressMillis), getCurrentToken(), null);
            } else {
                setPlayerVolume(0);
            }
        }
    }

    /**
     * Silences the alert player without stopping it and reports the background event once per
     * foreground period. It starts the ALERT_TIMEOUT loop if that loop is not already pending;
     * advanceQueue later brings the alert back to full volume.
     */
    void sendAlertToBackground() {
        if (isAlertPlaying()) {
            if (!alertInBackground) {
                alertInBackground = true;
                getAlertPlayer().setVolume(0, 0);
                manager.enqueueEvent(LPAVSEvent.getAlertEnteredBackgroundEvent(getAlertToken()), getAlertToken(), null);
                if (!handler.hasMessages(ALERT_TIMEOUT)) {
                    handler.sendEmptyMessage(ALERT_TIMEOUT);
                }
            }
        }
    }

    /**
     * Everything that must fall silent before the microphone is used: speech, alert, media and
     * comms.
     */
    private void prepareAudioRequest() {
        muteSpeech();
        sendAlertToBackground();
        duckPlayback();
        manager.stopComms();
    }

    /**
     * Created on first use. It holds a partial wake lock while playing, uses the music stream, and
     * its completion listener drives the alert loops.
     */
    private MediaPlayer getAlertPlayer() {
        if (alertPlayer == null) {
            alertPlayer = new MediaPlayer();
            alertPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            alertPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            alertPlayer.setOnCompletionListener(alertCompletionListener);
        }
        return alertPlayer;
    }

    /**
     * Created on first use with the indicator completion, prepared and error listeners attached.
     */
    private MediaPlayer getNotificationPlayer() {
        if (notificationPlayer == null) {
            notificationPlayer = new MediaPlayer();
            notificationPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            notificationPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            notificationPlayer.setOnCompletionListener(speakCompletionListener);
            notificationPlayer.setOnPreparedListener(preparedListener);
            notificationPlayer.setOnErrorListener(playErrorListener);
        }
        return notificationPlayer;
    }

    /**
     * Decodes and plays one MP3 utterance on the speak thread. If the device is disconnected or
     * the request is cancelled, it plays nothing, drops the queued speech and does not call
     * onSpeakCompleted.
     */
    private void playSpeech(@NonNull final AvsSpeakItem speakItem) {
        // Runs on the dedicated speak thread, so decoding and blocking AudioTrack writes never run
        // on the caller's thread.
        ThreadPoolUtil.getInstance().getSpeakThread().execute(new Runnable() {
            @Override
            public void run() {
                if (manager.isDeviceConnected() && !manager.isAudioCancelled()) {
                    manager.setTimeoutForItem(speakItem);
                    speakStopped = false;
                    // The decoder is shared by every utterance, so it is reset before the new
                    // payload is written.
                    mp3Decoder.reset();
                    short[] pcmAudioShorts = null;
                    audioTrack.play();
                    boolean firstDecode = true;
                    int len = 0;
                    byte[] data = speakItem.getAudio();
                    if (manager.getAVSDebugListener() != null) {
                        manager.getAVSDebugListener().playBegin();
                    }
                    if (manager.getAVSCertLogListener() != null) {
                        manager.getAVSCertLogListener().onStartTTS(System.currentTimeMillis());
                    }
                    manager.setSpeechState(3);
                    // The whole MP3 payload is written to the decoder at once, followed by a
                    // zero-length write.
                    writeAudio(data);
                    flushDecoder();
                    // Other audio is held only once speech is about to sound. The track volume is
                    // restored to 1 because an earlier muteSpeech may have left it at 0.
                    duckPlayback();
                    sendAlertToBackground();
                    audioTrack.setVolume(1);
                    requestAudioFocus();
                    manager.enqueueEvent(LPAVSEvent.getSpeechStartedEvent(speakItem.getToken()), speakItem.getToken(), null);
                    ContextPool.getInstance().setSpeechState(speakItem.getToken(), 0, "PLAYING");
                    // Decodes into a 1152-short buffer and writes every non-empty result. A fresh
                    // array is allocated after each write. A result of -1 waits 10 ms and retries;
                    // 0 or any other negative value ends the utterance. The loop also ends when
                    // muteSpeech sets speakStopped or the audio request is cancelled.
                    while (!speakStopped && !manager.isAudioCancelled()) {

                        if (firstDecode) {
                            pcmAudioShorts = new short[1152];
                        }
                        firstDecode = false;
                        len = mp3Decoder.decodeToShorts(pcmAudioShorts);
                        // The track was created at 16 kHz, so the decoder's reported rate is
                        // applied each round to play other rates at the right pitch.
                        int sampleRate = mp3Decoder.getSampleRate();
                        if (sampleRate > 0) {
                            audioTrack.setPlaybackRate(sampleRate);
                        }
                        if (len > 0) {
                            audioTrack.write(pcmAudioShorts, 0, len);
                            firstDecode = true;
                        } else if (len == -1) {
                            SystemClock.sleep(10);
                        } else {
                            break;
                        }
                    }
                    // onSpeakCompleted is reached whether the loop ended normally or was stopped;
                    // it tells the two cases apart through speakStopped.
                    audioTrack.stop();
                    onSpeakCompleted(speakItem);
                } else {
                    speakQueue.clear();
                }
            }
        });
    }

    private void writeAudio(byte[] data) {
        mp3Decoder.writeBytes(data);
    }

    private void flushDecoder() {
        mp3Decoder.writeBytes(new byte[0]);
    }

    /**
     * Plays one bundled notification tone for the current indicator, whatever its asset id. The
     * player is stopped and reset first because a MediaPlayer takes a new data source only from
     * the idle state. Media volume drops to 0 while the tone plays; the completion listener
     * restores it. Prepare runs synchronously on the caller's thread.
     */
    private void playNotificationSound() {
        if (!manager.isDeviceConnected()) {
            return;
        }

        if (currentIndicator == null) {
            return;
        }
        getNotificationPlayer().stop();
        getNotificationPlayer().reset();

        getNotificationPlayer().setVolume(1, 1);
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.alerts_notification);
            if (afd != null) {
                getNotificationPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                getNotificationPlayer().prepare();
                afd.close();
                setPlayerVolume(0);
                getNotificationPlayer().start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getPlayAssetPath() {
        return playCacheDir;
    }

    /**
     * Picks the source for the next sound of currentAlert. With no asset order, a bundled sound is
     * chosen by type (ALARM, TIMER, anything else). With an order, assets cycle: for [a, b] the
     * index goes 0 → a, 1 → b, then back to 0. A downloaded file is used only if it exists and its
     * id is cached; otherwise the type's bundled sound plays.
     */
    private void playAlertSound() {

        if (currentAlert == null) {
            return;
        }
        if (alertCancelled) {
            return;
        }

        // reset() returns the player to idle so a new data source can be set after the previous
        // sound.
        getAlertPlayer().reset();
        duckPlayback();
        try {
            AssetFileDescriptor fd = null;
            List<String> assets = currentAlert.getAssetPlayOrder();
            if (assets == null || assets.isEmpty()) {
                if (TextUtils.equals("ALARM", currentAlert.getType())) {
                    fd = context.getResources().openRawResourceFd(R.raw.ful_system_alerts_melodic_01);
                } else if (TextUtils.equals("TIMER", currentAlert.getType())) {
                    fd = context.getResources().openRawResourceFd(R.raw.ful_system_alerts_melodic_02);
                } else {
                    fd = context.getResources().openRawResourceFd(R.raw.ful_alerts_notification_03);
                }
            } else {
                if (assets.size() == alertAssetIndex) {
                    alertAssetIndex = 0;
                }
                String assetId = assets.get(alertAssetIndex++);
                File playFile = new File(alertDir, assetId + ".mp3");
                if (playFile.exists() && cachedAssetIds != null && cachedAssetIds.contains(assetId)) {
                    getAlertPlayer().setDataSource(playFile.getPath());
                } else {
                    if (TextUtils.equals("ALARM", currentAlert.getType())) {
                        fd = context.getResources().openRawResourceFd(R.raw.ful_system_alerts_melodic_01);
                    } else if (TextUtils.equals("TIMER", currentAlert.getType())) {
                        fd = context.getResources().openRawResourceFd(R.raw.ful_system_alerts_melodic_02);
                    } else {
                        fd = context.getResources().openRawResourceFd(R.raw.ful_alerts_notification_03);
                    }
                }
            }
            // While speech, recognition, a call or comms is active, the alert keeps playing at
            // zero volume and the ALERT_TIMEOUT loop announces it instead.
            if (isSpeakPlaying() || manager.isRecognizing() || calling || manager.isCommsActive()) {
                getAlertPlayer().setVolume(0, 0);
            } else {
                getAlertPlayer().setVolume(1, 1);
            }

            // Cancellation is checked before setting the source and again after the synchronous
            // prepare, so a cancel in between never starts the sound.
            if (alertCancelled) {
                if (fd != null) {
                    fd.close();
                }
                return;
            }

            if (fd != null) {
                getAlertPlayer().setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            getAlertPlayer().prepare();

            if (fd != null) {
                fd.close();
            }
            if (alertCancelled) {
                return;
            }
            getAlertPlayer().start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the queue head only when nothing else holds audio, the item is prepared and it equals
     * the head; otherwise it returns silently and advanceQueue or onPlayCompletion calls it again
     * later. A resource error drops the whole queue and reports MEDIA_ERROR_INVALID_REQUEST.
     * Otherwise playError is cleared and a fresh start is made, which reports PlaybackStarted and
     * seeks to the start offset.
     */
    public synchronized void contentPrepared(AvsPlayItem playInfo) {

        if (isSpeakPlaying() || manager.isRecognizing() || expectingSpeech || manager.isCommsActive() || calling || isPlaying() || isPaused() || playInfo == null || !playInfo.isPrepared() || !playInfo.equals(playQueue.peek())) {
            return;
        }
        playInfo.setCurrentPlaying(true);
        currentPlayItem = playInfo;
        progressMillis = 0;
        mediaDuration = 0;

        if (playInfo.isResourceError()) {
            releaseQueue();
            setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_STOPPED);
            currentPlayItem.setStarted(false);
            manager.enqueueEvent(LPAVSEvent.getPlaybackFailedEvent(getCurrentToken(), ContextPool.getInstance().getPlaybackState().getPayload(), new PlayError("MEDIA_ERROR_INVALID_REQUEST", "bad url")), getCurrentToken(), null);
            return;
        }
        playError = false;
        startPlayback(false, false);
    }


    /**
     * Handles an item that played to its end. The NearlyFinished callback removes the finished
     * head from the queue. The PlaybackFinished callback then either sets session state 2 on an
     * empty queue or starts the new head. With code 204 and at most one queued item, playback is
     * marked idle directly, except for messaging content. The item's player is released right
     * after both events are queued.
     */
    public synchronized void onPlayCompletion() {
        if (currentPlayItem == null) {
            return;
        }
        if (!manager.isDeviceConnected()) {
            return;
        }
        updatePosition();
        manager.enqueueEvent(LPAVSEvent.getPlaybackNearlyFinishedEvent(getCurrentToken(), progressMillis), getCurrentToken(), new AvsSendEventCallback() {
            @Override
            public void success(int code) {
                if (playQueue.size() <= 1 && code == 204) {
                    stopTimeMillis = System.currentTimeMillis();
                    if (!isMessagingPlaying()) {
                        PrintLogsUtil.i("LPAVSPlayer", "play state = " + LPAVSPlayerState.LP_PLAYER_STATE_IDLE);
                        playerState = LPAVSPlayerState.LP_PLAYER_STATE_IDLE;
                        ContextPool.getInstance().setPlaybackState("", 0, "IDLE");
                    }
                }
            }

            @Override
            public void failure() {

            }

            @Override
            public void complete() {
                PrintLogsUtil.i("LPAVSPlayer", "PlaybackNearlyFinishedEvent complete...");
                if (!playQueue.isEmpty()) {
                    playQueue.poll();
                }
            }
        });
        setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_FINISHED);
        manager.enqueueEvent(LPAVSEvent.getPlaybackFinishedEvent(getCurrentToken(), progressMillis), getCurrentToken(), new AvsSendEventCallback() {
            @Override
            public void success(int code) {

            }

            @Override
            public void failure() {

            }

            @Override
            public void complete() {
                PrintLogsUtil.i("LPAVSPlayer", "队列数量 === " + playQueue.size());
                if (playQueue.isEmpty()) {
                    setSessionState(2);
                    if (!isMessagingPlaying()) {
                        progressMillis = 0;
                    }
                } else {
                    PrintLogsUtil.i("LPAVSPlayer", "play prepareAsync");
                    prepareStartTime = System.currentTimeMillis();
                    if (manager.getAVSCertLogListener() != null) {
                        manager.getAVSCertLogListener().onPlayPrepareAsync(System.currentTimeMillis());
                    }
                    contentPrepared(playQueue.peek());
                }
            }
        });
        if (currentPlayItem != null) {
            currentPlayItem.setStarted(false);
            currentPlayItem.releasePlayer();
        }
    }


    /**
     * Reports only the first error after a start. It drops the queue, sets STOPPED and session
     * state 2, and sends PlaybackFailed. MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO maps to
     * MEDIA_ERROR_SERVICE_UNAVAILABLE; everything else is MEDIA_ERROR_UNKNOWN. The message joins
     * both codes with no separator: what 1 and extra -1004 give "1-1004".
     */
    public synchronized void onPlayError(int what, int extra) {
        PrintLogsUtil.e("LPAVSPlayer", "what === " + what + "extra === " + extra);
        if (!playError) {
            releaseQueue();
            setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_STOPPED);
            setSessionState(2);
            String errorType = "MEDIA_ERROR_UNKNOWN";
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
                errorType = "MEDIA_ERROR_SERVICE_UNAVAILABLE";
            }
            if (currentPlayItem != null) {
                currentPlayItem.setStarted(false);
            }
            manager.enqueueEvent(LPAVSEvent.getPlaybackFailedEvent(getCurrentToken(), ContextPool.getInstance().getPlaybackState().getPayload(), new PlayError(errorType, what + "" + extra)), getCurrentToken(), null);
            playError = true;
        }

    }

    public synchronized void onBufferingStart() {
        PrintLogsUtil.e("LPAVSPlayer", "MEDIA_INFO_BUFFERING_START");
    }


    /**
     * 当前缓冲结束
     */
    public synchronized void onBufferingEnd() {
        PrintLogsUtil.e("LPAVSPlayer", "MEDIA_INFO_BUFFERING_END");
    }

    /**
     * Messaging content is recognised by a substring of the current token. It changes how pausing,
     * idling and stopping are reported.
     */
    private boolean isMessagingPlaying() {
        return !TextUtils.isEmpty(getCurrentToken()) && getCurrentToken().contains("Application:Communications:Messaging");
    }

    /**
     * Removes the token from alertQueue. If it was the scheduled one, the entry that moved into
     * its index, the next later alert, is scheduled instead; scheduledTimeMillis is zeroed first
     * so scheduleAlert accepts it. The alert's downloaded files and cached ids are deleted. The
     * first matching active entry is removed. The lists are persisted and AlertStopped is always
     * sent; DeleteAlertSucceeded follows only when fromStore is true, which is the deleteAlert
     * path.
     */
    private void cancelAlert(@NonNull String token, boolean fromStore) {
        if (alertQueue != null && !alertQueue.isEmpty()) {
            for (int i = 0; i < alertQueue.size(); i++) {
                if (TextUtils.equals(token, alertQueue.get(i).getToken())) {
                    AvsSetAlertItem alert = alertQueue.remove(i);
                    if (TextUtils.equals(token, alertToken) && handler.hasMessages(EXPIRE_ALERT_TIME)) {
                        // it was the one scheduled: the next in the queue is scheduled in its place
                        handler.removeMessages(EXPIRE_ALERT_TIME);
                        scheduledTimeMillis = 0;
                        if (i < alertQueue.size()) {
                            try {
                                scheduleAlert(alertQueue.get(i).getScheduledTimeMillis(), alertQueue.get(i).getToken());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    List<String> assets = alert.getAssetPlayOrder();
                    if (assets != null && !assets.isEmpty()) {
                        for (int j = 0; j < assets.size(); j++) {
                            File playFile = new File(alertDir, assets.get(j) + ".mp3");
                            if (playFile.exists()) {
                                if (cachedAssetIds != null) {
                                    cachedAssetIds.remove(assets.get(j));
                                }
                                playFile.delete();
                            }
                        }
                        saveCachedAssetIds(cachedAssetIds);
                    }
                }
            }
        }
        if (!activeAlerts.isEmpty()) {
            for (int i = 0; i < activeAlerts.size(); i++) {
                if (TextUtils.equals(token, activeAlerts.get(i).getToken())) {
                    System.out.println("删除了");
                    activeAlerts.remove(i);
                    break;
                }
            }
        }
        System.out.println("正在活动的 === " + activeAlerts.size());
        ContextPool.getInstance().setAlertsState(alertQueue, activeAlerts);
        saveAlerts(alertQueue);
        manager.enqueueEvent(LPAVSEvent.getAlertStoppedEvent(token), token, null);

        if (fromStore) {
            manager.enqueueEvent(LPAVSEvent.getDeleteAlertSucceededEvent(token), token, null);
        }

        // For the sounding alert: stop it, block replays and set alert state 2. If no active alert
        // is left, held audio resumes; otherwise the next active alert sounds.
        if (TextUtils.equals(token, getAlertToken())) {
            if (getAlertPlayer().isPlaying()) {
                getAlertPlayer().stop();
            }
            alertCancelled = true;
            if (handler.hasMessages(START_ALERT_SOUND)) {
                handler.removeMessages(START_ALERT_SOUND);
            }
            alertStartMillis = System.currentTimeMillis();
            setAlertState(2);
            if (activeAlerts == null || activeAlerts.isEmpty()) {
                PrintLogsUtil.i("LPAVSPlayer", "alert complete...");
                advanceQueue();
            } else {
                checkAlertQueue();
            }
        }
    }

    /**
     * Silences the track at once and tells the decode loop to stop. It does nothing when no speech
     * is queued.
     */
    private void muteSpeech() {
        if (isSpeakPlaying()) {
            audioTrack.setVolume(0);
            speakStopped = true;
        }
    }

    /**
     * Runs on the speak thread. After a normal end it sends SpeechFinished, and its completion
     * removes the head and plays the next utterance or finishes the interaction. After an
     * interruption the queue and pending navigation are dropped and no SpeechFinished is sent.
     * finishInteraction runs only if a stop was requested or speech was stopped; a cancelled audio
     * request alone calls nothing further here.
     */
    private void onSpeakCompleted(final AvsSpeakItem speakItem) {
        speechEndMillis = System.currentTimeMillis();
        ContextPool.getInstance().setSpeechState(speakItem.getToken(), 0, "FINISHED");

        if (!speakStopped && !manager.isAudioCancelled()) {
            manager.enqueueEvent(LPAVSEvent.getSpeechFinishedEvent(speakItem.getToken()), speakItem.getToken(), new AvsSendEventCallback() {
                @Override
                public void success(int code) {

                }

                @Override
                public void failure() {

                }

                @Override
                public void complete() {
                    speakQueue.poll();
                    if (!speakQueue.isEmpty()) {
                        playNextSpeak();
                    } else {
                        finishInteraction();
                    }
                }
            });
            return;
        }

        PrintLogsUtil.i("LPAVSPlayer", "speakCompletion : isSpeakStopped = " + speakStopped + " isCancelAudioRequest = " + manager.isAudioCancelled());
        speakQueue.clear();
        destinationPending = false;
        navigationCancelled = false;
        destinationBean = null;
        if (manager.isStopRequested() || speakStopped) {
            finishInteraction();
        }
    }

    /**
     * Decides what follows once speech or an audio request ends. It waits while speech is queued,
     * recognition runs or the device is disconnected. On a stop request it releases the queue
     * unless media is playing or paused. Otherwise listeners receive pending navigation results,
     * with session state 1 set for each destination listener. Then a comms directive goes first,
     * an expected follow-up recognition second (after 200 ms, with the item's initiator), and
     * resuming other audio last.
     */
    private void finishInteraction() {
        if (isSpeakPlaying() || manager.isRecognizing() || !manager.isDeviceConnected()) {
            return;
        }

        if (manager.isStopRequested()) {
            manager.setSpeechState(0);
            expectingSpeech = false;
            if (!isPlaying() && !isPaused()) {
                releaseQueue();
            }
        } else if (!manager.isAudioCancelled()) {
            manager.setSpeechState(0);
            if (navigationCancelled) {
                try {
                    for (AVSListener listener : manager.getAVSListeners()) {
                        listener.lpAVSCancelNavigationNotify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PrintLogsUtil.i("LPAVSPlayer", "handleCancelNavigation error = " + e.getMessage());
                }
            }

            if (destinationBean != null && destinationPending) {
                GsonCore.toJson(destinationBean);
                try {
                    for (AVSListener listener : manager.getAVSListeners()) {
                        setSessionState(1);
                        listener.lpAVSSetDestinationNotify(destinationBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PrintLogsUtil.i("LPAVSPlayer", "AvsSetDestination error = " + e.getMessage());
                }
            }
        }
        destinationPending = false;
        navigationCancelled = false;
        destinationBean = null;
        if (commsDirective != null) {
            if (!audioRequest) {
                manager.getAudioRecorder().startSco((LocalAudioRecorder.StartSCOCallback) null);
            }
            LPAVSCommsJNI.get().handleCommsDirective(commsDirective.getHeader().getName(), GsonCore.toJson(commsDirective.getPayload()));
            setCommsDirective(null);
        } else if (expectingSpeech) {
            expectingSpeech = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrintLogsUtil.i("LPAVSPlayer", "ExpectSpeech + sendAudio");
                    manager.startRecognizeWith(expectSpeechItem.getInitiator());
                }
            }, 200);
        } else {
            PrintLogsUtil.i("LPAVSPlayer", "交互完成...");
            advanceQueue();
        }
    }

    /**
     * Called when the outgoing audio request finishes; the follow-up logic is shared with the end
     * of speech.
     */
    void onAudioRequestComplete() {
        if (manager.getAVSCertLogListener() != null) {
            manager.getAVSCertLogListener().onAudioRequestComplete(System.currentTimeMillis());
        }
        PrintLogsUtil.i("LPAVSPlayer", "SpeechSendAudio : audioRequest         complete");
        finishInteraction();
    }

    /**
     * Resumes audio once other activity ends. If something is held, it waits 200 ms and re-checks
     * that nothing is busy. A sounding alert only returns to the foreground, and media stays held
     * until the alert is cancelled, which calls this again. Otherwise volumes are restored. A
     * pending resume restarts fresh, and a paused item sends PlaybackResumed and restarts without
     * a new PlaybackStarted. With nothing held, the queue head is started, or focus is abandoned
     * if there is none and playback never began.
     */
    void advanceQueue() {
        manager.setDownchannelRecording(false);
        if (isPlaying() || isPaused() || isAlertPlaying() || manager.isCommsActive() || isResuming()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isSpeakPlaying() && !manager.isRecognizing() && !calling && manager.isDeviceConnected() && !manager.isCommsActive()) {

                        if (manager.isCommsActive()) {
                            manager.startComms();
                            return;
                        }

                        if (isAlertPlaying()) {
                            alertInBackground = false;
                            getAlertPlayer().setVolume(1, 1);
                            manager.enqueueEvent(LPAVSEvent.getAlertEnteredForegroundEvent(getAlertToken()), getAlertToken(), null);
                            return;
                        }

                        alertInBackground = false;
                        manager.startComms();
                        getAlertPlayer().setVolume(1, 1);
                        setPlayerVolume(1);
                        if (getState() == LPAVSPlayerState.LP_PLAYER_STATE_IDLE) {
                            return;
                        }
                        if (isResuming()) {
                            startPlayback(false, false);
                            return;
                        }

                        if (isPaused()) {
                            manager.enqueueEvent(LPAVSEvent.getPlaybackResumedEvent(getCurrentToken(), progressMillis), getCurrentToken(), null);
                            startPlayback(true, false);
                        }
                    }
                }
            }, 200);
        } else {
            AvsPlayItem playInfo = playQueue.peek();
            if (playInfo == null || playInfo.isStop()) {
                if (!playStarted) {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            } else {
                PrintLogsUtil.i("LPAVSPlayer", "play prepareAsync");
                prepareStartTime = System.currentTimeMillis();
                if (manager.getAVSCertLogListener() != null) {
                    manager.getAVSCertLogListener().onPlayPrepareAsync(System.currentTimeMillis());
                }
                contentPrepared(playInfo);
            }
        }
    }

    boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    /**
     * restart is true for resuming a paused item and muted for the local fallback in play();
     * either one suppresses PlaybackStarted and the start-offset seek. A call, comms or a
     * disconnected device pauses the item instead, and a disconnected device also drops the queue.
     * Restricted tokens drop the queue when manager.playNoBTConnected() is true.
     */
    private synchronized void startPlayback(final boolean restart, final boolean muted) {
        if (manager.isCommsActive() || calling || !manager.isDeviceConnected()) {
            PrintLogsUtil.i("LPAVSPlayer", "isSpeakPlaying = " + isSpeakPlaying() + " isAlertPlaying = " + isAlertPlaying()
                    + " isSengingAudio = " + manager.isRecognizing() + " isExpectSpeech = " + expectingSpeech
                    + " isCommsCalling = " + manager.isCommsActive() + " isCalling = " + calling + " isPlaying = "
                    + isItemPlaying());
            pauseCurrentItem();
            if (!manager.isDeviceConnected()) {
                releaseQueue();
            }
            return;
        }
        if (isRestrictedContent() && manager.playNoBTConnected()) {
            releaseQueue();
            return;
        }
        playStarted = true;
        requestAudioFocus();
        if (Build.VERSION.SDK_INT < 26) {
            manager.setupMediaSession();
        }
        setSessionState(1);
        if (isResuming()) {
            PrintLogsUtil.i("LPAVSPlayer", "play prepareAsync");
            prepareStartTime = System.currentTimeMillis();
            if (manager.getAVSCertLogListener() != null) {
                manager.getAVSCertLogListener().onPlayPrepareAsync(System.currentTimeMillis());
            }
        }
        if (currentPlayItem != null) {
            // Both report settings are divided by 1000, so the locals hold seconds despite their
            // names: 30000 becomes 30. Position is polled every 90 ms only when the delay works
            // out to exactly 1000; otherwise every 200 ms.
            final long progressReportDelayInMilliseconds = currentPlayItem.getProgressReportDelayInMilliseconds() / 1000;
            final long progressReportIntervalInMilliseconds = currentPlayItem.getProgressReportIntervalInMilliseconds() / 1000;
            long queryInterval = progressReportDelayInMilliseconds == 1000 ? 90 : 200;
            setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_PLAYING);
            startCurrentItem();
            currentPlayItem.setStarted(true);
            // Duration comes from the item divided by 1000, and a negative result becomes 0. The
            // seek logic below runs only when the duration is known.
            mediaDuration = getItemDuration() / 1000;
            PrintLogsUtil.e("LPAVSPlayer", "MediaDuration = " + mediaDuration);
            mediaDuration = (mediaDuration > 0) ? mediaDuration : 0;
            if (mediaDuration != 0) {
                if (isResuming()) {
                    // A resumed item already near its start offset (non-zero and within 1000 of
                    // the recorded resume time) is not seeked again; any other resume seeks to the
                    // offset.
                    if (currentPlayItem.getStartOffset() != 0 && Math.abs(currentPlayItem.getStartOffset() - currentPlayItem.getResumeTime()) <= 1000) {
                        // resume播放，不在此seek
                    } else {
                        seekTo(currentPlayItem.getStartOffset());
                    }
                } else if (!restart && !muted && currentPlayItem.getStartOffset() != 0) {
                    seekTo(currentPlayItem.getStartOffset());
                }
                currentPlayItem.setResumeTime(0);
            }
            currentPlayItem.setResume(false);
            if (isAudiblePlaying() || isEBottsPlaying()) {
                manager.dispatchPendingMessage(isEBottsPlaying());
            } else if (isSportsPlaying()) {
                manager.sendDefaultRenderInfo();
            }
            // Playback starts held down if anything else needs audio; otherwise it plays at full
            // volume.
            if (manager.isRecognizing() || isSpeakPlaying() || isAlertPlaying() || expectingSpeech || manager.isCommsActive() || calling) {
                duckPlayback();
            } else {
                setPlayerVolume(1);
            }
            if (currentPlayItem instanceof AvsPlayRemoteItem) {
                ((AvsPlayRemoteItem) currentPlayItem).updateLiveStartTime();
            }
            // Polls position on the play thread for as long as the state stays PLAYING.
            // PlaybackStarted is sent once, when the position passes the start offset plus 10.
            // Each new whole second is checked: the delay event fires when the second equals the
            // delay, and the interval event at each multiple of the interval (60 gives 60, 120,
            // 180). The loop exits early once no report remains. A null-pointer or illegal-state
            // exception ends it.
            ThreadPoolUtil.getInstance().getPlayThread().execute(new Runnable() {
                @Override
                public void run() {
                    boolean fistRefresh = false;
                    long playReportSec = 0;
                    try {
                        while (isPlaying()) {
                            updatePosition();
                            if (!restart && !muted && !fistRefresh && progressMillis >= (currentPlayItem.getStartOffset() + 10)) {
                                manager.enqueueEvent(LPAVSEvent.getPlaybackStartedEvent(getCurrentToken(), currentPlayItem.getStartOffset()), getCurrentToken(), null);
                                PrintLogsUtil.e("LPAVSPlayer", "播放耗时 == " + (System.currentTimeMillis() - prepareStartTime));
                                onPlayTimeReport(System.currentTimeMillis() - prepareStartTime);
                                fistRefresh = true;
                            }
                            if (fistRefresh && (progressReportIntervalInMilliseconds == 0 && (progressReportDelayInMilliseconds == 0 || progressReportDelayInMilliseconds < progressMillis / 1000))) {
                                return;
                            }
                            if (playReportSec < progressMillis / 1000) {
                                if (progressReportDelayInMilliseconds != 0 && (progressReportDelayInMilliseconds == progressMillis / 1000)) {
                                    manager.enqueueEvent(LPAVSEvent.getProgressReportDelayElapsedEvent(getCurrentToken(), progressMillis), getCurrentToken(), null);
                                }
                                if (progressReportIntervalInMilliseconds != 0 && progressMillis / 1000 >= progressReportIntervalInMilliseconds) {
                                    if (progressMillis / 1000 % progressReportIntervalInMilliseconds == 0) {
                                        manager.enqueueEvent(LPAVSEvent.getProgressReportIntervalElapsedEvent(getCurrentToken(), progressMillis), getCurrentToken(), null);
                                    }
                                }
                                playReportSec = progressMillis / 1000;
                            }
                            SystemClock.sleep(queryInterval);
                        }
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void updatePosition() {
        progressMillis = getItemPosition();
    }

    /**
     * Transient focus on the music stream; audioFocusListener handles later changes, and
     * advanceQueue abandons the focus.
     */
    void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private boolean isResuming() {
        return currentPlayItem != null && currentPlayItem.isResume();
    }

    /**
     * True when a new item has the same token as the current item, that item has started, and the
     * content is not sports or briefing; REPLACE_ALL then reuses the existing player instead of
     * the new one.
     */
    public boolean isResumeMusic(AvsPlayItem playItem) {
        return (currentPlayItem != null && !isSportsOrBriefingPlaying()) && playItem.getToken().equals(currentPlayItem.getToken()) && currentPlayItem.isStarted();
    }

    /**
     * Applies the item's play behavior; a null or empty behavior is ignored. REPLACE_ALL stops
     * current playback, reports its stop position and drops the queue. An item with the same token
     * updates and requeues the current item for resume, and starts it at once if nothing else
     * holds audio. Any other item is queued and offered to contentPrepared.
     */
    synchronized void handlePlayItem(AvsPlayItem playItem) {
        if (!TextUtils.isEmpty(playItem.getPlayBehavior())) {
            switch (playItem.getPlayBehavior()) {
                case "REPLACE_ALL":
                    playQueue.poll(); // 移除之前
                    stopAndReleaseItem();
                    if (isResumeMusic(playItem)) {
                        currentPlayItem.setResume(true);
                        currentPlayItem.setStop(playItem.isStop());
                        currentPlayItem.setExpectedPreviousToken(playItem.getExpectedPreviousToken());
                        currentPlayItem.setStarted(playItem.isStarted());
                        currentPlayItem.setStartOffset(playItem.getStartOffset());
                        currentPlayItem.setProgressReportDelayInMilliseconds(playItem.getProgressReportDelayInMilliseconds());
                        currentPlayItem.setProgressReportIntervalInMilliseconds(playItem.getProgressReportIntervalInMilliseconds());
                        playQueue.add(currentPlayItem);
                        if (!isSpeakPlaying() && !manager.isRecognizing() && !expectingSpeech && !manager.isCommsActive() && !calling) {
                            startPlayback(false, false);
                        }
                    } else {
                        if (currentPlayItem != null) {
                            currentPlayItem.releasePlayer();
                        }
                        playQueue.add(playItem);
                        contentPrepared(playQueue.peek());
                    }
                    break;

                // Appends when the queue is empty, no previous token is expected, or the expected
                // token matches the tail's token case-insensitively. With tail "t1", an item
                // expecting "t1" is added and one expecting "t0" is released. The item starts only
                // when it is the only one queued.
                case "ENQUEUE":
                    AvsItem lastItem = playQueue.peekLast();
                    if (lastItem == null || TextUtils.isEmpty(playItem.getExpectedPreviousToken())
                            || playItem.getExpectedPreviousToken().equalsIgnoreCase(lastItem.getToken())) {
                        playQueue.add(playItem);
                        if (playQueue.size() == 1) {
                            contentPrepared(playQueue.peek());
                        }
                    } else {
                        playItem.releasePlayer();
                    }
                    PrintLogsUtil.i("LPAVSPlayer", "ENQUEUE 当前数量=== " + playQueue.size());
                    break;

                // Replaces everything after the current item. A playing or paused current item is
                // put back at the head first.
                case "REPLACE_ENQUEUED":
                    playQueue.poll();
                    releaseQueue();
                    if (isPlaying() || isPaused()) {
                        playQueue.add(currentPlayItem);
                    }
                    playQueue.add(playItem);
                    if (playQueue.size() == 1) {
                        contentPrepared(playQueue.peek());
                    }
                    PrintLogsUtil.i("LPAVSPlayer", "REPLACE_ENQUEUED 当前数量=== " + playQueue.size());
                    break;
            }
        }
    }

    /**
     * A playing or paused item is stopped and its position captured, PlaybackStopped is sent, and
     * the item is flagged as stopped so advanceQueue will not restart it. Messaging content stops
     * the manager's message player and drops the queue. Session state 2 is set in every case.
     */
    synchronized void stopPlayback() {
        if (isPlaying() || isPaused()) {
            setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_STOPPED);
            if (manager.getAVSCertLogListener() != null) {
                manager.getAVSCertLogListener().onReceivedStopDirective(System.currentTimeMillis());
            }
            pauseCurrentItem();
            reportPlaybackStopped(progressMillis);
            currentPlayItem.setStop(true);
        } else if (isMessagingPlaying()) {
            setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_STOPPED);
        }

        if (isMessagingPlaying()) {
            manager.getMessagePlayer().stop();
            releaseQueue();
        }
        setSessionState(2);
        if (manager.getAVSDebugListener() != null) {
            manager.getAVSDebugListener().playbackStoped();
        }
    }

    private void stopAndReleaseItem() {
        if (isPlaying() || isPaused()) {
            setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_STOPPED);
            pauseCurrentItem();
            reportPlaybackStopped(progressMillis);
        }
        releaseQueue();
    }

    /**
     * The stop position also becomes the resume time, which lets startPlayback skip a redundant
     * seek when the item resumes.
     */
    private void reportPlaybackStopped(long position) {
        if (currentPlayItem != null) {
            currentPlayItem.setResumeTime(position);
        }
        manager.enqueueEvent(LPAVSEvent.getPlaybackStopedEvent(getCurrentToken(), position), getCurrentToken(), null);
    }

    /**
     * Matched case-insensitively. CLEAR_ALL stops and drops everything; CLEAR_ENQUEUED keeps a
     * playing or paused current item as the only entry. Other values are ignored.
     */
    synchronized void handleClearBehavior(String clearBehavior) {
        if ("CLEAR_ALL".equalsIgnoreCase(clearBehavior)) {
            stopAndReleaseItem();
        } else if ("CLEAR_ENQUEUED".equalsIgnoreCase(clearBehavior)) {
            playQueue.poll();
            releaseQueue();
            if (isPlaying() || isPaused()) {
                playQueue.add(currentPlayItem);
            }
        }
    }

    synchronized void setExpectSpeech(AvsExpectSpeechItem expectSpeech) {
        this.expectSpeechItem = expectSpeech;
        expectingSpeech = true;
    }

    /**
     * Notification state 1 is always set. An indicator with the current indicator's asset id is
     * not queued again. Playback starts only when the player is idle and the device is connected.
     */
    synchronized void addIndicator(AvsSetIndicator indicator) {
        setNotificationState(1);
        if (currentIndicator != null && TextUtils.equals(currentIndicator.getAssetId(), indicator.getAssetId())) {
            return;
        }
        indicatorQueue.add(indicator);
        if (!getNotificationPlayer().isPlaying()) {
            if (manager.isDeviceConnected()) {
                playNextIndicator();
            }
        }
    }

    /**
     * Stops any tone in progress and empties the queue; state 2 clears the indicator in the
     * context.
     */
    synchronized void clearIndicators() {
        indicatorQueue.clear();
        setNotificationState(2);
        if (getNotificationPlayer().isPlaying()) {
            getNotificationPlayer().stop();
        }
    }

    /**
     * Re-setting a token with the same scheduled time is ignored with no event, and a new time
     * replaces the old entry. The time is parsed before any asset or queue change, so a parse
     * failure adds nothing new and sends SetAlertFailed. Asset downloads start if none are
     * running. The queue is re-sorted and persisted, then SetAlertSucceeded is sent and the alert
     * is offered to scheduleAlert.
     */
    synchronized void setAlert(AvsSetAlertItem alert) {

        if (alertQueue != null && !alertQueue.isEmpty()) {
            for (int i = 0; i < alertQueue.size(); i++) {
                if (TextUtils.equals(alertQueue.get(i).getToken(), alert.getToken())) {
                    if (TextUtils.equals(alert.getScheduledTime(), alertQueue.get(i).getScheduledTime())) {
                        return;
                    }
                    alertQueue.remove(i);
                }
            }
        }

        try {
            long scheduledTimeMillis = alert.getScheduledTimeMillis();
            if (alert.getAssets() != null) {
                alertAssets.addAll(alert.getAssets());
                if (!assetDownloading) {
                    downloadNextAsset();
                }
            }
            if (alertQueue != null) {
                alertQueue.add(alert);
                Collections.sort(alertQueue);
            }
            saveAlerts(alertQueue);
            manager.enqueueEvent(LPAVSEvent.getSetAlertSucceededEvent(alert.getToken()), alert.getToken(), null);
            scheduleAlert(scheduledTimeMillis, alert.getToken());
        } catch (ParseException e) {
            e.printStackTrace();
            manager.enqueueEvent(LPAVSEvent.getSetAlertFailedEvent(alert.getToken()), alert.getToken(), null);
        }
    }

    synchronized void deleteAlert(String token) {
        cancelAlert(token, true);
    }

    /**
     * Stored until finishInteraction notifies listeners after the current speech; cancelNavigation
     * works the same way.
     */
    synchronized void setDestination(DestinationBean destination) {
        this.destinationBean = destination;
        destinationPending = true;
    }

    synchronized void cancelNavigation() {
        navigationCancelled = true;
    }

    void setCommsDirective(CommsDirective commsDirective) {
        this.commsDirective = commsDirective;
    }

    void setAudioRequest(boolean audioRequesting) {
        this.audioRequest = audioRequesting;
    }

    boolean isAudioRequest() {
        return audioRequest;
    }

    /**
     * Keeps a single pending expiry for the earliest time. If an earlier non-zero time is pending,
     * the new one is ignored and is scheduled in turn when the earlier one expires. With 10:00
     * pending, 11:00 is ignored and 9:30 replaces it; an equal time also replaces it. A past time
     * gives a negative delay, and the handler delivers it at once.
     */
    private void scheduleAlert(long timeMillis, @NonNull String token) {
        PrintLogsUtil.e("LPAVSPlayer", "mCurrentScheduledTimeMillis = " + scheduledTimeMillis + "\ntimeMillis = " + timeMillis
                + "\n时间差 = " + (scheduledTimeMillis - timeMillis));
        if ((scheduledTimeMillis < timeMillis) && (scheduledTimeMillis > 0)) {
            return;
        }
        if (handler.hasMessages(EXPIRE_ALERT_TIME)) {
            handler.removeMessages(EXPIRE_ALERT_TIME);
        }
        alertToken = token;
        scheduledTimeMillis = timeMillis;
        handler.sendEmptyMessageDelayed(EXPIRE_ALERT_TIME, timeMillis - System.currentTimeMillis());
        PrintLogsUtil.e("LPAVSPlayer", "多长时间以后 === " + (timeMillis - System.currentTimeMillis()));
    }

    /**
     * Written with apply(), so the save finishes asynchronously; saveCachedAssetIds behaves the
     * same.
     */
    private void saveAlerts(@NonNull List<AvsSetAlertItem> alerts) {
        SharedPreferences.Editor editor = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        String alertJson = GsonCore.toJson(alerts);
        editor.putString(alertPrefKey(), alertJson);
        editor.apply();
    }

    private void saveCachedAssetIds(@NonNull List<String> assetIds) {
        SharedPreferences.Editor editor = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        String assetJson = GsonCore.toJson(assetIds);
        editor.putString(assetPrefKey(), assetJson);
        editor.apply();
    }

    /**
     * Downloads queued assets one at a time. Null entries and assets whose file already exists are
     * skipped by recursion. Otherwise a GET runs on the cached thread pool, and only a successful
     * response is written to alertDir/<assetId>.mp3 and recorded as cached. The finally block
     * always moves on to the next asset, so the chain continues after failures and clears
     * assetDownloading once the list is empty.
     */
    private synchronized void downloadNextAsset() {
        if (alertAssets.isEmpty()) {
            assetDownloading = false;
            return;
        }
        AlertAsset alertAsset = alertAssets.remove(0);
        if (alertAsset == null) {
            downloadNextAsset();
            return;
        }
        final String url = alertAsset.getUrl();
        final String assetId = alertAsset.getAssetId();
        final File file = new File(alertDir, assetId + ".mp3");
        if (file.exists()) {
            downloadNextAsset();
            return;
        }
        assetDownloading = true;
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {

                FileOutputStream os = null;
                ResponseBody body = null;
                try {
                    Request request = new Request.Builder().url(url).get().build();
                    Response resp = ClientUtil.getInstance().getStandardClient().newCall(request).execute();
                    body = resp.body();
                    if (resp.isSuccessful()) {
                        os = new FileOutputStream(file);
                        os.write(body.bytes());
                        if (cachedAssetIds != null && !cachedAssetIds.contains(assetId)) {
                            cachedAssetIds.add(assetId);
                            saveCachedAssetIds(cachedAssetIds);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (body != null) {
                        body.close();
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            downloadNextAsset();
                        }
                    } else {
                        downloadNextAsset();
                    }
                }
            }
        });
    }

    /**
     * Empty string when no alert is current, so token comparisons never see null; getCurrentToken
     * does the same for the play item.
     */
    private String getAlertToken() {
        return currentAlert == null ? "" : currentAlert.getToken();
    }

    private String getCurrentToken() {
        return getCurrentItem() == null ? "" : getCurrentItem().getToken();
    }

    /**
     * These classifiers test substrings of the current token, and an empty token matches none of
     * them.
     */
    private boolean isAudiblePlaying() {
        return !TextUtils.isEmpty(getCurrentToken()) && getCurrentToken().contains(".AudibleClientId#");
    }

    private boolean isSportsOrBriefingPlaying() {
        return !TextUtils.isEmpty(getCurrentToken()) && (getCurrentToken().contains("Application:Sports")
                || getCurrentToken().contains("Application:DailyBriefing:"));
    }

    private boolean isSportsPlaying() {
        return !TextUtils.isEmpty(getCurrentToken()) && getCurrentToken().contains("Application:Sports");
    }

    private boolean isEBottsPlaying() {
        return !TextUtils.isEmpty(getCurrentToken()) && getCurrentToken().contains(".EBottsClientId#");
    }

    /**
     * Combined with manager.playNoBTConnected() in startPlayback to refuse playback of these
     * tokens.
     */
    private boolean isRestrictedContent() {
        return isEBottsPlaying() || isAudiblePlaying() || (!TextUtils.isEmpty(getCurrentToken()) && getCurrentToken().contains("Music#ACRI#"));
    }

    /**
     * Returns the player to idle. stopAlert runs before setAlertState(0) because it acts only
     * while alert state is 1; in the other order a sounding alert would be left running. The
     * stored alert list is kept; clearAlerts removes it.
     */
    void reset() {
        scheduledTimeMillis = 0;
        if (handler.hasMessages(EXPIRE_ALERT_TIME)) {
            handler.removeMessages(EXPIRE_ALERT_TIME);
        }
        muteSpeech();
        stopCurrentItem();
        resetCurrentItem();
        if (currentPlayItem != null) {
            currentPlayItem.resetData();
        }
        setSessionState(0);
        stopAlert();
        progressMillis = 0;
        mediaDuration = 0;
        releaseQueue();
        setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_IDLE);
        setNotificationState(0);
        setAlertState(0);
        manager.setSpeechState(0);
    }

    /**
     * Drops pending replays and expiry, both alert lists and the stored list. A sound already
     * playing and the cached asset ids are not touched.
     */
    void clearAlerts() {
        if (handler.hasMessages(START_ALERT_SOUND)) {
            handler.removeMessages(START_ALERT_SOUND);
        }
        if (handler.hasMessages(EXPIRE_ALERT_TIME)) {
            handler.removeMessages(EXPIRE_ALERT_TIME);
        }
        if (alertQueue != null) {
            alertQueue.clear();
        }

        if (activeAlerts != null) {
            activeAlerts.clear();
        }

        SharedPreferences.Editor editor = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        editor.remove(alertPrefKey());
        editor.apply();
    }

    /**
     * Changes only the current item's player volume, not the stream volume.
     */
    public void mute(boolean isMute) {
        setPlayerVolume(isMute ? 0 : 1);
    }

    /**
     * Each elapsed time is measured from the moment that activity ended and is 0 while it is
     * active; playback stopped 5000 ms ago reports 5000. The times, volume percent and position go
     * to ContextPool.
     */
    public void updateState() {
        long alertTime = !isAlertPlaying() ? (System.currentTimeMillis() - alertStartMillis) : 0;
        long playTime = (isPlaying() || isPaused()) ? 0 : (System.currentTimeMillis() - stopTimeMillis);
        long commsTime = (!manager.isCommsActive()) ? (System.currentTimeMillis() - commsStartMillis) : 0;
        long speechTime = !isSpeakPlaying() ? (System.currentTimeMillis() - speechEndMillis) : 0;
        if (isPlaying()) {
            updatePosition();
        }
        ContextPool.getInstance().updateStates(LPAVSManager.getInstance(context), getVolumePercent(), progressMillis, alertTime, commsTime, playTime, speechTime);
    }

    /**
     * Ignored during recognition or speech. It sends a play command, and if the response is not
     * 200 or the send fails, a non-empty queue with nothing playing is restarted locally with
     * muted=true, so no PlaybackStarted is sent.
     */
    public void play() {
        if (!manager.isRecognizing() && !isSpeakPlaying()) {
            manager.resetIdleTimer();
            updateState();
            manager.enqueueEvent(LPAVSEvent.getPlaybackControllerPlayCommandIssued(), "", new AvsSendEventCallback() {
                @Override
                public void success(int code) {
                    if (code != 200) {
                        failure();
                    }
                }

                @Override
                public void failure() {
                    if (!isItemPlaying() && !playQueue.isEmpty()) {
                        startPlayback(false, true);
                    }
                }

                @Override
                public void complete() {

                }
            });
        }
    }

    /**
     * The item is paused locally before the command is sent, and a failed command sets STOPPED.
     * The player state is not set to PAUSED here.
     */
    public void pause() {
        manager.resetIdleTimer();
        pauseCurrentItem();
        updateState();
        manager.enqueueEvent(LPAVSEvent.getPlaybackControllerPauseCommandIssued(), "", new AvsSendEventCallback() {
            @Override
            public void success(int code) {
                if (code != 200) {
                    failure();
                }
            }

            @Override
            public void failure() {
                setPlayState(LPAVSPlayerState.LP_PLAYER_STATE_STOPPED);
            }

            @Override
            public void complete() {

            }
        });
    }

    /**
     * Only sends the command event; next and previous change nothing locally.
     */
    public void next() {
        manager.resetIdleTimer();
        updateState();
        manager.enqueueEvent(LPAVSEvent.getPlaybackControllerNextCommandIssued(), "", null);
    }

    public void previous() {
        manager.resetIdleTimer();
        updateState();
        manager.enqueueEvent(LPAVSEvent.getPlaybackControllerPreviousCommandIssued(), "", null);
    }


    /**
     * Only the first queued utterance starts here; later ones start from the SpeechFinished
     * callback of the one before.
     */
    synchronized void addSpeakItem(AvsSpeakItem speakMessage) {
        speakQueue.add(speakMessage);
        if (speakQueue.size() == 1) {
            playNextSpeak();
        }
    }

    /**
     * The head is played without being removed; onSpeakCompleted removes it.
     */
    private synchronized void playNextSpeak() {
        AvsSpeakItem avsSpeakItem = speakQueue.peek();
        if (avsSpeakItem == null) {
            return;
        }
        playSpeech(avsSpeakItem);
    }


    /**
     * The indicator stays at the head while its tone plays; speakCompletionListener removes it.
     */
    synchronized void playNextIndicator() {
        currentIndicator = (AvsSetIndicator) indicatorQueue.peek();
        if (currentIndicator == null) {
            return;
        }
        playNotificationSound();
    }

    /**
     * Sounds activeAlerts.get(0) unless an alert is already sounding, none is active or the device
     * is disconnected. Counters and the cancel flag are reset first. A loop count of 0 plays until
     * one hour after the scheduled time: scheduled at 8:00 and started at 8:10 gives a 50-minute
     * cancel delay. If that hour has passed, the alert is not played and is cancelled at once.
     * Other loop counts stop through alertCompletionListener.
     */
    private synchronized void checkAlertQueue() {
        try {
            if (activeAlerts == null || activeAlerts.isEmpty() || isAlertPlaying() || !manager.isDeviceConnected()) {
                return;
            }
            alertLoopsPlayed = 0;
            alertAssetIndex = 0;
            alertCancelled = false;
            setAlertState(1);
            currentAlert = activeAlerts.get(0);
            if (currentAlert == null) {
                return;
            }
            long timeInterval = 0;
            long loopCount = currentAlert.getLoopCount();
            if (loopCount == 0L) {
                timeInterval = currentAlert.getScheduledTimeMillis() + (60 * 60 * 1000) - System.currentTimeMillis();
                if (timeInterval > 0) {
                    if (handler.hasMessages(ALERT_TIMEOUT)) {
                        handler.removeMessages(ALERT_TIMEOUT);
                    }
                    handler.sendEmptyMessage(ALERT_TIMEOUT);
                    requestAudioFocus();
                    playAlertSound();
                } else {
                    timeInterval = 0;
                }
                if (handler.hasMessages(RECORD_TIME_OUT)) {
                    handler.removeMessages(RECORD_TIME_OUT);
                }
                handler.sendEmptyMessageDelayed(RECORD_TIME_OUT, timeInterval);
            } else {
                if (handler.hasMessages(ALERT_TIMEOUT)) {
                    handler.removeMessages(ALERT_TIMEOUT);
                }
                handler.sendEmptyMessage(ALERT_TIMEOUT);
                requestAudioFocus();
                playAlertSound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("LPAVSPlayer", "checkAlertQueue error = " + e.getMessage());
        }
    }

    /**
     * During comms all volume operations target the voice-call stream.
     */
    private int getStreamType() {
        return manager.isCommsActive() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    /**
     * No volume UI or feedback sound during comms; otherwise the UI is shown and a sound plays.
     */
    private int getVolumeFlags() {
        return manager.isCommsActive() ? 0 : AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND;
    }

    /**
     * When isAdjust is true, volume is a signed percent step converted to an index step, truncated
     * and then pushed one away from zero when a remainder is left. With a maximum of 15, +10 gives
     * 1 then 2, and -10 gives -1 then -2. Otherwise volume is an absolute percent rounded up: 50
     * gives 7 plus 1 = 8. The result is clamped to 0..max.
     */
    synchronized void adjustVolume(long volume, boolean isAdjust) {
        if (audioManager == null) {
            return;
        }

        long volumeValue = getCurrentVolume();
        if (isAdjust) {
            long adjustVolume = percentToVolume(volume);
            if (getMaxVolume() * volume % 100 > 0) {
                adjustVolume++;
            } else if ((volume * getMaxVolume()) % 100 < 0) {
                adjustVolume--;
            }
            volumeValue = volumeValue + adjustVolume;
        } else {
            volumeValue = ((volume * getMaxVolume()) / 100) + ((volume * getMaxVolume()) % 100 == 0 ? 0 : 1);
        }

        if (volumeValue > getMaxVolume()) {
            volumeValue = getMaxVolume();
        } else if (volumeValue < 0) {
            volumeValue = 0;
        }
        audioManager.setStreamVolume(getStreamType(), (int) volumeValue, getVolumeFlags());
    }

    /**
     * Truncates toward zero: 10 percent of 15 gives 1.
     */
    private long percentToVolume(long percent) {
        return ((percent * getMaxVolume()) / 100);
    }

    /**
     * A negative result is reported as 0.
     */
    private long getVolumePercent() {
        if (audioManager == null) {
            return 0;
        }

        long percent = getCurrentVolume() * 100 / getMaxVolume();
        return percent >= 0 ? percent : 0;
    }

    private void notifyVolumeChanged() {
        manager.sendVolumeEvent(getVolumePercent(), getVolumePercent() == 0, null);
    }

    private void notifyMuteChanged() {
        manager.sendMuteEvent(getVolumePercent(), getVolumePercent() == 0, null);
    }

    /**
     * 当前是否为Mute，true---mute，false---unmute
     *
     * @param isMute
     */
    void setMute(boolean isMute) {
        if (audioManager == null) {
            return;
        }
        audioManager.setStreamMute(getStreamType(), isMute);
        long currentVolume = isMute ? 0 : audioManager.getStreamVolume(getStreamType());
        if (!isMute && currentVolume == 0) {
            audioManager.setStreamVolume(getStreamType(), 4, getVolumeFlags());
            InstructionConstants.cmdPacketI[4] = (byte) (60 / getMaxVolume());
            manager.sendBytes(InstructionConstants.cmdPacketI);
        }
        notifyMuteChanged();
    }

    /**
     * True only while the device is connected and recognition, speech, comms or a call holds
     * audio; it keeps the ALERT_TIMEOUT loop running.
     */
    private boolean isBusyForAlert() {
        return (manager.isRecognizing() || isSpeakPlaying() || manager.isCommsActive() || calling) && manager.isDeviceConnected();
    }

    /**
     * Player states; setPlayState maps each one except FINISHED's neighbour rules onto the
     * matching ContextPool state string.
     */
    public class LPAVSPlayerState {
        public static final int LP_PLAYER_STATE_IDLE = 0;
        public static final int LP_PLAYER_STATE_PLAYING = 1;
        public static final int LP_PLAYER_STATE_STOPPED = 2;
        public static final int LP_PLAYER_STATE_PAUSED = 3;
        public static final int LP_PLAYER_STATE_BUFFERUNDERRUN = 4;
        public static final int LP_PLAYER_STATE_FINISHED = 5;

    }

    public class AlertState {
    }

    public class NotificationState {
    }

    /**
     * Receives the milliseconds from prepareStartTime to the PlaybackStarted report and does
     * nothing with them.
     */
    private void onPlayTimeReport(long playDuration) {
    }
}
