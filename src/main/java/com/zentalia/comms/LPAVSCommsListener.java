package com.zentalia.comms;

/** What the calling library (SIP user agent) tells the voice client. */
public interface LPAVSCommsListener {
    void onSendEvent(String namespace, String name, String payload);

    void onStateUpdated(SipUserAgentStateInfo state);

    void onAcquireCommunicationsChannelFocus(int channel);

    void onReleaseCommunicationsChannelFocus(int channel);

    void onLogWrite(int level, String message);

    void onNativeCallDial(String number);
}
