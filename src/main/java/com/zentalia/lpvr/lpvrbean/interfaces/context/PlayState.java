package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** The state of the audio player or of the speech: what plays (its token), where, and how. */
public class PlayState extends LPAVSContext {
    private final PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private String token = "";
        private long offsetInMilliseconds;
        private String playerActivity = "IDLE";

        public void setToken(String token) {
            this.token = token;
        }

        public void setOffsetInMilliseconds(long offsetInMilliseconds) {
            this.offsetInMilliseconds = offsetInMilliseconds;
        }

        public void setPlayerActivity(String playerActivity) {
            this.playerActivity = playerActivity;
        }
    }
}
