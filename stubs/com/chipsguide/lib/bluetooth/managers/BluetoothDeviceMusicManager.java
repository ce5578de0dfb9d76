// Stand-in for the chipsguide Bluetooth SDK (vendor code that no registry serves): the music on
// the Actions headset's card, over BluzManager's music manager.
package com.chipsguide.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceMusicManager {

    public interface IBluetoothDeviceMusicManager {
        int getSongSize();

        /** Songs from start (1 is the first) on, at most count of them. */
        void getSongList(int start, int count, OnBluetoothDeviceMusicSongListChangedListener listener);

        void select(int index);

        void play();

        void pause();

        void previous();

        void next();

        void setLoopMode(int mode);

        int getCurrentLoopMode();

        int getCurrentPlayState();

        int getCurrentSongCurrentPosition();

        int getCurrentSongDuration();

        BluetoothDeviceMusicSongEntity getCurrentSong();

        void setOnBluetoothDeviceMusicLoopModeChangedListener(OnBluetoothDeviceMusicLoopModeChangedListener listener);

        void setOnBluetoothDeviceMusicPlayStateChangedListener(OnBluetoothDeviceMusicPlayStateChangedListener listener);

        void setOnBluetoothDeviceMusicSongChangedListener(OnBluetoothDeviceMusicSongChangedListener listener);
    }

    public interface OnBluetoothDeviceMusicSongListChangedListener {
        void onBluetoothDeviceMusicSongListChanged(List<BluetoothDeviceMusicSongEntity> list);
    }

    public interface OnBluetoothDeviceMusicLoopModeChangedListener {
        void onBluetoothDeviceMusicLoopModeChanged(int loopMode);
    }

    public interface OnBluetoothDeviceMusicPlayStateChangedListener {
        void onBluetoothDeviceMusicPlayStateChanged(int playState);
    }

    public interface OnBluetoothDeviceMusicSongChangedListener {
        void onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity song);
    }

    /** The card's music over BluzManager's music manager. */
    static class Card implements IBluetoothDeviceMusicManager {
        private final IMusicManager music;
        private int loopMode;
        private int playState;
        private BluetoothDeviceMusicSongEntity currentSong;
        private OnBluetoothDeviceMusicLoopModeChangedListener loopListener;
        private OnBluetoothDeviceMusicPlayStateChangedListener stateListener;
        private OnBluetoothDeviceMusicSongChangedListener songListener;

        Card(IMusicManager music) {
            this.music = music;
            music.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {
                @Override
                public void onStateChanged(int state) {
                    playState = state;
                    if (stateListener != null) stateListener.onBluetoothDeviceMusicPlayStateChanged(state);
                }

                @Override
                public void onLoopChanged(int loop) {
                    loopMode = loop;
                    if (loopListener != null) loopListener.onBluetoothDeviceMusicLoopModeChanged(loop);
                }
            });
            music.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
                @Override
                public void onChanged(BluzManagerData.MusicEntry entry) {
                    currentSong = new BluetoothDeviceMusicSongEntity(entry.index, name(entry.title, entry.name), entry.artist);
                    if (songListener != null) songListener.onBluetoothDeviceMusicSongChanged(currentSong);
                }
            });
        }

        private static String name(String title, String fileName) {
            return title == null || title.isEmpty() ? fileName : title;
        }

        @Override
        public int getSongSize() {
            return music.getPListSize();
        }

        @Override
        public void getSongList(int start, int count, final OnBluetoothDeviceMusicSongListChangedListener listener) {
            music.getPList(start, start + count - 1, new BluzManagerData.OnPListEntryReadyListener() {
                @Override
                public void onReady(List<BluzManagerData.PListEntry> entries) {
                    List<BluetoothDeviceMusicSongEntity> songs = new ArrayList<>();
                    for (BluzManagerData.PListEntry e : entries) {
                        songs.add(new BluetoothDeviceMusicSongEntity(e.index, name(e.title, e.name), e.artist));
                    }
                    if (listener != null) listener.onBluetoothDeviceMusicSongListChanged(songs);
                }
            });
        }

        @Override
        public void select(int index) {
            music.select(index);
        }

        @Override
        public void play() {
            music.play();
        }

        @Override
        public void pause() {
            music.pause();
        }

        @Override
        public void previous() {
            music.previous();
        }

        @Override
        public void next() {
            music.next();
        }

        @Override
        public void setLoopMode(int mode) {
            music.setLoopMode(mode);
        }

        @Override
        public int getCurrentLoopMode() {
            return loopMode;
        }

        @Override
        public int getCurrentPlayState() {
            return playState;
        }

        @Override
        public int getCurrentSongCurrentPosition() {
            return music.getCurrentPosition();
        }

        @Override
        public int getCurrentSongDuration() {
            return music.getDuration();
        }

        @Override
        public BluetoothDeviceMusicSongEntity getCurrentSong() {
            return currentSong;
        }

        @Override
        public void setOnBluetoothDeviceMusicLoopModeChangedListener(OnBluetoothDeviceMusicLoopModeChangedListener listener) {
            loopListener = listener;
        }

        @Override
        public void setOnBluetoothDeviceMusicPlayStateChangedListener(OnBluetoothDeviceMusicPlayStateChangedListener listener) {
            stateListener = listener;
        }

        @Override
        public void setOnBluetoothDeviceMusicSongChangedListener(OnBluetoothDeviceMusicSongChangedListener listener) {
            songListener = listener;
        }
    }
}
