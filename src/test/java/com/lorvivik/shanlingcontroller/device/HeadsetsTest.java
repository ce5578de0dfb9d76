/*
 * Drives the scan, add, connect, reconnect and device-list screens against the headsets that
 * `Headsets.install` puts in range, and checks what the app shows, saves in `PreferenceUtil` and
 * LitePal, and asks of the Bluetooth shadows. Each test installs `Headsets` and then `Services`
 * before building any activity. The tests then move the app forward with `await` or `settle`,
 * which advance the main looper clock in small steps and also give real time to work on other
 * threads. `started` reads the launched screens one at a time, and `mainWithSaved` prepares a
 * saved, bonded current headset before `MainActivity` starts.
 */
package com.lorvivik.shanlingcontroller.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.ui.activity.BleActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Headsets;
import host.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding, adding and connecting headsets, with stand-in headsets in range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class HeadsetsTest {
    // Comma-separated name@address entries for `Headsets.install`. The first test expects the scan
    // to list only two of the four. Row 0 is the UP4, which is connected as type 3, and row 1 is
    // the one the second test connects as type 2.
    private static final String IN_RANGE = "Lorvivik UP4@4C:BC:00:00:00:01,Lorvivik US1@C9:5F:00:00:00:02,"
            + "Lorvivik BLE@4C:BC:00:00:00:09,Speaker@11:22:33:44:55:66";

    // Polls the condition for up to 15 s of wall time. Each round advances the main looper clock
    // by 10 ms, runs the idle hooks of `Headsets` and `Services`, and sleeps 10 ms of real time. A
    // condition that is already true returns at once without idling anything.
    private static void await(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            // The deadline is only checked after a false result, so a condition that becomes true
            // on the last round still passes; otherwise the assertion fails with the given
            // message.
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Headsets.onIdle();
            Services.onIdle();
            // The real sleep lets threads other than the main looper make progress between rounds.
            Thread.sleep(10);
        }
    }

    // Pops the application's next started intent and returns its short class name, such as
    // ".ui.activity.EQActivity", or its action when it has no component, or null when none is
    // left. Because each call consumes one intent, an `await` on it steps past earlier launches
    // until the wanted screen comes up.
    private static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    /** The scan screen, past its permission hint, with the headsets it found. */
    private static ListView scan(BleActivity activity) throws Exception {
        // Idling first lets the permission hint dialog appear, so that its OK button can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        ListView list = activity.findViewById(R.id.lv_ble);
        // Returns as soon as the first row appears; the caller checks the final count itself.
        await("discovery", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    // Builds a fresh row view and clicks it, with the row index passed as both the position and
    // the id.
    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void scanListsOnlyTheAppsHeadsets_andAddingOneConnectsItByItsKind() throws Exception {
        // Headsets and services are installed before the activity is built, so the activity finds
        // them when it starts.
        Headsets.install(IN_RANGE);
        Services.install();
        BleActivity activity = Robolectric.buildActivity(BleActivity.class).setup().get();
        ListView list = scan(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lorvivik UP4", ((MybluetoothDevice) list.getAdapter().getItem(0)).getName());

        tap(list, 0);
        await("GAIA headset connected", () -> CustomApplication.getInstance().isConnected());
        await("its screen", () -> ".ui.activity.BleDevicecontrolActivity".equals(started()));
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        // The app records type 3 for this headset both in preferences and, below, in its single
        // saved LitePal row.
        assertEquals(3, prefs.getBleType());
        assertEquals("4C:BC:00:00:00:01", prefs.getBleMac());
        List<MybluetoothDevice> saved = LitePal.findAll(MybluetoothDevice.class);
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).getType());
        // `Headsets.audio` holding the address shows that the system audio link was opened as
        // well.
        assertTrue(Headsets.audio.contains("4C:BC:00:00:00:01"));
    }

    @Test
    public void anActionsHeadsetIsSavedAsType2AndOpensTheEq() throws Exception {
        Headsets.install(IN_RANGE);
        Services.install();
        BleActivity activity = Robolectric.buildActivity(BleActivity.class).setup().get();
        tap(scan(activity), 1);
        await("Actions headset connected", () -> CustomApplication.getInstance().isConnected());
        await("the EQ screen", () -> ".ui.activity.EQActivity".equals(started()));
        assertEquals(2, PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getBleType());
        // The version arrives after the connection, so it is awaited rather than asserted at once.
        await("version saved", () -> "1.00".equals(LitePal.findAll(MybluetoothDevice.class).get(0).getCurrent_Version()));
    }

    @Test
    public void bluetoothOffIsAskedToBeSwitchedOn_andAScanMayFindNothing() throws Exception {
        // An empty string puts nothing in range, so the scan should end with no rows.
        Headsets.install("");
        Services.install();
        // The adapter is switched off before the activity starts, so clicking OK on the hint leads
        // to the enable request instead of a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleActivity activity = Robolectric.buildActivity(BleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on before the result arrives, so the activity can start
        // discovery when it sees RESULT_OK.
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        // Waiting for discovery to start and then to end makes the zero-row check run after the
        // scan has finished, not before it began.
        await("scan started", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        await("scan ended", () -> !BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_ble)).getAdapter().getCount());
    }

    // Saves the headset as a LitePal row, makes it current through the type, address and name in
    // preferences, and marks it bonded. It then builds `MainActivity` and advances 1.5 s of main
    // looper clock so that work delayed at startup can run.
    private static MainActivity mainWithSaved(String name, String mac, int type) throws Exception {
        new MybluetoothDevice(null, type, name, mac).save();
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBleType(type);
        prefs.setBleMac(mac);
        prefs.setBleName(name);
        Headsets.bonds.put(mac, android.bluetooth.BluetoothDevice.BOND_BONDED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return main;
    }

    @Test
    public void deviceTabDisconnectsAndReconnects_andTheSystemsAudioLinkReconnectsByItself() throws Exception {
        Headsets.install(IN_RANGE);
        Services.install();
        MainActivity main = mainWithSaved("Lorvivik UP4", "4C:BC:00:00:00:01", 3);
        // No tap is involved: the app connects to the saved current headset by itself once
        // started.
        await("the saved headset is reconnected when the audio proxy comes", () -> CustomApplication.getInstance().isConnected());
        // Settling between taps lets each connect or disconnect finish before `bt_ble` is toggled
        // again.
        settle();
        click(main.findViewById(R.id.bt_ble));
        await("disconnected from the device tab", () -> !CustomApplication.getInstance().isConnected());
        // Disconnecting from the device tab also empties `Headsets.audio`, so the audio link is
        // closed too.
        assertTrue(Headsets.audio.isEmpty());
        settle();
        click(main.findViewById(R.id.bt_ble));
        await("connected from the device tab", () -> CustomApplication.getInstance().isConnected());
        settle();
        click(main.findViewById(R.id.bt_ble));
        await("disconnected again", () -> !CustomApplication.getInstance().isConnected());

        // the system reports the headset's audio link (as when it is switched on nearby)
        Headsets.A2dpShadow.report("4C:BC:00:00:00:01");
        // The reconnection comes from the app reacting to the reported link, with no tap on the
        // device tab.
        await("reconnected by the A2DP receiver", () -> CustomApplication.getInstance().isConnected());
    }

    /** Lets a second pass the links and the screens. */
    private static void settle() throws Exception {
        // 100 rounds of 10 ms looper clock plus 10 ms of real sleep, so about 1 s of both. Unlike
        // `await`, it does not call the idle hooks of `Headsets` or `Services`.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    // Idling after the click runs whatever the click posted to the main looper before the caller
    // checks anything.
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedHeadsetThatDoesNotAnswerTimesOut() throws Exception {
        Headsets.install(IN_RANGE);
        Services.install();
        // Address 4C:BC:00:00:00:07 is not among the `IN_RANGE` entries, so nothing in range
        // answers the connection.
        MainActivity main = mainWithSaved("Lorvivik UP2", "4C:BC:00:00:00:07", 3);
        click(main.findViewById(R.id.bt_ble));
        // Advances 16 s of main looper clock in one step, with no real sleep and no idle hooks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(!CustomApplication.getInstance().isConnected());
        assertEquals(main.getString(R.string.conntect_timeout), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedHeadsetsSwitchFromThePopup_andTheListShowsTheirVersions() throws Exception {
        Headsets.install(IN_RANGE);
        Services.install();
        // The UP4 is saved first as a second, non-current row; `mainWithSaved` then makes the US1
        // current.
        new MybluetoothDevice(null, 3, "Lorvivik UP4", "4C:BC:00:00:00:01").save();
        Headsets.bonds.put("4C:BC:00:00:00:01", android.bluetooth.BluetoothDevice.BOND_BONDED);
        MainActivity main = mainWithSaved("Lorvivik US1", "C9:5F:00:00:00:02", 2);
        await("the current headset is reconnected", () -> CustomApplication.getInstance().isConnected());
        settle();

        // `rl_blelist` opens a popup window rather than an activity, so its list is found through
        // the window manager.
        click(main.findViewById(R.id.rl_blelist));
        ListView saved = latestPopupList();
        // Row 0 is the UP4, as the preference checks below confirm.
        tap(saved, 0);
        settle();
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("4C:BC:00:00:00:01", prefs.getBleMac());
        assertEquals(3, prefs.getBleType());
        assertTrue("the old headset is let go", !CustomApplication.getInstance().isConnected());
        // After switching to a type 3 headset, the music area `rl_bg` is hidden.
        assertEquals("a GAIA headset has no music tabs", android.view.View.GONE, main.findViewById(R.id.rl_bg).getVisibility());

        click(main.findViewById(R.id.bt_ble));
        // The version is looked up by the UP4's address because two rows are saved.
        await("the GAIA headset's version is read and saved", () -> "1.2.3".equals(
                LitePal.where("mac = ?", "4C:BC:00:00:00:01").find(MybluetoothDevice.class).get(0).getCurrent_Version()));
        settle();
        com.lorvivik.shanlingcontroller.ui.activity.BleDeviceListActivity list =
                Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.BleDeviceListActivity.class).setup().get();
        settle();
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.rl_list);
        assertEquals("connected: UP4; ever paired: US1", 4, rows.getAdapter().getItemCount());
    }

    @Test
    public void deviceListOpensTheConnectedOneDeletesAnotherAndScans() throws Exception {
        Headsets.install(IN_RANGE);
        Services.install();
        new MybluetoothDevice(null, 3, "Lorvivik UP4", "4C:BC:00:00:00:01").save();
        mainWithSaved("Lorvivik US1", "C9:5F:00:00:00:02", 2);
        await("the current headset is reconnected", () -> CustomApplication.getInstance().isConnected());
        settle();
        com.lorvivik.shanlingcontroller.ui.activity.BleDeviceListActivity list =
                Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.BleDeviceListActivity.class).setup().get();
        settle();
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.rl_list);
        // Measuring and laying out the RecyclerView creates its view holders; without this,
        // `findViewHolderForAdapterPosition` would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 800);
        // Clearing earlier launches makes the next started intent the one this click produces.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Adapter position 1 is the connected US1, which opens the EQ screen with type 2.
        click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_content));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(".ui.activity.EQActivity", open.getComponent().getShortClassName());
        assertEquals(2, open.getIntExtra("type", 0));

        // Deleting at position 3 removes the UP4's row, leaving only the US1 in LitePal.
        click(rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_delete));
        List<MybluetoothDevice> left = LitePal.findAll(MybluetoothDevice.class);
        assertEquals(1, left.size());
        assertEquals("Lorvivik US1", left.get(0).getName());

        // `iv_ble` both disconnects the current headset and opens the scan screen.
        click(list.findViewById(R.id.iv_ble));
        assertTrue(!CustomApplication.getInstance().isConnected());
        assertEquals(".ui.activity.BleActivity", started());
    }

    @SuppressWarnings("unchecked")
    private static ListView latestPopupList() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (android.view.View root : (List<android.view.View>) views.get(global.getMethod("getInstance").invoke(null))) {
            ListView list = root.findViewById(R.id.lv_devices);
            if (list != null) return list;
        }
        throw new AssertionError("no saved-headsets popup");
    }
}
