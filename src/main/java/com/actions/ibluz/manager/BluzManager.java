/*
 * Mirrors the state of a connected device on the app side and hands out per-mode sub-managers, all
 * sharing one BluzProtocol built from the device's IO. Construction asks for the supported-feature
 * mask and, if bit 4 is set, the music folder list; a worker thread waits on two latches for these
 * and then starts polling and fires the ready callback. Polling runs on the Handler: pollTask
 * sends a full-status request, the reply passes through the update methods, which compare each
 * value with a cached field and call listeners only on change, and then the next poll is
 * scheduled. pollTimeoutTask resends when replies stop and disconnects the device after too many
 * misses. The inner manager classes read and write the outer cached fields and listeners directly,
 * and a registered ready listener is cleared after its first call.
 */
package com.actions.ibluz.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import bluz.protocol.BluzProtocol;
import bluz.protocol.Protocol.AlarmInfo;
import bluz.protocol.Protocol.AlarmListener;
import bluz.protocol.Protocol.ByteArrayListener;
import bluz.protocol.Protocol.CommandBuffer;
import bluz.protocol.Protocol.CommandListener;
import bluz.protocol.Protocol.ConfigBuffer;
import bluz.protocol.Protocol.ControlBlock;
import bluz.protocol.Protocol.DataBlock;
import bluz.protocol.Protocol.DataBlockListener;
import bluz.protocol.Protocol.ExtendedInfo;
import bluz.protocol.Protocol.FileInfo;
import bluz.protocol.Protocol.FileInfoListener;
import bluz.protocol.Protocol.FolderInfo2;
import bluz.protocol.Protocol.FolderInfoListener;
import bluz.protocol.Protocol.FolderRecord;
import bluz.protocol.Protocol.FolderRecordListener;
import bluz.protocol.Protocol.FoldersStatusInfo;
import bluz.protocol.Protocol.FoldersStatusListener;
import bluz.protocol.Protocol.FullStatusListener;
import bluz.protocol.Protocol.GlobalStatus;
import bluz.protocol.Protocol.ItemIndex;
import bluz.protocol.Protocol.ItemIndexListener;
import bluz.protocol.Protocol.PlaybackStatus;
import bluz.protocol.Protocol.PlayerSettings;
import bluz.protocol.Protocol.PlayerState;
import bluz.protocol.Protocol.PlayerStateListener;
import bluz.protocol.Protocol.RawDataListener;
import bluz.protocol.Protocol.ShortHeader;
import bluz.protocol.Protocol.SmallHeader;
import bluz.protocol.Protocol.StatusCode;
import bluz.protocol.Protocol.StatusCodeListener;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.CallbackListener;
import com.actions.ibluz.manager.BluzManagerData.FolderEntry;
import com.actions.ibluz.manager.BluzManagerData.MusicEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnAuxUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomCommandListener;
import com.actions.ibluz.manager.BluzManagerData.OnCustomDataListener;
import com.actions.ibluz.manager.BluzManagerData.OnDAEChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnGlobalUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnHotplugChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnLyricEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnMessageListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicEntryChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnMusicUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnPListEntryReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRecordUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnRemoteMusicFoldersStatusListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.OnSnoozeMessageReadyListener;
import com.actions.ibluz.manager.BluzManagerData.OnUSoundUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.PListEntry;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFolder;
import com.actions.ibluz.manager.BluzManagerData.RemoteMusicFoldersStatus;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

public class BluzManager implements IBluzManager, IGlobalManager {
    /**
     * Indexed by the type code the device sends; mimeType() returns an empty string for codes
     * outside 0 to 6, and codes 5 and 6 give MP3, the same as code 0.
     */
    private static String[] mimeTypes = new String[]{
            "MP3", "WMA", "WAV", "FLAC", "APE", "MP3", "MP3",
    };
    /**
     * Indexed by the encoding flag that comes with each string; charsetName() falls back to UTF-8
     * outside 0 to 3. "ANSI" is not a Java charset name, so decodeString replaces it with one
     * chosen from the default locale.
     */
    private static String[] charsetNames = new String[]{
            "ANSI", "UTF-16LE", "UTF-16BE", "UTF-8",
    };
    /**
     * Milliseconds from a handled status reply to the next request. The field is static, so
     * setStateSyncInterval changes the interval for every instance in the process.
     */
    private static int stateSyncInterval = 400;
    /**
     * A copy-on-write set lets the protocol callback iterate while listeners are added or removed,
     * and adding the same listener twice keeps one copy.
     */
    protected final Set<OnCustomDataListener> onCustomDataListeners = new CopyOnWriteArraySet<>();
    private BluzProtocol protocol;
    private IBluzDevice device;
    private OnGlobalUIChangedListener globalUIListener = null;
    private OnDAEChangedListener daeListener = null;
    private OnManagerReadyListener readyListener = null;
    private OnHotplugChangedListener hotplugListener = null;
    private OnMessageListener messageListener = null;
    private OnCustomCommandListener customCommandListener = null;
    /**
     * Filled by requestFolderList before ready is signalled. getMusicFolderList returns this same
     * list object, so callers see it being cleared and refilled.
     */
    private ArrayList<FolderEntry> musicFolders = new ArrayList<>();
    /**
     * Created by requestFolderList only when feature bit 4 is set; waitForReady awaits it only in
     * that same case.
     */
    private CountDownLatch folderLatch = null;
    private CountDownLatch readyLatch = null;
    /**
     * True while no status request is outstanding. requestStateSync clears it and schedulePoll
     * sets it again. pollTask sends only when it is true, and pollTimeoutTask acts only when it is
     * false, that is, when a request is still unanswered.
     */
    private boolean pollIdle = true;
    /**
     * Consecutive timeouts without a reply; each handled reply resets it to 0.
     */
    private int pollCount = 0;
    /**
     * While false, pollTask sends nothing. release() sets it false, and setForeground(true)
     * restarts polling.
     */
    private boolean foreground = true;
    /**
     * Only rewritten while isInSpecialMode() is true; in other modes it keeps its last value.
     */
    private boolean contentChanged = false;
    /**
     * Used until the first status reply overwrites it from the global status.
     */
    private int maxVolume = 31;
    /**
     * Band changes are ignored until a radio list has arrived; setBand clears this flag again.
     */
    private boolean radioReady = false;
    /**
     * Bit mask tested by isFeatureSupport. The value here is only used until the device's reply in
     * requestSupportFeatures replaces it.
     */
    private long supportFeature = 66755L;
    private OnRadioUIChangedListener radioUIListener = null;
    /**
     * Taken from the music status when the song index changes, then copied into the MusicEntry
     * fetched for that song.
     */
    private boolean lyricFlag = false;
    private OnMusicUIChangedListener musicUIListener = null;
    private OnRecordUIChangedListener recordUIListener = null;
    private OnAlarmUIChangedListener alarmUIListener = null;
    private OnAuxUIChangedListener auxUIListener = null;
    private OnUSoundUIChangedListener usoundUIListener = null;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the BluzManager, and that thread must have one. Every poll task, timeout and
     * ready callback runs there. Message 0x0102 is the only one it handles, and it leads to
     * notifyReady; the get*Manager methods remove any pending copy before sending, so repeated
     * calls queue one message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0102: {
                    notifyReady();
                }
                break;
            }
        }
    };
    /**
     * Milliseconds after a status request is sent before pollTimeoutTask checks for an answer; it
     * is read each time the timeout is posted.
     */
    private int pollTimeout = 5000;
    private int maxPollTimes = 5;
    /**
     * If the reply came in time, pollIdle is true and nothing happens. Otherwise schedulePoll sets
     * pollIdle back to true so the next pollTask sends again. With the defaults, timeouts with
     * pollCount 0 to 4 each resend, and the sixth consecutive timeout finds pollCount equal to 5
     * and disconnects. The method is synchronized on the Runnable itself, not on the manager.
     */
    private Runnable pollTimeoutTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (pollIdle) {
                return;
            }

            if (pollCount < maxPollTimes) {
                schedulePoll();
            } else {
                device.disconnect(null);
            }

            pollCount++;
        }
    };
    /**
     * The timeout is armed before the request is sent so that a lost reply is noticed, and
     * removing it first keeps only one pending. The foreground check lets release() and
     * setForeground(false) stop polling without removing this callback.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (pollIdle && foreground) {
                handler.removeCallbacks(pollTimeoutTask);
                handler.postDelayed(pollTimeoutTask, pollTimeout);
                requestStateSync();
            }
        }
    };
    /**
     * Cached copies of the last values the device reported. Each update method compares incoming
     * values against these, and the setOn...Listener methods set several of them to -1 so that the
     * next reply with any other value reaches the new listener.
     */
    private int battery;
    private int charging;
    private int mute;
    private boolean modeChanged;
    private int mode;
    private int eqMode;
    private int volume;
    private int uhostInserted;
    private int cardInserted;
    private int lineinInserted;
    private int musicState;
    private int auxState;
    private int usoundState;
    private int alarmState;
    private int plistSize;
    private int antenna;
    private int songIndex;
    private int position;
    private int duration;
    private int loopMode;
    private int band;
    private int channel;
    private int usbSound;
    private int radioState;
    private int scanState;
    /**
     * Record time is carried in PlaybackStatus: position gives the hour, duration the minute and
     * volume the second.
     */
    private int recordHour;
    private int recordMinute;
    private int recordSecond;
    private int recordState;
    private byte daeOption;
    private int daeMode;
    /**
     * The music, record, aux and USound managers are replaced on every get call. The radio and
     * alarm managers are reused until resetManagers sets them to null on a mode change.
     */
    private RadioManagerImpl radioManager;
    private MusicManagerImpl musicManager;
    private RecordManagerImpl recordManager;
    private AuxManagerImpl auxManager;
    private AlarmManagerImpl alarmManager;
    private Thread worker;
    private USoundManagerImpl usoundManager;

    /**
     * Starts the protocol, the feature request and the ready wait at once through init().
     * readyListener is called later on the handler thread.
     */
    public BluzManager(Context context, IBluzDevice device,
                       OnManagerReadyListener readyListener) {
        this.device = device;
        this.readyListener = readyListener;
        init();
    }

    /**
     * Decodes as UTF-8 and stops at the first zero byte.
     */
    private static String decodeString(byte[] src) {
        return decodeString(src, "UTF-8");
    }

    /**
     * For "ANSI", the charset is chosen from the lowercased default locale: for example "zh_CN"
     * becomes "zh_cn" and selects GB18030, and any unlisted locale gets GBK. src must not be null
     * because its length is read before any check. Decoding stops at the terminator or at the end
     * of the array.
     */
    private static String decodeString(byte[] src, String charSet) {
        int i = 0;
        int len = src.length;
        if (charSet.equals("ANSI")) {
            String language = Locale.getDefault().toString().toLowerCase();

            if (language.contains("zh_cn")) {
                charSet = "GB18030";
            } else if (language.contains("zh_tw") || language.contains("zh_hk")) {
                charSet = "BIG5";
            } else if (language.contains("ja_jp")) {
                charSet = "Shift_JIS";
            } else if (language.contains("ko_kr")) {
                charSet = "EUC-KR";
            } else {
                charSet = "GBK";
            }
        }

        // Strings are zero-terminated; UTF-16 needs a double zero byte
        if (charSet.startsWith("UTF-16")) {
            // Only pairs at even offsets are checked. For UTF-16LE bytes 41 00 00 00, the pair
            // (41,00) moves i to 2 and the pair (00,00) stops the loop, so "A" is decoded from two
            // bytes. With an odd length, the last lone byte is never included.
            while (i + 1 < len && (src[i] != 0 || src[i + 1] != 0)) {
                i += 2;
            }
        } else {
            // Without a zero byte, the whole array is decoded.
            while (i < len && src[i] != 0) {
                i++;
            }
        }

        try {
            // An unsupported charset name makes this return null, and callers store that null in
            // their entries' name fields.
            return new String(src, 0, i, charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Flag 2 gives "UTF-16BE"; -1, 4 or anything else out of range gives "UTF-8".
     */
    private static String charsetName(int flag) {
        return flag >= 0 && flag < charsetNames.length ? charsetNames[flag] : "UTF-8";
    }

    private static String mimeType(int type) {
        return type >= 0 && type < mimeTypes.length ? mimeTypes[type] : "";
    }

    /**
     * Adds a type-specific high byte to the key code and returns -1 for an unknown type or a code
     * outside that type's range. For example, type 1 with code 0x18 gives 0x18 + 0x5000 = 0x5018,
     * while type 1 with code 0x22 gives -1. Types 3, 4 and 5 accept the same range, 0x70 to 0xBF,
     * but use different high bytes.
     */
    public static int buildKey(int type, int keyCode) {
        int k = -1;
        switch (type) {
            case 1:
                if (keyCode >= 0x18 && keyCode <= 0x21) {
                    k = keyCode + (0x50 << 8);
                }
                break;
            case 2:
                if ((keyCode >= 0x00 && keyCode <= 0x09) || (keyCode >= 0x32 && keyCode <= 0x63)) {
                    k = keyCode + (0x43 << 8);
                }
                break;
            case 3:
                if (keyCode >= 0x70 && keyCode <= 0xBF) {
                    k = keyCode + (0x51 << 8);
                }
                break;
            case 4:
                if (keyCode >= 0x70 && keyCode <= 0xBF) {
                    k = keyCode + (0x53 << 8);
                }
                break;
            case 5:
                if (keyCode >= 0x70 && keyCode <= 0xBF) {
                    k = keyCode + (0x41 << 8);
                }
                break;
            default:
                break;
        }
        return k;
    }

    /**
     * The value comes from the block's kind and the name is decoded with the encoding named by the
     * block's flag. requestFolderList renumbers the value afterwards, but ring folders keep it.
     */
    private FolderEntry toFolderEntry(DataBlock db) {
        FolderEntry folder = new FolderEntry();
        folder.value = db.kind;
        folder.name = decodeString(db.payload, charsetName(db.flag));
        return folder;
    }

    /**
     * Removing first means only one pollTask is ever pending, so a call made during a wait
     * restarts the delay instead of adding a second poll.
     */
    private void scheduleStateSync(int delay) {
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, delay);
    }

    /**
     * While radioReady is false, band is neither updated nor reported, so the first reply after a
     * list arrives reports it. State is 3 when flagA is 1; otherwise it is 1 if flagB is 0 and 2
     * if not. For example, flagA 0 with flagB 5 gives 2.
     */
    private void updateRadioStatus(ExtendedInfo info) {
        if (info == null)
            return;
        if (band != info.flagC && radioReady) {
            band = info.flagC;
            if (radioUIListener != null)
                radioUIListener.onBandChanged(band);
        }
        if (channel != info.value) {
            channel = info.value;
            if (radioUIListener != null)
                radioUIListener.onChannelChanged(channel);
        }
        int state = info.flagA == 1 ? 3
                : (info.flagB == 0 ? 1 : 2);
        if (radioState != state) {
            radioState = state;
            if (radioUIListener != null)
                radioUIListener.onStateChanged(radioState);
        }
        // flagA 1 marks a scan in progress (scanState 2). When it drops back to 0, scanState
        // becomes 3 and the radio list is fetched again, and that list's arrival calls the scan
        // completion listener. The state moves 2 to 3 only once per scan because the second branch
        // requires scanState 2.
        if (info.flagA == 1) {
            scanState = 2;
        } else if (info.flagA == 0 && scanState == 2) {
            scanState = 3;
            if (radioManager != null) {
                radioManager.requestRadios();
            }
        }
    }

    /**
     * One onRecordTimeChanged call covers a change in any of the three time fields. The record
     * state comes from the repeat field.
     */
    private void updateRecordStatus(PlaybackStatus status) {
        if (status == null)
            return;
        int oldHour = recordHour;
        int oldMinute = recordMinute;
        int oldSecond = recordSecond;
        recordHour = status.position;
        recordMinute = status.duration;
        recordSecond = status.volume;
        if ((recordHour != oldHour || recordMinute != oldMinute || recordSecond != oldSecond)
                && recordUIListener != null) {
            recordUIListener.onRecordTimeChanged(recordHour, recordMinute, recordSecond);
        }
        int oldState = recordState;
        recordState = status.repeat;
        if (recordState != oldState) {
            if (recordUIListener != null)
                recordUIListener.onStateChanged(recordState);
        }
    }

    /**
     * Type 0x01 maps to state 1 and any other type to 0.
     */
    private void updateUSoundStatus(ShortHeader sh) {
        if (sh == null)
            return;
        int state = sh.type == 0x01 ? 1 : 0;
        if (usoundState != state) {
            usoundState = state;
            if (usoundUIListener != null) {
                usoundUIListener.onStateChanged(usoundState);
            }
        }
    }

    /**
     * Type 0x02 maps to state 1 and any other type to 2.
     */
    private void updateAuxStatus(SmallHeader sh) {
        if (sh == null)
            return;
        int state = sh.type == 0x02 ? 1 : 2;
        if (auxState != state) {
            auxState = state;
            if (auxUIListener != null)
                auxUIListener.onStateChanged(auxState);
        }
    }

    /**
     * maxVolume is overwritten on every reply without a callback. Volume and mute are reported
     * together, as are battery and charging; charging counts as true only when the value is
     * exactly 1.
     */
    private void updateGlobalStatus(GlobalStatus gs) {
        if (gs == null)
            return;
        maxVolume = gs.volume;
        if (volume != gs.repeat || mute != gs.eq) {
            volume = gs.repeat;
            mute = gs.eq;
            if (globalUIListener != null)
                globalUIListener.onVolumeChanged(volume, mute != 0);
        }
        if (battery != gs.bass || charging != gs.balance) {
            battery = gs.bass;
            charging = gs.balance;
            if (globalUIListener != null)
                globalUIListener.onBatteryChanged(battery, charging == 1);
        }
        if (eqMode != gs.shuffle) {
            eqMode = gs.shuffle;
            if (globalUIListener != null)
                globalUIListener.onEQChanged(eqMode);
        }
        if (daeMode != gs.flagU) {
            daeMode = gs.flagU;
            if (daeListener != null)
                daeListener.onDAEModeChanged(daeMode);
        }
        if (daeOption != gs.flagV) {
            daeOption = gs.flagV;
            if (daeListener != null)
                daeListener.onDAEOptionChanged(daeOption);
        }
        // Inserting a card or USB host device (a value of 1) sets modeChanged. In a special mode,
        // that makes the mode branch below fire again even though the mode number did not change.
        if (gs.treble != cardInserted) {
            cardInserted = gs.treble;
            if (cardInserted == 1)
                modeChanged = true;
            if (hotplugListener != null)
                hotplugListener.onCardChanged(cardInserted != 0);
        }
        if (gs.loudness != uhostInserted) {
            uhostInserted = gs.loudness;
            if (uhostInserted == 1)
                modeChanged = true;
            if (hotplugListener != null)
                hotplugListener.onUhostChanged(uhostInserted != 0);
        }
        // Managers are reset before onModeChanged runs, so the listener already sees the radio and
        // alarm managers dropped. modeChanged is cleared only here; outside a special mode it
        // stays set until the next mode change. Registering a global listener sets mode to -1, so
        // the first reply after that always takes this branch.
        if (mode != gs.status || (isInSpecialMode() && modeChanged)) {
            modeChanged = false;
            mode = gs.status;
            resetManagers();
            if (globalUIListener != null)
                globalUIListener.onModeChanged(mode);
        }
        // Each reply with a non-zero gain calls onLoaded again. updateMusicStatus runs before this
        // method in requestStateSync, so the loaded state set by a reply only affects song-change
        // handling from the next reply on.
        if (gs.gain != 0 && musicManager != null) {
            musicManager.onLoaded();
        }
        // alarmState changes only while an alarm listener is set. A change that arrives with no
        // listener is reported once a listener exists and another reply comes in.
        if (alarmState != gs.mute) {
            if (alarmUIListener != null) {
                alarmState = gs.mute;
                alarmUIListener.onStateChanged(alarmState);
            }
        }
        if (gs.surround != usbSound) {
            usbSound = gs.surround;
            if (hotplugListener != null) {
                hotplugListener.onUSBSoundChanged(usbSound == 1);
            }
        }
        if (lineinInserted != gs.pan) {
            lineinInserted = gs.pan;
            if (hotplugListener != null) {
                hotplugListener.onLineinChanged(lineinInserted != 0);
            }
        }
        if (antenna != gs.fade) {
            antenna = gs.fade;
            if (hotplugListener != null) {
                hotplugListener.onAntennaChanged(antenna != 0);
            }
        }
        // The sleep value is not cached, so every reply carrying a non-zero value calls the
        // message listener again. Value 1 opens a dialog, 5 cancels it, and any other non-zero
        // value shows a toast.
        if (gs.sleep != 0 && messageListener != null) {
            if (gs.sleep == 1) {
                // The callback sends the user's answer back: negative sends answerDialog(1),
                // positive sends answerDialog(0), and onReceive passes its result through
                // sendDialogResult.
                messageListener.onDialog(gs.input, gs.output, new CallbackListener() {
                    @Override
                    public void onNegative() {
                        protocol.answerDialog(1);
                    }

                    @Override
                    public void onPositive() {
                        protocol.answerDialog(0);
                    }

                    @Override
                    public void onReceive(int result) {
                        protocol.sendDialogResult(result);
                    }
                });
            } else if (gs.sleep == 5) {
                messageListener.onCancel();
            } else {
                messageListener.onToast(gs.output);
            }
        }

        if (isInSpecialMode()) {
            if (gs.power == 1) {
                contentChanged = true;
            } else {
                contentChanged = false;
            }
        }
    }

    /**
     * Duration, position and playlist size are taken from folderCount, total and count2 on each
     * reply without a callback. The music state is 1 when flagB is 0x02 and 2 otherwise.
     */
    private void updateMusicStatus(PlayerSettings ps) {
        if (ps == null)
            return;
        duration = ps.folderCount;
        position = ps.total;
        plistSize = ps.count2;
        int state = ps.flagB == 0x02 ? 1 : 2;
        if (musicState != state) {
            musicState = state;
            if (musicUIListener != null)
                musicUIListener.onStateChanged(musicState);
        }
        if (loopMode != ps.flagA) {
            loopMode = ps.flagA;
            if (musicUIListener != null)
                musicUIListener.onLoopChanged(loopMode);
        }
        // Song index 0 counts as no song. A new index is taken only after the music manager is
        // loaded, and then the entry for that song is fetched. getMusicManager resets songIndex to
        // 0 so the current song is fetched again for a new manager.
        if (ps.count1 != 0 && ps.count1 != songIndex && musicManager != null
                && musicManager.isLoaded()) {
            songIndex = ps.count1;
            lyricFlag = ps.flagF == 0 ? false : true;
            musicManager.requestCurrentMusic();
        }
    }

    /**
     * True for every mode except the six listed values, including the -1 that
     * setOnGlobalUIChangedListener puts in mode, and false for the field's initial 0.
     */
    private boolean isInSpecialMode() {
        return mode != 0 && mode != 8
                && mode != 13 && mode != 21
                && mode != 3 && mode != 4;
    }

    /**
     * Serves both the normal cycle after a reply and the resend after a timeout. Marking the
     * manager idle is what lets the next pollTask send again.
     */
    private void schedulePoll() {
        pollIdle = true;
        scheduleStateSync(stateSyncInterval);
    }

    /**
     * A null listener is not added, but the protocol's listener is still reinstalled. Each call
     * installs a new ByteArrayListener that sends every payload to all registered listeners,
     * iterating a snapshot of the set.
     */
    @Override
    public void addOnCustomDataListener(OnCustomDataListener listener) {
        synchronized (onCustomDataListeners) {
            if (listener != null) {
                onCustomDataListeners.add(listener);
            }
        }

        protocol.setOnCustomDataListener(new ByteArrayListener() {

            @Override
            public void onBytes(byte[] bytes) {
                Set<OnCustomDataListener> listeners = onCustomDataListeners;
                if (listeners != null) {
                    for (OnCustomDataListener c : listeners) {
                        c.onReady(bytes);
                    }
                }
            }
        });
    }

    /**
     * The existing alarm manager is reused. If its alarm list has already arrived, a 0x0102
     * message fires the new listener at once; otherwise the listener fires when requestAlarms gets
     * its reply. After a mode change, resetManagers has set the manager to null, so this builds a
     * new one and reloads.
     */
    @Override
    public IAlarmManager getAlarmManager(OnManagerReadyListener listener) {
        readyListener = listener;
        if (alarmManager == null) {
            alarmManager = new AlarmManagerImpl();
        }
        if (alarmManager.isReady()) {
            handler.removeMessages(0x0102);
            handler.sendEmptyMessage(0x0102);
        }
        return alarmManager;
    }

    /**
     * There is nothing to load, so a fresh manager is created and ready is signalled through the
     * handler at once.
     */
    @Override
    public IAuxManager getAuxManager(OnManagerReadyListener listener) {
        readyListener = listener;
        auxManager = new AuxManagerImpl();
        handler.removeMessages(0x0102);
        handler.sendEmptyMessage(0x0102);
        return auxManager;
    }

    @Override
    public int getMaxVolume() {
        return maxVolume;
    }

    @Override
    public List<FolderEntry> getMusicFolderList() {
        return musicFolders;
    }

    /**
     * No ready message is sent here. The new manager signals ready itself, once it is loaded with
     * an empty playlist or once the current song's entry arrives.
     */
    @Override
    public IMusicManager getMusicManager(OnManagerReadyListener listener) {
        readyListener = listener;
        musicManager = new MusicManagerImpl();
        songIndex = 0;
        return musicManager;
    }

    /**
     * Same reuse rule as the alarm manager. Ready is signalled immediately only if the radio list
     * has already arrived.
     */
    @Override
    public IRadioManager getRadioManager(OnManagerReadyListener listener) {
        readyListener = listener;
        if (radioManager == null) {
            radioManager = new RadioManagerImpl();
        }
        if (radioManager.isReady()) {
            handler.removeMessages(0x0102);
            handler.sendEmptyMessage(0x0102);
        }
        return radioManager;
    }

    @Override
    public IRecordManager getRecordManager(OnManagerReadyListener listener) {
        readyListener = listener;
        recordManager = new RecordManagerImpl();
        handler.removeMessages(0x0102);
        handler.sendEmptyMessage(0x0102);
        return recordManager;
    }

    @Override
    public IUSoundManager getUSoundManager(OnManagerReadyListener listener) {
        readyListener = listener;
        usoundManager = new USoundManagerImpl();
        handler.removeMessages(0x0102);
        handler.sendEmptyMessage(0x0102);
        return usoundManager;
    }

    @Override
    public boolean isContentChanged() {
        return contentChanged;
    }

    /**
     * Tests bit number feature of the mask; feature 4, for example, tests 0x10. A long shift uses
     * only the low six bits of its count, so a feature of 68 tests the same bit as 4.
     */
    @Override
    public boolean isFeatureSupport(int feature) {
        boolean isSupport = ((1L << feature) & supportFeature) != 0 ? true : false;
        return isSupport;
    }

    /**
     * Runs on the worker thread and blocks until the feature mask is answered. folderLatch is
     * created inside that answer's callback before readyLatch is counted down, so it exists by the
     * time it is awaited. An interrupt from release() makes await throw, and the method returns
     * without starting polling or signalling ready.
     */
    private void waitForReady() {
        try {
            readyLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (isFeatureSupport(4)) {
            try {
                folderLatch.await();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        scheduleStateSync(100);
        notifyReady();
    }

    /**
     * The protocol must exist before requestSupportFeatures uses it. readyLatch is created there
     * before the worker starts, so the worker never awaits a null latch.
     */
    private void init() {
        protocol = new BluzProtocol(device.getIO());
        requestSupportFeatures();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                waitForReady();
            }
        });
        worker.start();
    }

    /**
     * The latch is created before the request so the callback always has something to count down.
     */
    private void requestSupportFeatures() {
        readyLatch = new CountDownLatch(1);
        protocol.getSupportFeature(new CommandListener() {
            @Override
            public void onCommand(int cmdId, int arg2, int arg3, byte[] data) {
                // arg3 supplies the high 32 bits and arg2 the low 32. The mask stops arg2's sign
                // extension: arg2 = -1 with arg3 = 0 gives 0xFFFFFFFF and not -1.
                supportFeature = ((long) arg3 << 32) | (arg2 & 0xFFFFFFFFL);
                // The folder request is made, and its latch created, before readyLatch is released
                // so the worker thread waits for both.
                if (isFeatureSupport(4)) {
                    requestFolderList();
                }
                readyLatch.countDown();
            }
        });
    }

    /**
     * Each folder keeps its device kind in modeCommand, as 0x100 | kind, and is renumbered in
     * order from 0x10. For example, kinds 3 and 7 become values 0x10 and 0x11 with modeCommand
     * 0x103 and 0x107. A null reply leaves the list as it was but still counts the latch down so
     * the worker can go on.
     */
    private void requestFolderList() {
        folderLatch = new CountDownLatch(1);
        protocol.getMusicFolderList(new DataBlockListener() {
            @Override
            public void onDataBlocks(List<DataBlock> blocks) {
                if (blocks != null) {
                    musicFolders.clear();
                    int index = 0x10;
                    for (DataBlock b : blocks) {
                        FolderEntry folder = toFolderEntry(b);
                        folder.modeCommand = 0x100 | folder.value;
                        folder.value = index++;
                        musicFolders.add(folder);
                    }
                }
                folderLatch.countDown();
            }
        });

    }

    /**
     * Posted to the handler, and the field is read when the post runs, so a listener swapped in by
     * a get*Manager call in between receives the callback. Clearing the field makes a second
     * queued post do nothing.
     */
    private void notifyReady() {
        if (readyListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (readyListener != null) {
                        readyListener.onReady();
                        readyListener = null;
                    }
                }
            });
        }
    }

    /**
     * The music manager object stays, but its queued requests are dropped and it stops sending new
     * ones. The alarm and radio managers are set to null so the next get call builds new ones and
     * reloads their lists.
     */
    private void resetManagers() {
        if (musicManager != null) {
            musicManager.releaseRequests();
        }
        if (alarmManager != null) {
            alarmManager = null;
        }
        if (radioManager != null) {
            radioManager = null;
        }
    }

    /**
     * Synchronized on the manager. The reply handlers run in a fixed order, so global status,
     * including a mode change, is applied after music and radio. The pending timeout is not
     * removed when a reply arrives: the next pollTask replaces it, and if it fires first it finds
     * pollIdle true and returns.
     */
    private synchronized void requestStateSync() {
        pollIdle = false;
        protocol.requestStatus(new FullStatusListener() {
            @Override
            public void onFullStatus(GlobalStatus gs, PlayerSettings ps,
                                     ExtendedInfo ei, SmallHeader sh, PlaybackStatus ps2, ShortHeader sh2) {
                updateMusicStatus(ps);
                updateRadioStatus(ei);
                updateAuxStatus(sh);
                updateGlobalStatus(gs);
                updateRecordStatus(ps2);
                updateUSoundStatus(sh2);

                pollCount = 0;
                schedulePoll();
            }
        });
    }

    /**
     * The protocol is released first. foreground is set false so an already queued pollTask sends
     * nothing, the timeout is removed, the worker is interrupted in case it is still waiting for
     * ready, and the managers are reset.
     */
    @Override
    public void release() {
        protocol.release();
        foreground = false;
        handler.removeCallbacks(pollTimeoutTask);
        worker.interrupt();
        resetManagers();
    }

    @Override
    public boolean removeOnCustomDataListener(OnCustomDataListener listener) {
        // Returns whether the listener was registered.
        synchronized (onCustomDataListeners) {
            return onCustomDataListeners.remove(listener);
        }
    }

    @Override
    public void sendCustomCommand(int id, int i, int i1, byte[] bytes) {
        protocol.sendCustomCommand(id, i, i1, bytes);
    }

    @Override
    public void sendCustomData(byte[] data) {
        protocol.sendCustomData(data);
    }

    /**
     * Each DAE setter builds a CommandBuffer with a different first argument (1 with a mode, 1
     * with 7 and values, 0 alone, 2 with an option) and passes it to setDAE. The resulting mode
     * and option come back through the poll as daeMode and daeOption.
     */
    public void setDAEEQMode(int mode) {
        CommandBuffer cb = new CommandBuffer(1, mode);
        protocol.setDAE(cb);
    }

    public void setDAEEQParam(int[] vals) {
        CommandBuffer cb = new CommandBuffer(1, 7, vals);
        protocol.setDAE(cb);
    }

    public void setDAENoDigitalSound() {
        CommandBuffer cb = new CommandBuffer(0);
        protocol.setDAE(cb);
    }

    public void setDAEOption(byte option) {
        CommandBuffer cb = new CommandBuffer(2, option);
        protocol.setDAE(cb);
    }

    @Override
    public void setEQMode(int mode) {
        protocol.setEQMode(mode);
    }

    @Override
    public void setEQParam(int[] vals) {
        ConfigBuffer cb = new ConfigBuffer(vals);
        protocol.setEQParam(cb);
    }

    @Override
    public void setForeground(boolean value) {
        // The assignment happens inside the condition: the new value is stored and then tested.
        // true schedules a status request after 100 ms; false only makes pollTask skip its next
        // sends.
        if (foreground = value) {
            scheduleStateSync(100);
        }
    }

    @Override
    public void setMode(int mode) {
        protocol.setMode(mode);
    }

    @Override
    public void setOnCustomCommandListener(OnCustomCommandListener listener) {
        customCommandListener = listener;
        // The wrapper reads customCommandListener when each command arrives, so setting it to null
        // later silences callbacks without replacing the protocol listener.
        protocol.setOnCustomCommandListener(new CommandListener() {
            @Override
            public void onCommand(int cmdId, int arg2, int arg3, byte[] data) {
                if (customCommandListener != null) {
                    customCommandListener.onReady(cmdId, arg2, arg3, data);
                }
            }
        });

    }

    @Override
    @Deprecated
    public void setOnCustomDataListener(OnCustomDataListener listener) {
        // Replaces all registered listeners with this one. With null, the set stays empty but the
        // protocol listener is still installed.
        synchronized (onCustomDataListeners) {
            onCustomDataListeners.clear();
        }
        addOnCustomDataListener(listener);
    }

    public void setOnDAEChangedListener(OnDAEChangedListener listener) {
        // The -1 values ensure the next reply reports any other DAE mode and option to the new
        // listener.
        daeMode = -1;
        daeOption = -1;
        daeListener = listener;
    }

    @Override
    public void setOnGlobalUIChangedListener(OnGlobalUIChangedListener listener) {
        // mode -1 makes the first reply call onModeChanged and resetManagers, and it makes
        // isInSpecialMode() true until that reply arrives.
        eqMode = -1;
        battery = -1;
        volume = -1;
        mode = -1;
        globalUIListener = listener;
    }

    @Override
    public void setOnHotplugChangedListener(OnHotplugChangedListener listener) {
        // The -1 values make the next reply report every hotplug state to the new listener.
        uhostInserted = -1;
        cardInserted = -1;
        lineinInserted = -1;
        usbSound = -1;
        antenna = -1;
        hotplugListener = listener;
    }

    @Override
    public void setOnMessageListener(OnMessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Both values take effect the next time pollTask arms the timeout or pollTimeoutTask runs.
     */
    public void setPollTimeoutAndMaxTimes(int timeoutMs, int maxTimes) {
        this.pollTimeout = timeoutMs;
        this.maxPollTimes = maxTimes;
    }

    public void setStateSyncInterval(int interval) {
        stateSyncInterval = interval;
    }

    @Override
    public void setSystemTime() {
        // A year Y is sent as two bytes, Y % 256 then Y / 256, low byte first. Calendar months
        // start at 0, so 1 is added. The overload below builds the same layout from the caller's
        // Calendar.
        Calendar ca = Calendar.getInstance();
        ControlBlock cb = new ControlBlock();
        cb.slot0 = (byte) (ca.get(Calendar.YEAR) % 256);
        cb.slot1 = (byte) (ca.get(Calendar.YEAR) / 256);
        cb.slot2 = (byte) (ca.get(Calendar.MONTH) + 1);
        cb.slot3 = (byte) (ca.get(Calendar.DATE));
        cb.slot4 = (byte) (ca.get(Calendar.HOUR_OF_DAY));
        cb.slot5 = (byte) (ca.get(Calendar.MINUTE));
        cb.slot6 = (byte) (ca.get(Calendar.SECOND));
        protocol.setSystemTime(cb);
    }

    @Override
    public void setSystemTime(Calendar ca) {
        ControlBlock cb = new ControlBlock();
        cb.slot0 = (byte) (ca.get(Calendar.YEAR) % 256);
        cb.slot1 = (byte) (ca.get(Calendar.YEAR) / 256);
        cb.slot2 = (byte) (ca.get(Calendar.MONTH) + 1);
        cb.slot3 = (byte) (ca.get(Calendar.DATE));
        cb.slot4 = (byte) (ca.get(Calendar.HOUR_OF_DAY));
        cb.slot5 = (byte) (ca.get(Calendar.MINUTE));
        cb.slot6 = (byte) (ca.get(Calendar.SECOND));
        protocol.setSystemTime(cb);
    }

    @Override
    public void setTransferMode(int mode) {
        // Only mode 1 turns the transfer flag on; any other value turns it off.
        boolean flag = mode == 1;
        protocol.setTransferMode(flag);
    }

    @Override
    public void setVolume(int volume) {
        protocol.setVolume(volume);
    }

    @Override
    public void switchMute() {
        protocol.switchMute();
    }

    /**
     * Creating the manager requests the channel list at once. ready is true until the first list
     * arrives, which is why isReady() returns its inverse. Ready is signalled once, and the scan
     * listener is called on every list arrival, including those after setBand and after a scan
     * ends.
     */
    private class RadioManagerImpl implements IRadioManager {
        private boolean ready;
        private ArrayList<RadioEntry> radios = new ArrayList<RadioEntry>();
        private OnScanCompletionListener scanListener = null;

        public RadioManagerImpl() {
            ready = true;
            requestRadios();
        }

        /**
         * Clears and refills the same list object, so lists returned earlier by getList change in
         * place. items is iterated without a null check.
         */
        private void requestRadios() {
            protocol.getRadioList(new ItemIndexListener() {
                @Override
                public void onItemIndexes(List<ItemIndex> items) {
                    radios.clear();
                    for (ItemIndex ii : items) {
                        RadioEntry re = new RadioEntry();
                        re.channel = ii.index;
                        radios.add(re);
                    }
                    radioReady = true;
                    if (ready) {
                        notifyReady();
                        ready = false;
                    }
                    if (scanListener != null) {
                        scanListener.onCompletion(radios);
                    }
                }
            });
        }

        public boolean isReady() {
            return !ready;
        }

        @Override
        public void cancelScan() {
            protocol.cancelScan();
        }

        @Override
        public int getCurrentChannel() {
            return channel;
        }

        @Override
        public List<RadioEntry> getList() {
            return radios;
        }

        @Override
        public void scan() {
            protocol.scan();
        }

        @Override
        public void select(int channel) {
            protocol.selectChannel(channel);
        }

        /**
         * Resetting channel and radioReady makes updateRadioStatus ignore band until the new list
         * arrives, and then the first reply reports it.
         */
        @Override
        public void setBand(int band) {
            protocol.setBand(band);
            channel = 0;
            radioReady = false;
            requestRadios();
        }

        @Override
        public void setOnRadioUIChangedListener(OnRadioUIChangedListener listener) {
            // channel is reset to 0, not -1, so a reply carrying channel 0 does not call
            // onChannelChanged.
            channel = 0;
            radioState = -1;
            band = -1;
            radioUIListener = listener;
        }

        @Override
        public void setOnScanCompletionListener(OnScanCompletionListener listener) {
            // scanState 1 only records that a listener was set; updateRadioStatus moves it to 2
            // when a scan starts.
            scanState = 1;
            this.scanListener = listener;
        }

        @Override
        public void switchMute() {
            protocol.switchRadioMute();
        }
    }

    private class AuxManagerImpl implements IAuxManager {
        @Override
        public void mute() {
            protocol.muteAux();
        }

        @Override
        public void setOnAuxUIChangedListener(
                OnAuxUIChangedListener listener) {
            // The -1 value makes the next reply report the aux state.
            auxState = -1;
            auxUIListener = listener;
        }
    }

    /**
     * The constructor sends three requests. Only the alarm list's reply signals ready, so ring
     * folders and rings may still be arriving afterwards. Each list is cleared and refilled in
     * place when its reply arrives.
     */
    private class AlarmManagerImpl implements IAlarmManager {
        private ArrayList<AlarmEntry> alarms = new ArrayList<AlarmEntry>();
        private ArrayList<RingEntry> rings = new ArrayList<RingEntry>();
        private ArrayList<FolderEntry> folders = new ArrayList<FolderEntry>();
        private OnSnoozeMessageReadyListener snoozeListener = null;
        private boolean ready = true;

        public AlarmManagerImpl() {
            ready = true;
            requestFolders();
            requestRings();
            requestAlarms();
        }

        /**
         * Fields are carried across by position, not by matching name. index goes to enabled,
         * state to hour, hour to snoozeMinutes, minute to volume, the repeat flags to minute,
         * ringType to ringtone and ringId to time. toAlarmEntry reverses the same mapping.
         */
        private AlarmInfo toAlarmInfo(AlarmEntry ae) {
            AlarmInfo ai = new AlarmInfo();
            ai.name = ae.title.getBytes();
            ai.enabled = (byte) ae.index;
            ai.hour = (byte) (ae.state ? 1 : 0);
            ai.snoozeMinutes = (byte) ae.hour;
            ai.volume = (byte) ae.minute;
            ai.minute = 0;
            // Repeat flag i becomes bit i. For example, {true, false, true} gives 0b101 = 5.
            for (int i = 0; i < ae.repeat.length; i++) {
                ai.minute |= (ae.repeat[i] ? 1 : 0) << i;
            }
            ai.ringtone = (byte) ae.ringType;
            ai.time = ae.ringId;
            return ai;
        }

        private AlarmEntry toAlarmEntry(AlarmInfo ai) {
            AlarmEntry ae = new AlarmEntry();
            ae.title = decodeString(ai.name);
            ae.index = ai.enabled;
            ae.state = ai.hour != 0;
            ae.hour = ai.snoozeMinutes;
            ae.minute = ai.volume;
            for (int i = 0; i < ae.repeat.length; i++) {
                ae.repeat[i] = (ai.minute & (1 << i)) != 0;
            }
            ae.ringId = ai.time;
            ae.ringType = ai.ringtone;
            return ae;
        }

        private RingEntry toRingEntry(FolderRecord fr) {
            RingEntry re = new RingEntry();
            re.source = fr.kind;
            re.name = decodeString(fr.payload, charsetName(fr.flag));
            return re;
        }

        /**
         * Ring folders keep the device's kind as their value; they are not renumbered like music
         * folders.
         */
        private void requestFolders() {
            protocol.getRingFolderList(new DataBlockListener() {
                @Override
                public void onDataBlocks(List<DataBlock> blocks) {
                    if (blocks != null) {
                        folders.clear();
                        for (DataBlock db : blocks) {
                            folders.add(toFolderEntry(db));
                        }
                    }
                }
            });
        }

        private void requestAlarms() {
            protocol.getAlarmList(new AlarmListener() {
                @Override
                public void onAlarms(List<AlarmInfo> alarms) {
                    // The list is cleared before the null check, so a null reply leaves it empty
                    // and does not signal ready.
                    AlarmManagerImpl.this.alarms.clear();
                    if (alarms == null)
                        return;
                    for (AlarmInfo ai : alarms) {
                        AlarmManagerImpl.this.alarms.add(toAlarmEntry(ai));
                    }
                    if (ready) {
                        notifyReady();
                        ready = false;
                    }
                }
            });
        }

        /**
         * Ring ids count from 1 separately for each source. For example, records with sources 0,
         * 1, 0 get ids 1, 1, 2, since SparseIntArray.get returns 0 for a source not seen yet.
         */
        private void requestRings() {
            protocol.getRingList(new FolderRecordListener() {
                @Override
                public void onFolderRecords(
                        List<FolderRecord> records) {
                    rings.clear();
                    if (records == null)
                        return;
                    // Ring ids are counted per source
                    SparseIntArray indexes = new SparseIntArray();
                    for (FolderRecord fr : records) {
                        RingEntry re = toRingEntry(fr);
                        int count = indexes.get(re.source) + 1;
                        indexes.put(re.source, count);
                        re.id = count;
                        rings.add(re);
                    }
                }
            });
        }

        /**
         * The snooze listener is used once and then cleared, so each getSnoozeMessage call gets
         * one answer.
         */
        private void requestSnooze() {
            protocol.getSnoozeMessage(new StatusCodeListener() {
                @Override
                public void onStatusCode(StatusCode status) {
                    if (snoozeListener != null) {
                        snoozeListener.onReady(status.code, status.arg, status.extra);
                        snoozeListener = null;
                    }
                }
            });
        }

        /**
         * True once the alarm list has arrived.
         */
        public boolean isReady() {
            return !ready;
        }

        @Override
        public List<AlarmEntry> getList() {
            return alarms;
        }

        @Override
        public List<FolderEntry> getRingFolderList() {
            return folders;
        }

        @Override
        public List<RingEntry> getRingList() {
            return rings;
        }

        @Override
        public void getSnoozeMessage(OnSnoozeMessageReadyListener listener) {
            this.snoozeListener = listener;
            requestSnooze();
        }

        @Override
        public void off() {
            protocol.alarmOff();
        }

        @Override
        public void remove(AlarmEntry entry) {
            // The local removal uses AlarmEntry's equals, while the device removal uses the
            // entry's index.
            protocol.removeAlarm(entry.index);
            alarms.remove(entry);
        }

        @Override
        public void removeAll() {
            // Index -1 is what this code sends to remove every alarm.
            protocol.removeAlarm(-1);
            alarms.clear();
        }

        @Override
        public void set(AlarmEntry entry) {
            // The entry is also kept in the local list unless an equal entry is already present.
            protocol.setAlarm(entry.index, entry.state, toAlarmInfo(entry));
            if (!alarms.contains(entry)) {
                alarms.add(entry);
            }
        }

        @Override
        public void setOnAlarmUIChangedListener(
                OnAlarmUIChangedListener listener) {
            alarmUIListener = listener;
        }

        @Override
        public void setSnoozeMessage(int flag, int id, int type) {
            protocol.setSnoozeMessage(new StatusCode(flag, id, type));
        }

        @Override
        public void snooze() {
            protocol.snooze();
        }
    }

    /**
     * Queues playlist and remote-folder range requests, each keyed by start | end << 16, and keeps
     * only one request in flight. A reply serves one queued listener and then the next lowest key
     * is sent. A 5-second timeout resends the current key with no limit, until a reply arrives or
     * releaseRequests runs.
     */
    private class MusicManagerImpl implements IMusicManager {
        private MusicEntry currentMusic = null;
        private OnLyricEntryReadyListener lyricListener = null;
        private OnMusicEntryChangedListener musicEntryListener = null;
        /**
         * Keys are packed ranges. append with a key equal to an existing one replaces it, so
         * asking twice for the same range keeps only the last listener.
         */
        private SparseArray<OnPListEntryReadyListener> pListListeners = new SparseArray<OnPListEntryReadyListener>();
        private SparseArray<OnRemoteMusicFoldersReadyListener> folderListeners = new SparseArray<OnRemoteMusicFoldersReadyListener>();
        /**
         * The key last sent, used both to resend it on timeout and, for playlists, to match the
         * reply.
         */
        private int pListKey, folderKey;
        /**
         * readyPending makes this manager signal ready once. loaded is set by the global status.
         * released blocks all further requests after resetManagers.
         */
        private boolean readyPending = true, loaded = false, pListIdle = true,
                folderIdle = true, released = false;
        // Re-sends the pending request when the device did not answer in time
        private Runnable pListTimeoutTask = new Runnable() {
            @Override
            public synchronized void run() {
                // Each resend posts the timeout again, so resending continues until a reply
                // arrives or releaseRequests runs.
                if (!pListIdle) {
                    requestPList(pListKey);
                }
            }
        };
        private Runnable folderTimeoutTask = new Runnable() {
            @Override
            public synchronized void run() {
                if (!folderIdle) {
                    requestRemoteFolders(folderKey);
                }
            }
        };

        /**
         * Each field is taken from the next PlayerState slot, and the charset flag comes from the
         * slot after it: name from title with mode, title from artist with separator1, and so on
         * down to genre from comment with separator4.
         */
        private MusicEntry toMusicEntry(PlayerState ps) {
            MusicEntry me = new MusicEntry();
            me.mimeType = mimeType(ps.stateFlag);
            me.name = decodeString(ps.title, charsetName(ps.mode));
            me.title = decodeString(ps.artist, charsetName(ps.separator1));
            me.artist = decodeString(ps.album, charsetName(ps.separator2));
            me.album = decodeString(ps.genre, charsetName(ps.separator3));
            me.genre = decodeString(ps.comment, charsetName(ps.separator4));
            return me;
        }

        /**
         * The playlist index comes from the length field. A null block leaves its field unset
         * instead of calling decodeString.
         */
        private PListEntry toPListEntry(FileInfo fi) {
            PListEntry pe = new PListEntry();
            pe.index = fi.length;
            pe.mimeType = mimeType(fi.attribute);
            if (fi.block1 != null) {
                pe.name = decodeString(fi.block1, charsetName(fi.tagFlagA));
            }
            if (fi.block2 != null) {
                pe.title = decodeString(fi.block2, charsetName(fi.tagFlagB));
            }
            if (fi.block3 != null) {
                pe.artist = decodeString(fi.block3, charsetName(fi.tagFlagC));
            }
            if (fi.block4 != null) {
                pe.album = decodeString(fi.block4, charsetName(fi.tagFlagD));
            }
            if (fi.block5 != null) {
                pe.genre = decodeString(fi.block5, charsetName(fi.tagFlagE));
            }
            return pe;
        }

        private RemoteMusicFolder toRemoteFolder(FolderInfo2 fi) {
            RemoteMusicFolder rmf = new RemoteMusicFolder();
            rmf.musicBeginIndex = fi.beginIndex;
            rmf.musicEndIndex = fi.endIndex;
            rmf.name = decodeString(fi.folderName, charsetName(fi.encType));
            return rmf;
        }

        private RemoteMusicFoldersStatus toRemoteFolderStatus(
                FoldersStatusInfo fs) {
            RemoteMusicFoldersStatus rmfs = new RemoteMusicFoldersStatus();
            rmfs.showWay = fs.status;
            // Masking keeps only the low byte, so a value of -1 becomes 255.
            rmfs.totalFolderNum = fs.flag & 0xFF;
            rmfs.contentChangeId = fs.total;
            rmfs.macAddress = fs.path;
            rmfs.scanStatus = fs.count;
            return rmfs;
        }

        /**
         * Both timeouts are cleared because only one kind of request runs at a time; getPList
         * empties the folder queue. A null reply is ignored and the timeout resends.
         */
        private synchronized void requestPList(int key) {
            if (released) return;
            pListIdle = false;
            pListKey = key;
            handler.removeCallbacks(folderTimeoutTask);
            handler.removeCallbacks(pListTimeoutTask);
            handler.postDelayed(pListTimeoutTask, 5000);
            // The key is unpacked into start and end. For example, start 10 and end 19 give key
            // 0x13000A, and the low and high halves yield 10 and 19 again.
            protocol.getPList(key & 0xFFFF, (key >> 16) & 0xFFFF, new FileInfoListener() {
                @Override
                public void onFileInfos(List<FileInfo> files) {
                    if (files != null) {
                        pListIdle = true;
                        if (pListListeners.size() != 0) {
                            // The reply is matched to the key that was sent. SparseArray keeps keys
                            // sorted, so queued ranges are served in ascending key order, not in
                            // the order they were asked for.
                            OnPListEntryReadyListener listener = pListListeners.get(pListKey);
                            if (listener != null) {
                                ArrayList<PListEntry> plist = new ArrayList<PListEntry>();
                                for (FileInfo fi : files) {
                                    plist.add(toPListEntry(fi));
                                }
                                listener.onReady(plist);
                            }
                            // The entry is removed even when its listener was null, so a gap in
                            // the queue cannot stall the requests after it.
                            pListListeners.remove(pListKey);
                            continuePList();
                        }
                    }
                }
            });
        }

        /**
         * Unlike the playlist path, the reply goes to the lowest-keyed queued listener,
         * valueAt(0), and that entry is removed before the next lowest key is requested.
         */
        private synchronized void requestRemoteFolders(int key) {
            if (released) return;
            folderIdle = false;
            folderKey = key;
            handler.removeCallbacks(pListTimeoutTask);
            handler.removeCallbacks(folderTimeoutTask);
            handler.postDelayed(folderTimeoutTask, 5000);
            protocol.getRemoteMusicFolders(key & 0xFFFF, (key >> 16) & 0xFFFF, new FolderInfoListener() {
                @Override
                public void onFolderInfos(List<FolderInfo2> folders) {
                    if (folders != null) {
                        folderIdle = true;
                        if (folderListeners.size() != 0) {
                            OnRemoteMusicFoldersReadyListener listener = folderListeners.valueAt(0);
                            if (listener != null) {
                                ArrayList<RemoteMusicFolder> dirs = new ArrayList<RemoteMusicFolder>();
                                for (FolderInfo2 fi : folders) {
                                    dirs.add(toRemoteFolder(fi));
                                }
                                listener.onReady(dirs);

                            }
                            folderListeners.remove(folderListeners.keyAt(0));
                            continueRemoteFolders();
                        }
                    }
                }
            });
        }

        /**
         * Chooses the lowest queued key, so ranges are fetched in ascending key order.
         */
        private void continuePList() {
            if (pListListeners.size() > 0) {
                requestPList(pListListeners.keyAt(0));
            }
        }

        private void continueRemoteFolders() {
            if (folderListeners.size() > 0) {
                requestRemoteFolders(folderListeners.keyAt(0));
            }
        }

        /**
         * Signals ready at most once for this manager, however many songs are fetched or onLoaded
         * calls arrive.
         */
        private void notifyReady() {
            if (readyPending) {
                readyPending = false;
                BluzManager.this.notifyReady();
            }
        }

        /**
         * Replies still in flight find the queues empty and deliver nothing. The released flag
         * makes requestPList and requestRemoteFolders return without sending.
         */
        public synchronized void releaseRequests() {
            released = true;
            handler.removeCallbacks(pListTimeoutTask);
            handler.removeCallbacks(folderTimeoutTask);
            pListListeners.clear();
            folderListeners.clear();
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * With an empty playlist there is no current song to wait for, so ready is signalled here.
         * Otherwise ready waits for requestCurrentMusic's reply.
         */
        public void onLoaded() {
            loaded = true;
            if (plistSize == 0)
                notifyReady();
        }

        public void requestCurrentMusic() {
            protocol.getMusicEntry(new PlayerStateListener() {
                @Override
                public void onPlayerState(PlayerState ps) {
                    // The lyric flag and index are read when the reply arrives, so they reflect
                    // the latest status reply, not the one that triggered the request.
                    currentMusic = toMusicEntry(ps);
                    currentMusic.lyric = lyricFlag;
                    currentMusic.index = songIndex;
                    if (musicEntryListener != null) {
                        musicEntryListener.onChanged(currentMusic);
                    }
                    notifyReady();
                }
            });
        }

        public void requestLyric() {
            protocol.getLyric(new RawDataListener() {
                @Override
                public void onRawData(int index, byte[] data) {
                    // A lyric is delivered only if its index still matches the current song, so
                    // one arriving after a song change is dropped. The listener is used once.
                    if (lyricListener != null && index == songIndex) {
                        lyricListener.onReady(data);
                        lyricListener = null;
                    }
                }
            });
        }

        @Override
        public int getCurrentPosition() {
            return position;
        }

        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public void getLyric(OnLyricEntryReadyListener listener) {
            lyricListener = listener;
            requestLyric();
        }

        @Override
        public void getPList(int start, int end, OnPListEntryReadyListener listener) {
            // idle is computed before the new key is added, so the request is sent only when
            // nothing is queued; otherwise it waits its turn. Queued folder requests are
            // discarded.
            boolean idle = pListListeners.size() == 0;
            folderListeners.clear();
            // Start index in the low 16 bits, end index in the high 16 bits
            int key = start | (end << 16);
            pListListeners.append(key, listener);
            if (idle) {
                requestPList(key);
            }
        }

        @Override
        public int getPListSize() {
            return plistSize;
        }

        @Override
        public void getRemoteMusicFolders(int start, int end, OnRemoteMusicFoldersReadyListener listener) {
            // Mirrors getPList: pending playlist requests are discarded and the folder request is
            // sent only if the folder queue was empty.
            boolean idle = folderListeners.size() == 0;
            pListListeners.clear();
            int key = start | (end << 16);
            folderListeners.append(key, listener);
            if (idle) {
                requestRemoteFolders(key);
            }
        }

        @Override
        public void getRemoteMusicFoldersStatus(final OnRemoteMusicFoldersStatusListener listener) {
            // Each call gets its own timeout Runnable, so overlapping calls do not cancel one
            // another. If no reply comes within 2000 ms, the listener receives onFail(-1).
            final RemoteFolderTimeout timeout = new RemoteFolderTimeout(listener);
            protocol.getRemoteMusicFoldersStatus(new FoldersStatusListener() {
                @Override
                public void onFoldersStatus(FoldersStatusInfo fs) {
                    listener.onSuccess(toRemoteFolderStatus(fs));
                    handler.removeCallbacks(timeout);
                }
            });
            handler.postDelayed(timeout, 2000);
        }

        @Override
        public void next() {
            protocol.next();
        }

        @Override
        public void pause() {
            protocol.pause();
        }

        @Override
        public void play() {
            protocol.play();
        }

        @Override
        public void previous() {
            protocol.previous();
        }

        @Override
        public void select(int index) {
            protocol.selectMusic(index);
        }

        @Override
        public void setLoopMode(int mode) {
            protocol.setLoopMode(mode);
        }

        @Override
        public void setOnMusicEntryChangedListener(
                OnMusicEntryChangedListener listener) {
            musicEntryListener = listener;
        }

        @Override
        public void setOnMusicUIChangedListener(OnMusicUIChangedListener listener) {
            // eqMode is a global field, so the global listener also gets onEQChanged on the next
            // reply.
            eqMode = -1;
            loopMode = -1;
            musicState = -1;
            musicUIListener = listener;
        }

        @Override
        public void setPList(short[] indexes) {
            // Each index is written as two bytes, low byte first. For example, 300 (0x12C) becomes
            // 0x2C, 0x01.
            byte[] payload = new byte[indexes.length * 2];
            for (int i = 0, j = 0; i < indexes.length; i++) {
                payload[j++] = (byte) (indexes[i] & 0xFF);
                payload[j++] = (byte) ((indexes[i] >> 8) & 0xFF);
            }
            protocol.setPList(payload);
        }

        /**
         * Reports failure code -1 when the status reply did not arrive in time.
         */
        private class RemoteFolderTimeout implements Runnable {
            private final OnRemoteMusicFoldersStatusListener listener;

            public RemoteFolderTimeout(OnRemoteMusicFoldersStatusListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                if (listener != null) {
                    listener.onFail(-1);
                }
            }
        }
    }

    private class RecordManagerImpl implements IRecordManager {
        @Override
        public void recPause() {
            protocol.recPause();
        }

        @Override
        public void recStart() {
            protocol.recStart();
        }

        @Override
        public void recStop() {
            protocol.recStop();
        }

        @Override
        public void setOnRecordUIChangedListener(
                OnRecordUIChangedListener listener) {
            // The -1 values make the next reply report both the record time and the record state.
            recordHour = -1;
            recordMinute = -1;
            recordSecond = -1;
            recordState = -1;
            recordUIListener = listener;
        }
    }

    /**
     * Transport controls use the same protocol commands as the music manager. Only the USound
     * state, from the ShortHeader type, is tracked separately.
     */
    private class USoundManagerImpl implements IUSoundManager {

        @Override
        public void next() {
            protocol.next();
        }

        @Override
        public void pause() {
            protocol.pause();
        }

        @Override
        public void play() {
            protocol.play();
        }

        @Override
        public void previous() {
            protocol.previous();
        }

        @Override
        public void setOnUSoundUIChangedListener(
                OnUSoundUIChangedListener listener) {
            // The -1 value makes the next reply report the USound state.
            usoundState = -1;
            usoundUIListener = listener;
        }
    }
}
