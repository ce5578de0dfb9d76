package com.lorvivik.shanlingcontroller.music.player;

import android.os.Binder;

/** The binder of the player service: the service itself, in this process. */
public class IMusicServiceStub extends Binder {
    private final MusicPlayerService service;

    public IMusicServiceStub(MusicPlayerService service) {
        this.service = service;
    }

    public MusicPlayerService getService() {
        return service;
    }
}
