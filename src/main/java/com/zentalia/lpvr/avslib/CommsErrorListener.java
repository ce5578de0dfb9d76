/*
 * Logs any error from the ring-tone MediaPlayer and returns true, so the player treats the error
 * as handled.
 */
package com.zentalia.lpvr.avslib;

import android.media.MediaPlayer;

import com.zentalia.lpvrlog.PrintLogsUtil;

class CommsErrorListener implements MediaPlayer.OnErrorListener{

    @Override
    public boolean onError(MediaPlayer mP, int what, int extra) {
        PrintLogsUtil.e("LPAVSCommsManager" ,"comms Ring play error...");
        return true;
    }
}
