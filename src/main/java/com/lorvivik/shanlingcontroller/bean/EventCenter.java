/*
 * Wraps an int event code with an optional payload of type T; the one-argument constructor leaves
 * the payload null.
 */
package com.lorvivik.shanlingcontroller.bean;

public class EventCenter<T> {
    private T data;
    private int eventCode = -1;

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }
    public EventCenter(int eventCode) {
        this(eventCode,null);
    }
    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }

}
