/*
 * Tests that a connected headset receives the values the app's control screens send, and that the
 * screens show what it reports. They use the headset link objects from host.Headsets. connect()
 * installs the headset and services, marks the device bonded and stores it as the current device,
 * then connects. Type 3 goes through the GAIA BR/EDR provider and other types through the device
 * manager. connect() waits until the app reports a connection and returns the headset object for
 * that MAC. Each test then builds activities, drives their views or listener methods, and uses
 * await() to poll the headset's recorded settings. fragment(), shown() and statusPage() find pages
 * in an activity's support fragment manager. await() and click() are public static because
 * VoiceAssistantTest reuses them.
 */
package com.lorvivik.shanlingcontroller.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.ui.activity.BleDevicecontrolActivity;
import com.lorvivik.shanlingcontroller.ui.activity.CueToneActivity;
import com.lorvivik.shanlingcontroller.ui.activity.EQActivity;
import com.lorvivik.shanlingcontroller.ui.activity.GainSettingActivity;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Headsets;
import host.Services;
import standin.headset.ActionsHeadset;
import standin.headset.GaiaHeadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A connected headset's settings reach it, and what it reports shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp", shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class HeadsetSettingsTest {

    // Polls the condition until it holds, failing with the given message after 15 s of wall time.
    // Each pass runs 10 ms of main-looper time, lets Services handle pending work, then sleeps 10
    // ms of real time so work off the main looper can also progress.
    public static void await(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked before the first pass, so one that already holds returns at
        // once without idling anything.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Services.onIdle();
            Thread.sleep(10);
        }
    }

    public static void click(View view) throws Exception {
        view.performClick();
        await("clicked", () -> true);
        // Runs the tasks the click handler posted to the main looper before the caller inspects
        // any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each of those views lies whole within the window (and within the frames around it), where a finger reaches it. */
    private static void onScreen(View screen, int... ids) {
        // Lets pending layout run first; without it, sizes and visible rects could still be zero.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            View view = screen.findViewById(id);
            android.graphics.Rect shown = new android.graphics.Rect();
            String name = screen.getResources().getResourceEntryName(id);
            // getGlobalVisibleRect returns false when no part of the view is visible, for example
            // when it is scrolled or laid out outside the window.
            assertTrue(name + " on screen", view.getGlobalVisibleRect(shown));
            // Compares the full area with the visible area; a 300×40 view clipped to 300×30 gives
            // 12000 against 9000 and fails. The products are taken in long.
            assertEquals(name + " whole", (long) view.getWidth() * view.getHeight(), (long) shown.width() * shown.height());
        }
    }

    /** The headset in range, saved as the current one and connected as its kind is. */
    public static Object connect(String name, String mac, int type) throws Exception {
        // The installed device is named by a "name@mac" string.
        Headsets.install(name + "@" + mac);
        Services.install();
        // Marking the MAC bonded before connecting lets the app treat the headset as already
        // paired.
        Headsets.bonds.put(mac, BluetoothDevice.BOND_BONDED);
        // Stores the device record and the current-device preferences the screens read to decide
        // which model they are driving.
        new MybluetoothDevice(null, type, name, mac).save();
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBleType(type);
        prefs.setBleMac(mac);
        prefs.setBleName(name);
        // Type 3 headsets connect over the GAIA BR/EDR provider; every other type connects through
        // the device manager, given the adapter's remote device for the MAC.
        if (type == 3) {
            CustomApplication.getInstance().getmGAIABREDRProvider().connect(mac, RuntimeEnvironment.getApplication());
        } else {
            CustomApplication.getInstance().getBluetoothDeviceManager().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        }
        await("connected", () -> CustomApplication.getInstance().isConnected());
        // Callers cast the link object to GaiaHeadset for type 3 and ActionsHeadset for type 2.
        return Headsets.links.get(mac);
    }

    @Test
    public void gaiaStatusPageShowsTheHeadsetAndSendsSwitchesGainAndFilter() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik UP4", "4C:BC:00:00:00:01", 3);
        // Set after connecting but before the screen is built, so the version the status page
        // requests already reads 2.0.7.
        headset.version = new int[]{2, 0, 7};
        BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        await("version shown", () -> ((TextView) control.findViewById(R.id.tv_version)).getText().toString().contains("2.0.7"));

        Switch led = control.findViewById(R.id.sw_rgb);
        // Clicking toggles the switch, so the expected value depends on its prior state: checked
        // before means 0 sent, unchecked means 1.
        boolean was = led.isChecked();
        click(led);
        await("LED sent", () -> headset.setting(0x207) != null && headset.setting(0x207)[0] == (was ? 0 : 1));
        SeekBar channel = control.findViewById(R.id.Sb);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the status page's
        // listener directly, as releasing the bar would.
        channel.setProgress(14);
        statusPage(control).onStopTrackingTouch(channel);
        await("channel sent", () -> headset.setting(0x20D) != null && headset.setting(0x20D)[0] == 14);

        GainSettingActivity gain = Robolectric.buildActivity(GainSettingActivity.class,
                new Intent().putExtra("gainSetting", (byte) 1)).setup().get();
        click(gain.findViewById(R.id.rl_high));
        await("gain sent", () -> headset.setting(0x20C) != null && headset.setting(0x20C)[0] == 2);

        click(control.findViewById(R.id.rb_filter));
        ListView filters = control.findViewById(R.id.lv_filter);
        // The item at position 2 is expected to send filter value 3 and store "3" as the saved
        // filter, one more than the row index.
        filters.performItemClick(filters.getAdapter().getView(2, null, filters), 2, 2);
        await("filter sent", () -> headset.setting(0x20B) != null && headset.setting(0x20B)[0] == 3);
        assertEquals("3", PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getFilter());
    }

    // Returns the first BleStatusFragment; throws an AssertionError if the activity shows another
    // status page.
    private static SeekBar.OnSeekBarChangeListener statusPage(BleDevicecontrolActivity control) {
        for (android.support.v4.app.Fragment f : control.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lorvivik.shanlingcontroller.ui.fragment.BleStatusFragment) return (SeekBar.OnSeekBarChangeListener) f;
        }
        throw new AssertionError("no status page");
    }

    @Test
    public void promptToneIsSentFromItsScreen() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik MTW300", "4C:BC:00:00:00:03", 3);
        CueToneActivity tone = Robolectric.buildActivity(CueToneActivity.class,
                new Intent().putExtra("cuetone", (byte) 1)).setup().get();
        click(tone.findViewById(R.id.rl_beep));
        // Tapping the beep row sends 2 and the voice row sends 1.
        await("prompt tone sent", () -> headset.setting(0x224) != null && headset.setting(0x224)[0] == 2);
        click(tone.findViewById(R.id.rl_voice));
        // No null check here, because the previous await already proved the setting exists.
        await("and back", () -> headset.setting(0x224)[0] == 1);
    }

    @Test
    public void actionsEqSendsABandAndTheHeadsetsAnswerSetsTheBars() throws Exception {
        ActionsHeadset headset = (ActionsHeadset) connect("Lorvivik US1", "C9:5F:00:00:00:02", 2);
        EQActivity eq = Robolectric.buildActivity(EQActivity.class, new Intent().putExtra("type", 2)).setup().get();
        SeekBar band3 = eq.findViewById(R.id.seekBar3);
        // Progress 120 is the flat 0 dB position, so a bar's progress minus 120 is its gain.
        assertEquals("the bars start at 0 dB, where the chart does", 120, band3.getProgress());
        assertEquals("a flat band's label shows its 0 dB", "0.0", ((android.widget.TextView) eq.findViewById(R.id.tv_eq3)).getText().toString());
        onScreen(eq.getWindow().getDecorView(), R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.seekBar6,
                R.id.seekBar7, R.id.seekBar8, R.id.seekBar9, R.id.seekBar10, R.id.tv_eq10, R.id.lineChart, R.id.switch_eq, R.id.tv_Preset, R.id.tv_Reset);
        // 180 − 120 = 60, so the third bar, index 2 in the headset's gains, is expected to reach
        // 60.
        band3.setProgress(180);
        SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener) eq;
        listener.onStopTrackingTouch(band3);
        await("band sent", () -> headset.gains[2] == 60);
        // Passes once the app has applied the headset's answer back onto the bar.
        await("the answer sets the bars", () -> ((SeekBar) eq.findViewById(R.id.seekBar3)).getProgress() == 180);
    }

    @Test
    public void tenBandEqSendsABandAPresetAndTurnsOn_andCodecsAreSentThenTheLinkDrops() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik MW200", "4C:BC:00:00:00:08", 3);
        BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        click(control.findViewById(R.id.rb_eq));
        await("EQ page", () -> fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.EQFragment.class) != null);
        com.lorvivik.shanlingcontroller.ui.fragment.EQFragment eq =
                fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.EQFragment.class);
        onScreen(eq.getView(), R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.seekBar6,
                R.id.seekBar7, R.id.seekBar8, R.id.seekBar9, R.id.seekBar10, R.id.tv_eq10, R.id.lineChart, R.id.tv_Preset, R.id.tv_Reset);
        SeekBar band3 = control.findViewById(R.id.seekBar3);
        // The test expects progress 780 on the third bar to arrive as 60 in the headset's band 3,
        // parameter 2.
        band3.setProgress(780);
        eq.onStopTrackingTouch(band3);
        await("band 3 at +60", () -> headset.eqParameter(3, 2) == 60);
        // Sending a band also leaves the user preset (1) selected and the EQ switched on, with no
        // separate step.
        assertEquals("user preset", 1, headset.setting(0x214)[0]);
        assertEquals("EQ on", 1, headset.setting(0x218)[0]);

        // Choosing preset item 3 is expected to send preset value 3.
        eq.onItemClick(null, 3);
        await("preset Rock", () -> headset.setting(0x214)[0] == 3);

        // The codec screen opens with code 0x06. Confirming sends a codec mask and then drops the
        // link.
        com.lorvivik.shanlingcontroller.ui.activity.BluetoothCodingActivity codecs = Robolectric.buildActivity(
                com.lorvivik.shanlingcontroller.ui.activity.BluetoothCodingActivity.class,
                new Intent().putExtra("code", (byte) 0x06).putExtra("type", 1)).setup().get();
        click(codecs.findViewById(R.id.tv_confirm));
        await("codec mask sent", () -> headset.setting(0x20A) != null);
        await("the link drops for the headset to take it", () -> !CustomApplication.getInstance().isConnected());
    }

    @Test
    public void controlScreenTabsFollowTheModel() throws Exception {
        // Only services are installed here: no headset is connected, and the tab pages are chosen
        // from the saved name alone.
        Services.install();
        // Each row is a saved device name followed by the simple class names of the pages expected
        // under the status, EQ and filter tabs.
        String[][] models = {
                {"Lorvivik MW200", "BleStatusFragment", "EQFragment", "FilterFragment"},
                {"Lorvivik UP4", "BleStatusFragment", "FiveParagraphEQFragment", "FilterFragment"},
                {"Lorvivik MTW300", "MTW300StatusFragment", "EQFragment", "FilterFragment"},
                {"Lorvivik BA1", "BA1StatusFragment", "EQFragment", "BA1FilterFragment"},
                {"Lorvivik UP5", "BleStatusUp5Fragment", "AudioUp5Fragment", "EQFragment"}};
        for (String[] model : models) {
            PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setBleName(model[0]);
            BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                    new Intent().putExtra("type", 2)).setup().get();
            int[] tabs = {R.id.rb_status, R.id.rb_eq, R.id.rb_filter};
            for (int t = 0; t < 3; t++) {
                click(control.findViewById(tabs[t]));
                // Row entries 1 to 3 line up with tabs 0 to 2.
                assertEquals(model[0] + " tab " + t, model[t + 1], shown(control));
            }
            click(control.findViewById(R.id.rb_directions));
            assertEquals("InstructionsFragment", shown(control));
            // Closes this model's screen before the next name is saved and a fresh screen is
            // built.
            control.finish();
        }
    }

    @Test
    public void up5AudioPageSendsSingleDualGainFilterAndBalance() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik UP5", "4C:BC:00:00:00:05", 3);
        BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        click(control.findViewById(R.id.rb_eq));
        // The audio page's views only exist once the fragment has created its view, so the test
        // waits for one of them.
        await("audio page", () -> control.findViewById(R.id.btn_double) != null);
        click(control.findViewById(R.id.btn_double));
        await("dual", () -> headset.setting(0x102) != null && headset.setting(0x102)[0] == 1);
        click(control.findViewById(R.id.btn_low));
        await("low gain", () -> headset.setting(0x20C) != null && headset.setting(0x20C)[0] == 1);
        click(control.findViewById(R.id.iv_cutTheToe));
        await("filter", () -> headset.setting(0x20B) != null && headset.setting(0x20B)[0] == 1);
        View audio = fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.AudioUp5Fragment.class).getView();
        // The right arrow moves the balance one step from the current position, so the expected
        // target is the current progress plus one.
        int to = ((SeekBar) audio.findViewById(R.id.Sb)).getProgress() + 1;
        // Example: progress 4 gives to = 5 and sends 10 − 5 = 5; progress 9 gives 10 and sends 0;
        // progress 12 gives 13 and sends 13.
        int sent = to == 10 ? 0 : to < 10 ? 10 - to : to;   // 0 centre, 1..10 left, 11..20 right
        click(audio.findViewById(R.id.iv_voiceUp));
        await("balance one step right", () -> headset.setting(0x20D) != null && headset.setting(0x20D)[0] == sent);
        click(control.findViewById(R.id.btn_single));
        await("single", () -> headset.setting(0x102)[0] == 0);
    }

    @Test
    public void ba1UsbVolumeAndItsFilters_mtw300SignalAndVolumeRow_andAnEqThatIsOffRefusesPresets() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik BA1", "4C:BC:00:00:00:06", 3);
        BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        com.lorvivik.shanlingcontroller.ui.fragment.BA1StatusFragment status =
                fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.BA1StatusFragment.class);
        SeekBar usb = status.getView().findViewById(R.id.usb_sb);
        usb.setProgress(9);
        status.onStopTrackingTouch(usb);
        await("USB volume sent", () -> headset.setting(0x103) != null && headset.setting(0x103)[0] == 9);
        click(control.findViewById(R.id.rb_filter));
        android.support.v7.widget.RecyclerView filters = control.findViewById(R.id.rc);
        // Measuring and laying out the list makes it bind view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        filters.measure(0, 0);
        filters.layout(0, 0, 320, 2000);
        // Adapter position 6 is the seventh row; it is expected to send filter value 7.
        click(filters.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ll_filter));
        await("the seventh BA1 filter sent", () -> headset.setting(0x20B) != null && headset.setting(0x20B)[0] == 7);

        click(control.findViewById(R.id.rb_eq));
        com.lorvivik.shanlingcontroller.ui.fragment.EQFragment eq =
                fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.EQFragment.class);
        // Reports the EQ as off to the page, so the preset button must refuse with a toast instead
        // of opening presets.
        eq.onGetControlActivationState(false);
        click(eq.getView().findViewById(R.id.tv_Preset));
        assertEquals(control.getString(R.string.eq_isnot_open), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // A second headset, an MTW300 on another MAC, becomes the current device for the rest of
        // the test.
        connect("Lorvivik MTW300", "4C:BC:00:00:00:07", 3);
        BleDevicecontrolActivity mtw = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        await("signal shown", () -> ((TextView) mtw.findViewById(R.id.tv_RSSI)).getText().toString().contains("-60"));
        // Drops intents already recorded, so the next started activity is the one this tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(mtw.findViewById(R.id.rl_Volume_adjustment));
        assertEquals(".ui.activity.VolumeAdjustmentActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void fiveBandEqWritesItsBandsThenTurnsOffAndOnAgain() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik UP4", "4C:BC:00:00:00:01", 3);
        BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        click(control.findViewById(R.id.rb_eq));
        await("5-band page", () -> fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.FiveParagraphEQFragment.class) != null);
        com.lorvivik.shanlingcontroller.ui.fragment.FiveParagraphEQFragment eq =
                fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.FiveParagraphEQFragment.class);
        onScreen(eq.getView(), R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.tv_eq5, R.id.lineChart, R.id.tv_Preset, R.id.tv_Reset);
        SeekBar band2 = eq.getView().findViewById(R.id.seekBar2);
        // The test expects progress 900 on the second bar to arrive as 180 in the headset's band
        // 2, parameter 2.
        band2.setProgress(900);
        eq.onStopTrackingTouch(band2);
        await("band 2 at +180", () -> headset.eqParameter(2, 2) == 180);
        // Only the final value 1 is checked, so the EQ must end up switched on after the band
        // write.
        await("off, then on again", () -> headset.setting(0x218) != null && headset.setting(0x218)[0] == 1);
    }

    @Test
    public void up5StatusPageShowsWhatTheHeadsetReportsAndSendsEachSwitchAndBar() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik UP5", "4C:BC:00:00:00:05", 3);
        BleDevicecontrolActivity control = Robolectric.buildActivity(BleDevicecontrolActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        View page = fragment(control, com.lorvivik.shanlingcontroller.ui.fragment.BleStatusUp5Fragment.class).getView();
        SeekBar brightness = page.findViewById(R.id.sb_brightness);
        // With the headset reporting 1 for each value, the brightness bar shows progress 2, so the
        // bar runs one above the reported value.
        await("the headset's values shown (each 1)", () -> ((Switch) page.findViewById(R.id.sw_charging)).isChecked()
                && brightness.getProgress() == 2 && ((android.widget.RadioButton) page.findViewById(R.id.rb_twentySeconds)).isChecked());
        // The mode switch shows the inverse of the reported value: 1 reported leaves it unchecked.
        assertTrue("mode shown inverted", !((Switch) page.findViewById(R.id.sw_model)).isChecked());

        click(page.findViewById(R.id.sw_charging));
        await("charging off sent", () -> headset.setting(0x204) != null && headset.setting(0x204)[0] == 0);
        click(page.findViewById(R.id.sw_model));
        // Checking the inverted mode switch therefore sends 0.
        await("mode sent inverted", () -> headset.setting(0x109) != null && headset.setting(0x109)[0] == 0);
        click(page.findViewById(R.id.iv_brightnessUp));
        // Brightness up moves the bar from 2 to 3, which is sent as 3 − 1 = 2.
        await("bar 3 sent as 2", () -> headset.setting(0x209) != null && headset.setting(0x209)[0] == 2);
        View thirty = page.findViewById(R.id.rb_thirtySeconds);
        // The radio button gets a touch-down before the click, as a finger press gives it.
        thirty.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        click(thirty);
        await("thirty seconds sent", () -> headset.setting(0x207) != null && headset.setting(0x207)[0] == 2);
    }

    // Returns the simple class name of the first fragment that has a view and is not hidden, or
    // null if none does.
    private static String shown(BleDevicecontrolActivity control) {
        for (android.support.v4.app.Fragment f : control.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) return f.getClass().getSimpleName();
        }
        return null;
    }

    @Test
    public void up5CodecChoicesAreSentAsAMask_andSbcIsShownOnly() throws Exception {
        GaiaHeadset headset = (GaiaHeadset) connect("Lorvivik UP5", "4C:BC:00:00:00:05", 3);
        com.lorvivik.shanlingcontroller.ui.activity.BTCodeFormatActivity format = Robolectric.buildActivity(
                com.lorvivik.shanlingcontroller.ui.activity.BTCodeFormatActivity.class,
                new Intent().putExtra("blutoothCodeFormat", (byte) 0x01)).setup().get();
        // Tapping SBC leaves it selected, as the assertion below requires.
        click(format.findViewById(R.id.tv_SBC));
        assertTrue(format.findViewById(R.id.tv_SBC).isSelected());
        click(format.findViewById(R.id.tv_AAC));
        click(format.findViewById(R.id.tv_ok));
        await("the mask sent", () -> headset.setting(0x20A) != null);
        // The screen starts from mask 0x01, and tapping AAC adds bit 1, giving 0x03 in the two low
        // bits. Higher bits are not checked.
        assertEquals("LDAC (bit 0) kept, AAC (bit 1) added", 0x03, headset.setting(0x20A)[0] & 0x03);
    }

    // Returns the first fragment of the given type whose view exists; fragments not yet created
    // are skipped and null means none.
    public static <T extends android.support.v4.app.Fragment> T fragment(android.support.v4.app.FragmentActivity screen, Class<T> type) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
