/*
 * A repeating animator moves a phase from 0 to 1 every two seconds; each update stores it and
 * redraws, and onDraw spaces three rings evenly along that phase.
 */
package com.lorvivik.shanlingcontroller.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rings that spread out from the centre and fade, while the scan runs. */
public class DiffuseView extends View {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffcab487);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void start() {
        // Stopping first keeps at most one animator running when start is called twice.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting and invalidating clears the rings, since onDraw draws nothing without an
        // animator.
        phase = 0;
        invalidate();
    }

    public boolean isDiffuse() {
        return animator != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) return;
        // The largest ring fits the shorter side.
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Offsets of a third keep the rings apart: at phase 0.5 they sit at 0.5, 0.833 and
            // 0.167 of the radius, each fading from alpha 255 at the centre to 0 at the edge.
            float t = (phase + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (255 * (1 - t)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * t, paint);
        }
    }
}
