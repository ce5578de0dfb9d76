/*
 * Holds one alert's token, type, time text, sounds and loop settings exactly as given, and turns
 * the time text into epoch milliseconds on request. compareTo reads both times again on every
 * comparison. It puts any alert whose time is null or fails to parse after all readable ones, so
 * sorting never throws on a bad time.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.alerts;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * SetAlert: an alarm, timer or reminder due at its scheduled time (ISO 8601), with its sounds and
 * how often to loop them. Alerts sort by that time; they are stored as JSON.
 */
public class AvsSetAlertItem extends AvsItem implements Comparable<AvsSetAlertItem> {
    private String type;
    private String scheduledTime;
    private String backgroundAlertAsset;
    private List<AlertAsset> assets;
    private List<String> assetPlayOrder;
    private long loopCount;
    private long loopPauseInMilliSeconds;

    public AvsSetAlertItem(String token, String type, String scheduledTime, String backgroundAlertAsset, List<AlertAsset> assets,
                           List<String> assetPlayOrder, long loopCount, long loopPauseInMilliSeconds) {
        super(token);
        this.type = type;
        this.scheduledTime = scheduledTime;
        this.backgroundAlertAsset = backgroundAlertAsset;
        this.assets = assets;
        this.assetPlayOrder = assetPlayOrder;
        this.loopCount = loopCount;
        this.loopPauseInMilliSeconds = loopPauseInMilliSeconds;
    }

    public String getType() {
        return type;
    }

    /**
     * Both checks are exact and case-sensitive, so "alarm" is neither, and a null type gives
     * false.
     */
    public boolean isAlarm() {
        return "ALARM".equals(type);
    }

    public boolean isTimer() {
        return "TIMER".equals(type);
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public long getScheduledTimeMillis() throws ParseException {
        // Rewrites the offset into the +hhmm form that the pattern's Z reads: a trailing "Z"
        // becomes "+0000", and a trailing "+05:30" becomes "+0530". A null time throws here, which
        // millis catches.
        String time = scheduledTime.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // Locale.US keeps the parsing of digits independent of the device's locale.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time).getTime();
    }

    public List<AlertAsset> getAssets() {
        return assets;
    }

    public List<String> getAssetPlayOrder() {
        return assetPlayOrder;
    }

    public long getLoopCount() {
        return loopCount;
    }

    public long getLoopPauseInMilliSeconds() {
        return loopPauseInMilliSeconds;
    }

    /** Earlier first; an alert whose time can't be read goes last. */
    @Override
    public int compareTo(AvsSetAlertItem other) {
        return Long.compare(millis(this), millis(other));
    }

    private static long millis(AvsSetAlertItem alert) {
        try {
            return alert.getScheduledTimeMillis();
        } catch (ParseException | RuntimeException e) {
            // Long.MAX_VALUE sorts unreadable alerts last, and two unreadable alerts compare
            // equal.
            return Long.MAX_VALUE;
        }
    }
}
