/*
 * Shared fade behaviour for the listening, speaking, static and thinking views: on start the view
 * fades from the alpha it had when constructed up to full opacity, and on stop it fades back. Both
 * alphas are captured in defineAnimators, which the parent calls from its constructor and which
 * must return the fade-in set first.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class ChromeTransitionView extends TransitionView {

    /**
     * Assigned while the parent constructor runs; having no initialiser, they are not reset
     * afterwards.
     */
    private float defaultAlpha;
    private float newAlpha;

    public ChromeTransitionView(Context context) {
        super(context);
    }

    public ChromeTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ArrayList<AnimatorSet> defineAnimators() {
        // Defining start animation
        defaultAlpha = getAlpha();
        // defaultAlpha is 1 unless the layout attributes set another alpha, because the View
        // constructor has already applied them.
        newAlpha = 1.0f;
        Animator alphaAnimation = ObjectAnimator.ofFloat(this, "alpha", newAlpha).setDuration(animationDuration);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        AnimatorSet startAnimator = new AnimatorSet();
        startAnimator.playTogether(alphaAnimation);

        // Defining stop animation
        Animator stopAlphaAnimation = ObjectAnimator.ofFloat(this, "alpha", defaultAlpha).setDuration(animationDuration);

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
