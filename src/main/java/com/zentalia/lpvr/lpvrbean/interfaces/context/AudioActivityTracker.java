/*
 * Gson-mapped context that reports an interface name and an idle time in milliseconds for each of
 * four channels: dialog, alert, content and communications. PayloadBean holds one bean per
 * channel. Each bean is created with its interface name already filled in and an idle time of
 * zero, so a newly built tracker serializes to a complete payload without further setup.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.context;

import com.google.gson.annotations.SerializedName;

/**
 * The payload is created eagerly, so getPayload returns null only after setPayload has been given
 * null.
 */
public class AudioActivityTracker extends LPAVSContext {

    private PayloadBean payload = new PayloadBean();

    public PayloadBean getPayload() {
        return payload;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    public static class PayloadBean {
        /**
         * All four channel beans are created here, so the getters return usable defaults, and each
         * setter replaces a whole bean rather than editing it.
         */
        private DialogBean dialog = new DialogBean();
        private AlertBean alert = new AlertBean();
        private ContentBean content = new ContentBean();
        private CommunicationsBean communications = new CommunicationsBean();

        public DialogBean getDialog() {
            return dialog;
        }

        public void setDialog(DialogBean dialog) {
            this.dialog = dialog;
        }

        public AlertBean getAlert() {
            return alert;
        }

        public void setAlert(AlertBean alert) {
            this.alert = alert;
        }

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public CommunicationsBean getCommunications() {
            return communications;
        }

        public void setCommunications(CommunicationsBean communications) {
            this.communications = communications;
        }

        public static class CommunicationsBean {
            /**
             * interface : SipUserAgent
             * idleTimeInMilliseconds : 0
             */

            @SerializedName("interface")
            private String interfaceX = "SipUserAgent";
            /**
             * Stays zero until set. Together with the interface name it is the only data this bean
             * serializes.
             */
            private long idleTimeInMilliseconds;

            public String getInterfaceX() {
                return interfaceX;
            }

            public void setInterfaceX(String interfaceX) {
                this.interfaceX = interfaceX;
            }

            public long getIdleTimeInMilliseconds() {
                return idleTimeInMilliseconds;
            }

            public void setIdleTimeInMilliseconds(long idleTimeInMilliseconds) {
                this.idleTimeInMilliseconds = idleTimeInMilliseconds;
            }
        }

        /**
         * Same shape as CommunicationsBean, with only the default interface name differing. The
         * four channel beans share no base type, so a field added to one is not present in the
         * others.
         */
        public static class ContentBean {
            /**
             * interface : AudioPlayer
             * idleTimeInMilliseconds : 0
             */

            @SerializedName("interface")
            private String interfaceX = "AudioPlayer";
            private long idleTimeInMilliseconds;

            public String getInterfaceX() {
                return interfaceX;
            }

            public void setInterfaceX(String interfaceX) {
                this.interfaceX = interfaceX;
            }

            public long getIdleTimeInMilliseconds() {
                return idleTimeInMilliseconds;
            }

            public void setIdleTimeInMilliseconds(long idleTimeInMilliseconds) {
                this.idleTimeInMilliseconds = idleTimeInMilliseconds;
            }
        }

        /**
         * Same layout as the other channel beans, under the alert key of the payload.
         */
        public static class AlertBean {
            /**
             * interface : Alerts
             * idleTimeInMilliseconds : 0
             */

            @SerializedName("interface")
            private String interfaceX = "Alerts";
            private long idleTimeInMilliseconds;

            public String getInterfaceX() {
                return interfaceX;
            }

            public void setInterfaceX(String interfaceX) {
                this.interfaceX = interfaceX;
            }

            public long getIdleTimeInMilliseconds() {
                return idleTimeInMilliseconds;
            }

            public void setIdleTimeInMilliseconds(long idleTimeInMilliseconds) {
                this.idleTimeInMilliseconds = idleTimeInMilliseconds;
            }
        }

        /**
         * Same layout as the other channel beans, under the dialog key of the payload.
         */
        public static class DialogBean {
            /**
             * interface : SpeechSynthesizer
             * idleTimeInMilliseconds : 0
             */

            @SerializedName("interface")
            private String interfaceX = "SpeechSynthesizer";
            private long idleTimeInMilliseconds;

            public String getInterfaceX() {
                return interfaceX;
            }

            public void setInterfaceX(String interfaceX) {
                this.interfaceX = interfaceX;
            }

            public long getIdleTimeInMilliseconds() {
                return idleTimeInMilliseconds;
            }

            public void setIdleTimeInMilliseconds(long idleTimeInMilliseconds) {
                this.idleTimeInMilliseconds = idleTimeInMilliseconds;
            }
        }
    }
}
