/*
 * Start, pause and stop commands for recording, and the listener for record time and state.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;

public interface IRecordManager {
    void recPause();

    void recStart();

    void recStop();

    void setOnRecordUIChangedListener(OnRecordUIChangedListener listener);
}
