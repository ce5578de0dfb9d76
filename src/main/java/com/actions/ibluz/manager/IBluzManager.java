/*
 * The entry point of a device session. It carries custom commands and custom data in both
 * directions and has a getter for each mode manager, each taking a ready listener. It also gives
 * the music folder list, checks for features and content changes, and handles foreground state and
 * release.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomDataListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;

import java.util.List;

public interface IBluzManager {
    void addOnCustomDataListener(OnCustomDataListener listener);

    boolean removeOnCustomDataListener(OnCustomDataListener listener);

    /**
     * The deprecated single-listener form. addOnCustomDataListener and removeOnCustomDataListener
     * form the pair beside it, and the remove call reports a boolean.
     */
    @Deprecated
    void setOnCustomDataListener(OnCustomDataListener listener);

    void setOnCustomCommandListener(OnCustomCommandListener listener);

    void sendCustomCommand(int key, int arg1, int arg2, byte[] data);

    void sendCustomData(byte[] data);

    IAlarmManager getAlarmManager(OnManagerReadyListener listener);

    IAuxManager getAuxManager(OnManagerReadyListener listener);

    IMusicManager getMusicManager(OnManagerReadyListener listener);

    IRadioManager getRadioManager(OnManagerReadyListener listener);

    IRecordManager getRecordManager(OnManagerReadyListener listener);

    IUSoundManager getUSoundManager(OnManagerReadyListener listener);

    List<FolderEntry> getMusicFolderList();

    boolean isContentChanged();

    boolean isFeatureSupport(int feature);

    void setForeground(boolean foreground);

    void release();
}
