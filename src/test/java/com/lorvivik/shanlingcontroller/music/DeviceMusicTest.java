/*
 * Connects the US1 as a type 2 `ActionsHeadset`, fills `Headsets.card` with 25 songs, and uses
 * `Headsets.switchCard` to put the card in or take it out. It then checks the song and folder
 * lists of `DeviceMusicActivity`, the player that drives the headset, the screens that close when
 * the card goes, and the EQ state shown in the phone's player. The helpers `await`, `click` and
 * `connect` come from `HeadsetSettingsTest`, and `rows` comes from `LocalMusicTest`.
 * `connectWithCard` must run first in each test, because it sets the `headset` and `main` fields
 * the other helpers use.
 */
package com.lorvivik.shanlingcontroller.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chipsguide.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceFolderDetailActivity;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceMusicActivity;
import com.lorvivik.shanlingcontroller.ui.activity.DeviceMusicPlayActivity;
import com.lorvivik.shanlingcontroller.ui.activity.EQActivity;
import com.lorvivik.shanlingcontroller.ui.activity.LocalmusicaActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MusicPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Headsets;
import host.Services;
import standin.headset.ActionsHeadset;

import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.await;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.click;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.connect;
import static com.lorvivik.shanlingcontroller.music.LocalMusicTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music on the Actions headset's card: listed, played on the headset, and gone with the card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class DeviceMusicTest {
    // Set by `connectWithCard`. The cast holds because `connect` is given type 2 here.
    private ActionsHeadset headset;
    private Activity main;

    // Ends the app's services after each test, so nothing carries over into the next test.
    @After
    public void endTheApp() {
        Services.end();
    }

    /** The US1 connected with a card of 25 songs in 7 folders of 4 (the last of 1), on the music tab. */
    private void connectWithCard(boolean cardIn) throws Exception {
        // Connecting first, before the card is filled, gives the headset its link before any card
        // state is reported.
        headset = (ActionsHeadset) connect("Lorvivik US1", "C9:5F:00:00:00:02", 2);
        // The folder number is (i + 3) / 4. Songs 1 to 4 go in Album 1, songs 5 to 8 in Album 2,
        // and song 25 gives 28 / 4 = 7, so Album 7 holds only that one song.
        for (int i = 1; i <= 25; i++) Headsets.card.add("Album " + ((i + 3) / 4) + "/Artist " + ((i + 3) / 4) + " - Song " + i + ".mp3");
        // Without a switch the card stays out, so the await below then waits for the manager to
        // report no card.
        if (cardIn) Headsets.switchCard();
        await("card reported", () -> DeviceMusicManager.getInstance().isDeviceCardPlug() == cardIn);
        // `main` is built only after the card state is reported, and its music tab is opened
        // through `ll_music`.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.ll_music));
    }

    /** The music tab's "Music on the headset" row, and the screen it opens. */
    private DeviceMusicActivity deviceMusic() throws Exception {
        // Opens the music tab's `rl_device` row and builds `DeviceMusicActivity` from the intent
        // that was launched, so its extras reach the screen.
        click(main.findViewById(R.id.rl_device));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceMusicActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceMusicActivity.class, next).setup().get();
    }

    private static String song(ListView list, int row) {
        return ((BluetoothDeviceMusicSongEntity) list.getAdapter().getItem(row)).getName();
    }

    /** The player drops a tap within half a second of the last one, as a person's double tap. */
    private static void tap(View view) throws Exception {
        // 510 ms is just over the half second within which the player drops a second tap.
        Thread.sleep(510);
        click(view);
    }

    // Takes the next screen launched from the given activity, checks that it is the device player,
    // and builds it from that intent.
    private DeviceMusicPlayActivity player(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DeviceMusicPlayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceMusicPlayActivity.class, next).setup().get();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // Returns the drawable resource id the image was created from, so icons can be compared by
        // id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void noCardSaysSo_andAnInsertedCardListsItsSongsInPagesAndItsFoldersWithTheirSongs() throws Exception {
        connectWithCard(false);
        // With the card out, the row opens no screen and only shows the toast.
        click(main.findViewById(R.id.rl_device));
        assertNull("no screen without a card", shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.Device_does_not_TF), ShadowToast.getTextOfLatestToast());

        Headsets.switchCard();
        await("card in", () -> DeviceMusicManager.getInstance().isDeviceCardPlug());
        DeviceMusicActivity device = deviceMusic();
        ListView songs = rows(device, R.id.lv_songs, 25, "both pages of songs");
        assertEquals("Song 1", song(songs, 0));
        assertEquals("Song 25", song(songs, 24));

        ((android.support.v4.view.ViewPager) device.findViewById(R.id.vp)).setCurrentItem(1);
        // The folders are read only after the second page is shown, so their count is awaited
        // before the pages scan.
        await("folders read", () -> DeviceMusicManager.getInstance().getFolderInfos().size() == 7);
        for (android.support.v4.app.Fragment page : device.getSupportFragmentManager().getFragments()) {
            // Each folder page has its own `bt_scan`; clicking it fills that page's list.
            if (page instanceof com.lorvivik.shanlingcontroller.ui.fragment.DeviceFolderFragment) click(page.getView().findViewById(R.id.bt_scan));
        }
        ListView folders = rows(device, R.id.lv_folder, 7, "both pages of folders");
        View last = folders.getAdapter().getView(6, null, folders);
        assertEquals("Album 7", ((TextView) last.findViewById(R.id.tv_foldername)).getText().toString());
        // "1 songs" because Album 7 holds only Song 25.
        assertEquals("1 songs", ((TextView) last.findViewById(R.id.tv_path)).getText().toString());
        // Row 1 is Album 2, which holds songs 5 to 8.
        folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 1);
        Activity album2 = Robolectric.buildActivity(DeviceFolderDetailActivity.class, shadowOf(device).getNextStartedActivity()).setup().get();
        assertEquals("Album 2", text(album2, R.id.tv_foldername));
        ListView inFolder = rows(album2, R.id.lv_songs, 4, "its four songs");
        assertEquals("Song 5", song(inFolder, 0));
        assertEquals("Song 8", song(inFolder, 3));
    }

    @Test
    public void anEmptyCardSaysSo_andPlayAllStartsNothing() throws Exception {
        connectWithCard(false);
        // An empty card is still reported as plugged in, so the screen opens and shows its empty
        // view instead of the toast.
        headset.setCard(new java.util.ArrayList<>());
        await("card in", () -> DeviceMusicManager.getInstance().isDeviceCardPlug());
        DeviceMusicActivity device = deviceMusic();
        click(device.findViewById(R.id.bt_scan));
        await("no music", () -> device.findViewById(R.id.ll_nomusic).isShown());
        // With no songs, play-all launches nothing.
        click(device.findViewById(R.id.iv_playall));
        assertNull("no player", shadowOf(device).getNextStartedActivity());
    }

    @Test
    public void aSongPlaysOnTheHeadset_andThePlayerDrivesIt() throws Exception {
        connectWithCard(true);
        DeviceMusicActivity device = deviceMusic();
        ListView songs = rows(device, R.id.lv_songs, 25, "songs");
        // Row 3 is Song 4, which is in Album 1, hence Artist 1.
        songs.performItemClick(songs.getAdapter().getView(3, null, songs), 3, 3);
        DeviceMusicPlayActivity player = player(device);
        assertEquals("Song 4", text(player, R.id.tv_song_name));
        assertEquals("Artist 1", text(player, R.id.tv_singer));
        // The seek bar's maximum must equal `ActionsHeadset.SONG_MS`, progress must have moved
        // past zero, and the end time must read "03:00".
        await("Song 4 playing on the headset, its progress shown", () -> ((SeekBar) player.findViewById(R.id.musicTimeSb)).getMax() == ActionsHeadset.SONG_MS
                && ((SeekBar) player.findViewById(R.id.musicTimeSb)).getProgress() > 0 && "03:00".equals(text(player, R.id.tv_endTime)));

        ImageView play = player.findViewById(R.id.iv_play);
        tap(play);
        await("paused", () -> icon(play) == R.drawable.player_btn_play);
        // The progress is sampled while paused; after 300 ms it must not have moved.
        int at = ((SeekBar) player.findViewById(R.id.musicTimeSb)).getProgress();
        Thread.sleep(300);
        await("still", () -> ((SeekBar) player.findViewById(R.id.musicTimeSb)).getProgress() == at);
        tap(play);
        await("playing again", () -> icon(play) == R.drawable.player_btn_pause);

        tap(player.findViewById(R.id.lv_next));
        await("next", () -> "Song 5".equals(text(player, R.id.tv_song_name)));
        tap(player.findViewById(R.id.iv_last));
        await("previous", () -> "Song 4".equals(text(player, R.id.tv_song_name)));
        ImageView mode = player.findViewById(R.id.iv_playmode);
        // Each tap moves the play mode on: the first to shuffle, the second to one song.
        tap(mode);
        await("shuffle", () -> icon(mode) == R.drawable.player_icon_shuffle);
        tap(mode);
        await("one song", () -> icon(mode) == R.drawable.player_icon_single);

        tap(player.findViewById(R.id.iv_list));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_songs);
        assertEquals(25, list.getAdapter().getCount());
        // After those two mode taps, the popup's mode label is expected to read
        // `play_mode_repeat`.
        assertEquals(main.getString(R.string.play_mode_repeat), ((TextView) popup.getContentView().findViewById(R.id.tv_mode)).getText().toString());
        // Row 19 is Song 20; the click goes to the row's name view, which opens a second player.
        click(list.getAdapter().getView(19, null, list).findViewById(R.id.tv_name));
        DeviceMusicPlayActivity second = player(player);
        assertEquals("Song 20", text(second, R.id.tv_song_name));
        // The first player also follows the headset to Song 20.
        await("Song 20 on the headset", () -> "Song 20".equals(text(player, R.id.tv_song_name)));
    }

    @Test
    public void removingTheCardClosesTheCardScreens_andPuttingItBackOpensThemAgain() throws Exception {
        connectWithCard(true);
        DeviceMusicActivity device = deviceMusic();
        ListView songs = rows(device, R.id.lv_songs, 25, "songs");
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        DeviceMusicPlayActivity player = player(device);

        // The card was in, so this switch takes it out.
        Headsets.switchCard();
        await("both closed", () -> device.isFinishing() && player.isFinishing());
        // Drains every screen the player launched; each one must be the main screen.
        for (Intent back; (back = shadowOf(player).getNextStartedActivity()) != null; ) {
            assertEquals("the player goes back to the main screen", MainActivity.class.getName(), back.getComponent().getClassName());
        }
        click(main.findViewById(R.id.rl_device));
        assertNull("the row opens nothing now", shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.Device_does_not_TF), ShadowToast.getTextOfLatestToast());
        assertTrue("the card's songs are dropped", DeviceMusicManager.getInstance().getDeviceMusicSongEntities().isEmpty());
        // Taking the card out also leaves the headset's `mode` at 0.
        assertEquals(0, headset.mode);

        Headsets.switchCard();
        await("card in", () -> DeviceMusicManager.getInstance().isDeviceCardPlug());
        rows(deviceMusic(), R.id.lv_songs, 25, "the songs again");
    }

    @Test
    public void theLocalPlayersCoverShowsTheActionsHeadsetsEqState_andTheEqSwitch() throws Exception {
        connectWithCard(false);
        // The EQ state is set before the player opens, so the player's first read shows it off.
        headset.eqOn = false;
        LocalmusicaActivity local = Robolectric.buildActivity(LocalmusicaActivity.class).setup().get();
        click(local.findViewById(R.id.iv_play));
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, shadowOf(local).getNextStartedActivity()).setup().get();
        ImageView eq = player.findViewById(R.id.iv_eq);
        await("the headset's EQ is off", () -> eq.getDrawable() != null && icon(eq) == R.drawable.player_icon_eq_closed);

        // Type 2 in the extras opens the EQ screen for the Actions headset.
        EQActivity eqScreen = Robolectric.buildActivity(EQActivity.class, new Intent().putExtra("type", 2)).setup().get();
        android.widget.CompoundButton eqSwitch = eqScreen.findViewById(R.id.switch_eq);
        // Turning the switch off and then on makes a change happen whatever state the screen
        // started in.
        eqSwitch.setChecked(false);
        eqSwitch.setChecked(true);
        await("switched on in the EQ screen", () -> icon(eq) == R.drawable.player_icon_eq);
    }
}
