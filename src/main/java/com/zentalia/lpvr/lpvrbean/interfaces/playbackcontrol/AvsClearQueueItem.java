/*
 * Directive item that holds the queue's clear behavior as a plain string.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.playbackcontrol;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** ClearQueue: CLEAR_ENQUEUED or CLEAR_ALL. */
public class AvsClearQueueItem extends AvsItem {
    private String clearBehavior;

    /**
     * Unlike the other items, the behavior comes before the token, and both are strings, so the
     * argument order matters.
     */
    public AvsClearQueueItem(String clearBehavior, String token) {
        super(token);
        this.clearBehavior = clearBehavior;
    }

    public String getClearBehavior() {
        return clearBehavior;
    }
}
