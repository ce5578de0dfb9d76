/*
 * Runs as an Android service that owns the play queue, the index of the playing track and a
 * MusicPlayerEngine, and exposes them through a binder stub, start-command intents and broadcasts.
 * Commands from notification buttons, broadcasts and bound clients all lead to next, prev, play or
 * pause, which pick a queue index and hand that track's URI to the engine in playCurrentAndNext.
 * The engine and the focus manager report back through MusicPlayerHandler on a worker thread,
 * which fades the volume, handles focus, errors and track ends, and posts queue moves back to the
 * main thread. State changes go out as EventBus events and are mirrored into the media session and
 * a foreground notification. The queue index and playback offset are saved to preferences, so
 * reloadPlayQueue can restore them when the service is created, and a 500 ms RxJava interval feeds
 * progress listeners and ends CUE tracks.
 */
package com.lorvivik.shanlingcontroller.music.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.event.MetaChangedEvent;
import com.lorvivik.shanlingcontroller.music.event.StatusChangedEvent;
import com.lorvivik.shanlingcontroller.music.player.playback.PlayProgressListener;
import com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.utils.CoverLoader;
import com.lorvivik.shanlingcontroller.utils.FileUtils;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.SystemUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MusicPlayerService extends Service {
    /********************************** 音乐控制的Action **********************************/
    public static final String SERVICE_CMD = "cmd_service";
    /**
     * Key of the extra that handleCommandIntent reads only when the intent's action is
     * SERVICE_CMD; the CMD_* strings below are the values it compares that extra against.
     */
    public static final String CMD_NAME = "name";
    public static final String ACTION_SERVICE = "com.lorvivik.shanlingcontroller.service";
    public static final String CMD_TOGGLE_PAUSE = "toggle_pause";
    public static final String CMD_STOP = "stop";
    public static final String CMD_PAUSE = "pause";
    public static final String CMD_PLAY = "play";
    public static final String CMD_PREVIOUS = "previous";
    public static final String CMD_NEXT = "next";
    public final static String ACTION_LYRIC = "com.lorvivik.shanlingcontroller.notify.lyric";
    public final static String UNLOCK_DESKTOP_LYRIC = "unlock_lyric";
    public static final String CMD_REWIND = "reward";
    public static final String CMD_FORWARD = "forward";
    /********************************** 音乐服务动作 **********************************/
    public static final String ACTION_IS_WIDGET = "ACTION_IS_WIDGET";
    /**
     * The notification buttons send these actions as explicit service intents from
     * retrievePlaybackAction. ACTION_PREV, ACTION_PLAY_PAUSE and ACTION_NEXT are also in the
     * receiver filter, but ACTION_CLOSE reaches the service only through onStartCommand.
     */
    public final static String ACTION_PREV = "com.lorvivik.shanlingcontroller.notify.prev";
    public final static String ACTION_PLAY_PAUSE = "com.lorvivik.shanlingcontroller.notify.play_state";
    public final static String ACTION_NEXT = "com.lorvivik.shanlingcontroller.notify.next";
    public final static String ACTION_CLOSE = "com.lorvivik.shanlingcontroller.notify.close";
    /**
     * Play state changed
     */
    public static final String PLAY_STATE_CHANGED = "com.lorvivik.shanlingcontroller.play_state";
    public static final String PLAY_QUEUE_CHANGE = "com.lorvivik.shanlingcontroller.play_queue_change";
    public static final String PLAY_QUEUE_CLEAR = "com.lorvivik.shanlingcontroller.play_queue_clear";
    public static final String PLAY_STATE_LOADING_CHANGED = "com.lorvivik.shanlingcontrollere.play_state_loading";
    /**
     * The playing music changed
     */
    public static final String META_CHANGED = "com.lorvivik.shanlingcontroller.metachanged";
    public static final String REFRESH = "com.lorvivik.shanlingcontroller.refresh";
    /**
     * 总歌曲时长
     */
    public static final String DURATION_CHANGED = "com.lorvivik.shanlingcontroller.duration";
    /**
     * 歌曲进行进度改变
     */
    public static final String SCHEDULE_CHANGED = "com.lorvivik.shanlingcontroller.schedule";
    /**
     * The service want to shutdown
     */
    public static final String SHUTDOWN = "com.lorvivik.shanlingcontroller.shutdown";
    /**
     * The music is error
     */
    public static final String TRACK_ERROR = "com.lorvivik.shanlingcontroller.error";
    public static final String FROM_MEDIA_BUTTON = "media";
    /**
     * The track was changed
     */
    public static final int TRACK_WENT_TO_NEXT = 2;
    /**
     * Release the wake lock
     */
    public static final int RELEASE_WAKELOCK = 3;
    /**
     * The track finished playing
     */
    public static final int TRACK_PLAY_ENDED = 4;
    /**
     * An error occurred while playing the track
     */
    public static final int TRACK_PLAY_ERROR = 5;
    /**
     * Buffering progress update
     */
    public static final int PREPARE_ASYNC_UPDATE = 7;
    /**
     * Audio focus change focus
     */
    public static final int AUDIO_FOCUS_CHANGE = 12;
    /**
     * Fade down audio
     */
    public static final int VOLUME_FADE_DOWN = 13;
    /**
     * Fade up audio
     */
    public static final int VOLUME_FADE_UP = 14;
    /**
     * Play prepared
     */
    public static final int PLAYER_PREPARED = 8;
    /**
     * Log tag
     */
    private static final String TAG = "MusicPlayerService";
    /**
     * Debug tag
     */
    private static final boolean DEBUG = true;
    /**
     * Set in onCreate, so getInstance returns null until the service has been created.
     */
    private static MusicPlayerService instance = null;
    /**
     * Static list, so listeners stay registered across service instances until
     * removeProgressListener drops them; the interval subscription walks it on the main thread
     * every 500 ms.
     */
    private static List<PlayProgressListener> listenerList = new ArrayList<>();
    /**
     * Set true by every onStartCommand and cleared only in onUnbind; releaseServiceUiAndStop saves
     * the queue and stops the service only while it is false.
     */
    boolean mServiceInUse;
    IntentFilter intentFilter;
    HeadsetReceiver mHeadsetReceiver;
    HeadsetPlugInReceiver mHeadsetPlugInReceiver;
    ServiceReceiver mServiceReceiver;
    /**
     * Partial wake lock created in initConfig; the RELEASE_WAKELOCK message and onDestroy release
     * it.
     */
    public PowerManager.WakeLock mWakeLock;
    /**
     * One id is shared by startForeground, notify and cancel, so each update replaces the same
     * single notification.
     */
    private final int NOTIFICATION_ID = 291;
    /**
     * Stamped once, on the first initNotify, and then used as the notification's "when" time.
     */
    private long mNotificationPostTime = 0;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    private HandlerThread mWorkThread;
    /**
     * Last start id from onStartCommand; stopSelf with this id stops the service only if no later
     * start request has arrived.
     */
    private int mServiceStartId = -1;
    /**
     * Counts consecutive failures. It goes back to 0 whenever playCurrentAndNext finds the track's
     * file, and both checkPlayErrorTimes and the TRACK_PLAY_ERROR message compare it with
     * MAX_ERROR_TIMES.
     */
    private int playErrorTimes = 0;
    private int MAX_ERROR_TIMES = 1;
    private MediaSessionManager mediaSessionManager;
    private PreferenceUtil preferenceUtil;
    private AudioAndFocusManager audioAndFocusManager;
    /**
     * Created in initMediaPlayer and released and set to null in onDestroy; most callers check
     * isInitialized before using it.
     */
    private MusicPlayerEngine mPlayer = null;
    /**
     * Represent Music which is playing
     */
    public Music mPlayingMusic = null;
    /**
     * The playing list
     */
    private List<Music> mPlayQueue = new ArrayList<Music>();
    /**
     * Gets the index of every track started by playCurrentAndNext and is emptied whenever the
     * queue is replaced, reloaded or cleared.
     */
    private List<Integer> mHistoryPos = new ArrayList<Integer>();
    /**
     * -1 means no track is selected. In play mode 0 the index can briefly equal the queue size or
     * -1 after a move, so playCurrentAndNext checks the range before reading the queue.
     */
    private int mPlayingPos = -1;
    private int mNextPlayPos = -1;
    /**
     * Id of the list the queue was last built from; play(list, position, id) compares it to decide
     * whether to rebuild the queue.
     */
    private String mPlaylistId = "queue";
    private MusicPlayerHandler mHandler;
    /**
     * Returned from onBind and handed to MediaSessionManager, so bound clients and media-session
     * callbacks reach the same service methods.
     */
    private IMusicServiceStub mBindStub = new IMusicServiceStub(this);
    /**
     * Set in initNotify on Lollipop and later and cleared by cancelNotification; HeadsetReceiver
     * reacts to headset events only while it is true.
     */
    private boolean isRunningForeground = false;
    // The track restored with the queue and the position saved for it, used when it is first played.
    private Music mRestoredMusic;
    /**
     * Offset in milliseconds read from preferences. It applies only the first time mRestoredMusic
     * is played, because playCurrentAndNext then sets mRestoredMusic to null.
     */
    private long mRestoredPosition;
    /**
     * The play state that isPlaying reports, kept as a flag rather than read from the engine. It
     * turns true in play() or when the engine reports PLAYER_PREPARED, and pause() clears it 200
     * ms before the engine actually pauses.
     */
    private boolean isMusicPlaying = false;
    /**
     * Main-looper handler used by the worker-thread handler and the interval to run queue moves
     * such as next(true) on the main thread.
     */
    private Handler mMainHandler;
    private PowerManager powerManager;
    /**
     * Remembers that playback stopped for a transient focus loss, so AUDIOFOCUS_GAIN resumes only
     * in that case. Explicit pause or stop commands clear it, so a later focus gain does not
     * restart playback.
     */
    private boolean mPausedByTransientLossOfFocus = false;
    /**
     * Last value delivered by PREPARE_ASYNC_UPDATE. Status events send percent times the duration;
     * for example, 40 and 200000 ms give 8000000.
     */
    private int percent = 0;
    /**
     * Starts ticking when the service object is constructed, even before onCreate, and keeps going
     * until onDestroy disposes it. Ticks are produced on the io scheduler and delivered on the
     * main thread.
     */
    private Disposable disposable = Observable.interval(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> {
                // The time elapsed in a CUE track is the engine position minus the track's CUE
                // start time. For example, a track that starts at 120000 ms and lasts 180000 ms
                // advances to the next track once the position reaches 300000 ms.
                if (this.getPlayingMusic() != null &&
                        this.getPlayingMusic().isCUESong() == 1 && this.getPlayingMusic().getDuration() <= this.getCurrentPosition() - this.getPlayingMusic().getCUEStartTime()) {
                    mMainHandler.post(() -> this.next(true));
                }
                // Each listener gets the engine position and the Music object's duration on every
                // tick; nothing is sent while no track is set.
                for (int i = 0; i < listenerList.size(); i++) {
                    if (this.getPlayingMusic() != null) {
                        listenerList.get(i).onProgressUpdate(this.getCurrentPosition(), this.getPlayingMusic().getDuration());
                    }
                }
            });

    public static MusicPlayerService getInstance() {
        return instance;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per tick.
     */
    public static void addProgressListener(PlayProgressListener listener) {
        listenerList.add(listener);
    }

    public static void removeProgressListener(PlayProgressListener listener) {
        listenerList.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters: initConfig creates mHandler and the media session that initNotify and
        // initMediaPlayer use, and initNotify must build mNotificationBuilder before
        // reloadPlayQueue calls updateNotification.
        instance = this;
        preferenceUtil = PreferenceUtil.getInstance(CustomApplication.getInstance());
        initReceiver();
        initConfig();
        initTelephony();
        initNotify();
        initMediaPlayer();
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initConfig() {
        // Set Handler for main thread
        mMainHandler = new Handler(Looper.getMainLooper());
        PlayQueueManager.INSTANCE.getPlayModeId();
        // Start a work thread and set the handler for work message
        mWorkThread = new HandlerThread("MusicPlayerThread");
        mWorkThread.start();
        // The engine and the focus manager get this handler, so their messages are handled on the
        // "MusicPlayerThread" looper rather than on the main thread.
        mHandler = new MusicPlayerHandler(this, mWorkThread.getLooper());
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keep the CPU alive
        mWakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerWakelockTag");
        // init mediaSession
        mediaSessionManager = new MediaSessionManager(mBindStub, this, mMainHandler);
        // Init audio and focus manager
        audioAndFocusManager = new AudioAndFocusManager(this, mHandler);
    }

    /**
     * Returns early while playing, or while a TRACK_PLAY_ENDED message is still queued, because
     * next(true) will soon start another track. Otherwise it removes the notification and the
     * media session, and if nothing is bound it saves the index and offset and asks to stop.
     */
    private void releaseServiceUiAndStop() {
        // Nothing to release while playing or about to play the next track
        if (isPlaying() || mHandler.hasMessages(TRACK_PLAY_ENDED)) {
            return;
        }
        cancelNotification();
        // Release MediaSession
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSessionManager.release();
        }
        if (!mServiceInUse) {
            savePlayQueue(false);
            stopSelf(mServiceStartId);
        }
    }

    /**
     * Called from initMediaPlayer. An index saved as -1, for example after clearQueue, or one
     * beyond the loaded list leaves mPlayingMusic unchanged and posts only the queue event.
     */
    public void reloadPlayQueue() {
        mPlayQueue.clear();
        mHistoryPos.clear();
        // This assignment replaces the list object, so the two clear calls above empty the
        // previous list, including any reference a caller got from getPlayQueue.
        mPlayQueue = PlayQueueLoader.INSTANCE.getPlayQueue();
        mPlayingPos = preferenceUtil.getPlayPostion();
        if (mPlayingPos >= 0 && mPlayingPos < mPlayQueue.size()) {
            mPlayingMusic = mPlayQueue.get(mPlayingPos);
            updateNotification(true);
            // The exact object restored here is what playCurrentAndNext compares by identity to
            // resume at the saved offset.
            mRestoredMusic = mPlayingMusic;
            mRestoredPosition = preferenceUtil.getPostion();
            notifyChange(META_CHANGED);
        }
        notifyChange(PLAY_QUEUE_CHANGE);
    }

    /**
     * Listen for call state changes
     */
    private void initTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registers ServicePhoneStateListener, which pauses playback when a call rings or goes
        // off-hook.
        telephonyManager.listen(new ServicePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initMediaPlayer() {
        mPlayer = new MusicPlayerEngine(this);
        // The engine posts its prepared, error and end-of-track messages to mHandler, so this must
        // be set before any track is loaded.
        mPlayer.setHandler(mHandler);
        reloadPlayQueue();
    }

    /**
     * One filter is shared by all three receivers. The HeadsetReceiver and HeadsetPlugInReceiver
     * constructors add their own actions to it, which is why they are built before any
     * registerReceiver call, and every receiver then gets every action in the filter.
     */
    private void initReceiver() {
        intentFilter = new IntentFilter(ACTION_SERVICE);
        mServiceReceiver = new ServiceReceiver();
        mHeadsetReceiver = new HeadsetReceiver();
        mHeadsetPlugInReceiver = new HeadsetPlugInReceiver();
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PREV);
        intentFilter.addAction(META_CHANGED);
        intentFilter.addAction(SHUTDOWN);
        intentFilter.addAction(ACTION_PLAY_PAUSE);
        registerReceiver(mServiceReceiver, intentFilter);
        registerReceiver(mHeadsetReceiver, intentFilter);
        registerReceiver(mHeadsetPlugInReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mServiceStartId = startId;
        mServiceInUse = true;
        if (intent != null) {
            String command = intent.getAction();
            if (SHUTDOWN.equals(command)) {
                releaseServiceUiAndStop();
                return START_NOT_STICKY;
            }
            // Handler command
            handleCommandIntent(intent);
        }
        return START_NOT_STICKY; // Do not recreate service if killed by low memory killer
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mBindStub;
    }

    /**
     * Sets the track to be played
     */
    private void setAndRecordPlayPos(int nextPos) {
        mPlayingPos = nextPos;
    }

    /**
     * Play next music <br/>
     * When skipping across lists is enabled and the end of the queue is reached,
     * the next list of the current music page is loaded <br/>
     */
    public void next(Boolean isFromUser) {
        synchronized (this) {
            if (!preferenceUtil.getIsskip() || preferenceUtil.getMusicPage() == 0 || PlayQueueManager.INSTANCE.getPlayModeId() == 2) {
                mPlayingPos = getNextPosition(isFromUser, mPlayQueue.size(), mPlayingPos);
                // In mode 0, stepping past the end leaves the current track playing and shows a
                // toast. For example, with 5 tracks at index 4 the new index is 5, which equals
                // the size, so it goes back to 4. With an empty queue this test fails, and
                // playCurrentAndNext rejects the index instead.
                if (PlayQueueManager.INSTANCE.getPlayModeId() == 0 && mPlayingPos == mPlayQueue.size() && mPlayQueue.size() > 0) {
                    mPlayingPos = mPlayQueue.size() - 1;
                    ToastUtils.showToast(CustomApplication.getInstance(), R.string.last_inlist);
                    return;
                } else {
                    stop(false);
                    playCurrentAndNext(mPlayQueue);
                }
            } else if (isFromUser && PlayQueueManager.INSTANCE.getPlayModeId() == 1) {
                // LOOP:
                if (mPlayingPos < 0) {
                    mPlayingPos = 0;
                }
                stop(false);
                playCurrentAndNext(mPlayQueue);
            } else if (mPlayingPos != mPlayQueue.size() - 1) {
                mPlayingPos = getNextPosition(isFromUser, mPlayQueue.size(), mPlayingPos);
                stop(false);
                playCurrentAndNext(mPlayQueue);
            } else {
                // Cases 1 to 5 each ask AppRepository for the following list of the current music
                // page, with true as the argument, and hand it to skip. Any other page value does
                // nothing. The callback runs later on an io thread, after this synchronized block
                // has exited.
                switch (preferenceUtil.getMusicPage()) {
                    case 1:
                        AppRepository.INSTANCE.getSongsForArtist(true).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                            @Override
                            public void accept(List<Music> data) throws Exception {
                                skip(data, isFromUser, true);
                            }
                        });
                        break;
                    case 2:
                        AppRepository.INSTANCE.getSongsForAlbum(true).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                            @Override
                            public void accept(List<Music> data) throws Exception {
                                skip(data, isFromUser, true);
                            }
                        });
                        break;
                    case 3:
                        AppRepository.INSTANCE.getSongsForStyle(true).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                            @Override
                            public void accept(List<Music> data) throws Exception {
                                skip(data, isFromUser, true);
                            }
                        });
                        break;
                    case 4:
                        AppRepository.INSTANCE.getSongsForpath(CustomApplication.getInstance(), true).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                            @Override
                            public void accept(List<Music> data) throws Exception {
                                skip(data, isFromUser, true);
                            }
                        });
                        break;
                    case 5:
                        AppRepository.INSTANCE.getSongsForCUE(true).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                            @Override
                            public void accept(List<Music> data) throws Exception {
                                skip(data, isFromUser, true);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Play previous music <br/>
     * When skipping across lists is enabled and the start of the queue is reached,
     * the previous list of the current music page is loaded <br/>
     */
    public void prev(Boolean isFromUser) {
        synchronized (this) {
            // Mirrors next: the same conditions choose between moving within the queue, replaying
            // in mode 1 and fetching the preceding list, this time with false as the AppRepository
            // argument.
            if (!preferenceUtil.getIsskip() || preferenceUtil.getMusicPage() == 0 || PlayQueueManager.INSTANCE.getPlayModeId() == 2) {
                mPlayingPos = getPreviousPosition(isFromUser, mPlayQueue.size(), mPlayingPos);
                // In mode 0, stepping before the start leaves the current track and shows a toast.
                // For example, index 0 becomes -1, which goes back to 0.
                if (PlayQueueManager.INSTANCE.getPlayModeId() == 0 && mPlayingPos < 0 && mPlayQueue.size() > 0) {
                    mPlayingPos = 0;
                    ToastUtils.showToast(CustomApplication.getInstance(), R.string.first_inlist);
                    return;
                } else {
                    stop(false);
                    playCurrentAndNext(mPlayQueue);
                }
            } else if (isFromUser && PlayQueueManager.INSTANCE.getPlayModeId() == 1) {
                // LOOP:
                if (mPlayingPos < 0) {
                    mPlayingPos = 0;
                }
                stop(false);
                playCurrentAndNext(mPlayQueue);
            } else {
                // Only index 0 triggers loading the preceding list. Any other index steps back
                // within the current queue using the play mode's rules.
                if (mPlayingPos != 0) {
                    mPlayingPos = getPreviousPosition(isFromUser, mPlayQueue.size(), mPlayingPos);
                    stop(false);
                    playCurrentAndNext(mPlayQueue);
                } else {
                    switch (preferenceUtil.getMusicPage()) {
                        case 1:
                            AppRepository.INSTANCE.getSongsForArtist(false).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                                @Override
                                public void accept(List<Music> data) throws Exception {
                                    skip(data, isFromUser, false);
                                }
                            });
                            break;
                        case 2:
                            AppRepository.INSTANCE.getSongsForAlbum(false).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                                @Override
                                public void accept(List<Music> data) throws Exception {
                                    skip(data, isFromUser, false);
                                }
                            });
                            break;
                        case 3:
                            AppRepository.INSTANCE.getSongsForStyle(false).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                                @Override
                                public void accept(List<Music> data) throws Exception {
                                    skip(data, isFromUser, false);
                                }
                            });
                            break;
                        case 4:
                            AppRepository.INSTANCE.getSongsForpath(CustomApplication.getInstance(), false).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                                @Override
                                public void accept(List<Music> data) throws Exception {
                                    skip(data, isFromUser, false);
                                }
                            });
                            break;
                        case 5:
                            AppRepository.INSTANCE.getSongsForCUE(false).subscribeOn(Schedulers.io()).subscribe(new Consumer<List<Music>>() {
                                @Override
                                public void accept(List<Music> data) throws Exception {
                                    skip(data, isFromUser, false);
                                }
                            });
                            break;
                    }
                }
            }
        }
    }

    /*跳转*/
    private void skip(List<Music> data, Boolean isFromUser, boolean isUp) {
        // A non-empty list becomes the queue and starts from index 0, even when moving backwards.
        // A null or empty result falls back to a move within the current queue, which in mode 0
        // can give the queue size or -1, and playCurrentAndNext rejects that with a toast.
        if (data != null && data.size() > 0) {
            // The index is set before setPlayQueue because setPlayQueue saves the index to
            // preferences.
            mPlayingPos = 0;
            setPlayQueue(data);
        } else {
            if (isUp) {
                mPlayingPos = getNextPosition(isFromUser, mPlayQueue.size(), mPlayingPos);
            } else {
                mPlayingPos = getPreviousPosition(isFromUser, mPlayQueue.size(), mPlayingPos);
            }
        }
        stop(false);
        playCurrentAndNext(mPlayQueue);
    }

    /**
     * Set and play next track
     */
    private void playCurrentAndNext(List<Music> list) {
        synchronized (this) {
            if (mPlayingPos < mPlayQueue.size() && mPlayingPos >= 0) {
                mPlayingMusic = list.get(mPlayingPos);
                notifyChange(META_CHANGED);
                updateNotification(true);
                // The flag is cleared and announced so the UI shows "not playing" until the engine
                // reports PLAYER_PREPARED, which sets it back to true.
                isMusicPlaying = false;
                notifyChange(PLAY_STATE_CHANGED);
                updateNotification(false);
                // Saves the index at every track start, before the new data source is set.
                saveHistory();
                mHistoryPos.add(mPlayingPos);
                if (mPlayingMusic.getUri() != null) {
                    // A missing file goes to checkPlayErrorTimes, which may call next(false) and
                    // so run this method again for a later track. Java monitors are reentrant, so
                    // that nested call can take this lock on the same thread.
                    if (!FileUtils.exists(mPlayingMusic.getUri())) {
                        checkPlayErrorTimes();
                    } else {
                        playErrorTimes = 0;

                        if (mPlayer != null) {
                            // The track matches by identity only when it is the object
                            // reloadPlayQueue restored, and only while a positive offset was
                            // saved. Clearing mRestoredMusic makes later replays of that track
                            // start normally.
                            if (mPlayingMusic == mRestoredMusic && mRestoredPosition > 0) {
                                mPlayer.setDataSource(mPlayingMusic.getUri(), true, (int) mRestoredPosition);
                                mRestoredMusic = null;
                            } else if (mPlayingMusic.isCUESong() == 1) {
                                mPlayer.setDataSource(mPlayingMusic.getUri(), true, (int) mPlayingMusic.getCUEStartTime());
                            } else {
                                mPlayer.setDataSource(mPlayingMusic.getUri(), false, 0);
                            }

                        }
                    }
                }
                mediaSessionManager.updateMetaData(mPlayingMusic);
                // Request audio focus
                audioAndFocusManager.requestAudioFocus();
                // The fade-up starts only if the engine already reports itself initialized;
                // mPlayer is not null-checked at this point.
                if (mPlayer.isInitialized()) {
                    // Fade in audio volume
                    if (mHandler != null) {
                        mHandler.removeMessages(VOLUME_FADE_DOWN);
                        mHandler.sendEmptyMessage(VOLUME_FADE_UP);
                    }
                }
            } else {
                ToastUtils.showToast(CustomApplication.getInstance().getApplicationContext(), R.string.file_does_not_exist);
            }
        }
    }

    /**
     * A single-track queue always gives 0. Mode 1 keeps the index when forced (raising -1 to 0),
     * and otherwise wraps around. Mode 2 picks a random index below the size. Mode 3 always wraps.
     * For example, with size 3 at index 2, mode 3 gives 0 and the default branch gives 3.
     */
    private int getNextPosition(boolean force, int coreSize, int position) {
        if (coreSize == 1) {
            return 0;
        }
        switch (PlayQueueManager.INSTANCE.getPlayModeId()) {
            case 1:
                if (force) {
                    if (position < 0) {
                        position = 0;
                    }
                } else {
                    if (position == coreSize - 1) {
                        position = 0;
                    } else if (position < coreSize - 1) {
                        position++;
                    }
                }
                break;
            case 2:
                position = new Random().nextInt(coreSize);
                break;
            case 3:
                if (position == coreSize - 1) {
                    position = 0;
                } else if (position < coreSize - 1) {
                    position++;
                }
                break;
            default:
                // May pass the end of the queue; next() handles that case
                position++;
                break;
        }
        return position;
    }

    /**
     * Mirrors getNextPosition going backwards. For example, with size 3 at index 0, mode 3 and
     * unforced mode 1 give 2, while the default branch gives -1 for prev to handle.
     */
    private int getPreviousPosition(boolean force, int coreSize, int position) {
        if (coreSize == 1) {
            return 0;
        }
        switch (PlayQueueManager.INSTANCE.getPlayModeId()) {
            case 1:
                if (force) {
                    if (position < 0) {
                        position = 0;
                    }
                } else {
                    if (position == 0) {
                        position = coreSize - 1;
                    } else if (position > 0) {
                        position--;
                    }
                }
                break;
            case 2:
                position = new Random().nextInt(coreSize);
                break;
            case 3:
                if (position == 0) {
                    position = coreSize - 1;
                } else if (position > 0) {
                    position--;
                }
                break;
            default:
                // May pass the start of the queue; prev() handles that case
                position--;
                break;
        }
        return position;
    }

    /**
     * If Music Not Prepared will play next song when error occurs <br/>
     * if playErrorTimes > MAX_ERROR_TIMES pause Music <br/>
     */
    private void checkPlayErrorTimes() {
        // With MAX_ERROR_TIMES at 1, the first two consecutive missing files are skipped (the
        // count goes 0 to 1, then 1 to 2), and the third pauses because 2 > 1.
        if (playErrorTimes > MAX_ERROR_TIMES) {
            pause();
        } else {
            playErrorTimes++;
            next(false);
        }
    }

    /**
     * Stop playback, optionally removing the notification
     */
    public void stop(boolean remove_status_icon) {
        // The engine is stopped only if it was initialized. With false, the flag and notification
        // stay as they are, because callers such as next go straight on to playCurrentAndNext.
        if (null != mPlayer && mPlayer.isInitialized()) {
            mPlayer.stop();
        }
        if (remove_status_icon) {
            cancelNotification();
        }
        if (remove_status_icon) {
            isMusicPlaying = false;
        }
    }

    public void playMusic(int pos) {
        // The index is not checked here. An out-of-range pos is stored and then rejected by
        // playCurrentAndNext with a toast.
        mPlayingPos = pos;
        playCurrentAndNext(mPlayQueue);
    }

    public void play() {
        // CUE tracks always go back through playCurrentAndNext so the engine seeks to the CUE
        // start. Other tracks resume in place when the engine is initialized, and otherwise the
        // current queue index is loaded.
        if (mPlayingMusic != null && mPlayingMusic.isCUESong() == 1) {
            playCurrentAndNext(mPlayQueue);
        } else {
            if (mPlayer.isInitialized()) {
                mPlayer.start();
                isMusicPlaying = true;
                notifyChange(PLAY_STATE_CHANGED);
                audioAndFocusManager.requestAudioFocus();
                if (mHandler != null) {
                    mHandler.removeMessages(VOLUME_FADE_DOWN);
                    mHandler.sendEmptyMessage(VOLUME_FADE_UP);
                }
                updateNotification(false);
            } else {
                playCurrentAndNext(mPlayQueue);
            }
        }
    }

    public int getAudioSessionId() {
        synchronized (this) {
            return mPlayer.getAudioSessionId();
        }
    }

    /**
     * Play a music<br/>
     * The music is inserted into the queue at the playing position<br/>
     * If queue hasn't music will insert queue's head<br/>
     */
    public void play(Music songs) {
        if (songs == null) return;
        // The song is inserted at the current index, pushing the playing track one place back, so
        // the new song takes over that index and plays. For example, [A,B,C] at index 1 becomes
        // [A,X,B,C] and plays X. With an empty queue the song becomes the only entry at index 0.
        if (mPlayingPos != -1 && mPlayQueue.size() != 0) {
            if (mPlayingPos < mPlayQueue.size()) {
                mPlayQueue.add(mPlayingPos, songs);
            } else {
                mPlayQueue.add(mPlayQueue.size(), songs);
            }
        } else {
            mPlayQueue.add(songs);
            mPlayingPos = 0;
        }
        notifyChange(PLAY_QUEUE_CHANGE);
        mPlayingMusic = songs;
        playCurrentAndNext(mPlayQueue);
    }

    /**
     * 将歌曲放到当前播放歌曲的下一首，已经在队列则移动到该位置
     */
    public void nextPlay(Music songs) {
        if (mPlayQueue.size() == 0) {
            play(songs);
        } else {
            // When the playing index is at or past the queue size, the queue is left unchanged.
            if (mPlayingPos < mPlayQueue.size()) {
                // An existing copy is removed first, so the song ends up in the queue only once,
                // right after the current track; the index follows the current track.
                int at = mPlayQueue.indexOf(songs);
                if (at >= 0) {
                    mPlayQueue.remove(at);
                    if (at < mPlayingPos) mPlayingPos--;
                }
                if (mPlayingPos + 1 >= mPlayQueue.size()) {
                    mPlayQueue.add(songs);
                } else {
                    mPlayQueue.add(mPlayingPos + 1, songs);
                }
                notifyChange(PLAY_QUEUE_CHANGE);
            }
        }
    }

    /**
     * 歌曲不在播放队列则添加到队尾，已经在队列则不处理
     */
    public void addMusicToplayList(Music songs) {
        if (mPlayQueue.size() == 0) {
            play(songs);
        } else {
            if (mPlayingPos < mPlayQueue.size()) {
                // contains uses Music.equals, so an equal song already in the queue is neither
                // added nor moved.
                if (mPlayQueue.contains(songs)) {
                    return;
                }
                mPlayQueue.add(songs);
                notifyChange(PLAY_QUEUE_CHANGE);
            }
        }
    }

    /**
     * Play a list and play position
     */
    public void play(List<Music> list, int position, String id) {
        // Positions past the list end return with no change; negative positions are not caught
        // here but by playCurrentAndNext's range check.
        if (list.size() <= position) return;
        // The queue is rebuilt when the id differs, the queue is empty or the sizes differ. It is
        // also rebuilt when the sizes match but the first titles differ. So the same id, the same
        // size and the same first title keep the existing queue, and only the index moves.
        if (!mPlaylistId.equals(id) || mPlayQueue.size() == 0 || mPlayQueue.size() != list.size()) {
            setPlayQueue(list);
            mPlaylistId = id;
        }
        if (mPlayQueue.size() > 0 && mPlayQueue.size() == list.size() && !mPlayQueue.get(0).getTitle().equals(list.get(0).getTitle())) {
            setPlayQueue(list);
            mPlaylistId = id;
        }
        mPlayingPos = position;
        playCurrentAndNext(list);
    }

    /**
     * Pauses while the flag says playing. Otherwise it resumes through play() if the engine is
     * initialized, and loads the current index if it is not.
     */
    public void playPause() {
        if (isPlaying()) {
            pause();
        } else if (mPlayer.isInitialized()) {
            play();
        } else {
            playCurrentAndNext(mPlayQueue);
        }
    }

    public void pause() {
        synchronized (this) {
            // The fade-down starts at once. The engine pause waits 200 ms on a new Timer thread,
            // so the roughly six 10 ms fade steps from 0.5 to 0.2 finish first. PLAY_STATE_CHANGED
            // is then posted from that Timer thread.
            if (mHandler != null) {
                mHandler.removeMessages(VOLUME_FADE_UP);
                mHandler.sendEmptyMessage(VOLUME_FADE_DOWN);
            }
            if (isPlaying()) {
                isMusicPlaying = false;
                updateNotification(false);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // a play() within the 200 ms has set the flag again: the player plays on
                        if (mPlayer != null && !isMusicPlaying) {
                            mPlayer.pause();
                        }
                        notifyChange(PLAY_STATE_CHANGED);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 200);
            }
        }
    }

    /**
     * @return True if the music player is playing,or it's return false
     */
    public boolean isPlaying() {
        // Reports the service's flag rather than asking the engine, so it turns false at the start
        // of pause() and true only after play() or PLAYER_PREPARED.
        return isMusicPlaying;
    }

    /**
     * Seeks to the position specified.If music player is not initialized, it return
     *
     * @param position The offset in milliseconds from the start to seek to
     */
    public void seekTo(long position, boolean pause) {
        // Position is in milliseconds, and the seek is skipped when no engine is initialized or no
        // track is set.
        if (mPlayer != null && mPlayer.isInitialized() && mPlayingMusic != null) {
            mPlayer.seek(position);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mServiceInUse = false;
        // Save the play queue and position
        savePlayQueue(false);
        // Release the MediaSession and the notification, and stop the service unless it plays
        releaseServiceUiAndStop();
        // Returning true makes Android call onRebind, not onBind, when a client binds again.
        return true;
    }

    /**
     * Store the current playback queue
     */
    private void savePlayQueue(boolean full) {
        // With full set, the whole list is also written through PlayQueueLoader. Every call stores
        // the track id when a track is set, plus the index and the engine offset, which is 0 while
        // the engine is not initialized.
        if (full) {
            PlayQueueLoader.INSTANCE.updateQueue(mPlayQueue);
        }
        if (mPlayingMusic != null) {
            preferenceUtil.setMusicId(mPlayingMusic.getMid());
        }
        preferenceUtil.setPlayPosition(mPlayingPos);
        preferenceUtil.setPosition(getCurrentPosition());
    }

    /**
     * Save history
     */
    private void saveHistory() {
        // Add the playing song to the play history
        PlayHistoryLoader.INSTANCE.addSongToHistory(mPlayingMusic);
        savePlayQueue(false);
    }

    /**
     * Remove the track at the given position from the play queue; if it is the current track, play the track now at that position.
     */
    public void removeFromQueue(int position) {
        try {
            // After removing the current track, the track that moved into its index starts
            // playing, or the first one when the last was removed. Removing the only track clears
            // the queue.
            if (position == mPlayingPos) {
                mPlayQueue.remove(position);
                if (mPlayQueue.size() == 0) {
                    clearQueue();
                } else {
                    playMusic(position == mPlayQueue.size() ? 0 : position);
                }
            } else if (position > mPlayingPos) {
                mPlayQueue.remove(position);
            } else if (position < mPlayingPos) {
                mPlayQueue.remove(position);
                mPlayingPos--;
            }
            notifyChange(PLAY_QUEUE_CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the given music from the play queue
     */
    public void removeMusicFromQueue(Music song) {
        try {
            if (mPlayQueue.contains(song)) {
                int position = mPlayQueue.indexOf(song);
                // Unlike removeFromQueue, removing the current track starts nothing. The index
                // then points at the track that moved into its place, or equals the size if the
                // last track was removed.
                if (position == mPlayingPos) {
                    mPlayQueue.remove(position);
                    if (mPlayQueue.size() == 0) {
                        clearQueue();
                    }
                } else if (position > mPlayingPos) {
                    mPlayQueue.remove(position);
                } else if (position < mPlayingPos) {
                    mPlayQueue.remove(position);
                    mPlayingPos--;
                }
            }
            notifyChange(PLAY_QUEUE_CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Clear the playing queue
     */
    public void clearQueue() {
        // mPlayingMusic is set to null before savePlayQueue, so no track id is written, while the
        // index -1 and the empty list are.
        mPlayingMusic = null;
        isMusicPlaying = false;
        mPlayingPos = -1;
        mPlayQueue.clear();
        mHistoryPos.clear();
        savePlayQueue(true);
        stop(true);
        notifyChange(META_CHANGED);
        notifyChange(PLAY_STATE_CHANGED);
        notifyChange(PLAY_QUEUE_CLEAR);
    }

    /**
     * Return the current playing position which we had seek to
     */
    public long getCurrentPosition() {
        // Gives 0 when there is no initialized engine, which also makes savePlayQueue store offset
        // 0.
        if (mPlayer != null && mPlayer.isInitialized()) {
            return mPlayer.position();
        }
        return 0;
    }

    /**
     * Return the duration which we had get
     */
    public long getDuration() {
        // Also needs the engine to be prepared, so it gives 0 while a track is still loading.
        if (mPlayer != null && mPlayer.isInitialized() && mPlayer.isPrepared()) {
            return mPlayer.duration();
        }
        return 0;
    }

    /**
     * @return Return true if the media is prepared
     */
    public boolean isPrepared() {
        if (mPlayer != null) {
            return mPlayer.isPrepared();
        }
        return false;
    }

    /**
     * Post the change as an event through EventBus
     *
     * @param what {META_CHANGED, PLAY_STATE_CHANGED, PLAY_STATE_LOADING_CHANGED, ...}
     */
    private void notifyChange(final String what) {
        // META_CHANGED carries mPlayingMusic, which is null after clearQueue. The two status cases
        // post prepared, playing and percent times duration, and PLAY_STATE_CHANGED also refreshes
        // the media session's playback state. The queue cases post nothing. Callers include the
        // worker thread and the pause Timer thread.
        switch (what) {
            case META_CHANGED:
                EventBus.getDefault().post(new EventCenter<>(6, new MetaChangedEvent(mPlayingMusic)));
                break;
            case PLAY_STATE_CHANGED:
                //redo the play/pause buttons
                mediaSessionManager.updatePlaybackState();
                EventBus.getDefault().post(new EventCenter<>(9, new StatusChangedEvent(isPrepared(), isPlaying(), percent * getDuration())));
                break;
            case PLAY_STATE_LOADING_CHANGED:
                EventBus.getDefault().post(new EventCenter<>(9, new StatusChangedEvent(isPrepared(), isPlaying(), percent * getDuration())));
                break;
            case PLAY_QUEUE_CHANGE:
                break;
            case PLAY_QUEUE_CLEAR:
                break;
            default:
                break;
        }
    }

    /**
     * @return Return Music title which is playing
     */
    public String getTitle() {
        if (mPlayingMusic != null) {
            return mPlayingMusic.getTitle();
        }
        return null;
    }

    /**
     * @return Return Music Artist which is playing
     */
    public String getArtistName() {
        if (mPlayingMusic != null) {
            return mPlayingMusic.getArtist();
        }
        return null;
    }

    /**
     * @return Return Music Artist which is playing
     */
    private String getAlbumName() {
        if (mPlayingMusic != null) {
            return mPlayingMusic.getArtist();
        }
        return null;
    }

    /**
     * @return Get the music which is playing
     */
    public Music getPlayingMusic() {
        if (mPlayingMusic != null) {
            return mPlayingMusic;
        }
        return null;
    }

    /**
     * Replace the play queue with the given list
     */
    public void setPlayQueue(List<Music> list) {
        // The elements are copied into the existing list object, so references from getPlayQueue
        // see the new content. The index is not changed here; callers set mPlayingPos themselves.
        mPlayQueue.clear();
        mHistoryPos.clear();
        mPlayQueue.addAll(list);
        notifyChange(PLAY_QUEUE_CHANGE);
        savePlayQueue(true);
    }

    public List<Music> getPlayQueue() {
        if (mPlayQueue.size() > 0) {
            // Both branches return the live queue, not a copy, so changes a caller makes alter the
            // service's queue.
            return mPlayQueue;
        }
        return mPlayQueue;
    }

    public int getPlayPosition() {
        // An index of -1 (no track) is reported as 0.
        return mPlayingPos >= 0 ? mPlayingPos : 0;
    }

    private void initNotify() {
        // Runs in onCreate before initMediaPlayer, so no track is set yet: the title and text are
        // null and the cover load is skipped. The builder is kept and later changed by
        // updateNotification.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String albumName = getAlbumName();
        String artistName = getArtistName();
        String text = TextUtils.isEmpty(albumName) ? artistName : artistName + " - " + albumName;
        int playButtonResId = isMusicPlaying ? R.drawable.ic_pause : R.drawable.ic_play;
        Intent nowPlayingIntent = new Intent(this, MainActivity.class);
        nowPlayingIntent.setAction("notification");
        PendingIntent clickIntent = PendingIntent.getActivity(this, 0, nowPlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (mNotificationPostTime == 0) {
            mNotificationPostTime = System.currentTimeMillis();
        }
        mNotificationBuilder = new NotificationCompat.Builder(this, "lorvivik")
                .setSmallIcon(R.drawable.lorvivik)
                .setColor(0xffcab487)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(clickIntent)
                .setContentTitle(getTitle())
                .setContentText(text)
                .setWhen(mNotificationPostTime)
                .addAction(playButtonResId, "", retrievePlaybackAction(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_skip_previous, "", retrievePlaybackAction(ACTION_PREV))
                .addAction(R.drawable.ic_skip_next, "", retrievePlaybackAction(ACTION_NEXT))
                .addAction(R.drawable.ic_clear, "", retrievePlaybackAction(ACTION_CLOSE))
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        if (SystemUtils.isJellyBeanMR1()) {
            mNotificationBuilder.setShowWhen(false);
        }
        if (SystemUtils.isLollipop()) {
            isRunningForeground = true;
            mNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSessionManager.getMediaSession())
                    .setShowActionsInCompactView(1, 0, 2, 3, 4);
            mNotificationBuilder.setStyle(mediaStyle);
        }

        if (mPlayingMusic != null) {
            CoverLoader.INSTANCE.loadImageViewByMusic(this, mPlayingMusic, bitmap -> {
                mNotificationBuilder.setLargeIcon(bitmap);
                mNotification = mNotificationBuilder.build();
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                return null;
            });
        }
        mNotification = mNotificationBuilder.build();
    }

    /**
     * The intent names this service explicitly, so a tap reaches onStartCommand and then
     * handleCommandIntent by its action. Request code 0 is shared, but PendingIntents with
     * different actions stay distinct.
     */
    private PendingIntent retrievePlaybackAction(String action) {
        Intent intent = new Intent(action);
        ComponentName serviceName = new ComponentName(this, MusicPlayerService.class);
        intent.setComponent(serviceName);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    public String getAudioId() {
        if (mPlayingMusic != null) {
            return mPlayingMusic.getMid();
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    private void updateNotification(boolean isUpdateMeta) {
        // The cover loads asynchronously, and its callback rebuilds and posts the notification
        // again with the bitmap once it is ready.
        if (isUpdateMeta) {
            if (mPlayingMusic != null) {
                CoverLoader.INSTANCE.loadImageViewByMusic(this, mPlayingMusic, bitmap -> {
                    mNotificationBuilder.setLargeIcon(bitmap);
                    mNotification = mNotificationBuilder.build();
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    return null;
                });
            }
            mNotificationBuilder.setContentTitle(getTitle());
            mNotificationBuilder.setContentText(getArtistName());
            mNotificationBuilder.setTicker(getTitle() + "-" + getArtistName());
        }
        // Notify Controller that play state change to pause or play
        if (isMusicPlaying) {
            // Play -> Pause
            mNotificationBuilder.mActions.get(0).icon = R.drawable.ic_pause;
        } else {
            // Pause -> Play
            mNotificationBuilder.mActions.get(0).icon = R.drawable.ic_play;
        }
        mNotification = mNotificationBuilder.build();
        // startForeground is called on every update while a track is set, which keeps the service
        // in the foreground as long as something is loaded.
        if (mPlayingMusic != null) {
            startForeground(NOTIFICATION_ID, mNotification);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    private void cancelNotification() {
        // stopForeground(true) also removes the notification; cancel then removes it when the
        // service was not in the foreground.
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
        isRunningForeground = false;
    }

    /**
     * Handler Command from intent
     */
    private void handleCommandIntent(Intent intent) {
        String action = intent.getAction();
        // The command extra is read only for SERVICE_CMD intents, while notification and broadcast
        // intents are matched by their action alone.
        String command = SERVICE_CMD.equals(action) ? intent.getStringExtra(CMD_NAME) : null;
        if (CMD_NEXT.equals(command) || ACTION_NEXT.equals(action)) {
            // Both directions pass false, so in play mode 1 these buttons move to another track
            // instead of replaying the current one.
            next(false);
        } else if (CMD_PREVIOUS.equals(command) || ACTION_PREV.equals(action)) {
            prev(false);
        } else if (CMD_TOGGLE_PAUSE.equals(command) || PLAY_STATE_CHANGED.equals(action) || ACTION_PLAY_PAUSE.equals(action)) {
            if (isPlaying()) {
                pause();
                // Clearing the flag keeps a later focus gain from restarting playback that was
                // paused on purpose.
                mPausedByTransientLossOfFocus = false;
            } else {
                play();
            }
        } else if (UNLOCK_DESKTOP_LYRIC.equals(command)) {
            // Ignored
        } else if (CMD_PAUSE.equals(command)) {
            pause();
            mPausedByTransientLossOfFocus = false;
        } else if (CMD_PLAY.equals(command)) {
            play();
        } else if (CMD_STOP.equals(command)) {
            // pause() clears the playing flag at once, so releaseServiceUiAndStop goes ahead
            // unless a TRACK_PLAY_ENDED message is still queued.
            pause();
            mPausedByTransientLossOfFocus = false;
            seekTo(0, false);
            releaseServiceUiAndStop();
        } else if (ACTION_LYRIC.equals(action)) {
            // Ignored
        } else if (ACTION_CLOSE.equals(action)) {
            stop(true);
            stopSelf();
            releaseServiceUiAndStop();
            // Ends the whole process right after the stop requests.
            System.exit(0);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onDestroy() {
        super.onDestroy();
        // The interval is disposed first so no tick reads the engine after it is released. The
        // queue is saved before the engine goes, because getCurrentPosition reads it.
        disposable.dispose();
        savePlayQueue(false); // save the queue again because might have changed it
        if (mPlayer != null) {
            mPlayer.stop();
            isMusicPlaying = false;
            mPlayer.release();
            mPlayer = null;
        }
        // Remove any callbacks from the handler
        if (mHandler != null) {
            // After mHandler is set to null, the null checks in play, pause and playCurrentAndNext
            // skip the volume fades.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Quit the worker thread
        if (mWorkThread != null && mWorkThread.isAlive()) {
            // quitSafely lets messages that are already due run, and then stops the looper.
            mWorkThread.quitSafely();
            mWorkThread.interrupt();
            mWorkThread = null;
        }
        // Abandon Audio and focus
        audioAndFocusManager.abandonAudioFocus();
        // Cancel notify
        cancelNotification();
        unregisterReceiver(mServiceReceiver);
        unregisterReceiver(mHeadsetReceiver);
        unregisterReceiver(mHeadsetPlugInReceiver);
        // The lock is released only if held, because releasing a reference-counted wake lock that
        // is not held throws.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }


    /**
     * Runs on the worker looper. The engine reports prepared, error, end-of-track and buffering
     * events here, and the focus manager reports focus changes here. Queue moves and pauses are
     * posted to mMainHandler instead of being run on this thread.
     */
    public class MusicPlayerHandler extends Handler {
        private final WeakReference<MusicPlayerService> mService;
        /**
         * Volume moves between 0.2 (ducked or fading out) and 0.5 (full fade-in level). It is set
         * to 0 only before resuming after a transient focus loss.
         */
        private float mCurrentVolume = 0.5f;

        /**
         * Constructor of <code>MusicPlayerHandler</code>
         *
         * @param service the {@link Service} that handles the messages
         * @param looper  the looper of the work thread
         */
        public MusicPlayerHandler(final MusicPlayerService service, final Looper looper) {
            super(looper);
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            final MusicPlayerService service = mService.get();
            // The lock is the WeakReference object, so it serialises only this handler's blocks,
            // not the service methods that lock the service itself.
            synchronized (mService) {
                switch (msg.what) {
                    case PLAYER_PREPARED:
                        // This is where the service starts to count as playing after a track was
                        // loaded.
                        isMusicPlaying = true;
                        updateNotification(false);
                        notifyChange(PLAY_STATE_CHANGED);
                        break;
                    case VOLUME_FADE_DOWN:
                        // Drops by 0.05 every 10 ms until 0.2, about six steps from 0.5, so the
                        // pause Timer's 200 ms comfortably covers it.
                        mCurrentVolume -= .05f;
                        if (mCurrentVolume > .2f) {
                            sendEmptyMessageDelayed(VOLUME_FADE_DOWN, 10);
                        } else {
                            mCurrentVolume = .2f;
                        }
                        service.mPlayer.setVolume(mCurrentVolume);
                        break;
                    case VOLUME_FADE_UP:
                        // Rises by 0.01 every 10 ms to 0.5: about 30 steps (300 ms) from 0.2, or
                        // 50 steps (500 ms) from 0 after a focus regain.
                        mCurrentVolume += .01f;
                        if (mCurrentVolume < 0.5f) {
                            sendEmptyMessageDelayed(VOLUME_FADE_UP, 10);
                        } else {
                            mCurrentVolume = 0.5f;
                        }
                        service.mPlayer.setVolume(mCurrentVolume);
                        break;
                    case TRACK_WENT_TO_NEXT:
                        mMainHandler.post(() -> service.next(true));
                        break;
                    case TRACK_PLAY_ENDED:
                        // Automatically play next song
                        mMainHandler.post(() -> service.next(true));
                        break;
                    case RELEASE_WAKELOCK:
                        service.mWakeLock.release();
                        break;
                    case AUDIO_FOCUS_CHANGE:
                        switch (msg.arg1) {
                            // For a brief interruption that allows ducking, the volume fades to
                            // 0.2 and playback continues.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                // Lower the volume while another app plays briefly
                                removeMessages(VOLUME_FADE_UP);
                                sendEmptyMessage(VOLUME_FADE_DOWN);
                                break;
                            // Pause playback because we lost audio focus
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_LOSS:
                                if (service.isPlaying()) {
                                    // The flag records a transient loss only when playing, and a
                                    // permanent loss sets it to false, so only a transient loss
                                    // can lead to an automatic resume.
                                    mPausedByTransientLossOfFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                                }
                                mMainHandler.post(service::pause);
                                break;
                            case AudioManager.AUDIOFOCUS_GAIN:
                                // Resume playback after regaining focus
                                if (!service.isPlaying() && mPausedByTransientLossOfFocus) {
                                    mPausedByTransientLossOfFocus = false;
                                    mCurrentVolume = 0f;
                                    service.mPlayer.setVolume(mCurrentVolume);
                                    mMainHandler.post(service::play);
                                } else {
                                    removeMessages(VOLUME_FADE_DOWN);
                                    sendEmptyMessage(VOLUME_FADE_UP);
                                }
                                break;
                            default:
                        }
                        break;
                    case TRACK_PLAY_ERROR:
                        playErrorTimes++;
                        // Starting from 0, the increment gives 1, which is not below
                        // MAX_ERROR_TIMES of 1, so the pause branch runs. Both branches post the
                        // same error event.
                        if (playErrorTimes < MAX_ERROR_TIMES) {
                            // Do the next
                            mMainHandler.post(() -> service.next(true));
                            EventBus.getDefault().post(new EventCenter<>(28, true));
                        } else {
                            mMainHandler.post(service::pause);
                            EventBus.getDefault().post(new EventCenter<>(28, true));
                        }
                        break;
                    case PREPARE_ASYNC_UPDATE:
                        // msg.obj must be an Integer, or this cast throws on the worker thread.
                        percent = (Integer) msg.obj;
                        notifyChange(PLAY_STATE_LOADING_CHANGED);
                        break;
                }
            }
        }

        public WeakReference<MusicPlayerService> getmService() {
            return mService;
        }
    }

    public class HeadsetPlugInReceiver extends BroadcastReceiver {

        /**
         * Adds the headset-plug action to the shared filter; it runs before initReceiver registers
         * any receiver, so the action is part of every registration.
         */
        public HeadsetPlugInReceiver() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            } else {
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("state")) {
                    intent.getExtras().getInt("state");
                }
            }
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        final BluetoothAdapter bluetoothAdapter;

        /**
         * Adds the becoming-noisy and Bluetooth headset connection actions to the shared filter
         * before it is registered.
         */
        public HeadsetReceiver() {
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset events are ignored unless isRunningForeground is true. Any other action
            // delivered through the shared filter reaches the default branch.
            if (isRunningForeground) {
                switch (intent.getAction()) {
                    case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                        // Pauses only when the adapter reports the headset profile as disconnected
                        // and the flag says playing.
                        if (bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
                                BluetoothProfile.STATE_DISCONNECTED && isPlaying()) {
                            // Pause the playback
                            pause();
                        }
                        break;
                    // Android sends this broadcast when audio output is about to switch to the
                    // device speaker, for example when headphones are unplugged.
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        if (isPlaying()) {
                            // Pause the playback
                            pause();
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Monitor phone call activity
     */
    private class ServicePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Pauses on ringing and off-hook. Idle does nothing, so playback does not resume after
            // a call, and the focus flag is left as it was.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pause();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                default:
                    break;
            }
        }
    }

    private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts marked with ACTION_IS_WIDGET are dropped. Others follow the same path as
            // start intents, but without the SHUTDOWN branch that only onStartCommand has, so a
            // SHUTDOWN broadcast matches none of handleCommandIntent's cases.
            if (!intent.getBooleanExtra(ACTION_IS_WIDGET, false)) {
                handleCommandIntent(intent);
            }
        }
    }
}
