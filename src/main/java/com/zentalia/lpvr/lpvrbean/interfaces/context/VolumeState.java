/*
 * Context state of the speaker, made of the inherited header and a payload that starts at volume
 * 50, unmuted. setVolume stores the number as given, so callers keep it in range.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** The speaker's volume (0-100) and whether it is muted. */
public class VolumeState extends LPAVSContext {
    private final PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private long volume = 50;
        private boolean muted;

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }
    }
}
