/*
 * Carries one player-info payload as an event object; AlexaMusicActivity subscribes to it as a
 * sticky event and skips it when the wrapped info is null.
 */
package com.lorvivik.shanlingcontroller.bean;

import com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.LPAVSRenderPlayerInfo;

public class AlexaPlayInfoEvent {

    private LPAVSRenderPlayerInfo playerInfo;

    public AlexaPlayInfoEvent(LPAVSRenderPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    public LPAVSRenderPlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(LPAVSRenderPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }
}
