/*
 * Plain data holders and callback interfaces shared by the manager interfaces in this package. The
 * entry classes are mutable records with public fields and no logic. Their strings start null and
 * their numbers zero until whoever builds them fills them in. The listener interfaces carry raw
 * ints, bytes and booleans whose codes are not defined here. The manager interfaces take these
 * listeners through their setters and getters.
 */
package com.actions.ibluz.manager;

import java.util.List;

/**
 * The entries that BluzManager hands to the app and the listeners through which it reports the
 * device's state.
 */
public class BluzManagerData {

    public static class AlarmEntry {
        public String title;
        public int index;
        public boolean state;
        public int hour;
        public int minute;
        /**
         * The array holds seven flags and is allocated with each entry, so a new entry never has a
         * null array. All flags start false.
         */
        public boolean[] repeat = new boolean[7];
        public int ringType;
        public int ringId;
    }

    /**
     * Holds a folder's value, name and mode command. IBluzManager and IAlarmManager return lists
     * of these.
     */
    public static class FolderEntry {
        public int value;
        public String name;
        public int modeCommand;
    }

    /**
     * Passed to OnMusicEntryChangedListener. lyric is only a boolean flag; the entry holds no
     * lyric text.
     */
    public static class MusicEntry {
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;
        public boolean lyric;
        public int index;
    }

    /**
     * Has the same text fields as MusicEntry plus an index, without the lyric flag. Lists of these
     * go to OnPListEntryReadyListener.
     */
    public static class PListEntry {
        public int index;
        public String mimeType;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String genre;
    }

    public static class RadioEntry {
        public int channel;
    }

    /**
     * The two indexes mark where the folder's music begins and ends.
     */
    public static class RemoteMusicFolder {
        public int musicBeginIndex;
        public int musicEndIndex;
        public String name;
    }

    /**
     * Delivered through OnRemoteMusicFoldersStatusListener.onSuccess; the onFail path carries only
     * an int error.
     */
    public static class RemoteMusicFoldersStatus {
        public int showWay;
        public int totalFolderNum;
        public int contentChangeId;
        public String macAddress;
        public int scanStatus;
    }

    public static class RingEntry {
        public int source;
        public String name;
        public int id;
    }

    /**
     * Handed along with OnMessageListener.onDialog. It offers a negative answer, a positive answer
     * or an int result.
     */
    public interface CallbackListener {
        void onNegative();

        void onPositive();

        void onReceive(int result);
    }

    public interface OnManagerReadyListener {
        void onReady();
    }

    /**
     * Takes the same four values as a frame: a command key, two arguments and a payload.
     */
    public interface OnCustomCommandListener {
        void onReady(int cmd, int arg1, int arg2, byte[] data);
    }

    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }

    public interface OnGlobalUIChangedListener {
        void onVolumeChanged(int volume, boolean mute);

        void onBatteryChanged(int battery, boolean charging);

        void onEQChanged(int eq);

        void onModeChanged(int mode);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean inserted);

        void onUhostChanged(boolean inserted);

        void onUSBSoundChanged(boolean inserted);

        void onLineinChanged(boolean inserted);

        void onAntennaChanged(boolean inserted);
    }

    /**
     * The mode arrives as an int and the option as a single byte.
     */
    public interface OnDAEChangedListener {
        void onDAEModeChanged(int mode);

        void onDAEOptionChanged(byte option);
    }

    public interface OnMessageListener {
        void onDialog(int id, int arg, CallbackListener listener);

        void onCancel();

        void onToast(int id);
    }

    public interface OnMusicUIChangedListener {
        void onStateChanged(int state);

        void onLoopChanged(int loop);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnLyricEntryReadyListener {
        void onReady(byte[] lyric);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnRemoteMusicFoldersReadyListener {
        void onReady(List<RemoteMusicFolder> folders);
    }

    public interface OnRemoteMusicFoldersStatusListener {
        void onSuccess(RemoteMusicFoldersStatus status);

        void onFail(int error);
    }

    public interface OnRadioUIChangedListener {
        void onBandChanged(int band);

        void onChannelChanged(int channel);

        void onStateChanged(int state);
    }

    public interface OnScanCompletionListener {
        void onCompletion(List<RadioEntry> radios);
    }

    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnAuxUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnUSoundUIChangedListener {
        void onStateChanged(int state);
    }

    /**
     * The record time comes split into hour, minute and second.
     */
    public interface OnRecordUIChangedListener {
        void onRecordTimeChanged(int hour, int minute, int second);

        void onStateChanged(int state);
    }

    /**
     * flag, id and type match the three ints taken by IAlarmManager.setSnoozeMessage.
     */
    public interface OnSnoozeMessageReadyListener {
        void onReady(int flag, int id, int type);
    }
}
