/*
 * Shows the listening state as a live amplitude wave. Its intro animation slides that wave in from
 * the left edge while a second wave slides in from the right and fades out. It adds the Animatable
 * contract to the parent's fade, so start, stop and isRunning also drive the intro. start delays
 * the intro by 200 ms, resume plays it at once, and stop or pause cancel it. Amplitude values
 * reach the wave through updateAnimation.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.internal.views.util.wave.AmplitudeView;

public class ListeningView extends ChromeTransitionView implements Animatable{

    /**
     * Package-visible and also returned by getAmplitudeView; this is the wave that updateAnimation
     * drives.
     */
    AmplitudeView amplitudeView;
    private AmplitudeView amplitudeViewTemp;
    private AnimatorSet animatorSet;
    /**
     * Set when the intro starts and cleared only by stop or pause, not when the set ends, so a
     * second start without a stop does not replay the intro.
     */
    private boolean isRunning;

    public ListeningView(Context context) {
        super(context);
        initView(context);
    }

    public ListeningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListeningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voicechrome_listening_view, this);
        amplitudeView = (AmplitudeView) findViewById(R.id.amplitude_view);
        amplitudeViewTemp = (AmplitudeView) findViewById(R.id.amplitude_view_temp);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Full screen width in pixels, read once here, so each wave begins one screen width away
        // from its resting place.
        int width = metrics.widthPixels;

        ObjectAnimator viewAnimation = ObjectAnimator.ofFloat(amplitudeView, TRANSLATION_X, -width, 0);

        ObjectAnimator tempViewAnimation = ObjectAnimator.ofFloat(amplitudeViewTemp, TRANSLATION_X, width, 0);
        // The second wave stays opaque for its first 150 ms, then fades to invisible.
        ObjectAnimator tempAlphaAnimation = ObjectAnimator.ofFloat(amplitudeViewTemp, ALPHA, 1f, 0f);
        tempAlphaAnimation.setDuration(150);
        tempAlphaAnimation.setStartDelay(150);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Makes the second wave visible again each time the intro starts, since an earlier
                // run left it faded out.
                amplitudeViewTemp.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled intro hides the second wave at once rather than leaving it partly
                // visible.
                amplitudeViewTemp.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.play(viewAnimation).with(tempViewAnimation).with(tempAlphaAnimation);
        animatorSet.play(viewAnimation);
    }

    @Override
    public void start() {
        super.start();
        // The 200 ms delay applies to a fresh start; resume sets it back to 0.
        animatorSet.setStartDelay(200);
        startIntroAnimation();
    }

    @Override
    public void stop() {
        super.stop();
        animatorSet.cancel();
        isRunning = false;
    }

    @Override
    public void resume() {
        super.resume();
        animatorSet.setStartDelay(0);
        startIntroAnimation();
    }

    @Override
    public void pause() {
        super.pause();
        animatorSet.cancel();
        animatorSet.cancel();
        isRunning = false;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    private void startIntroAnimation() {
        if (isRunning()) {
            return;
        }
        isRunning = true;
        animatorSet.start();
    }

    public void updateAnimation(double amplitudeFactor) {
        amplitudeView.setAmplitude(amplitudeFactor);
    }

    public AmplitudeView getAmplitudeView() {
        return amplitudeView;
    }
}
