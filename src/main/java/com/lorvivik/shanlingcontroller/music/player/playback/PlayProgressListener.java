package com.lorvivik.shanlingcontroller.music.player.playback;

public interface PlayProgressListener {
    /**
     * Called when progress updates.
     */
    public void onProgressUpdate(long position, long duration);

    /**
     * Called when play occur exception.
     */
    public void onPlayErro();
}
