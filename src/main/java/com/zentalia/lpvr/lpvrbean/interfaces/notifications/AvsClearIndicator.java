/*
 * Directive item that holds nothing beyond the token it passes to AvsItem.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.notifications;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** ClearIndicator. */
public class AvsClearIndicator extends AvsItem {

    public AvsClearIndicator(String token) {
        super(token);
    }
}
