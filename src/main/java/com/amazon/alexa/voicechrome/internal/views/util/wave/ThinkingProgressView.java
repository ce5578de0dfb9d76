/*
 * Loops a sweep in which the child's scaleX grows linearly from 0.02 to 4 over 700 ms. A 75 ms
 * fade-in starts with the sweep, and a 200 ms fade-out follows its end. When the fade-out
 * finishes, the sweep starts again, so one cycle takes about 900 ms. Only the sweep animator is
 * returned, so the base class's start and stop act on it, and the listener chain drives the other
 * two.
 */
package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class ThinkingProgressView extends AnimatedAmplitudeView {

    public ThinkingProgressView(Context context) {
        super(context);
    }

    public ThinkingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThinkingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThinkingProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Animator setUpAnimator() {

        final ObjectAnimator objectAnimatorOne = ObjectAnimator.ofFloat(amplitudeView, "scaleX", 0.02f, 4f);
        objectAnimatorOne.setDuration(700);
        objectAnimatorOne.setAutoCancel(false);
        objectAnimatorOne.setInterpolator(new LinearInterpolator());


        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(amplitudeView, "alpha", 1f, 0f);
        fadeOut.setDuration(200);
        fadeOut.setAutoCancel(false);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(amplitudeView, "alpha", 0f, 1f);
        fadeIn.setDuration(75);

        objectAnimatorOne.addListener(new Animator.AnimatorListener() {
            // cancel() reports a cancel followed by an end, so this flag keeps a stop from
            // triggering the fade-out. It resets on each start, so the loop resumes after a
            // restart.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                // The alpha returns from 0 to 1 at the start of every sweep, because the previous
                // cycle ended on the fade-out.
                fadeIn.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // After a completed sweep, the view fades out before the next sweep.
                    fadeOut.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        fadeOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting the sweep here closes the loop.
                objectAnimatorOne.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });

        return objectAnimatorOne;
    }
}
