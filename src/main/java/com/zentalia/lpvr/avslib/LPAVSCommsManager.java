/*
 * Connects the native comms library to the app in both directions. Comms directives enter through
 * handleDirective. Some are acted on locally: Invite is stored on the player, Ring plays a tone,
 * Accept stops the ring and starts SCO, and SetRingTone remembers a URL. Every directive except
 * Invite is then forwarded to LPAVSCommsJNI. The native side calls back through
 * LPAVSCommsListener. onSendEvent wraps events into JSON and queues them on LPAVSManager.
 * onStateUpdated records the SIP state, drives the LED state and call tones, and posts listener
 * callbacks to the main thread. onNativeCallDial places a phone call and polls telephony until it
 * ends. Several members share sipState, ledState, the lazily created ring MediaPlayer and the
 * player field. The player field must be set before any directive or state update arrives.
 */
package com.zentalia.lpvr.avslib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zentalia.comms.LPAVSCallTypeStateListener;
import com.zentalia.comms.LPAVSCommsJNI;
import com.zentalia.comms.LPAVSCommsListener;
import com.zentalia.comms.SipUserAgentStateInfo;
import com.zentalia.lpvr.R;
import com.zentalia.lpvr.avslib.speechutils.LocalAudioRecorder;
import com.zentalia.lpvr.lpvrbean.CallEntity;
import com.zentalia.lpvr.lpvrbean.EventQueueEntity;
import com.zentalia.lpvr.lpvrbean.interfaces.comms.CommsDirective;
import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;
import com.zentalia.lpvr.lpvrlistener.AVSListener;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvrlog.PrintLogsUtil;

public class LPAVSCommsManager implements LPAVSCommsListener {

    /**
     * Integer codes matched against SipUserAgentStateInfo.currentSipUserAgentState and
     * previousSipUserAgentState in onStateUpdated.
     */
    public class SipUserAgentState {
        public static final int INVALID = 0;
        public static final int UNREGISTERED = 1;
        public static final int IDLE = 2;
        public static final int TRYING = 3;
        public static final int OUTBOUND_LOCAL_RINGING = 4;
        public static final int OUTBOUND_PROVIDER_RINGING = 5;
        public static final int ACTIVE = 6;
        public static final int INVITED = 7;
        public static final int INBOUND_RINGING = 8;
        public static final int STOPPING = 9;
    }

    public class CommsLedState {
    }

    private Context context;
    /**
     * Last state stored by onStateUpdated. It starts as INVALID (0) and is read by isCallActive,
     * and through it by duckRingtone and the telephony poll.
     */
    private int sipState;
    /**
     * LED code, changed only through setLedState. It starts at 0 and is reported to
     * LPAVSManager.sendCommsState.
     */
    private int ledState;
    private TelephonyManager telephonyManager;
    private LPAVSManager avsManager;
    private LPAVSCallTypeStateListener callTypeStateListener;

    /**
     * Set by a SetRingTone directive and cleared by each Invite. While true, OutboundRingtone
     * plays customRingToneUrl instead of the bundled ringtone.
     */
    private boolean hasCustomRingTone;
    private String customRingToneUrl;


    public void setLPAVSCallTypeStateListener(LPAVSCallTypeStateListener callTypeStateListener) {
        this.callTypeStateListener = callTypeStateListener;
    }

    public void acceptCall() {
        LPAVSCommsJNI.get().acceptCommsCall();
    }

    public void stopCall() {
        LPAVSCommsJNI.get().stopCommsCall();
    }

    public void muteOther() {
        LPAVSCommsJNI.get().commsMuteOther();
    }

    public void unmuteOther() {
        LPAVSCommsJNI.get().commsUnmuteOther();
    }

    public void muteSelf() {
        LPAVSCommsJNI.get().commsMuteSelf();
    }

    public void unmuteSelf() {
        LPAVSCommsJNI.get().commsUnmuteSelf();
    }

    /**
     * Sends the comms state only when the code changes. For example, a second setLedState(0) while
     * already at 0 sends nothing.
     */
    private void setLedState(int ledState) {
        if (this.ledState == ledState) return;
        this.ledState = ledState;
        avsManager.sendCommsState();
    }

    int getLedState() {
        return ledState;
    }

    /**
     * True for the codes TRYING (3) through INBOUND_RINGING (8). False for INVALID, UNREGISTERED,
     * IDLE and STOPPING.
     */
    boolean isCallActive() {
        return sipState == SipUserAgentState.ACTIVE ||
                sipState == SipUserAgentState.INBOUND_RINGING
                || sipState == SipUserAgentState.INVITED
                || sipState == SipUserAgentState.TRYING
                || sipState == SipUserAgentState.OUTBOUND_LOCAL_RINGING
                || sipState == SipUserAgentState.OUTBOUND_PROVIDER_RINGING;
    }

    /**
     * Mutes the ring player only while a call is active. restoreRingtoneVolume always sets full
     * volume. Both methods create the player if it does not exist yet.
     */
    void duckRingtone() {
        if (isCallActive()) {
            getRingPlayer().setVolume(0, 0);
        }
    }

    void restoreRingtoneVolume() {
        getRingPlayer().setVolume(1, 1);
    }

    /**
     * The method is synchronized, so directives are handled one at a time. A null directive is
     * ignored.
     */
    synchronized void handleDirective(CommsDirective directive) {

        if (directive == null) return;

        // Invite is handled only here: the custom ring tone is dropped, the directive is stored on
        // the player, and the method returns before the native forward.
        if ("Invite".equalsIgnoreCase(directive.getHeader().getName())) {

            hasCustomRingTone = false;

            // The audio-request flag changes only when the payload carries a nested deprecated
            // state. It becomes true when the call provider equals "Bell", ignoring case.
            // Otherwise the flag keeps its value until IDLE resets it to false.
            if (directive.getPayload() != null && directive.getPayload().getDeprecated() != null && directive.getPayload().getDeprecated().getState() != null) {
                player.setAudioRequest("Bell".equalsIgnoreCase(directive.getPayload().getDeprecated().getState().getCallProvider()));
            }

            player.setCommsDirective(directive);

            return;
        }

        // A Ring directive plays its tone locally only when the audio-request flag is false and
        // the URL is non-empty. In every case the directive still falls through to the native
        // forward.
        if (!player.isAudioRequest() && "Ring".equalsIgnoreCase(directive.getHeader().getName()) && !TextUtils.isEmpty(directive.getPayload().getRingToneUrl())) {
            playCommsTone(directive.getPayload().getRingToneUrl());
        } else if ("Accept".equalsIgnoreCase(directive.getHeader().getName())) {
            // Accept silences the ring and starts the SCO audio route before the native library
            // receives the directive.
            getRingPlayer().stop();
            avsManager.getAudioRecorder().startSco(null);
        } else if ("SetRingTone".equalsIgnoreCase(directive.getHeader().getName())) {
            // SetRingTone only records the URL. It takes effect the next time OutboundRingtone
            // plays, and the next Invite cancels it.
            hasCustomRingTone = true;
            customRingToneUrl = directive.getPayload().getRingToneUrl();
        }

        // Reached by every directive except Invite. The payload is serialized with Gson and passed
        // with the header name.
        LPAVSCommsJNI.get().handleCommsDirective(directive.getHeader().getName(), GsonCore.toJson(directive.getPayload()));
    }

    LPAVSPlayer player;
    private MediaPlayer mediaPlayer;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    /**
     * Ducks other playback and moves alerts to the background. It then stops and resets the ring
     * player so a new data source can be set. Names from onStateUpdated map to bundled raw sounds;
     * any other string is used as a URL or path. For example, "OutboundRingtone" with no custom
     * tone opens the bundled outbound ringtone and sets it to loop. prepare() is synchronous, so
     * start() follows at once.
     */
    private void playCommsTone(String ringToneUrl) {
        player.duckPlayback();
        player.sendAlertToBackground();
        if (getRingPlayer().isPlaying()){
            getRingPlayer().stop();
        }
        getRingPlayer().reset();
        PrintLogsUtil.i("LPAVSCommsManager" , "playComms = " + ringToneUrl);
        AssetFileDescriptor afd = null;
        try {
            if ("CallConnected".equalsIgnoreCase(ringToneUrl)) {
                afd = context.getResources().openRawResourceFd(R.raw.system_comm_call_connected);
            } else if ("CallDisconnected".equalsIgnoreCase(ringToneUrl)) {
                afd = context.getResources().openRawResourceFd(R.raw.system_comm_call_disconnected);
            } else if ("CallIncomingRingtoneIntro".equalsIgnoreCase(ringToneUrl)) {
                afd = context.getResources().openRawResourceFd(R.raw.system_comm_call_incoming_ringtone_intro);
            } else if ("DropInConnected".equalsIgnoreCase(ringToneUrl)) {
                afd = context.getResources().openRawResourceFd(R.raw.system_comm_drop_in_connected);
            } else if ("OutboundRingtone".equalsIgnoreCase(ringToneUrl)) {
                if (hasCustomRingTone) {
                    getRingPlayer().setDataSource(customRingToneUrl);
                } else {
                    afd = context.getResources().openRawResourceFd(R.raw.system_comm_outbound_ringtone);
                    // In this method, only the bundled outbound ringtone is set to loop.
                    getRingPlayer().setLooping(true);
                }
            } else {
                getRingPlayer().setDataSource(ringToneUrl);
            }

            // afd is non-null only for the bundled-resource branches. The URL branches have
            // already set their data source.
            if (afd != null) {
                getRingPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            getRingPlayer().prepare();
            getRingPlayer().start();

        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("LPAVSCommsManager", "playContent" +
                    "error === " + e.toString());
        } finally {
            // The asset descriptor is closed once prepare has run or failed. The player keeps
            // using its own reference to the data.
            LPAVSManager.closeAsset(afd);
        }
    }

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    /**
     * Lazily creates the single ring player. A partial wake lock keeps the CPU awake during
     * playback, and the voice-call stream makes tones follow call volume. The listener fields are
     * attached only at creation, so later changes to those fields do not reach an existing player.
     */
    private MediaPlayer getRingPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
        }
        return mediaPlayer;
    }

    @Override
    public void onLogWrite(int severityLevel, String bytes) {

    }

    /**
     * Builds the event envelope by string concatenation with a fresh messageId. The payload is
     * inserted as-is, so it must already be JSON. For example, namespace "X", name "Y" and payload
     * "{}" give
     * {"event":{"header":{"messageId":"<uuid>","name":"Y","namespace":"X"},"payload":{}}}. The
     * event is dropped when avsManager is null.
     */
    @Override
    public void onSendEvent(String namespace, String name, String payload) {
        if (avsManager == null) return;

        String event = "{\"event\":{\"header\":{\"messageId\":\"" + AvsUtil.getUuid() + "\",\"name\":\"" + name + "\",\"namespace\":\"" + namespace + "\"},\"payload\":" + payload + "}}";

        avsManager.enqueueEvent(new EventQueueEntity(event, name), "", null);
    }

    @Override
    public void onAcquireCommunicationsChannelFocus(int sipUserAgentState) {

    }

    @Override
    public void onReleaseCommunicationsChannelFocus(int sipUserAgentState) {

    }

    /**
     * Always stores the new state. LED changes and tones depend on the pair of previous and
     * current states. Listener callbacks are posted to the main-looper handler, so they run on the
     * main thread whatever thread delivers the update. A null update is ignored.
     */
    @Override
    public void onStateUpdated(SipUserAgentStateInfo commsState) {

        if (commsState == null) return;

        switch (commsState.currentSipUserAgentState) {

            case SipUserAgentState.INVALID:
                sipState = SipUserAgentState.INVALID;
                break;

            case SipUserAgentState.UNREGISTERED:
                sipState = SipUserAgentState.UNREGISTERED;
                break;

            case SipUserAgentState.TRYING:
                sipState = SipUserAgentState.TRYING;
                // The LED changes only when the call starts from IDLE.
                if (commsState.previousSipUserAgentState == SipUserAgentState.IDLE) {
                    setLedState(1);
                }
                break;

            case SipUserAgentState.OUTBOUND_LOCAL_RINGING:
                sipState = SipUserAgentState.OUTBOUND_LOCAL_RINGING;

                // The ringback tone and notifications happen only on the TRYING to
                // OUTBOUND_LOCAL_RINGING step. Listeners are skipped for audio-request calls. Each
                // AVSListener gets call type 1, and a deny from any of them stops the call.
                if (commsState.previousSipUserAgentState == SipUserAgentState.TRYING) {

                    setLedState(1);

                    playCommsTone("OutboundRingtone");

                    if (!player.isAudioRequest()) {

                        if (callTypeStateListener!=null){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callTypeStateListener.onLPAVSCallTypeOutbounding(new CallEntity(commsState.displayName));
                                }
                            });
                        }

                        for (AVSListener listener : avsManager.getAVSListeners()) {
                            PrintLogsUtil.i("LPAVSCommsManager", "caller name = " + commsState.displayName);
                            listener.lpAVSCommsCallNotify(1, commsState.displayName, new RequestPermissionResultCallback() {
                                @Override
                                public void onGranted() {

                                }

                                @Override
                                public void onDeny() {
                                    stopCall();
                                }
                            });
                        }
                    }
                }

                break;

            case SipUserAgentState.OUTBOUND_PROVIDER_RINGING:
                sipState = SipUserAgentState.OUTBOUND_PROVIDER_RINGING;
                if (commsState.previousSipUserAgentState == SipUserAgentState.TRYING) {
                    setLedState(1);
                }
                break;

            case SipUserAgentState.ACTIVE:
                sipState = SipUserAgentState.ACTIVE;

                // Every entry to ACTIVE sets LED 3. The mute state is sent to the service 1.5
                // seconds later on the main thread.
                setLedState(3);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avsManager.sendMuteToService();
                    }
                }, 1500);

                // The tone depends on the previous state. TRYING, OUTBOUND_LOCAL_RINGING and
                // INBOUND_RINGING play CallConnected; INVITED plays DropInConnected;
                // OUTBOUND_PROVIDER_RINGING and any other state play nothing.
                if (commsState.previousSipUserAgentState == SipUserAgentState.TRYING) {
                    playCommsTone("CallConnected");
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.OUTBOUND_LOCAL_RINGING) {
                    playCommsTone("CallConnected");
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.OUTBOUND_PROVIDER_RINGING) {
                    // no play...
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.INVITED) {
                    playCommsTone("DropInConnected");
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.INBOUND_RINGING) {
                    playCommsTone("CallConnected");
                }

                if (callTypeStateListener!=null && !player.isAudioRequest()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callTypeStateListener.onLPAVSCallTypeActive(new CallEntity(commsState.displayName));
                        }
                    });
                }

                break;

            case SipUserAgentState.INVITED:
                sipState = SipUserAgentState.INVITED;
                if (commsState.previousSipUserAgentState == SipUserAgentState.IDLE) {
                    setLedState(0);
                }
                break;

            case SipUserAgentState.INBOUND_RINGING:
                sipState = SipUserAgentState.INBOUND_RINGING;
                // LED 2 is set only when coming from INVITED. The inbound notifications below run
                // from any previous state unless this is an audio-request call; each AVSListener
                // gets call type 0, and a deny stops the call.
                if (commsState.previousSipUserAgentState == SipUserAgentState.INVITED) {
                    setLedState(2);
                }

                if (!player.isAudioRequest()) {

                    if (callTypeStateListener!=null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callTypeStateListener.onLPAVSCallTypeInbounding(new CallEntity(commsState.displayName));
                            }
                        });
                    }

                    for (AVSListener listener : avsManager.getAVSListeners()) {
                        PrintLogsUtil.i("LPAVSCommsManager", "caller name = " + commsState.displayName);
                        listener.lpAVSCommsCallNotify(0, commsState.displayName, new RequestPermissionResultCallback() {
                            @Override
                            public void onGranted() {

                            }

                            @Override
                            public void onDeny() {
                                stopCall();
                            }
                        });
                    }
                }

                break;

            case SipUserAgentState.STOPPING:
                sipState = SipUserAgentState.STOPPING;

                // From the ringing states, LED 0 is set and the disconnect tone plays. From
                // ACTIVE, LED 4 is set and the tone plays. From INVITED, only LED 0 is set. From
                // any other state, nothing beyond sipState changes.
                if (commsState.previousSipUserAgentState == SipUserAgentState.OUTBOUND_LOCAL_RINGING) {
                    setLedState(0);
                    playCommsTone("CallDisconnected");
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.OUTBOUND_PROVIDER_RINGING) {
                    setLedState(0);
                    playCommsTone("CallDisconnected");
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.ACTIVE) {
                    setLedState(4);
                    playCommsTone("CallDisconnected");
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.INVITED) {
                    setLedState(0);
                } else if (commsState.previousSipUserAgentState == SipUserAgentState.INBOUND_RINGING) {
                    setLedState(0);
                    playCommsTone("CallDisconnected");
                }

                break;

            case SipUserAgentState.IDLE:
                sipState = SipUserAgentState.IDLE;

                PrintLogsUtil.i("LPAVSCommsManager" , "comms idle...isNativeCall = "+player.isAudioRequest());

                // Each IDLE sets LED 0, stamps the comms start time on the player and clears the
                // audio-request flag.
                setLedState(0);
                player.setCommsStartMillis(System.currentTimeMillis());
                player.setAudioRequest(false);

                // Teardown runs on the main thread 500 ms later. It stops SCO, stops the ring if
                // it is still playing, then advances the player's queue.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avsManager.getAudioRecorder().stopSco(null);
                        if (getRingPlayer().isPlaying()) {
                            getRingPlayer().stop();
                        }
                        player.advanceQueue();
                    }
                } , 500);

                // onLPAVSCallTypeNone is posted only when callType equals 1.
                if (callTypeStateListener!=null && commsState.callType == 1){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callTypeStateListener.onLPAVSCallTypeNone();
                        }
                    });
                }

                break;
        }

    }


    /**
     * The handler is bound to the main looper, so every posted callback in this class runs on the
     * main thread. The player field is not set here.
     */
    LPAVSCommsManager(Context context, LPAVSManager mgr) {
        this.context = context;
        this.avsManager = mgr;
        this.handler = new Handler(Looper.getMainLooper());
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onNativeCallDial(String number) {
        dialNumber(number);
    }

    // 对话的dailog的number进行呼叫
    private void dialNumber(final String number) {

        // A non-emergency number needs a SIM in the READY state. Without one, a toast is shown and
        // the native call is reported as terminated after 2 seconds, without dialing. Emergency
        // numbers skip this check.
        if (!PhoneNumberUtils.isEmergencyNumber(number) && (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY)) {

            PrintLogsUtil.e("LPAVSCommsManager", "No call permission...");

            AvsUtil.showLongToast(context, "please check your sim card...");

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LPAVSCommsJNI.get().notifyCommsNativeCallTerminated();
                }
            }, 2000L);

            return;
        }

        // With CALL_PHONE granted, the number is dialed through ACTION_CALL.
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. If there is no
        // permissions manager, nothing is dialed, but polling below still starts.
        if (avsManager.getLPAVSPermissionsManager() != null) {
            avsManager.getLPAVSPermissionsManager().requestPermission(android.Manifest.permission.CALL_PHONE, new RequestPermissionResultCallback() {
                @Override
                public void onGranted() {

                    PrintLogsUtil.i("LPAVSCommsManager" , "start call number = "+number);

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                @Override
                public void onDeny() {

                }
            });
        }

        // Polling starts 1 second later, whatever the permission outcome.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                watchCallState();
            }
        }, 1000);
    }

    /**
     * Checks the telephony call state every second; the first check comes about 2 seconds after
     * dialing. While the state is not IDLE, it schedules itself again. The first IDLE reading ends
     * polling and notifies the native side only if sipState still counts as an active call.
     */
    private void watchCallState() {
        if (telephonyManager == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String callState = "state = " + telephonyManager.getCallState();

                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    if (isCallActive()) {
                        LPAVSCommsJNI.get().notifyCommsNativeCallTerminated();
                    }
                } else {
                    watchCallState();
                }
            }
        }, 1000);
    }

    void onCommsSignal(String signallName) {

    }

}
