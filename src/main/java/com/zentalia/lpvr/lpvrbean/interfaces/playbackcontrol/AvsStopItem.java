/*
 * Directive item with no fields of its own; only its token is passed to AvsItem.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.playbackcontrol;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** Stop the audio player. */
public class AvsStopItem extends AvsItem {

    public AvsStopItem(String token) {
        super(token);
    }
}
