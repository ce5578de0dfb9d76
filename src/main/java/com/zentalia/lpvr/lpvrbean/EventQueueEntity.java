/*
 * Carries one queued event string with its header name, a long offset, an optional token and an
 * optional AvsSendEventCallback. The constructors set only event, headName and offset. Token and
 * callback stay null until their setters are called, so readers of getCallback must expect null.
 */
package com.zentalia.lpvr.lpvrbean;

import com.zentalia.lpvr.lpvrcallback.AvsSendEventCallback;

public class EventQueueEntity {
    private String event;
    private AvsSendEventCallback callback;
    private String headName;
    private String token;
    private long offset = 0;
    public EventQueueEntity(String event, String headName, long offset) {
        this.event = event;
        this.headName = headName;
        this.offset = offset;
    }

    /**
     * Delegates with an offset of 0, the same as the field's default. Entries built this way
     * cannot be told apart from ones built with an explicit 0.
     */
    public EventQueueEntity(String event, String headName) {
        this(event, headName, 0);
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setCallback(AvsSendEventCallback callback) {
        this.callback = callback;
    }

    public String getHeadName() {
        return headName;
    }

    public String getEvent() {
        return event;
    }

    public String getToken() {
        return token;
    }

    public long getOffset() {
        return offset;
    }

    public AvsSendEventCallback getCallback() {
        return callback;
    }
}
