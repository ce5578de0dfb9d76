/*
 * Weather card set once in its constructor: six texts, the icon for the weather now, and a list of
 * LPAVSWeatherForecast days.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

import java.util.List;

/** The weather card: place and date, the weather now with its icon, high, low and the forecast. */
public class LPAVSWeatherTemplate extends LPAVSMessage {
    /**
     * Temperatures stay strings as given. The description has no getter.
     */
    private final String mainTitle, subTitle, currentWeather, description, highTemperature, lowTemperature;
    private final LPAVSImage currentWeatherIcon;
    private final List<LPAVSWeatherForecast> forecastArray;

    /**
     * The parameters do not follow the field order. The icon comes fourth, between currentWeather
     * and description, so a caller counting the string arguments must skip over it.
     */
    public LPAVSWeatherTemplate(String mainTitle, String subTitle, String currentWeather, LPAVSImage currentWeatherIcon, String description,
                                String highTemperature, String lowTemperature, List<LPAVSWeatherForecast> forecastArray) {
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
        this.currentWeather = currentWeather;
        this.currentWeatherIcon = currentWeatherIcon;
        this.description = description;
        this.highTemperature = highTemperature;
        this.lowTemperature = lowTemperature;
        this.forecastArray = forecastArray;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCurrentWeather() {
        return currentWeather;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made to it change the card.
     */
    public List<LPAVSWeatherForecast> getForecastArray() {
        return forecastArray;
    }
}
