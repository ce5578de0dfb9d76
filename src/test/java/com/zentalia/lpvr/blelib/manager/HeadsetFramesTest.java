/*
 * Checks how the headset link splits incoming bytes into frames and how the classic Bluetooth
 * manager reports a scan. In the first test, raw byte arrays go to onReceivedDeviceData. Each
 * complete frame's payload should come back as a local broadcast, and one other frame should
 * instead trigger onShowOtherAppConnected on the registered DeviceListener. In the second test,
 * the system discovery broadcasts are sent and become onStartScan and onStopScan calls on
 * SppManager's listener.
 */
package com.zentalia.lpvr.blelib.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.ZentaLiaAVSConnectionService;
import com.zentalia.lpvr.lpvrlistener.DeviceListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A voice headset's frames as the SPP link takes them apart: cmd, 80, length (LE), payload. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetFramesTest {
    @After
    public void endTheApp() {
        host.Services.end();
    }

    @Test
    public void gluedFramesAreSplitByTheirLength_andAnotherAppsLinkIsReported() throws Exception {
        host.Services.install();
        LPAVSManager manager = LPAVSManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setProtocolType(3);
        LPAVSBTManager link = manager.getBtManager();
        List<byte[]> passed = new ArrayList<>();
        // Payloads are expected as the BLE_PASS byte-array extra of local ACTION_BLE_PASS
        // broadcasts. Each delivered broadcast adds one entry, in delivery order.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passed.add(intent.getByteArrayExtra(LPAVSBTManager.BLE_PASS));
            }
        }, new IntentFilter(LPAVSBTManager.ACTION_BLE_PASS));
        // Held in a one-element array because the anonymous listener may only capture effectively
        // final locals.
        int[] otherApp = {0};
        link.registerListener(new DeviceListener() {
            @Override
            public void onShowOtherAppConnected() {
                otherApp[0]++;
            }
        });

        // Two frames glued into one read. The first has length bytes 03 00, little-endian 3,
        // followed by AA BB CC. The next frame starts right after those three bytes, with length
        // 02 00 = 2 and payload DD EE.
        link.onReceivedDeviceData(new byte[]{0x00, 0x70, 0x03, 0x00, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0x00, 0x70, 0x02, 0x00, (byte) 0xDD, (byte) 0xEE});
        link.onReceivedDeviceData(new byte[]{0x00, 0x70, 0x05, 0x00, (byte) 0xAA});   // shorter than it says: dropped
        // A frame with length 00 00 and no payload. It is expected to produce no broadcast, only
        // the single other-app report.
        link.onReceivedDeviceData(new byte[]{(byte) 0xEF, (byte) 0x80, 0x00, 0x00});
        // LocalBroadcastManager delivers through a main-looper handler, so the receiver runs only
        // once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, passed.size());
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC}, passed.get(0));
        assertArrayEquals(new byte[]{(byte) 0xDD, (byte) 0xEE}, passed.get(1));
        assertEquals(1, otherApp[0]);
    }

    @Test
    public void aClassicScanReportsItsStartAndEnd() throws Exception {
        host.Services.install();
        // The manager is built directly rather than taken from LPAVSManager, so its listener is
        // the only one that sees the scan broadcasts.
        LPAVSBTManager spp = new com.zentalia.lpvr.blelib.spp.SppManager(RuntimeEnvironment.getApplication());
        List<String> scan = new ArrayList<>();
        spp.registerListener(new DeviceListener() {
            @Override
            public void onStartScan() {
                scan.add("started");
            }

            @Override
            public void onStopScan() {
                scan.add("finished");
            }
        });
        // Idling after each broadcast delivers it before the next one is sent, so the recorded
        // order follows the sending order.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[started, finished]", scan.toString());
    }
}
