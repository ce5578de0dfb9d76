/*
 * Directive item carrying an absolute volume rather than a change; getVolume returns it exactly as
 * the constructor received it.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.speaker;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** SetVolume: the volume, 0-100. */
public class AvsSetVolumeItem extends AvsItem {
    private long volume;

    public AvsSetVolumeItem(String token, long volume) {
        super(token);
        this.volume = volume;
    }

    public long getVolume() {
        return volume;
    }
}
