/*
 * Directive item that carries the token and the new endpoint as one string; getEndpoint returns
 * that string exactly as it was given.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.system;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** SetEndpoint: the voice service's new address. */
public class AvsSetEndpointItem extends AvsItem {
    private String endpoint;

    public AvsSetEndpointItem(String token, String endpoint) {
        super(token);
        this.endpoint = endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
