/*
 * Drives BluzManager through two in-memory pipes, with the test writing the device's frames and
 * reading the app's frames. Before each test, connect() runs the start-up exchange: the app asks
 * with key 0x5180, the test answers 0x4180, the app asks with 0x5182, the test answers 0x4182 with
 * a folder table, and only then does the manager call back "ready". Each frame has a 16-byte
 * header: 0x01 and 0xFE, a big-endian key at offset 4, a little-endian total length at 6, and two
 * little-endian int arguments at 8 and 12, with the payload from 16. Listener calls land on the
 * main looper, so every wait loop idles the Robolectric main looper while it polls the shared
 * events list.
 */
package com.actions.ibluz;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.IBluzIO;
import com.actions.ibluz.factory.StreamBluzIO;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.firmware.ByteUtils;
import app.firmware.OtaPacketEncoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BluzManager over BluzProtocol and BluzDevice, with the test playing the device's side. */
@RunWith(RobolectricTestRunner.class)
public class BluzManagerTest {
    /**
     * Bytes written here reach the manager's input pipe, so the test speaks as the device.
     */
    private PipedOutputStream toApp;
    /**
     * Reads what the manager writes to its output pipe; readFrame splits it into frames.
     */
    private DataInputStream fromApp;
    private BluzManager manager;
    private final List<String> events = new ArrayList<>();

    /**
     * Runs before every test and fails it if the manager never reports "ready" within the wait in
     * waitFor.
     */
    @Before
    public void connect() throws Exception {
        // The 64 KiB buffer is far larger than any frame in these tests, so a whole frame fits in
        // the pipe before the other side reads it.
        PipedInputStream appIn = new PipedInputStream(1 << 16);
        toApp = new PipedOutputStream(appIn);
        PipedOutputStream appOut = new PipedOutputStream();
        fromApp = new DataInputStream(new PipedInputStream(appOut, 1 << 16));
        final IBluzIO io = new StreamBluzIO(appIn, appOut);
        manager = new BluzManager(RuntimeEnvironment.getApplication(), new IBluzDevice() {
            public IBluzIO getIO() {
                return io;
            }

            public void disconnect(BluetoothDevice device) {
                events.add("disconnect");
            }
        }, () -> events.add("ready"));
        // noise before a frame is skipped
        toApp.write(new byte[]{0x33, 0x01, 0x02});
        // Frames with other keys are skipped by expectFrame; the first argument of the 0x5180
        // request is expected to be 0.
        int[] features = expectFrame(0x5180);
        assertEquals(0, features[0]);
        // arg1 = 1 << 4 = 16 sets only bit 4, which the first test then sees through
        // isFeatureSupport(4).
        answer(0x4180, 1 << 4, 0, null);
        expectFrame(0x5182);
        // Two 32-byte entries, at offsets 0 and 32, each with two leading bytes and then a name
        // from offset 2 or 34.
        byte[] folders = new byte[64];
        folders[0] = 1;
        folders[1] = 3;
        System.arraycopy("Music".getBytes(StandardCharsets.UTF_8), 0, folders, 2, 5);
        folders[32] = 2;
        folders[33] = 1;
        // "Rec" in UTF-16LE takes 6 bytes, so it fills offsets 34 to 39, while the first entry's
        // "Music" is 5 bytes of UTF-8.
        System.arraycopy("Rec".getBytes(StandardCharsets.UTF_16LE), 0, folders, 34, 6);
        answer(0x4182, 0, 0, folders);
        // The ready callback comes only after the folder answer has been read.
        waitFor("ready");
    }

    @After
    public void release() {
        // Ends the manager after each test so its reader does not outlive the pipes.
        manager.release();
    }

    @Test
    public void readyAfterFeaturesAndFolders_thenStatusPollReachesListeners() throws Exception {
        // Both folders come from the 64-byte table answered in connect(); the value 0x10 and mode
        // command 0x101 are what the manager makes of the first entry.
        List<BluzManagerData.FolderEntry> list = manager.getMusicFolderList();
        assertEquals(2, list.size());
        assertEquals("Music", list.get(0).name);
        assertEquals(0x10, list.get(0).value);
        assertEquals(0x101, list.get(0).modeCommand);
        assertEquals("Rec", list.get(1).name);
        assertTrue(manager.isFeatureSupport(4));

        manager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
            public void onVolumeChanged(int volume, boolean mute) {
                events.add("volume " + volume + " " + mute);
            }

            public void onBatteryChanged(int battery, boolean charging) {
                events.add("battery " + battery + " " + charging);
            }

            public void onEQChanged(int eq) {
                events.add("eq " + eq);
            }

            public void onModeChanged(int mode) {
                events.add("mode " + mode);
            }
        });
        // The status request is read after the listener is set, so the answer below reaches it.
        expectFrame(0x5181);
        byte[] status = new byte[72];
        status[0] = 3;   // mode
        status[1] = 31;  // max volume
        status[3] = 12;  // volume
        status[4] = 1;   // eq preset
        status[6] = 1;   // charging
        status[7] = 80;  // battery
        // The 72-byte answer leaves every other byte zero, including the one that gives mute =
        // false.
        answer(0x4181, 0, 0, status);
        // "mode 3" is awaited first; the other three events come from the same answer and are
        // asserted only after it.
        waitFor("mode 3");
        assertTrue(events.toString(), events.contains("volume 12 false"));
        assertTrue(events.toString(), events.contains("battery 80 true"));
        assertTrue(events.toString(), events.contains("eq 1"));
        assertEquals(31, manager.getMaxVolume());
    }

    @Test
    public void customCommandsAndFirmwareFramesReachTheirListeners() throws Exception {
        final AtomicReference<byte[]> command = new AtomicReference<>();
        final AtomicReference<byte[]> data = new AtomicReference<>();
        manager.setOnCustomCommandListener((cmd, a1, a2, bytes) -> command.set(bytes));
        manager.setOnCustomDataListener(data::set);
        // buildKey(4, 0xB0) yields key 0x53B0, and the payload starts at offset 16, so sent[16] is
        // its first byte 0x0D and sent[20] its fifth, 0x19.
        manager.sendCustomCommand(BluzManager.buildKey(4, 0xB0), 0, 0, new byte[]{0x0D, 0x06, 2, 2, 0x19, 0x0E});
        byte[] sent = readFrame();
        assertEquals(0x53B0, key(sent));
        assertEquals(0x0D, sent[16]);
        assertEquals(0x19, sent[20]);

        byte[] eq = {0x0D, 0x07, 2, 2, 0x19, 1, 0x0E};
        answer(0x41B0, 0, 0, eq);
        // A frame with key 0x4172 is not a custom-command answer; the custom data listener gets it
        // whole, header included.
        byte[] shakeAnswer = OtaPacketEncoder.buildPacket(0x4172, 0, 0, new byte[]{2, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        toApp.write(shakeAnswer);
        toApp.flush();
        long end = System.currentTimeMillis() + 5000;
        // Both listeners are filled from the manager's reader, so the loop idles the main looper
        // until both are set or five seconds pass.
        while ((command.get() == null || data.get() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The device answered 7 bytes and the listener gets 8, the same bytes followed by a 0.
        assertArrayEquals(new byte[]{0x0D, 0x07, 2, 2, 0x19, 1, 0x0E, 0}, command.get());
        assertArrayEquals(shakeAnswer, data.get());
    }

    /**
     * Writes one whole frame from OtaPacketEncoder and flushes so the manager's reader sees it at
     * once.
     */
    private void answer(int key, int arg1, int arg2, byte[] payload) throws Exception {
        toApp.write(OtaPacketEncoder.buildPacket(key, arg1, arg2, payload));
        toApp.flush();
    }

    /**
     * The key is a big-endian short at offset 4; & 0xFFFF keeps keys at or above 0x8000 from
     * turning negative.
     */
    private static int key(byte[] frame) {
        return ByteUtils.ByteStrings.readBigEndianShort(frame, 4) & 0xFFFF;
    }

    /**
     * Blocks until a full frame from the app is read and fails if no 16-byte header arrives within
     * five seconds.
     */
    private byte[] readFrame() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Each pass idles the main looper for 20 ms so posted sends and timers run.
        while (fromApp.available() < 16) {
            assertTrue("no frame from the app", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(5);
        }
        byte[] head = new byte[16];
        fromApp.readFully(head);
        assertEquals(0x01, head[0]);
        assertEquals((byte) 0xFE, head[1]);
        // The length field counts the header too, so a frame with a 6-byte payload gives 22, and 6
        // more bytes are read after the header.
        int length = ByteUtils.LittleEndian.readShort(head, 6);
        byte[] frame = new byte[length];
        System.arraycopy(head, 0, frame, 0, 16);
        fromApp.readFully(frame, 16, length - 16);
        return frame;
    }

    @Test
    public void aCommandWithoutPayloadGoesOutWhilePaused() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A BluzDevice on its own: its input is an unconnected pipe and its output a byte buffer.
        bluz.protocol.BluzDevice device = new bluz.protocol.BluzDevice(new StreamBluzIO(new PipedInputStream(), out));
        device.setPaused(true);
        device.sendCommand(0x5105, 0, 0, null);
        // The frame may be written after sendCommand returns, so the buffer is polled for up to
        // two seconds.
        for (long end = System.currentTimeMillis() + 2000; out.size() < 16 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        assertTrue("a frame went out", out.size() >= 16);
        assertEquals(0x5105, key(out.toByteArray()));
    }

    /** Reads frames until one with the key; returns its two arguments. */
    private int[] expectFrame(int key) throws Exception {
        // Discards frames with other keys; each readFrame still fails after five seconds of
        // silence.
        while (true) {
            byte[] frame = readFrame();
            if (key(frame) == key) {
                return new int[]{ByteUtils.LittleEndian.readInt(frame, 8), ByteUtils.LittleEndian.readInt(frame, 12)};
            }
        }
    }

    /**
     * Polls the events list, idling the main looper each time, and asserts with the list in the
     * message so a failure shows what did arrive.
     */
    private void waitFor(String event) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }
}
