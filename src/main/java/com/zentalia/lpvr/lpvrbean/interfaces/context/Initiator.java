package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** What started a voice request (TAP, WAKEWORD, or what an ExpectSpeech directive handed on). */
public class Initiator {
    private String type;
    private InitiatorPayload payload;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public InitiatorPayload getPayload() {
        return payload;
    }

    public void setPayload(InitiatorPayload payload) {
        this.payload = payload;
    }

    public static class InitiatorPayload {
        private String token;
    }
}
