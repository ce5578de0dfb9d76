/*
 * Drives a firmware upgrade over an SPP link as a request and reply exchange. sendSppData wraps
 * each outgoing payload in a 4-byte frame, and each reply enters onReceive, where the first
 * payload byte selects the step. The steps run in this order: a firmware-info request, the 20-byte
 * image header built by preparePackets, a 14-byte state check, windows of data packets, and
 * finally a reboot reply. Most requests also arm a delayed message on a main-looper Handler; the
 * matching reply cancels it, and a timeout either resends or ends the upgrade. The packet list,
 * header frame and retry counters are shared fields, and resetState clears the counters and
 * pending timeouts before it reports failure.
 */
package com.zentalia.lpvr.blelib.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;
import com.zentalia.lpvr.blelib.ota.download.OTADownloadManager;
import com.zentalia.lpvr.blelib.spp.SppManager;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class BKOtaManager extends LPAVSOTAManager {

    // Handler message ids used as watchdog timeouts.
    private static final int START_TRANSFER = 176;
    private static final int CHECK_STATE = 177;
    private static final int START_UPGRADE = 178;

    /**
     * Payload bytes per data packet. A nonzero size reported in bytes 14-15 of the info reply
     * replaces it, and it also sets the window size in onReceive.
     */
    private int packetSize = 128;
    /**
     * Data frames built by preparePackets; entry i carries the 1-based packet number i+1.
     */
    private byte[][] packets;
    private int currentPackage;
    /**
     * The 20-byte header frame last sent by preparePackets. setFirmwarePath(true) copies its bytes
     * 4-11, which are file header bytes 0-7, into the state check.
     */
    private byte[] header;
    /**
     * Counts firmware-info replies; the fourth reply aborts the upgrade.
     */
    private int versionCheckCount;
    /**
     * Counts state-check timeouts; it is reset whenever a transfer reply arrives.
     */
    private int machineStateRetries;
    /**
     * Counts timeouts while waiting for the reply to the header frame; it is reset by the 0x02
     * reply.
     */
    private int upgradeStartRetries;

    public BKOtaManager(@NonNull Context context, LPAVSBTManager manager) {
        super(context, manager);
        PrintLogsUtil.i("", "create BKOtaManager...");
    }

    /**
     * Clears counters and pending timeouts, then reports failure through the inherited
     * upgradeFailed.
     */
    private void resetState() {
        clearCountersAndMessages();
        upgradeFailed();
    }

    /**
     * Also used on a successful reboot reply, where it stops the watchdogs without reporting
     * failure.
     */
    private void clearCountersAndMessages() {
        currentPackage = 0;
        versionCheckCount = 0;
        machineStateRetries = 0;
        upgradeStartRetries = 0;
        if (handler.hasMessages(CHECK_STATE)) {
            handler.removeMessages(CHECK_STATE);
        }
        if (handler.hasMessages(START_UPGRADE)) {
            handler.removeMessages(START_UPGRADE);
        }
        if (handler.hasMessages(START_TRANSFER)) {
            handler.removeMessages(START_TRANSFER);
        }
    }

    @Override
    public void onOtaCanUpgrade() {
        super.onOtaCanUpgrade();
        // Starts the exchange; the device's answer is handled by the 0x01 branch of onReceive.
        checkFirmwareVersion();
    }

    private void checkFirmwareVersion() {
        PrintLogsUtil.i("", "checkFWVersion...");
        // An empty payload still goes out as a 4-byte frame whose length field is zero.
        sendSppData(new byte[]{});
    }

    /**
     * Sends a state query. With the flag false it is 4 bytes, 0x03 0x10 0x00 0x00. With the flag
     * true it is 14 bytes whose length field 0x0A counts the 10 bytes after the prefix; bytes 4-5
     * stay zero and bytes 6-13 come from header[4..11]. Those end with the packet count that
     * preparePackets wrote into the file header.
     */
    private void setFirmwarePath(boolean checkMachineState) {
        PrintLogsUtil.i("", "checkMachineState = " + checkMachineState);
        byte[] bytes = new byte[checkMachineState ? 14 : 4];
        bytes[0] = (byte) 0x03;
        bytes[1] = (byte) 0x10;
        bytes[2] = checkMachineState ? (byte) 0x0A : (byte) 0x00;
        bytes[3] = (byte) 0x00;
        if (checkMachineState) {
            bytes[6] = header[4];
            bytes[7] = header[5];
            bytes[8] = header[6];
            bytes[9] = header[7];
            bytes[10] = header[8];
            bytes[11] = header[9];
            PrintLogsUtil.e("", String.format("", header[9]) + String.format("", header[8]));
            bytes[12] = header[10];
            bytes[13] = header[11];
        }
        sendSppData(bytes);
        // Replacing any pending CHECK_STATE keeps a single 2-second watchdog. msg.obj carries the
        // flag so that the handler resends the same variant.
        if (handler.hasMessages(CHECK_STATE)) {
            handler.removeMessages(CHECK_STATE);
        }
        Message delayMsg = new Message();
        delayMsg.what = CHECK_STATE;
        delayMsg.obj = checkMachineState;
        handler.sendMessageDelayed(delayMsg, 2000);
    }

    /**
     * Frames a payload as 0xA1 0x80, then its length as two little-endian bytes, then the payload;
     * for example, 14 bytes give A1 80 0E 00 followed by the data. It returns false when btManager
     * is not an SppManager, and otherwise returns what logReceivedData returns; onReceive treats
     * false as a failed send.
     */
    private boolean sendSppData(byte[] data) {
        boolean result = false;
        if (btManager instanceof SppManager) {
            byte[] temp = new byte[data.length + 4];
            temp[0] = (byte) 0xA1;
            temp[1] = (byte) 0x80;
            temp[2] = (byte) (data.length & 0xFF);
            temp[3] = (byte) ((data.length >> 8) & 0xFF);
            System.arraycopy(data, 0, temp, 4, data.length);
            result = ((SppManager) btManager).logReceivedData(temp);
        }
        return result;
    }

    @Override
    public void stop() {
        // do nothing
    }

    /**
     * Reads the 16-byte header of each local .bin copy and builds a version string from its bytes
     * 5 and 4. The first file whose version differs from the device's becomes firmwarePath, and
     * the search stops there. A file shorter than 16 bytes also ends the search, while a file that
     * throws is skipped by the catch.
     */
    private void startUpgrade(String version) {
        // 获取升级文件信息。
        if (otaEntity != null && !TextUtils.isEmpty(version)) {
            for (String url : otaEntity.getFirmwareUrl()) {
                if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(".bin")) {
                    FileInputStream fileInputStream = null;
                    String tempPath = getFilePath(otaEntity.getProject(), url);
                    try {
                        fileInputStream = new FileInputStream(tempPath);
                        if (fileInputStream.available() < 16) {
                            return;
                        }
                        byte[] header = new byte[16];
                        fileInputStream.read(header);
                        StringBuilder tempBuilder = new StringBuilder();
                        tempBuilder.append(String.format("", header[5]));
                        tempBuilder.append(String.format("", header[4]));
                        if (!version.equalsIgnoreCase(tempBuilder.toString())) {
                            firmwarePath = tempPath;
                            PrintLogsUtil.i("", "开始升级 : ota file path = " + firmwarePath);
                            // Covers a local path that is empty or lacks the .bin suffix: the
                            // download record is cleared and failure is reported.
                            if (TextUtils.isEmpty(firmwarePath) || !firmwarePath.toLowerCase().endsWith(".bin")) {
                                OTADownloadManager.getInstance(context).clearDownloadRecord(otaEntity);
                                mOtaLocalNotepad = OTADownloadManager.getInstance(context).getOtaLocalNotepad();
                                upgradeFailed();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replies carry the same 4-byte prefix that sendSppData adds, so the payload starts at index
     * 4. Fewer than 6 bytes are rejected because payload bytes 0 and 1 are always read. Only byte
     * 1 equal to 0x10 is handled, and byte 0 picks the step.
     */
    @Override
    public synchronized void onReceive(byte[] data) {
        if (data != null && data.length >= 6) {
            byte[] response = Arrays.copyOfRange(data, 4, data.length);
            PrintLogsUtil.i("", "onReceive " + Arrays.toString(response));
            if (response[1] == 0x10) {
                if (response[0] == 0x01) {
                    // 获取FW信息
                    if (response.length >= 16) {
                        // Little-endian: bytes 0x00 0x02 give 512, while zero keeps the previous
                        // size.
                        int reportedPacketSize = (response[14] & 0xFF) | ((response[15] & 0xFF) << 8);
                        if (reportedPacketSize > 0) {
                            packetSize = reportedPacketSize;
                        }
                        StringBuilder tempBuilder = new StringBuilder();
                        tempBuilder.append(String.format("", response[5]));
                        tempBuilder.append(String.format("", response[4]));
                        StringBuilder tempBuilder1 = new StringBuilder();
                        tempBuilder1.append(String.format("", response[13]));
                        tempBuilder1.append(String.format("", response[12]));
                        PrintLogsUtil.e("", "version = " + tempBuilder.toString() + " rom version = " + tempBuilder1.toString() + "" + packetSize);
                        // The counter is post-incremented, so the first three replies proceed and
                        // the fourth, with the count already at 3, aborts.
                        if (versionCheckCount++ >= 3) {
                            resetState();
                            return;
                        }
                        // preparePackets opens whatever firmwarePath holds; if that fails, its
                        // catch calls resetState.
                        startUpgrade(tempBuilder.toString());
                        preparePackets();
                    }
                } else if (response[0] == 0x02) {
                    // 发送header信息。
                    upgradeStartRetries = 0;
                    // The header was accepted, so its watchdog is cancelled and the state check
                    // carrying the packet count follows.
                    if (handler.hasMessages(START_UPGRADE)) {
                        handler.removeMessages(START_UPGRADE);
                    }
                    setFirmwarePath(true);
                } else if (response[0] == 0x03) {
                    // 传输FW
                    if (handler.hasMessages(START_TRANSFER)) {
                        handler.removeMessages(START_TRANSFER);
                    }
                    // A transfer reply answers both a data window and a state query, so both
                    // watchdogs are dropped and the query retries restart.
                    if (handler.hasMessages(CHECK_STATE)) {
                        handler.removeMessages(CHECK_STATE);
                    }
                    machineStateRetries = 0;
                    if (response.length >= 8) {
                        // 一包数据。
                        currentPackage = ((response[4] & 0xFF) | ((response[5] & 0xFF) << 8));
                        String rev = "mCurrentPackage = " + currentPackage + " total = " + packets.length;
                        updateProgress((float) currentPackage / packets.length, false);
                        if (currentPackage < packets.length) {
                            int communicationIndex = currentPackage;
                            int retry = 5;
                            // The window holds 4096 / packetSize packets (32 at 128 bytes) and is
                            // cut off at the end of the array.
                            while (communicationIndex < currentPackage + 4096 / packetSize
                                    && communicationIndex < packets.length) {
                                // A failed send steps the index back so the same packet is
                                // retried. The retry budget is shared by the whole window, and the
                                // sixth failure aborts.
                                if (!sendSppData(packets[communicationIndex])) {
                                    communicationIndex--;
                                    if (retry-- <= 0) {
                                        resetState();
                                        return;
                                    }
                                }
                                communicationIndex++;
                            }
                            if (handler.hasMessages(START_TRANSFER)) {
                                handler.removeMessages(START_TRANSFER);
                            }
                            // If no further transfer reply arrives within 3 seconds, the handler
                            // sends the short state query rather than resending data.
                            handler.sendEmptyMessageDelayed(START_TRANSFER, 3000);
                        } else {
                            // A count at or past packets.length takes the reset path, which
                            // reports failure through upgradeFailed.
                            resetState();
                        }
                    }
                } else if (response[0] == 0x04) {
                    // 收到重启的指令。
                    if (response.length >= 5 && response[4] == 0x01) {
                        // Byte 4 equal to 0x01 is the only branch that ends without upgradeFailed;
                        // counters and timeouts are cleared after logDisconnect.
                        logDisconnect();
                        clearCountersAndMessages();
                    } else {
                        resetState();
                    }
                }
            }
        } else {
            PrintLogsUtil.e("", "onReceive : error data");
        }
    }

    /**
     * Splits the image after its 16-byte header into packets framed as 0x03 0x10, then the length
     * after the 4-byte prefix, then the 1-based packet number, all little-endian. For example, a
     * 316-byte file with packetSize 128 leaves 300 payload bytes and yields 3 packets. The last
     * packet holds 44 bytes in a 50-byte frame with length 46, copied from offset 16 + 256.
     */
    private void preparePackets() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(firmwarePath);
            int totalSize = fileInputStream.available();
            if (totalSize < 16) {
                return;
            }
            totalSize -= 16;
            boolean fullPackages = totalSize % packetSize == 0;
            int packageCount;
            if (fullPackages) {
                packageCount = totalSize / packetSize;
            } else {
                packageCount = totalSize / packetSize + 1;
            }
            PrintLogsUtil.e("", "totalSize = " + (totalSize + 16) + " count = " + packageCount);
            byte[] tempData = new byte[totalSize + 16];
            fileInputStream.read(tempData);

            // The computed packet count overwrites file header bytes 6-7 before the header is
            // sent, so the device receives this count rather than the stored one.
            tempData[6] = (byte) (packageCount & 0xFF);
            tempData[7] = (byte) ((packageCount >> 8) & 0xFF);
            packets = new byte[packageCount][];

            for (int i = 0, packetMaxSize = packetSize + 6; i < packageCount; i++) {
                if (i == packageCount - 1 && !fullPackages) {
                    packetMaxSize = totalSize % packetSize + 6;
                }
                packets[i] = new byte[packetMaxSize];
                packets[i][0] = (byte) 0x03;
                packets[i][1] = (byte) 0x10;
                packets[i][2] = (byte) ((packetMaxSize - 4) & 0xFF);
                packets[i][3] = (byte) (((packetMaxSize - 4) >> 8) & 0xFF);
                packets[i][4] = (byte) ((i + 1) & 0xFF);
                packets[i][5] = (byte) (((i + 1) >> 8) & 0xFF);
                System.arraycopy(tempData, packetSize * i + 16, packets[i], 6, packetMaxSize - 6);
            }

            // 给SPP那边回一个header信息。
            byte[] tempHeader = new byte[20];
            // The header frame is 0x02 0x10, length 16, then the 16 header bytes; the device's
            // 0x02 answer is handled in onReceive.
            tempHeader[0] = (byte) 0x02;
            tempHeader[1] = (byte) 0x10;
            tempHeader[2] = (byte) 0x10;
            tempHeader[3] = (byte) 0x00;
            System.arraycopy(tempData, 0, tempHeader, 4, 16);
            PrintLogsUtil.e("", String.format("", tempHeader[10]) + String.format("", tempHeader[11]) + ""
                    + ((tempHeader[10] & 0xFF) | ((tempHeader[11] & 0xFF) << 8)));
            // 首包的数据不参与流传输的环节，单独给予返回。
            header = tempHeader;
            sendSppData(tempHeader);
            if (handler.hasMessages(START_UPGRADE)) {
                handler.removeMessages(START_UPGRADE);
            }
            // After 200 ms the handler rebuilds and resends everything. The first two timeouts
            // retry, and the third resets.
            handler.sendEmptyMessageDelayed(START_UPGRADE, 200);
        } catch (Exception e) {
            e.printStackTrace();
            resetState();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main looper, so timeouts execute on the main thread. CHECK_STATE and
     * START_UPGRADE retry twice and reset on the third timeout. START_TRANSFER has no limit of its
     * own, since the query it sends arms CHECK_STATE.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_STATE:
                    machineStateRetries++;
                    if (machineStateRetries >= 3) {
                        resetState();
                    } else {
                        setFirmwarePath((boolean) msg.obj);
                    }
                    break;
                case START_UPGRADE:
                    upgradeStartRetries++;
                    if (upgradeStartRetries >= 3) {
                        resetState();
                    } else {
                        preparePackets();
                    }
                    break;
                case START_TRANSFER:
                    setFirmwarePath(false);
                    break;
                default:
                    break;
            }
        }
    };
}
