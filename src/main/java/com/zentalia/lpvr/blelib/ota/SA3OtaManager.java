/*
 * Runs a firmware and configuration upgrade as a request and reply exchange. startOta resets state
 * and parses the image file, whose first 92 bytes hold size and offset fields for a firmware
 * section and a config section. Each section that is present becomes a 44-byte header and a list
 * of numbered packets, and the firmware section goes first. onResponse dispatches on byte 4 of
 * each reply and sends the header or the packet the reply asks for. timeoutHandler re-sends
 * requests left unanswered for 2000 ms and gives up after repeated misses. The pending and
 * last-sent flags decide when to switch from firmware to config and when to finish and reboot.
 */
package com.zentalia.lpvr.blelib.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class SA3OtaManager extends LPAVSDSPOTAManager {

    private String filePath;
    /**
     * Both sizes are byte counts read from the file's leading fields, and 0 marks a section as
     * absent; parsing fails if both are 0.
     */
    private int fwSize;
    private int cfgSize;
    //每包的大小
    private int packetSize = 172;
    //请求回复次数
    private int fwRetryCount;
    /**
     * Each counter grows when its own timeout message fires and is reset only in startOta. The
     * status request (48) and the machine-state check (50) report an error on their third miss.
     */
    private int machineStateRetryCount;
    private int fwStatusRetryCount;

    /**
     * Headers are built only for sections with a nonzero size; sendHeaderData reads the one that
     * matches the current phase.
     */
    private byte[] fwHeader, cfgHeader;
    private byte[][] fwPackets, cfgPackets;

    private boolean fwPending, cfgPending;//升级FW ,CFG 标识符，分开升级的
    private boolean fwLastSent, cfgLastSent;//FW,CFG是否发送完成的



    public SA3OtaManager() {
        PrintLogsUtil.i("","create SA3OtaManager...");
    }

    @Override
    public int startOta(String filePath) {
        this.filePath = filePath;
        // an earlier upgrade's packets, flags and retry counts don't carry over
        fwPackets = cfgPackets = null;
        fwPending = cfgPending = fwLastSent = cfgLastSent = false;
        fwRetryCount = machineStateRetryCount = fwStatusRetryCount = 0;
        // Parsing runs on the caller's thread and sends the first request itself. The returned 1
        // does not reflect parse failures, which go to notifyError.
        parseFirmwareFile();
        return 1;
    }

    private int getFwPacketCount() {
        return fwPackets == null ? 0 : fwPackets.length;
    }

    private int getCfgPacketCount() {
        return cfgPackets == null ? 0 : cfgPackets.length;
    }

    private int getTotalPacketCount() {
        return getFwPacketCount() + getCfgPacketCount();
    }

    //解析升级包文件
    private void parseFirmwareFile() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // For a newly opened file stream this is the file length, and it sizes the buffer. The
            // 92-byte minimum keeps every fixed header index used below inside the buffer.
            int totalSize = fis.available();

            PrintLogsUtil.e("","totalSize = "+totalSize);
            if (totalSize < 92) {
                notifyError();
                return;
            }

            byte[] tmpBuffer = new byte[totalSize];
            fis.read(tmpBuffer);

            // The string built from the first 92 bytes is what the four parse helpers index by
            // character position.
            StringBuilder docStringBuilder = new StringBuilder(92);
            for (int index = 0; index < 92; index++) {
                byte readValue = tmpBuffer[index];
                docStringBuilder.append(String.format("", readValue));
            }

            PrintLogsUtil.e("", docStringBuilder.toString());
            // Sizes are parsed in base 16. Text that is not valid hex throws
            // NumberFormatException, which the catch below turns into notifyError.
            fwSize = Integer.parseInt(parseFwSizeHex(docStringBuilder), 16);
            PrintLogsUtil.i("", "FW Size = " + fwSize);
            cfgSize = Integer.parseInt(parseCfgSizeHex(docStringBuilder), 16);
            PrintLogsUtil.i("", "Config Size = " + cfgSize);

            if (fwSize + cfgSize == 0) {
                notifyError();
                return;
            }

            if (fwSize > 0) {
                // Header layout: a fixed four-byte prefix, then file bytes 0–7 in slots 4–11 and
                // file bytes 12–43 in slots 12–43, so file bytes 8–11 are left out.
                fwHeader = new byte[44];
                fwHeader[0] = 0x00;
                fwHeader[1] = 0x45;
                fwHeader[2] = 0x00;
                fwHeader[3] = 0x00;
                System.arraycopy(tmpBuffer, 0, fwHeader, 4, 8);
                System.arraycopy(tmpBuffer, 12, fwHeader, 12, 32);
                int fwOffset = parseFwOffset(docStringBuilder);
                // copyOfRange pads with zeros when offset + size runs past the buffer, and throws
                // when the offset itself lies beyond it.
                fwPackets = splitPackets(Arrays.copyOfRange(tmpBuffer, fwOffset, fwOffset + fwSize));
                fwPending = true;
            }

            if (cfgSize > 0) {
                cfgHeader = new byte[44];
                cfgHeader[0] = 0x00;
                cfgHeader[1] = 0x45;
                cfgHeader[2] = 0x00;
                cfgHeader[3] = 0x00;
                // The config header has the same shape, built from file bytes 44–51 and 56–87.
                System.arraycopy(tmpBuffer, 44, cfgHeader, 4, 8);
                System.arraycopy(tmpBuffer, 56, cfgHeader, 12, 32);
                int cfgOffset = parseCfgOffset(docStringBuilder);
                cfgPackets = splitPackets(Arrays.copyOfRange(tmpBuffer, cfgOffset, cfgOffset + cfgSize));
                cfgPending = true;
            }
            //开始升级
            requestFwStatus();
        } catch (Exception e) {
            e.printStackTrace();
            notifyError();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void requestFwStatus() {
        PrintLogsUtil.i("", "");

        // Message 48 is the status-request timeout. Removing any pending one before posting keeps
        // only one timer, and when it fires handleMessage retries.
        if (timeoutHandler.hasMessages(48)) {
            timeoutHandler.removeMessages(48);
        }

        timeoutHandler.sendEmptyMessageDelayed(48, 2000);
        sendData(new byte[]{});
    }

    /**
     * Cuts the data into packetSize chunks, each prefixed with 0x00 0x42 and a 1-based sequence
     * number, low byte first. With len 400 and packetSize 172 the division gives 2 remainder 56,
     * so count is 3 and the packets are 176, 176 and 60 bytes. Empty or null input returns null,
     * which the count getters treat as zero packets.
     */
    private byte[][] splitPackets(byte[] fwData) {
        if (fwData == null || fwData.length == 0) {
            return null;
        }

        int len = fwData.length;
        boolean aliquot = (len % packetSize == 0);
        int count = len / packetSize;
        if (!aliquot) {
            count++;
        }
        PrintLogsUtil.e("", "len = " + len + " count = " + count);

        byte[][] packets = new byte[count][];
        int packetLength = 4 + packetSize;
        for (int index = 0; index < count; index++) {
            if (index == count - 1 && !aliquot) {
                packetLength = 4 + len % packetSize;
            }

            packets[index] = new byte[packetLength];
            packets[index][0] = 0x00;
            packets[index][1] = 0x42;

            // Sequence 300 becomes 0x2C then 0x01.
            packets[index][2] = (byte) ((index + 1) & 0xFF);
            packets[index][3] = (byte) (((index + 1) >> 8) & 0xFF);

            System.arraycopy(fwData, index * packetSize, packets[index], 4, packetLength - 4);
        }

        return packets;
    }

    private int parseFwOffset(StringBuilder docStringBuilder) {
        // Joins character pairs 22–23, 20–21, 18–19 and 16–17 in that order and parses the eight
        // characters in base 16. A value above Integer.MAX_VALUE throws NumberFormatException.
        int fwOffset = Integer.parseInt(String.valueOf(docStringBuilder.charAt(22)) + docStringBuilder.charAt(23) + docStringBuilder.charAt(20) + docStringBuilder.charAt(21) + docStringBuilder.charAt(18) + docStringBuilder.charAt(19) + docStringBuilder.charAt(16) + docStringBuilder.charAt(17), 16);
        PrintLogsUtil.i("", "getFWOffset = " + fwOffset);

        return fwOffset;
    }

    private String parseFwSizeHex(StringBuilder docStringBuilder) {
        // Joins character pairs 14–15, 12–13, 10–11 and 8–9 in that order; the caller parses the
        // result in base 16.
        return String.valueOf(docStringBuilder.charAt(14)) + docStringBuilder.charAt(15) + docStringBuilder.charAt(12) + docStringBuilder.charAt(13) + docStringBuilder.charAt(10) + docStringBuilder.charAt(11) + docStringBuilder.charAt(8) + docStringBuilder.charAt(9);
    }

    private int parseCfgOffset(StringBuilder docStringBuilder) {
        // Same scheme as parseFwOffset, using character pairs 110–111 down to 104–105.
        int cfgOffset = Integer.parseInt(String.valueOf(docStringBuilder.charAt(110)) + docStringBuilder.charAt(111) + docStringBuilder.charAt(108) + docStringBuilder.charAt(109) + docStringBuilder.charAt(106) + docStringBuilder.charAt(107) + docStringBuilder.charAt(104) + docStringBuilder.charAt(105), 16);
        PrintLogsUtil.i("", "getCFGOffset = " + cfgOffset);

        return cfgOffset;
    }

    private String parseCfgSizeHex(StringBuilder docStringBuilder) {
        // Same scheme as parseFwSizeHex, using character pairs 102–103 down to 96–97.
        return String.valueOf(docStringBuilder.charAt(102)) + docStringBuilder.charAt(103) + docStringBuilder.charAt(100) + docStringBuilder.charAt(101) + docStringBuilder.charAt(98) + docStringBuilder.charAt(99) + docStringBuilder.charAt(96) + docStringBuilder.charAt(97);
    }

    /**
     * Frames any payload as 0x33 0x80, then the payload length low byte first, then the payload. A
     * 176-byte packet gives length bytes 0xB0 0x00 and a 180-byte frame.
     */
    private byte[] wrapCommand(byte[] data) {
        byte[] packet = new byte[data.length + 4];

        packet[0] = (byte) 0x33;
        packet[1] = (byte) 0x80;
        packet[2] = (byte) (data.length & 0xFF);
        packet[3] = (byte) ((data.length >> 8) & 0xFF);

        System.arraycopy(data, 0, packet, 4, data.length);

        return packet;
    }

    private void sendHeaderData() {
        // fwPending selects the firmware header. Once sendPacket clears that flag after the
        // firmware pass, the same call yields the config header.
        byte[] data = fwPending ? wrapCommand(fwHeader) : wrapCommand(cfgHeader);
        sendData(data);
    }

    private void finishUpgrade() {

        // Completion is reported before the reboot request is sent.
        otaCompleteCallback();
        rebootSA3();
    }

    public void rebootSA3() {
        PrintLogsUtil.i("", "rebootSA3");
        sendData(new byte[]{});
    }

    /**
     * index is the 1-based sequence the device asks for, so packet index-1 is sent. Sending the
     * section's last packet sets its last-sent flag. The next request after that ends the section
     * whatever its index: after firmware it sends the config header if one exists, otherwise it
     * finishes. An index of 0 or one above the count throws, and that is caught and reported.
     */
    private synchronized void sendPacket(int index) {
        try {

            // The previous send timeout is cleared here. A new one is posted only after a packet
            // is actually sent, because the early returns skip the posting.
            if (timeoutHandler.hasMessages(51)) {
                timeoutHandler.removeMessages(51);
            }

            int total = getTotalPacketCount();
            String value = "position = " + index + " total size = " + total + "" + getFwPacketCount() + " Config Size = " + getCfgPacketCount();
            if (fwPending) {
                if (fwLastSent) {
                    fwPending = false;
                    if (cfgPending) {
                        sendHeaderData();
                    } else {
                        finishUpgrade();
                    }
                    return;
                } else {
                    //判断是否已经完成了
                    fwLastSent = index == getFwPacketCount();// size is the last seq........
                    sendData(wrapCommand(fwPackets[index - 1]));
                }
            } else if (cfgPending) {
                if (cfgLastSent) {
                    cfgPending = false;
                    finishUpgrade();
                    return;
                } else {
                    //判断是否已经完成了
                    cfgLastSent = index == getCfgPacketCount();//// size is the last seq........
                    sendData(wrapCommand(cfgPackets[index - 1]));
                }
            }

            // Message 51 fires if no reply arrives within 2000 ms, and it leads to
            // checkMachineState rather than a resend.
            timeoutHandler.sendEmptyMessageDelayed(51, 2000);
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("", "sendMCUData error = " + e.getMessage());
            notifyError();

            if (timeoutHandler.hasMessages(51)) {
                timeoutHandler.removeMessages(51);
            }
        }
    }

    private void queryUpgradeState() {
        PrintLogsUtil.i("", "getSA3UpgradeState");
        if (timeoutHandler.hasMessages(49)) {
            timeoutHandler.removeMessages(49);
        }
        timeoutHandler.sendEmptyMessageDelayed(49, 2000);

        sendData(new byte[]{});
    }

    private void checkMachineState() {
        // Its 0x90 reply makes onResponse resume sending at the index after the one the device
        // reports.
        PrintLogsUtil.i("", "checkMachineState");
        if (timeoutHandler.hasMessages(50)) {
            timeoutHandler.removeMessages(50);
        }
        timeoutHandler.sendEmptyMessageDelayed(50, 2000);

        sendData(new byte[]{});
    }

    private void notifyError() {
        otaErrorCallback(-1);
    }

    /**
     * 接收硬件返回结果时,需要进行相关回复
     */
    @Override
    public synchronized void onResponse(byte[] data) {
        // A reply must reach at least byte 7, so that the command byte and the error code can be
        // read.
        if (data == null || data.length < 8) {
            PrintLogsUtil.e("", "onReceive : error data");
            notifyError();
            return;
        }
        PrintLogsUtil.i("", "onReceive " + Arrays.toString(data));
        // The error code is bytes 6 and 7, low byte first. Any nonzero value cancels every pending
        // timeout before the error is reported.
        int errorCode = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);
        if (errorCode != 0) {
            PrintLogsUtil.e("", "error code = " + errorCode);
            timeoutHandler.removeCallbacksAndMessages(null);
            notifyError();
            return;
        }

        // Byte 4 of the reply names the command being answered.
        switch (data[4]) {
            case 0x34://再下一个阶段是升级FW
                //0K!  ready transfer data....
                if (timeoutHandler.hasMessages(48)) {
                    timeoutHandler.removeMessages(48);
                }
                // Reply to the status request: the header of the first pending section is sent.
                sendHeaderData();
                break;
            case 0x33://继续升级数据,这个命令等同于执行发送数据
                //请求确认
                if (timeoutHandler.hasMessages(51)) {
                    timeoutHandler.removeMessages(51);
                }
                if (data.length < 12) {
                    notifyError();
                    return;
                }
                // Requested sequence from bytes 10–11, low byte first. For example, 0x05 0x00
                // sends the fifth packet of the current section.
                int indexResult = (data[10] & 0xFF) | ((data[11] & 0xFF) << 8);
                sendPacket(indexResult);
                break;
            case (byte) 0x90:
                if (timeoutHandler.hasMessages(50)) {
                    timeoutHandler.removeMessages(50);
                }
                if (data.length < 12) {
                    notifyError();
                    return;
                }
                int indexResult1 = (data[10] & 0xFF) | ((data[11] & 0xFF) << 8);
                // Reply to the machine-state check: adding 1 continues after the reported
                // sequence, so a reported 7 sends sequence 8.
                sendPacket(indexResult1 + 1);
                break;
            case (byte) 0x3B:
                if (timeoutHandler.hasMessages(49)) {
                    timeoutHandler.removeMessages(49);
                }
                if (data.length < 11 || data[10] != 0x01) {
                    notifyError();
                    return;
                }

                sendHeaderData();
            default:
                break;
        }
    }

    /**
     * Timeouts run on the main thread's looper, and msg.what is the code the matching request
     * posted.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 48:
                    // The counter starts at zero, so the first two timeouts resend and the third
                    // reports an error, which makes three attempts in all.
                    fwRetryCount++;
                    if (fwRetryCount < 3) {
                        requestFwStatus();
                    } else {
                        notifyError();
                    }
                    break;
                case 49:
                    fwStatusRetryCount++;
                    if (fwStatusRetryCount < 3) {
                        queryUpgradeState();
                    } else {
                        notifyError();
                    }
                    break;
                case 50:
                    machineStateRetryCount++;
                    if (machineStateRetryCount >= 3) {
                        notifyError();
                    } else {
                        checkMachineState();
                    }
                    break;
                case 51:
                    // A packet timeout has no counter of its own. It switches to the machine-state
                    // check, whose counter limits the retries.
                    checkMachineState();
                    break;
            }
        }
    };

}
