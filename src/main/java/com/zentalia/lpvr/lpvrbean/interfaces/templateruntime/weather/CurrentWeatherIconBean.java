/*
 * Icon sources in several sizes, each with a normal and a dark-background address and a pixel
 * size.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.weather;

import java.util.List;

/** The weather card's icon of the weather now, in its sizes. */
public class CurrentWeatherIconBean {
    private List<SourcesBeanX> sources;

    public List<SourcesBeanX> getSources() {
        return sources;
    }

    /**
     * WeatherForecastBean.ImageBean.SourcesBeanXXX extends this class, so forecast images share
     * these fields and getters. Width and height are 0 when never set.
     */
    public static class SourcesBeanX {
        private String url;
        private String darkBackgroundUrl;
        private int widthPixels;
        private int heightPixels;

        public String getUrl() {
            return url;
        }

        public String getDarkBackgroundUrl() {
            return darkBackgroundUrl;
        }

        public int getWidthPixels() {
            return widthPixels;
        }

        public int getHeightPixels() {
            return heightPixels;
        }
    }
}
