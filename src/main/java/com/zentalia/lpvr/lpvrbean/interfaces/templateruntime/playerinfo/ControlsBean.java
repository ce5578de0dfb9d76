package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo;

/** A player control (PLAY_PAUSE, PREVIOUS, NEXT …) and whether it can be used. */
public class ControlsBean {
    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
