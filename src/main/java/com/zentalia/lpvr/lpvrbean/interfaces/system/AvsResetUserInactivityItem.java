/*
 * Directive item with no payload fields; all it holds is the token given to AvsItem.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.system;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** ResetUserInactivity. */
public class AvsResetUserInactivityItem extends AvsItem {

    public AvsResetUserInactivityItem(String token) {
        super(token);
    }
}
