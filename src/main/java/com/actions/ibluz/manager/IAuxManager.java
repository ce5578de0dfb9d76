/*
 * Mutes the AUX input and registers the listener for its state.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnAuxUIChangedListener;

public interface IAuxManager {
    void mute();

    void setOnAuxUIChangedListener(OnAuxUIChangedListener listener);
}
