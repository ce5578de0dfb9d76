/*
 * Checks GAIA frames built by the csr managers and the callbacks they make from the frames they
 * read. A dynamic proxy stands in for each listener: packets handed to sendGAIAPacket go into sent
 * and every other call goes into calls as its name and arguments, so one string comparison checks
 * both the order and the values. The helper frame builds the expected bytes. The last test feeds
 * GAIABREDRProvider a byte stream split mid-frame and collects the frames it posts on EventBus
 * under code 11.
 */
package com.lorvivik.shanlingcontroller.services.csr;

import android.os.Looper;

import com.lorvivik.shanlingcontroller.bean.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GAIA frames as the app's managers build them and read the headset's answers. */
@RunWith(RobolectricTestRunner.class)
public class GaiaTest {
    /**
     * Every outgoing packet, in the order it was sent.
     */
    private final List<byte[]> sent = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // sendGAIAPacket reports success, so managers continue as if the link took the packet.
        // Every other method is logged, for example "onGetPreset[4]", and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("sendGAIAPacket")) {
                sent.add((byte[]) args[0]);
                return true;
            }
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    /**
     * The layout is 0xFF start, version 1, flags 0, payload length, vendor 0x000A in bytes 4 and
     * 5, the command big-endian in bytes 6 and 7, then the payload. For example, frame(0x207, 1)
     * gives FF 01 00 01 00 0A 02 07 01.
     */
    private static byte[] frame(int command, int... payload) {
        byte[] f = new byte[8 + payload.length];
        f[0] = (byte) 0xFF;
        f[1] = 1;
        f[3] = (byte) payload.length;
        f[5] = 0x0A;
        f[6] = (byte) (command >> 8);
        f[7] = (byte) command;
        for (int i = 0; i < payload.length; i++) f[8 + i] = (byte) payload[i];
        return f;
    }

    @Test
    public void mainManagerBuildsCommandsAndReadsAcknowledgements() {
        MainGaiaManager manager = new MainGaiaManager(listener(MainGaiaManager.MainGaiaManagerListener.class), 1);
        manager.getInformation(MainGaiaManager.Information.BATTERY);
        manager.setLedState(true);
        manager.setVolumeMemory(true);
        // Commands carry no payload except the value that is being set.
        assertArrayEquals(frame(0x302), sent.get(0));
        assertArrayEquals(frame(0x207, 1), sent.get(1));
        assertArrayEquals("volume memory on is sent as 0", frame(0x212, 0), sent.get(2));

        // An acknowledgement is the command with 0x8000 set, and its first payload byte is the
        // status, where 0 means success. The battery bytes 0x0F 0xA0 read big-endian give 4000.
        manager.onReceiveGAIAPacket(frame(0x8302, 0, 0x0F, 0xA0));
        manager.onReceiveGAIAPacket(frame(0x8292, 0, 0));
        manager.onReceiveGAIAPacket(frame(0x8287, 0, 2));
        assertEquals("[onGetBatteryLevel[4000], onGetVolumeMemory[true], onFeatureSupported[0], onGetLedControl[false]]", calls.toString());

        calls.clear();
        // Status 1 instead of 0 reports that the requested information is not supported.
        manager.onReceiveGAIAPacket(frame(0x8302, 1));
        assertEquals("[onInformationNotSupported[" + MainGaiaManager.Information.BATTERY + "]]", calls.toString());

        // the charger event is acknowledged with success, then reported
        calls.clear();
        // 0x4003 is an event, and it is answered with that command plus 0x8000 (0xC003) and status
        // 0 before the listener hears of it.
        manager.onReceiveGAIAPacket(frame(0x4003, 9, 1));
        assertArrayEquals(frame(0xC003, 0), sent.get(sent.size() - 1));
        assertEquals("[onChargerConnected[true]]", calls.toString());
        // a packet no manager handles is answered "not supported"
        new VersionGaiaManager(listener(VersionGaiaManager.VersionGaiaManagerListener.class), 1)
                .onReceiveGAIAPacket(frame(0x0222, 5));
        // The answer to the unhandled 0x0222 reuses its command with the acknowledgement bit and
        // status 1.
        assertArrayEquals(frame(0x8222, 1), sent.get(sent.size() - 1));
    }

    @Test
    public void equalizerWritesSignedValuesAndReadsBands() {
        CustomEqualizerGaiaManager eq = new CustomEqualizerGaiaManager(listener(CustomEqualizerGaiaManager.GaiaManagerListener.class), 1);
        // -120 is written as a 16-bit two's complement value, 0xFF88. The gain read back is
        // unsigned, so the callback sees 65416.
        eq.setEQParameter(3, 2, -120);
        eq.setActivationState(true);
        assertArrayEquals(frame(0x21A, 3, 2, 0xFF, 0x88), sent.get(0));
        assertArrayEquals(frame(0x218, 1), sent.get(1));
        eq.onReceiveGAIAPacket(frame(0x829A, 0, 3, 2, 0xFF, 0x88));
        eq.onReceiveGAIAPacket(frame(0x829A, 0, 0, 1, 0, 7));
        eq.onReceiveGAIAPacket(frame(0x8294, 0, 4));
        // Status 6 on the activation acknowledgement is reported as an incorrect state.
        eq.onReceiveGAIAPacket(frame(0x8218, 6));
        assertEquals("[onGetGain[3, 65416], onGetMasterGain[7], onGetPreset[4], onIncorrectState]", calls.toString());
    }

    @Test
    public void providerCutsTheStreamIntoFramesAndHandsOnNotifications() {
        Packets subscriber = new Packets();
        List<byte[]> posted = subscriber.posted;
        EventBus.getDefault().register(subscriber);
        GAIABREDRProvider.setNotificationEvent(key -> calls.add("key " + key));
        GAIABREDRProvider provider = new GAIABREDRProvider();
        byte[] ack = frame(0x8302, 0, 0x0F, 0xA0), event = frame(0x4003, 10);
        // Three bytes before the first frame (0x55 then two zeros) are not part of any frame, and
        // the two frames follow them back to back.
        byte[] stream = new byte[3 + ack.length + event.length];
        stream[0] = 0x55;
        System.arraycopy(ack, 0, stream, 3, ack.length);
        System.arraycopy(event, 0, stream, 3 + ack.length, event.length);
        // The first chunk ends partway through the acknowledgement's header, so nothing is posted
        // until the rest arrives.
        provider.onDataFound(Arrays.copyOfRange(stream, 0, 7));
        assertTrue(posted.isEmpty());
        provider.onDataFound(Arrays.copyOfRange(stream, 7, stream.length));
        // The main looper is idled before the check, so any delivery queued there has run.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(subscriber);
        assertEquals(2, posted.size());
        assertArrayEquals(ack, posted.get(0));
        assertArrayEquals(event, posted.get(1));
        // The notification hook receives the event's payload byte, 10.
        assertEquals("[key 10]", calls.toString());
        // No connection was made, so the send returns false.
        assertTrue("no link, nothing is sent", !provider.sendGAIAUpgradePacket(ack, true));
    }

    /**
     * An EventBus subscriber that keeps the data of events with code 11, in arrival order.
     */
    public static class Packets {
        final List<byte[]> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(EventCenter event) {
            if (event.getEventCode() == 11) posted.add((byte[]) event.getData());
        }
    }
}
