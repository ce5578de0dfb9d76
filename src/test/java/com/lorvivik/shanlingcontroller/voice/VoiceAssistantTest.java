package com.lorvivik.shanlingcontroller.voice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.ui.activity.AlexaLanguageActivity;
import com.lorvivik.shanlingcontroller.ui.activity.TryActivity;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.LPAlexaAccount;
import com.zentalia.lpvr.utils.AvsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Browser;
import host.Headsets;
import host.Server;
import host.Services;

import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.await;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice assistant's jobs, against the stand-in sign-in and voice service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class VoiceAssistantTest {
    private LPAlexaAccount account;

    @Before
    public void phoneWithTheApp() throws Exception {
        Server.start();
        Headsets.install("");
        Services.install();
        account = LPAVSManager.getInstance(RuntimeEnvironment.getApplication()).getAccount();
    }

    @After
    public void endTheApp() {
        Services.end();
    }

    /** The activity the app started last, created as Android does. */
    private static <T extends Activity> T started(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Signs in through the account screen and Amazon's pages, as a user does. */
    static void signIn(String email) throws Exception {
        ActivityController<TryActivity> screen = Robolectric.buildActivity(TryActivity.class).setup();
        Activity splash = started(com.zentalia.lpvr.avslib.avsauthorize.activity.AlexaSplashActivety.class);
        assertTrue(Browser.tap(splash.findViewById(com.zentalia.lpvr.R.id.splash_webView), "Set up"));
        Activity login = started(com.zentalia.lpvr.avslib.avsauthorize.activity.AlexaLoginActivity.class);
        WebView page = login.findViewById(com.zentalia.lpvr.R.id.id_webView);
        Browser.fill(page, "email", email);
        Browser.fill(page, "password", "secret");
        assertTrue(Browser.tap(page, "Allow"));
        assertTrue(login.isFinishing());
        await("signed in", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(screen.get().getString(R.string.login_success)));
    }

    @Test
    public void signInKeepsAndRefreshesTheTokenAndTheAccountScreenSignsOut() throws Exception {
        // no network: the account screen says so and closes
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo on = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<TryActivity> offline = Robolectric.buildActivity(TryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Currently there is no Internet connection"));
        shadowOf(network).setActiveNetworkInfo(on);

        signIn("mei@example.com");
        assertEquals(0, account.getState());
        String first = account.getAccessToken();
        assertTrue(Server.output().contains("token (authorization_code) for mei@example.com"));

        // the app started again an hour on (the kept token made that old): it is refreshed before it is used
        SharedPreferences prefs = AvsUtil.getPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("project_token", prefs.getString("project_token", "").replaceAll("\"expires_in\":\\d+",
                "\"expires_in\":" + (System.currentTimeMillis() - 6 * 60_000))).commit();
        java.lang.reflect.Field kept = Class.forName("com.zentalia.lpvr.avslib.TokenManager").getDeclaredField("tokenCache");
        kept.setAccessible(true);
        kept.set(null, null);
        assertTrue(account.checkLoginState(true));
        assertNotEquals(first, account.getAccessToken());
        assertTrue(Server.output().contains("token (refresh_token) for mei@example.com"));

        // the account screen, signed in, logs out after its question
        ActivityController<TryActivity> screen = Robolectric.buildActivity(TryActivity.class).setup();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(screen.get().findViewById(R.id.bt_logout));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue(screen.get().isFinishing());
        assertEquals(2, account.getState());
    }

    @Test
    public void theLanguageIsSentToTheServiceAndKeptOnlyWhenSignedIn() throws Exception {
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        AlexaLanguageActivity screen = Robolectric.buildActivity(AlexaLanguageActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.lv_language);
        rows.performItemClick(null, 5, 5);
        click(screen.findViewById(R.id.bt_confirm));
        await("refused", () -> screen.findViewById(R.id.bt_confirm).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.language_selector_faild), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getLanguage());

        signIn("mei@example.com");
        click(screen.findViewById(R.id.bt_confirm));
        await("changed", () -> screen.getString(R.string.language_selector_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, prefs.getLanguage());
        assertTrue(Server.output().stream().anyMatch(line -> line.startsWith("event Settings.SettingsUpdated")
                && line.contains("\"key\":\"locale\",\"value\":\"de-DE\"")));
        AlexaLanguageActivity again = Robolectric.buildActivity(AlexaLanguageActivity.class).setup().get();
        ListView shown = again.findViewById(R.id.lv_language);
        assertEquals(View.VISIBLE, shown.getAdapter().getView(5, null, shown).findViewById(R.id.iv_selecter).getVisibility());
    }
}
