/*
 * Runs a firmware update over a packet channel. Outgoing packets are built by OtaPacketEncoder and
 * handed to the OnSendOtaDataListener. Incoming bytes arrive through onReceive, are checked by
 * handlePacket and routed by dispatchCommand. startUpdate sends the opening packets for the first
 * part. The device's shake answer then starts a status loop, in which each status answer decides
 * whether to resend a package, send the next one, close a part, move on to the next part or stop.
 * The updating flag and partId are shared across these steps, and a 2000 ms timer repeats the
 * status query when no answer comes.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Handler;

import firmware.parts.PartManager;
import firmware.parts.PartSource;

import app.firmware.ByteUtils;
import app.firmware.OtaPacketEncoder;

import java.util.List;

public class OTAUpdater implements OnReceiveOtaDataListener {
    public static final int PER_PACKAGE_SIZE = 512;//发送数据 每包的大小
    public static final int ERROR_FW_TOO_LARGE = 1;//固件大小超限
    public static final int ERROR_FW_MISMATCH = 2;//固件文件与设备端不匹配
    public static final int ERROR_VERSION_NAME_ILLEGAL = 3;//固件文件版本信息出错
    public static final int ERROR_PART_CHEKSUM_FAIL = 4;//分区数据校验失败
    public static final int ERROR_PART_VERIFY_FAIL = 5;//分区数据验证失败
    public static final int ERROR_UNKNOWN = 0x99;//未知错误

    private final Context context;
    //ota升级发送数据回调
    OnSendOtaDataListener sender;
    //更新状态回调
    private OnUpdateListener updateListener;

    /**
     * Created without a Looper argument, so timeoutTask runs on the thread that built this object,
     * and that thread must have a Looper.
     */
    private Handler handler;
    //是否正在更新
    private boolean updating;
    private byte partId;
    private short machinePid;
    private short machineVid;
    private char[] machineVersion;
    private char[] moduleNum;
    /**
     * Both come from the Update in startUpdate; the verify packet goes out only when verifyMagic
     * is true and verifyData is non-null.
     */
    private byte[] verifyData;
    private boolean verifyMagic;
    private PartManager partHandler;
    private OnCheckFirmwareListener checkFirmwareListener;

    /**
     * The codes built with 5 are the answers matched in dispatchCommand; all the other codes are
     * put into outgoing packets.
     */
    private int cmdGetVersion = OtaPacketEncoder.encodeUpdateCode(3, 112);
    private int cmdAnsVersion = OtaPacketEncoder.encodeUpdateCode(5, 112);

    private int cmdShake = OtaPacketEncoder.encodeUpdateCode(4, 112);
    private int cmdVerify = OtaPacketEncoder.encodeUpdateCode(4, 118);
    private int cmdAckStart = OtaPacketEncoder.encodeUpdateCode(3, 114);
    private int cmdAnsShake = OtaPacketEncoder.encodeUpdateCode(5, 114);
    private int cmdSendData = OtaPacketEncoder.encodeUpdateCode(4, 113);
    private int cmdStatusQuery = OtaPacketEncoder.encodeUpdateCode(3, 113);
    private int cmdAnsStatus = OtaPacketEncoder.encodeUpdateCode(5, 113);
    private int cmdCompletePart = OtaPacketEncoder.encodeUpdateCode(4, 116);
    private int cmdConfirmReboot = OtaPacketEncoder.encodeUpdateCode(4, 114);
    private int cmdResetMachine = OtaPacketEncoder.encodeUpdateCode(4, 115);
    private int cmdVram = OtaPacketEncoder.encodeUpdateCode(4, 117);


    public OTAUpdater(Context context, OnSendOtaDataListener sender) {
        this.context = context;
        this.sender = sender;
        this.handler = new Handler();
    }

    private void sendGetVersion() {
        sender.onSend(OtaPacketEncoder.buildPacket(cmdGetVersion, 0, 0, null));
    }

    /**
     * Sends the opening sequence for one part: the shake data from the PartManager, then the
     * optional verify packet, then the start acknowledgement. The device replies with a shake
     * answer.
     */
    private void startPartTransfer(byte id) {
        byte[] shakeData = partHandler.getShakeData2(id);
        sendShake(shakeData);
        sendVerify(verifyData);
        sendAckStart();
    }


    /**
     * Any exception here, such as a payload shorter than the offsets read, is caught by
     * handlePacket and reported as ERROR_UNKNOWN; keys that match no branch are ignored.
     */
    private void dispatchCommand(int cmd, int err, int id, byte[] data) {

        if (cmd == cmdAnsVersion) {
            //包含 machine pid vid 以及机器的当前版本,查询版本用的
            String temp = "keyAnsVersion length" + data.length;
            String s = "keyAnsVersion " + ByteUtils.toHexString(data, data.length);
            // Version payload: little-endian PID at bytes 0-1 and VID at 2-3, four version
            // characters from byte 4, and a module number from byte 8 only when the payload is
            // longer than 8 bytes.
            this.machinePid = ByteUtils.LittleEndian.readShort(data, 0);
            this.machineVid = ByteUtils.LittleEndian.readShort(data, 2);
            this.machineVersion = ByteUtils.ByteStrings.readChars(data, 4, 4);
            if (data.length > 8) {
                this.moduleNum = ByteUtils.ByteStrings.readChars(data, 8, 8);
            } else {
                this.moduleNum = defaultModuleName.toCharArray();
            }
            String temp2 = "keyAnsVersion machinePID :" + machinePid
                    + "machineVID :" + machineVid
                    + "machineVersion :" + String.valueOf(machineVersion).trim()
                    + "moduleNum :" + String.valueOf(moduleNum).trim();

            checkFirmwareListener.onCheckFWVersionSuccess(String.valueOf(machineVersion).trim(), String.valueOf(moduleNum).trim());

        } else if (cmd == cmdAnsShake) {
            //包含shake解析结果state  shakeData先用于调试，flash 校验和crc校验的数据
            String temp = "keyAnsShake length " + data.length;
            String s1 = "keyAnsShake " + ByteUtils.toHexString(data, data.length);
            // Bytes up to index 9 are read, so the payload must hold at least 10 bytes; only the
            // state byte at index 0 drives the switch.
            byte shakeStateData = data[0];//1字节的状态值
            short stateData2 = ByteUtils.LittleEndian.readShort(data, 2);
            int stateData3 = ByteUtils.LittleEndian.readInt(data, 4);
            byte stateData4 = data[8];//1字节的状态值
            byte stateData5 = data[9];//1字节的状态值

            String temp2 = "keyAnsShake shakeStateData :" + shakeStateData;
            // States 0 and 1 resend the opening for the current part. State 3 reports a too-large
            // firmware. States 4 and 6 close the PartManager and report an error. States 2 and 5
            // start the status loop, and other values are ignored.
            switch (shakeStateData) {
                case 0:
                case 1:
                    startPartTransfer(this.partId);
                    break;
                case 3:
                    updateListener.onUpdateError(ERROR_FW_TOO_LARGE);
                    break;
                case 4:
                    partHandler.close();
                    updateListener.onUpdateError(ERROR_FW_MISMATCH);
                    break;
                case 2:
                case 5:
                    //查询状态
                    if (!updating) {
                        // The updating check lets repeated 2 or 5 answers start only one status
                        // loop.
                        requestStatus();
                        updating = true;
                    }
                    break;
                case 6:
                    partHandler.close();
                    updateListener.onUpdateError(ERROR_PART_VERIFY_FAIL);
                    break;
            }
        } else if (cmd == cmdAnsStatus) {
            //status解析
            //判断分区数据传输是否正确，以便决定包的重发、跳过或结束
            //包含状态数据解析结果state
            handler.removeCallbacks(timeoutTask);
            // The pending timeout has just been cleared, so returning here ends the status loop;
            // this is how suspendUpdate halts the transfer.
            if (!updating) return;
            String temp = "keyAnsStatus length " + data.length;
            String s1 = "keyAnsStatus " + ByteUtils.toHexString(data, data.length);
            // Status payload: PID, VID and version laid out as in the version answer, then a
            // little-endian package number at bytes 8-9, the part id at byte 10 and the package
            // state at byte 11.
            short statusPID = ByteUtils.LittleEndian.readShort(data, 0);
            short statusVID = ByteUtils.LittleEndian.readShort(data, 2);
            char[] statusVersion = ByteUtils.ByteStrings.readChars(data, 4, 4);
            short dataPackageNum = ByteUtils.LittleEndian.readShort(data, 8);
            byte partId = data[10];
            byte dataPackageState = data[11];

            String temp2 = "keyAnsStatus PID :" + statusPID +
                    " VID :" + statusVID +
                    " Version :" + String.valueOf(statusVersion) +
                    " dataPackageNum :" + dataPackageNum +
                    " of " + partHandler.getPageCount(partId) +
                    " partId: " + partId +
                    " dataPackageState: " + dataPackageState;
            // State 0 resends the reported package, 1 confirms it, 2 finishes the update and 3
            // reports a checksum failure. Each branch that sends data also queries status again,
            // which keeps the loop going.
            switch (dataPackageState) {
                case 0:
                    //重发
                    String temp4 = "wrong " + dataPackageNum + "resend";
                    byte[] partData = partHandler.getPartData(partId, dataPackageNum);
                    sendData(partData);
                    requestStatus();
                    break;
                case 2:
                    this.updating = false;
                    partHandler.close();
                    updateListener.onUpdateComplete();
                    break;
                case 1:
                    updateListener.onUpdateProgress(dataPackageNum, partHandler.getPageCount(partId), partId);
                    // With a page count of 10, package 8 leads to sending package 9, while package
                    // 9, the last index, falls to the branches below.
                    if (dataPackageNum < partHandler.getPageCount(partId) - 1) {
                        String temp3 = "correct " + dataPackageNum + "send next";
                        byte[] nextPartData = partHandler.getPartData(partId, (short) (dataPackageNum + 1));
                        sendData(nextPartData);
                        requestStatus();
                    } else if (partHandler.hasPart(partId)) {
                        sendCompletePart();//告知该分区最后一包已经传完，准备切换下一个分区
                        requestStatus();
                    } else {//切换到下一个分区
                        // updating is cleared first so that the device's next shake answer with
                        // state 2 or 5 can start a fresh status loop.
                        this.updating = false;
                        this.partId = partHandler.getNextPartId(partId);
                        startPartTransfer(this.partId);
                    }
                    break;
                case 3:
                    partHandler.close();
                    updateListener.onUpdateError(ERROR_PART_CHEKSUM_FAIL);
                    break;
            }
        }
    }

    private void setPartManagers(List<PartSource> partSources) {
        this.partHandler = new PartManager(partSources);
    }

    /**
     * Header: a big-endian head at bytes 0-1 that must pass isShakeCode, bytes 2-3 read and
     * skipped, a big-endian key at 4-5 that must be a known type, then little-endian total length
     * at 6-7, err at 8-9 and id at 12-13. Shorter packets, or those whose length exceeds the
     * array, are dropped silently.
     */
    private void handlePacket(byte[] data) {
        //包头不对则不解析
        byte[] bytes = {};
        if (data == null || data.length < 16) {
            return;
        }
        short head = ByteUtils.ByteStrings.readBigEndianShort(data, 0);
        if (!OtaPacketEncoder.isShakeCode(head)) {
            String s = "not ValidHead head" + head;
            return;
        }
        //key 不对则不解析
        ByteUtils.ByteStrings.readBigEndianShort(data, 2);
        short key = ByteUtils.ByteStrings.readBigEndianShort(data, 4);
        if (!OtaPacketEncoder.isKnownType(key)) {
            String s = "not ValidKey key" + key;
            return;
        }
        short len = ByteUtils.LittleEndian.readShort(data, 6);
        if (len > data.length) {
            return;
        }
        short err = ByteUtils.LittleEndian.readShort(data, 8);
        short id = ByteUtils.LittleEndian.readShort(data, 12);

        // The payload runs from byte 16 up to the length field: a length of 28 copies bytes 16 to
        // 27, while a length of 16 or less leaves the empty array.
        short dstLen = (short) (len - 16);
        if (dstLen > 0) {
            bytes = new byte[dstLen];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = data[i + 16];
            }
        }
        // A dispatch failure stops the update: updating is cleared, any PartManager is closed and
        // ERROR_UNKNOWN goes to the update listener.
        try {
            dispatchCommand(key, err, id, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            updating = false;
            if (partHandler != null) {
                partHandler.close();
            }
            updateListener.onUpdateError(ERROR_UNKNOWN);
        }
    }

    private void sendAckStart() {
        sender.onSend(OtaPacketEncoder.buildPacket(cmdAckStart, 0, 0, null));
    }

    private void sendData(byte[] partData) {
        String s = "sendData " + ByteUtils.toHexString(partData, partData.length);
        sender.onSend(OtaPacketEncoder.buildPacket(cmdSendData, 0, 0, partData));
    }

    /**
     * The timeout is armed before the query is sent, so a lost answer triggers another query. Each
     * call posts timeoutTask again, and removeCallbacks in the status handling clears every
     * pending copy.
     */
    private void requestStatus() {
        handler.postDelayed(timeoutTask, 2000);
        sender.onSend(OtaPacketEncoder.buildPacket(cmdStatusQuery, 0, 0, null));
    }


    private void sendShake(byte[] data) {
        String s1 = "shake " + ByteUtils.toHexString(data, data.length);
        String s = "shake all" + ByteUtils.toHexString(OtaPacketEncoder.buildPacket(cmdShake, 0, 0, data), OtaPacketEncoder.buildPacket(cmdShake, 0, 0, data).length);
        sender.onSend(OtaPacketEncoder.buildPacket(cmdShake, 0, 0, data));
    }


    private void sendCompletePart() {
        sender.onSend(OtaPacketEncoder.buildPacket(cmdCompletePart, 0, 0, null));
    }

    /**
     * Parts without firmware security data skip this packet entirely.
     */
    private void sendVerify(byte[] data) {
        String s1 = "isVerify: " + verifyMagic + " isVerify data null: " + (data == null ? "true" : "false");
        if (!verifyMagic || data == null) return;

        String s = "verify " + ByteUtils.toHexString(data, data.length);
        String s2 = "verify all" + ByteUtils.toHexString(OtaPacketEncoder.buildPacket(cmdVerify, 0, 0, data), OtaPacketEncoder.buildPacket(cmdVerify, 0, 0, data).length);
        sender.onSend(OtaPacketEncoder.buildPacket(cmdVerify, 0, 0, data));
    }

    /**
     * Because requestStatus posts this task again, the query repeats every 2000 ms until a status
     * answer or release removes it.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            requestStatus();
        }
    };
    private String defaultModuleName = "UNKNOWN";

    private void sendConfirmReboot() {
        sender.onSend(OtaPacketEncoder.buildPacket(cmdConfirmReboot, 0, 0, null));
    }

    private void sendVram(byte[] data) {
        sender.onSend(OtaPacketEncoder.buildPacket(cmdVram, 0, 0, data));
    }

    private void sendResetMachine() {
        sender.onSend(OtaPacketEncoder.buildPacket(cmdResetMachine, 0, 0, null));
    }


    /**
     * 确定更新完成并且重启机器
     */
    public void confirmUpdateAndReboot() {
        sendConfirmReboot();
    }

    /**
     * 获取固件版本号，异步回调
     */
    public void getFirmWareVersion(OnCheckFirmwareListener listener) {
        checkFirmwareListener = listener;
        sendGetVersion();
    }

    /**
     * 获取状态
     */
    public boolean isUpdating() {
        return updating;
    }

    @Override
    public void onReceive(byte[] data) {
        handlePacket(data);
    }

    /**
     * 释放handler message
     */
    public void release() {
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * 重置machine 中的数据
     */
    public void resetMachineData() {
        sendResetMachine();
    }

    /**
     * 开始升级
     */
    public void startUpdate(Update update) {
        String temp = "startUpdate() called with:  listener = [" + update.getListener() + "]";
        // The PartManager must exist before getDefaultPartId is called, and the listener and
        // verify settings must be stored before startPartTransfer, because the verify step and
        // later answers read them.
        setPartManagers(update.getPartManagers());
        partId = partHandler.getDefaultPartId();
        updateListener = update.getListener();
        verifyMagic = update.isVerifyMagic();
        verifyData = update.getVerifyData();
        startPartTransfer(partId);
    }

    /**
     * 暂停升级
     */
    public void suspendUpdate() {
        // Only the flag is cleared: the next status answer is ignored, which ends the loop, and a
        // later shake answer with state 2 or 5 would restart it.
        updating = false;
    }


    /**
     * 发送vram数据到machine
     *
     * @param data vram文件的二进制流
     */
    public void updateVram(byte[] data) {
        sendVram(data);
    }
}
