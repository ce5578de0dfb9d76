/*
 * Creates one MediaSessionCompat, active from construction, that forwards the system's transport
 * commands to the player service reached through the stub. The session shows only what it was last
 * given, so the song's tags and the play state change only through updateMetaData and
 * updatePlaybackState. The callbacks run on the given handler's thread. release detaches the
 * callback before it deactivates and releases the session.
 */
package com.lorvivik.shanlingcontroller.music.player;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lorvivik.shanlingcontroller.bean.Music;

/**
 * The media session of the player: shows the song and its state to the system (lock screen,
 * headset buttons) and carries the system's play, pause, skip and seek to the service.
 */
public class MediaSessionManager {
    /**
     * Every command the callback handles has its action in this mask; an action left out would not
     * be offered to the system.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO;
    private final IMusicServiceStub stub;
    private final MediaSessionCompat session;

    public MediaSessionManager(IMusicServiceStub stub, Context context, Handler handler) {
        this.stub = stub;
        session = new MediaSessionCompat(context, "MusicPlayerService");
        // Lets the session receive headset media buttons and the system's transport controls.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Skip and seek pass false to the service, the same flag that PlayManager passes.
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                stub.getService().play();
            }

            @Override
            public void onPause() {
                stub.getService().pause();
            }

            @Override
            public void onSkipToNext() {
                stub.getService().next(false);
            }

            @Override
            public void onSkipToPrevious() {
                stub.getService().prev(false);
            }

            @Override
            public void onSeekTo(long pos) {
                stub.getService().seekTo(pos, false);
            }
        }, handler);
        session.setActive(true);
    }

    public void updateMetaData(Music music) {
        // A null song clears the tags the system shows.
        if (music == null) {
            session.setMetadata(null);
            return;
        }
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, music.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, music.getAlbum())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, music.getDuration())
                .build());
    }

    public void updatePlaybackState() {
        MusicPlayerService service = stub.getService();
        // Anything that is not playing, including a file not yet prepared, is reported as paused.
        // Speed 1 lets the system move the shown position forward by itself between updates.
        int state = service.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        session.setPlaybackState(new PlaybackStateCompat.Builder().setActions(ACTIONS)
                .setState(state, service.getCurrentPosition(), 1f).build());
    }

    public MediaSessionCompat.Token getMediaSession() {
        return session.getSessionToken();
    }

    public void release() {
        // Clears the callback first, so no command reaches the service during teardown; the
        // session cannot be used afterwards.
        session.setCallback(null);
        session.setActive(false);
        session.release();
    }
}
