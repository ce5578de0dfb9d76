// Stand-in for the state the native calling library (libzentalia_comms, which can't be had) hands
// back; its shape is the native side's, and nothing in the app reads into it.
package com.zentalia.comms;

public class SipUserAgentStateContext {
}
