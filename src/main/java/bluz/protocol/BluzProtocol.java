/*
 * Turns the manager's requests into frames on a transport and routes the frames that come back.
 * Each query puts its listener in a queue kept per code and sends QUERY | code. When an answer
 * with that low byte arrives, the oldest listener for the code is taken from the queue and given
 * the payload, decoded into the record type it expects. Settings and commands go out as SET |
 * code, with no listener kept. Incoming frames are first moved onto the main thread, then filtered
 * by prefix and by the update and custom ranges, and only then matched against the queues.
 */
package bluz.protocol;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.actions.ibluz.factory.IBluzIO;

import app.firmware.OtaPacketEncoder;

import java.util.ArrayList;
import java.util.List;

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

/**
 * The requests of BluzManager as frames on a {@link BluzDevice}. A query goes out as key 0x51xx
 * and is answered by key 0x41xx with the same low byte; a setting or command goes out as 0x53xx.
 * Answers 0x4170-0x417F belong to the firmware update and reach the custom data listener as whole
 * frames; answers 0x41B0-0x41BF reach the custom command listener. Every answer is handed on on
 * the main thread.
 */
public class BluzProtocol implements CommandListener {
    /**
     * A key is a prefix ORed with a low code. A status query is 0x5100 | 0x81 = 0x5181, and its
     * answer is 0x4181. Query codes and setting codes may share values, since the prefix tells
     * them apart: FEATURES and DAE are both 0x80.
     */
    public static final int QUERY = 0x5100, SET = 0x5300, ANSWER = 0x4100;
    // queries
    public static final int FEATURES = 0x80, STATUS = 0x81, MUSIC_FOLDERS = 0x82, RING_FOLDERS = 0x83,
            RADIOS = 0x84, ALARMS = 0x85, RINGS = 0x86, SNOOZE_MESSAGE = 0x87, PLIST = 0x88,
            REMOTE_FOLDERS = 0x89, REMOTE_FOLDERS_STATUS = 0x8A, MUSIC_ENTRY = 0x8B, LYRIC = 0x8C;
    // settings and commands
    public static final int DAE = 0x80, EQ_MODE = 0x81, EQ_PARAM = 0x82, MODE = 0x83, VOLUME = 0x84,
            MUTE = 0x85, SYSTEM_TIME = 0x86, TRANSFER_MODE = 0x87, DIALOG_ANSWER = 0x88,
            DIALOG_RESULT = 0x89, CANCEL_SCAN = 0x8A, SCAN = 0x8B, CHANNEL = 0x8C, BAND = 0x8D,
            RADIO_MUTE = 0x8E, AUX_MUTE = 0x8F, ALARM_OFF = 0x90, REMOVE_ALARM = 0x91, SET_ALARM = 0x92,
            SET_SNOOZE_MESSAGE = 0x93, SNOOZE = 0x94, NEXT = 0x95, PAUSE = 0x96, PLAY = 0x97,
            PREVIOUS = 0x98, SELECT_MUSIC = 0x99, LOOP_MODE = 0x9A, SET_PLIST = 0x9B, REC_PAUSE = 0x9C,
            REC_START = 0x9D, REC_STOP = 0x9E;
    /**
     * These are inclusive ranges, checked against the low byte of an answer. Neither range
     * overlaps the query codes 0x80-0x8C, so these answers never touch the pending queues.
     */
    public static final int CUSTOM_FIRST = 0xB0, CUSTOM_LAST = 0xBF, OTA_FIRST = 0x70, OTA_LAST = 0x7F;

    private final BluzTransport transport;
    /**
     * The handler is bound to the main looper, so every dispatch and every listener call runs on
     * the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the listeners waiting for an answer, keyed by query code. Each list is first in, first
     * out. An entry is removed once its list empties, so a missing entry and an empty list mean
     * the same thing.
     */
    private final SparseArray<List<Object>> pending = new SparseArray<>();
    /**
     * Either custom listener may be null. While it is, answers in its range are still read and
     * then dropped.
     */
    private CommandListener customCommandListener;
    private ByteArrayListener customDataListener;

    /**
     * The listener is set before start, so it is already in place when the transport is started.
     */
    public BluzProtocol(IBluzIO io) {
        transport = new BluzDevice(io);
        transport.setListener(this);
        transport.start();
    }

    /**
     * The transport calls this once for each received frame. The arguments are captured as finals
     * and handed to dispatch through the main-thread handler, so frames are decoded and handed on
     * in the order they were posted.
     */
    @Override
    public void onCommand(final int key, final int arg1, final int arg2, final byte[] payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(key, arg1, arg2, payload);
            }
        });
    }

    /**
     * Routes one answer. Frames without the 0x41 prefix are ignored. Answers in the update range
     * and the custom range go to their own listeners. Any other code goes to the oldest pending
     * query listener for it, and an answer for a code nobody asked about is dropped.
     */
    private void dispatch(int key, int arg1, int arg2, byte[] payload) {
        int code = key & 0xFF;
        if ((key & 0xFF00) != ANSWER) {
            return;
        }
        if (code >= OTA_FIRST && code <= OTA_LAST) {
            if (customDataListener != null) {
                customDataListener.onBytes(OtaPacketEncoder.buildPacket(key, arg1, arg2, payload));
            }
            return;
        }
        if (code >= CUSTOM_FIRST && code <= CUSTOM_LAST) {
            if (customCommandListener != null) {
                customCommandListener.onCommand(key, arg1, arg2, payload);
            }
            return;
        }
        List<Object> waiting = pending.get(code);
        if (waiting == null || waiting.isEmpty()) {
            return;
        }
        // Answers are matched to requests by order only. Two getAlarmList calls queue [A, B]. The
        // first 0x4185 answer goes to A and leaves [B]; the second goes to B and removes the entry
        // for 0x85.
        Object listener = waiting.remove(0);
        if (waiting.isEmpty()) {
            pending.remove(code);
        }
        // Each case casts to the listener type that the matching public getter accepts. Every
        // listener in pending was stored by query() from one of those getters, so the cast matches
        // the code.
        switch (code) {
            case FEATURES:
                ((CommandListener) listener).onCommand(key, arg1, arg2, payload);
                break;
            // One answer carries six sections, starting at offsets 0, 24, 48, 56, 60 and 68. Each
            // section is decoded by its own record type from the same array.
            case STATUS:
                ((FullStatusListener) listener).onFullStatus(new GlobalStatus(payload, 0),
                        new PlayerSettings(payload, 24), new ExtendedInfo(payload, 48),
                        new SmallHeader(payload, 56), new PlaybackStatus(payload, 60),
                        new ShortHeader(payload, 68));
                break;
            case MUSIC_FOLDERS:
            case RING_FOLDERS: {
                List<DataBlock> blocks = new ArrayList<>();
                // Splits the payload into records of a fixed size, laid back to back. A trailing
                // partial record is skipped. With a size n, a payload of 2n + 1 bytes gives two
                // records, and an empty payload gives an empty list. The lists below are split the
                // same way.
                for (int i = 0; i + DataBlock.size() <= payload.length; i += DataBlock.size()) {
                    blocks.add(new DataBlock(payload, i));
                }
                ((DataBlockListener) listener).onDataBlocks(blocks);
                break;
            }
            case RADIOS: {
                List<ItemIndex> items = new ArrayList<>();
                for (int i = 0; i + ItemIndex.size() <= payload.length; i += ItemIndex.size()) {
                    items.add(new ItemIndex(payload, i));
                }
                ((ItemIndexListener) listener).onItemIndexes(items);
                break;
            }
            case ALARMS: {
                List<AlarmInfo> alarms = new ArrayList<>();
                for (int i = 0; i + AlarmInfo.size() <= payload.length; i += AlarmInfo.size()) {
                    alarms.add(new AlarmInfo(payload, i));
                }
                ((AlarmListener) listener).onAlarms(alarms);
                break;
            }
            case RINGS: {
                List<FolderRecord> records = new ArrayList<>();
                for (int i = 0; i + FolderRecord.size() <= payload.length; i += FolderRecord.size()) {
                    records.add(new FolderRecord(payload, i));
                }
                ((FolderRecordListener) listener).onFolderRecords(records);
                break;
            }
            case SNOOZE_MESSAGE:
                ((StatusCodeListener) listener).onStatusCode(new StatusCode(payload, 0));
                break;
            case PLIST: {
                // arg1 is the mask of the name blocks that each entry carries
                int size = FileInfo.computeSize(arg1);
                List<FileInfo> files = new ArrayList<>();
                // Unlike the other lists, the step here depends on the mask carried in this
                // answer. Each FileInfo is read with the same mask that sized the step, so the
                // offsets stay aligned.
                for (int i = 0; i + size <= payload.length; i += size) {
                    files.add(new FileInfo(payload, i, arg1));
                }
                ((FileInfoListener) listener).onFileInfos(files);
                break;
            }
            case REMOTE_FOLDERS: {
                List<FolderInfo2> folders = new ArrayList<>();
                for (int i = 0; i + FolderInfo2.size() <= payload.length; i += FolderInfo2.size()) {
                    folders.add(new FolderInfo2(payload, i));
                }
                ((FolderInfoListener) listener).onFolderInfos(folders);
                break;
            }
            case REMOTE_FOLDERS_STATUS:
                ((FoldersStatusListener) listener).onFoldersStatus(new FoldersStatusInfo(arg1, payload));
                break;
            case MUSIC_ENTRY:
                ((PlayerStateListener) listener).onPlayerState(new PlayerState(payload, 0));
                break;
            case LYRIC:
                ((RawDataListener) listener).onRawData(arg1, payload);
                break;
        }
    }

    /**
     * The listener is queued before the request is sent, so it is already waiting when the answer
     * is dispatched. Queries carry no payload.
     */
    private void query(int code, int arg1, int arg2, Object listener) {
        List<Object> waiting = pending.get(code);
        if (waiting == null) {
            waiting = new ArrayList<>();
            pending.put(code, waiting);
        }
        waiting.add(listener);
        transport.sendCommand(QUERY | code, arg1, arg2, null);
    }

    /**
     * Nothing is queued for a setting; it only sends SET | code with its arguments.
     */
    private void set(int code, int arg1, int arg2, byte[] payload) {
        transport.sendCommand(SET | code, arg1, arg2, payload);
    }

    public void getSupportFeature(CommandListener listener) {
        query(FEATURES, 0, 0, listener);
    }

    public void getMusicFolderList(DataBlockListener listener) {
        query(MUSIC_FOLDERS, 0, 0, listener);
    }

    public void getRingFolderList(DataBlockListener listener) {
        query(RING_FOLDERS, 0, 0, listener);
    }

    public void requestStatus(FullStatusListener listener) {
        query(STATUS, 0, 0, listener);
    }

    public void getRadioList(ItemIndexListener listener) {
        query(RADIOS, 0, 0, listener);
    }

    public void getAlarmList(AlarmListener listener) {
        query(ALARMS, 0, 0, listener);
    }

    public void getRingList(FolderRecordListener listener) {
        query(RINGS, 0, 0, listener);
    }

    public void getSnoozeMessage(StatusCodeListener listener) {
        query(SNOOZE_MESSAGE, 0, 0, listener);
    }

    /**
     * start and end travel as arg1 and arg2 of the query. In the answer, arg1 carries the name
     * mask instead.
     */
    public void getPList(int start, int end, FileInfoListener listener) {
        query(PLIST, start, end, listener);
    }

    public void getRemoteMusicFolders(int start, int end, FolderInfoListener listener) {
        query(REMOTE_FOLDERS, start, end, listener);
    }

    public void getRemoteMusicFoldersStatus(FoldersStatusListener listener) {
        query(REMOTE_FOLDERS_STATUS, 0, 0, listener);
    }

    public void getMusicEntry(PlayerStateListener listener) {
        query(MUSIC_ENTRY, 0, 0, listener);
    }

    public void getLyric(RawDataListener listener) {
        query(LYRIC, 0, 0, listener);
    }

    public void setOnCustomCommandListener(CommandListener listener) {
        customCommandListener = listener;
    }

    public void setOnCustomDataListener(ByteArrayListener listener) {
        customDataListener = listener;
    }

    /**
     * The key is sent as given: no QUERY or SET prefix is added and no listener is queued. Answers
     * in 0xB0-0xBF reach the custom command listener instead.
     */
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        transport.sendCommand(key, arg1, arg2, data);
    }

    /** Custom data is a whole frame already (the firmware update builds its own). */
    public void sendCustomData(byte[] data) {
        transport.sendRaw(data);
    }

    public void setDAE(CommandBuffer buffer) {
        set(DAE, 0, 0, buffer.getData());
    }

    public void setEQMode(int mode) {
        set(EQ_MODE, mode, 0, null);
    }

    public void setEQParam(ConfigBuffer buffer) {
        set(EQ_PARAM, 0, 0, buffer.getData());
    }

    public void setMode(int mode) {
        set(MODE, mode, 0, null);
    }

    public void setVolume(int volume) {
        set(VOLUME, volume, 0, null);
    }

    public void switchMute() {
        set(MUTE, 0, 0, null);
    }

    public void setSystemTime(ControlBlock block) {
        set(SYSTEM_TIME, 0, 0, block.toBytes());
    }

    /**
     * The boolean travels as arg1, 1 for on and 0 for off.
     */
    public void setTransferMode(boolean on) {
        set(TRANSFER_MODE, on ? 1 : 0, 0, null);
    }

    public void answerDialog(int answer) {
        set(DIALOG_ANSWER, answer, 0, null);
    }

    public void sendDialogResult(int result) {
        set(DIALOG_RESULT, result, 0, null);
    }

    public void cancelScan() {
        set(CANCEL_SCAN, 0, 0, null);
    }

    public void scan() {
        set(SCAN, 0, 0, null);
    }

    public void selectChannel(int channel) {
        set(CHANNEL, channel, 0, null);
    }

    public void setBand(int band) {
        set(BAND, band, 0, null);
    }

    public void switchRadioMute() {
        set(RADIO_MUTE, 0, 0, null);
    }

    public void muteAux() {
        set(AUX_MUTE, 0, 0, null);
    }

    public void alarmOff() {
        set(ALARM_OFF, 0, 0, null);
    }

    public void removeAlarm(int index) {
        set(REMOVE_ALARM, index, 0, null);
    }

    /**
     * The index goes as arg1, the state as arg2 (1 or 0) and the alarm's bytes as the payload.
     */
    public void setAlarm(int index, boolean state, AlarmInfo info) {
        set(SET_ALARM, index, state ? 1 : 0, info.toBytes());
    }

    public void setSnoozeMessage(StatusCode code) {
        set(SET_SNOOZE_MESSAGE, 0, 0, code.toBytes());
    }

    public void snooze() {
        set(SNOOZE, 0, 0, null);
    }

    public void next() {
        set(NEXT, 0, 0, null);
    }

    public void pause() {
        set(PAUSE, 0, 0, null);
    }

    public void play() {
        set(PLAY, 0, 0, null);
    }

    public void previous() {
        set(PREVIOUS, 0, 0, null);
    }

    public void selectMusic(int index) {
        set(SELECT_MUSIC, index, 0, null);
    }

    public void setLoopMode(int mode) {
        set(LOOP_MODE, mode, 0, null);
    }

    public void setPList(byte[] indexes) {
        set(SET_PLIST, 0, 0, indexes);
    }

    public void recPause() {
        set(REC_PAUSE, 0, 0, null);
    }

    public void recStart() {
        set(REC_START, 0, 0, null);
    }

    public void recStop() {
        set(REC_STOP, 0, 0, null);
    }

    /** Drops every listener, so answers still in flight reach nobody. */
    public void release() {
        // Removing all callbacks cancels dispatches already posted to the main thread, which the
        // later steps would not stop. Clearing pending forgets queued queries. Detaching from the
        // transport keeps new frames from reaching onCommand.
        handler.removeCallbacksAndMessages(null);
        pending.clear();
        customCommandListener = null;
        customDataListener = null;
        transport.setListener(null);
    }
}
