/*
 * Alarm control. The alarm, ring folder and ring lists are returned directly, the snooze message
 * comes back through a listener, and the other calls change alarms or their state.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnSnoozeMessageReadyListener;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.util.List;

public interface IAlarmManager {
    List<AlarmEntry> getList();

    List<FolderEntry> getRingFolderList();

    List<RingEntry> getRingList();

    void getSnoozeMessage(OnSnoozeMessageReadyListener listener);

    void off();

    void remove(AlarmEntry entry);

    void removeAll();

    void set(AlarmEntry entry);

    void setOnAlarmUIChangedListener(OnAlarmUIChangedListener listener);

    /**
     * Takes the same three values that OnSnoozeMessageReadyListener reports.
     */
    void setSnoozeMessage(int flag, int id, int type);

    void snooze();
}
