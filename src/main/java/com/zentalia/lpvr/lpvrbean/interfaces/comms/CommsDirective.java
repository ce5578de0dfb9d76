/*
 * Keeps a token together with a directive's header and payload, storing the given references
 * without change, so a later handler can read the whole directive from one AvsItem.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.comms;

import com.zentalia.lpvr.lpvrbean.LPAVSDirective;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** A directive of the calling interface (SipUserAgent), handed whole to the calling library. */
public class CommsDirective extends AvsItem {
    private final LPAVSDirective.Header header;
    private final LPAVSDirective.Payload payload;

    public CommsDirective(String token, LPAVSDirective.Header header, LPAVSDirective.Payload payload) {
        super(token);
        this.header = header;
        this.payload = payload;
    }

    public LPAVSDirective.Header getHeader() {
        return header;
    }

    public LPAVSDirective.Payload getPayload() {
        return payload;
    }
}
