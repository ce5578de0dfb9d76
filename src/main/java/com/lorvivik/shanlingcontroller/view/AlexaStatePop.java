/*
 * Shows a full-screen popup holding three animated views, for listening, thinking and speaking,
 * and switches which one is visible. Call show first, because every other public method does
 * nothing unless the popup is showing. listen, think and speak each make one view visible and
 * start it while hiding the other two, and stop halts all three.
 */
package com.lorvivik.shanlingcontroller.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.alexa.voicechrome.internal.views.ListeningView;
import com.amazon.alexa.voicechrome.internal.views.SpeakingView;
import com.amazon.alexa.voicechrome.internal.views.ThinkingView;
import com.lorvivik.shanlingcontroller.R;

public class AlexaStatePop extends PopupWindow {
    private Context context;
    private LayoutInflater inflater;
    private ThinkingView thinking_view;
    private ListeningView listening_view;
    private SpeakingView SpeakingView_view;

    public AlexaStatePop(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initPopupWindow();
    }

    private void initPopupWindow() {
        // With a null parent, the root layout's size attributes are not applied, so the width and
        // height are set explicitly below.
        View popupWindow = inflater.inflate(R.layout.statepop_layout, null);
        thinking_view = (ThinkingView) popupWindow.findViewById(R.id.thinking_view);
        listening_view = (ListeningView) popupWindow.findViewById(R.id.listening_view);
        SpeakingView_view = (SpeakingView) popupWindow.findViewById(R.id.SpeakingView_view);
        setContentView(popupWindow);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
    }

    public void show(View view) {
        // A null anchor is ignored and the popup stays hidden, so later state calls also do
        // nothing.
        if (view != null) {
            showAsDropDown(view);
        }
    }

    public void stop() {
        if (isShowing()) {
            thinking_view.stop();
            listening_view.stop();
            SpeakingView_view.stop();
        }
    }

    public void listen() {
        if (isShowing()) {
            listening_view.setVisibility(View.VISIBLE);
            listening_view.start();
            // The hidden views are only set to GONE, not stopped; stop halts them.
            SpeakingView_view.setVisibility(View.GONE);
            thinking_view.setVisibility(View.GONE);
        }
    }

    public void think() {
        if (isShowing()) {
            thinking_view.setVisibility(View.VISIBLE);
            thinking_view.start();
            SpeakingView_view.setVisibility(View.GONE);
            listening_view.setVisibility(View.GONE);
        }
    }

    public void speak() {
        if (isShowing()) {
            SpeakingView_view.setVisibility(View.VISIBLE);
            SpeakingView_view.start();
            thinking_view.setVisibility(View.GONE);
            listening_view.setVisibility(View.GONE);
        }
    }

    public void updateAnimation(float audioDbLevel) {
        if (isShowing()) {
            // Only the listening view uses the sound level, even while it is hidden.
            listening_view.updateAnimation(audioDbLevel);
        }
    }

}
