/*
 * Renders in a software layer: a glow rectangle over the whole area, plus a bar of fixed pixel
 * height along the bottom. It reacts to amplitude by animating its own horizontal scale.
 * setAmplitude turns an amplitude into a target ratio rounded to three decimals, and
 * refreshAmplitude animates scaleX from currentRatio toward that target. The animator's update
 * listener writes each frame back into currentRatio, which the next comparison reads. A size
 * change rebuilds the painter's shaders, and detaching discards the animator so that a later
 * amplitude builds a new one.
 */
package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.amazon.alexa.voicechrome.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class AmplitudeView extends View {

    private static final int ANIMATION_DURATION = 60;
    private static final float DEFAULT_SCALE = 1f;
    /**
     * Amplitudes above this threshold stop shrinking the scale linearly and use a randomized ratio
     * instead.
     */
    private static final float MAX_RATIO_CONTRACT = 0.71f;

    /**
     * Bounds of the random offset used when the amplitude exceeds maxContractionAmplitude.
     */
    public static final float VARIANCE_MAX = 0.3f;
    public static final float VARIANCE_MIN = 0.01f;

    private AmplitudePainter amplitudePainter;
    private DecimalFormat decimalFormat;
    private ObjectAnimator progressAnimator;
    /**
     * Last scale reached by the animator. It starts at full width, 1.
     */
    private float currentRatio = DEFAULT_SCALE;
    private int viewWidth;
    private int viewHeight;
    private int middleWidth;
    private float maxContractionAmplitude;
    private long animationDuration;
    private int barHeight;

    public AmplitudeView(Context context) {
        super(context);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AmplitudeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Locale.US forces '.' as the decimal separator, so Float.valueOf can parse the formatted
        // text under any device locale. "#.###" keeps at most three decimals.
        decimalFormat = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
        amplitudePainter = new AmplitudePainter(getContext());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Amplitude 0 maps to ratio 1, which equals the rounded currentRatio of 1. This takes the
        // no-animation branch, so no animator is built yet.
        if(isInEditMode()) {
            setAmplitude(0d);
        }

        final Resources resources = getContext().getResources();
        barHeight = resources.getDimensionPixelSize(R.dimen.voicechrome_progress_bar_height);

        setMaxContractionAmplitude(MAX_RATIO_CONTRACT);
        setAnimationDuration(ANIMATION_DURATION);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        middleWidth = viewWidth / 2;
        // Shader geometry is tied to the pixel size, so it is rebuilt on every size change.
        amplitudePainter.updatePaintShadersForSize(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The glow covers the whole view. The base bar is drawn afterwards, so it sits on top
        // within the bottom barHeight pixels.
        canvas.drawRect(0, 0, viewWidth, viewHeight, amplitudePainter.amplitudeGlowPaint);
        canvas.drawRect(0, viewHeight - barHeight, viewWidth, viewHeight, amplitudePainter.amplitudePaintBase);
    }

    /**
     * When starting amplitude, a starting value must be set.
     * If starting amplitude is zero, this method isn't necessary.
     * @param amplitude of progress bar in range of 0 to 1.
     */
    public void setAmplitude(final double amplitude) {
        updateAmplitude(amplitude);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed first, so ending the animation does not push its final value into
        // currentRatio. Nulling the field makes createAnimatorIfNeeded build a fresh animator with
        // a fresh listener.
        if(progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.end();
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    private void updateAmplitude(@FloatRange(from = 0, to = 1) double amplitude) {

        // currentRatio comes from animation frames with many decimals, so it is rounded the same
        // way as the target before comparing. If they are equal, the target is adopted directly
        // and any animation is finished.
        final float newRatio = getScaleRatio(amplitude);
        if(newRatio != formatDecimalPlace(currentRatio)) {
            refreshAmplitude(newRatio);
        }
        else {
            currentRatio = newRatio;
            if(progressAnimator != null) {
                progressAnimator.end();
            }
        }
    }

    private void refreshAmplitude(float newRatio) {

        // Targets that arrive while an animation runs are dropped, except a target of 0, which
        // jumps the running animation to its end value.
        if(progressAnimator != null && progressAnimator.isRunning()) {

            if(newRatio == 0) {
                progressAnimator.end();
            }

            return;
        }

        createAnimatorIfNeeded();

        // Growing back toward a larger scale (a falling amplitude) takes twice as long as
        // shrinking. With the default duration, that is 120 ms versus 60 ms.
        if (currentRatio < newRatio) {
            progressAnimator.setDuration(animationDuration * 2);
        }
        else {
            progressAnimator.setDuration(animationDuration);
        }

        progressAnimator.setFloatValues(currentRatio, newRatio);

        if (!progressAnimator.isRunning()) {
            progressAnimator.start();
        }
    }

    private void createAnimatorIfNeeded() {

        if (progressAnimator == null) {
            // Animates this view's own scaleX, so the glow and the bar stretch together around the
            // view's pivot.
            progressAnimator = new ObjectAnimator();
            progressAnimator.setTarget(this);
            progressAnimator.setPropertyName("scaleX");
            progressAnimator.setDuration(animationDuration);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Mirrors each frame into currentRatio, so the next animation starts from the
                    // scale on screen.
                    currentRatio = (float) animation.getAnimatedValue();

                }
            });
        }
    }

    private float getScaleRatio(final double amplitude)
    {
        // Zero amplitude goes straight to full scale 1, with no rounding.
        if(amplitude == 0) {
            return DEFAULT_SCALE;
        }

        final double scaleDifference = calculateScaleRatioDifference(amplitude);

        return formatDecimalPlace(scaleDifference);
    }

    private double calculateScaleRatioDifference(final double amplitude) {

        // With the default 0.71, amplitude 0.3 gives 1 - 0.3 = 0.7. Amplitude 0.9 gives 1 - (0.71
        // - d), which is 0.29 + d for a random d, so the ratio lands between 0.30 and 0.59.
        if(amplitude > maxContractionAmplitude) {
            return getAmplitudeWithOvershotReduction();
        } else {

            double baseAmplitude = 1f - amplitude;
            return baseAmplitude;
        }
    }

    private float getAmplitudeWithOvershotReduction() {
        Random random = new Random();
        // nextFloat is in [0, 1), so the offset falls in [0.01, 0.3).
        float difference = random.nextFloat() * (VARIANCE_MAX - VARIANCE_MIN) + VARIANCE_MIN;
        final double overshotReduction = maxContractionAmplitude - difference;
        return 1 - (float)overshotReduction;
    }

    private float formatDecimalPlace(final double scaleDifference) {
        // Formats with three decimals and parses the text back. For example, 0.2954 becomes
        // "0.295" and then 0.295f.
        return Float.valueOf(decimalFormat.format(scaleDifference));
    }

    /**
     * Time between to new amplitude values
     * @param animationDuration in milliseconds
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;

        // A running animation is ended, so the new duration applies from the next refresh.
        // refreshAmplitude still overrides it, doubling it for growth.
        if (progressAnimator != null) {

            if(progressAnimator.isRunning()) {
                progressAnimator.end();
            }

            progressAnimator.setDuration(this.animationDuration);
        }
    }

    /**
     * Maximum percentage view can contract
     * @param maxContractionAmplitude percentage
     */
    public void setMaxContractionAmplitude(float maxContractionAmplitude) {
        // No range check is done. calculateScaleRatioDifference reads this value for every nonzero
        // amplitude.
        this.maxContractionAmplitude = maxContractionAmplitude;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public double getMaxContractionAmplitude() {
        return maxContractionAmplitude;
    }
}
