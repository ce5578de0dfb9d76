/*
 * Abstract driver for a packet-by-packet MCU upgrade: subclasses supply the transport through
 * sendData and receive progress, completion and error callbacks, and replies are fed into
 * handleResponse. The exchange runs from status query to total packet count to state check, then
 * sends one packet per acknowledgement, with the acknowledged position choosing the next packet.
 * Each request arms a 2-second watchdog on a main-looper Handler, and the matching reply cancels
 * it. A timeout either resends the request until its counter reaches 3 or falls back to a state
 * check.
 */
package com.zentalia.lpvr.blelib.ota;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentalia.lpvrlog.PrintLogsUtil;

public abstract class MCUOtaManager {

    // Handler message ids used as watchdog timeouts.
    private static final int QUERY_MCU_UPDATE_STATUS = 192;
    private static final int SEND_TOTAL_COUNT = 193;
    private static final int CHECK_MCU_UPDATE_STATUS = 194;
    private static final int SEND_MCU_DATA = 195;

    /**
     * Set once the last packet has been sent, so that the next acknowledgement completes the
     * upgrade instead of sending.
     */
    private boolean finished;
    private int packetSize = 32;
    private int queryRetries;
    private int totalCountRetries;
    private int machineStateRetries;
    /**
     * Frames are sent unchanged, and entry position-1 answers an acknowledged position.
     */
    private byte[][] packets;

    public MCUOtaManager() {
        PrintLogsUtil.i("", "create MCUOtaManager...");
    }

    /**
     * The 0x02 reply with byte 10 equal to 0x01 moves on to the packet count; any other value
     * fails.
     */
    private void queryUpgradeState() {
        PrintLogsUtil.i("", "getMCUUpgradeState");
        if (handler.hasMessages(QUERY_MCU_UPDATE_STATUS)) {
            handler.removeMessages(QUERY_MCU_UPDATE_STATUS);
        }
        handler.sendEmptyMessageDelayed(QUERY_MCU_UPDATE_STATUS, 2000);
        sendData(new byte[]{});
    }

    private void sendTotalPackageCount() {
        PrintLogsUtil.i("", "sendMCUTotalPackageCount");
        if (handler.hasMessages(SEND_TOTAL_COUNT)) {
            handler.removeMessages(SEND_TOTAL_COUNT);
        }
        handler.sendEmptyMessageDelayed(SEND_TOTAL_COUNT, 2000);
        // The frame is 6, 16, then length 2 as two little-endian bytes, then the packet count; for
        // example, 300 packets give 06 10 02 00 2C 01.
        byte[] tempData = new byte[6];
        tempData[0] = 6;
        tempData[1] = 16;
        tempData[2] = 2;
        tempData[3] = 0;
        tempData[4] = (byte) (packets.length & 0xFF);
        tempData[5] = (byte) ((packets.length >> 8) & 0xFF);
        sendData(tempData);
    }

    /**
     * Both the 0x06 reply and a data timeout lead here; the 0x03 answer carries the position to
     * send next.
     */
    private void checkMachineState() {
        PrintLogsUtil.i("", "checkMachineState");
        if (handler.hasMessages(CHECK_MCU_UPDATE_STATUS)) {
            handler.removeMessages(CHECK_MCU_UPDATE_STATUS);
        }
        handler.sendEmptyMessageDelayed(CHECK_MCU_UPDATE_STATUS, 2000);
        sendData(new byte[]{});
    }

    public void reboot() {
        PrintLogsUtil.i("", "reboot...");
        sendData(new byte[]{});
    }

    /**
     * position is 1-based. With 3 packets, position 3 sends packets[2] and sets finished, and the
     * next acknowledgement of any position calls onUpgradeComplete. A position of 0 or past the
     * array length throws, and the catch reports onUpgradeError.
     */
    private void sendPacketAt(int position) {
        try {
            if (handler.hasMessages(SEND_MCU_DATA)) {
                handler.removeMessages(SEND_MCU_DATA);
            }
            String tempInfo = "position = " + position + " total size = " + packets.length;
            if (finished) {
                onUpgradeComplete();
                return;
            }
            finished = position == packets.length;
            onProgress((float) position / packets.length);
            // This watchdog leads to a state check rather than a resend, so the device's reported
            // position decides what goes next.
            handler.sendEmptyMessageDelayed(SEND_MCU_DATA, 2000);
            sendData(packets[position - 1]);
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("", "sendMCUData error = " + e.getMessage());
            onUpgradeError();
            if (handler.hasMessages(SEND_MCU_DATA)) {
                handler.removeMessages(SEND_MCU_DATA);
            }
        }
    }

    /**
     * Bytes 6-7 form a little-endian status that must be zero, and byte 4 selects the step;
     * unknown codes are ignored. For 0x03 and 0x04, bytes 12-13 must also be zero, and bytes 10-11
     * give the next position.
     */
    synchronized void handleResponse(byte[] response) {
        if (response != null && response.length >= 8) {
            if (((response[6] & 0xFF) | ((response[7] & 0xFF) << 8)) == 0) {
                switch (response[4]) {
                    case 0x02:
                        // 请求MCU的升级状态。
                        if (handler.hasMessages(QUERY_MCU_UPDATE_STATUS)) {
                            handler.removeMessages(QUERY_MCU_UPDATE_STATUS);
                        }
                        if (response.length >= 11 && response[10] == 0x01) {
                            sendTotalPackageCount();
                        } else {
                            onUpgradeError();
                        }
                        break;
                    case 0x06:
                        if (handler.hasMessages(SEND_TOTAL_COUNT)) {
                            handler.removeMessages(SEND_TOTAL_COUNT);
                        }
                        checkMachineState();
                        break;
                    case 0x03:
                        machineStateRetries = 0;
                        if (handler.hasMessages(CHECK_MCU_UPDATE_STATUS)) {
                            handler.removeMessages(CHECK_MCU_UPDATE_STATUS);
                        }
                        if (response.length >= 14 && ((response[12] & 0xFF) | ((response[13] & 0xFF) << 8)) == 0) {
                            sendPacketAt((response[10] & 0xFF) | ((response[11] & 0xFF) << 8));
                        } else {
                            onUpgradeError();
                        }
                        break;
                    case 0x04:
                        if (handler.hasMessages(SEND_MCU_DATA)) {
                            handler.removeMessages(SEND_MCU_DATA);
                        }
                        if (response.length >= 14 && ((response[12] & 0xFF) | ((response[13] & 0xFF) << 8)) == 0) {
                            sendPacketAt((response[10] & 0xFF) | ((response[11] & 0xFF) << 8));
                        } else {
                            onUpgradeError();
                        }
                        break;
                }
            } else {
                // A nonzero status cancels every pending watchdog so that no retry runs after the
                // error.
                handler.removeCallbacksAndMessages(null);
                onUpgradeError();
            }
        } else {
            PrintLogsUtil.e("", "onReceive : error data");
            onUpgradeError();
        }
    }

    public abstract void onUpgradeError();

    public abstract void onUpgradeComplete();

    public abstract void onProgress(float progress);

    public abstract void sendData(byte[] data);

    /**
     * Timeouts run on the main thread; each of the three request timeouts fails on its third
     * expiry.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_MCU_UPDATE_STATUS:
                    queryRetries++;
                    if (queryRetries >= 3) {
                        onUpgradeError();
                    } else {
                        queryUpgradeState();
                    }
                    break;
                case SEND_TOTAL_COUNT:
                    totalCountRetries++;
                    if (totalCountRetries >= 3) {
                        onUpgradeError();
                    } else {
                        sendTotalPackageCount();
                    }
                    break;
                case CHECK_MCU_UPDATE_STATUS:
                    machineStateRetries++;
                    if (machineStateRetries >= 3) {
                        onUpgradeError();
                    } else {
                        checkMachineState();
                    }
                    break;
                case SEND_MCU_DATA:
                    checkMachineState();
                    break;
                default:
                    break;
            }
        }
    };
}
