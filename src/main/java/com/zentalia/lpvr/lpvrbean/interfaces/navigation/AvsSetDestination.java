/*
 * Directive item that pairs the token with a destination. getDestinationBean returns the stored
 * object itself, and its fields are public, so a change made there changes this item too.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.navigation;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;
import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.DestinationBean;

/** SetDestination: where to navigate to. */
public class AvsSetDestination extends AvsItem {
    private DestinationBean destinationBean;

    public AvsSetDestination(String token, DestinationBean destinationBean) {
        super(token);
        this.destinationBean = destinationBean;
    }

    public DestinationBean getDestinationBean() {
        return destinationBean;
    }
}
