/*
 * Shows the thinking state: the parent's fade plus a progress bar animation inflated from the
 * thinking layout. In each lifecycle call the parent handles the fade first; start and resume then
 * run the bar, while stop and pause halt it.
 */
package com.amazon.alexa.voicechrome.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.amazon.alexa.voicechrome.R;
import com.amazon.alexa.voicechrome.internal.views.util.wave.ThinkingProgressView;

public class ThinkingView extends ChromeTransitionView {

    private ThinkingProgressView thinkingProgressView;

    public ThinkingView(Context context) {
        super(context);
        init(context);
    }

    public ThinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThinkingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voicechrome_thinking_view, this);
        // The view with id thinking_bar must be a ThinkingProgressView or this cast throws
        // ClassCastException.
        thinkingProgressView = (ThinkingProgressView)findViewById(R.id.thinking_bar);
    }

    @Override
    public void resume() {
        super.resume();
        thinkingProgressView.start();
    }

    @Override
    public void pause() {
        super.pause();
        thinkingProgressView.stop();
    }

    @Override
    public void start() {
        super.start();
        thinkingProgressView.start();
    }

    @Override
    public void stop() {
        super.stop();
        thinkingProgressView.stop();
    }
}
