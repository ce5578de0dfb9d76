/*
 * Runs a voice-assistant client as one process-wide instance that owns the audio source (a
 * Bluetooth device over BLE, SPP or HFP, or the phone's microphone), the playback, account,
 * do-not-disturb and permission helpers, and a bound service that keeps the long-lived downchannel
 * open. Device packets enter through decodeAudioData, and local recordings through the recorder;
 * where needed they are decoded to 16-bit PCM and queued into the current SendAudioRunnable. That
 * runnable's request body streams the queue to the events endpoint until the stream is cancelled
 * or capture is stopped. Other events pass one at a time through a FIFO drained by a single
 * self-rescheduling worker. Speech, player, account, network and alert state is mirrored to the
 * device as small byte commands through sendBytes, which sends only while connected.
 */
package com.zentalia.lpvr.avslib;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zentalia.linkplaysbc.SbcDecoder;
import com.zentalia.lpvr.R;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.avslib.connection.GenericSendEvent;
import com.zentalia.lpvr.avslib.connection.SpeechSendAudio;
import com.zentalia.lpvr.avslib.requestbody.DataRequestBody;
import com.zentalia.lpvr.avslib.speechutils.LocalAudioRecorder;
import com.zentalia.lpvr.blelib.ble.BleManager;
import com.zentalia.lpvr.blelib.instruction.InstructionConstants;
import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;
import com.zentalia.lpvr.blelib.spp.SppManager;
import com.zentalia.lpvr.lpvrbean.AlexaProfile;
import com.zentalia.lpvr.lpvrbean.BaseDevice;
import com.zentalia.lpvr.lpvrbean.EventQueueEntity;
import com.zentalia.lpvr.lpvrbean.LPDeviceConfiguration;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsSetAlertItem;
import com.zentalia.lpvr.lpvrbean.interfaces.comms.CommsDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Initiator;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Setting;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSImage;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSMessage;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSRenderPlayerInfo;
import com.zentalia.lpvr.lpvrcallback.AvsSendEventCallback;
import com.zentalia.lpvr.lpvrlistener.AVSCertLogListener;
import com.zentalia.lpvr.lpvrlistener.AVSDebugListener;
import com.zentalia.lpvr.lpvrlistener.AVSListener;
import com.zentalia.lpvr.lpvrlistener.DeviceListener;
import com.zentalia.lpvr.lpvrlistener.TrulyHandsfreeLintener;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.HexUtil;
import com.zentalia.lpvr.utils.LocationUtil;
import com.zentalia.lpvr.utils.StorageUtils;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;
import com.calnevel.rahasak.utils.OpusDecoder;
import com.veldenia.TrulyHandsfreeSDK.Console;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import okio.BufferedSink;

/**
 * Implements the hands-free listener so that the local wake-word console can start a recognition
 * through onRecognize.
 */
public class LPAVSManager implements TrulyHandsfreeLintener {

    /**
     * Application context, taken in the constructor so that the long-lived singleton keeps no
     * reference to an activity.
     */
    private Context context;

    /**
     * Created lazily by getGenericSendEvent and then reused for every queued event.
     */
    private GenericSendEvent genericSendEvent;
    /**
     * Created lazily by getSpeechSender; one instance carries every speech request and its
     * Initiator.
     */
    private SpeechSendAudio speechSendAudio;
    private LocationUtil locationUtil;

    /**
     * Running count of payload bytes received from the device since the last startAudioSend; each
     * packet adds its length minus the 3-byte header, and the total is logged when streaming ends.
     */
    private long totalAudioBytes;

    //AVS连接状态
    public class LpSpeechState {
        public static final int LP_SPEECH_STATE_IDLE = 0;           //闲置状态
        public static final int LP_SPEECH_STATE_LISTENING = 1;   //正在聆听
        public static final int LP_SPEECH_STATE_PROCESSING = 2;   //回复随路，正在处理
        public static final int LP_SPEECH_STATE_SPEAKING = 3;   //正在播放音频
        public static final int LP_SPEECH_STATE_ERROR = 4;   //出现错误
    }

    //数据来源协议类型
    public class LpAvsProtocolType {
        public static final int LP_AVS_PROTOCOL_BLE = 0;        //ble
        public static final int LP_AVS_PROTOCOL_HFP_BLE = 1;   //hfp优先ble
        public static final int LP_AVS_PROTOCOL_HFP = 2;   //hfp
        public static final int LP_AVS_PROTOCOL_SPP = 3;   //spp
        public static final int LP_AVS_PROTOCOL_TRULYHANDSFREE = 4;   //本机麦克风，truly hanfree sdk
    }

    //更新语言环境
    public class LpAvsSettingsLocal {
        public static final int LP_AVS_SETTINGS_EN_US = 0;
        public static final int LP_AVS_SETTINGS_EN_CA = 1;
        public static final int LP_AVS_SETTINGS_EN_GB = 2;
        public static final int LP_AVS_SETTINGS_EN_IN = 3;
        public static final int LP_AVS_SETTINGS_DE_DE = 4;
        public static final int LP_AVS_SETTINGS_JA_JP = 5;
        public static final int LP_AVS_SETTINGS_FR_FR = 6;
        public static final int LP_AVS_SETTINGS_ES_MX = 7;
        public static final int LP_AVS_SETTINGS_ES_ES = 8;
        public static final int LP_AVS_SETTINGS_EN_AU = 9;
        public static final int LP_AVS_SETTINGS_IT_IT = 10;
    }

    /**
     * Last value from LpSpeechState accepted by setSpeechState; it is pushed to listeners and
     * written into the device speech-state command.
     */
    private int speechState;
    /**
     * Indexed by the LpAvsSettingsLocal constants, so the two must keep the same order; for
     * example, LP_AVS_SETTINGS_DE_DE = 4 selects "de-DE". An index outside 0..10 throws in
     * updateLPAVSLocal.
     */
    private String[] localeCodes = new String[]{"en-US", "en-CA", "en-GB", "en-IN", "de-DE", "ja-JP", "fr-FR", "es-MX", "es-ES", "en-AU", "it-IT"};

    /**
     * Sent with every speech request; initTrulyHandsfree switches it to "FAR_FIELD", which also
     * makes each request carry an Initiator and selects the far-field start tone.
     */
    private String profile = "NEAR_FIELD";
    /**
     * Sent with every speech request, and it decides whether decodeAudioData forwards packets as
     * they are ("OPUS") or decodes them frame by frame.
     */
    private String audioFormat = "AUDIO_L16_RATE_16000_CHANNELS_1";
    /**
     * Set only by setAudioFormat: 0 for "OPUS", 320 for any other format.
     */
    private int opusFrameSize = 320;

    //绑定下行的长连接服务
    private ZentaLiaAVSConnectionService downchannelService;

    private LPAVSBTManager btManager;//蓝牙连接的管理类
    private LPAlexaAccount alexaAccount;//亚马逊账号的管理类
    private LPAVSPlayer player;//AVS音频播放控制类
    private LPAVSDoNotDisturbManager dndManager;//DND的管理类
    private LPAVSCommsManager commsManager;//通信管理类
    private LPAVSPermissionsManager permissionsManager;//权限管理类

    /**
     * Gates sendBytes, trigger, media-button handling, musicController and every non-idle speech
     * state; deviceConnectSucceeded sets it and deviceDisconnect clears it.
     */
    private boolean connected;


    /**
     * Payload length of the packet being decoded, after the 3-byte header is removed.
     */
    private int receivedDataLength;
    /**
     * Read position inside the current packet; it starts at 3 to skip the header.
     */
    private int audioOffset;
    /**
     * Size of one encoded frame handed to a decoder; decodeBuffer always has exactly this length.
     */
    private int decodeFrameSize = 40;
    private byte[] decodeBuffer = new byte[decodeFrameSize];

    /**
     * Bytes carried over from earlier packets plus this packet's payload; it decides how many
     * whole frames can be decoded now.
     */
    private int pendingByteCount;
    private int copyLength;
    private int frameCount;
    /**
     * Number of bytes of a partial frame already sitting at the front of decodeBuffer from earlier
     * packets; each new SendAudioRunnable resets it to 0.
     */
    private int bufferedBytes;
    /**
     * Registration skips null and duplicate listeners; dispatches iterate this list directly, in
     * registration order.
     */
    private List<AVSListener> avsListeners = new ArrayList<>();
    private List<Setting> settings = new ArrayList<>();
    /**
     * Capture timeout in milliseconds, 8000 by default and 40000 after a communications token; it
     * times handler message 8 and, plus 1000, the reset watchdog.
     */
    private int timeoutMs;

    /**
     * Set by startLinstening; while true, decodeAudioData drops every device packet, and BLE or
     * SPP streams are forced to 16 kHz L16.
     */
    private boolean listeningStarted;
    /**
     * Set by cancelAudioRequest and cleared when the next stream starts; stopScoCallback skips the
     * stop tone while it is set.
     */
    private boolean audioCancelled;
    /**
     * Set only by stopRecognize and cleared when the next stream starts.
     */
    private boolean stopRequested;
    /**
     * True from startAudioSend until the stream completes or is stopped; a new startAudioSend
     * cancels the previous stream while it is still true.
     */
    private boolean recognizing;
    /**
     * Timestamp string created for each speech request; onStopCaptureReceived acts only on a stop
     * whose id matches it.
     */
    private String requestId;
    /**
     * Base for the ping, events and directives URLs; it is loaded from preferences and rewritten
     * by setEndpoint.
     */
    private String endpointUrl;

    private MediaPlayer mediaPlayer;

    private List<LPDeviceConfiguration> lpDeviceConfigurations;
    private String clientId;
    /**
     * FIFO of pending events; it is accessed only while holding this manager's monitor.
     */
    private Queue<EventQueueEntity> eventQueue = new LinkedList<>();
    /**
     * True while a drain chain is scheduled, so that enqueueEvent starts at most one worker chain
     * at a time.
     */
    private boolean eventWorkerRunning;

    /**
     * Position handed to startLinstening and returned unchanged by getTestPosition.
     */
    private int testPosition;
    /**
     * Seconds reported in the inactivity event; each hour without user action adds 3600, and any
     * user action resets it to 0.
     */
    private int idleSeconds;

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LPAVSManager sInstance = null;
    /**
     * One-shot Initiator set by startRecognizeWith; the next far-field request copies it and
     * clears it.
     */
    private Initiator initiator;

    private LocalAudioRecorder audioRecorder;

    /**
     * Bytes taken from the audio queue into the request body; finishRecording reports it to the
     * debug listener and resets it.
     */
    private int sentBytes;

    /**
     * Set when a protocol change has to wait for the connected device to disconnect;
     * deviceListener then rebuilds btManager for the new protocol.
     */
    private boolean switchingToBt;
    /**
     * Device mute state reported through FWMuteStateChange; setFWMuteState sends its inverse.
     */
    private boolean fwMuted;

    private boolean closePlayRecognizeSwitch = false;//播放器件, 录音的开关
    private boolean closePromptSwitch;//prompt开关
    /**
     * Stream ID of the last no-login prompt, kept so a repeat prompt can stop the previous one
     * first.
     */
    private int noLoginStreamId;

    @SuppressLint("StaticFieldLeak")
    private SoundPool soundPool;
    private int talkStopSoundId;
    private int lostInternetSoundId;
    private int noLoginSoundId;
    private int alarmSoundId;
    private int timerSoundId;
    private int notificationSoundId;

    /**
     * One of the LpAvsProtocolType values; it selects the Bluetooth manager, how recording starts
     * and stops, and which prompts play.
     */
    private int protocolType;
    /**
     * Ends the request-body loop and the meter animation; it is set by a matching server
     * stop-capture or by the capture timeout, and cleared when a stream starts.
     */
    private boolean stopCaptureReceived;
    /**
     * Stream ID of the lost-connection prompt, stopped before the prompt plays again.
     */
    private int lostInternetStreamId;
    /**
     * Runnable of the stream in progress; startAudioSend replaces it, and addAudioData drops audio
     * while it is null.
     */
    private SendAudioRunnable sendAudioRunnable;

    private SbcDecoder sbcDecoder;
    private OpusDecoder opusDecoder;
    /**
     * Frame length passed to the Opus decoder's setup in initBtManager.
     */
    private int frameSize = 320;//opus解码的帧数, 帧的长度
    /**
     * Message dispatchPendingMessage uses when called with true.
     */
    private LPAVSMessage pendingMessage;
    /**
     * Message dispatchPendingMessage uses when called with false.
     */
    private LPAVSMessage currentMessage;
    private MediaSessionCompat mediaSession;

    /**
     * Optional observer that receives packet sizes, decode sizes and stream start, stop and
     * completion.
     */
    private AVSDebugListener avsDebugListener;//avs的压力测试回调
    private AVSCertLogListener avsCertLogListener;
    /**
     * Created by initTrulyHandsfree; when it exists, a local recognition also flags it and starts
     * saving the raw recording.
     */
    private Console trulyHandsfreeConsole;
    private int noBtStreamId;
    private int noBtSoundId;

    private AlexaProfile alexaProfile;

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 用户无操作的定时上报
                case 169:
                    // Fires one hour after the last user action; it reports and then re-arms
                    // itself.
                    onInactivityTimeout();
                    break;

                case 16:
                    closeDownchannelThread();
                    break;

                // 录音超时
                case 8:
                    // No server stop-capture arrived before the timeout, so a downchannel close is
                    // scheduled 5 seconds later, replacing any earlier one.
                    if (!stopCaptureReceived) {
                        if (mainHandler.hasMessages(16)) {
                            mainHandler.removeMessages(16);
                        }
                        mainHandler.sendEmptyMessageDelayed(16, 5000);
                    }
                    // Setting the flag ends the streaming loop. setStopCaptureReceived removes a
                    // pending code 16 only when the flag was already true, so the close scheduled
                    // just above survives; a second timeout with the flag still set cancels it.
                    setStopCaptureReceived(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Not reachable from outside; getInstance uses only the Context constructor.
     */
    private LPAVSManager() {

    }

    /**
     * Builds the helpers, binds the downchannel service, whose reference arrives later through
     * downchannelConnection, initializes the SBC decoder, loads seven prompts into a pool of up to
     * 10 streams, registers the media session and arms the first inactivity report.
     */
    private LPAVSManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.timeoutMs = 8000;
        locationUtil = new LocationUtil();
        permissionsManager = new LPAVSPermissionsManager();
        alexaAccount = new LPAlexaAccount(this.context, this);
        // The preference written by setEndpoint wins; on first run the endpoint comes from the
        // string resource.
        endpointUrl = AvsUtil.getPreferences(context).getString("url_endpoint", context.getString(R.string.alexa_api));

        player = new LPAVSPlayer(this.context, this);
        dndManager = new LPAVSDoNotDisturbManager(this.context, this);

        bindDownchannelService();
        initSbcDecoder();
        this.soundPool = new android.media.SoundPool.Builder().setMaxStreams(10).build();
        this.talkStopSoundId = loadSound(R.raw.talk_stop_t);
        this.lostInternetSoundId = loadSound(R.raw.lostinternetconnection);
        this.noLoginSoundId = loadSound(R.raw.no_login);
        this.noBtSoundId = loadSound(R.raw.stream_prompt_voice);
        this.alarmSoundId = loadSound(R.raw.ful_system_alerts_melodic_01_short);
        this.timerSoundId = loadSound(R.raw.ful_system_alerts_melodic_02_short);
        this.notificationSoundId = loadSound(R.raw.ful_alerts_notification_03);

        setupMediaSession();
        scheduleInactivityCheck();
    }

    /**
     * The recorder is created on first use and then shared by the SCO, recording and stop paths.
     */
    LocalAudioRecorder getAudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new LocalAudioRecorder(context);
        }
        return audioRecorder;
    }

    /**
     * Resizes the frame accumulator for a different encoded frame length; the new buffer starts
     * empty, so call it between streams, when bufferedBytes is reset to 0 at the next stream
     * start.
     */
    public void initDecodeData(int i) {
        this.decodeFrameSize = i;
        decodeBuffer = new byte[decodeFrameSize];
    }

    /**
     * Loads a raw resource with priority 1 and returns the sound ID later passed to playSound.
     */
    private int loadSound(int resId) {
        return this.soundPool.load(this.context, resId, 1);
    }

    /**
     * Alarms, timers and all other alerts each get their own loaded melody; the return value is
     * the SoundPool stream ID of the started playback.
     */
    int playAlertSound(AvsSetAlertItem avsSetAlertItem) {
        int soundId;
        if (avsSetAlertItem.isAlarm()) {
            soundId = playSound(this.alarmSoundId);
        } else if (avsSetAlertItem.isTimer()) {
            soundId = playSound(this.timerSoundId);
        } else {
            soundId = playSound(this.notificationSoundId);
        }
        return soundId;
    }

    /**
     * Full volume on both channels, priority 0, no loop, normal rate; SoundPool returns 0 when the
     * sound cannot play, for example before loading has finished.
     */
    private int playSound(int soundId) {
        return this.soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    public LocationUtil getLocationUtil() {
        return locationUtil;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static LPAVSManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (LPAVSManager.class) {
                if (sInstance == null) {
                    sInstance = new LPAVSManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Passes this manager to the console's init and switches the profile to "FAR_FIELD", so later
     * requests carry an Initiator and use the far-field start tone.
     */
    public void initTrulyHandsfree() {
        trulyHandsfreeConsole = new Console();
        trulyHandsfreeConsole.init(this.context, this, this);

        setProfile("FAR_FIELD");
    }

    /**
     * 设置alexa配置集合
     *
     * @param lpDeviceConfigurations
     * @param clientId
     */
    public void setLPDeviceConfiguration(List<LPDeviceConfiguration> lpDeviceConfigurations, String clientId) {
        // Stores the caller's list reference and the client ID as given; getLPDeviceConfiguration
        // returns the same reference.
        this.lpDeviceConfigurations = lpDeviceConfigurations;
        this.clientId = clientId;
    }

    public List<LPDeviceConfiguration> getLPDeviceConfiguration() {
        return this.lpDeviceConfigurations;
    }

    public String getClientid() {
        return this.clientId;
    }

    /**
     * Media buttons act only while connected and only on key-down (action 0). Next and previous go
     * straight to the player. Play and pause start a recognition in HFP or HFP_BLE while
     * closePlayRecognizeSwitch is false, and otherwise play or pause the player only when its
     * current state differs.
     */
    void setupMediaSession() {
        this.mediaSession = new MediaSessionCompat(this.context, "com.zentalia.mediabutton");
        this.mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                // The key event is read from the standard extra of the media-button intent.
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
                PrintLogsUtil.i("LPAVSManager", "keyevent === " + keyEvent);
                if (LPAVSManager.this.connected && keyEvent != null && keyEvent.getAction() == 0) {
                    switch (keyEvent.getKeyCode()) {
                        case 87:
                            PrintLogsUtil.i("LPAVSManager", "mediabutton === KEYCODE_MEDIA_NEXT!");
                            if (LPAVSManager.this.player != null) {
                                LPAVSManager.this.player.next();
                                break;
                            }
                            break;
                        case 88:
                            PrintLogsUtil.i("LPAVSManager", "mediabutton === KEYCODE_MEDIA_PREVIOUS!");
                            if (LPAVSManager.this.player != null) {
                                LPAVSManager.this.player.previous();
                                break;
                            }
                            break;
                        case 126:
                            PrintLogsUtil.i("LPAVSManager", "mediabutton === KEYCODE_MEDIA_PLAY!");
                            // Because && binds before ||, this tests (protocol is neither HFP nor
                            // HFP_BLE) or closePlayRecognizeSwitch; for example, protocol 2 with
                            // the switch false fails the test and starts a recognition.
                            if (LPAVSManager.this.getProtocolType() != 2 && LPAVSManager.this.getProtocolType() != 1 || LPAVSManager.this.closePlayRecognizeSwitch) {
                                if (!LPAVSManager.this.player.isPlaying()) {
                                    LPAVSManager.this.player.play();
                                    break;
                                }
                            } else {

                                PrintLogsUtil.i("LPAVSManager", "hfp方式, talk键按下");
                                LPAVSManager.this.startRecognize();
                                break;
                            }
                            break;
                        case 127:
                            PrintLogsUtil.i("LPAVSManager", "mediabutton === KEYCODE_MEDIA_PAUSE!");
                            // The same test as the play key: outside HFP, or with the switch set,
                            // the key pauses only a playing player.
                            if (LPAVSManager.this.getProtocolType() != 2 && LPAVSManager.this.getProtocolType() != 1 || LPAVSManager.this.closePlayRecognizeSwitch) {
                                if (LPAVSManager.this.player.isPlaying()) {
                                    LPAVSManager.this.player.pause();
                                    break;
                                }
                            } else {
                                PrintLogsUtil.i("LPAVSManager", "hfp方式, talk键按下");
                                LPAVSManager.this.startRecognize();
                                break;
                            }
                            break;
                    }
                }
                // Always returns through the superclass, so the session's default handling still
                // runs after the cases above.
                return super.onMediaButtonEvent(intent);
            }
        });
        // Flag 1 is the media-button handling flag; the session must be active before it receives
        // buttons.
        this.mediaSession.setFlags(1);
        this.mediaSession.setActive(true);
    }

    /**
     * A null profile is ignored; otherwise the comms manager, when present, is given the profile's
     * account ID.
     */
    public void setAlexaProfile(AlexaProfile info) {
        if (info != null) {
            PrintLogsUtil.i("LPAVSManager", "setAlexaProfile = " + info);
            alexaProfile = info;
            if (getCommsManager() != null) {
                getCommsManager().onCommsSignal(info.getAmazonId());
            }
        }
    }

    AlexaProfile getAlexaProfile() {
        return alexaProfile;
    }

    /**
     * Uses the profile's project name when a profile exists and its project is non-empty;
     * otherwise it returns the built-in default, which initBtManager and deviceListener pass to
     * the do-not-disturb manager.
     */
    String getProjectName() {
        if (getAlexaProfile() != null && !TextUtils.isEmpty(getAlexaProfile().getProject())) {
            return getAlexaProfile().getProject();
        }
        return "lpvrbtsmart20171024";
    }

    public boolean isClosePlayRcognizeSwitch() {
        return closePlayRecognizeSwitch;
    }

    public boolean isClosePromptSwitch() {
        return closePromptSwitch;
    }

    public int getProtocolType() {
        return protocolType;
    }

    /**
     * 设置开启/关闭，播放及录音的开关
     * 默认开启
     *
     * @param recognizeSwitch true：关闭，false：开启
     */
    public void setClosePlayRcognizeSwitch(boolean recognizeSwitch) {
        closePlayRecognizeSwitch = recognizeSwitch;
    }

    /**
     * 设置开启/关闭，prompt的开关
     * 默认开启
     *
     * @param soundSwitch true：关闭，false：开启
     */
    public void setClosePromptSwitch(boolean soundSwitch) {
        closePromptSwitch = soundSwitch;
    }

    /**
     * 设置数据来源协议类型及需要连接蓝牙的类型
     *
     * @param type class LpAvsProtocolType
     */
    public void setProtocolType(int type) {
        PrintLogsUtil.i("LPAVSManager", "protocolType === " + type);
        this.protocolType = type;
        if (this.btManager != null) {
            // Example: the current manager is a BleManager, type 0 is requested, so there is
            // nothing to change.
            if (type == 0 && (this.btManager instanceof BleManager) || type == 3 && (this.btManager instanceof SppManager)) {
                System.out.println("无效设置");
            } else if (type == 0 && (this.btManager instanceof SppManager) || type == 3 && (this.btManager instanceof BleManager)) {
                if (this.btManager.getValidDevice() == null || !this.btManager.getValidDevice().isConnected()) {
                    this.btManager.releaseBtmanager();
                    this.btManager = null;
                    initBtManager();
                } else {
                    this.switchingToBt = true;
                    this.btManager.disconnect();
                }
            }
        } else {
            initBtManager();
            if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP) {//播放无声音乐
                playSilence();
                if (getPlayer() != null) {
                    getPlayer().requestAudioFocus();
                }
            }
        }
    }

    /**
     * Tokens naming a communications announcement or message get a 40-second capture timeout,
     * other non-empty tokens get 8 seconds, and an empty token leaves the current value.
     */
    void setTimeoutForItem(AvsItem avsItem) {
        if (!TextUtils.isEmpty(avsItem.getToken())) {
            if (avsItem.getToken().contains("Communications:Announcement") || avsItem.getToken().contains("Communications:Messaging")) {
                this.timeoutMs = 40000;
            } else {
                this.timeoutMs = 8000;
            }
        }
    }

    /**
     * SPP gets an SppManager; BLE and HFP_BLE get a BleManager; both also set up an Opus decoder
     * at 16000 Hz, mono, frameSize. HFP and TRULYHANDSFREE get a manager whose transport methods
     * do nothing, a fixed profile, and an immediate connect with no device. The device listener is
     * registered on whichever manager was built.
     */
    private void initBtManager() {
        if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_SPP
                || getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_BLE
                || getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE) {
            if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_SPP) {
                this.btManager = new SppManager(this.context);
            } else {
                this.btManager = new BleManager(this.context);
            }
            if (this.opusDecoder == null) {
                this.opusDecoder = new OpusDecoder();
            }
            this.opusDecoder.a(16000, 1, this.frameSize);
        } else {
            this.btManager = new LPAVSBTManager(context) {
                @Override
                public void startScan() {

                }

                @Override
                public void stopScan() {

                }

                @Override
                public void connect(BaseDevice baseDevice) {

                }

                @Override
                public void disconnect() {

                }

                @Override
                public void sendData(byte[] data) {

                }

                @Override
                protected void resetConnection() {

                }
            };
            //测试直连手机
            String clientId = "YOUR_CLIENT_ID";
            String productId = "YOUR_PRODUCT_ID";
            String productDsn = "YOUR_DEVICE_SERIAL_NUMBER";
            String devicetype = "btsmart";
            String amazonId = "YOUR_AMAZON_ID";
            setAlexaProfile(new AlexaProfile(devicetype, clientId, productId, productDsn, amazonId));
            deviceConnectSucceeded();
            dndManager.selectDevice(getProjectName());
        }
        System.gc();
        this.btManager.registerListener(this.deviceListener);
    }

    /**
     * Persisted under "switch_debug"; isSwitchDebug reads it back, false by default.
     */
    public void setSwitchDebug(boolean open) {
        SharedPreferences.Editor edit = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        edit.putBoolean("switch_debug", open);
        edit.apply();
    }

    public boolean isSwitchDebug() {
        return AvsUtil.getPreferences(context.getApplicationContext()).getBoolean("switch_debug", false);
    }

    /**
     * 绑定长连接服务
     */
    private void bindDownchannelService() {
        Intent intent = new Intent(this.context, ZentaLiaAVSConnectionService.class);
        // bind is true when there is no context or bindService reports failure, and in either case
        // binding is attempted again by a direct recursive call.
        boolean bind = this.context != null ? !this.context.bindService(intent, this.downchannelConnection, 1) : true;
        if (bind) {
            bindDownchannelService();
        }
    }

    private void initSbcDecoder() {
        this.sbcDecoder = new SbcDecoder();
        this.sbcDecoder.init();
    }

    /**
     * 释放播放器资源and取消获取定位服务
     */
    void releasePlayerAndLocation() {
        this.player.reset();
        this.player.clearAlerts();
        getLocationUtil().stopGPS();
    }

    /**
     * 打开长连接线程
     */
    public void openDownchannelThread() {
        // Does nothing until the service is bound; onServiceConnected opens the downchannel itself
        // if the device connected first.
        if (this.downchannelService != null) {
            this.downchannelService.openDownChannel();
        }
    }

    /**
     * 取消长连接
     */
    public void closeDownchannelThread() {
        if (this.downchannelService != null) {
            this.downchannelService.cancelDownChannelCall();
        }
    }

    /**
     * Returns true when the GPS or the network location provider is switched on, logging both
     * results.
     */
    public boolean checkLocationPermission() {
        LocationManager service = (LocationManager) this.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean accessFineLocation = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean accessCoarseLocation = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        PrintLogsUtil.e("LPAVSManager", "gps = " + accessFineLocation + " network = " + accessCoarseLocation);
        return accessFineLocation || accessCoarseLocation;
    }

    public void setAVSDebugListener(AVSDebugListener listener) {
        this.avsDebugListener = listener;
    }

    public void setAVSCertLogListener(AVSCertLogListener avsCertLogListener) {
        this.avsCertLogListener = avsCertLogListener;
    }

    public AVSCertLogListener getAVSCertLogListener() {
        return this.avsCertLogListener;
    }

    public AVSDebugListener getAVSDebugListener() {
        return avsDebugListener;
    }

    /**
     * @param format       格式参考：AUDIO_L16_RATE_16000_CHANNELS_1 or OPUS
     * @param isRecognize  是否需要Wake语音
     * @param byteExtraVal 特殊字符，外部传递
     */
    public void trigger(String format, boolean isRecognize, byte[] byteExtraVal) {
        if (!this.connected) {
            return;
        }
        resetIdleTimer();
        if (!isRecognize && byteExtraVal != null && this.player.isAlertPlaying()) {
            PrintLogsUtil.i("LPAVSManager", "闹钟正在播放, 按键停止....");
            this.player.stopAlert();
        } else if (playNoLogin()) {
            PrintLogsUtil.i("LPAVSManager", "设备触发, 未登录....");
        } else {
            setAudioFormat(format);
            PrintLogsUtil.i("LPAVSManager", "设备触发...");
            if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE) {
                getAudioRecorder().startSco(this.startScoCallback);
            } else {
                startAudioSend(isRecognize);
            }
            if (byteExtraVal != null) {
                sendBytes(byteExtraVal);
            }
        }
    }

    /**
     * "OPUS", in any letter case, sets opusFrameSize to 0; any other format sets it to 320.
     */
    private void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
        if ("OPUS".equalsIgnoreCase(audioFormat)) {
            this.opusFrameSize = 0;
        } else {
            this.opusFrameSize = 320;
        }
    }

    /**
     * Counts as user activity, so the inactivity report restarts from zero.
     */
    public void stopAlert() {
        resetIdleTimer();
        PrintLogsUtil.i("LPAVSManager", "按键停止闹钟");
        this.player.stopAlert();
    }

    /**
     * Codes 0 and 1 both toggle play and pause, 2 goes to the previous item, 3 to the next, and
     * any other value is ignored; nothing happens while disconnected.
     */
    public void musicController(byte directive) {
        if (this.connected && this.player != null) {
            switch (directive) {
                case 0:
                    if (!this.player.isPlaying()) {
                        this.player.play();
                        break;
                    } else {
                        this.player.pause();
                        break;
                    }
                case 1:
                    if (!this.player.isPlaying()) {
                        this.player.play();
                        break;
                    } else {
                        this.player.pause();
                        break;
                    }
                case 2:
                    this.player.previous();
                    break;
                case 3:
                    this.player.next();
                    break;
            }
        }
    }

    /**
     * Records the device's mute state and forwards it to the downchannel service.
     */
    public void FWMuteStateChange(boolean muted) {
        resetIdleTimer();
        this.fwMuted = muted;
        sendMuteToService();
    }

    void sendMuteToService() {
        if (this.downchannelService != null) {
            this.downchannelService.onAccountStateChanged(this.fwMuted);
        }
    }

    /**
     * Tells the downchannel service whether a recording session is active; it does nothing while
     * the service is unbound.
     */
    void setDownchannelRecording(boolean recording) {
        if (this.downchannelService != null) {
            this.downchannelService.onSessionChanged(recording);
        }
    }

    /**
     * 当断开连接后数据会被初始化
     */
    public void deviceDisconnect() {
        this.connected = false;

        closeDownchannelThread();
        if (this.player != null) {
            this.player.reset();
        }
        getLocationUtil().stopGPS();
    }

    /**
     * 初始化账号alexa, 命令
     */
    public void deviceConnectSucceeded() {
        setAudioFormat("AUDIO_L16_RATE_16000_CHANNELS_1");
        this.connected = true;
        if (getAccount() != null) {
            getAccount().setAccountRestart(false);
        }
        openDownchannelThread();
        PrintLogsUtil.i("LPAVSManager", "改变为连接成功...");
        if (getPlayer() != null) {
            getPlayer().loadAlerts();
            getPlayer().playNextIndicator();
        }

        sendPlayerMode();
        sendSpeechState();
        sendServiceState();
        sendPlayerInfo();

        sendInitCommand();
        if (alexaAccount.getState() == 2) {
            sendPlayerState();
            sendAccountState();
        } else {
            sendAccountState();
            sendPlayerState();
        }
    }

    /**
     * 设备是否已连迅
     *
     * @return
     */
    boolean isDeviceConnected() {
        return this.connected;
    }

    /**
     * 解码连、经典蓝牙传来的数据, 增加已连接、屏蔽设备发送消息时, 拒绝处理
     *
     * @param needDecode true：SBC，false：OPUS
     */
    public void decodeAudioData(byte[] data, boolean needDecode) {
        try {
            // Every packet is written to a file as hex before any filtering.
            StorageUtils.writeTextToFile(HexUtil.encodeHexStr(data), "_device.txt");
            // In listening-test mode, device audio is ignored.
            if (listeningStarted) {
                return;
            }
            this.receivedDataLength = data.length;
            this.receivedDataLength -= 3;
            this.audioOffset = 3;

            this.totalAudioBytes += receivedDataLength;

            if (getAVSDebugListener() != null) {
                getAVSDebugListener().receivedBleDataLength(this.receivedDataLength);
            }
            if ("OPUS".equalsIgnoreCase(this.audioFormat)) {
                addAudioData(Arrays.copyOfRange(data, this.audioOffset, data.length));
            } else {
                this.pendingByteCount = this.bufferedBytes + this.receivedDataLength;
                this.copyLength = 0;
                // Fewer than a frame's worth of bytes are only appended to the carry-over, as in
                // the else branch below.
                if (this.pendingByteCount >= this.decodeFrameSize) {
                    this.frameCount = this.pendingByteCount / this.decodeFrameSize;
                    for (int i = 0; i < this.frameCount; i++) {
                        // Only the first frame needs the carry-over topped up; after it
                        // bufferedBytes is 0, so later frames copy a full decodeFrameSize bytes
                        // each.
                        this.copyLength = this.decodeFrameSize - this.bufferedBytes;

                        System.arraycopy(data, this.audioOffset, this.decodeBuffer, this.bufferedBytes, this.copyLength);
                        this.audioOffset += this.copyLength;
                        this.bufferedBytes = 0;

                        int pcmSize;
                        short[] pcmData;
                        if (needDecode) {//是否需要sbc解码
                            pcmSize = this.sbcDecoder.decode(this.decodeBuffer,
                                    pcmData = new short[240]);

                            if (avsDebugListener != null) {
                                avsDebugListener.decodeData(pcmSize);
                            }
                            // A valid SBC frame yields 240 samples. Any other count logs the
                            // frame, discards the carry-over and drops the rest of this packet.
                            if (pcmSize != 240) {
                                System.out.println("error : " + HexUtil.encodeHexStr(this.decodeBuffer));
                                this.bufferedBytes = 0;
                                return;
                            }
                        } else {
                            pcmSize = this.opusDecoder.a(this.decodeBuffer,
                                    pcmData = new short[decodeFrameSize * 8]);

                            // A valid Opus frame yields 320 samples; any other count is reported
                            // to the debug listener, and the carry-over and the rest of the packet
                            // are dropped.
                            if (pcmSize != 320) {
                                if (avsDebugListener != null) {
                                    avsDebugListener.decodeData(pcmSize);
                                }
                                this.bufferedBytes = 0;
                                return;
                            }
                        }
                        addAudioData(convertToBytes(pcmData, needDecode));
                    }
                    // The bytes past the last whole frame become the next carry-over; they always
                    // start at buffer index 0 here, because the frame loop left bufferedBytes at
                    // 0.
                    this.copyLength = pendingByteCount % this.decodeFrameSize;
                    System.arraycopy(data, this.audioOffset, this.decodeBuffer, this.bufferedBytes, this.copyLength);
                    this.bufferedBytes = this.copyLength;
                } else {
                    System.arraycopy(data, this.audioOffset, this.decodeBuffer, this.bufferedBytes, this.receivedDataLength);
                    this.bufferedBytes += this.receivedDataLength;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a copy past a buffer's end, drops the carry-over so the next
            // packet starts a fresh frame.
            e.printStackTrace();
            this.bufferedBytes = 0;
            PrintLogsUtil.e("LPAVSManager", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the manager, so it cannot interleave with startAudioSend swapping the
     * runnable; audio arriving with no active stream, or null audio, is dropped.
     */
    public synchronized void addAudioData(byte[] data) {
        if (this.sendAudioRunnable != null && data != null) {
            this.sendAudioRunnable.enqueueAudio(data);
        }
    }

    /**
     * Fixed command sent to the device as the last step of the connect snapshot, before the
     * account and player states.
     */
    private void sendInitCommand() {
        sendBytes(new byte[]{27, Byte.MIN_VALUE, 1, 0, 1});
    }

    /**
     * The last byte is 1 while not muted and 0 while muted.
     */
    public void setFWMuteState() {
        sendBytes(new byte[]{27, Byte.MIN_VALUE, 2, 0, 0, (byte) (!this.fwMuted ? 1 : 0)});
    }

    /**
     * 发送账号状态(LOGIN|LOG OUT)
     */
    void sendAccountState() {
        if (getAccount() != null) {
            InstructionConstants.ACCOUNT_STATE[4] = (byte) getAccount().getState();
            sendBytes(InstructionConstants.ACCOUNT_STATE);
        }
    }

    /**
     * 暂停|播放音频时，发送播放器状态
     */
    void sendPlayerState() {
        if (getPlayer() != null) {
            InstructionConstants.PLAYER_STATE[4] = (byte) getPlayer().getNotificationState();
            sendBytes(InstructionConstants.PLAYER_STATE);
        }
    }

    /**
     * 发送Prompt, Alarm播放状态
     */
    void sendPlayerInfo() {
        if (getPlayer() != null) {
            InstructionConstants.PROMPT_STATE[4] = (byte) getPlayer().getSessionState();
            sendBytes(InstructionConstants.PROMPT_STATE);
        }
    }

    /**
     * 电话通信状态
     */
    void sendCommsState() {
        if (getCommsManager() != null) {
            InstructionConstants.COMMS_STATE[4] = (byte) getCommsManager().getLedState();
            sendBytes(InstructionConstants.COMMS_STATE);
        }
    }

    /**
     * 发送闹钟播放状态
     */
    void sendPlayerMode() {
        if (getPlayer() != null) {
            InstructionConstants.ALERT_STATE[4] = (byte) getPlayer().getAlertState();
            sendBytes(InstructionConstants.ALERT_STATE);
        }
    }

    void sendServiceState() {
        // Byte 4 is 1 when the downchannel service reports a network connection and 0 otherwise;
        // nothing is sent while the service is unbound.
        if (downchannelService != null) {
            InstructionConstants.NETWORK_STATE[4] = (byte) (downchannelService.isNetworkConnected() ? 1 : 0);
            sendBytes(InstructionConstants.NETWORK_STATE);
        }
    }

    /**
     * False when there is no comms manager.
     */
    boolean isCommsActive() {
        return getCommsManager() != null && getCommsManager().isCallActive();
    }

    void startComms() {
        if (getCommsManager() != null) {
            getCommsManager().restoreRingtoneVolume();
        }
    }

    void stopComms() {
        if (getCommsManager() != null) {
            getCommsManager().duckRingtone();
        }
    }

    /**
     * 更新语言, 发给服务器
     *
     * @param localeCodeValue：requird --> LpAvsSettingsLocal
     */
    public void updateLPAVSLocal(int localeCodeValue, AvsSendEventCallback callback) {
        this.settings.clear();
        this.settings.add(new Setting(localeCodes[localeCodeValue]));

        enqueueEvent(LPAVSEvent.getSettingsUpdated(this.settings), "", callback);
    }

    public LPAVSPlayer getPlayer() {
        return this.player;
    }

    LPAVSDoNotDisturbManager getDoNotDisturbManager() {
        return this.dndManager;
    }

    public LPAVSCommsManager getCommsManager() {
        return this.commsManager;
    }

    public LPAlexaAccount getAccount() {
        return this.alexaAccount;
    }

    public LPAVSPermissionsManager getLPAVSPermissionsManager() {
        return this.permissionsManager;
    }

    public LPAVSBTManager getBtManager() {
        return this.btManager;
    }

    /**
     * 数据转换成uint8
     *
     * @param shortSet
     * @param need
     * @return
     */
    private byte[] convertToBytes(short[] shortSet, boolean need) {
        int length = shortSet.length;
        if (need) {
            length /= 2;
        }
        byte[] bytes = new byte[length << 1];
        for (int i = 0; i < length; i++) {
            bytes[i << 1] = (byte) shortSet[i];
            bytes[(i << 1) + 1] = (byte) (shortSet[i] >> 8);
        }
        StorageUtils.saveDecodeAudioData(bytes);
        return bytes;
    }

    public void registerAVSListener(AVSListener avsListener) {
        if (!(avsListener == null || this.avsListeners.contains(avsListener))) {
            this.avsListeners.add(avsListener);
        }
    }

    /**
     * Removes only a listener that is present; null is ignored.
     */
    public void unRegisterAVSListener(AVSListener avsListener) {
        if (avsListener != null && this.avsListeners.contains(avsListener)) {
            this.avsListeners.remove(avsListener);
        }
    }

    public List<AVSListener> getAVSListeners() {
        return this.avsListeners;
    }

    /**
     * Persists the new endpoint under the same key the constructor reads, clears the
     * account-restart flag and closes the current downchannel.
     */
    void setEndpoint(String str) {
        this.endpointUrl = str;
        AvsUtil.getPreferences(context).edit().putString("url_endpoint", str).apply();
        getAccount().setAccountRestart(false);
        closeDownchannelThread();
    }

    private SpeechSendAudio getSpeechSender() {
        if (this.speechSendAudio == null) {
            this.speechSendAudio = new SpeechSendAudio(this, new AndroidSystemHandler(this));
        }
        return this.speechSendAudio;
    }

    GenericSendEvent getGenericSendEvent() {
        if (this.genericSendEvent == null) {
            this.genericSendEvent = new GenericSendEvent(this, new AndroidSystemHandler(this));
        }
        return this.genericSendEvent;
    }

    /**
     * A player-info message is withheld when nothing is playing, no headset is plugged in and the
     * Bluetooth manager reports no connected output; with no manager it is still dispatched. Null
     * messages are ignored.
     */
    void dispatchMessage(LPAVSMessage avsMessage) {
        if (avsMessage != null) {
            if (avsMessage instanceof LPAVSRenderPlayerInfo
                    && getPlayer() != null
                    && !getPlayer().isPlaying()
                    && !getPlayer().isHeadsetPlugged()
                    && getBtManager() != null
                    && getBtManager().getConnectedBluetooth() == null) {
                // 未播放且无音频输出设备时不分发播放信息
            } else {
                for (AVSListener zentaLiaAVSMessageCome : getAVSListeners()) {
                    zentaLiaAVSMessageCome.zentaLiaAVSMessageCome(avsMessage);
                }
            }
        }
    }

    void setPendingMessage(LPAVSMessage avsMessage) {
        this.pendingMessage = avsMessage;
    }

    void setCurrentMessage(LPAVSMessage avsMessage) {
        this.currentMessage = avsMessage;
    }

    /**
     * With true, sends the pending message, or an empty player-info placeholder when there is
     * none; with false, sends the current message, or the same placeholder through
     * sendDefaultRenderInfo.
     */
    void dispatchPendingMessage(boolean playerState) {
        if (playerState) {
            if (this.pendingMessage == null) {
                for (AVSListener onLocalPlaybackAvsMessageEnd : getAVSListeners()) {
                    onLocalPlaybackAvsMessageEnd.zentaLiaAVSMessageCome(new LPAVSRenderPlayerInfo("", "", "", "", "", "", 0, new LPAVSImage("", "", 0, 0), false, true, false, false, true, false));
                }
                return;
            }
            dispatchMessage(this.pendingMessage);
        } else if (this.currentMessage == null) {
            sendDefaultRenderInfo();
        } else {
            dispatchMessage(this.currentMessage);
        }
    }

    void sendDefaultRenderInfo() {
        for (AVSListener onSendDefaultRenderInfo : getAVSListeners()) {
            onSendDefaultRenderInfo.zentaLiaAVSMessageCome(new LPAVSRenderPlayerInfo("", "", "", "", "", "", 0L, new LPAVSImage("", "", 0, 0), false, true, false, false, true, false));
        }
    }

    public int getSpeechState() {
        return this.speechState;
    }

    /**
     * 设置当前Alexa的连接状态
     *
     * @param speechState --> class LpSpeechState
     */
    public void setSpeechState(int speechState) {
        if (this.connected || speechState == LpSpeechState.LP_SPEECH_STATE_IDLE) {
            this.speechState = speechState;
            PrintLogsUtil.i("LPAVSManager", " SpeechState === " + speechState);
            for (AVSListener onSetSpeechState : getAVSListeners()) {
                onSetSpeechState.zentaLiaAVSSpeechStateChange(this.speechState);
            }
            sendSpeechState();
        }
    }

    /**
     * Also mirrors the state to the device; sendBytes drops it while disconnected.
     */
    private void sendSpeechState() {
        byte[] bArr = InstructionConstants.SPEECH_STATE;
        bArr[4] = (byte) this.speechState;
        sendBytes(bArr);
    }

    void sendDndState() {
        if (getDoNotDisturbManager() != null) {
            InstructionConstants.DND_STATE[4] = (byte) getDoNotDisturbManager().getDoNotDisturbState();
            sendBytes(InstructionConstants.DND_STATE);
        }
    }

    /**
     * Silently drops data when there is no manager or no connection.
     */
    void sendBytes(byte[] bArr) {
        if (this.btManager != null && this.connected) {
            this.btManager.sendData(bArr);
        }
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * 停止录音，发送数据给设备
     */
    public void sendStopDeviceRecordData() {
        if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_BLE || getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE) {
            sendBytes(InstructionConstants.STOP_RECORD);
        } else if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_SPP) {
            sendBytes(InstructionConstants.SPP_STOP_RECORD);
        }
    }

    /**
     * 主动触发识别
     */
    public void startRecognize() {
        resetIdleTimer();
        if (this.player.isAlertPlaying()) {
            this.player.stopAlert();
        } else {
            startRecognition(false);
        }
    }

    /**
     * 带Initiator 的触发尼
     */
    void startRecognizeWith(Initiator initiator) {
        resetIdleTimer();
        this.initiator = initiator;
        startRecognition(false);
    }

    /**
     * Does nothing beyond the prompt when playNoLogin returns true. BLE, SPP and HFP_BLE only send
     * a start-record command to the device, with no stream started here. HFP with a manager starts
     * SCO and streams from onScoReady. Every other case streams from the phone, first flagging the
     * hands-free console and starting the raw file when the console exists.
     */
    private void startRecognition(boolean isRecognize) {
        if (playNoLogin()) {

        } else {
            if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE) {
                sendBytes(InstructionConstants.START_RECORD);
            } else if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_SPP) {
                sendBytes(InstructionConstants.SPP_START_RECORD);
            } else if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_BLE) {
                sendBytes(InstructionConstants.START_RECORD);
            } else if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP && btManager != null) {
                getAudioRecorder().startSco(startScoCallback);
            } else {
                if (this.trulyHandsfreeConsole != null) {
                    this.trulyHandsfreeConsole.setRecognize(true);
                    StorageUtils.startSaveLocalRecodeFile(System.currentTimeMillis() + ".raw");
                }
                startAudioSend(isRecognize);
            }
        }
    }

    public int getTestPosition() {
        return testPosition;
    }

    /**
     * Test mode: device packets are dropped from now on, and for BLE or SPP the stream is forced
     * to 16 kHz L16.
     */
    public void startLinstening(int position) {
        listeningStarted = true;
        testPosition = position;
        startAudioSend(false);
    }

    /** The player of messaging prompts. */
    MediaPlayer getMessagePlayer() {
        return getMediaPlayer();
    }

    /** A voice headset is connected and set up. */
    public boolean isReady() {
        return connected;
    }

    /**
     * The stream type is chosen once, from the protocol at first creation; voice-call for HFP and
     * HFP_BLE, music otherwise. Later protocol changes keep it.
     */
    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE || getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
        return mediaPlayer;
    }

    /**
     * 播放一段无声数据
     * HFP出现无声的解决方案
     */
    private void playSilence() {
        getMediaPlayer().stop();
        getMediaPlayer().reset();

        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = context.getResources().openRawResourceFd(R.raw.silence);
            if (assetFileDescriptor != null) {
                getMediaPlayer().setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                getMediaPlayer().prepare();
                assetFileDescriptor.close();
                getMediaPlayer().start();
                System.out.println("播放无声音乐...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeAsset(assetFileDescriptor);
        }
    }

    /** Closes a tone's asset descriptor once it has been handed to the player, or when it failed. */
    static void closeAsset(AssetFileDescriptor assetFileDescriptor) {
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped when prompts are switched off; the far-field profile picks its own start tone. It
     * shares the player with the silent clip, so starting one stops the other.
     */
    private void playStartTone() {
        if (!this.closePromptSwitch) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                if (this.profile.equalsIgnoreCase("FAR_FIELD")) {
                    assetFileDescriptor = this.context.getResources().openRawResourceFd(R.raw.far_field_start);
                } else {
                    assetFileDescriptor = this.context.getResources().openRawResourceFd(R.raw.talk_start_t);
                }
                if (assetFileDescriptor != null) {
                    getMediaPlayer().setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    getMediaPlayer().prepare();
                    assetFileDescriptor.close();
                    getMediaPlayer().start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeAsset(assetFileDescriptor);
            }
        }
    }

    /**
     * Blocks the calling thread for one second between stopping the previous prompt and replaying
     * it.
     */
    public void playLostConnect() {
        this.soundPool.stop(this.lostInternetStreamId);
        SystemClock.sleep(1000);
        this.lostInternetStreamId = playSound(this.lostInternetSoundId);
    }

    /**
     * Returns true after playing a prompt: the no-login prompt for account state 2, or the
     * lost-connection prompt when the service is bound and reports no network. It returns false
     * when logged in and the service is unbound or online.
     */
    public boolean playNoLogin() {
        if (this.alexaAccount.getState() == 2) {
            this.soundPool.stop(this.noLoginStreamId);
            this.noLoginStreamId = playSound(this.noLoginSoundId);
            return true;
        } else if (this.downchannelService == null ||
                this.downchannelService.isNetworkConnected()) {
            return false;
        } else {
            this.soundPool.stop(this.lostInternetStreamId);
            this.lostInternetStreamId = playSound(this.lostInternetSoundId);
            return true;
        }
    }

    /**
     * Plays the prompt and returns true only when a manager and player exist, no Bluetooth output
     * is connected and no headset is plugged in.
     */
    public boolean playNoBTConnected() {
        if (getBtManager() == null || getBtManager().getConnectedBluetooth() != null || getPlayer() == null || getPlayer().isHeadsetPlugged()) {
            return false;
        }
        this.soundPool.stop(this.noBtStreamId);
        this.noBtStreamId = playSound(this.noBtSoundId);
        return true;
    }

    void setDownchannelMode(boolean active) {
        if (this.downchannelService != null) {
            this.downchannelService.setActive(active);
        }
    }

    /**
     * 发送语音数据
     */
    private synchronized void startAudioSend(boolean isRecognize) {
        if (this.recognizing) {
            PrintLogsUtil.e("LPAVSManager", "上次接收到的总语音数据 = " + this.totalAudioBytes);
            cancelAudioRequest();
        }
        this.totalAudioBytes = 0;
        this.sendAudioRunnable = new SendAudioRunnable(isRecognize);
        if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_BLE
                || getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_SPP) {
            if (listeningStarted) {
                setAudioFormat("AUDIO_L16_RATE_16000_CHANNELS_1");
            }
        } else {
            playStartTone();
            if (getProtocolType() != LpAvsProtocolType.LP_AVS_PROTOCOL_TRULYHANDSFREE) {
                getAudioRecorder().stopRecording();
                getAudioRecorder().startRecording2();
            }
        }
        setSpeechState(LpSpeechState.LP_SPEECH_STATE_LISTENING);
        if (avsDebugListener != null) {
            avsDebugListener.recognizeAVS();
        }
        recognizing = true;
        ThreadPoolUtil.getInstance().getCachedThread().execute(this.sendAudioRunnable);
    }

    /**
     * 接收到服务器传来的关闭采集消息
     *
     * @param requestId
     */
    void onStopCaptureReceived(String requestId) {
        if (!TextUtils.isEmpty(requestId) && TextUtils.equals(requestId, this.requestId)) {
            this.setStopCaptureReceived(true);
            if (getAVSCertLogListener() != null) {
                getAVSCertLogListener().onReceivedStopCapture(System.currentTimeMillis());
            }
        }
    }

    /**
     * When the flag was already true, a pending code 16 is removed, so a timeout followed by
     * another stop cancels the scheduled downchannel close.
     */
    private void setStopCaptureReceived(boolean value) {
        String s = "receivedStopCapture = " + value;
        if (this.stopCaptureReceived && this.mainHandler.hasMessages(16)) {
            this.mainHandler.removeMessages(16);
        }
        this.stopCaptureReceived = value;
    }

    /**
     * 停止录音，发送数据给服务器
     */
    public void stopRecognize() {
        PrintLogsUtil.e("LPAVSManager", "stopRecognize...");
        this.stopRequested = true;
        cancelAudioRequest();
        sendStopDeviceRecordData();
        if (getAVSDebugListener() != null) {
            getAVSDebugListener().complete();
        }
        this.recognizing = false;
        getPlayer().onAudioRequestComplete();
    }

    /**
     * Marks the runnable stopped, so the body loop exits without finishRecording and the
     * runnable's tail skips the completion steps; it also clears the player's comms directive.
     */
    private synchronized void cancelAudioRequest() {
        PrintLogsUtil.e("LPAVSManager", "cancelAudioRequest...");
        this.audioCancelled = true;
        if (getPlayer() != null) {
            getPlayer().setCommsDirective((CommsDirective) null);
        }
        if (this.sendAudioRunnable != null) {
            this.sendAudioRunnable.cancelSend();
        }
    }

    boolean isAudioCancelled() {
        return this.audioCancelled;
    }

    boolean isStopRequested() {
        return this.stopRequested;
    }

    boolean isRecognizing() {
        return this.recognizing;
    }

    void sendVolumeEvent(long volume, boolean mute, AvsSendEventCallback callback) {
        enqueueEvent(LPAVSEvent.getVolumeChangedEvent(volume, mute), "", callback);
    }

    void sendMuteEvent(long volume, boolean mute, AvsSendEventCallback callback) {
        enqueueEvent(LPAVSEvent.getMuteEvent(volume, mute), "", callback);
    }

    /**
     * 语音超时
     */
    public void sendExpectSpeechTimeoutEvent(AvsSendEventCallback callback) {
        enqueueEvent(LPAVSEvent.getExpectSpeechTimedOutEvent(), "", callback);
    }

    /**
     * Synchronized with the drain worker, so the flag check and the add cannot race with the
     * worker clearing the flag.
     */
    synchronized void enqueueEvent(EventQueueEntity eventQueueEntity, String token, AvsSendEventCallback callback) {
        // The event is queued in order and a queue worker is started if none is running.
        eventQueueEntity.setToken(token);
        eventQueueEntity.setCallback(callback);
        this.eventQueue.add(eventQueueEntity);
        if (!this.eventWorkerRunning) {
            this.eventWorkerRunning = true;
            processEventQueue();
        }
    }

    /**
     * 发送事件的处理
     */
    private void processEventQueue() {
        ThreadPoolUtil.getInstance().getSendEventThread().execute(new Runnable() {
            @Override
            public void run() {
                EventQueueEntity eventQueueEntity;
                synchronized (LPAVSManager.this) {
                    eventQueueEntity = LPAVSManager.this.eventQueue.peek();
                    if (eventQueueEntity == null) {
                        LPAVSManager.this.eventWorkerRunning = false;
                        return;
                    }
                }
                // The entry is removed and its callback completed when the user is not logged in
                // or sendEvent returns false. When sendEvent returns true the entry stays at the
                // head and is sent again on the next pass.
                if (LPAVSManager.this.getAccount().checkLoginState(false)
                        ? !LPAVSManager.this.getGenericSendEvent().sendEvent(LPAVSManager.this.getEventsUrl(),
                        LPAVSManager.this.getAccount().getAccessToken(), eventQueueEntity)
                        : true) {
                    synchronized (LPAVSManager.this) {
                        LPAVSManager.this.eventQueue.poll();
                    }
                    if (eventQueueEntity.getCallback() != null) {
                        eventQueueEntity.getCallback().complete();
                    }
                }
                LPAVSManager.this.processEventQueue();
            }
        });
    }

    /**
     * Releases the shared HTTP client and closes the downchannel; the reset watchdog calls it too.
     */
    public void resetClient() {
        PrintLogsUtil.e("LPAVSManager", "resetClient..");
        ClientUtil.getInstance().releaseStandardClient();
        closeDownchannelThread();
    }

    private String getEndpoint() {
        return this.endpointUrl;
    }

    String getPingUrl() {
        return getEndpoint() + "/ping";
    }

    /**
     * For example, the endpoint plus "/", the version resource and "/events"; speech audio and
     * queued events both post here.
     */
    private String getEventsUrl() {
        return getEndpoint() + "/" + this.context.getString(R.string.alexa_api_version) + "/events";
    }

    String getDirectivesUrl() {
        return getEndpoint() + "/" + this.context.getString(R.string.alexa_api_version) + "/directives";
    }

    /**
     * Called by the hands-free console; the recognition is flagged as wake-word initiated.
     */
    @Override
    public void onRecognize() {
        resetIdleTimer();
        startRecognition(true);
    }

    /**
     * Adds one hour per firing, so two idle hours report 7200 seconds; it refreshes player state,
     * queues the report and re-arms.
     */
    private synchronized void onInactivityTimeout() {
        this.idleSeconds += 3600;
        if (getPlayer() != null) {
            getPlayer().updateState();
        }
        enqueueEvent(LPAVSEvent.getUserInactivityReportEvent(this.idleSeconds), "", null);
        scheduleInactivityCheck();
    }

    synchronized void resetIdleTimer() {
        this.idleSeconds = 0;
        scheduleInactivityCheck();
    }

    /**
     * Keeps exactly one pending report, due 3,600,000 ms (one hour) after the latest call.
     */
    private synchronized void scheduleInactivityCheck() {
        if (this.mainHandler.hasMessages(169)) {
            this.mainHandler.removeMessages(169);
        }
        this.mainHandler.sendEmptyMessageDelayed(169, 3600000);
    }

    /**
     * One instance per recognition. It owns the audio queue that addAudioData fills, a stopped
     * flag set by cancelSend, a fake meter animation and a reset watchdog that fires 1000 ms after
     * the capture timeout.
     */
    private class SendAudioRunnable implements Runnable {

        private final int resetWhat = 174;
        /**
         * The watchdog fires when body writing has not finished in time. It always resets the
         * client, and unless the stream was cancelled it also marks recognition as finished.
         */
        private Handler resetHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 174) {
                    resetClient();
                    if (!stopped) {
                        PrintLogsUtil.e("LPAVSManager", "重置状态...");
                        if (getAVSDebugListener() != null) {
                            getAVSDebugListener().complete();
                        }
                        recognizing = false;
                        getPlayer().onAudioRequestComplete();
                    }
                }
            }
        };
        private LinkedList<byte[]> audioQueue = new LinkedList<>();
        private float meterLevel = 0.6f;
        private boolean stopped;
        private boolean wakeWord;

        public SendAudioRunnable(boolean wakeWord) {
            this.wakeWord = wakeWord;
        }

        /**
         * Alternates between 0.1 and a random level every 200 ms until stopped or capture ends.
         * The random value is truncated to tenths, and values up to 0.5 are raised by 0.3, so the
         * high level is 0.3 to 0.9. It starts at 0.6, so the first tick reports 0.1.
         */
        private void updateMeterLevel() {
            if (!this.stopped && !stopCaptureReceived) {
                if (this.meterLevel == 0.1f) {
                    float random = ((int) (new Random().nextFloat() * 10.0f)) / 10.0f;
                    if (random > 0.5f) {
                        this.meterLevel = random;
                    } else {
                        this.meterLevel = random + 0.3f;
                    }
                } else {
                    this.meterLevel = 0.1f;
                }
                for (AVSListener onRecordMeterLevelChanged : avsListeners) {
                    onRecordMeterLevelChanged.recordMeterLevel(this.meterLevel);
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SendAudioRunnable.this.updateMeterLevel();
                    }
                }, 200);
            }
        }

        @Override
        public void run() {
            // When not logged in, nothing is sent and the tail below marks the recognition as
            // finished right away.
            if (getAccount().checkLoginState(false)) {

                setStopCaptureReceived(false);

                LPAVSManager.this.audioCancelled = false;
                LPAVSManager.this.stopRequested = false;
                // Drops any half-filled frame left from an earlier stream before new packets
                // arrive.
                LPAVSManager.this.bufferedBytes = 0;
                LPAVSManager.this.getSpeechSender().setInitiator(null);
                updateMeterLevel();

                // Far-field requests carry an Initiator: the one-shot value from
                // startRecognizeWith if set, otherwise WAKEWORD with an empty payload for
                // wake-word starts, or TAP.
                if (profile.equalsIgnoreCase("FAR_FIELD")) {
                    Initiator initiator = new Initiator();
                    if (LPAVSManager.this.initiator == null) {
                        if (this.wakeWord) {
                            initiator.setType("WAKEWORD");
                            initiator.setPayload(new Initiator.InitiatorPayload());
                        } else {
                            initiator.setType("TAP");
                        }
                    } else {
                        initiator.setType(LPAVSManager.this.initiator.getType());
                        initiator.setPayload(LPAVSManager.this.initiator.getPayload());
                        LPAVSManager.this.initiator = null;
                    }
                    getSpeechSender().setInitiator(initiator);
                }

                if (mainHandler.hasMessages(8)) {
                    mainHandler.removeMessages(8);
                }
                // With the default 8000 ms, capture times out at 8 s and the reset watchdog fires
                // at 9 s.
                mainHandler.sendEmptyMessageDelayed(8, timeoutMs);
                if (this.resetHandler.hasMessages(174)) {
                    resetHandler.removeMessages(174);
                }
                this.resetHandler.sendEmptyMessageDelayed(174, timeoutMs + 1000);
                requestId = String.valueOf(System.currentTimeMillis());

                try {
                    // Pooled connections are evicted before each speech request; a failure here is
                    // only printed.
                    ClientUtil.getInstance().getStandardClient().connectionPool().evictAll();
                    PrintLogsUtil.e("LPAVSManager", "未关闭的连接" + ClientUtil.getInstance().getStandardClient().connectionPool().connectionCount() + "\n空闲的连接" + ClientUtil.getInstance().getStandardClient().connectionPool().idleConnectionCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getSpeechSender().sendAudio(getEventsUrl(), getAccount().getAccessToken(), requestId, new DataRequestBody() {
                    @Override
                    public void writeTo(@NonNull BufferedSink sink) throws IOException {
                        // Polls the shared queue under its lock and sleeps 1 ms when it is empty;
                        // zero-length chunks are counted but not written. The loop ends on cancel
                        // or stop-capture.
                        while (!SendAudioRunnable.this.stopped && !stopCaptureReceived) {
                            byte[] bArr;
                            synchronized (SendAudioRunnable.this.audioQueue) {
                                bArr = SendAudioRunnable.this.audioQueue.poll();
                            }
                            if (bArr != null) {
                                sentBytes += bArr.length;
                                if (bArr.length != 0) {
                                    sink.flush();
                                    sink.write(bArr);
                                    sink.flush();
                                }
                            } else {
                                SystemClock.sleep(1);
                            }
                        }
                        PrintLogsUtil.e("LPAVSManager", "接收到的语音总数 = " + totalAudioBytes);
                        StorageUtils.stopSaveDecodeAudioData();

                        // The body finished, so the watchdog is disarmed; after a stop-capture,
                        // with no cancel, recording is finished normally.
                        if (resetHandler.hasMessages(174)) {
                            resetHandler.removeMessages(174);
                        }
                        if (!SendAudioRunnable.this.stopped) {
                            finishRecording();
                        }
                    }
                }, profile, audioFormat);
            }
            // Runs after sendAudio returns; it is skipped when the stream was cancelled, since
            // stopRecognize or the next startAudioSend handles completion then.
            if (!this.stopped) {
                if (getAVSDebugListener() != null) {
                    getAVSDebugListener().complete();
                }
                recognizing = false;
                getPlayer().onAudioRequestComplete();
            }
        }

        /**
         * Sets stopped before cancelling the sender, so the body loop and the tail both see the
         * cancel.
         */
        public void cancelSend() {
            this.stopped = true;
            getSpeechSender().cancelSend();
        }

        public void enqueueAudio(byte[] audio) {
            synchronized (this.audioQueue) {
                this.audioQueue.add(audio);
            }
        }

    }

    /**
     * Tells the device to stop, moves to PROCESSING and ends the capture. HFP protocols stop SCO
     * and play the stop tone in stopScoCallback; the rest play it here unless prompts are off. The
     * phone recorder is stopped only for HFP and HFP_BLE, since the other protocols never record
     * here or record through the console.
     */
    private void finishRecording() {
        sendStopDeviceRecordData();
        setSpeechState(LpSpeechState.LP_SPEECH_STATE_PROCESSING);
        if (getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE || getProtocolType() == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP) {
            getAudioRecorder().stopSco(stopScoCallback);
        } else if (!this.closePromptSwitch) {
            playSound(this.talkStopSoundId);
        }
        if (getProtocolType() != LpAvsProtocolType.LP_AVS_PROTOCOL_BLE
                && getProtocolType() != LpAvsProtocolType.LP_AVS_PROTOCOL_TRULYHANDSFREE
                && getProtocolType() != LpAvsProtocolType.LP_AVS_PROTOCOL_SPP) {
            getAudioRecorder().stopRecording();
        }
        if (this.avsDebugListener != null) {
            this.avsDebugListener.StopRecord(this.sentBytes);
        }
        this.sentBytes = 0;
    }

    private LocalAudioRecorder.StartSCOCallback startScoCallback = new LocalAudioRecorder.StartSCOCallback() {
        @Override
        public void onScoReady() {
            // SCO is ready, so streaming starts and listeners are told to switch to record mode;
            // this fires only for HFP protocols.
            if (protocolType == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP
                    || protocolType == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE) {
                startAudioSend(false);
                for (AVSListener avsListener : avsListeners) {
                    avsListener.lpAvsRecorderModeRecord();
                }
            }
        }
    };

    private LocalAudioRecorder.StopSCOCallback stopScoCallback = new LocalAudioRecorder.StopSCOCallback() {
        @Override
        public void onScoStopped() {
            if (protocolType == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP
                    || protocolType == LpAvsProtocolType.LP_AVS_PROTOCOL_HFP_BLE) {
                // The stop tone is skipped when prompts are off or the stream was cancelled;
                // listeners always return to playback mode.
                if (!closePromptSwitch && !audioCancelled) {
                    playSound(talkStopSoundId);
                }
                for (AVSListener avsListener : avsListeners) {
                    avsListener.lpAvsRecorderModePlayback();
                }
            }
        }
    };

    /**
     * A connect runs the full connect sequence and selects the do-not-disturb device. A disconnect
     * acts only if the link was connected; it goes idle, tears down, and completes a pending
     * protocol switch by rebuilding the manager.
     */
    private DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onStateChanged(BaseDevice baseDevice) {
            if (baseDevice.isConnected()) {
                deviceConnectSucceeded();
                if (getDoNotDisturbManager() != null) {
                    getDoNotDisturbManager().selectDevice(getProjectName());
                }
            }
            if (!baseDevice.isConnected() && connected) {
                PrintLogsUtil.i("LPAVSManager", "改变为断开连接...");
                setSpeechState(LpSpeechState.LP_SPEECH_STATE_IDLE);
                deviceDisconnect();
                if (switchingToBt) {
                    switchingToBt = false;
                    btManager.releaseBtmanager();
                    btManager = null;
                    initBtManager();
                }
            }
        }
    };

    private final ServiceConnection downchannelConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returns the service instance, which also gets the do-not-disturb manager
            // as its state listener.
            downchannelService = ((ZentaLiaAVSConnectionService.DownchannelBinder) service).getService();
            if (downchannelService != null) {
                downchannelService.setStateListener(getDoNotDisturbManager());
            }
            // If the device connected before the service bound, the downchannel is opened now, but
            // only for account state 0.
            if (connected && getAccount().getState() == 0) {
                if (getAccount() != null) {
                    getAccount().setAccountRestart(false);
                }
                openDownchannelThread();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes every service helper a no-op until the service binds
            // again.
            downchannelService = null;
        }
    };
}
