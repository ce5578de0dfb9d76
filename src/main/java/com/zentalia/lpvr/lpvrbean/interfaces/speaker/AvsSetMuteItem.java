/*
 * Directive item with one flag: isMute returns true when the speaker should be muted and false
 * when it should be unmuted.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.speaker;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** SetMute. */
public class AvsSetMuteItem extends AvsItem {
    private boolean mute;

    public AvsSetMuteItem(String token, boolean mute) {
        super(token);
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }
}
