/*
 * Paints the amplitude view from one color resource. Every gradient color reuses that color's RGB
 * with its own alpha. The constructor sets the shared paint style. The shaders depend on the view
 * size, so updatePaintShadersForSize must run with the current width and height before the two
 * public paints draw gradients instead of the flat default color. The glow paint multiplies a
 * vertical fade by a radial fade, and the base paint uses a diagonal band that is strongest in the
 * middle.
 */
package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.content.Context;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

import com.amazon.alexa.voicechrome.R;

public class AmplitudePainter {

    private static final float GRADIENT_SCREEN_WIDTH_RATIO = 0.4f;

    /**
     * Source color for every gradient stop. Each derived color keeps its RGB and replaces only the
     * alpha.
     */
    private final int defaultColor;
    public final Paint amplitudeGlowPaint;
    public final Paint amplitudePaintBase;
    private final Paint topGradientPaint;

    private final int[] radialColors;
    private final float[] radialStops;

    private final int[] linearTopColors;
    private final float[] linearTopStops;

    private final int[] linearBaseColors;
    private final float[] linearBaseStops;

    AmplitudePainter(final Context context) {
        this.defaultColor = ContextCompat.getColor(context,
                R.color.voicechrome_amplitude_view_color);

        amplitudeGlowPaint = new Paint();
        amplitudeGlowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        amplitudeGlowPaint.setAntiAlias(true);
        amplitudeGlowPaint.setColor(defaultColor);
        amplitudeGlowPaint.setStrokeWidth(1.0f);
        amplitudeGlowPaint.setStrokeJoin(Paint.Join.BEVEL);
        amplitudeGlowPaint.setStrokeCap(Paint.Cap.BUTT);

        // The copy constructor gives the base paint the glow paint's style, anti-aliasing, stroke
        // and color. It is a separate Paint object, so the shader set on one later does not change
        // the other.
        amplitudePaintBase = new Paint(amplitudeGlowPaint);

        // The radial fade runs from 70% alpha at the center to fully transparent at the radius.
        // For example, 0.7 becomes alpha Math.round(178.5) = 179.
        radialColors = new int[] {
                getColorWithTransparency(defaultColor, 0.7),
                getColorWithTransparency(defaultColor, 0)
        };

        radialStops = new float[] { 0.0f, 0.7f, 0.75f, 0.8f };

        linearTopColors = new int[] {
                getColorWithTransparency(defaultColor, 0.4),
                getColorWithTransparency(defaultColor, 0)
        };

        linearTopStops = new float[] { 0.0f, 0.2f, 0.5f, 0.6f, 0.7f, 0.8f };

        // Five colors spread evenly along the base gradient: transparent at both ends, 80% alpha
        // (204) next to them, and the unaltered default color in the middle.
        linearBaseColors = new int[] {
                getColorWithTransparency(defaultColor, 0),
                getColorWithTransparency(defaultColor, 0.8),
                defaultColor,
                getColorWithTransparency(defaultColor, 0.8),
                getColorWithTransparency(defaultColor, 0)
        };

        linearBaseStops = new float[] { 0.2f, 0.5f, 0.8f };

        topGradientPaint = new Paint();
        topGradientPaint.set(amplitudeGlowPaint);
    }

    /**
     * Returns a color that has the percentage alpha value given
     */
    private int getColorWithTransparency(final int color, final double percent) {
        // setAlphaComponent keeps the red, green and blue channels and swaps in the given 0–255
        // alpha.
        return ColorUtils.setAlphaComponent(color, percentToDecimal(percent));
    }

    private int percentToDecimal(final double percent) {
        // Maps a 0..1 fraction onto the 0..255 alpha range with rounding. For example, 0.4 gives
        // 102 and 0 gives 0.
        return (int)Math.round(percent * 255);
    }

    /**
     * Calculates and sets the Shader of the amplitude bar
     *
     * @param width of View
     * @param height of View
     *
     */
    public void updatePaintShadersForSize(final int width, final int height) {
        // Runs from the bottom edge (y = height) at 40% alpha up to transparent at the top. Null
        // positions spread the colors evenly, and CLAMP repeats the edge colors beyond the ends.
        final LinearGradient linearGradient = new LinearGradient(0,
                height,
                0,
                0,
                linearTopColors,
                null,
                Shader.TileMode.CLAMP);

        topGradientPaint.setShader(linearGradient);

        // The center is horizontally centered and two thirds of the way down. The radius is 40% of
        // the width. For width 1000 and height 90, the center is (500, 60) and the radius is 400.
        final RadialGradient radialGradient = new RadialGradient(width / 2,
                height - height / 3,
                width * GRADIENT_SCREEN_WIDTH_RATIO, radialColors, null, Shader.TileMode.CLAMP);

        // MULTIPLY keeps the glow strong only where both fades are strong, near the bottom and
        // near the horizontal center.
        final ComposeShader composeShader = new ComposeShader(
                linearGradient,
                radialGradient,
                new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        amplitudeGlowPaint.setShader(composeShader);

        // The diagonal runs from (20% of width, 0) to (80% of width, height). For width 1000 that
        // is x = 200 to x = 800, so the outer fifths on each side clamp to transparent.
        final LinearGradient baseGradient =
                new LinearGradient((int)(width * 0.2),
                0,
                width - (int)(width * 0.2),
                height,
                linearBaseColors,
                null,
                Shader.TileMode.CLAMP);

        amplitudePaintBase.setShader(baseGradient);

    }
}
