/*
 * Pulses the child amplitude view by fading its alpha from 1 to 0 and back, 600 ms each way, with
 * no end. The child stays stretched to four times its width. start and stop come from the base
 * class.
 */
package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

public class SpeakingProgressView extends AnimatedAmplitudeView {

    public SpeakingProgressView(Context context) {
        super(context);
    }

    public SpeakingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeakingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeakingProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Animator setUpAnimator() {

        // The scale is set once during setup and is not animated here, so the bar stays four times
        // wider for the whole pulse.
        amplitudeView.setScaleX(4f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(amplitudeView, "alpha", 1f, 0f);
        objectAnimator.setDuration(600);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        // Starting another ObjectAnimator on the same target and property will not cancel this
        // pulse.
        objectAnimator.setAutoCancel(false);
        return objectAnimator;
    }
}
