/*
 * Holds one directive of the voice service after Gson has read its JSON. A Header names the
 * directive and ties it to a dialog. A single flat Payload carries the fields of every kind of
 * directive, so only the fields of the directive actually received are set; the rest stay null,
 * false or 0. Nested types mirror the JSON objects inside the payload, such as an audio item's
 * stream and its progress report, card titles, list rows and temperatures. All the classes have
 * getters only and are filled by parsing, not by code here.
 */
package com.zentalia.lpvr.lpvrbean;

import com.google.gson.annotations.SerializedName;
import com.zentalia.comms.CommsDeprecated;
import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AlertAsset;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Initiator;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.bodytemplate2.ImageBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo.ContentBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo.ControlsBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.weather.CurrentWeatherIconBean;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.weather.WeatherForecastBean;

import java.util.List;

/**
 * A directive of the voice service as its JSON reads: {"directive": {"header": {...}, "payload":
 * {...}}}. The payload holds the fields of every directive the client handles; each directive
 * fills its own.
 */
public class LPAVSDirective {
    /**
     * Either stays null when the JSON lacks it, so callers check before use.
     */
    private Header header;
    private Payload payload;

    public Header getHeader() {
        return header;
    }

    public Payload getPayload() {
        return payload;
    }

    /** The JSON's outer object. */
    public static class DirectiveWrapper {
        /**
         * Parsing starts at this outer object; the directive itself is its "directive" member, and
         * is null if that member is absent.
         */
        private LPAVSDirective directive;

        public LPAVSDirective getDirective() {
            return directive;
        }
    }

    /**
     * Namespace and name together tell which directive this is; messageId is parsed but has no
     * getter here.
     */
    public static class Header {
        private String namespace;
        private String name;
        private String messageId;
        private String dialogRequestId;

        public String getNamespace() {
            return namespace;
        }

        public String getName() {
            return name;
        }

        public String getDialogRequestId() {
            return dialogRequestId;
        }
    }

    /**
     * A field absent from the JSON stays null, or false or 0 for primitives, so a volume or
     * loopCount of 0 can't be told apart from a missing one.
     */
    public static class Payload {
        private String token;
        private String url;
        private AudioItem audioItem;
        /** ClearQueue names it clearBehavior. */
        @SerializedName(value = "playBehavior", alternate = {"clearBehavior"})
        private String playBehavior;
        private String type;
        /**
         * type, scheduledTime, backgroundAlertAsset, assets, assetPlayOrder and the two loop
         * fields match by name and type what AvsSetAlertItem's constructor takes.
         */
        private String scheduledTime;
        private String backgroundAlertAsset;
        private List<AlertAsset> assets;
        private List<String> assetPlayOrder;
        private long loopCount;
        private long loopPauseInMilliSeconds;
        /**
         * mute and volume are primitives, so a payload without them reads as not muted at volume
         * 0.
         */
        private boolean mute;
        private long volume;
        private long timeoutInMilliseconds;
        private Initiator initiator;
        private String endpoint;
        private boolean persistVisualIndicator;
        private boolean playAudioIndicator;
        private Asset asset;
        private DestinationBean destination;
        private boolean enabled;
        private ContentBean content;
        private List<ControlsBean> controls;
        private String audioItemId;
        /**
         * Title, textField and listItems are plain card text; the weather fields below keep
         * temperatures as Temperature objects holding text.
         */
        private Title title;
        private String textField;
        private List<ListItem> listItems;
        private ImageBean image;
        private CurrentWeatherIconBean currentWeatherIcon;
        private List<WeatherForecastBean> weatherForecast;
        private String currentWeather;
        private String description;
        private Temperature highTemperature;
        private Temperature lowTemperature;
        private String ringToneUrl;
        private CommsDeprecated deprecated;

        /** The directive's token; a Play directive carries it in its audio item's stream. */
        public String getToken() {
            // Falls back to audioItem.stream.token only when the payload has no token of its own
            // and both the audio item and its stream exist. For example, {"audioItem": {"stream":
            // {"token": "t1"}}} gives "t1", while a top-level token is returned whenever it is
            // set.
            return token == null && audioItem != null && audioItem.stream != null ? audioItem.stream.token : token;
        }

        public String getUrl() {
            return url;
        }

        public AudioItem getAudioItem() {
            return audioItem;
        }

        public String getPlayBehavior() {
            return playBehavior;
        }

        public String getType() {
            return type;
        }

        public String getScheduledTime() {
            return scheduledTime;
        }

        public String getBackgroundAlertAsset() {
            return backgroundAlertAsset;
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

        public boolean isMute() {
            return mute;
        }

        public long getVolume() {
            return volume;
        }

        public long getTimeoutInMilliseconds() {
            return timeoutInMilliseconds;
        }

        public Initiator getInitiator() {
            return initiator;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public boolean isPersistVisualIndicator() {
            return persistVisualIndicator;
        }

        public boolean isPlayAudioIndicator() {
            return playAudioIndicator;
        }

        public Asset getAsset() {
            return asset;
        }

        public DestinationBean getDestination() {
            return destination;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public ContentBean getContent() {
            return content;
        }

        public List<ControlsBean> getControls() {
            return controls;
        }

        public String getAudioItemId() {
            return audioItemId;
        }

        public Title getTitle() {
            return title;
        }

        public String getTextField() {
            return textField;
        }

        public List<ListItem> getListItems() {
            return listItems;
        }

        public ImageBean getImage() {
            return image;
        }

        public CurrentWeatherIconBean getCurrentWeatherIcon() {
            return currentWeatherIcon;
        }

        public List<WeatherForecastBean> getWeatherForecast() {
            return weatherForecast;
        }

        public String getCurrentWeather() {
            return currentWeather;
        }

        public String getDescription() {
            return description;
        }

        public Temperature getHighTemperature() {
            return highTemperature;
        }

        public Temperature getLowTemperature() {
            return lowTemperature;
        }

        public String getRingToneUrl() {
            return ringToneUrl;
        }

        public CommsDeprecated getDeprecated() {
            return deprecated;
        }
    }

    /**
     * audioItemId is parsed but has no getter, so only the stream can be reached.
     */
    public static class AudioItem {
        private String audioItemId;
        private Stream stream;

        public Stream getStream() {
            return stream;
        }
    }

    /**
     * The stream's token is read through Payload.getToken, and neither token nor streamFormat has
     * a getter of its own.
     */
    public static class Stream {
        private String url;
        private String streamFormat;
        private long offsetInMilliseconds;
        private String expectedPreviousToken;
        private String token;
        private ProgressReport progressReport;

        public String getUrl() {
            return url;
        }

        public long getOffsetInMilliseconds() {
            return offsetInMilliseconds;
        }

        public String getExpectedPreviousToken() {
            return expectedPreviousToken;
        }

        public ProgressReport getProgressReport() {
            return progressReport;
        }
    }

    /**
     * A missing field reads as 0, the same as a delay or interval given as 0.
     */
    public static class ProgressReport {
        private long progressReportDelayInMilliseconds;
        private long progressReportIntervalInMilliseconds;

        public long getProgressReportDelayInMilliseconds() {
            return progressReportDelayInMilliseconds;
        }

        public long getProgressReportIntervalInMilliseconds() {
            return progressReportIntervalInMilliseconds;
        }
    }

    /** The sound of a notification indicator. */
    public static class Asset {
        private String assetId;
        private String url;

        public String getAssetId() {
            return assetId;
        }

        public String getUrl() {
            return url;
        }
    }

    /** A card's title. */
    public static class Title {
        private String mainTitle;
        private String subTitle;

        public String getMainTitle() {
            return mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    /** A row of a list card. */
    public static class ListItem {
        /**
         * Both texts are parsed but have no getters.
         */
        private String leftTextField;
        private String rightTextField;
    }

    /** A weather card's temperature, as shown ("75°"). */
    public static class Temperature {
        /**
         * Kept as text, not parsed as a number.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }
}
