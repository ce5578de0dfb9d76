/*
 * Turns the EQ calls into GAIA requests through AGaiaManager and decodes successful
 * acknowledgements of the three GET commands into listener callbacks. Failed acknowledgements of
 * any of the six commands become onIncorrectState or onControlNotSupported, depending on their
 * status. Outgoing bytes go through the listener's sendGAIAPacket. Timeouts and send failures
 * produce no callback. Because manageReceivedPacket returns false, the base class answers any
 * unsolicited packet with "not supported".
 */
package com.lorvivik.shanlingcontroller.services.csr;

import com.lorvivik.shanlingcontroller.bean.Filter;
import com.qualcomm.qti.libraries.gaia.packets.GaiaPacket;

/**
 * The headset's EQ over GAIA: the preset (1 is the user's own), whether the EQ is on, and each
 * band's parameters (0 filter, 1 frequency, 2 gain, 3 quality; band 0's parameter 1 is the master
 * gain). A value is a 16-bit number, so a negative gain arrives as 65536 plus the gain.
 */
public class CustomEqualizerGaiaManager extends AGaiaManager {
    /**
     * Each GET command is its SET command with bit 0x80 set, for example 0x214 | 0x80 = 0x294.
     */
    public static final int SET_PRESET = 0x214, GET_PRESET = 0x294;
    public static final int SET_ACTIVATION = 0x218, GET_ACTIVATION = 0x298;
    public static final int SET_PARAMETER = 0x21A, GET_PARAMETER = 0x29A;
    /**
     * Status of a command that the headset cannot apply in its current state.
     */
    public static final int STATUS_INCORRECT_STATE = 6;

    /**
     * These numbers go in the second byte of a GET_PARAMETER or SET_PARAMETER payload, after the
     * band.
     */
    public static final int PARAMETER_FILTER = 0, PARAMETER_FREQUENCY = 1, PARAMETER_GAIN = 2, PARAMETER_QUALITY = 3;

    private final GaiaManagerListener listener;

    public interface GaiaManagerListener {
        boolean sendGAIAPacket(byte[] packet);

        void onGetPreset(int preset);

        void onGetFilter(int band, Filter filter);

        void onGetFrequency(int band, int frequency);

        void onGetGain(int band, int gain);

        void onGetMasterGain(int masterGain);

        void onGetQuality(int band, int quality);

        void onIncorrectState();

        void onGetControlActivationState(boolean activated);

        void onControlNotSupported();
    }

    public CustomEqualizerGaiaManager(GaiaManagerListener listener, int transport) {
        super(transport);
        this.listener = listener;
    }

    public void getPreset() {
        createRequest(createPacket(GET_PRESET));
    }

    public void setPreset(int preset) {
        // Only the low byte of preset is sent.
        createRequest(createPacket(SET_PRESET, new byte[]{(byte) preset}));
    }

    public void getActivationState() {
        createRequest(createPacket(GET_ACTIVATION));
    }

    public void setActivationState(boolean activated) {
        createRequest(createPacket(SET_ACTIVATION, new byte[]{(byte) (activated ? 1 : 0)}));
    }

    public void getEQParameter(int band, int parameter) {
        createRequest(createPacket(GET_PARAMETER, new byte[]{(byte) band, (byte) parameter}));
    }

    /**
     * The value is sent as two bytes, high byte first. A gain of -6 goes out as FF FA, the same
     * 16-bit form as 65530.
     */
    public void setEQParameter(int band, int parameter, int value) {
        createRequest(createPacket(SET_PARAMETER,
                new byte[]{(byte) band, (byte) parameter, (byte) (value >> 8), (byte) value}));
    }

    @Override
    protected void receiveSuccessfulAcknowledgement(GaiaPacket packet) {
        // Byte 0 of an acknowledgement's payload is its status, so the data starts at index 1. A
        // reply that is too short is dropped without a callback.
        byte[] payload = packet.getPayload();
        switch (packet.getCommand()) {
            case GET_PRESET:
                if (payload.length >= 2) listener.onGetPreset(payload[1] & 0xFF);
                break;
            case GET_ACTIVATION:
                if (payload.length >= 2) listener.onGetControlActivationState(payload[1] == 1);
                break;
            case GET_PARAMETER:
                if (payload.length >= 5) {
                    int band = payload[1] & 0xFF;
                    // Read as an unsigned 16-bit number and passed on as it is. FF FA arrives as
                    // 65530, and the sign is not restored here.
                    int value = ((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF);
                    // A parameter number outside 0 to 3 produces no callback.
                    switch (payload[2]) {
                        case PARAMETER_FILTER:
                            listener.onGetFilter(band, Filter.valueOf(value));
                            break;
                        case PARAMETER_FREQUENCY:
                            // Band 0 has no frequency; its parameter 1 carries the master gain.
                            if (band == 0) listener.onGetMasterGain(value);
                            else listener.onGetFrequency(band, value);
                            break;
                        case PARAMETER_GAIN:
                            listener.onGetGain(band, value);
                            break;
                        case PARAMETER_QUALITY:
                            listener.onGetQuality(band, value);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void receiveUnsuccessfulAcknowledgement(GaiaPacket packet) {
        switch (packet.getCommand()) {
            case GET_PRESET:
            case SET_PRESET:
            case GET_ACTIVATION:
            case SET_ACTIVATION:
            case GET_PARAMETER:
            case SET_PARAMETER:
                // A failure with any other status is ignored.
                if (packet.getStatus() == STATUS_INCORRECT_STATE) {
                    listener.onIncorrectState();
                } else if (packet.getStatus() == STATUS_NOT_SUPPORTED) {
                    listener.onControlNotSupported();
                }
                break;
        }
    }

    @Override
    protected void hasNotReceivedAcknowledgementPacket(GaiaPacket packet) {
    }

    @Override
    protected boolean manageReceivedPacket(GaiaPacket packet) {
        // Returning false makes the base class answer the packet with STATUS_NOT_SUPPORTED.
        return false;
    }

    @Override
    protected void onSendingFailed(GaiaPacket packet) {
    }

    @Override
    protected boolean sendGAIAPacket(byte[] packet) {
        return listener.sendGAIAPacket(packet);
    }
}
