/*
 * Context state of alerts: the header comes from LPAVSContext and the payload holds two lists of
 * alert items. Both lists start empty, and each setter stores the given list itself rather than a
 * copy, so later edits by the caller show up here.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.context;

import com.zentalia.lpvr.lpvrbean.interfaces.alerts.AvsSetAlertItem;
import java.util.ArrayList;
import java.util.List;

/** The alerts set and those sounding now. */
public class AlertsState extends LPAVSContext {
    private final PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public static class PayloadBean {
        private List<AvsSetAlertItem> allAlerts = new ArrayList<>();
        private List<AvsSetAlertItem> activeAlerts = new ArrayList<>();

        public void setAllAlerts(List<AvsSetAlertItem> allAlerts) {
            this.allAlerts = allAlerts;
        }

        public void setActiveAlerts(List<AvsSetAlertItem> activeAlerts) {
            this.activeAlerts = activeAlerts;
        }
    }
}
