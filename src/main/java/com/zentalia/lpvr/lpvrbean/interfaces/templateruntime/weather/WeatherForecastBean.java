package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.weather;

import java.util.List;

/** A day of the weather card's forecast. */
public class WeatherForecastBean {
    private ImageBean image;
    private String day;
    private String date;
    private String highTemperature;
    private String lowTemperature;

    public ImageBean getImage() {
        return image;
    }

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public static class ImageBean {
        private List<SourcesBeanXXX> sources;

        public List<SourcesBeanXXX> getSources() {
            return sources;
        }

        /** A size of a forecast day's image, as the current weather's icon has it. */
        public static class SourcesBeanXXX extends CurrentWeatherIconBean.SourcesBeanX {
        }
    }
}
