/*
 * Directive item carrying a signed, relative volume change, so lowering by ten is held as -10;
 * getAdjustment returns it unchanged.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.speaker;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** AdjustVolume: the change of the volume, -100..100. */
public class AvsAdjustVolumeItem extends AvsItem {
    private long adjustment;

    public AvsAdjustVolumeItem(String token, long adjustment) {
        super(token);
        this.adjustment = adjustment;
    }

    public long getAdjustment() {
        return adjustment;
    }
}
