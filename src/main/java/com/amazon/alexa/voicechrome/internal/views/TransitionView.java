/*
 * Base for views that move between a start look and an end look. The constructor asks the subclass
 * for a two-element list, the start set then the stop set, and then snaps to the start look. start
 * and stop animate between the looks, while resume and pause jump there without animating. Each of
 * the four first cancels whichever set is running, so two sets never drive the same property at
 * once, and each records isActive.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.VoiceChromeVisuals;

import java.util.ArrayList;

/**
 * This is an abstraction to manage view animations.
 */
public abstract class TransitionView extends RelativeLayout {

    /**
     * Read once when the class is initialised, so later changes to
     * VoiceChromeVisuals.loggingEnabled are not seen here.
     */
    private static boolean loggingEnabled = VoiceChromeVisuals.loggingEnabled;
    AnimatorSet startAnimator;
    AnimatorSet stopAnimator;
    protected int animationDuration;
    private boolean useAnimation;
    private boolean isActive;

    public TransitionView(Context context) {
        super(context);
        init();
    }

    public TransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Applying common values for animation. Individual subclasses can vary these when defining their own animations.
     */
    private void init() {
        // Set before defineAnimators, which builds its animators with this duration.
        animationDuration = getResources().getInteger(R.integer.voicechrome_fade_duration);
        useAnimation = true;
        // Runs while this constructor is still executing, so subclass field initialisers and the
        // subclasses' own init methods have not run yet.
        ArrayList<AnimatorSet> animators = defineAnimators();
        startAnimator = animators.get(0);
        stopAnimator = animators.get(1);
        setToStart();
    }

    public void pause() {
        cancelAnimations();
        setToStart();
        isActive = false;
    }

    public void resume() {
        cancelAnimations();
        setToEnd();
        isActive = true;
    }

    public void start() {
        cancelAnimations();
        startAnimator.start();
        isActive = true;
    }

    public void stop() {
        cancelAnimations();
        // With animation turned off, stop snaps to the start look at once.
        if (useAnimation) {
            stopAnimator.start();
        } else {
            setToStart();
        }
        isActive = false;
    }

    protected abstract void setToStart();

    protected abstract void setToEnd();

    abstract protected ArrayList<AnimatorSet> defineAnimators();

    private void cancelAnimations() {
        if (startAnimator.isRunning()) {
            startAnimator.cancel();
        }
        if (stopAnimator.isRunning()) {
            stopAnimator.cancel();
        }
    }

    public boolean isActive() {
        return isActive;
    }

    protected boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }
}
