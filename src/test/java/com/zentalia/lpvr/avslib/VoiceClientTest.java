/*
 * Checks how the voice client reads a multipart answer from the voice service and how it builds
 * the events it sends. The first test assembles a multipart body from small string builders,
 * passes it through AndroidSystemHandler, and then checks three results: the card a registered
 * listener receives, the alert tokens saved in shared preferences, and the saved endpoint. The
 * second test parses the JSON strings and entities that LPAVSEvent returns and checks their
 * header, payload and context sections. Each test calls host.Services.install() itself, and the
 * After method ends it.
 */
package com.zentalia.lpvr.avslib;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentalia.lpvr.lpvrbean.EventQueueEntity;
import com.zentalia.lpvr.lpvrbean.event.LPAVSEvent;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Initiator;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Setting;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSMessage;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherTemplate;
import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;
import com.zentalia.lpvr.lpvrlistener.AVSListener;
import com.zentalia.lpvr.utils.AvsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice client's rules: reading the service's multipart answer, the events it sends. */
@RunWith(RobolectricTestRunner.class)
public class VoiceClientTest {
    /**
     * Runs after every test so that what install() set up for one test does not leak into the
     * next.
     */
    @org.junit.After
    public void endTheApp() {
        host.Services.end();
    }

    /**
     * The tests pass this same string as the boundary to the handler, so any part that is built
     * with a different one would not be found.
     */
    private static final String BOUNDARY = "------abcde123";

    /**
     * Builds one part in the shape "--boundary CRLF headers CRLF CRLF body CRLF". Several headers
     * must already be joined by CRLF, as the orphan part joins its two. The closing "--boundary--"
     * is appended separately by the caller.
     */
    private static String part(String headers, String body) {
        return "--" + BOUNDARY + "\r\n" + headers + "\r\n\r\n" + body + "\r\n";
    }

    /**
     * The namespace and name are spliced in without escaping, so they must contain no quotes. The
     * payload is inserted as raw JSON, so it must already be a valid object. Every directive
     * shares the messageId "m1".
     */
    private static String directive(String namespace, String name, String payload) {
        return part("Content-Type: application/json; charset=UTF-8", "{\"directive\":{\"header\":{\"namespace\":\"" + namespace
                + "\",\"name\":\"" + name + "\",\"messageId\":\"m1\"},\"payload\":" + payload + "}}");
    }

    /**
     * Produces a SetAlert directive for an ALARM with no assets, a loop count of 1 and no pause.
     * Only the token and the scheduled time vary between calls.
     */
    private static String alert(String token, String time) {
        return directive("Alerts", "SetAlert", "{\"token\":\"" + token + "\",\"type\":\"ALARM\",\"scheduledTime\":\"" + time
                + "\",\"assets\":[],\"assetPlayOrder\":[],\"loopCount\":1,\"loopPauseInMilliSeconds\":0}");
    }

    /**
     * Reads the key "alerts_local_note" followed by the project name, defaulting to "[]" so that a
     * project with no saved alerts gives an empty list. Tokens are returned in their stored order,
     * which the caller compares against the expected time order.
     */
    private static List<String> savedAlertTokens(LPAVSManager manager) {
        SharedPreferences prefs = AvsUtil.getPreferences(RuntimeEnvironment.getApplication());
        JsonArray alerts = new JsonParser().parse(prefs.getString("alerts_local_note" + manager.getProjectName(), "[]")).getAsJsonArray();
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) tokens.add(alerts.get(i).getAsJsonObject().get("token").getAsString());
        return tokens;
    }

    /**
     * The orphan binary part carries no directive, and the handler must skip it without losing the
     * directives that follow. The answer also mixes the "+0000" and "Z" time forms.
     */
    @Test
    public void aMultipartAnswerIsReadIntoCardsAlertsInTimeOrderAndSettings() throws Exception {
        host.Services.install();
        // The listener registered below is added to this same shared manager, and the handler is
        // later built from it.
        LPAVSManager manager = LPAVSManager.getInstance(RuntimeEnvironment.getApplication());
        List<LPAVSMessage> cards = new ArrayList<>();
        manager.registerAVSListener(new AVSListener() {
            public void zentaLiaAVSMessageCome(LPAVSMessage message) {
                cards.add(message);
            }

            public void zentaLiaAVSSpeechStateChange(int state) {
            }

            public void recordMeterLevel(float level) {
            }

            public void lpAvsRecorderModeRecord() {
            }

            public void lpAvsRecorderModePlayback() {
            }

            public void lpAVSCancelNavigationNotify() {
            }

            public void lpAVSSetDestinationNotify(DestinationBean destination) {
            }

            public void lpAVSCommsCallNotify(int state, String name, RequestPermissionResultCallback callback) {
            }
        });
        // Alert trace: late is first set for Jan 2 08:00 and later reset to Jan 1 08:00. Early is
        // at Jan 1 07:00 and middle at Jan 1 09:30. After the replacement, ordering by time gives
        // early, late, middle.
        String answer = directive("TemplateRuntime", "RenderTemplate", "{\"type\":\"WeatherTemplate\",\"title\":{\"mainTitle\":\"Oslo\","
                + "\"subTitle\":\"Friday\"},\"currentWeather\":\"12°\",\"description\":\"Rain\",\"highTemperature\":{\"value\":\"14°\"},"
                + "\"lowTemperature\":{\"value\":\"8°\"},\"weatherForecast\":[{\"day\":\"Sat\",\"date\":\"Dec 19\",\"highTemperature\":\"10°\","
                + "\"lowTemperature\":\"5°\",\"image\":{\"sources\":[]}},{\"day\":\"Sun\",\"date\":\"Dec 20\",\"highTemperature\":\"9°\","
                + "\"lowTemperature\":\"4°\",\"image\":{\"sources\":[{\"url\":\"https://img/sun.png\"}]}}]}")
                + alert("late", "2030-01-02T08:00:00+0000")
                + alert("early", "2030-01-01T07:00:00+0000")
                + part("Content-Type: application/octet-stream\r\nContent-ID: <orphan>", "bytes of no directive")
                + alert("middle", "2030-01-01T09:30:00Z")
                + alert("late", "2030-01-01T08:00:00+0000")
                + directive("System", "SetEndpoint", "{\"endpoint\":\"https://avs-alexa-eu.amazon.com\"}")
                + "--" + BOUNDARY + "--\r\n";
        // The boundary is passed separately rather than taken from the media type, which here is
        // "multipart/related" with no parameters.
        new AndroidSystemHandler(manager).handleMultipartResponse(ResponseBody.create(MediaType.parse("multipart/related"), answer), BOUNDARY);
        // Runs any work the handler queued on the main looper, such as listener callbacks, before
        // the assertions look at the collected cards.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the RenderTemplate directive yields a card. The alerts and the endpoint produce no
        // message.
        assertEquals(1, cards.size());
        LPAVSWeatherTemplate weather = (LPAVSWeatherTemplate) cards.get(0);
        assertEquals("Oslo", weather.getMainTitle());
        assertEquals("14°", weather.getHighTemperature());
        assertEquals("8°", weather.getLowTemperature());
        assertEquals(2, weather.getForecastArray().size());
        // The first forecast day has an empty "sources" array, and the test expects that to give a
        // null image rather than an empty one.
        assertEquals("a day with no image has none", null, weather.getForecastArray().get(0).getImage());
        assertEquals("https://img/sun.png", weather.getForecastArray().get(1).getImage().getUrl());
        assertEquals("alerts by time, the later setting of one token replacing its first",
                java.util.Arrays.asList("early", "late", "middle"), savedAlertTokens(manager));
        // SetEndpoint is expected to persist its URL under "url_endpoint"; the "" default would
        // expose a missing write.
        assertEquals("https://avs-alexa-eu.amazon.com", AvsUtil.getPreferences(RuntimeEnvironment.getApplication()).getString("url_endpoint", ""));
    }

    @Test
    public void eventsCarryTheirHeaderPayloadAndWhereNeededTheContext() {
        Initiator initiator = new Initiator();
        initiator.setType("TAP");
        JsonObject recognize = new JsonParser().parse(LPAVSEvent.getSpeechRecognizerEvent("dialog-7", "FAR_FIELD",
                "AUDIO_L16_RATE_16000_CHANNELS_1", initiator)).getAsJsonObject();
        // The header sits under "event" next to "payload", while "context" is a top-level array
        // beside "event".
        JsonObject header = recognize.getAsJsonObject("event").getAsJsonObject("header");
        assertEquals("SpeechRecognizer", header.get("namespace").getAsString());
        assertEquals("Recognize", header.get("name").getAsString());
        assertEquals("dialog-7", header.get("dialogRequestId").getAsString());
        JsonObject payload = recognize.getAsJsonObject("event").getAsJsonObject("payload");
        assertEquals("FAR_FIELD", payload.get("profile").getAsString());
        assertEquals("TAP", payload.getAsJsonObject("initiator").get("type").getAsString());
        List<String> states = new ArrayList<>();
        // Each context entry is reduced to "namespace.name" from its own header. containsAll
        // allows the event to carry further states beyond these five.
        for (int i = 0; i < recognize.getAsJsonArray("context").size(); i++) {
            JsonObject state = recognize.getAsJsonArray("context").get(i).getAsJsonObject().getAsJsonObject("header");
            states.add(state.get("namespace").getAsString() + "." + state.get("name").getAsString());
        }
        assertTrue(states.toString(), states.containsAll(java.util.Arrays.asList("AudioPlayer.PlaybackState",
                "SpeechRecognizer.RecognizerState", "Speaker.VolumeState", "Alerts.AlertsState", "SpeechSynthesizer.SpeechState")));

        // The second argument is returned by getOffset, so 1500 in gives 1500 out.
        EventQueueEntity started = LPAVSEvent.getPlaybackStartedEvent("song-1", 1500);
        assertEquals("its name, which the sender filters on", "PlaybackStarted", started.getHeadName());
        assertEquals(1500, started.getOffset());
        JsonObject startedJson = new JsonParser().parse(started.getEvent()).getAsJsonObject();
        assertEquals("song-1", startedJson.getAsJsonObject("event").getAsJsonObject("payload").get("token").getAsString());
        // Playback events are expected to omit the "context" key entirely, unlike Recognize.
        assertEquals(false, startedJson.has("context"));
        assertEquals("PlaybackStopped", LPAVSEvent.getPlaybackStopedEvent("song-1", 9000).getHeadName());

        // A Setting built from "de-DE" is expected to serialise as key "locale" with that value,
        // as the first and only entry of the "settings" array.
        JsonObject settings = new JsonParser().parse(LPAVSEvent.getSettingsUpdated(Collections.singletonList(new Setting("de-DE"))).getEvent())
                .getAsJsonObject().getAsJsonObject("event").getAsJsonObject("payload");
        JsonObject locale = settings.getAsJsonArray("settings").get(0).getAsJsonObject();
        assertEquals("locale", locale.get("key").getAsString());
        assertEquals("de-DE", locale.get("value").getAsString());
    }
}
