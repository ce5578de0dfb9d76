/*
 * Draws the voice interface as a RelativeLayout that inflates one layout holding a listening,
 * thinking, speaking and static child view. The controller's state methods call the setters here,
 * and each setter records the new state through updateCurrentState. The do-not-disturb, privacy
 * and unavailable states share the single StaticView, so after recording the state they recolor it
 * through updateStaticState. Volume values reach the listening child through getListeningView or
 * updateAnimation, and the logging flag is static, so it is shared by every instance.
 */
package com.amazon.alexa.voicechrome;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.amazon.alexa.voicechrome.internal.views.ListeningView;
import com.amazon.alexa.voicechrome.internal.views.SpeakingView;
import com.amazon.alexa.voicechrome.internal.views.StaticView;
import com.amazon.alexa.voicechrome.internal.views.ThinkingView;
import com.amazon.alexa.voicechrome.internal.views.TransitionView;

/**
 * VoiceChromeVisuals is responsible for the VoiceChrome's visual representation.
 */
public class VoiceChromeVisuals extends RelativeLayout {
    /**
     * A public static flag to turn logging on/off.
     */
    public static boolean loggingEnabled = false;
    /**
     * Length in milliseconds of the fadeIn alpha animation built in initView.
     */
    public static final int BOTTOM_LATER_FADE_DURATION = 250;

    public static final int BOTTOM_LAYER_START_DELAY = 200;

    private ListeningView listeningView;
    private ThinkingView thinkingView;
    private SpeakingView speakingView;
    private StaticView staticView;

    private Animation fadeIn;
    /**
     * Holds one of the controller's state constants. Its default of 0 equals LISTEN, so before any
     * setter runs the view counts as listening.
     */
    private int currentState;

    /**
     * A CloseClickedCallback can be added using the .setCloseClickCallback method.
     */


    public interface CloseClickedCallback {
        void onCloseClick();
    }

    /**
     * Stored here when the builder registers the controller as the close-click receiver.
     */
    private CloseClickedCallback closeClickCallback;

    /**
     * Set by resume on each state change that is not skipped, and cleared by stop.
     */
    private boolean isShowing;

    public VoiceChromeVisuals(Context context) {
        super(context);
        initView(context);
    }

    public VoiceChromeVisuals(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceChromeVisuals(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(21)
    public VoiceChromeVisuals(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Every constructor calls this. The layout is inflated into this view, so the four child IDs
     * resolve through this layout's findViewById, and each cast relies on the layout declaring
     * that view type.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.voicechrome_visuals, this);
        listeningView = (ListeningView) findViewById(R.id.listening_view);
        thinkingView = (ThinkingView) findViewById(R.id.thinking_view);
        speakingView = (SpeakingView) findViewById(R.id.speaking_view);
        staticView = (StaticView) findViewById(R.id.static_view);
        fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(BOTTOM_LATER_FADE_DURATION);
    }

    public void setThinking() {
        updateCurrentState(VoiceChromeController.THINK, thinkingView);
    }

    public void setSpeaking() {
        updateCurrentState(VoiceChromeController.SPEAK, speakingView);
    }

    public void setListening() {
        updateCurrentState(VoiceChromeController.LISTEN, listeningView);
    }

    /**
     * updateCurrentState must run before updateStaticState, because the recoloring reads
     * currentState. In the reverse order the static view would get the previous state's colors.
     */
    void setDoNotDisturb() {
        updateCurrentState(VoiceChromeController.DO_NOT_DISTURB, staticView);
        updateStaticState();

    }

    void setPrivacy() {
        updateCurrentState(VoiceChromeController.PRIVACY, staticView);
        updateStaticState();
    }

    void setUnavailable() {
        updateCurrentState(VoiceChromeController.UNAVAILABLE, staticView);
        updateStaticState();
    }

    void pause() {
    }

    void resume() {
        isShowing = true;
    }

    /**
     * Returns early when nothing is showing, so repeated stop calls after the first change
     * nothing.
     */
    public void stop() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
    }

    public void setUseBackgroundOverlayIntroAnimations(boolean useBackgroundOverlayIntroAnimation) {
    }

    /**
     * A change is skipped only when the state is unchanged and the target view reports itself
     * active. For example, a second setListening call while listeningView is active returns here,
     * but the same state is applied again if that view is inactive. Moving from PRIVACY to
     * UNAVAILABLE passes even though both use staticView, because the state values differ.
     */
    private void updateCurrentState(final int progressState, final TransitionView nextView) {
        if (currentState == progressState && nextView.isActive()) {
            return;
        }

        pause();
        currentState = progressState;
        resume();
    }

    /**
     * Chooses the bar color and gradient resources from currentState. LISTEN, SPEAK, THINK and any
     * unknown value all get the listening color and gradient.
     */
    private void updateStaticState() {
        switch (currentState) {
            case VoiceChromeController.LISTEN:
                staticView.setBarColor(R.color.voicechrome_bar_listening_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_listening_gradient);
                break;
            case VoiceChromeController.SPEAK:
                staticView.setBarColor(R.color.voicechrome_bar_listening_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_listening_gradient);
                break;
            case VoiceChromeController.THINK:
                staticView.setBarColor(R.color.voicechrome_bar_listening_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_listening_gradient);
                break;
            case VoiceChromeController.DO_NOT_DISTURB:
                staticView.setBarColor(R.color.voicechrome_bar_dnd_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_dnd_gradient);
                break;
            case VoiceChromeController.PRIVACY:
                staticView.setBarColor(R.color.voicechrome_bar_privacy_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_privacy_gradient);
                break;
            case VoiceChromeController.UNAVAILABLE:
                staticView.setBarColor(R.color.voicechrome_bar_unavailable_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_unavailable_gradient);
                break;
            default:
                staticView.setBarColor(R.color.voicechrome_bar_listening_color);
                staticView.setGradientDrawable(R.drawable.voicechrome_listening_gradient);
        }
    }

    /**
     * Maps a state to its label resource. SPEAK and any unknown value both map to
     * voicechrome_empty.
     */
    @StringRes
    private int getStateText(@VoiceChromeController.STATE int currentState) {
        switch (currentState) {
            case VoiceChromeController.LISTEN:
                return R.string.voicechrome_listening_text;
            case VoiceChromeController.THINK:
                return R.string.voicechrome_thinking_text;
            case VoiceChromeController.SPEAK:
                return R.string.voicechrome_empty;
            case VoiceChromeController.DO_NOT_DISTURB:
                return R.string.voicechrome_do_not_disturb_text;
            case VoiceChromeController.PRIVACY:
                return R.string.voicechrome_privacy_mode_text;
            case VoiceChromeController.UNAVAILABLE:
                return R.string.voicechrome_unavailable_text;
            default:
                return R.string.voicechrome_empty;
        }
    }

    /**
     * Only SPEAK yields VISIBLE; every other state, including unknown values, yields GONE.
     */
    private int getCloseVisibility(int currentState) {
        switch (currentState) {
            case VoiceChromeController.SPEAK:
                return VISIBLE;
            default:
                return GONE;
        }
    }

    /**
     * Returns listening view
     *
     * @return listening view
     */
    public ListeningView getListeningView() {
        return listeningView;
    }

    /**
     * Writes the static field, so the setting applies to all instances, not just this one.
     */
    public void setLoggingEnabled(boolean loggingEnabled) {
        VoiceChromeVisuals.loggingEnabled = loggingEnabled;
    }

    public void setCloseClickCallback(CloseClickedCallback closeClickCallback) {
        this.closeClickCallback = closeClickCallback;
    }

    /**
     * Passes the volume straight to the listening child. The controller's update instead calls
     * getListeningView directly, with either the microphone volume or a random value in demo mode.
     */
    public void updateAnimation(float volume) {
        listeningView.updateAnimation(volume);
    }
}
