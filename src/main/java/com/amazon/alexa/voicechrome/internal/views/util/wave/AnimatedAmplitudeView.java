/*
 * Hosts a single AmplitudeView child and wraps one subclass-supplied animator in the Animatable
 * start/stop contract. init adds the child before calling setUpAnimator, so subclasses can use
 * amplitudeView there. setUpAnimator runs inside the base constructor, before any subclass field
 * initializers. The running flag, not the animator's own state, guards start and stop, so repeated
 * calls do nothing.
 */
package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AnimatedAmplitudeView extends RelativeLayout implements Animatable {

    protected AmplitudeView amplitudeView;
    /**
     * Tracks only start and stop calls. It is not updated if the animator finishes on its own.
     */
    private boolean running;
    private Animator animator;

    public AnimatedAmplitudeView(Context context) {
        super(context);
        init();
    }

    public AnimatedAmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedAmplitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimatedAmplitudeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        amplitudeView = new AmplitudeView(getContext());
        addView(amplitudeView);
        animator = setUpAnimator();
    }

    protected abstract Animator setUpAnimator();

    @Override
    public void start() {

        if(isRunning()) {
            return;
        }

        running = true;
        animator.start();
    }

    @Override
    public void stop() {

        if(!isRunning()) {
            return;
        }

        running = false;
        // Cancel leaves the child at whatever scale and alpha the current frame reached.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
