/*
 * Builds two-part firmware images, parses them through Update.Builder, and drives OTAUpdater by
 * hand. Every frame the updater sends is appended to the sent list, and each device answer is
 * passed to onReceive, so each step of the exchange is checked right after the call that causes
 * it. Status answers use key 0x4171 with the page, part id and state in a 12-byte payload, and
 * shake answers use 0x4172 whose first byte accepts or refuses. A second test covers refusals,
 * files that are not an image, a stream that fails and the bounds read from the OTA.xml part
 * config.
 */
package com.actions.ibluz;

import android.os.Looper;

import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.firmware.ByteUtils;
import app.firmware.ChecksumCalc;
import app.firmware.OtaPacketEncoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Parses an .OTA image and runs OTAUpdater against the device's answers. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdateTest {
    /**
     * Collects each frame the updater hands to its sender, in order; tests read the latest ones by
     * counting back from the end.
     */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * Listener calls as strings, in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();

    /** "OTA" image with these two parts, security magic "DMA-". */
    static File image(byte[] part1, byte[] part2) throws Exception {
        // Writes the image into a new temp file on each call.
        return host.Firmware.actions(File.createTempFile("firmware", ".OTA"), part1, part2);
    }

    /**
     * Byte i is i * seed + 7 cut to 8 bits, so seed 3 gives 7, 10, 13, … and wraps past 255,
     * giving a distinct pattern per part.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * seed + 7);
        return b;
    }

    /**
     * Builds the Update with the part limits from the OTA.xml asset and a listener that records
     * progress, error and completion.
     */
    private Update build(File image) throws Exception {
        return new Update.Builder().addFirmware(image.getPath())
                .partConfig(new UpdatePartConfig(RuntimeEnvironment.getApplication().getAssets().open("OTA.xml")))
                .listener(new OnUpdateListener() {
                    public void onUpdateProgress(int page, int pages, int partId) {
                        events.add("progress " + partId + " " + page + "/" + pages);
                    }

                    public void onUpdateError(int error) {
                        events.add("error " + error);
                    }

                    public void onUpdateComplete() {
                        events.add("complete");
                    }
                }).build();
    }

    private static int key(byte[] frame) {
        return ByteUtils.ByteStrings.readBigEndianShort(frame, 4) & 0xFFFF;
    }

    /**
     * The first 8 payload bytes stay zero; the page is a little-endian short at 8, the part id at
     * 10 and the state at 11.
     */
    private static byte[] status(int page, int partId, int state) {
        byte[] data = new byte[12];
        ByteUtils.LittleEndian.writeShort(data, 8, (short) page);
        data[10] = (byte) partId;
        data[11] = (byte) state;
        return OtaPacketEncoder.buildPacket(0x4171, 0, 0, data);
    }

    @Test
    public void updateSendsEveryPageOfEachPartThenCompletes() throws Exception {
        // With 512-byte pages, 1300 bytes take 3 pages (512 + 512 + 276) and 600 bytes take 2 (512
        // + 88).
        byte[] part1 = bytes(1300, 3), part2 = bytes(600, 5);
        Update update = build(image(part1, part2));
        assertTrue(update.isVerifyMagic());
        assertEquals((byte) 0xA0, update.getVerifyData()[0]);
        assertEquals("2.00", update.getFileVersion());
        assertEquals("US1", update.getModuleNum());

        // The sender is sent::add, so each frame goes straight into the list with no link in
        // between.
        OTAUpdater updater = new OTAUpdater(RuntimeEnvironment.getApplication(), sent::add);
        updater.startUpdate(update);
        // shake (with the part table), verify (40 security bytes), ack-start
        assertEquals(0x5370, key(sent.get(0)));
        byte[] shake = sent.get(0);
        // Offsets are payload offsets, that is 16 past the frame start.
        assertEquals(2, shake[16 + 20]);                 // two parts in the table
        assertEquals(1, shake[16 + 23]);                 // first entry: part 1
        assertEquals(3, ByteUtils.LittleEndian.readShort(shake, 16 + 24)); // 1300 bytes = 3 sectors
        // The checksum covers frame.length - 18 - (frame.length - 58) = 40 bytes from offset 18,
        // however much padding follows.
        short chk = ByteUtils.LittleEndian.readShort(shake, 16);
        assertEquals(ChecksumCalc.calcCheckSumShortFromZero(shake, 18, shake.length - 18 - padding(shake)), chk);
        assertEquals(0x5376, key(sent.get(1)));
        // 40 security bytes after the 16-byte header.
        assertEquals(16 + 40, sent.get(1).length);
        assertEquals(0x5172, key(sent.get(2)));

        ByteArrayOutputStream[] received = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        // A zero first byte in the shake answer makes the updater send its three opening frames
        // again, so the shake is the third from the end.
        updater.onReceive(OtaPacketEncoder.buildPacket(0x4172, 0, 0, new byte[10])); // shake accepted: state 0 -> shake again
        assertEquals(0x5370, key(sent.get(sent.size() - 3)));
        // First byte 2 is the answer the updater goes on with.
        updater.onReceive(OtaPacketEncoder.buildPacket(0x4172, 0, 0, new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        int[] pages = {3, 2};
        for (int part = 1; part <= 2; part++) {
            updater.onReceive(status(0, part, 0)); // ask for page 0
            for (int page = 0; page < pages[part - 1]; page++) {
                // After each request the data frame is second to last and a 0x5171 frame last.
                byte[] frame = sent.get(sent.size() - 2);
                assertEquals(0x5371, key(frame));
                assertEquals(page, ByteUtils.LittleEndian.readShort(frame, 18));
                // The checksum at offset 16 covers the 2-byte page number at 18 and the 512 data
                // bytes from 20, 514 bytes in all.
                short sum = ChecksumCalc.calcCheckSumShortFromZero(frame, 18, 514);
                assertEquals(sum, ByteUtils.LittleEndian.readShort(frame, 16));
                received[part - 1].write(frame, 20, 512);
                assertEquals(0x5171, key(sent.get(sent.size() - 1)));
                // Acknowledging a page with state 1 makes the updater send the next one; the last
                // page is acknowledged after the loop.
                if (page + 1 < pages[part - 1]) updater.onReceive(status(page, part, 1));
            }
            updater.onReceive(status(pages[part - 1] - 1, part, 1));
            if (part == 1) {
                assertEquals("the next part starts with a new shake", 0x5370, key(sent.get(sent.size() - 3)));
                updater.onReceive(OtaPacketEncoder.buildPacket(0x4172, 0, 0, new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
            } else {
                assertEquals("the last part ends with complete-part", 0x5374, key(sent.get(sent.size() - 2)));
            }
        }
        // State 2 for the last page of part 2 ends the update with the complete event.
        updater.onReceive(status(1, 2, 2));
        assertEquals("complete", events.get(events.size() - 1));
        assertTrue(events.contains("progress 1 2/3"));
        // The last page of each part is a full 512 bytes, so only the part's own length is
        // compared.
        assertArrayEquals(part1, java.util.Arrays.copyOf(received[0].toByteArray(), part1.length));
        assertArrayEquals(part2, java.util.Arrays.copyOf(received[1].toByteArray(), part2.length));
        updater.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int padding(byte[] frame) {
        // Header 16 + 20 + 2 + 2 × 10 = 58 bytes for a two-part table; anything beyond is padding.
        int len = 16 + 20 + 2 + 2 * 10;
        return frame.length - len;
    }

    @Test
    public void deviceRefusals_andFilesThatAreNoImage() throws Exception {
        OTAUpdater updater = new OTAUpdater(RuntimeEnvironment.getApplication(), sent::add);
        updater.startUpdate(build(image(bytes(100, 1), bytes(100, 2))));
        // The two refusal codes, 4 then 3, each raise one error event, in that order.
        updater.onReceive(OtaPacketEncoder.buildPacket(0x4172, 0, 0, new byte[]{4, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        updater.onReceive(OtaPacketEncoder.buildPacket(0x4172, 0, 0, new byte[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        assertEquals("[error " + OTAUpdater.ERROR_FW_MISMATCH + ", error " + OTAUpdater.ERROR_FW_TOO_LARGE + "]", events.toString());

        File notAnImage = File.createTempFile("firmware", ".bin");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            // 400 zero bytes hold no OTA magic.
            out.write(new byte[400]);
        }
        try {
            build(notAnImage);
            fail("a file without the OTA magic is refused");
        } catch (IllegalArgumentException expected) {
        }
        // Gives 100 bytes of 1, then throws on every later read.
        java.io.InputStream breaksOff = new java.io.InputStream() {
            private int given;

            public int read() throws java.io.IOException {
                if (given++ < 100) return 1;
                throw new java.io.IOException("the link dropped");
            }
        };
        try {
            new Update.Builder().addFirmware(breaksOff, RuntimeEnvironment.getApplication());
            fail("a stream that breaks off leaves no image");
        } catch (IllegalArgumentException expected) {
        }
        UpdatePartConfig config = new UpdatePartConfig(RuntimeEnvironment.getApplication().getAssets().open("OTA.xml"));
        // Part 1 takes up to exactly 0x10000 bytes, one byte more is refused, part id 3 is
        // unknown, and part 16 may reach 0x100000.
        assertTrue(config.isValidFilePartSize((byte) 1, 0x10000));
        assertTrue(!config.isValidFilePartSize((byte) 1, 0x10001));
        assertTrue(!config.isValidFilePartId((byte) 3));
        assertEquals(0x100000, config.getPartMaxSize(Byte.valueOf((byte) 16)));
    }
}
