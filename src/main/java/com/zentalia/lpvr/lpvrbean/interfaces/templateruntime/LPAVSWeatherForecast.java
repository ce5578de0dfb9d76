/*
 * One forecast day with its texts and image, all set once in the constructor.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** A day of the weather card's forecast. */
public class LPAVSWeatherForecast {
    /**
     * Temperatures are kept as strings exactly as given, so "21" and "21°" stay different and
     * nothing is parsed. The date has no getter.
     */
    private final String date, day, highTemperature, lowTemperature;
    private final LPAVSImage image;

    public LPAVSWeatherForecast(String date, String day, String highTemperature, String lowTemperature, LPAVSImage image) {
        this.date = date;
        this.day = day;
        this.highTemperature = highTemperature;
        this.lowTemperature = lowTemperature;
        this.image = image;
    }

    public String getDay() {
        return day;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public LPAVSImage getImage() {
        return image;
    }
}
