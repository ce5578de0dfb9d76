/*
 * When the ring-tone MediaPlayer finishes preparing, asks the manager's LPAVSPlayer to request
 * audio focus before the tone plays.
 */
package com.zentalia.lpvr.avslib;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;

class CommsPreparedListener implements MediaPlayer.OnPreparedListener{

    LPAVSCommsManager manager;

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onPrepared(MediaPlayer mP) {
        manager.player.requestAudioFocus();
    }
}
