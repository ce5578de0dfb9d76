package com.zentalia.comms;

import com.zentalia.lpvr.lpvrbean.CallEntity;

/** The app's view of a call: none, calling out, in a call, or called. */
public interface LPAVSCallTypeStateListener {
    void onLPAVSCallTypeNone();

    void onLPAVSCallTypeOutbounding(CallEntity call);

    void onLPAVSCallTypeActive(CallEntity call);

    void onLPAVSCallTypeInbounding(CallEntity call);
}
