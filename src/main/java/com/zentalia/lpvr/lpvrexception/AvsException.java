package com.zentalia.lpvr.lpvrexception;

/** A directive or answer of the voice service that can't be read. */
public class AvsException extends RuntimeException {
    public AvsException(String message) {
        super(message);
    }
}
