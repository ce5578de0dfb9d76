/*
 * Reads the whole firmware file into memory and then drives the exchange through an inner
 * AGaiaManager. Its packets go out on the application's GAIA provider, and its input is every GAIA
 * frame posted as EventCenter code 11. An acknowledged UPGRADE_CONNECT leads to START_REQ, each
 * DATA_BYTES_REQ is answered with DATA chunks and a progress message, TRANSFER_COMPLETE_IND asks
 * the screen for a confirmation, and COMPLETE_IND or ERROR_IND ends the update. The upgrading flag
 * gates all of it. Once an error, a stop or a failed send clears the flag, later upgrade messages
 * and acknowledgements are ignored.
 */
package com.lorvivik.shanlingcontroller.services.csr;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.qualcomm.qti.libraries.gaia.GaiaException;
import com.qualcomm.qti.libraries.gaia.packets.GaiaPacket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Updates the firmware of the GAIA headset over its link. The app opens the update (UPGRADE_CONNECT),
 * starts it with the file's size and CRC-32, then sends the bytes the headset asks for; the
 * headset's messages come as notifications of event {@link #EVENT_UPGRADE}, the app's go as
 * UPGRADE_CONTROL. Each carries an opcode and its data.
 */
public class GAIABREDRService extends BluetoothService {
    public static final int UPGRADE_CONNECT = 0x640, UPGRADE_DISCONNECT = 0x641, UPGRADE_CONTROL = 0x642;
    public static final int REGISTER_NOTIFICATION = 0x4001, CANCEL_NOTIFICATION = 0x4002;
    public static final int EVENT_UPGRADE = 0x12;
    // opcodes
    public static final int START_REQ = 0x01, START_CFM = 0x02, DATA_BYTES_REQ = 0x03, DATA = 0x04,
            TRANSFER_COMPLETE_IND = 0x0B, TRANSFER_COMPLETE_RES = 0x0C, ERROR_IND = 0x11, COMPLETE_IND = 0x12;
    /** Bytes of the file in one DATA message. */
    public static final int CHUNK = 240;

    private final IBinder binder = new LocalBinder();
    private final UpgradeManager manager = new UpgradeManager();
    /**
     * The whole firmware, set by startUpgrade. The START_REQ checksum and every DATA_BYTES_REQ
     * read from it.
     */
    private byte[] file;
    private boolean upgrading;

    public class LocalBinder extends Binder {
        public GAIABREDRService getService() {
            return GAIABREDRService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's lifetime so that the frames the provider posts reach the
        // manager.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {
        // Code 11 carries every GAIA frame from the provider, including the answers meant for the
        // screens' managers.
        if (event.getEventCode() == 11 && event.getData() instanceof byte[]) {
            manager.onReceiveGAIAPacket((byte[]) event.getData());
        }
    }

    @Override
    public void enableUpgrade(boolean enabled) {
        // Asks the headset to register or cancel notifications of EVENT_UPGRADE.
        manager.notification(enabled ? REGISTER_NOTIFICATION : CANCEL_NOTIFICATION);
    }

    @Override
    public void startUpgrade(File firmware) {
        try (InputStream in = new FileInputStream(firmware)) {
            // The array is sized from the file's length and filled until it is full or the stream
            // ends. copyOf trims it if fewer bytes came. A read error reports UPGRADE_ERROR -1 and
            // starts nothing.
            byte[] bytes = new byte[(int) firmware.length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) read += n;
            file = Arrays.copyOf(bytes, read);
        } catch (IOException e) {
            sendUpgradeMessage(UPGRADE_ERROR, -1);
            return;
        }
        upgrading = true;
        // The update goes on only when this command is acknowledged (see
        // receiveSuccessfulAcknowledgement).
        manager.send(UPGRADE_CONNECT, null);
    }

    @Override
    public void sendConfirmation(int type, boolean confirmed) {
        if (type == CONFIRMATION_TRANSFER_COMPLETE && upgrading) {
            // Status byte 0 lets the headset go on and 1 refuses. A refusal also closes the
            // update.
            manager.control(TRANSFER_COMPLETE_RES, new byte[]{(byte) (confirmed ? 0 : 1)});
            if (!confirmed) stop();
        }
    }

    private void stop() {
        // Cleared before UPGRADE_DISCONNECT is sent, so any upgrade message that arrives
        // afterwards is ignored.
        upgrading = false;
        manager.send(UPGRADE_DISCONNECT, null);
    }

    private void onUpgradeMessage(int opcode, byte[] data) {
        if (!upgrading) return;
        switch (opcode) {
            case START_CFM:
                if (data.length < 1 || data[0] != 0) {
                    stop();
                    // The error is the status byte widened from a signed byte, so statuses from
                    // 0x80 up come out negative.
                    sendUpgradeMessage(UPGRADE_ERROR, data.length < 1 ? -1 : (int) data[0]);
                }
                break;
            case DATA_BYTES_REQ: {
                // length and offset are big-endian 4-byte numbers, and a short message reads them
                // as 0. A request for 500 bytes at offset 0 of a 1000-byte file sends chunks of
                // 240, 240 and 20, all flagged 0, and reports 50.0%.
                int length = readInt(data, 0), offset = readInt(data, 4);
                for (int sent = 0; sent < length && offset + sent < file.length; ) {
                    int n = Math.min(CHUNK, Math.min(length - sent, file.length - offset - sent));
                    byte[] payload = new byte[n + 1];
                    // The flag is 1 on the chunk that reaches the end of the file. A request for
                    // 500 bytes at offset 600 of 1000 bytes sends 240 and then 160, and the
                    // 160-byte chunk is flagged 1.
                    payload[0] = (byte) (offset + sent + n >= file.length ? 1 : 0);
                    System.arraycopy(file, offset + sent, payload, 1, n);
                    manager.control(DATA, payload);
                    sent += n;
                }
                // Progress is taken from the end of the request, capped at 100. The offset-600
                // case above gives 110, which is reported as 100.
                sendUpgradeMessage(UPGRADE_UPLOAD_PROGRESS, Math.min(100.0, (offset + length) * 100.0 / file.length));
                break;
            }
            case TRANSFER_COMPLETE_IND:
                // The screen answers through sendConfirmation.
                sendUpgradeMessage(UPGRADE_REQUEST_CONFIRMATION, CONFIRMATION_TRANSFER_COMPLETE);
                break;
            case COMPLETE_IND:
                stop();
                sendUpgradeMessage(UPGRADE_FINISHED, null);
                break;
            case ERROR_IND:
                stop();
                sendUpgradeMessage(UPGRADE_ERROR, data.length > 0 ? (int) data[0] : -1);
                break;
        }
    }

    private static int readInt(byte[] data, int offset) {
        // Returns 0 when fewer than four bytes remain at offset.
        return data.length < offset + 4 ? 0 : ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private class UpgradeManager extends AGaiaManager {
        UpgradeManager() {
            super(GaiaPacket.TRANSPORT_BR_EDR);
        }

        void send(int command, byte[] payload) {
            createRequest(createPacket(command, payload));
        }

        void control(int opcode, byte[] data) {
            // The opcode goes in front of data, which must not be null.
            byte[] payload = new byte[1 + data.length];
            payload[0] = (byte) opcode;
            System.arraycopy(data, 0, payload, 1, data.length);
            send(UPGRADE_CONTROL, payload);
        }

        void notification(int command) {
            try {
                createRequest(GaiaPacket.buildGaiaNotificationPacket(VENDOR_ID, command, EVENT_UPGRADE, null, getTransportType()));
            } catch (GaiaException ignored) {
                // a one-byte notification always fits
            }
        }

        @Override
        protected void receiveSuccessfulAcknowledgement(GaiaPacket packet) {
            // Only an acknowledgement of UPGRADE_CONNECT during an update starts the transfer.
            if (packet.getCommand() == UPGRADE_CONNECT && upgrading) {
                CRC32 crc = new CRC32();
                crc.update(file);
                byte[] start = new byte[8];
                for (int i = 0; i < 4; i++) {
                    // Both values are big-endian, size first and then the low 32 bits of the CRC.
                    // A 1000-byte file gives a size of 00 00 03 E8.
                    start[i] = (byte) (file.length >> (24 - 8 * i));
                    start[4 + i] = (byte) (crc.getValue() >> (24 - 8 * i));
                }
                control(START_REQ, start);
            }
        }

        @Override
        protected void receiveUnsuccessfulAcknowledgement(GaiaPacket packet) {
            // A refused connect or control command ends the update and reports its status. Unlike
            // stop, it sends no UPGRADE_DISCONNECT.
            if ((packet.getCommand() == UPGRADE_CONNECT || packet.getCommand() == UPGRADE_CONTROL) && upgrading) {
                upgrading = false;
                sendUpgradeMessage(UPGRADE_ERROR, packet.getStatus());
            }
        }

        @Override
        protected void hasNotReceivedAcknowledgementPacket(GaiaPacket packet) {
            // A missing acknowledgement is treated as a failed one whose status byte is 0xFF.
            receiveUnsuccessfulAcknowledgement(new GaiaPacket(packet.getVendorId(),
                    packet.getCommand() | GaiaPacket.ACKNOWLEDGMENT_MASK, new byte[]{(byte) 0xFF}, getTransportType()));
        }

        @Override
        protected boolean manageReceivedPacket(GaiaPacket packet) {
            // Returning true here keeps the base class from answering these packets with "not
            // supported".
            if (packet.getEvent() != EVENT_UPGRADE) {
                // other packets belong to the screens' managers, which answer them
                return true;
            }
            byte[] payload = packet.getPayload();
            // Each upgrade notification is acknowledged with status 0 before it is handled.
            // payload[0] is the event, and the opcode and its data follow it.
            createAcknowledgmentRequest(packet, 0, null);
            if (payload.length >= 2) {
                onUpgradeMessage(payload[1] & 0xFF, Arrays.copyOfRange(payload, 2, payload.length));
            }
            return true;
        }

        @Override
        protected void onSendingFailed(GaiaPacket packet) {
            // A packet that could not be sent ends the update with error -1.
            if (upgrading) {
                upgrading = false;
                sendUpgradeMessage(UPGRADE_ERROR, -1);
            }
        }

        @Override
        protected boolean sendGAIAPacket(byte[] packet) {
            GAIABREDRProvider provider = CustomApplication.getInstance().getmGAIABREDRProvider();
            // A missing provider counts as a failed send, which leads to onSendingFailed.
            return provider != null && provider.sendGAIAUpgradePacket(packet, true);
        }
    }
}
