package com.zentalia.lpvr.lpvrbean.interfaces.alerts;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** DeleteAlert: the alert of this token. */
public class AvsDeleteAlertItem extends AvsItem {

    public AvsDeleteAlertItem(String token) {
        super(token);
    }
}
