/*
 * Play, pause, next and previous commands for this mode, and the listener for its state changes.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnUSoundUIChangedListener;

public interface IUSoundManager {
    void next();

    void pause();

    void play();

    void previous();

    void setOnUSoundUIChangedListener(OnUSoundUIChangedListener listener);
}
