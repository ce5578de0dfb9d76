/*
 * Directive item that passes the token to AvsItem and keeps a single flag; isEnabled returns true
 * when do-not-disturb is to be turned on.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.donotdisturb;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** SetDoNotDisturb: on or off. */
public class AvsSetDoNotDisturb extends AvsItem {
    private boolean enabled;

    public AvsSetDoNotDisturb(String token, boolean enabled) {
        super(token);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
