/*
 * Robolectric tests of the app's start flow: the splash agreement dialog, the guide, the no-device
 * screen, the main screen's drawer, tabs and double back press, and the settings, about and
 * user-guide screens. setUp installs services and resets the preferences so each test starts as a
 * first run with the agreement still to be accepted. start() builds an activity and runs a second
 * of main-looper time. next() reads which activity the app asked to open, and click() asserts that
 * a listener handled the tap. Routing is checked through the intents the app records, not by
 * running the started screens.
 */
package com.lorvivik.shanlingcontroller.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.ui.activity.AboutActivity;
import com.lorvivik.shanlingcontroller.ui.activity.BleActivity;
import com.lorvivik.shanlingcontroller.ui.activity.GuideActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.NoDeviceActivity;
import com.lorvivik.shanlingcontroller.ui.activity.SettingActivity;
import com.lorvivik.shanlingcontroller.ui.activity.SplashActivity;
import com.lorvivik.shanlingcontroller.ui.activity.UserGuideActivity;
import com.lorvivik.shanlingcontroller.ui.fragment.DeviceFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.MusicFragment;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app and the screens around the main one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The shared preference store; the tests both set it up and read it back.
     */
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        host.Services.install();
        prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        // Agreement pending, first run, skip off: the state a fresh install starts in.
        prefs.setShowAgreement(true);
        prefs.setIsFrist(true);
        prefs.setIsskip(false);
    }

    private static void idle(long ms) {
        // Runs main-looper tasks that fall due within the given time, which is virtual time rather
        // than wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the view and lets the main thread run, as ButterKnife's click guard needs. */
    private static void click(View view) {
        // performClick returns true only when a click listener handled the tap, so a view with no
        // listener fails here.
        assertTrue(view.performClick());
        idle(0);
    }

    private static String next() {
        // Each call takes the recorded start request off the queue, so a second call sees the next
        // one or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        // One second of looper time lets startup tasks posted with delays up to that run before
        // the test looks at the screen.
        idle(1000);
        return controller.get();
    }

    private static void saveDevice() {
        // Stores a type 3 UP4 record and its MAC, the state from which the app routes to the main
        // screen.
        new MybluetoothDevice(null, 3, "Lorvivik UP4", "4C:BC:00:00:00:01").save();
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setBleMac("4C:BC:00:00:00:01");   // as the app saves it
    }

    @Test
    public void agreementCancelClosesAgreeGoesOnAndIsNotAskedAgain() {
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.tv_cancle));
        // Cancelling the agreement closes the splash and opens nothing.
        assertTrue(splash.isFinishing());
        assertNull(next());

        start(SplashActivity.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreen));
        idle(100);
        assertEquals(".ui.activity.GuideActivity", next());
        // Agreeing clears the flag, which is why the next splash shows no dialog.
        assertFalse(prefs.getShowAgreement());

        // a later start asks nothing and, the guide seen, routes by the saved headsets
        prefs.setIsFrist(false);
        // Keeps the last dialog; if the latest dialog is still the same object after a new start,
        // no agreement dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        start(SplashActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // With no saved headset the splash goes to the no-device screen; once saveDevice() has run
        // it goes to the main screen.
        assertEquals(".ui.activity.NoDeviceActivity", next());
        saveDevice();
        start(SplashActivity.class);
        assertEquals(".ui.activity.MainActivity", next());
    }

    @Test
    public void guideLeadsToTheNoDeviceScreenWhichLeadsToTheScan() {
        GuideActivity guide = start(GuideActivity.class);
        click(guide.findViewById(R.id.tv_ship));
        assertEquals(".ui.activity.NoDeviceActivity", next());
        // Leaving the guide clears the first-run flag.
        assertFalse(prefs.getIsFrist());
        assertTrue(guide.isFinishing());

        NoDeviceActivity noDevice = start(NoDeviceActivity.class);
        click(noDevice.findViewById(R.id.bt_add_device));
        assertEquals(".ui.activity.BleActivity", next());
    }

    @Test
    public void mainScreenDrawerTabsAndBackTwice() {
        saveDevice();
        // The saved headset is recorded as type 2 for the main screen.
        prefs.setBleType(2);
        MainActivity main = start(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        click(main.findViewById(R.id.iv_touxiang));
        // the drawer slides in frame by frame, as the screen is drawn
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about a second, lets the drawer finish opening.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        click(main.findViewById(R.id.rl_setting));
        assertEquals(".ui.activity.SettingActivity", next());

        click(main.findViewById(R.id.ll_music));
        idle(100);
        assertTrue(visible(main, MusicFragment.class));
        click(main.findViewById(R.id.ll_device));
        idle(100);
        assertTrue(visible(main, DeviceFragment.class));
        assertFalse(visible(main, MusicFragment.class));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns and keeps the screen; a second one finishes it.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * True when any fragment of that type is added and not hidden.
     */
    private static boolean visible(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) return true;
        }
        return false;
    }

    @Test
    public void settingsSwitchStoresTheSkipTheAboutAndGuideScreens() {
        SettingActivity settings = start(SettingActivity.class);
        ((Switch) settings.findViewById(R.id.sw)).setChecked(true);
        // Checking the switch stores the skip preference immediately, without any further tap.
        assertTrue(prefs.getIsskip());

        AboutActivity about = start(AboutActivity.class);
        assertEquals("v1.0", ((android.widget.TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about.findViewById(R.id.tv_PrivacyPolicy));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The privacy policy opens as a VIEW intent rather than a screen in the app.
        assertEquals(Intent.ACTION_VIEW, page.getAction());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the user guide shows its no-network image and retry text.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserGuideActivity guide = start(UserGuideActivity.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_nonetwork).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_try).getVisibility());
    }
}
