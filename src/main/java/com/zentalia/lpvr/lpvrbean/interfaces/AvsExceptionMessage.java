/*
 * Reads an error body of the voice service and exposes only its payload's code; the description is
 * parsed but has no getter.
 */
package com.zentalia.lpvr.lpvrbean.interfaces;

/** The voice service's refusal ({"payload": {"code": "UNAUTHORIZED_REQUEST_EXCEPTION", …}}). */
public class AvsExceptionMessage {
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private String code;
        private String description;

        public String getCode() {
            return code;
        }
    }
}
