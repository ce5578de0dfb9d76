/*
 * Puts firmware images into the local server's folders and runs the update flow from the device
 * list to the installed firmware, for both kinds of headset. update() connects a headset, waits
 * until its version is saved, opens OTAActivity from the device list row and returns it. The tests
 * then check which image is offered by comparing versions, run the install, and wait until the
 * headset link reports the new version and the app has reconnected. One test serves an image the
 * headset refuses and then a download whose file is gone.
 */
package com.lorvivik.shanlingcontroller.device;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.ui.activity.BleDeviceListActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.OTAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import host.Firmware;
import host.Headsets;
import host.Server;
import host.Services;
import standin.headset.ActionsHeadset;
import standin.headset.GaiaHeadset;

import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.await;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.click;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.connect;
import static com.lorvivik.shanlingcontroller.music.DeviceMusicTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A newer firmware from the server: checked, downloaded and installed on each kind of headset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class FirmwareUpdateTest {
    // The server folders that hold the images for each kind of headset.
    private File us1, up4;

    // Empties both folders so only the images a test writes can be offered.
    @Before
    public void firmwareOnTheServer() throws Exception {
        Server.start();
        us1 = new File(Server.files, "slcontrol_pro/us1_app");
        up4 = new File(Server.files, "up4_pro/up4_ota");
        for (File folder : new File[]{us1, up4}) {
            File[] old = folder.listFiles();
            // listFiles gives null when the folder does not exist, which counts as nothing to
            // delete.
            for (File f : old == null ? new File[0] : old) f.delete();
        }
    }

    @After
    public void endTheApp() {
        Services.end();
    }

    /** The headset connected, its version saved, and the update screen opened from the device list. */
    private OTAActivity update(String name, String mac, int type, String version) throws Exception {
        connect(name, mac, type);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The version is read from the first saved device record.
        await("version saved", () -> version.equals(LitePal.findAll(MybluetoothDevice.class).get(0).getCurrent_Version()));
        BleDeviceListActivity list = Robolectric.buildActivity(BleDeviceListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rl_list);
        // The row at position 1 is the one whose update button is clicked, so at least two rows
        // are needed.
        await("listed", () -> rows.getAdapter().getItemCount() > 1);
        // A RecyclerView makes view holders only in layout, so without this
        // findViewHolderForAdapterPosition(1) returns nothing.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 800);
        // Clears earlier started activities so the next one read is the one started by the click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_update));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OTAActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(OTAActivity.class, open).setup().get();
    }

    // Waits until the version line shows "v" plus the version and the check line offers
    // upgrade_now.
    private static void offered(OTAActivity ota, String version) throws Exception {
        await("v" + version + " offered", () -> ("v" + version).equals(text(ota, R.id.tv_version))
                && ota.getString(R.string.upgrade_now).equals(text(ota, R.id.tv_check)));
    }

    @Test
    public void theActionsHeadsetGetsTheNewestOfTwoImages_thenIsLatest() throws Exception {
        // Two images for the connected headset at 1.00; 1.10 is newer than 1.01, so it is the one
        // offered.
        Firmware.actions(new File(us1, "1.01.OTA"), Firmware.part("1.01", 1300, 3), Firmware.part("1.01", 600, 5));
        Firmware.actions(new File(us1, "1.10.OTA"), Firmware.part("1.10", 1800, 7), Firmware.part("1.10", 900, 9));
        OTAActivity ota = update("Lorvivik US1", "C9:5F:00:00:00:02", 2, "1.00");
        offered(ota, "1.10");
        click(ota.findViewById(R.id.bt_ota));
        await("installed", () -> ota.getString(R.string.Installation_complete).equals(text(ota, R.id.tv_check)));
        // The final progress text after installing is 80.00%.
        assertEquals("the last page's progress", "80.00%", text(ota, R.id.tv_progress));
        // The headset reconnects, and both the link and the saved record must show 1.10.
        await("the headset restarts with it and is connected again", () -> CustomApplication.getInstance().isConnected()
                && "1.10".equals(((ActionsHeadset) Headsets.links.get("C9:5F:00:00:00:02")).firmwareVersion)
                && "1.10".equals(LitePal.findAll(MybluetoothDevice.class).get(0).getCurrent_Version()));

        // A new screen must now find nothing newer than the installed 1.10.
        OTAActivity again = Robolectric.buildActivity(OTAActivity.class).setup().get();
        await("nothing newer", () -> again.getString(R.string.Currently_latestversion).equals(text(again, R.id.tv_check)));
    }

    @Test
    public void theGaiaHeadsetGetsTheNewestOfTwoImages() throws Exception {
        // Images 1.2.4 and 1.2.5 for a headset at 1.2.3; 1.2.5 is the newest.
        Firmware.gaia(new File(up4, "1.2.4.bin"), 1, 2, 4, 3000);
        Firmware.gaia(new File(up4, "1.2.5.bin"), 1, 2, 5, 5000);
        OTAActivity ota = update("Lorvivik UP4", "4C:BC:00:00:00:01", 3, "1.2.3");
        offered(ota, "1.2.5");
        click(ota.findViewById(R.id.bt_ota));
        await("installed", () -> ota.getString(R.string.Update_successed).equals(text(ota, R.id.tv_check)));
        // version[2] is the third number of the headset's version, 5 for 1.2.5.
        await("the headset restarts with it", () -> CustomApplication.getInstance().isConnected()
                && ((GaiaHeadset) Headsets.links.get("4C:BC:00:00:00:01")).version[2] == 5);
    }

    @Test
    public void anOlderImageWithALongerNumberIsNotOffered() throws Exception {
        // 1.1.10 against 1.2.3 is decided by the second number, 1 < 2, so the 10 does not make it
        // newer.
        Firmware.gaia(new File(up4, "1.1.10.bin"), 1, 1, 10, 3000);
        OTAActivity ota = update("Lorvivik UP4", "4C:BC:00:00:00:01", 3, "1.2.3");
        await("nothing newer", () -> ota.getString(R.string.Currently_latestversion).equals(text(ota, R.id.tv_check)));
    }

    @Test
    public void anImageTheHeadsetRefuses_andAFailedDownload() throws Exception {
        File listed = new File(up4, "1.2.9.bin");
        // 3000 zero bytes named as version 1.2.9: offered by its name, but not an image the
        // headset takes.
        java.nio.file.Files.write(listed.toPath(), new byte[3000]);   // no upgrade file at all
        OTAActivity ota = update("Lorvivik UP4", "4C:BC:00:00:00:01", 3, "1.2.3");
        offered(ota, "1.2.9");
        click(ota.findViewById(R.id.bt_ota));
        // The app's download target; its length shows that the whole file arrived.
        File local = new File(com.lorvivik.shanlingcontroller.utils.PathUtil.getLocalFirmwarePath(ota, "/shanlingcontroller/newfirmware/"), "firmware.bin");
        await("downloaded, and refused by the headset", () -> local.length() == 3000
                && ota.getString(R.string.Upgrade_failed).equals(text(ota, R.id.tv_check)));
        // After the refusal the headset stays at 1.2.3.
        assertEquals("it keeps its firmware", 3, ((GaiaHeadset) Headsets.links.get("4C:BC:00:00:00:01")).version[2]);

        OTAActivity again = Robolectric.buildActivity(OTAActivity.class).setup().get();
        offered(again, "1.2.9");
        // The offer was made while the file existed; deleting it now makes the download fail.
        listed.delete();
        click(again.findViewById(R.id.bt_ota));
        await("the download fails", () -> again.getString(R.string.Upgrade_failed).equals(text(again, R.id.tv_check))
                && again.getString(R.string.try_again).equals(text(again, R.id.bt_ota)));
        // A failed download leaves no local file behind.
        assertEquals(false, local.exists());
    }
}
