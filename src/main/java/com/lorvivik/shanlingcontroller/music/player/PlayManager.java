/*
 * Holds the bound MusicPlayerService in one static field that every screen shares. bindToService
 * starts the service and then binds with flag 0, which does not create it. The connection sets the
 * field when the binder arrives and clears it when the connection is lost. Android calls
 * onServiceDisconnected only on a lost connection, so unbinding leaves the field set. While the
 * field is null, each call does nothing or returns null, "", false or an empty list.
 */
package com.lorvivik.shanlingcontroller.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvivik.shanlingcontroller.bean.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' way to the player service: binds it, and passes each call to it while it is bound.
 */
public class PlayManager {
    /**
     * Null until the first connection. Binding is asynchronous, so calls made right after
     * bindToService still see null.
     */
    private static MusicPlayerService service;

    /** What a screen holds while it keeps the service bound. */
    public static class ServiceToken {
        final Context context;
        final ServiceConnection connection;

        ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /** Starts the player service and binds it while the owner (a screen) is open. */
    public static ServiceToken bindToService(Context context, Context owner) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, MusicPlayerService.class);
        // Starting the service before binding keeps it running after the last screen unbinds.
        app.startService(intent);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast works because the binder is the service's own IMusicServiceStub object
                // in this process.
                service = ((IMusicServiceStub) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Returns null when binding fails; unbindFromService accepts that null.
        return app.bindService(intent, connection, 0) ? new ServiceToken(app, connection) : null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
        }
    }

    public static Music getPlayingMusic() {
        return service == null ? null : service.getPlayingMusic();
    }

    /** The mid of the song playing, "" when none. */
    public static String getPlayingId() {
        // A missing service and a null id both become "", so callers can compare the id without a
        // null check.
        String id = service == null ? null : service.getAudioId();
        return id == null ? "" : id;
    }

    /**
     * Passes the list, the starting position and the id to the service unchanged.
     */
    public static void play(int position, List<Music> list, String id) {
        if (service != null) service.play(list, position, id);
    }

    public static void play(int position) {
        if (service != null) service.playMusic(position);
    }

    public static void playPause() {
        if (service != null) service.playPause();
    }

    public static void pause() {
        if (service != null) service.pause();
    }

    public static void next() {
        if (service != null) service.next(false);
    }

    public static void prev() {
        if (service != null) service.prev(false);
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static void seekTo(int ms) {
        if (service != null) service.seekTo(ms, false);
    }

    /** The queue itself, so changes to it are the player's. */
    public static List<Music> getPlayList() {
        // With no service this is a new empty list, so changes made to it are lost.
        return service == null ? new ArrayList<Music>() : service.getPlayQueue();
    }

    public static void addMusicToPlayList(Music music) {
        if (service != null) service.addMusicToplayList(music);
    }

    public static void nextPlay(Music music) {
        if (service != null) service.nextPlay(music);
    }

    public static void removeFromQueue(int position) {
        if (service != null) service.removeFromQueue(position);
    }

    public static void removeMusicFromQueue(Music music) {
        if (service != null) service.removeMusicFromQueue(music);
    }

    public static void clearQueue() {
        if (service != null) service.clearQueue();
    }
}
