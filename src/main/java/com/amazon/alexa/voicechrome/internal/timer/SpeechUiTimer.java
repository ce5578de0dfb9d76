package com.amazon.alexa.voicechrome.internal.timer;

import android.os.Handler;
import android.os.Looper;

/** Ticks its callback on the main thread while started, to move the voice state animation on. */
public class SpeechUiTimer {
    /** Time between two ticks: one frame. */
    public static final long TICK_MS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerTickCallback callback;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callback.update();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public interface TimerTickCallback {
        void update();
    }

    SpeechUiTimer(TimerTickCallback callback) {
        this.callback = callback;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
