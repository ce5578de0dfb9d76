package com.amazon.alexa.voicechrome;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.alexa.voicechrome.internal.PopUpFactory;
import com.amazon.alexa.voicechrome.internal.audio.AudioUtil;
import com.amazon.alexa.voicechrome.internal.timer.SpeechUiTimer;
import com.amazon.alexa.voicechrome.internal.timer.TimerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>The {@link VoiceChromeController} manages state transitions for the {@link VoiceChromeVisuals} and
 * brings together all components of the UI.
 * </p>
 * <p>
 *     This includes:
 *     <ul>
 *         <li>Attaching/Detaching the View to/from an Activity</li>
 *         <li>State Transitions</li>
 *         <li>Time updates.</li>
 *     </ul>
 * </p>
 * <p>See the {@link Builder} class for details on configuration.</p>
 *
 */


public class VoiceChromeController implements SpeechUiTimer.TimerTickCallback,
        AudioUtil.OnRecordListener, PopupWindow.OnDismissListener,
        VoiceChromeVisuals.CloseClickedCallback {
    /**
     * These values are the states stored in VoiceChromeVisuals.currentState and matched there in
     * switch cases, so they must stay distinct compile-time constants.
     */
    public static final int LISTEN = 0;
    public static final int SPEAK = 1;
    public static final int THINK = 2;
    public static final int DO_NOT_DISTURB = 3;
    public static final int PRIVACY = 4;
    public static final int UNAVAILABLE = 5;

    /**
     * Has source retention only, so it marks int parameters such as getStateText's and has no
     * effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE {
    }

    private VoiceChromeVisuals view;
    private boolean isDemo = false;
    private AudioUtil audioUtil;
    private Handler handler;
    private SpeechUiTimer timer;
    private PopupWindow popUp;
    private boolean showPending;
    private boolean usePopUp;
    @Nullable
    private Activity activity;
    private PopUpFactory popUpFactory;
    private TimerFactory timerFactory;

    private float volume;

    /**
     * @param activity
     *         the Activity to attach the view to.
     * @param view
     *         the VoiceChromeVisuals to use.
     * @param usePopUp
     *         whether or not a popup is used.
     * @param recorder
     *         the recorder used to get data from the microphone
     * @param handler
     *         the handler animation updates are posted to
     * @param timerFactory
     *         the factory to create {@link SpeechUiTimer} objects (see {@link TimerFactory}).
     * @param popUpFactory
     *         the factory to create {@link PopupWindow} objects (see {@link PopUpFactory}).
     */

    VoiceChromeController(@Nullable Activity activity, VoiceChromeVisuals view, boolean usePopUp,
                          AudioUtil recorder, Handler handler, TimerFactory timerFactory,
                          PopUpFactory popUpFactory) {
        // The activity is needed only to show the popup. It is null when the Builder started from
        // an existing VoiceChromeVisuals.
        this.activity = activity;
        this.view = view;
        this.usePopUp = usePopUp;
        this.audioUtil = recorder;
        this.handler = handler;
        this.timerFactory = timerFactory;
        this.popUpFactory = popUpFactory;

        // popUp stays null without a popup. showPopupIfNeeded, closePopUpIfOpen and the click
        // listener all test usePopUp before touching it.
        if (usePopUp) {
            createPopUp();
        }
    }

    /**
     * Immediately dismiss the VoiceChromeVisuals.
     */

    public void stop() {
        // Dismissing the popup fires onDismiss, which calls stop again. The nested call finds the
        // view no longer showing and the popup closed, and destroyTimer skips a timer that is
        // already null.
        view.stop();
        closePopUpIfOpen();
        releaseRecordingAssets();
    }

    /**
     * Has the VoiceChromeVisuals immediately rendered in to a listening state.
     */

    public void listen() {
        view.setListening();
        // Only the listening state starts the tick timer and the recorder. Every other state
        // releases both.
        commitStateChange(true);
    }

    /**
     * Has the VoiceChromeVisuals immediately render in to a thinking state.
     */

    public void think() {
        view.setThinking();
        commitStateChange(false);
    }

    /**
     * Has the VoiceChromeVisuals immediately render in to a speaking state.
     */

    public void speak() {
        view.setSpeaking();
        commitStateChange(false);
    }

    /**
     * Has the VoiceChromeVisuals immediately render in to a privacy state.
     */

    public void privacy() {
        view.setPrivacy();
        commitStateChange(false);
    }

    /**
     * Has the VoiceChromeVisuals immediately render in to a unavailable state.
     */

    public void unavailable() {
        view.setUnavailable();
        commitStateChange(false);
    }

    /**
     * Has the VoiceChromeVisuals immediately render in to a do not disturb state.
     */

    public void doNotDisturb() {
        view.setDoNotDisturb();
        commitStateChange(false);
    }

    /**
     * In demo mode the listening animation is driven by random values instead of the
     * microphone volume.
     *
     * @param demo
     *         boolean that determines if demo mode is on or off
     */
    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    private void resetTimer() {
        // Stops any running timer first so at most one timer ever delivers ticks to update.
        destroyTimer();

        timer = timerFactory.create(this);
        timer.start();
    }

    private void destroyTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * Sets this object's volume to the given volume float.
     *
     * @param volume
     *         the volume to set this object to.
     */

    private void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Gets the volume of this object.
     *
     * @return volume.
     */

    private float getVolume() {
        return volume;
    }

    @Override
    public void update() {
        // Ticks are posted to the handler so the listening view is changed on the handler's
        // thread, which the Builder defaults to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isDemo) {
                    // Math.random gives a value in [0, 1), so demo mode animates with no
                    // microphone input.
                    view.getListeningView().updateAnimation((float) Math.random());
                } else {
                    // Uses whatever volume the recorder reported last. Values reported between two
                    // ticks are never drawn.
                    view.getListeningView().updateAnimation(getVolume());
                }
            }
        });
    }

    @Override
    public void onRelativeVolumeChanged(float volume) {
        // Only stores the value. It is drawn on the next timer tick, not right away.
        setVolume(volume);
    }

    @Override
    public void onDismiss() {
        // Runs for every dismissal, including the view tap and closePopUpIfOpen, so the controller
        // is always torn down when the popup closes.
        stop();
    }

    @Override
    public void onCloseClick() {
        stop();
    }

    private void commitStateChange(boolean shouldListen) {
        if (shouldListen) {
            resetTimer();
            audioUtil.setOnRecordListener(this);
            audioUtil.start();
        } else {
            releaseRecordingAssets();
        }

        // The popup is shown on every state change, not only on listen. A non-listening state is
        // shown with recording stopped.
        showPopupIfNeeded();
    }

    private void releaseRecordingAssets() {
        // The timer is stopped before the recorder, so no tick is scheduled after recording ends.
        // The listener is cleared last so the recorder holds no reference to this controller.
        destroyTimer();
        audioUtil.stop();
        audioUtil.setOnRecordListener(null);
    }

    private void createPopUp() {
        popUp = popUpFactory.create(view);
        // A null background, no clipping and a touchable window let the full-screen view draw and
        // take taps anywhere.
        popUp.setBackgroundDrawable(null);
        popUp.setClippingEnabled(false);
        popUp.setAnimationStyle(R.style.voicechrome_popupWindowAnimationStyle);
        popUp.setOnDismissListener(this);
        popUp.setTouchable(true);
        // Tapping anywhere on the view dismisses the popup, and that dismissal reaches stop
        // through onDismiss.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usePopUp) {
                    if (popUp.isShowing()) {
                        popUp.dismiss();
                    }
                }
            }
        });
    }

    private void showPopUpAtLocation() {
        if (activity == null) {
            // Using a popup with no activity fails here, at the first state change, not when the
            // controller is built.
            throw new IllegalArgumentException("No activity found to attach window to");
        }
        final View activityView = activity.findViewById(android.R.id.content);
        showPending = true;
        // Showing is deferred with post so it runs on the UI thread after the content view is
        // attached. For the same reason isShowing stays false until the posted run executes.
        activityView.post(new Runnable() {
            @Override
            public void run() {
                if (!showPending) {
                    return;
                }
                showPending = false;
                popUp.showAtLocation(activityView, Gravity.CENTER, 0, 0);
            }
        });
    }

    private void showPopupIfNeeded() {
        if (usePopUp && !popUp.isShowing()) {
            showPopUpAtLocation();
        }
    }

    private void closePopUpIfOpen() {
        showPending = false;
        if (usePopUp && popUp.isShowing()) {
            popUp.dismiss();
        }
    }

    /**
     * The constructor is package-private. Callers start from one of the static with methods, so
     * either an activity or a view is always set.
     */
    public static final class Builder {
        private VoiceChromeVisuals view;
        private Activity activity;
        private AudioUtil audioUtil;
        private Handler handler;
        private TimerFactory timerFactory;
        private PopUpFactory popupFactory;
        private boolean usePopUp = false;
        private boolean isDemo;
        private boolean loggingEnabled = false;

        Builder() {
        }

        /**
         * Bind the ListeningChrome's Visuals to the given activity.
         *
         * @param activity
         *         the activity to attach.
         * @return return this Builder object
         */
        public static Builder with(@NonNull Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("activity can not be null");
            }
            return new Builder().withActivity(activity);
        }

        /**
         * Bind the ListeningChrome's Visuals to the given fragment.
         *
         * @param fragment
         *         the fragment to attach.
         * @return return this Builder object
         */
        public static Builder with(@NonNull Fragment fragment) {
            if (fragment == null) {
                throw new IllegalArgumentException("fragment can not be null");
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                throw new IllegalArgumentException("Fragment's activity can not be null");
            }
            // Reuses the activity check, so a fragment and its activity are validated the same
            // way.
            return with(activity);
        }

        /**
         * Bind the ListeningChrome's Visuals to the given support fragment.
         *
         * @param fragment
         *         the support fragment to attach.
         * @return return this Builder object
         */
        public static Builder with(@NonNull android.support.v4.app.Fragment fragment) {
            if (fragment == null) {
                throw new IllegalArgumentException("fragment can not be null");
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                throw new IllegalArgumentException("Fragment's activity can not be null");
            }
            // Accepted as a plain Activity, because FragmentActivity is a subclass of Activity.
            return with(activity);
        }

        /**
         * Bind the ListeningChrome to an existing VoiceChromeVisuals View.
         *
         * @param view
         *         the view to bind to.
         * @return return this Builder object
         */
        public static Builder with(@NonNull VoiceChromeVisuals view) {
            if (view == null) {
                throw new IllegalArgumentException("VoiceChromeVisuals can not be null");
            }

            return new Builder().withView(view);
        }

        Builder withView(VoiceChromeVisuals view) {
            this.view = view;
            return this;
        }

        Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        Builder withAudioUtil(AudioUtil audioUtil) {
            this.audioUtil = audioUtil;
            return this;
        }

        Builder withHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        Builder withTimerFactory(TimerFactory timerFactory) {
            this.timerFactory = timerFactory;
            return this;
        }

        Builder withPopupFactory(PopUpFactory popupFactory) {
            this.popupFactory = popupFactory;
            return this;
        }

        /**
         * Set whether the Visuals are shown in a popup or not.
         *
         * @param usePopUp
         *         whether or not to use the popup.
         * @return return this Builder object
         */
        Builder withPopup(boolean usePopUp) {
            this.usePopUp = usePopUp;
            return this;
        }

        /**
         * Set whether this ListeningChrome should render in demo mode.
         */
        public Builder withDemo(boolean isDemo) {
            this.isDemo = isDemo;
            return this;
        }

        /**
         * Set whether the ListeningLibrary should emit logs
         */
        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /**
         * Builds a new {@link VoiceChromeController} using this Builder.
         *
         * @return a new VoiceChromeController
         */
        public VoiceChromeController build() {
            // Must run before the constructor, which uses view, audioUtil, handler and both
            // factories without null checks.
            setDefaults();
            VoiceChromeController controller = new VoiceChromeController(
                    activity,
                    view,
                    usePopUp,
                    audioUtil,
                    handler,
                    timerFactory,
                    popupFactory);
            controller.setDemo(isDemo);
            // The flag is static on VoiceChromeVisuals, so it applies to every instance in the
            // process.
            view.setLoggingEnabled(loggingEnabled);
            // Set after construction because the callback is the new controller itself.
            view.setCloseClickCallback(controller);
            audioUtil.setLoggingEnabled(loggingEnabled);
            return controller;
        }

        private void setDefaults() {
            // Without a supplied view, the popup is forced on and the view is built from the
            // activity, filling the popup. A supplied view keeps usePopUp as set by withPopup,
            // which defaults to false.
            if (view == null) {
                usePopUp = true;
                view = new VoiceChromeVisuals(activity);
                view.setUseBackgroundOverlayIntroAnimations(usePopUp);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (audioUtil == null) {
                audioUtil = new AudioUtil();
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            if (timerFactory == null) {
                timerFactory = new TimerFactory();
            }
            if (popupFactory == null) {
                popupFactory = new PopUpFactory();
            }
        }
    }
}
