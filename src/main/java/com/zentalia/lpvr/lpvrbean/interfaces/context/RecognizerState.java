package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** The speech recognizer's state: the wake word it listens for. */
public class RecognizerState extends LPAVSContext {
    private final PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private String wakeword = "ALEXA";

        public void setWakeword(String wakeword) {
            this.wakeword = wakeword;
        }
    }
}
