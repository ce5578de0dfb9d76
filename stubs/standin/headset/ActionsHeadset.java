// Stand-in for an Actions headset (a device these machines lack): answers over its RFCOMM streams
// the 01 FE frames of the app's BluzProtocol from a small state of its own: features, the folder
// list, the status it reports on each poll, the settings the app sends, the EQ custom commands
// (0D .. 0E) and the firmware version frame of the update.
package standin.headset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ActionsHeadset extends HeadsetLink {
    // state
    public int mode = 0;
    public int volume = 12;
    public int battery = 80;
    public boolean charging;
    public boolean cardInserted;
    public boolean eqOn = true;
    public int eqMode = 7;
    /** Each band's gain as the app sends it: its bar's position less 120. */
    public final int[] gains = new int[10];
    public String firmwareVersion = "1.00";
    public String module = "US1";

    public ActionsHeadset(InputStream in, OutputStream out) {
        super(in, out);
    }

    @Override
    public void run() {
        try {
            while (running) {
                if (read() != 0x01 || read() != 0xFE) continue;
                byte[] head = new byte[14];
                for (int i = 0; i < head.length; i++) head[i] = (byte) read();
                int key = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                int length = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
                int arg1 = le32(head, 6), arg2 = le32(head, 10);
                byte[] payload = new byte[Math.max(0, length - 16)];
                for (int i = 0; i < payload.length; i++) payload[i] = (byte) read();
                onFrame(key, arg1, arg2, payload);
            }
        } catch (IOException e) {
            // the link is gone
        }
    }

    private static int le32(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }

    private void onFrame(int key, int arg1, int arg2, byte[] payload) throws IOException {
        int code = key & 0xFF;
        switch (key & 0xFF00) {
            case 0x5100:
                if (code >= 0x70 && code <= 0x7F) {
                    onFirmwareQuery(code);
                } else {
                    onQuery(code, arg1, arg2);
                }
                break;
            case 0x5300:
                if (code == 0xB0) {
                    onCustomCommand(payload);
                } else {
                    onSet(code, arg1);
                }
                break;
        }
    }

    private void onQuery(int code, int arg1, int arg2) throws IOException {
        switch (code) {
            case 0x80: // features: bit 4, the music folder list
                send(0x4180, 1 << 4, 0, null);
                break;
            case 0x81:
                send(0x4181, 0, 0, status());
                break;
            case 0x82: { // folders of modes: one, the card
                byte[] block = new byte[32];
                block[0] = 1;
                block[1] = 3;
                byte[] name = "Card".getBytes(StandardCharsets.UTF_8);
                System.arraycopy(name, 0, block, 2, name.length);
                send(0x4182, 0, 0, block);
                break;
            }
            default: // lists the headset does not keep are empty
                send(0x4100 | code, 0, 0, null);
        }
    }

    /** GlobalStatus (24 bytes), PlayerSettings (24), then the radio, aux, record and USB parts. */
    private byte[] status() {
        byte[] s = new byte[72];
        s[0] = (byte) mode;
        s[1] = 31;
        s[3] = (byte) volume;
        s[4] = (byte) eqMode;
        s[6] = (byte) (charging ? 1 : 0);
        s[7] = (byte) battery;
        s[8] = (byte) (cardInserted ? 1 : 0);
        return s;
    }

    private void onSet(int code, int arg1) {
        switch (code) {
            case 0x81:
                eqMode = arg1;
                break;
            case 0x83:
                mode = arg1;
                break;
            case 0x84:
                volume = arg1;
                break;
        }
    }

    /**
     * EQ frames 0D len 02 op cmd .. 0E (op 3 sets, op 2 answers): 0x19 asks whether the EQ is on,
     * 0x16 sets a band, 0x17 all; a set is answered with all the bands and the mode.
     */
    private void onCustomCommand(byte[] c) throws IOException {
        if (c.length < 6 || c[0] != 0x0D) return;
        switch (c[4]) {
            case 0x19:
                send(0x41B0, 0, 0, new byte[]{0x0D, 0x07, 2, 2, 0x19, (byte) (eqOn ? 1 : 0), 0x0E});
                return;
            case 0x16:
                if (c.length >= 9 && c[5] >= 10 && c[5] <= 19) {
                    gains[c[5] - 10] = c[6];
                    eqMode = c[7];
                }
                break;
            case 0x17:
                if (c.length >= 17) {
                    for (int i = 0; i < 10; i++) gains[i] = c[5 + i];
                    eqMode = c[15];
                }
                break;
            default:
                return;
        }
        byte[] state = new byte[17];
        state[0] = 0x0D;
        state[1] = 0x11;
        state[2] = 2;
        state[3] = 2;
        state[4] = 0x17;
        for (int i = 0; i < 10; i++) state[5 + i] = (byte) gains[i];
        state[15] = (byte) eqMode;
        state[16] = 0x0E;
        send(0x41B0, 0, 0, state);
    }

    /** The firmware update's queries; 0x70 asks for the version. */
    private void onFirmwareQuery(int code) throws IOException {
        if (code == 0x70) {
            byte[] answer = new byte[16];
            byte[] v = firmwareVersion.getBytes(StandardCharsets.US_ASCII);
            byte[] m = module.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(v, 0, answer, 4, Math.min(4, v.length));
            System.arraycopy(m, 0, answer, 8, Math.min(8, m.length));
            send(0x4170, 0, 0, answer);
        }
    }

    private synchronized void send(int key, int arg1, int arg2, byte[] payload) throws IOException {
        int length = 16 + (payload == null ? 0 : payload.length);
        byte[] f = new byte[length];
        f[0] = 0x01;
        f[1] = (byte) 0xFE;
        f[4] = (byte) (key >> 8);
        f[5] = (byte) key;
        f[6] = (byte) length;
        f[7] = (byte) (length >> 8);
        for (int i = 0; i < 4; i++) {
            f[8 + i] = (byte) (arg1 >> (8 * i));
            f[12 + i] = (byte) (arg2 >> (8 * i));
        }
        if (payload != null) System.arraycopy(payload, 0, f, 16, payload.length);
        out.write(f);
        out.flush();
    }
}
