/*
 * Maps the calling library's integer result codes to constants; success is 0.
 */
package com.zentalia.comms;

/** The calling library's result codes. */
public enum AlexaCommsErrorCode {
    AC_SUCCESS(0);

    private final int value;

    AlexaCommsErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
