package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo;

/** A player control (PLAY_PAUSE, PREVIOUS, NEXT …): shown and selected. */
public class ControlsBean {
    private String type;
    private String name;
    private boolean enabled;
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }
}
