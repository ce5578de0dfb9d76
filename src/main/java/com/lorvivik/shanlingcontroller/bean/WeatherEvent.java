/*
 * Carries one weather template payload as an event object, held in a single mutable field with a
 * getter and setter.
 */
package com.lorvivik.shanlingcontroller.bean;

import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSWeatherTemplate;

public class WeatherEvent {
    private LPAVSWeatherTemplate weatherTemplate;

    public WeatherEvent(LPAVSWeatherTemplate weatherTemplate) {
        this.weatherTemplate = weatherTemplate;
    }

    public LPAVSWeatherTemplate getWeatherTemplate() {
        return weatherTemplate;
    }

    public void setWeatherTemplate(LPAVSWeatherTemplate weatherTemplate) {
        this.weatherTemplate = weatherTemplate;
    }
}
