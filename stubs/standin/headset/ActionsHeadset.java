// Stand-in for an Actions headset (a device these machines lack): answers over its RFCOMM streams
// the 01 FE frames of the app's BluzProtocol from a small state of its own: features, the folder
// list, the status it reports on each poll, the settings the app sends, the EQ custom commands
// (0D .. 0E), the firmware update (version, shake with the part table, verify, pages, status,
// complete, reboot: it checks each page's and each part's checksum, refuses a part too large and
// installs the new firmware, whose version opens its first part, then restarts), and a card with
// songs in folders that it lists and plays in its card mode (1).
package standin.headset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ActionsHeadset extends HeadsetLink {
    // state
    public int mode = 0;
    public int volume = 12;
    public int battery = 80;
    public boolean charging;
    public boolean cardInserted;
    /** Length of each song on the card. */
    public static final int SONG_MS = 180_000;
    /** The card's songs as "Folder/Artist - Title.mp3", folder by folder. */
    private final List<String> card = new ArrayList<>();
    private int song, loop, position, cardId;
    private boolean playing;
    private long since;
    private final Random random = new Random();
    /** The largest part the headset takes. */
    public static final int PART_MAX = 0x40000;
    // the update: the part table of the shake (id: sectors, checksum), the parts as written, the
    // shake's answer and what the status query answers (page, part, state)
    private final Map<Integer, int[]> partTable = new LinkedHashMap<>();
    private final Map<Integer, byte[]> written = new HashMap<>();
    private int shakeState, otaPage, otaPart, otaState = -1;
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
                if (code >= 0x70 && code <= 0x7F) {
                    onUpdate(code, payload);
                } else if (code == 0xB0) {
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
            case 0x88: { // the card's songs arg1..arg2: index, type, file name, title, artist
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                synchronized (this) {
                    for (int i = Math.max(1, arg1); i <= Math.min(arg2, card.size()); i++) {
                        byte[] index = new byte[5];
                        put32(index, 0, i);
                        list.write(index);
                        list.write(text(file(i), 64));
                        list.write(text(title(i), 92));
                        list.write(text(artist(i), 52));
                    }
                }
                send(0x4188, 0x07000000, 0, list.toByteArray());
                break;
            }
            case 0x89: { // folders arg1..arg2: first and last song, name
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                List<int[]> folders = folders();
                for (int f = Math.max(1, arg1); f <= Math.min(arg2, folders.size()); f++) {
                    int[] range = folders.get(f - 1);
                    list.write(new byte[]{(byte) range[0], (byte) (range[0] >> 8), (byte) range[1], (byte) (range[1] >> 8)});
                    list.write(text(folder(range[0]), 65));
                }
                send(0x4189, 0, 0, list.toByteArray());
                break;
            }
            case 0x8A: { // folder status: arg1 bytes show way, folder count, scan status; card id
                byte[] status = new byte[10];
                put32(status, 6, cardId);
                send(0x418A, folders().size() << 8, 0, status);
                break;
            }
            case 0x8B: { // the song playing: type, file name, title, artist, album (its folder), genre
                ByteArrayOutputStream entry = new ByteArrayOutputStream();
                synchronized (this) {
                    entry.write(0);
                    entry.write(text(file(song), 64));
                    entry.write(text(title(song), 92));
                    entry.write(text(artist(song), 52));
                    entry.write(text(folder(song), 52));
                    entry.write(text("", 52));
                }
                send(0x418B, 0, 0, entry.toByteArray());
                break;
            }
            default: // lists the headset does not keep are empty
                send(0x4100 | code, 0, 0, null);
        }
    }

    /** GlobalStatus (24 bytes), PlayerSettings (24), then the radio, aux, record and USB parts. */
    private synchronized byte[] status() {
        byte[] s = new byte[72];
        s[0] = (byte) mode;
        s[1] = 31;
        s[3] = (byte) volume;
        s[4] = (byte) eqMode;
        s[6] = (byte) (charging ? 1 : 0);
        s[7] = (byte) battery;
        s[8] = (byte) (cardInserted ? 1 : 0);
        if (mode == 1 && cardInserted) {
            if (playing && elapsed() >= SONG_MS) play(loop == 1 ? song : step(1));
            s[13] = 1; // the card's music is loaded
            s[24] = (byte) loop;
            s[25] = (byte) (playing ? 2 : 1);
            put32(s, 32, elapsed());
            put32(s, 36, SONG_MS);
            put32(s, 40, song);
            put32(s, 44, card.size());
        }
        return s;
    }

    /** Puts a card with these songs in (the headset turns to playing it), or takes it out (null). */
    public synchronized void setCard(List<String> songs) {
        card.clear();
        cardInserted = songs != null;
        playing = false;
        if (songs == null) {
            if (mode == 1) mode = 0;
            return;
        }
        card.addAll(songs);
        card.sort(Comparator.comparing(ActionsHeadset::folderOf));
        cardId++;
        mode = 1;
        if (!card.isEmpty()) play(1);
    }

    private static String folderOf(String path) {
        return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
    }

    private String folder(int index) {
        return index < 1 || index > card.size() ? "" : folderOf(card.get(index - 1));
    }

    private String file(int index) {
        return index < 1 || index > card.size() ? "" : card.get(index - 1).substring(card.get(index - 1).lastIndexOf('/') + 1);
    }

    private String title(int index) {
        String name = file(index).replaceFirst("\\.[^.]*$", "");
        return name.contains(" - ") ? name.substring(name.indexOf(" - ") + 3) : name;
    }

    private String artist(int index) {
        String name = file(index);
        return name.contains(" - ") ? name.substring(0, name.indexOf(" - ")) : "";
    }

    /** First and last song of each folder, in card order. */
    private synchronized List<int[]> folders() {
        List<int[]> folders = new ArrayList<>();
        for (int i = 1; i <= card.size(); i++) {
            if (i == 1 || !folder(i).equals(folder(i - 1))) folders.add(new int[]{i, i});
            folders.get(folders.size() - 1)[1] = i;
        }
        return folders;
    }

    private int elapsed() {
        return position + (playing ? (int) ((System.nanoTime() - since) / 1_000_000) : 0);
    }

    private void play(int index) {
        song = index;
        position = 0;
        since = System.nanoTime();
        playing = true;
    }

    /** The song by songs away from this one, or any other in shuffle (3). */
    private int step(int by) {
        if (loop == 3 && card.size() > 1) return (song + random.nextInt(card.size() - 1)) % card.size() + 1;
        return Math.floorMod(song - 1 + by, card.size()) + 1;
    }

    /** A string block: its charset (3, UTF-8), then the text ended by a zero within length bytes. */
    private static byte[] text(String s, int length) {
        byte[] block = new byte[length + 1];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        block[0] = 3;
        System.arraycopy(b, 0, block, 1, Math.min(b.length, length - 1));
        return block;
    }

    private static void put32(byte[] b, int o, int v) {
        for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (8 * i));
    }

    private synchronized void onSet(int code, int arg1) {
        if (code >= 0x95 && code <= 0x9A && (mode != 1 || card.isEmpty())) return;
        switch (code) {
            case 0x95: // next
                play(step(1));
                break;
            case 0x96: // pause
                position = elapsed();
                playing = false;
                break;
            case 0x97: // play
                since = System.nanoTime();
                playing = true;
                break;
            case 0x98: // previous
                play(step(-1));
                break;
            case 0x99: // select a song
                if (arg1 >= 1 && arg1 <= card.size()) play(arg1);
                break;
            case 0x9A: // loop mode: 0 all, 1 one, 3 shuffle
                loop = arg1;
                break;
            case 0x81:
                eqMode = arg1;
                break;
            case 0x83: // card mode (1) only with a card in; the card's song pauses in any other
                if (arg1 == 1 && !cardInserted) break;
                if (arg1 != 1 && playing) onSet(0x96, 0);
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

    /** The update's frames: shake 70, page 71, confirm and restart 72, part complete 74. */
    private synchronized void onUpdate(int code, byte[] p) throws IOException {
        switch (code) {
            case 0x70: { // checksum, pid, vid, version, salt, 0, part id (FF: a new update), table
                if (p.length < 22 || sum16(p, 2, p.length - 2) != le16(p, 0)) {
                    shakeState = 4;
                    return;
                }
                if ((p[18] & 0xFF) == 0xFF) {
                    partTable.clear();
                    written.clear();
                    for (int i = 0, at = 22; i < p[20] && at + 10 <= p.length; i++, at += 10) {
                        partTable.put(p[at + 1] & 0xFF, new int[]{le16(p, at + 2) & 0xFFFF, le16(p, at + 8)});
                    }
                }
                otaPart = (p[18] & 0xFF) == 0xFF ? partTable.keySet().iterator().next() : p[18] & 0xFF;
                shakeState = partTable.containsKey(otaPart) && partTable.get(otaPart)[0] * 512 <= PART_MAX ? 2 : 3;
                otaPage = 0;
                otaState = 0;
                return;
            }
            case 0x71: { // checksum, page, 512 bytes
                int page = le16(p, 2) & 0xFFFF;
                int[] part = partTable.get(otaPart);
                if (part == null || p.length < 516 || page >= part[0] || sum16(p, 2, 514) != le16(p, 0)) {
                    otaState = 0;   // send it again
                    return;
                }
                written.computeIfAbsent(otaPart, id -> new byte[part[0] * 512]);
                System.arraycopy(p, 4, written.get(otaPart), page * 512, 512);
                otaPage = page;
                otaState = 1;
                return;
            }
            case 0x74: { // the last part is complete: every part must sum to its checksum
                otaState = 2;
                for (Map.Entry<Integer, int[]> part : partTable.entrySet()) {
                    byte[] bytes = written.get(part.getKey());
                    if (bytes == null || sum16(bytes, 0, bytes.length) != (short) part.getValue()[1]) otaState = 3;
                }
                return;
            }
            case 0x72: // confirm and restart: the new firmware's version opens its first part
                if (otaState != 2) return;
                byte[] first = written.get(partTable.keySet().iterator().next());
                int end = 0;
                while (end < 8 && first[end] != 0) end++;
                firmwareVersion = new String(first, 0, end, StandardCharsets.US_ASCII);
                stop();
                out.close();
        }
    }

    private static int le16(byte[] b, int o) {
        return (short) ((b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8);
    }

    /** The sum of little-endian halfwords, as the app's ChecksumCalc adds them. */
    private static int sum16(byte[] b, int from, int length) {
        int sum = 0;
        for (int i = from; i < from + length; i += 2) sum += (b[i] & 0xFF) | (i + 1 < b.length ? (b[i + 1] & 0xFF) << 8 : 0);
        return (short) sum;
    }

    /** The firmware update's queries: 0x70 the version, 0x71 the status, 0x72 the shake's answer. */
    private synchronized void onFirmwareQuery(int code) throws IOException {
        if (code == 0x71 && otaState >= 0) {
            byte[] status = new byte[12];
            status[8] = (byte) otaPage;
            status[9] = (byte) (otaPage >> 8);
            status[10] = (byte) otaPart;
            status[11] = (byte) otaState;
            send(0x4171, 0, 0, status);
        } else if (code == 0x72) {
            send(0x4172, 0, 0, new byte[]{(byte) shakeState, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else if (code == 0x70) {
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
