/*
 * Device-wide settings: volume and its maximum, mute, EQ mode and parameters, mode, system time
 * and transfer mode, plus the listeners for UI changes, hotplug events and messages.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMessageListener;

import java.util.Calendar;

public interface IGlobalManager {
    int getMaxVolume();

    void setEQMode(int mode);

    void setEQParam(int[] values);

    void setMode(int mode);

    void setVolume(int volume);

    void switchMute();

    /**
     * Overloaded: it is called with no argument or with a given Calendar.
     */
    void setSystemTime();

    void setSystemTime(Calendar calendar);

    void setTransferMode(int mode);

    void setOnGlobalUIChangedListener(OnGlobalUIChangedListener listener);

    void setOnHotplugChangedListener(OnHotplugChangedListener listener);

    void setOnMessageListener(OnMessageListener listener);
}
