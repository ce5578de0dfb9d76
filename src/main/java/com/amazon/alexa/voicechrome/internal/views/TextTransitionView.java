/*
 * Fades itself in to full opacity and back to the alpha it had at construction, with the fade-in
 * held back 100 ms. defineAnimators is called from the parent constructor and must return the
 * fade-in set first and the fade-out set second. setToStart and setToEnd apply the same two alphas
 * at once.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class TextTransitionView extends TransitionView {

    /**
     * Hold the two end alphas for setToStart and setToEnd; they are assigned during the parent
     * constructor and not reset afterwards, since they have no initialiser.
     */
    private float defaultAlpha;
    private float newAlpha;

    public TextTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextTransitionView(Context context) {
        super(context);
    }

    public TextTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        // Animator is animated in with a delay

        // Defining start animation
        defaultAlpha = getAlpha();
        newAlpha = 1.0f;
        Animator alphaAnimation = ObjectAnimator.ofFloat(this, "alpha", newAlpha).setDuration(animationDuration);
        // The fade-in therefore ends 100 ms plus animationDuration after start, while the fade-out
        // begins without delay.
        alphaAnimation.setStartDelay(100);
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
