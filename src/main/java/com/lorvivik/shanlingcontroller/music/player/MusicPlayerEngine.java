/*
 * Wraps one MediaPlayer at a time for MusicPlayerService. setDataSource resets the player and
 * prepares it asynchronously; onPrepared then seeks to a CUE start if there is one and starts
 * playback. initialized means a source was accepted, and prepared means onPrepared has run; start,
 * pause, seek, position and duration do nothing or return 0 until prepared. On a player error the
 * MediaPlayer is released and replaced by a new one with the same listeners. setHandler must be
 * called before any message can reach the service.
 */
package com.lorvivik.shanlingcontroller.music.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Plays one file on Android's MediaPlayer for the service, starting by itself once prepared (a CUE
 * track from its start time), and tells the service's handler: PLAYER_PREPARED,
 * TRACK_PLAY_ENDED, TRACK_PLAY_ERROR, PREPARE_ASYNC_UPDATE (obj: Integer percent) and
 * RELEASE_WAKELOCK after holding the wake lock through a track's end.
 */
public class MusicPlayerEngine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Held weakly so the engine does not keep a destroyed service alive; the service may be gone
     * by the time onCompletion runs.
     */
    private final WeakReference<MusicPlayerService> service;
    /**
     * Replaced in onError, and unusable after release.
     */
    private MediaPlayer player = new MediaPlayer();
    private Handler handler;
    private boolean initialized;
    private boolean prepared;
    /**
     * 0 for a plain file. onPrepared seeks only when this is above 0, so a CUE track that starts
     * at 0 plays from the file's start.
     */
    private int cueStartMs;

    public MusicPlayerEngine(MusicPlayerService service) {
        this.service = new WeakReference<>(service);
        listen(player);
    }

    private void listen(MediaPlayer mp) {
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Loads the file and starts it when prepared; a CUE track (isCue) starts at startMs. */
    public void setDataSource(String path, boolean isCue, int startMs) {
        prepared = false;
        cueStartMs = isCue ? startMs : 0;
        try {
            // reset returns the player to idle, so a new source can be set whatever state the
            // player was in.
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
            // Means only that the source was accepted; preparing can still fail later through
            // onError.
            initialized = true;
        } catch (Exception e) {
            initialized = false;
            if (handler != null) handler.sendEmptyMessage(MusicPlayerService.TRACK_PLAY_ERROR);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (prepared) player.start();
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    public void stop() {
        if (prepared) player.stop();
        // After stop, the MediaPlayer needs a new source from setDataSource before it can play
        // again.
        prepared = false;
        initialized = false;
    }

    public void release() {
        player.release();
        prepared = false;
        initialized = false;
    }

    public void seek(long ms) {
        // Positions count from the start of the file, not from the start of a CUE track.
        if (prepared) player.seekTo((int) ms);
    }

    /** The position in ms, from the start of the file. */
    public long position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long duration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // For a CUE track with a cueStartMs of 185000, playback begins 3:05 into the shared file.
        if (cueStartMs > 0) mp.seekTo(cueStartMs);
        mp.start();
        if (handler != null) handler.sendEmptyMessage(MusicPlayerService.PLAYER_PREPARED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MusicPlayerService s = service.get();
        // Holds the wake lock for at most 30 s while the handler works through TRACK_PLAY_ENDED.
        // RELEASE_WAKELOCK is queued after it, and the timeout frees the lock if that message is
        // never handled.
        if (s != null && s.mWakeLock != null) s.mWakeLock.acquire(30000);
        if (handler != null) {
            handler.sendEmptyMessage(MusicPlayerService.TRACK_PLAY_ENDED);
            handler.sendEmptyMessage(MusicPlayerService.RELEASE_WAKELOCK);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        initialized = false;
        prepared = false;
        // A MediaPlayer in the error state is replaced rather than reset, and listen gives the new
        // one the same audio attributes and callbacks.
        player.release();
        player = new MediaPlayer();
        listen(player);
        if (handler != null) handler.sendEmptyMessage(MusicPlayerService.TRACK_PLAY_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (handler != null) handler.obtainMessage(MusicPlayerService.PREPARE_ASYNC_UPDATE, percent).sendToTarget();
    }
}
