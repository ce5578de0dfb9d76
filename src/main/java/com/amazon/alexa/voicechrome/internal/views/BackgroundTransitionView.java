/*
 * Fades this view from the alpha it had when constructed up to full opacity and back.
 * defineAnimators runs inside the parent constructor, records both alphas and returns the fade-in
 * set before the fade-out set, the order the parent relies on. setToStart and setToEnd apply the
 * same two values without animating.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class BackgroundTransitionView extends TransitionView {

    /**
     * Assigned during the parent constructor; with no initialiser, they keep those values once
     * this class's constructor body runs.
     */
    private float defaultAlpha;
    private float newAlpha;

    public BackgroundTransitionView(Context context) {
        super(context);
    }

    public BackgroundTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        // Defining start animation
        defaultAlpha = getAlpha();
        newAlpha = 1.0f;
        // With a single value the animator starts from whatever alpha is current when it begins,
        // so an interrupted fade resumes from there instead of jumping.
        Animator alphaAnimation = ObjectAnimator.ofFloat(this, "alpha", newAlpha).setDuration(animationDuration);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        AnimatorSet startAnimator = new AnimatorSet();
        startAnimator.playTogether(alphaAnimation);

        // Defining stop animation
        Animator stopAlphaAnimation = ObjectAnimator.ofFloat(this, "alpha", defaultAlpha).setDuration(animationDuration);
        stopAlphaAnimation.setInterpolator(new LinearInterpolator());

        AnimatorSet stopAnimator = new AnimatorSet();
        stopAnimator.playTogether(stopAlphaAnimation);

        ArrayList<AnimatorSet> animators = new ArrayList<>();
        animators.add(startAnimator);
        animators.add(stopAnimator);

        return animators;
    }

    @Override
    protected void setToEnd() {
        setAlpha(newAlpha);
    }

    @Override
    protected void setToStart() {
        setAlpha(defaultAlpha);
    }
}
