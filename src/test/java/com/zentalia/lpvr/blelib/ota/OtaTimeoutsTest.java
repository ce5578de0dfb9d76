/*
 * Checks that each firmware updater reports failure once: after repeated unanswered requests,
 * after a refusal from the headset, or when the image is missing. BKOtaManager reports failure
 * through its callback. The MCU and DSP updaters are anonymous subclasses that record each
 * sendData as "check" and their error hook as "error". All the tests append to one shared event
 * list and compare its exact order after the main looper's clock is advanced, which makes their
 * delayed retries and timeouts fire.
 */
package com.zentalia.lpvr.blelib.ota;

import android.os.Looper;

import com.zentalia.lpvr.lpvrbean.OtaNotifyEntity;
import com.zentalia.lpvr.lpvrcallback.LPAVSOTAManagerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The voice headsets' firmware updaters give up once when the headset stops answering, refuses, or the image is missing. */
@RunWith(RobolectricTestRunner.class)
public class OtaTimeoutsTest {
    /**
     * Shared by every helper's overrides. Tests clear it before building a second updater, so each
     * assertion sees only its own run.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Advances the paused main looper's clock by the given time and runs everything posted within
     * it, including delayed resends and timeouts.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Only the failure callback records anything, so the list shows just how many times an update
     * was given up.
     */
    private BKOtaManager beken() {
        BKOtaManager ota = new BKOtaManager(RuntimeEnvironment.getApplication(), null);
        ota.setLPAVSOTAManagerCallback(new LPAVSOTAManagerCallback() {
            public void lpavsOTAManagerCanUpgradeNotify(OtaNotifyEntity entity) {
            }

            public void lpavsOTAUpgrading(int state, float progress) {
            }

            public void lpavsOTAUpgradeSuccess() {
            }

            public void lpavsOTAUpgradeFailedError(int error) {
                events.add("failed");
            }
        });
        return ota;
    }

    @Test
    public void aBekenHeaderThatIsNeverAnsweredFailsTheUpdateOnce() throws Exception {
        // A zero-filled file of 16 + 300 bytes; only its presence and size matter here, not its
        // contents.
        File image = File.createTempFile("beken", ".bin");
        Files.write(image.toPath(), new byte[16 + 300]);
        BKOtaManager ota = beken();
        ota.startOTA(image.getPath());
        // A 20-byte reply with bytes 4 and 5 set. Nothing answers the header that this reply
        // triggers, so the updater can only time out.
        byte[] firmwareInfo = new byte[4 + 16];
        firmwareInfo[4] = 0x01;
        firmwareInfo[5] = 0x10;
        ota.onReceive(firmwareInfo);   // the header goes out, and is resent twice unanswered
        // Ten seconds is enough for the header, its two resends and the final failure, and the
        // assertion expects exactly one failure.
        idle(10);
        assertEquals("[failed]", events.toString());

        events.clear();
        ota = beken();
        // startOTA is given a path that does not exist, and the failure is expected after the same
        // reply and wait as before.
        ota.startOTA(new File(image.getParent(), "missing.bin").getPath());
        ota.onReceive(firmwareInfo);
        idle(10);
        assertEquals("a missing image", "[failed]", events.toString());
    }

    /** The MCU's updater, whose every request counts as a check and whose failure as an error. */
    private MCUOtaManager mcu() {
        return new MCUOtaManager() {
            public void onUpgradeError() {
                events.add("error");
            }

            public void onUpgradeComplete() {
            }

            public void onProgress(float progress) {
            }

            public void sendData(byte[] data) {
                events.add("check");
            }
        };
    }

    /** The same for the DSP's updater. */
    private SA3OtaManager dsp() {
        return new SA3OtaManager() {
            public void otaErrorCallback(int errorCode) {
                events.add("error");
            }

            public void sendData(byte[] data) {
                events.add("check");
            }
        };
    }

    @Test
    public void machineStateChecksThatAreNeverAnsweredFailOnce() {
        MCUOtaManager mcu = mcu();
        // An 8-byte reply with byte 4 set to 0x06, which should start the unanswered checks.
        byte[] countTaken = new byte[8];
        countTaken[4] = 0x06;
        mcu.handleResponse(countTaken);
        // Over twenty seconds, the expected trace is three checks with no answer, followed by a
        // single error and nothing after it.
        idle(20);
        assertEquals("the MCU's", "[check, check, check, error]", events.toString());

        events.clear();
        SA3OtaManager dsp = dsp();
        // The DSP's reply is 12 bytes long with byte 4 set to 0x90. It is expected to lead to the
        // same three checks and one error as the MCU.
        byte[] lastPacketAcked = new byte[12];
        lastPacketAcked[4] = (byte) 0x90;
        dsp.onResponse(lastPacketAcked);
        idle(20);
        assertEquals("the DSP's", "[check, check, check, error]", events.toString());
    }

    @Test
    public void anErrorCodeFromTheHeadsetEndsTheUpdateWithoutFurtherChecks() {
        MCUOtaManager mcu = mcu();
        byte[] countTaken = new byte[8];
        countTaken[4] = 0x06;
        mcu.handleResponse(countTaken);
        byte[] refused = new byte[8];
        // A reply whose byte 6 is 1 is expected to end the update with an error and cancel any
        // pending checks.
        refused[6] = 0x01;
        mcu.handleResponse(refused);
        idle(20);
        // The MCU sends its first check immediately, before the refusal arrives, so that one check
        // appears ahead of the error.
        assertEquals("the MCU's", "[check, error]", events.toString());

        events.clear();
        SA3OtaManager dsp = dsp();
        byte[] lastPacketAcked = new byte[12];
        lastPacketAcked[4] = (byte) 0x90;
        dsp.onResponse(lastPacketAcked);
        // Here the refusal comes right after the trigger and no check is expected. The DSP's first
        // check therefore has to wait, unlike the MCU's, and the refusal stops it from ever being
        // sent.
        dsp.onResponse(refused);
        idle(20);
        assertEquals("the DSP's", "[error]", events.toString());
    }
}
