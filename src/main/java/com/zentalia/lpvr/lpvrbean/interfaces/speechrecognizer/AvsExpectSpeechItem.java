/*
 * Directive item that holds how long to wait for speech and the initiator to pass back.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.speechrecognizer;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;
import com.zentalia.lpvr.lpvrbean.interfaces.context.Initiator;

/** ExpectSpeech: open the microphone again within the timeout, with the initiator it hands on. */
public class AvsExpectSpeechItem extends AvsItem {
    private long timeoutInMilliseconds;
    private Initiator initiator;

    /**
     * The timeout is in milliseconds, so five seconds is 5000. The initiator is stored as the
     * given object, so later edits to it show through getInitiator.
     */
    public AvsExpectSpeechItem(String token, long timeoutInMilliseconds, Initiator initiator) {
        super(token);
        this.timeoutInMilliseconds = timeoutInMilliseconds;
        this.initiator = initiator;
    }

    public long getTimeoutInMilliseconds() {
        return timeoutInMilliseconds;
    }

    public Initiator getInitiator() {
        return initiator;
    }
}
