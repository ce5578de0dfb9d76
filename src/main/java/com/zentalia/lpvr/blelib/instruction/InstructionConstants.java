package com.zentalia.lpvr.blelib.instruction;

/**
 * The packets the phone sends a voice headset: command, direction (00 from the phone; the
 * headset's own come as 80), payload length (little-endian), payload. A state packet carries its
 * value at index 4, which the sender writes in before sending.
 */
public class InstructionConstants {
    /** Asks for the headset's information (it answers 00 80 len 06 80 and its JSON). */
    public static final byte[] GET_DEVICE_INFO = {0x00, 0x00, 0x02, 0x00, 0x06, 0x00};
    /** Confirms the headset to itself (it answers 00 80 len 08 80 and 0 for done). */
    public static final byte[] SET_DEVICE_INFO = {0x00, 0x00, 0x02, 0x00, 0x08, 0x00};

    /** Answers to the headset's trigger (04 80): heard, by its button, while its player plays. */
    public static final byte[] TRIGGER_REPLY_DEFAULT = {0x04, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] TRIGGER_REPLY_KEY = {0x04, 0x00, 0x01, 0x00, 0x01};
    public static final byte[] TRIGGER_REPLY_PLAYER = {0x04, 0x00, 0x01, 0x00, 0x02};
    /** Answers the headset's aux-in question (01 80). */
    public static final byte[] AUX_STATE_REPLY = {0x01, 0x00, 0x01, 0x00, 0x00};
    /** Acknowledges a piece of voice audio. */
    public static final byte[] AUDIO_DATA_REPLY = {0x05, 0x00, 0x01, 0x00, 0x00};

    /** Starts and stops the headset's microphone over BLE, and over SPP. */
    public static final byte[] START_RECORD = {0x02, 0x00, 0x01, 0x00, 0x01};
    public static final byte[] STOP_RECORD = {0x02, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] SPP_START_RECORD = {0x03, 0x00, 0x01, 0x00, 0x01};
    public static final byte[] SPP_STOP_RECORD = {0x03, 0x00, 0x01, 0x00, 0x00};

    /** States the headset shows (its LED, its prompts): the value goes in at index 4. */
    public static final byte[] ACCOUNT_STATE = {0x11, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] PLAYER_STATE = {0x12, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] PROMPT_STATE = {0x13, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] COMMS_STATE = {0x14, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] ALERT_STATE = {0x15, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] NETWORK_STATE = {0x16, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] SPEECH_STATE = {0x17, 0x00, 0x01, 0x00, 0x00};
    public static final byte[] DND_STATE = {0x18, 0x00, 0x01, 0x00, 0x00};
    /** The volume the headset keeps while the phone is muted (index 4). */
    public static final byte[] cmdPacketI = {0x1b, 0x00, 0x01, 0x00, 0x00};
    /** The link's keep-alive, sent often and left out of the log. */
    public static final byte[] cmdPacketM = {0x1c, 0x00, 0x00, 0x00};
}
