package com.amazon.alexa.voicechrome.internal.timer;

/** Makes the timers of the voice state animation. */
public class TimerFactory {
    public SpeechUiTimer create(SpeechUiTimer.TimerTickCallback callback) {
        return new SpeechUiTimer(callback);
    }
}
