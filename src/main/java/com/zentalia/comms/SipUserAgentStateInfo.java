package com.zentalia.comms;

/** A change of the SIP user agent's state: from and to, the other side's name and the call type. */
public class SipUserAgentStateInfo {
    public int currentSipUserAgentState;
    public int previousSipUserAgentState;
    public String displayName;
    public int callType;
}
