/*
 * Tests of the voice-assistant features, driven end to end against host.Server. Each test signs in
 * through the authorize library's web pages, which host.Browser fills and taps. The headset's talk
 * key starts a request. The server answers with directives queued by Server.answer() and records
 * every event it receives as a text line. Assertions read those lines, the app's screens, its
 * preferences and the audio state. earlier marks how many lines existed when a test began, so
 * said() only sees that test's events. await() and click() are reused from HeadsetSettingsTest.
 */
package com.lorvivik.shanlingcontroller.voice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.ui.activity.AlexaLanguageActivity;
import com.lorvivik.shanlingcontroller.ui.activity.AlexaMusicActivity;
import com.lorvivik.shanlingcontroller.ui.activity.WeatherActivity;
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

import java.time.Duration;

import host.Browser;
import host.Headsets;
import host.HostApplication;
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
    // The voice library's account for the application, taken after services are installed.
    private LPAlexaAccount account;
    /** What the server printed before this test. */
    private static int earlier;

    @Before
    public void phoneWithTheApp() throws Exception {
        Server.start();
        earlier = Server.output().size();
        Headsets.install("Lorvivik UP4@4C:BC:00:00:00:01");
        Services.install();
        // Reports the UP4 as the phone's audio output, so voice requests use this headset.
        Headsets.A2dpShadow.report("4C:BC:00:00:00:01");   // the headphones the phone's sound goes to
        account = LPAVSManager.getInstance(RuntimeEnvironment.getApplication()).getAccount();
    }

    @After
    public void endTheApp() {
        Services.end();
    }

    /** The activity the app started last, created as Android does. */
    private static <T extends Activity> T started(Class<T> type) {
        // Runs the main looper so the start request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the activity receives the extras the app put in it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Signs in through the account screen and Amazon's pages, as a user does. */
    static void signIn(String email) throws Exception {
        ActivityController<TryActivity> screen = Robolectric.buildActivity(TryActivity.class).setup();
        // Opening the account screen while signed out is expected to start the library's splash
        // page.
        Activity splash = started(com.zentalia.lpvr.avslib.avsauthorize.activity.AlexaSplashActivety.class);
        assertTrue(Browser.tap(splash.findViewById(com.zentalia.lpvr.R.id.splash_webView), "Set up"));
        Activity login = started(com.zentalia.lpvr.avslib.avsauthorize.activity.AlexaLoginActivity.class);
        WebView page = login.findViewById(com.zentalia.lpvr.R.id.id_webView);
        Browser.fill(page, "email", email);
        Browser.fill(page, "password", "secret");
        assertTrue(Browser.tap(page, "Allow"));
        // Allowing on the page is expected to close the login activity.
        assertTrue(login.isFinishing());
        // Sign-in ends when the login success toast appears; the null check covers the case where
        // no toast has been shown yet.
        await("signed in", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(screen.get().getString(R.string.login_success)));
    }

    @Test
    public void signInKeepsAndRefreshesTheTokenAndTheAccountScreenSignsOut() throws Exception {
        // no network: the account screen says so and closes
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline check.
        android.net.NetworkInfo on = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<TryActivity> offline = Robolectric.buildActivity(TryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.get().isFinishing());
        assertTrue(ShadowToast.showedToast("Currently there is no Internet connection, please make sure that you have opened the network"));
        shadowOf(network).setActiveNetworkInfo(on);

        signIn("ann@example.com");
        // The test expects state 0 once signed in and state 2 after signing out.
        assertEquals(0, account.getState());
        String first = account.getAccessToken();
        assertTrue(Server.output().contains("token (authorization_code) for ann@example.com"));

        // the app started again an hour on (the kept token made that old): it is refreshed before it is used
        SharedPreferences prefs = AvsUtil.getPreferences(RuntimeEnvironment.getApplication());
        // Rewrites every expires_in number in the stored token JSON to a value computed from now
        // minus six minutes, so the token reads as expired.
        prefs.edit().putString("project_token", prefs.getString("project_token", "").replaceAll("\"expires_in\":\\d+",
                "\"expires_in\":" + (System.currentTimeMillis() - 6 * 60_000))).commit();
        // Clears the library's static token cache, so the next check reads the rewritten token
        // from preferences instead of memory.
        java.lang.reflect.Field kept = Class.forName("com.zentalia.lpvr.avslib.TokenManager").getDeclaredField("tokenCache");
        kept.setAccessible(true);
        kept.set(null, null);
        assertTrue(account.checkLoginState(true));
        // The refresh must produce a new access token, and the server must log a refresh_token
        // grant for the same user.
        assertNotEquals(first, account.getAccessToken());
        assertTrue(Server.output().contains("token (refresh_token) for ann@example.com"));

        // the account screen, signed in, logs out after its question
        ActivityController<TryActivity> screen = Robolectric.buildActivity(TryActivity.class).setup();
        // Signed in, the account screen opens no sign-in page.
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
        // Selects row 5; the view argument is not needed to pick the row.
        rows.performItemClick(null, 5, 5);
        click(screen.findViewById(R.id.bt_confirm));
        // While signed out the change is refused: the confirm button comes back, a failure toast
        // shows and the stored language stays 0.
        await("refused", () -> screen.findViewById(R.id.bt_confirm).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.language_selector_faild), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getLanguage());

        signIn("mei@example.com");
        click(screen.findViewById(R.id.bt_confirm));
        await("changed", () -> screen.getString(R.string.language_selector_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, prefs.getLanguage());
        // Row 5 reaches the service as a locale setting of de-DE.
        assertTrue(said("Settings.SettingsUpdated", "\"key\":\"locale\",\"value\":\"de-DE\""));
        AlexaLanguageActivity again = Robolectric.buildActivity(AlexaLanguageActivity.class).setup().get();
        ListView shown = again.findViewById(R.id.lv_language);
        // A newly opened screen marks the stored row 5 as selected.
        assertEquals(View.VISIBLE, shown.getAdapter().getView(5, null, shown).findViewById(R.id.iv_selecter).getVisibility());
    }

    /** An MP3 of silence, as the voice service sends speech: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz. */
    static byte[] speech(int frames) {
        // At 128 kbit/s and 44.1 kHz a layer III frame is 144 × 128000 / 44100, rounded down to
        // 417 bytes. Only the three header bytes of each frame are set and the rest stay zero.
        // Each frame holds 1152 samples, about 26 ms, so 40 frames last about a second.
        byte[] mp3 = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
        }
        return mp3;
    }

    // One directive as a single JSON line. The payload is inserted as raw JSON text, and several
    // directives can be joined into one answer.
    static String directive(String namespace, String name, String payload) {
        return "{\"header\":{\"namespace\":\"" + namespace + "\",\"name\":\"" + name + "\",\"messageId\":\"" + name
                + "-1\"},\"payload\":" + payload + "}\n";
    }

    /** The headset's talk key, then the request's recording until the service's time is up. */
    static void ask() throws Exception {
        // Output size before the request, so only events from this request count as the answer.
        int before = Server.output().size();
        Headsets.talk();
        // 180 steps of 50 ms run 9 s of both looper time and wall time, so recording and the
        // upload can run.
        for (int i = 0; i < 180; i++) {   // the phone's clock at the pace of the speaker
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        await("answered", () -> Server.output().subList(before, Server.output().size()).stream().anyMatch(l -> l.startsWith("event SpeechRecognizer.Recognize")));
    }

    @Test
    public void aVoiceRequestIsRecordedSentAndAnsweredWithSpeechAWeatherCardAndMusic() throws Exception {
        signIn("mei@example.com");
        // no network: the talk key plays the lost-connection prompt and sends nothing
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo on = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The application's own network flag is turned off as well as the connectivity service's.
        HostApplication.network(false);
        Headsets.talk();
        // The sound pool is private in LPAVSManager, so it is read by reflection to check which
        // prompt was played.
        java.lang.reflect.Field sounds = LPAVSManager.class.getDeclaredField("soundPool");
        sounds.setAccessible(true);
        assertTrue(shadowOf((android.media.SoundPool) sounds.get(LPAVSManager.getInstance(RuntimeEnvironment.getApplication())))
                .wasResourcePlayed(com.zentalia.lpvr.R.raw.lostinternetconnection));
        assertTrue(!said("SpeechRecognizer.Recognize"));
        shadowOf(network).setActiveNetworkInfo(on);
        HostApplication.network(true);

        // Files placed under the server's avs folder are served for the "cid:" URLs in the
        // directives.
        java.io.File avs = new java.io.File(Server.files, "avs");
        avs.mkdirs();
        java.nio.file.Files.write(new java.io.File(avs, "speech1").toPath(), speech(40));
        java.nio.file.Files.write(new java.io.File(avs, "song1").toPath(), speech(800));
        Server.answer(directive("SpeechSynthesizer", "Speak", "{\"url\":\"cid:speech1\",\"format\":\"AUDIO_MPEG\",\"token\":\"speak-1\"}")
                + directive("TemplateRuntime", "RenderTemplate", "{\"type\":\"WeatherTemplate\",\"title\":{\"mainTitle\":\"Oslo\",\"subTitle\":\"Friday\"},"
                + "\"currentWeather\":\"12°\",\"description\":\"Rain\",\"highTemperature\":{\"value\":\"14°\"},\"lowTemperature\":{\"value\":\"8°\"},"
                + "\"weatherForecast\":[{\"day\":\"Sat\",\"date\":\"Dec 19\",\"highTemperature\":\"10°\",\"lowTemperature\":\"5°\",\"image\":{\"sources\":[{\"url\":\"https://img/rain.png\"}]}},"
                + "{\"day\":\"Sun\",\"date\":\"Dec 20\",\"highTemperature\":\"9°\",\"lowTemperature\":\"4°\",\"image\":{\"sources\":[{\"url\":\"https://img/sun.png\"}]}}]}"));
        ask();
        await("spoken", () -> said("SpeechSynthesizer.SpeechFinished"));
        String recognize = Server.output().subList(earlier, Server.output().size()).stream().filter(l -> l.startsWith("event SpeechRecognizer.Recognize")).findFirst().get();
        // The fourth space-separated field of the event line is taken as the recording size. Mono
        // 16-bit audio at 16000 Hz, the format checked below, is 32000 bytes a second, so this
        // needs more than 5 s of audio.
        assertTrue(recognize, Long.parseLong(recognize.split(" ")[3]) > 32_000 * 5);   // seconds of the headset's microphone
        assertTrue(recognize.contains("\"format\":\"AUDIO_L16_RATE_16000_CHANNELS_1\""));
        assertTrue(said("SpeechSynthesizer.SpeechStarted"));
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals("Oslo", ((TextView) weather.findViewById(R.id.tv_laction)).getText().toString());
        assertEquals("Friday", ((TextView) weather.findViewById(R.id.tv_date)).getText().toString());
        // The two forecast entries in the directive become two list rows.
        assertEquals(2, ((ListView) weather.findViewById(R.id.iv_weather)).getAdapter().getCount());

        Server.answer(directive("AudioPlayer", "Play", "{\"playBehavior\":\"REPLACE_ALL\",\"audioItem\":{\"audioItemId\":\"item-1\","
                + "\"stream\":{\"url\":\"cid:song1\",\"token\":\"song-1\",\"offsetInMilliseconds\":0}}}")
                + directive("TemplateRuntime", "RenderPlayerInfo", "{\"audioItemId\":\"item-1\",\"content\":{\"title\":\"Song A\","
                + "\"titleSubtext1\":\"Artist A\",\"mediaLengthInMilliseconds\":5000,\"art\":{\"sources\":[{\"url\":\"https://img/a.png\"}]},"
                + "\"provider\":{\"name\":\"Stand-in Radio\"}},\"controls\":[{\"type\":\"BUTTON\",\"name\":\"PLAY_PAUSE\",\"enabled\":true,\"selected\":false},"
                + "{\"type\":\"BUTTON\",\"name\":\"NEXT\",\"enabled\":true,\"selected\":false},{\"type\":\"BUTTON\",\"name\":\"PREVIOUS\",\"enabled\":true,\"selected\":false}]}"));
        ask();
        await("playing", () -> said("AudioPlayer.PlaybackStarted"));
        AlexaMusicActivity music = Robolectric.buildActivity(AlexaMusicActivity.class).setup().get();
        assertEquals("Song A", ((TextView) music.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals("Artist A", ((TextView) music.findViewById(R.id.tv_singer)).getText().toString());
        assertEquals("Stand-in Radio", ((TextView) music.findViewById(R.id.tv_Provider)).getText().toString());
        assertTrue(music.findViewById(R.id.iv_last).isEnabled() && music.findViewById(R.id.lv_next).isEnabled());
        // 800 frames of about 26 ms last about 20.9 s, shown as 00:20.
        assertEquals("00:20", ((TextView) music.findViewById(R.id.tv_endTime)).getText().toString());   // 800 frames
        // The play button is pressed twice, sending pause and then play. Views are looked up by
        // their id names.
        for (String[] button : new String[][]{{"iv_play", "PlaybackController.PauseCommandIssued"}, {"iv_play", "PlaybackController.PlayCommandIssued"},
                {"lv_next", "PlaybackController.NextCommandIssued"}, {"iv_last", "PlaybackController.PreviousCommandIssued"}}) {
            click(music.findViewById(music.getResources().getIdentifier(button[0], "id", music.getPackageName())));
            await(button[1], () -> said(button[1]));
        }
    }

    @Test
    public void alertsSetByTheServiceAreKeptRingAtTheirTimeAndStop() throws Exception {
        signIn("mei@example.com");
        // ISO time with a numeric zone offset, the form scheduledTime is sent in.
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        Server.answer(alert("alarm-1", "ALARM", iso.format(new java.util.Date(System.currentTimeMillis() + 2 * 3600_000)))
                + alert("timer-1", "TIMER", iso.format(new java.util.Date(System.currentTimeMillis() + 60_000)))
                + alert("timer-2", "TIMER", "in a minute"));
        ask();
        await("kept", () -> said("Alerts.SetAlertSucceeded", "timer-1") && said("Alerts.SetAlertSucceeded", "alarm-1"));
        await("refused", () -> said("Alerts.SetAlertFailed", "timer-2"));
        SharedPreferences prefs = AvsUtil.getPreferences(RuntimeEnvironment.getApplication());
        String key = prefs.getAll().keySet().stream().filter(k -> k.startsWith("alerts_local_note")).findFirst().get();
        // The alarm was set first, but the stored list must put the earlier timer before it.
        assertTrue(prefs.getString(key, "").matches(".*timer-1.*alarm-1.*"));   // in time order

        // Runs 60 s of looper time, enough for the one-minute timer but not the two-hour alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await("ringing", () -> said("Alerts.AlertStarted", "timer-1"));
        Headsets.talk();   // the talk key stops the ringing alert
        await("stopped", () -> said("Alerts.AlertStopped", "timer-1"));
        assertTrue(!said("Alerts.AlertStarted", "alarm-1"));

        Server.answer(directive("Alerts", "DeleteAlert", "{\"token\":\"alarm-1\"}"));
        ask();
        await("deleted", () -> said("Alerts.DeleteAlertSucceeded", "alarm-1"));
        // A deleted alert is removed from the stored list.
        assertTrue(!prefs.getString(key, "").contains("alarm-1"));

        long now = System.currentTimeMillis();
        Server.answer(alert("timer-3", "TIMER", iso.format(new java.util.Date(now + 240_000))));
        ask();
        await("set", () -> said("Alerts.SetAlertSucceeded", "timer-3"));
        // The delete and a new set arrive in one answer, so the delete must not remove an alert
        // set after it.
        Server.answer(directive("Alerts", "DeleteAlert", "{\"token\":\"timer-3\"}") + alert("timer-4", "TIMER", iso.format(new java.util.Date(now + 360_000))));
        ask();
        await("set after the delete", () -> said("Alerts.SetAlertSucceeded", "timer-4"));
        // Seven minutes covers both timer-3 at 4 minutes and timer-4 at 6, so only the silence of
        // timer-3 shows the delete held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        await("the one set after the delete rings", () -> said("Alerts.AlertStarted", "timer-4"));
        assertTrue("the deleted one does not", !said("Alerts.AlertStarted", "timer-3"));
    }

    @Test
    public void volumeMuteAndDoNotDisturbFollowTheServicesDirectives() throws Exception {
        signIn("mei@example.com");
        android.media.AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(android.media.AudioManager.class);
        int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        // Volume 40, then adjusted by +100, is capped at 100, so the music stream ends at its
        // maximum.
        Server.answer(directive("Speaker", "SetVolume", "{\"volume\":40}") + directive("Speaker", "AdjustVolume", "{\"volume\":100}")
                + directive("DoNotDisturb", "SetDoNotDisturb", "{\"enabled\":true}"));
        ask();
        await("reported", () -> said("DoNotDisturb.ReportDoNotDisturb", "\"enabled\":true"));
        await("40 % and 100 % more: the most there is", () -> said("Speaker.VolumeChanged", "\"volume\":100"));
        assertEquals(max, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        SharedPreferences prefs = AvsUtil.getPreferences(RuntimeEnvironment.getApplication());
        // The do-not-disturb state is kept in the library's preferences as state 1.
        assertTrue(prefs.getString("do_not_disturb_state", "").contains("\"state\":1"));   // kept for the headset

        Server.answer(directive("Speaker", "SetMute", "{\"mute\":true}") + directive("Speaker", "SetMute", "{\"mute\":false}")
                + directive("Speaker", "SetVolume", "{\"volume\":40}") + directive("DoNotDisturb", "SetDoNotDisturb", "{\"enabled\":false}"));
        ask();
        await("reported", () -> said("DoNotDisturb.ReportDoNotDisturb", "\"enabled\":false"));
        await("muted, then not", () -> said("Speaker.MuteChanged", "\"muted\":true") && said("Speaker.MuteChanged", "\"muted\":false"));
        assertTrue(!audio.isStreamMute(android.media.AudioManager.STREAM_MUSIC));
        // 40 % of the maximum, rounded up: with a maximum of 15 that is (600 + 99) / 100 = 6, and
        // with 16 it is (640 + 99) / 100 = 7.
        assertEquals((40 * max + 99) / 100, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    // A SetAlert directive with no assets or loops, for the given token, type and scheduled time.
    static String alert(String token, String type, String time) {
        return directive("Alerts", "SetAlert", "{\"token\":\"" + token + "\",\"type\":\"" + type + "\",\"scheduledTime\":\"" + time
                + "\",\"assets\":[],\"assetPlayOrder\":[],\"loopCount\":0,\"loopPauseInMilliSeconds\":0}");
    }

    /** The service got that event in this test, with that text in it. */
    private static boolean said(String event, String text) {
        // The event name is matched with a space after it, so a name that is only the prefix of a
        // longer event name does not match.
        return Server.output().subList(earlier, Server.output().size()).stream().anyMatch(line -> line.startsWith("event " + event + " ") && line.contains(text));
    }

    private static boolean said(String event) {
        // The event with no text filter.
        return said(event, "");
    }
}
