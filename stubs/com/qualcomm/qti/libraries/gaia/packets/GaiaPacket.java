// Stand-in for the Qualcomm GAIA library's GaiaPacket (not served by any registry): builds and
// parses GAIA frames. Over BR/EDR (transport 1) a frame is SOF 0xFF, version 1, flags, payload
// length, vendor id (2 bytes), command id (2 bytes) and the payload; over BLE (transport 0) only
// vendor, command and payload. An acknowledgement has the command's top bit set and the status
// in its first payload byte; an event notification (0x4003) carries the event in its first byte.
package com.qualcomm.qti.libraries.gaia.packets;

import com.qualcomm.qti.libraries.gaia.GaiaException;

import java.util.Arrays;

public class GaiaPacket {
    public static final int TRANSPORT_BLE = 0;
    public static final int TRANSPORT_BR_EDR = 1;
    public static final int SOF = 0xFF;
    public static final int VERSION = 1;
    public static final int ACKNOWLEDGMENT_MASK = 0x8000;
    public static final int COMMAND_EVENT_NOTIFICATION = 0x4003;
    public static final int HEADER_LENGTH = 8;
    public static final int MAX_PAYLOAD = 254;

    private final int vendorId;
    private final int commandId;
    private final byte[] payload;
    private final int transport;

    public GaiaPacket(int vendorId, int commandId, byte[] payload, int transport) {
        this.vendorId = vendorId;
        this.commandId = commandId;
        this.payload = payload == null ? new byte[0] : payload;
        this.transport = transport;
    }

    /** Parses one whole frame as the transport carries it. */
    public GaiaPacket(byte[] frame, int transport) throws GaiaException {
        this.transport = transport;
        int start = transport == TRANSPORT_BR_EDR ? 4 : 0;
        if (transport == TRANSPORT_BR_EDR) {
            if (frame.length < HEADER_LENGTH || (frame[0] & 0xFF) != SOF) {
                throw new GaiaException("not a GAIA frame");
            }
            if (frame.length < HEADER_LENGTH + (frame[3] & 0xFF)) {
                throw new GaiaException("GAIA frame shorter than its length");
            }
        } else if (frame.length < 4) {
            throw new GaiaException("GAIA packet shorter than 4 bytes");
        }
        vendorId = ((frame[start] & 0xFF) << 8) | (frame[start + 1] & 0xFF);
        commandId = ((frame[start + 2] & 0xFF) << 8) | (frame[start + 3] & 0xFF);
        int end = transport == TRANSPORT_BR_EDR ? HEADER_LENGTH + (frame[3] & 0xFF) : frame.length;
        payload = Arrays.copyOfRange(frame, start + 4, end);
    }

    public static GaiaPacket buildGaiaNotificationPacket(int vendor, int command, int event, byte[] data, int transport)
            throws GaiaException {
        int length = data == null ? 0 : data.length;
        if (length + 1 > MAX_PAYLOAD) {
            throw new GaiaException("notification data too long");
        }
        byte[] payload = new byte[length + 1];
        payload[0] = (byte) event;
        if (data != null) {
            System.arraycopy(data, 0, payload, 1, length);
        }
        return new GaiaPacket(vendor, command, payload, transport);
    }

    public byte[] getBytes() throws GaiaException {
        if (payload.length > MAX_PAYLOAD) {
            throw new GaiaException("payload too long");
        }
        int start = transport == TRANSPORT_BR_EDR ? 4 : 0;
        byte[] frame = new byte[start + 4 + payload.length];
        if (transport == TRANSPORT_BR_EDR) {
            frame[0] = (byte) SOF;
            frame[1] = VERSION;
            frame[2] = 0;
            frame[3] = (byte) payload.length;
        }
        frame[start] = (byte) (vendorId >> 8);
        frame[start + 1] = (byte) vendorId;
        frame[start + 2] = (byte) (commandId >> 8);
        frame[start + 3] = (byte) commandId;
        System.arraycopy(payload, 0, frame, start + 4, payload.length);
        return frame;
    }

    public int getVendorId() {
        return vendorId;
    }

    /** The command without the acknowledgement bit. */
    public int getCommand() {
        return commandId & ~ACKNOWLEDGMENT_MASK;
    }

    public int getCommandId() {
        return commandId;
    }

    public boolean isAcknowledgement() {
        return (commandId & ACKNOWLEDGMENT_MASK) != 0;
    }

    public byte[] getPayload() {
        return payload;
    }

    /** An acknowledgement's status: 0 is success. */
    public int getStatus() {
        return isAcknowledgement() && payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    /** An event notification's event. */
    public int getEvent() {
        return getCommand() == COMMAND_EVENT_NOTIFICATION && payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    public int getTransport() {
        return transport;
    }

    @Override
    public String toString() {
        return String.format("GaiaPacket{vendor=%04X, command=%04X, payload=%s}", vendorId, commandId, Arrays.toString(payload));
    }
}
