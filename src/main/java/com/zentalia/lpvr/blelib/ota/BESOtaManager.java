/*
 * Drives a firmware update over a serial Bluetooth link as a message-driven state machine.
 * Commands run one at a time on a private HandlerThread through CmdHandler, device replies arrive
 * in onReceive, and timeouts fire on a main-looper Handler that re-posts a command to the worker.
 * The flow starts in onOtaCanUpgrade with a file-info packet. A device-info reply leads to a
 * config packet and then the block-structured image built by loadNewProfileFile; no reply within
 * five seconds falls back to the header-per-packet image of loadFirmwareFile. The image sits in
 * packetData as blocks of packets, walked by blockIndex and blockPacketIndex; sendNextPacket sends
 * one packet per call, and acknowledgements in onReceive advance, repeat or end the walk, with
 * both sides holding lock.
 */
package com.zentalia.lpvr.blelib.ota;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;
import com.zentalia.lpvr.blelib.spp.SppManager;
import com.zentalia.lpvr.utils.ArrayUtil;
import com.zentalia.lpvr.utils.ProfileUtils;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Extends LPAVSOTAManager and relies on its firmwarePath, btManager, isUpgrading, updateProgress
 * and the upgradeSucceeded and upgradeFailed callbacks.
 */
public class BESOtaManager extends LPAVSOTAManager {

    private static final String TAG = "BESOtaManager";

    /**
     * Short device replies that onReceive compares whole: ACK_NEXT moves to the next block,
     * ACK_RESEND restarts the current block from its first packet, and ACK_CONTINUE asks for the
     * next packet in the same block.
     */
    private static final byte[] ACK_NEXT =       { 0x11, 0x22 };
    private static final byte[] ACK_RESEND =     { 0x33, 0x44 };
    private static final byte[] ACK_CONTINUE =   { (byte) 0x8B };


    private HandlerThread workerThread;
    private BESOtaManager.CmdHandler cmdHandler;

    /**
     * Holds the same two bytes that sendPacket writes at the start of every outgoing frame.
     */
    protected static final byte[] SPP_FRAME_HEADER = new byte[]{(byte) 0xA1, (byte) 0x80};     //spp

    private static final int OTA_STATE_IDLE = 0;
    /**
     * Phase of the update; sendNextPacket sends only in STATE_OTA_ING and sendNextConfigPacket
     * only in STATE_OTA_CONFIG.
     */
    private volatile int state = OTA_STATE_IDLE;
    protected boolean cancelled = false;

    /**
     * Position in packetData: blockIndex selects a block (one checksum unit) and blockPacketIndex
     * the next packet inside it; completion and failure reset both to 0.
     */
    private int blockIndex = 0;
    private int blockPacketIndex = 0;

    private int configIndex = 0;
    /**
     * Image to send as blocks of ready-framed packets. In the new and SPP layouts each block ends
     * with a 0x82 CRC packet and a last one-packet block holds 0x88; in the old layout each block
     * is a single packet. It is null after a load that hit an IOException.
     */
    private byte[][][] packetData;
    private boolean supportsNewProfile;
    /**
     * Config record cut into chunks, each led by command byte 0x86 and sent by
     * sendNextConfigPacket at configIndex.
     */
    private byte[][] configData;
    private int totalPacketCount = 0;
    private static final int CMD_SEND_NEXT = 132;
    /**
     * Guards the indices and phase checks shared by onReceive and the worker-thread send steps.
     */
    private Object lock = new Object();
    /**
     * Largest packet the device accepts. A device-info value above 1 replaces it, and it sizes
     * both the config chunks and the new-profile data packets.
     */
    private int maxPacketSize = 512; //默认给512
    private static final int CMD_SEND_TYPE_FILE_INFO = 133;
    private static final int CMD_RESEND = 136;
    /**
     * sendPacket clears this after each successful write, and sendNextPacket sets it again once it
     * has advanced; without the new profile, sendNextPacket sends only while it is true.
     */
    private volatile boolean written = true;
    private static final int CMD_LOAD_OTA_CONFIG = 144;
    private static final int CMD_BEGIN_CONFIG_UPDATE = 145;
    private static final int CMD_SEND_NEXT_CONFIG = 146;
    private static final int CMD_LOAD_SPP_PROFILE_FILE = 137;
    private static final int CMD_LOAD_NEW_PROFILE_FILE = 134;
    private static final int CMD_RESET = 0x81;
    private static final int STATE_OTA_CONFIG = 7 ;
    private static final int CMD_BEGIN_UPDATE = 131;
    private static final int STATE_OTA_ING = 5;
    private static final int STATE_OTA_FAILED = 6;
    private static final int STATE_OTA_CAN_UPGRADE = 2;
    private final String configFileName = "ota_config";
    private static final int CMD_LOAD_FILE = 0x82;
    private static final int MSG_OTA_TIME_OUT = 2;
    private static final int MSG_WAIT_TWS_REBOOT_TIME_OUT = 3;
    private static final int UTOC_CMD_OTA_SEND_REG_INFO_RSP = 0x83;
    private static final int CTOU_CMD_OTA_TWS_START_RSP = 0x84;
    private static final int CTOU_CMD_OTA_CONTROLLER_CONFIG_UPDATE_RSP = 0x87;
    /**
     * Counts writes that sendPacket could not hand to the SPP manager.
     */
    private long writeFailCount=0;
    private long fileSize = 0;
    protected final int maxRetryCount = 5;
    protected final int retryIntervalMillis = 3000;
    private int retryCount = 0;
    /**
     * attemptCount rises on every completion or failure and failureCount only on failure;
     * onUpgradeFailed resets retryCount.
     */
    private int attemptCount = 0;
    private int failureCount = 0;
    /**
     * Both timeout kinds carry the command to run in arg2 and hand it to the worker through
     * sendCommand, so a timeout turns into CMD_RESET, CMD_RESEND or CMD_LOAD_FILE.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OTA_TIME_OUT:
                case MSG_WAIT_TWS_REBOOT_TIME_OUT:{
                    PrintLogsUtil.i(TAG, "MSG_SEND_INFO_TIME_OUT|MSG_SEND_INFO_TIME_OUT time out");
                    sendCommand(msg.arg2, 0);
                    return;
                }
            }
        }
    };




    public BESOtaManager(@NonNull Context context, LPAVSBTManager btManager) {
        super(context,btManager);
        PrintLogsUtil.i(TAG, "create BESOtaManager...");
    }

    @Override
    public void onOtaCanUpgrade() {
        super.onOtaCanUpgrade();
        startWorkerThread();
        sendCommand(CMD_SEND_TYPE_FILE_INFO, 0);
        state = STATE_OTA_CAN_UPGRADE;
    }

    @Override
    public void stop() {
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    /**
     * Quits any earlier worker first so that only one thread runs commands, then binds a new
     * CmdHandler to the fresh looper.
     */
    private void startWorkerThread() {
        if (workerThread != null) {
            workerThread.quit();
        }
        workerThread = new HandlerThread(TAG);
        workerThread.start();
        cmdHandler = new BESOtaManager.CmdHandler(workerThread.getLooper());
    }

    /**
     * Builds the old-layout image used when no device-info reply arrives: the file minus its last
     * 4 bytes is cut into 256-byte pieces, each behind a 16-byte header, one packet per block. For
     * 600 payload bytes, packetCount is (600+255)/256 = 3, with sizes 256, 256 and 88.
     */
    private void loadFirmwareFile() {
        PrintLogsUtil.i(TAG, "loadFile");
        supportsNewProfile = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(firmwarePath);
            // available() is taken as the file length, and the trailing 4 bytes are left out of
            // the payload, as in the other loaders.
            int totalLength = fis.available();
            int payloadLength = totalLength - 4;
            int packetSize = 256;
            int packetCount = (payloadLength + packetSize - 1) / packetSize;
            packetData = new byte[packetCount][][];

            PrintLogsUtil.i(TAG, "totalLength: " + totalLength + " packetCount " + packetCount + " packet payload " + packetSize);
            int current = 0;
            for (int i = 0; i < packetCount; i++) {
                // Only the final piece can be short, and it takes whatever payload remains.
                if (current + packetSize > payloadLength) {
                    packetSize = payloadLength - current;
                }

                packetData[i] = new byte[1][];
                packetData[i][0] = new byte[packetSize + 16];
                // Data is placed after the 16 header bytes, and the CRC32 covers only that data.
                fis.read(packetData[i][0], 16, packetSize);
                long checkSum = ArrayUtil.crc32(packetData[i][0], 16, packetSize);
                // Header fields are little-endian: two marker bytes, the total packet count (2
                // bytes), the data length (4), the data CRC32 (4), the packet index (2), one zero
                // pad byte, and a last byte holding the inverted checksum of the first 15 header
                // bytes.
                packetData[i][0][0] = (byte) 0xBE;
                packetData[i][0][1] = 0x64;
                packetData[i][0][2] = (byte) packetCount;
                packetData[i][0][3] = (byte) (packetCount >> 8);

                //长度 4字节
                packetData[i][0][4] = (byte) packetSize;
                packetData[i][0][5] = (byte) (packetSize >> 8);
                packetData[i][0][6] = (byte) (packetSize >> 16);
                packetData[i][0][7] = (byte) (packetSize >> 24);

                // 校验码 4字节
                packetData[i][0][8] = (byte) checkSum;
                packetData[i][0][9] = (byte) (checkSum >> 8);
                packetData[i][0][10] = (byte) (checkSum >> 16);
                packetData[i][0][11] = (byte) (checkSum >> 24);

                // 包序号 2 字节
                packetData[i][0][12] = (byte) i;
                packetData[i][0][13] = (byte) (i >> 8);

                // padding
                packetData[i][0][14] = 0x00;

                // 首部校验
                packetData[i][0][15] = (byte) ~ArrayUtil.checkSum(packetData[i][0], 15);

                current += packetSize;
            }

        } catch (IOException e) {
            // An IOException clears packetData so that the failure path runs. Any other exception
            // is only logged, and the result then depends on whatever packetData already held.
            e.printStackTrace();
            packetData = null;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A load failure only logs and posts no further step; success starts sending through
        // CMD_BEGIN_UPDATE.
        if (packetData == null) {
            onFileLoadFailed();
        } else {
            onFileLoadSucceeded();
        }
    }


    private void onFileLoadFailed() {
        PrintLogsUtil.e(TAG, "onLoadFileFailed");
    }

    private void onFileLoadSucceeded() {
        PrintLogsUtil.i(TAG, "onLoadFileSuccessfully");

        sendCommand(CMD_BEGIN_UPDATE, 0);
    }

    /**
     * Drops any pending copy of the same command before posting, so repeated requests from acks,
     * timeouts and retries collapse into one run. cmdHandler is set only by startWorkerThread, so
     * that method must have run first.
     */
    private void sendCommand(int cmd, long delay) {
        cmdHandler.removeMessages(cmd);
        if (delay == 0) {
            cmdHandler.sendEmptyMessage(cmd);
        } else {
            cmdHandler.sendEmptyMessageDelayed(cmd, delay);
        }
    }


    /**
     * Runs every command on the worker thread, one at a time, so the loaders and send steps never
     * overlap each other.
     */
    public class CmdHandler extends Handler {

        public CmdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CMD_BEGIN_UPDATE:
                    beginUpgrade();
                    break;

                case CMD_LOAD_OTA_CONFIG:
                    loadOtaConfig();
                    break;

                case CMD_BEGIN_CONFIG_UPDATE:
                    beginConfigUpgrade();
                    break;

                case CMD_SEND_NEXT_CONFIG:
                    sendNextConfigPacket();
                    break;

                case CMD_SEND_TYPE_FILE_INFO:
                    sendFileInfo();
                    break;
                case CMD_LOAD_NEW_PROFILE_FILE:
                    loadNewProfileFile();
                    break;
                case CMD_LOAD_SPP_PROFILE_FILE:
                    loadSppProfileFile();
                    break;

                case CMD_LOAD_FILE:
                    loadFirmwareFile();
                    break;
                case CMD_SEND_NEXT:
                    PrintLogsUtil.i(TAG, "after time " + System.currentTimeMillis());
                    sendNextPacket();
                    break;
                // Only re-posts CMD_SEND_NEXT, which sends whatever packet blockPacketIndex points
                // to at that moment.
                case CMD_RESEND:
                    PrintLogsUtil.i(TAG, "resend the msg");
                    sendCommand(CMD_SEND_NEXT, 0);
                    break;

                // Timeouts and final results post this to drop the link and end the session.
                case CMD_RESET://断开连接
                    if (btManager != null) {
                        btManager.disconnect();
                    }
                    break;
            }
        }
    }



    /**
     * Frames a packet for SPP as A1 80, a 16-bit little-endian length, then the packet; a 93-byte
     * config chunk gets length bytes 0x5D 0x00. Returns false when btManager is not an SppManager
     * or when logReceivedData returns false.
     */
    private boolean sendPacket(byte[] packet) {
        if(btManager!=null&&btManager instanceof SppManager){
            byte[] sendbuf = new byte[packet.length + 4];
            sendbuf[0] = (byte) 0xA1;//包头
            sendbuf[1] = (byte) 0x80;//包头
            sendbuf[2] = (byte) (packet.length & 0xff);
            sendbuf[3] = (byte) ((packet.length >> 8) & 0xff);
            System.arraycopy(packet, 0, sendbuf, 4, packet.length);
            if (((SppManager) btManager).logReceivedData(sendbuf)) {
                written = false;
                return true;
            } else {
                writeFailCount++;
            }
        }
        return false;
    }



    /**
     * Sends at most one packet per call; the next call comes from a device reply, a timeout or the
     * 40 ms retry.
     */
    private void sendNextPacket() {
        synchronized (lock) {
            // Sends only when three guards pass: the image phase is active with data loaded, the
            // base class reports an upgrade in progress, and blocks remain.
            if (state != STATE_OTA_ING || packetData == null) {
                PrintLogsUtil.i(TAG, "otaNext  -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }
            if(!isUpgrading()){
                PrintLogsUtil.i(TAG, "otaNext  -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }
            if (blockIndex >= packetData.length) {
                PrintLogsUtil.i(TAG, "otaNext -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }

            PrintLogsUtil.i(TAG, "otaNext totalPacketCount = " + totalPacketCount + " ; subCount " + blockIndex + "; " + blockPacketIndex + "; " + packetData[blockIndex].length);
            // With the new profile every call may send; otherwise a send waits until written is
            // set again.
            if (supportsNewProfile || written) {

                if (blockPacketIndex < packetData[blockIndex].length) {
                    boolean result = sendPacket(packetData[blockIndex][blockPacketIndex]);
                    if (!result){
                        PrintLogsUtil.i(TAG, "otaNext write failed , try to resend");
                        // The index is not advanced after a failed write, so the same packet is
                        // tried again after 40 ms.
                        sendCommand(CMD_SEND_NEXT, 40);
                    }else{
                        // The old layout ends as soon as its last block is written, without
                        // waiting for a device reply.
                        if(!supportsNewProfile && blockIndex == packetData.length - 1){//已经是最后一个
                            onOtaComplete();
                        }else{
                            blockPacketIndex++;
                            written = true;
                            scheduleConfigNext(10);

                            // After a block's last packet (the CRC packet, or the lone packet of
                            // an old-layout block or of the 0x88 block), the device has 30 s to
                            // answer before CMD_RESET drops the link. After any other packet,
                            // CMD_RESEND fires in 10 s unless an ack removes it first.
                            if(blockPacketIndex == packetData[blockIndex].length){//已经发送一次crc需要等待确认

                                removeTimeout();
                                postTimeout(0,CMD_RESET,30000);

                            }else{
                                removeTimeout();
                                postTimeout(0,CMD_RESEND,10000);

                            }
                        }

                    }
                }
            }else {
                PrintLogsUtil.i(TAG, "otaNext  -> (mSupportNewOtaProfile || mWritten) is false  " + supportsNewProfile + " ;" + written);
            }
        }
    }

    /**
     * Clears the walk so that a later run starts from the first block, returns to idle, then
     * reports success to the base class.
     */
    private void onOtaComplete() {
        PrintLogsUtil.i(TAG, "onOtaOver");
        attemptCount++;
        blockIndex = 0;
        blockPacketIndex = 0;
        configIndex = 0;
        state = OTA_STATE_IDLE;

        upgradeSucceeded();
    }



    /**
     * Cancels only MSG_OTA_TIME_OUT; the five-second fallback from sendFileInfo uses another
     * message code and is cancelled only by the device-info reply.
     */
    private void removeTimeout() {

        PrintLogsUtil.i(TAG, "removeTimeout");

        timeoutHandler.removeMessages(MSG_OTA_TIME_OUT);
    }


    /**
     * type goes into arg1 and is only logged; cmd in arg2 is what runs when the delay expires.
     * Posting does not replace an earlier timeout, which is why callers remove it first.
     */
    private void postTimeout(int type,int cmd,long timeout) {

        PrintLogsUtil.i(TAG, "sendTimeout info " + type + " ; cmd " + cmd + " ; millis " + timeout);

        Message msg = timeoutHandler.obtainMessage(MSG_OTA_TIME_OUT);
        msg.arg1 = type;
        msg.arg2 = cmd;
        timeoutHandler.sendMessageDelayed(msg,timeout);
    }


    /**
     * The state must be set before CMD_SEND_NEXT runs, because sendNextPacket returns at once
     * outside STATE_OTA_ING.
     */
    private void beginUpgrade() {
        PrintLogsUtil.i(TAG, "startOta " + supportsNewProfile);
        state = STATE_OTA_ING;
        sendCommand(CMD_SEND_NEXT, 0);
    }




    @Override
    public void onReceive(byte[] data) {
        byte[] rawData = data;
        if (rawData == null || rawData.length < 4) {
            PrintLogsUtil.e(TAG, "onReceive data too short");
            return;
        }
        byte[] cmdData = Arrays.copyOfRange(rawData, 4, rawData.length);
        synchronized (lock) {
            PrintLogsUtil.i(TAG, "onReceive " + Arrays.toString(cmdData));

            // The short acks are matched exactly first; any longer reply is then read by its first
            // byte.
            if (ArrayUtil.isEqual(ACK_CONTINUE, cmdData)) {
                sendCommand(CMD_SEND_NEXT, 0);
            } else if (ArrayUtil.isEqual(ACK_NEXT, cmdData)) {
                removeTimeout();
                blockPacketIndex = 0;
                blockIndex++;
                // Progress is blockIndex over the block count; with 5 blocks, the ack for block 0
                // reports 0.2.
                updateProgress(blockIndex / (float) packetData.length,false);
                sendCommand(CMD_SEND_NEXT, 0);
            } else if (ArrayUtil.isEqual(ACK_RESEND, cmdData)) {
                removeTimeout();
                blockPacketIndex = 0;
                sendCommand(CMD_SEND_NEXT, 0);
            } else if(cmdData.length >= 11 && ArrayUtil.startsWith(cmdData,new byte[]{(byte)0x81,0x42, 0x45, 0x53, 0x54})){//设备信息
                timeoutHandler.removeMessages(MSG_WAIT_TWS_REBOOT_TIME_OUT);

                int softwareVersion = (cmdData[5] & 0xFF) | ((cmdData[6] & 0xFF) << 8);
                int hardwareVersion = (cmdData[7] & 0xFF) | ((cmdData[8] & 0xFF) << 8);
                PrintLogsUtil.i(TAG, "softwareVersion " + Integer.toHexString(softwareVersion) + "; hardwareVersion " + Integer.toHexString(hardwareVersion));
                int deviceMaxPacketSize = (cmdData[9] & 0xFF) | ((cmdData[10] & 0xFF) << 8);
                // A size of 0 or 1 is refused because loadOtaConfig divides by the size minus 1.
                if (deviceMaxPacketSize > 1) {
                    maxPacketSize = deviceMaxPacketSize;
                } else {
                    PrintLogsUtil.e(TAG, "invalid max packet size " + deviceMaxPacketSize + ", keep " + maxPacketSize);
                }
                sendCommand(CMD_LOAD_OTA_CONFIG, 0);
            } else if (cmdData.length < 2) {
                PrintLogsUtil.e(TAG, "onReceive cmdData too short");
            } else if ((cmdData[0] & 0xFF) == UTOC_CMD_OTA_SEND_REG_INFO_RSP) {//send info
                if (cmdData.length == 4 && ( cmdData[2] & 0xFF ) == CTOU_CMD_OTA_TWS_START_RSP) {
                    removeTimeout();
                    if ((cmdData[3] & 0xFF) == 0x01) {// 成功
                        onOtaComplete();
                        sendCommand(CMD_RESET,  0);
                    } else if ((cmdData[3] & 0xFF) == 0x00) {//失败
                        onUpgradeFailed();
                        sendCommand(CMD_RESET,  0);
                    }
                    blockPacketIndex = 0;
                } else {
                    removeTimeout();
                    // Status 1 accepts the block and moves on, while status 0 keeps the same
                    // block; in both cases the block restarts from its first packet.
                    if ((cmdData[1] & 0xFF) == 1) {//confirm 写入的数据包

                        blockIndex++;
                        updateProgress(blockIndex / (float) packetData.length,false);

                    } else if ((cmdData[1] & 0xFF) == 0 ) {
                        int crcIdx = blockIndex;
                        blockIndex = crcIdx; //confirm 校验出错
                        updateProgress(blockIndex / (float) packetData.length,false);
                    }
                    blockPacketIndex = 0;
                    String beforeTime = "befor time " + System.currentTimeMillis();
                    sendCommand(CMD_SEND_NEXT,  0);
                }
            } else if ((cmdData[0] & 0xFF) == CTOU_CMD_OTA_TWS_START_RSP) {
                // Final result: 1 is success and 0 or 4 is failure, and both end with CMD_RESET.
                // Any other value only resets the packet index.
                removeTimeout();

                if ((cmdData[1] & 0xFF) == 1) {//成功
                    onOtaComplete();
                    sendCommand(CMD_RESET,  0);
                } else if ( (cmdData[1] & 0xFF) == 0 || (cmdData[1] & 0xFF) == 4) {//失败
                    onUpgradeFailed();
                    sendCommand(CMD_RESET,  0);
                }
                blockPacketIndex = 0;
            } else if ((cmdData[0] & 0xFF) == CTOU_CMD_OTA_CONTROLLER_CONFIG_UPDATE_RSP) {// 配置信息发送结果
                removeTimeout();
                if ((cmdData[1] & 0xFF) == 0x01) {//成功
                    sendCommand(CMD_LOAD_NEW_PROFILE_FILE, 0);
                } else {//失败
                    resetConfig();
                    sendCommand(CMD_RESET, 0);
                }
            }


        }
    }


    /**
     * Posts the next config send only in the config phase and does nothing in any other phase.
     */
    private void scheduleConfigNext(long delay) {
        synchronized (lock) {
            if (state != STATE_OTA_ING) {
                if (state == STATE_OTA_CONFIG) {
                    sendCommand(CMD_SEND_NEXT_CONFIG, delay);
                }
            }
        }
    }





    /**
     * 升级模块失败
     */
    private void onUpgradeFailed() {
        // Resets the walk and counters, marks STATE_OTA_FAILED and reports failure to the base
        // class; callers that need the link dropped post CMD_RESET themselves.
        PrintLogsUtil.e(TAG, "onOtaFailed");
        attemptCount++;
        failureCount++;
        retryCount = 0;
        blockIndex = 0;
        blockPacketIndex = 0;
        configIndex = 0;
        state = STATE_OTA_FAILED;
        upgradeFailed();
    }

    /**
     * Ends a rejected config phase: drops the chunks, returns to idle and reports failure.
     */
    private void resetConfig() {
        configData = null;
        configIndex = 0;
        configIndex = 0;
        state = OTA_STATE_IDLE;
        upgradeFailed();
    }

    /**
     * 发送通用升级文件信息
     */
    private void sendFileInfo() {
        // Sends the file-info packet: marker byte 0x80, the "BEST" tag, then the payload length
        // and payload CRC32, both little-endian and both taken over the file minus its last 4
        // bytes.
        PrintLogsUtil.i(TAG, "sendFileInfo MSG_SEND_INFO_TIME_OUT");
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(firmwarePath);
            fileSize = fis.available();
            int payloadLength = (int) fileSize - 4;
            byte[] bytes = new byte[payloadLength];


            fis.read(bytes, 0, payloadLength);
            int headerCheckSum = (int) ArrayUtil.crc32(bytes, 0, payloadLength);

            // 超时未收到设备信息时按旧方式加载固件
            Message msg = timeoutHandler.obtainMessage(MSG_WAIT_TWS_REBOOT_TIME_OUT);
            // The five-second fallback is posted before the send, whatever the send's result. If
            // no device-info reply cancels it, CMD_LOAD_FILE builds the old-layout image.
            msg.arg1 = 0;
            msg.arg2 = CMD_LOAD_FILE;
            timeoutHandler.sendMessageDelayed(msg, 5 * 1000);

            sendPacket(new byte[]{
                    (byte) 0x80,//包头
                    0x42, 0x45, 0x53, 0x54,//"BEST"
                    (byte) (payloadLength),//文件总字节数 4byte
                    (byte) (payloadLength >> 8),
                    (byte) (payloadLength >> 16),
                    (byte) (payloadLength >> 24),
                    (byte) headerCheckSum,// 文件crc32 4byte
                    (byte) (headerCheckSum >> 8),
                    (byte) (headerCheckSum >> 16),
                    (byte) (headerCheckSum >> 24)
            });
        } catch (Exception e) {
            // Any failure to read the file ends the update through onUpgradeFailed.
            e.printStackTrace();
            onUpgradeFailed();
        }finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds one 92-byte config record: 0x58 at byte 0, the first three of the file's last four
     * bytes at 4..6, 0x01 at 8, zeros elsewhere, and the CRC32 of bytes 0..87 at 88..91,
     * little-endian. The record is then cut into chunks of at most getMaxPacketSize() - 1 bytes,
     * each behind command byte 0x86.
     */
    private void loadOtaConfig() {
        PrintLogsUtil.i(TAG, "loadOtaConfig");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(firmwarePath);
            int size = fis.available();
            byte[] firmWareTemp = new byte[size];//读取文件字节数组
            fis.read(firmWareTemp, 0, size);

            byte[] packet = new byte[92];
            int otaBinConfigHeaderIdentifier = 0x58;//ota.bin config头文件标识
            packet[0] = (byte) otaBinConfigHeaderIdentifier;
            packet[1] = 0x00;
            packet[2] = 0x00;
            packet[3] = 0;
            // 文件末尾的信息字节
            packet[4] = firmWareTemp[size - 4];
            packet[5] = firmWareTemp[size - 3];
            packet[6] = firmWareTemp[size - 2];
            packet[8] = (byte) 0x01;
            /*             长度（4B）-CRC32（4B） */
            long checksum = ArrayUtil.crc32(packet, 0, 92 - 4);
            packet[88] = (byte) checksum;
            packet[89] = (byte) (checksum >> 8);
            packet[90] = (byte) (checksum >> 16);
            packet[91] = (byte) (checksum >> 24);

            // 每包首字节为命令，剩余为负载
            int newMaxPacketSize = getMaxPacketSize() - 1;

            // With 512, chunks hold 511 bytes and (92+510)/511 = 1, giving one 93-byte packet;
            // with 50, chunks hold 49 and the count is 2, of 49 and 43 bytes.
            int packetCount = (packet.length + newMaxPacketSize - 1) / newMaxPacketSize;
            configData = new byte[packetCount][];
            int total = 0;
            for (int i = 0; i < packetCount; i++) {
                if (total + newMaxPacketSize > packet.length) {
                    newMaxPacketSize = packet.length - total;
                }
                configData[i] = new byte[newMaxPacketSize + 1];
                configData[i][0] = (byte) 0x86;
                System.arraycopy(packet, total, configData[i], 1, newMaxPacketSize);
                total += newMaxPacketSize;
            }
        } catch (IOException e) {
            e.printStackTrace();
            configData = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }



        // Only an IOException clears configData; other exceptions are logged, and this check uses
        // whatever configData holds.
        if (configData != null) {
            onConfigLoadSucceeded();
        } else {
            onConfigLoadFailed();
        }
    }


    /**
     * Reports failure without changing state or posting CMD_RESET.
     */
    private void onConfigLoadFailed() {
        PrintLogsUtil.i(TAG, "onLoadOtaConfigFailed");
        upgradeFailed();
    }

    private void onConfigLoadSucceeded() {
        PrintLogsUtil.i(TAG, "onLoadOtaConfigSuccessfully");
        sendCommand(CMD_BEGIN_CONFIG_UPDATE, 0);
    }


    /**
     * Enters the config phase before posting the first send, because sendNextConfigPacket refuses
     * to send outside STATE_OTA_CONFIG.
     */
    private void beginConfigUpgrade() {
        PrintLogsUtil.i(TAG, "startOta " + state);
        state = STATE_OTA_CONFIG;
        sendCommand(CMD_SEND_NEXT_CONFIG, 0);
    }


    /**
     * Sends the chunk at configIndex, and a failed write retries the same chunk after 10 ms. Once
     * the last chunk is out, a 5 s CMD_RESET timeout waits for the 0x87 result, whose handling
     * removes it.
     */
    private void sendNextConfigPacket() {
        synchronized (lock) {
            if (state != STATE_OTA_CONFIG || configData == null) {
                PrintLogsUtil.i(TAG, "otaConfigNext mState != STATE_OTA_CONFIG || mOtaConfigData == null");
                return;
            }

            if (configIndex == configData.length) {
                PrintLogsUtil.i(TAG, "otaConfigNext mOtaConfigPacketCount == mOtaConfigData.length");
                return;
            }

            PrintLogsUtil.i(TAG, "otaConfigNext " + configIndex + "; " + configData.length + " mWritten = " + written);
            boolean result = sendPacket(configData[configIndex]);
            if (!result) {
                PrintLogsUtil.e(TAG, "otaConfigNext write failed");
                sendCommand(CMD_SEND_NEXT_CONFIG, 10);
            } else {
                configIndex++; //配置文件
                if (configIndex == configData.length) {
                    postTimeout(0,CMD_RESET,5 * 1000);
                }
            }
        }
    }

    /**
     * CMD_LOAD_NEW_PROFILE_FILE load the file for the new profile
     */
    private void loadNewProfileFile() {
        // Builds the new-profile image from the file minus 4 bytes. The data is split into CRC
        // blocks of onePercentBytes, with the last block taking the remainder. Each block becomes
        // 0x85-led data packets of packetSize bytes plus a 0x82 packet with the block CRC32, and
        // one trailing block holds only 0x88. ProfileUtils supplies the sizes from the device's
        // max packet size.
        PrintLogsUtil.i(TAG, "loadFileForNewProfile");
        supportsNewProfile = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(firmwarePath);
            int totalLength = fis.available();
            int imgeSize = totalLength - 4;//firmware data bytes--
            int mMaxPacketSize = getMaxPacketSize();
            int packetSize = ProfileUtils.calculateBLESinglePacketLen(imgeSize, mMaxPacketSize, false);
            int packetCount = (imgeSize + packetSize - 1) / packetSize;

            int onePercentBytes = ProfileUtils.calculateBLEOnePercentBytes(imgeSize);
            int crcCount = (imgeSize + onePercentBytes - 1) / onePercentBytes;
            this.totalPacketCount = packetCount;

            packetData = new byte[crcCount + 1][][];

            PrintLogsUtil.i(TAG, "new profile imgeSize: " + imgeSize + "; totalPacketCount " + totalPacketCount + "; onePercentBytes " + onePercentBytes
                    + "; crcCount " + crcCount);

            byte[] mImageData = new byte[imgeSize];
            fis.read(mImageData, 0, imgeSize);

            int currentIndex = 0;
            for (int ci = 0; ci < crcCount; ci++) {
                if (packetSize == 0) {
                    PrintLogsUtil.e(TAG, ">>");
                }

                // Blocks before the last hold onePercentBytes and the last holds what is left. For
                // cnt 1000 and packetSize 300, pcount is 4, with data lengths 300, 300, 300 and
                // 100.
                int pcount = (onePercentBytes + packetSize - 1) / packetSize;
                int cnt = (ci == crcCount - 1) ? (imgeSize - currentIndex) : onePercentBytes;
                if (crcCount - 1 == ci) {
                    pcount = (cnt + packetSize - 1) / packetSize;
                }
                PrintLogsUtil.i(TAG, "CRC BYTES = " + cnt);
                packetData[ci] = new byte[pcount + 1][];
                int v2 = currentIndex;
                for (int i = 0; i < pcount; i++) {
                    int packetDataLen = (i == pcount - 1 && cnt % packetSize != 0) ? cnt % packetSize : packetSize;
                    packetData[ci][i] = new byte[packetDataLen + 1];
                    System.arraycopy(mImageData, v2, packetData[ci][i], 1, packetDataLen);
                    packetData[ci][i][0] = (byte) 0x85; //单包的CMD，block
                    v2 += packetDataLen;
                }
                // The CRC covers the block's bytes starting at currentIndex, matching what its
                // data packets carry; currentIndex then moves to the end of the block.
                long mCrc32Value = ArrayUtil.crc32(mImageData, currentIndex, cnt);
                packetData[ci][pcount] = new byte[]{
                        (byte) 0x82,
                        0x42,
                        0x45,
                        0x53,
                        0x54, //"BEST"
                        (byte) (mCrc32Value),  //block crc32
                        (byte) (mCrc32Value >> 8),
                        (byte) (mCrc32Value >> 16),
                        (byte) (mCrc32Value >> 24),
                };
                currentIndex = v2;
            }
            // The extra block is the lone 0x88 packet. Once it is sent, sendNextPacket arms the 30
            // s reset timeout while the device's final result is awaited.
            packetData[crcCount] = new byte[1][];
            packetData[crcCount][0] = new byte[]{(byte) 0x88};
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions are not caught by this method.
            e.printStackTrace();
            packetData = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (packetData == null) {
            onFileLoadFailed();
        } else {
            onFileLoadSucceeded();
        }
    }

    /**
     * @return default  max packet size 512
     */
    private int getMaxPacketSize() {
        return maxPacketSize;
    }


    /**
     * SPP variant of the block layout: sizes and counts come from the SPP helpers in ProfileUtils,
     * and packets are spread over crcCount blocks as evenly as the ceilings allow.
     */
    private void loadSppProfileFile() {
        PrintLogsUtil.i(TAG, "loadFileForNewProfile");
        supportsNewProfile = true;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(firmwarePath);
            int totalLength = fis.available();
            int imgeSize = totalLength - 4;//firmware data bytes--
            int maxPacketSize = getMaxPacketSize(); //连接上后模块告知手机的可承受的最大包长
            int packetSize = ProfileUtils.calculateSppSinglePacketLen(imgeSize);
            int packetCount = ProfileUtils.calculateSppTotalPacketCount(imgeSize);
            int crcCount = ProfileUtils.calculateSppTotalCrcCount(imgeSize);
            this.packetData = new byte[crcCount + 1][][];

            PrintLogsUtil.i(TAG, "new profile totalLength: " + totalLength + "; packetTotalCount " + packetCount + "; packet payload " + packetSize + "; crcCount " + crcCount);

            byte[] mImageData = new byte[imgeSize];
            fis.read(mImageData, 0, imgeSize);

            int currentIndex = 0;
            for (int i = 0; i < crcCount; i++) { //每一包的头文件和sumcrc

                // Block i gets ceil((i+1)/crcCount*packetCount) - ceil(i/crcCount*packetCount)
                // packets, so the block sizes add up to packetCount; for 10 packets over 4 blocks
                // this gives 3, 2, 3 and 2.
                int currentBlockPacketCount = (int) Math.ceil(1.0 * (i + 1) / crcCount * packetCount) - (int) Math.ceil(1.0 * (i) / crcCount * packetCount);
                packetData[i] = new byte[currentBlockPacketCount + 1][];

                int totalLengthPerOnepercent = currentIndex;
                for (int j = 0; j < currentBlockPacketCount; j++) {
                    // A packet that would run past the end of the image is cut to the bytes left.
                    if(currentIndex+packetSize>imgeSize){
                        packetSize = imgeSize - currentIndex;
                    }
                    packetData[i][j] = new byte[packetSize + 1];
                    System.arraycopy(mImageData, currentIndex, packetData[i][j], 1, packetSize);
                    packetData[i][j][0] = (byte) 0x85; //单包的CMD，block
                    currentIndex += packetSize;

                }

                // CRC32 of exactly the bytes this block's packets carry, from
                // totalLengthPerOnepercent up to currentIndex.
                long mCrc32Value = ArrayUtil.crc32(mImageData, totalLengthPerOnepercent, currentIndex - totalLengthPerOnepercent);
                packetData[i][currentBlockPacketCount] = new byte[]{
                        (byte) 0x82,
                        0x42,
                        0x45,
                        0x53,
                        0x54, //"BEST"
                        (byte) (mCrc32Value),  //block crc32
                        (byte) (mCrc32Value >> 8),
                        (byte) (mCrc32Value >> 16),
                        (byte) (mCrc32Value >> 24),
                };


            }
            packetData[crcCount] = new byte[1][];
            packetData[crcCount][0] = new byte[]{(byte) 0x88};
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            packetData = null;
        } catch (IOException e) {
            e.printStackTrace();
            packetData = null;
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Follows the same outcome rule as the other loaders: a non-null packetData starts sending
        // through CMD_BEGIN_UPDATE.
        if (packetData == null) {
            onFileLoadFailed();
        } else {
            onFileLoadSucceeded();
        }

    }
}
