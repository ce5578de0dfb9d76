/*
 * Builds the JSON bodies of the events the client sends. Every public method goes through event(),
 * which makes a header with a fresh message id and adds the payload, or an empty object when there
 * is none. When asked, event() also puts the current states from ContextPool beside the event as
 * "context". Most results are wrapped in an EventQueueEntity labelled with the event's name, and
 * the playback ones also carry their offset. Only the Recognize event comes back as a plain
 * string, and only it has a dialog id. Context is attached to Recognize, the four
 * PlaybackController commands and SynchronizeState only.
 */
package com.zentalia.lpvr.lpvrbean.event;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentalia.lpvr.lpvrbean.EventQueueEntity;
import com.zentalia.lpvr.lpvrbean.interfaces.context.ContextPool;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Initiator;
import com.zentalia.lpvr.lpvrbean.interfaces.context.PlayError;
import com.zentalia.lpvr.lpvrbean.interfaces.context.PlayState;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Setting;
import com.zentalia.lpvr.utils.AvsUtil;

import java.util.List;

/**
 * The events the voice client sends, as the voice service reads them: {"event": {"header":
 * {namespace, name, messageId[, dialogRequestId]}, "payload": {…}}}, with "context" (the states of
 * ContextPool) where the service wants it. Each comes as an EventQueueEntity named by its event,
 * the playback ones with their offset.
 */
public class LPAVSEvent {
    /** The software version that SoftwareInfo reports. */
    public static final int FIRMWARE_VERSION = 1;
    /**
     * One Gson instance, shared by every method, turns model objects into JSON trees for payloads
     * and context.
     */
    private static final Gson GSON = new Gson();

    /**
     * A body reads {"context": [...], "event": {"header": {...}, "payload": {...}}}. The context
     * is read from ContextPool when the event is built, so it shows the state at that moment, not
     * when the text is later sent.
     */
    private static JsonObject event(String namespace, String name, String dialogRequestId, JsonObject payload, boolean context) {
        JsonObject header = new JsonObject();
        header.addProperty("namespace", namespace);
        header.addProperty("name", name);
        // Each call makes a new id, so building the same event twice gives two distinct messages.
        header.addProperty("messageId", AvsUtil.getUuid());
        // The key is left out entirely when there is no dialog, rather than written as null.
        if (dialogRequestId != null) header.addProperty("dialogRequestId", dialogRequestId);
        JsonObject event = new JsonObject();
        event.add("header", header);
        // The service gets {} instead of a missing payload.
        event.add("payload", payload == null ? new JsonObject() : payload);
        JsonObject body = new JsonObject();
        if (context) body.add("context", json(ContextPool.getInstance().getLPAVSContexts()));
        body.add("event", event);
        return body;
    }

    private static EventQueueEntity entity(String namespace, String name, JsonObject payload, boolean context) {
        // The entity gets the full JSON text and the event's name, the same name written in the
        // header, such as "SpeechStarted".
        return new EventQueueEntity(event(namespace, name, null, payload, context).toString(), name);
    }

    private static JsonObject token(String token) {
        JsonObject payload = new JsonObject();
        payload.addProperty("token", token);
        return payload;
    }

    /**
     * Playback events share one shape under AudioPlayer without context. Token "t1" at 15000 ms
     * gives the payload {"token":"t1","offsetInMilliseconds":15000}, and 15000 is also handed to
     * the entity.
     */
    private static EventQueueEntity playback(String name, String token, long offset) {
        JsonObject payload = token(token);
        payload.addProperty("offsetInMilliseconds", offset);
        return new EventQueueEntity(event("AudioPlayer", name, null, payload, false).toString(), name, offset);
    }

    /**
     * VolumeChanged and MuteChanged both use this, so each reports volume and mute together and
     * they differ only in their name.
     */
    private static JsonObject speaker(long volume, boolean muted) {
        JsonObject payload = new JsonObject();
        payload.addProperty("volume", volume);
        payload.addProperty("muted", muted);
        return payload;
    }

    /**
     * Converts any model by its fields through the shared Gson into a tree that can be added to a
     * payload or body.
     */
    private static JsonElement json(Object model) {
        return GSON.toJsonTree(model);
    }

    /** The Recognize event that goes with the audio: its dialog, microphone profile, audio format and initiator. */
    public static String getSpeechRecognizerEvent(String dialogRequestId, String profile, String format, Initiator initiator) {
        JsonObject payload = new JsonObject();
        payload.addProperty("profile", profile);
        payload.addProperty("format", format);
        // The initiator key is left out when there is none.
        if (initiator != null) payload.add("initiator", json(initiator));
        // Context is always attached here, because the service reads the states with each
        // recognition.
        return event("SpeechRecognizer", "Recognize", dialogRequestId, payload, true).toString();
    }

    public static EventQueueEntity getExpectSpeechTimedOutEvent() {
        return entity("SpeechRecognizer", "ExpectSpeechTimedOut", null, false);
    }

    public static EventQueueEntity getSpeechStartedEvent(String token) {
        return entity("SpeechSynthesizer", "SpeechStarted", token(token), false);
    }

    public static EventQueueEntity getSpeechFinishedEvent(String token) {
        return entity("SpeechSynthesizer", "SpeechFinished", token(token), false);
    }

    public static EventQueueEntity getPlaybackStartedEvent(String token, long offset) {
        return playback("PlaybackStarted", token, offset);
    }

    public static EventQueueEntity getPlaybackNearlyFinishedEvent(String token, long offset) {
        return playback("PlaybackNearlyFinished", token, offset);
    }

    public static EventQueueEntity getPlaybackFinishedEvent(String token, long offset) {
        return playback("PlaybackFinished", token, offset);
    }

    public static EventQueueEntity getPlaybackStopedEvent(String token, long offset) {
        return playback("PlaybackStopped", token, offset);
    }

    public static EventQueueEntity getPlaybackPausedEvent(String token, long offset) {
        return playback("PlaybackPaused", token, offset);
    }

    public static EventQueueEntity getPlaybackResumedEvent(String token, long offset) {
        return playback("PlaybackResumed", token, offset);
    }

    public static EventQueueEntity getProgressReportDelayElapsedEvent(String token, long offset) {
        return playback("ProgressReportDelayElapsed", token, offset);
    }

    public static EventQueueEntity getProgressReportIntervalElapsedEvent(String token, long offset) {
        return playback("ProgressReportIntervalElapsed", token, offset);
    }

    /**
     * The state and error are serialized by Gson, so their JSON keys follow the field names of
     * those classes.
     */
    public static EventQueueEntity getPlaybackFailedEvent(String token, PlayState.PayloadBean currentPlaybackState, PlayError error) {
        JsonObject payload = token(token);
        payload.add("currentPlaybackState", json(currentPlaybackState));
        payload.add("error", json(error));
        return entity("AudioPlayer", "PlaybackFailed", payload, false);
    }

    public static EventQueueEntity getPlaybackQueueClearedEvent() {
        return entity("AudioPlayer", "PlaybackQueueCleared", null, false);
    }

    public static EventQueueEntity getPlaybackControllerPlayCommandIssued() {
        return entity("PlaybackController", "PlayCommandIssued", null, true);
    }

    public static EventQueueEntity getPlaybackControllerPauseCommandIssued() {
        return entity("PlaybackController", "PauseCommandIssued", null, true);
    }

    public static EventQueueEntity getPlaybackControllerNextCommandIssued() {
        return entity("PlaybackController", "NextCommandIssued", null, true);
    }

    public static EventQueueEntity getPlaybackControllerPreviousCommandIssued() {
        return entity("PlaybackController", "PreviousCommandIssued", null, true);
    }

    public static EventQueueEntity getSetAlertSucceededEvent(String token) {
        return entity("Alerts", "SetAlertSucceeded", token(token), false);
    }

    public static EventQueueEntity getSetAlertFailedEvent(String token) {
        return entity("Alerts", "SetAlertFailed", token(token), false);
    }

    public static EventQueueEntity getDeleteAlertSucceededEvent(String token) {
        return entity("Alerts", "DeleteAlertSucceeded", token(token), false);
    }

    public static EventQueueEntity getAlertStartedEvent(String token) {
        return entity("Alerts", "AlertStarted", token(token), false);
    }

    public static EventQueueEntity getAlertStoppedEvent(String token) {
        return entity("Alerts", "AlertStopped", token(token), false);
    }

    public static EventQueueEntity getAlertEnteredForegroundEvent(String token) {
        return entity("Alerts", "AlertEnteredForeground", token(token), false);
    }

    public static EventQueueEntity getAlertEnteredBackgroundEvent(String token) {
        return entity("Alerts", "AlertEnteredBackground", token(token), false);
    }

    public static EventQueueEntity getVolumeChangedEvent(long volume, boolean muted) {
        return entity("Speaker", "VolumeChanged", speaker(volume, muted), false);
    }

    public static EventQueueEntity getMuteEvent(long volume, boolean muted) {
        return entity("Speaker", "MuteChanged", speaker(volume, muted), false);
    }

    /**
     * The whole list goes in under "settings", one JSON object per Setting.
     */
    public static EventQueueEntity getSettingsUpdated(List<Setting> settings) {
        JsonObject payload = new JsonObject();
        payload.add("settings", json(settings));
        return entity("Settings", "SettingsUpdated", payload, false);
    }

    public static EventQueueEntity getReportDoNotDisturb(boolean enabled) {
        JsonObject payload = new JsonObject();
        payload.addProperty("enabled", enabled);
        return entity("DoNotDisturb", "ReportDoNotDisturb", payload, false);
    }

    public static EventQueueEntity getSynchronizeStateEvent() {
        return entity("System", "SynchronizeState", null, true);
    }

    public static EventQueueEntity getUserInactivityReportEvent(long inactiveSeconds) {
        JsonObject payload = new JsonObject();
        // The value goes out as given, already in seconds.
        payload.addProperty("inactiveTimeInSeconds", inactiveSeconds);
        return entity("System", "UserInactivityReport", payload, false);
    }

    public static EventQueueEntity getSoftwareInfoEvent() {
        JsonObject payload = new JsonObject();
        // Sends the constant 1 as a JSON number.
        payload.addProperty("firmwareVersion", FIRMWARE_VERSION);
        return entity("System", "SoftwareInfo", payload, false);
    }
}
