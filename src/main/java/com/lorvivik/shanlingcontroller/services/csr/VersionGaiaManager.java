package com.lorvivik.shanlingcontroller.services.csr;

import com.qualcomm.qti.libraries.gaia.packets.GaiaPacket;

import java.util.Arrays;

/**
 * Sends the version request and passes the acknowledged API version to the listener. Outgoing
 * packets are written only through the listener's sendGAIAPacket.
 */
public class VersionGaiaManager extends AGaiaManager {

    private static final boolean DEBUG = true;


    /**
     * Constructor of {@link VersionGaiaManager}.
     *
     * @param listener        The listener to call back the methods.
     */
    public VersionGaiaManager(VersionGaiaManagerListener listener,int transport) {
        super(transport);
        mListener = listener;
    }


    /**
     * Interface used to receive the callback described.
     */
    public interface VersionGaiaManagerListener {

        /**
         * Called when the Android application needs to send the GAIA packet to the device.
         * @param data  The GAIA packet.
         * @return <code>false</code> if the application cannot send the packet now.
         */
        boolean sendGAIAPacket(byte[] data);


        /**
         * Called when the Android application has received the API information.
         *
         * @param vendorID        The customer vendor ID.
         * @param major           The major number.
         * @param minor           The minor number.
         */
        void onGetAPIVersion(int vendorID, int major, int minor);
    }


    /**
     * Get information about the device.
     */
    public void getInformation() {
        // This command value must match the one checked in receiveSuccessfulAcknowledgement, or
        // the reply is never forwarded to the listener.
        createRequest(createPacket(768));
    }


    /********************************************************************************/
    /**************************** OVERRIDE EVENT ************************************/
    /********************************************************************************/

    @Override
    protected void receiveSuccessfulAcknowledgement(GaiaPacket packet) {
        if (DEBUG) {
            String s = "receiveSuccessfulAcknowledgement: " + packet.toString();


        }
        // Only acknowledgements for the version request are handled. Any other command is ignored.
        if (packet.getCommand() == 768) {
            receivePacketGetAPIVersionACK(packet);
        }
    }


    @Override
    protected void receiveUnsuccessfulAcknowledgement(GaiaPacket packet) {
        if (DEBUG) {
            String s = "receiveUnsuccessfulAcknowledgement: " + packet.toString();


        }
    }


    @Override
    protected boolean manageReceivedPacket(GaiaPacket packet) {
        if (DEBUG) {
            String s = "manageReceivedPacket: " + packet.toString();


        }

        // Returns false for every received packet, whatever it contains.
        return false;
    }


    @Override
    protected void hasNotReceivedAcknowledgementPacket(GaiaPacket packet) {
        if (DEBUG) {
            String s = "hasNotReceivedAcknowledgementPacket: " + packet.toString();


        }
    }


    @Override
    protected void onSendingFailed(GaiaPacket packet) {
        if (DEBUG) {
            String s = "onSendingFailed: " + packet.toString();

        }
    }


    @Override
    protected boolean sendGAIAPacket(byte[] packet) {
        if (DEBUG) {
            String s = "sendGAIAPacket: " + Arrays.toString(packet);

        }

        // The result comes straight from the listener, so false means the application could not
        // send the packet now.
        return mListener.sendGAIAPacket(packet);
    }


    /********************************************************************************/
    /**************************** PACKET EVENT **************************************/
    /********************************************************************************/

    private void receivePacketGetAPIVersionACK(GaiaPacket packet) {
        byte[] payload = packet.getPayload();

        // Byte 0 is skipped, and bytes 1 to 3 become vendor ID, major and minor. Payloads shorter
        // than 4 bytes produce no callback. Each byte widens to int with its sign, so 0x80 arrives
        // as -128.
        if (payload.length >= 4) {
            mListener.onGetAPIVersion(payload[1], payload[2], payload[3]);
        }
    }


    private final VersionGaiaManagerListener mListener;

}
