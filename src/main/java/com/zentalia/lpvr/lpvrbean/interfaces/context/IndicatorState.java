/*
 * Context state of the notification indicator, made of the inherited header plus a payload of two
 * flags. Both flags start false, as Java defaults them, until the setters change them.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** The notifications indicator: on, and shown for good. */
public class IndicatorState extends LPAVSContext {
    private final PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private boolean isEnabled;
        private boolean isVisualIndicatorPersisted;

        public void setIsEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public void setIsVisualIndicatorPersisted(boolean isVisualIndicatorPersisted) {
            this.isVisualIndicatorPersisted = isVisualIndicatorPersisted;
        }
    }
}
