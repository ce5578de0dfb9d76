/*
 * Shows the speaking state: the parent's fade plus a progress bar animation inflated from the
 * speaking layout. start and resume both run the bar, and stop and pause both halt it. Each call
 * lets the parent handle the fade first.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.internal.views.util.wave.AnimatedAmplitudeView;
import com.amazon.alexa.voicechrome.internal.views.util.wave.SpeakingProgressView;

public class SpeakingView extends ChromeTransitionView {

    private AnimatedAmplitudeView animatedAmplitudeView;

    public SpeakingView(Context context) {
        super(context);
        init(context);
    }

    public SpeakingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeakingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voicechrome_speaking_view, this);
        // The view with id speaking_bar must be a SpeakingProgressView or this cast throws; it is
        // then held through its AnimatedAmplitudeView type.
        animatedAmplitudeView = (SpeakingProgressView) findViewById(R.id.speaking_bar);
    }

    @Override
    public void start() {
        super.start();
        animatedAmplitudeView.start();
    }

    @Override
    public void stop() {
        super.stop();
        animatedAmplitudeView.stop();
    }

    @Override
    public void resume() {
        super.resume();
        animatedAmplitudeView.start();
    }

    @Override
    public void pause() {
        super.pause();
        animatedAmplitudeView.stop();
    }
}
