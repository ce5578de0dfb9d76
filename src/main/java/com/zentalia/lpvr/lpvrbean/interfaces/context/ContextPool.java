/*
 * Holds one shared set of context objects that describe playback, speech, recognizer, indicator,
 * alert, volume and location state. The constructor fills each header and default payload and adds
 * them to a list in a fixed order. Setters and updateStates then change the payloads in place, so
 * the list returned by getLPAVSContexts shows the latest values. updateStates also adds or drops
 * the geolocation entry depending on location permission and coordinates.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.context;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.lpvrbean.LPLocation;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsSetAlertItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Single instance, created on the first getInstance call.
 */
public class ContextPool {
    private static ContextPool mInstance;
    /**
     * The same list object is handed to callers of getLPAVSContexts. Its order follows the
     * constructor, except that the geolocation entry moves to the end whenever it is added back.
     */
    private List<LPAVSContext> mLPAVSContexts = new ArrayList<>();
    private PlayState mPlaybackState;
    private RecognizerState mRecognizerState;
    private IndicatorState mIndicatorState;
    private AlertsState mAlertsState;
    private VolumeState mVolumeState;
    private PlayState mSpeechState;
    private AudioActivityTracker mAudioActivityTracker;
    private Geolocation mGeolocation;

    /**
     * Manual coordinates. When both are zero, updateStates reads the location utility instead;
     * when either is non-zero, they are used as they are, with altitude and accuracy left at zero.
     */
    public double mLatitude;
    public double mLongitude;

    private ContextPool() {
        mPlaybackState = new PlayState();
        mPlaybackState.getHeader().setNamespace("AudioPlayer");
        mPlaybackState.getHeader().setName("PlaybackState");
        mPlaybackState.getHeader().setPayloadVersion(null);
        mPlaybackState.getPayload().setPlayerActivity("IDLE");
        mPlaybackState.getPayload().setToken("");
        mLPAVSContexts.add(mPlaybackState);

        mRecognizerState = new RecognizerState();
        mRecognizerState.getHeader().setNamespace("SpeechRecognizer");
        mRecognizerState.getHeader().setName("RecognizerState");
        mRecognizerState.getHeader().setPayloadVersion(null);
        mRecognizerState.getPayload().setWakeword("ALEXA");
        mLPAVSContexts.add(mRecognizerState);

        mIndicatorState = new IndicatorState();
        mIndicatorState.getHeader().setNamespace("Notifications");
        mIndicatorState.getHeader().setName("IndicatorState");
        mIndicatorState.getHeader().setPayloadVersion(null);
        mLPAVSContexts.add(mIndicatorState);

        mAlertsState = new AlertsState();
        mAlertsState.getHeader().setNamespace("Alerts");
        mAlertsState.getHeader().setName("AlertsState");
        mAlertsState.getHeader().setPayloadVersion(null);
        mLPAVSContexts.add(mAlertsState);

        mVolumeState = new VolumeState();
        mVolumeState.getHeader().setNamespace("Speaker");
        mVolumeState.getHeader().setName("VolumeState");
        mVolumeState.getHeader().setPayloadVersion(null);
        mLPAVSContexts.add(mVolumeState);

        mSpeechState = new PlayState();
        mSpeechState.getHeader().setNamespace("SpeechSynthesizer");
        mSpeechState.getHeader().setName("SpeechState");
        mSpeechState.getHeader().setPayloadVersion(null);
        // Speech starts as FINISHED while playback starts as IDLE, and both start with an empty
        // token.
        mSpeechState.getPayload().setPlayerActivity("FINISHED");
        mSpeechState.getPayload().setToken("");
        mLPAVSContexts.add(mSpeechState);

        mGeolocation = new Geolocation();
        mGeolocation.getHeader().setNamespace("Geolocation");
        mGeolocation.getHeader().setName("GeolocationState");
        mGeolocation.getHeader().setPayloadVersion(null);
        mLPAVSContexts.add(mGeolocation);
    }

    public static ContextPool getInstance() {
        if (mInstance == null) {
            mInstance = new ContextPool();
        }
        return mInstance;
    }

    public List<LPAVSContext> getLPAVSContexts() {
        return mLPAVSContexts;
    }

    public void setIndicatorState(boolean isEnabled, boolean isVisualIndicatorPersisted) {
        mIndicatorState.getPayload().setIsEnabled(isEnabled);
        mIndicatorState.getPayload().setIsVisualIndicatorPersisted(isVisualIndicatorPersisted);
    }

    public void setAlertsState(List<AvsSetAlertItem> allAlerts, List<AvsSetAlertItem> activeAlerts) {
        mAlertsState.getPayload().setAllAlerts(allAlerts);
        mAlertsState.getPayload().setActiveAlerts(activeAlerts);
    }

    public void setSpeechState(String token, long offset, String activity) {
        mSpeechState.getPayload().setToken(token);
        mSpeechState.getPayload().setOffsetInMilliseconds(offset);
        mSpeechState.getPayload().setPlayerActivity(activity);
    }

    public void setPlaybackState(String token, long offset, String activity) {
        mPlaybackState.getPayload().setToken(token);
        mPlaybackState.getPayload().setOffsetInMilliseconds(offset);
        mPlaybackState.getPayload().setPlayerActivity(activity);
    }

    public void updateStates(LPAVSManager manager, long volume, long playerOffset, long speakerVolume, long alarmVolume, long playerVolume, long ringtoneVolume) {
        mVolumeState.getPayload().setVolume(volume);
        // A volume of zero is reported as muted, and any other value as unmuted.
        mVolumeState.getPayload().setMuted(volume == 0);
        mPlaybackState.getPayload().setOffsetInMilliseconds(playerOffset);
        LPLocation lpLocation = manager.getLocationUtil().getLpLocation();
        double altitudeInMeters = 0;
        double accuracyInMeters = 0;
        double latitudeInDegrees = 0;
        double longitudeInDegrees = 0;
        // For example, with both manual values at 0 and a location of 31.2/121.5, the location's
        // values and altitude are used. If mLatitude is 31.2, the manual pair is used instead and
        // altitude and accuracy stay 0.
        if (mLatitude == 0 && mLongitude == 0) {
            if (lpLocation != null) {
                altitudeInMeters = lpLocation.getAltitude();
                accuracyInMeters = lpLocation.getAccuracy();
                latitudeInDegrees = lpLocation.getLatitude();
                longitudeInDegrees = lpLocation.getLongitude();
            }
        } else {
            latitudeInDegrees = mLatitude;
            longitudeInDegrees = mLongitude;
        }

        // Without location permission, or with both coordinates at zero, the geolocation context
        // is taken out of the list so it is not reported. Otherwise it is added back at the end.
        // The payload fields below are written in either case.
        if (!manager.checkLocationPermission() || (latitudeInDegrees == 0 && longitudeInDegrees == 0)) {
            if (mLPAVSContexts.contains(mGeolocation)) {
                mLPAVSContexts.remove(mGeolocation);
            }
        } else {
            if (!mLPAVSContexts.contains(mGeolocation)) {
                mLPAVSContexts.add(mGeolocation);
            }
        }

        // Altitude accuracy is always written as zero, whatever the location reports.
        mGeolocation.getPayload().getAltitude().setAccuracyInMeters(0);
        mGeolocation.getPayload().getAltitude().setAltitudeInMeters(altitudeInMeters);
        mGeolocation.getPayload().getCoordinate().setAccuracyInMeters(accuracyInMeters);
        mGeolocation.getPayload().getCoordinate().setLatitudeInDegrees(latitudeInDegrees);
        mGeolocation.getPayload().getCoordinate().setLongitudeInDegrees(longitudeInDegrees);
        mGeolocation.getPayload().setTimestamp(getCurrentTime());
    }

    /**
     * Resets the indicator, alerts, playback and speech state. Volume, recognizer and geolocation
     * are left as they are.
     */
    public void resetAll() {
        setIndicatorState(false, false);
        setAlertsState(new ArrayList<AvsSetAlertItem>(), new ArrayList<AvsSetAlertItem>());
        setPlaybackState("", 0, "IDLE");
        setSpeechState("", 0, "IDLE");
    }

    private String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // output is the device's local time followed by its zone offset.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns the object itself, so changes made through it appear in the pool's list.
     */
    public PlayState getPlaybackState() {
        return mPlaybackState;
    }
}
