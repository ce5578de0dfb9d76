// Stand-in for a GAIA headset (a device these machines lack): answers over its RFCOMM streams the
// GAIA commands that the app's managers send. A command with a value is a set and stores it (under
// the command without its "get" bit 0x80); one without is a get and returns what was stored. The
// version, battery and signal are its own. Every command is acknowledged as GAIA does.
package standin.headset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class GaiaHeadset extends HeadsetLink {
    private static final int VENDOR = 0x000A;
    private final Map<Integer, byte[]> settings = new HashMap<>();
    /** Firmware version major.minor.build, and battery in mV. */
    public int[] version = {1, 2, 3};
    public int batteryMillivolts = 4000;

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
