// Stand-in for a GAIA headset (a device these machines lack): answers over its RFCOMM streams the
// GAIA commands that the app's managers send. A command with a value is a set and stores it (under
// the command without its "get" bit 0x80); one without is a get and returns what was stored. The
// version, battery and signal are its own. Every command is acknowledged as GAIA does. It takes a
// firmware update (UPGRADE_CONNECT, then UPGRADE_CONTROL messages; its own as notifications of
// event 0x12): it asks for the file block by block, checks the size and CRC-32 the app announced
// and the image's header ("APPUHDR5", then the version's three bytes), on the app's confirmation
// installs it, and restarts when the app closes the update.
package standin.headset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class GaiaHeadset extends HeadsetLink {
    private static final int VENDOR = 0x000A;
    public final Map<Integer, byte[]> settings = new HashMap<>();
    /** Firmware version major.minor.build, and battery in mV. */
    public int[] version = {1, 2, 3};
    public int batteryMillivolts = 4000;
    /** Bytes the headset asks for at a time during an update. */
    public static final int BLOCK = 1024;
    private ByteArrayOutputStream upgrade;
    private long upgradeSize, upgradeCrc;
    private boolean installed;

    public GaiaHeadset(InputStream in, OutputStream out) {
        super(in, out);
    }

    @Override
    public void run() {
        try {
            while (running) {
                int sof = read();
                if (sof != 0xFF) continue;
                int versionByte = read(), flags = read(), length = read();
                byte[] body = new byte[4 + length + ((flags & 1) != 0 ? 1 : 0)];
                for (int i = 0; i < body.length; i++) body[i] = (byte) read();
                int command = ((body[2] & 0xFF) << 8) | (body[3] & 0xFF);
                byte[] payload = new byte[length];
                System.arraycopy(body, 4, payload, 0, length);
                if ((command & 0x8000) == 0) onCommand(command, payload);
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    private void onCommand(int command, byte[] payload) throws IOException {
        switch (command) {
            case 0x300:
                ack(command, 0, (byte) version[0], (byte) version[1], (byte) version[2]);
                return;
            case 0x302:
                ack(command, 0, (byte) (batteryMillivolts >> 8), (byte) batteryMillivolts);
                return;
            case 0x301:
                ack(command, 0, (byte) -60);
                return;
            case 0x4001:
            case 0x4002:
                ack(command, 0, payload.length > 0 ? payload[0] : 0);
                return;
            case 0x640: // the update opens, or closes: after an installed one the headset restarts
            case 0x641:
                upgrade = null;
                ack(command, 0);
                if (command == 0x641 && installed) {
                    stop();
                    out.close();
                }
                return;
            case 0x642:
                ack(command, 0);
                onUpgrade(payload);
                return;
            case 0x29A: {
                byte[] value = settings.get(key(0x21A, payload));
                ack(command, 0, payload[0], payload[1], value == null ? 0 : value[0], value == null ? 0 : value[1]);
                return;
            }
            case 0x21A:
                settings.put(key(0x21A, payload), new byte[]{payload[2], payload[3]});
                ack(command, 0);
                return;
        }
        int key = command & ~0x80;
        if (payload.length > 0) {
            settings.put(key, payload);
            ack(command, 0);
        } else {
            byte[] value = settings.get(key);
            ack(command, 0, value == null ? 1 : value[0]);
        }
    }

    /** An update message of the app: START_REQ 01, DATA 04, TRANSFER_COMPLETE_RES 0C. */
    private void onUpgrade(byte[] p) throws IOException {
        if (p.length >= 9 && p[0] == 0x01) {
            upgradeSize = be32(p, 1);
            upgradeCrc = be32(p, 5) & 0xFFFFFFFFL;
            upgrade = new ByteArrayOutputStream();
            notifyEvent(0x12, 0x02, 0);
            askForBytes();
        } else if (p.length >= 2 && p[0] == 0x04 && upgrade != null) {
            upgrade.write(p, 2, p.length - 2);
            if (upgrade.size() >= upgradeSize) {
                byte[] image = upgrade.toByteArray();
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(image);
                boolean header = image.length > 11 && new String(image, 0, 8, java.nio.charset.StandardCharsets.US_ASCII).equals("APPUHDR5");
                if (upgrade.size() != upgradeSize || crc.getValue() != upgradeCrc || !header) {
                    upgrade = null;
                    notifyEvent(0x12, 0x11, header ? 0x21 : 0x22);   // ERROR_IND: damaged, or no image
                } else {
                    notifyEvent(0x12, 0x0B);   // TRANSFER_COMPLETE_IND
                }
            } else if (upgrade.size() % BLOCK == 0) {
                askForBytes();
            }
        } else if (p.length >= 2 && p[0] == 0x0C && upgrade != null) {
            byte[] image = upgrade.toByteArray();
            upgrade = null;
            if (p[1] != 0) return;
            version = new int[]{image[8], image[9], image[10]};
            installed = true;
            notifyEvent(0x12, 0x12);   // COMPLETE_IND
        }
    }

    /** DATA_BYTES_REQ: the next block, as length and offset. */
    private void askForBytes() throws IOException {
        int offset = upgrade.size(), length = (int) Math.min(BLOCK, upgradeSize - offset);
        notifyEvent(0x12, 0x03, length >> 24, length >> 16, length >> 8, length, offset >> 24, offset >> 16, offset >> 8, offset);
    }

    private static long be32(byte[] b, int o) {
        return (b[o] & 0xFFL) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF);
    }

    private static int key(int command, byte[] payload) {
        return command << 16 | (payload[0] & 0xFF) << 8 | (payload[1] & 0xFF);
    }

    /** What the app last set with this command (or its get), null if nothing. */
    public byte[] setting(int command) {
        return settings.get(command & ~0x80);
    }

    /** The EQ parameter (0 filter, 1 frequency, 2 gain, 3 quality) of a band as last set, 0 if never. */
    public int eqParameter(int band, int parameter) {
        byte[] value = settings.get(0x21A << 16 | band << 8 | parameter);
        return value == null ? 0 : (short) ((value[0] & 0xFF) << 8 | (value[1] & 0xFF));
    }

    /** Sends an event notification (command 0x4003), as the headset does when it changes by itself. */
    public synchronized void notifyEvent(int event, int... data) throws IOException {
        byte[] payload = new byte[1 + data.length];
        payload[0] = (byte) event;
        for (int i = 0; i < data.length; i++) payload[1 + i] = (byte) data[i];
        send(0x4003, payload);
    }

    private void ack(int command, int status, int... values) throws IOException {
        byte[] payload = new byte[1 + values.length];
        payload[0] = (byte) status;
        for (int i = 0; i < values.length; i++) payload[1 + i] = (byte) values[i];
        send(command | 0x8000, payload);
    }

    private synchronized void send(int command, byte[] payload) throws IOException {
        byte[] frame = new byte[8 + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = 1;
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (VENDOR >> 8);
        frame[5] = (byte) VENDOR;
        frame[6] = (byte) (command >> 8);
        frame[7] = (byte) command;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        out.write(frame);
        out.flush();
    }
}
