package com.zentalia.lpvr.lpvrlistener;

import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSMessage;
import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;

/** What the voice client tells the app: cards, the speech state, the microphone level and mode, navigation and calls. */
public interface AVSListener {
    void zentaLiaAVSMessageCome(LPAVSMessage message);

    void zentaLiaAVSSpeechStateChange(int state);

    void recordMeterLevel(float level);

    void lpAvsRecorderModeRecord();

    void lpAvsRecorderModePlayback();

    void lpAVSCancelNavigationNotify();

    void lpAVSSetDestinationNotify(DestinationBean destination);

    void lpAVSCommsCallNotify(int state, String name, RequestPermissionResultCallback callback);
}
