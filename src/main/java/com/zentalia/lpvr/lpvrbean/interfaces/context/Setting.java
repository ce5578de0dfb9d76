package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** The device's locale as the SettingsUpdated event names it. */
public class Setting {
    private final String key = "locale";
    private final String value;

    public Setting(String locale) {
        this.value = locale;
    }
}
