package com.zentalia.lpvr.lpvrlistener;

/** Times (ms) of the steps of a voice request, for certification logs. */
public interface AVSCertLogListener {
    void onStartAudioRequest(long time);

    void onAudioRequestComplete(long time);

    void onReceivedStopCapture(long time);

    void onReceivedStopDirective(long time);

    void onStartTTS(long time);

    void onPlayPrepareAsync(long time);

    void onStartSendEvent(String event, long id, long time);

    void onSendEventComplete(String event, long id, long time);

    void onError(String message);
}
