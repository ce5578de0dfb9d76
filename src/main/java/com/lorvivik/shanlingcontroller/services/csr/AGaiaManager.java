package com.lorvivik.shanlingcontroller.services.csr;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.qualcomm.qti.libraries.gaia.GaiaException;
import com.qualcomm.qti.libraries.gaia.packets.GaiaPacket;

/**
 * Base of the app's GAIA managers: builds the vendor's command packets, hands them to
 * {@link #sendGAIAPacket}, waits for each command's acknowledgement, and sorts what the headset
 * sends back into acknowledgements (by status) and other packets.
 */
public abstract class AGaiaManager {
    /** The vendor id of the headsets' commands. */
    public static final int VENDOR_ID = 0x000A;
    /** Status of an acknowledgement for a command the receiver does not handle. */
    public static final int STATUS_NOT_SUPPORTED = 1;
    /** Time the headset has to acknowledge a command. */
    public static final int ACKNOWLEDGEMENT_TIMEOUT_MS = 5000;

    private final int transport;
    private final Handler timeouts = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> awaiting = new SparseArray<>();

    public AGaiaManager(int transport) {
        this.transport = transport;
    }

    public int getTransportType() {
        return transport;
    }

    protected GaiaPacket createPacket(int command) {
        return createPacket(command, null);
    }

    protected GaiaPacket createPacket(int command, byte[] payload) {
        return new GaiaPacket(VENDOR_ID, command, payload, transport);
    }

    /** Sends the command and waits for its acknowledgement. */
    protected void createRequest(final GaiaPacket packet) {
        byte[] bytes;
        try {
            bytes = packet.getBytes();
        } catch (GaiaException e) {
            onSendingFailed(packet);
            return;
        }
        if (!packet.isAcknowledgement()) {
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    synchronized (awaiting) {
                        awaiting.remove(packet.getCommand());
                    }
                    hasNotReceivedAcknowledgementPacket(packet);
                }
            };
            synchronized (awaiting) {
                Runnable old = awaiting.get(packet.getCommand());
                if (old != null) timeouts.removeCallbacks(old);
                awaiting.put(packet.getCommand(), timeout);
            }
            timeouts.postDelayed(timeout, ACKNOWLEDGEMENT_TIMEOUT_MS);
        }
        if (!sendGAIAPacket(bytes)) {
            cancelTimeout(packet.getCommand());
            onSendingFailed(packet);
        }
    }

    /** Answers a packet from the headset with the status and value. */
    protected void createAcknowledgmentRequest(GaiaPacket packet, int status, byte[] value) {
        byte[] payload = new byte[1 + (value == null ? 0 : value.length)];
        payload[0] = (byte) status;
        if (value != null) {
            System.arraycopy(value, 0, payload, 1, value.length);
        }
        createRequest(new GaiaPacket(packet.getVendorId(), packet.getCommand() | GaiaPacket.ACKNOWLEDGMENT_MASK,
                payload, transport));
    }

    private void cancelTimeout(int command) {
        synchronized (awaiting) {
            Runnable timeout = awaiting.get(command);
            if (timeout != null) {
                timeouts.removeCallbacks(timeout);
                awaiting.remove(command);
            }
        }
    }

    /** Takes one packet that the headset sent. */
    public void onReceiveGAIAPacket(byte[] data) {
        GaiaPacket packet;
        try {
            packet = new GaiaPacket(data, transport);
        } catch (GaiaException e) {
            return;
        }
        if (packet.isAcknowledgement()) {
            cancelTimeout(packet.getCommand());
            if (packet.getStatus() == 0) {
                receiveSuccessfulAcknowledgement(packet);
            } else {
                receiveUnsuccessfulAcknowledgement(packet);
            }
        } else if (!manageReceivedPacket(packet)) {
            createAcknowledgmentRequest(packet, STATUS_NOT_SUPPORTED, null);
        }
    }

    protected abstract void receiveSuccessfulAcknowledgement(GaiaPacket packet);

    protected abstract void receiveUnsuccessfulAcknowledgement(GaiaPacket packet);

    protected abstract void hasNotReceivedAcknowledgementPacket(GaiaPacket packet);

    /** @return whether the packet was handled; an unhandled one is answered "not supported". */
    protected abstract boolean manageReceivedPacket(GaiaPacket packet);

    protected abstract void onSendingFailed(GaiaPacket packet);

    protected abstract boolean sendGAIAPacket(byte[] packet);
}
