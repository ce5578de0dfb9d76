package com.zentalia.lpvr.lpvrlistener;

/** The app coming to the foreground or going to the background. */
public interface AppStateListener {
    void onForeground();

    void onBackground();
}
