/*
 * Java side of a native comms library: initializing the class loads the library, one lazily built
 * instance exposes native call-control methods, and a listener receives the events passed to the
 * public on* methods. Each on* method logs its arguments, then forwards them to
 * mLPAVSCommsListener when one is set, and the native-call ones return the AC_SUCCESS code. The
 * outbound wrappers queue a native method on a background executor and return immediately, so
 * callers never see the native int result. Only getSipUserAgentStateContext has no wrapper and
 * runs on the caller's thread.
 */
package com.zentalia.comms;

import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LPAVSCommsJNI {
    static {
        System.loadLibrary("zentalia_comms");
    }

    private final String TAG = LPAVSCommsJNI.class.getSimpleName();


    /**
     * The holder idiom defers building the instance until the first get() call, and the JVM's
     * class-initialization locking makes that construction happen once even under concurrent
     * callers.
     */
    public static LPAVSCommsJNI get() {
        return LPAVSCommsJNI.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static LPAVSCommsJNI INSTANCE = new LPAVSCommsJNI();
    }

    private LPAVSCommsJNI() {
    }

    // 回调Listener，用来和业务层 做数据传输
    private LPAVSCommsListener mLPAVSCommsListener;

    public void setLPAVSCommsListener(LPAVSCommsListener listener) {
        mLPAVSCommsListener = listener;
    }

    public void onSendEvent(String namespace, String name, String payload) {
        PrintLogsUtil.i(TAG, "onSendEvent : interface = " + namespace + " , name = " + name + " , payload = " + payload);
        if (mLPAVSCommsListener != null) {
            mLPAVSCommsListener.onSendEvent(namespace, name, payload);
        }
    }

    public void onStateUpdated(SipUserAgentStateInfo sipUserAgentStateInfo) {
        PrintLogsUtil.i(TAG, "onStateUpdated  sipUserAgentStateInfo: " + sipUserAgentStateInfo);
        if (mLPAVSCommsListener != null) {
            mLPAVSCommsListener.onStateUpdated(sipUserAgentStateInfo);
        }
    }

    public void onAcquireCommunicationsChannelFocus(int communicationsChannelId) {
        PrintLogsUtil.i(TAG, "onAcquireCommunicationsChannelFocus  callType: " + communicationsChannelId);
        if (mLPAVSCommsListener != null) {
            mLPAVSCommsListener.onAcquireCommunicationsChannelFocus(communicationsChannelId);
        }
    }

    public void onReleaseCommunicationsChannelFocus(int communicationsChannelId) {
        PrintLogsUtil.i(TAG, "onReleaseCommunicationsChannelFocus  callType: " + communicationsChannelId);
        if (mLPAVSCommsListener != null) {
            mLPAVSCommsListener.onReleaseCommunicationsChannelFocus(communicationsChannelId);
        }
    }

    public void onLogWrite(int level, String message) {
        PrintLogsUtil.d(TAG, "onLogWrite logLevel: " + level + "  logMessage: " + message);
        if (mLPAVSCommsListener != null){
            mLPAVSCommsListener.onLogWrite(level, message);
        }
    }

    /**
     * The number is forwarded to the listener, but the success code is returned whether or not a
     * listener exists, so the return value never reflects whether a dial happened.
     */
    public int onNativeCallDial(String number) {
        PrintLogsUtil.i(TAG, "onNativeCallDial  phoneNumber: " + number);
        if (mLPAVSCommsListener != null) {
            mLPAVSCommsListener.onNativeCallDial(number);
        }
        return AlexaCommsErrorCode.AC_SUCCESS.getValue();
    }

    public int onNativeCallAccept() {
        PrintLogsUtil.i(TAG, "onNativeCallAccept");
        // PhoneUtil.acceptCall returns void and acts only inside a permission callback, so the
        // success value here means only that the request was issued.
        PhoneUtil.acceptCall();
        return AlexaCommsErrorCode.AC_SUCCESS.getValue();
    }

    public int onNativeCallHangup() {
        PrintLogsUtil.i(TAG, "onNativeCallHangup");
        // This follows the same pattern as accept: PhoneUtil.endCall reports no outcome, so
        // success is returned whether or not the call ended.
        PhoneUtil.endCall();
        return AlexaCommsErrorCode.AC_SUCCESS.getValue();
    }

    /**
     * The method only logs the context; it neither reads nor fills nativeCallContext and always
     * answers with the success code.
     */
    public int onNativeCallContextRequest(NativeCallContext nativeCallContext) {
        PrintLogsUtil.i(TAG, "onNativeCallContextRequest  =>  " + nativeCallContext);
        return AlexaCommsErrorCode.AC_SUCCESS.getValue();
    }

    /**
     * Every wrapper below hands its native call to a background thread and returns at once. The native
     * int result is discarded and the caller never blocks. initComms and startComms share one serial
     * executor, so a later startSipUserAgent runs only after initSipUserAgent has returned.
     */
    private final ExecutorService mSipAgentExecutor = Executors.newSingleThreadExecutor();

    public void initComms(final String certsDirectory, final String deviceType, final String friendlyName) {
        mSipAgentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initSipUserAgent(certsDirectory, deviceType, friendlyName);
            }
        });
    }

    /**
     * A direct call runs on the caller's thread and bypasses mSipAgentExecutor, so it loses its
     * ordering against startComms.
     */
    public native void initSipUserAgent(String certsDirectory, String deviceType, String friendlyName);

    /**
     * The value passed as deviceInfo reaches the native method as its serverId parameter.
     */
    public void startComms(final String deviceInfo) {
        mSipAgentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                startSipUserAgent(deviceInfo);
            }
        });
    }

    public native int startSipUserAgent(String serverId);

    /**
     * stop runs on the ThreadPoolUtil pool, not on mSipAgentExecutor, so nothing here orders it
     * after init or start tasks that are still queued.
     */
    public void stopComms() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    public native void stop();


    /**
     * direction and number are captured as final so the Runnable can read them after this method
     * has returned.
     */
    public void notifyCommsNativeCallRinging(final int direction, final String number) {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                notifyNativeCallRinging(direction, number);
            }
        });
    }

    public native int notifyNativeCallRinging(int direction, String number);

    public void notifyCommsNativeCallActivated() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                notifyNativeCallActivated();
            }
        });
    }

    public native int notifyNativeCallActivated();

    public void notifyCommsNativeCallTerminated() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                notifyNativeCallTerminated();
            }
        });
    }

    public native int notifyNativeCallTerminated();

    /**
     * Like every cached-pool wrapper here, each call is handed off on its own, so this class does
     * not guarantee that two directives reach the native side in submission order.
     */
    public void handleCommsDirective(final String namespace, final String directive) {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                handleDirective(namespace, directive);
            }
        });
    }

    public native int handleDirective(String namespace, String directive);

    public void handleCommsNetworkConnectivityEvent(final boolean connectivity, final String ssid) {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                handleNetworkConnectivityEvent(connectivity, ssid);
            }
        });
    }

    public native int handleNetworkConnectivityEvent(boolean connectivity, String ssid);

    public void handleCommsAvsConnectivityEvent(final boolean connectivity) {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                handleAvsConnectivityEvent(connectivity);
            }
        });
    }

    public native int handleAvsConnectivityEvent(boolean connectivity);

    /**
     * This is the only native method with no asynchronous wrapper: it runs synchronously on
     * whichever thread calls it and returns the native result directly.
     */
    public native SipUserAgentStateContext getSipUserAgentStateContext();

    public void acceptCommsCall() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                acceptCall();
            }
        });
    }

    public native int acceptCall();

    public void stopCommsCall() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                stopCall();
            }
        });
    }

    public native int stopCall();

    /**
     * Mute and unmute wrappers for the same party are submitted independently, so this class
     * enforces no ordering when a mute is quickly followed by an unmute.
     */
    public void commsMuteOther() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                muteOther();
            }
        });
    }

    public native int muteOther();

    public void commsUnmuteOther() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                unmuteOther();
            }
        });
    }

    public native int unmuteOther();

    public void commsMuteSelf() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                muteSelf();
            }
        });
    }

    public native int muteSelf();

    public void commsUnmuteSelf() {
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                unmuteSelf();
            }
        });
    }

    public native int unmuteSelf();

}
