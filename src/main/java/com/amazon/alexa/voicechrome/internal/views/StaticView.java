/*
 * Shows a still state made of a bar and a gradient from the static layout. The parent fades it in
 * and out, and callers change its look through the two setters.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.alexa.voicechrome.R;

public class StaticView extends ChromeTransitionView {

    private View barView;
    private View gradientView;

    public StaticView(Context context) {
        super(context);
        initView(context);
    }

    public StaticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StaticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voicechrome_static_view, this);
        barView = findViewById(R.id.bar_view);
        gradientView = findViewById(R.id.gradient);
    }

    /**
     * Takes a drawable resource id, resolved against this view's context.
     */
    public void setGradientDrawable(int drawableId) {
        gradientView.setBackground(ContextCompat.getDrawable(getContext(), drawableId));
    }

    /**
     * Takes a color resource id, not a packed ARGB value; ContextCompat.getColor resolves it to
     * the actual color.
     */
    public void setBarColor(int colorId) {
        barView.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

}
