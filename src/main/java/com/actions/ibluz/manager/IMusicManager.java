/*
 * Music playback control. It gives position and duration, play, pause, next and previous commands,
 * loop mode and selection. The play list, the remote music folders and the lyric arrive through
 * listeners rather than return values.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;

public interface IMusicManager {
    int getCurrentPosition();

    int getDuration();

    void getLyric(OnLyricEntryReadyListener listener);

    /**
     * start and end bound the range requested. The entries arrive as one list through the
     * listener.
     */
    void getPList(int start, int end, OnPListEntryReadyListener listener);

    int getPListSize();

    void getRemoteMusicFolders(int start, int end, OnRemoteMusicFoldersReadyListener listener);

    void getRemoteMusicFoldersStatus(OnRemoteMusicFoldersStatusListener listener);

    void next();

    void pause();

    void play();

    void previous();

    void select(int index);

    void setLoopMode(int mode);

    void setOnMusicEntryChangedListener(OnMusicEntryChangedListener listener);

    void setOnMusicUIChangedListener(OnMusicUIChangedListener listener);

    /**
     * The indexes are passed as an array of shorts.
     */
    void setPList(short[] indexes);
}
