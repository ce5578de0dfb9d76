/*
 * Directive item with no payload of its own; only the token goes to AvsItem.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.navigation;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** CancelNavigation. */
public class AvsCancelNavigation extends AvsItem {

    public AvsCancelNavigation(String token) {
        super(token);
    }
}
