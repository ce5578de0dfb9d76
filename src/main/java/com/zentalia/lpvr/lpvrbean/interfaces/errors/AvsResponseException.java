package com.zentalia.lpvr.lpvrbean.interfaces.errors;

import com.zentalia.lpvr.lpvrbean.LPAVSDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** The Exception directive: the voice service could not handle a request. */
public class AvsResponseException extends AvsItem {
    private final LPAVSDirective directive;

    public AvsResponseException(LPAVSDirective directive) {
        super(directive.getPayload() == null ? null : directive.getPayload().getToken());
        this.directive = directive;
    }
}
