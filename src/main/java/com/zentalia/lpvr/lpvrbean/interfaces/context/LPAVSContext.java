package com.zentalia.lpvr.lpvrbean.interfaces.context;

/** A state the voice service is told of with each event that carries the context. */
public abstract class LPAVSContext {
    private final Header header = new Header();

    public Header getHeader() {
        return header;
    }

    public static class Header {
        private String namespace;
        private String name;
        private String payloadVersion;

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPayloadVersion(String payloadVersion) {
            this.payloadVersion = payloadVersion;
        }
    }
}
