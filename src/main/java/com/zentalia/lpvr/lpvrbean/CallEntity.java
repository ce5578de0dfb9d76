package com.zentalia.lpvr.lpvrbean;

/** The other side of a call. */
public class CallEntity {
    private final String name;

    public CallEntity(String name) {
        this.name = name;
    }
}
