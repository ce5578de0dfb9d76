/*
 * Builds a music library in a temporary folder of WAV files and CUE sheets, points `host.Music` at
 * it, connects the US1 and opens the local music screen. The tests then check scanning, listing,
 * searching, the singer and CUE pages, the song menu, the queue, history, favourites, deleting,
 * the player service's notification and pauses, play-on across singers, and restoring the queue on
 * the next start. `PlayManager` and `MusicPlayerService` are driven both through the screens and
 * directly, and `await` polls until their state changes. `rows` is shared with `DeviceMusicTest`,
 * and each test ends the services in `@After` so that the player does not outlive its files.
 */
package com.lorvivik.shanlingcontroller.music;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.player.MusicPlayerService;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.ui.activity.LocalmusicaActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MusicPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import host.Headsets;

import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.await;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.click;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.connect;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local music from the music tab: the phone's songs scanned, listed, searched and played. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class LocalMusicTest {
    // A fresh folder tree per test stands in for the phone's storage; JUnit deletes it after each
    // test.
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    /** The player ends with the app, before the test's files go: it would otherwise play on without them. */
    @org.junit.After
    public void endTheApp() {
        host.Services.end();
    }

    /** Four songs of over a minute in two folders, one too short to be music, and a CUE sheet of two tracks. */
    private LocalmusicaActivity localMusic(boolean withSongs) throws Exception {
        // A new folder per call keeps each test's library apart from the others.
        File root = phone.newFolder();
        if (withSongs) {
            // Each call takes a folder, an "Artist - Title" style file name and a length in
            // seconds. The songs tab expects six rows from these files: Live and its sheet's two
            // tracks, then Moon, Stars and Sun. The 30 s Short is not listed.
            host.Music.wav(new File(root, "Night"), "Ada - Moon", 61);
            host.Music.wav(new File(root, "Night"), "Ada - Stars", 62);
            host.Music.wav(new File(root, "Day"), "Ben - Sun", 63);
            host.Music.wav(new File(root, "Day"), "Ben - Short", 30);
            host.Music.wav(new File(root, "Night"), "Live", 130);
            sheet(new File(root, "Night"), "Live");
        }
        return localMusic(root);
    }

    /** A CUE sheet of two tracks, Opening and Encore, for the folder's audio file of that name. */
    private static void sheet(File folder, String name) throws Exception {
        // CUE times are minutes:seconds:frames, so track 02's INDEX 01:05:00 starts at 65 s, or
        // 65000 ms. With the 130 s Live file, that leaves Encore 65000 ms long, as checked further
        // down.
        java.nio.file.Files.write(new File(folder, name + ".cue").toPath(), ("PERFORMER \"Ada\"\nFILE \"" + name + ".wav\" WAVE\n"
                + "  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    INDEX 01 00:00:00\n"
                + "  TRACK 02 AUDIO\n    TITLE \"Encore\"\n    INDEX 01 01:05:00\n").getBytes());
    }

    // The music root is installed and the fragment factory cleared before any screen exists. The
    // US1 is connected and `MainActivity` started before the local music screen is built.
    private static LocalmusicaActivity localMusic(File root) throws Exception {
        host.Music.install(root.getPath());
        com.lorvivik.shanlingcontroller.utils.LocalMusicFrgmentFactory.clear();   // a new process: no tabs of an earlier test
        connect("Lorvivik US1", "C9:5F:00:00:00:02", 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(LocalmusicaActivity.class).setup().get();
    }

    /** Waits until the screen's list of that id shows that many rows, and returns the list. */
    static ListView rows(android.app.Activity screen, int id, int count, String what) throws Exception {
        // The list is looked up again on every poll, because the view with that id may not exist
        // until its page is created. The method returns only when the row count is exact, not
        // merely at least that many.
        await(what, () -> {
            ListView list = screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return screen.findViewById(id);
    }

    private static String title(ListView list, int row) {
        // The title of the `Music` item at that row.
        return ((Music) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void songsAreScannedListedAndSearched() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 6; i++) rows.append(title(songs, i)).append(' ');
        // The expected order has the sheet's tracks right after Live, followed by Moon, Stars and
        // Sun.
        assertEquals("each song once, the sheet's tracks after its file", "Live Opening Encore Moon Stars Sun ", rows.toString());
        EditText search = local.findViewById(R.id.et_song);
        search.setText("sta");
        search.onEditorAction(search.getImeOptions() & EditorInfo.IME_MASK_ACTION);   // the on-screen keyboard's action key
        // "sta" matches only Stars, so one row remains.
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Stars", title(songs, 0));
    }

    @Test
    public void aSheetsTracksFollowItsFile_whereverTheFileStandsInItsFolder() throws Exception {
        File root = phone.newFolder();
        host.Music.wav(new File(root, "Night"), "Ada - Moon", 61);
        host.Music.wav(new File(root, "Night"), "Tour", 130);
        sheet(new File(root, "Night"), "Tour");
        // The file named Tour sorts after Moon here, and the sheet's two tracks still follow it,
        // giving four rows.
        ListView songs = rows(localMusic(root), R.id.lv_songs, 4, "the songs and the sheet's tracks");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 4; i++) rows.append(title(songs, i)).append(' ');
        assertEquals("Moon Tour Opening Encore ", rows.toString());
    }

    @Test
    public void singersAndCueSheetsOpenTheirLists_andACueTrackStartsWhereTheSheetSays() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        android.support.v4.view.ViewPager tabs = local.findViewById(R.id.vp);
        // Page 1 of the pager is the singers' page.
        tabs.setCurrentItem(1);
        ListView singers = rows(local, R.id.lv_singers, 3, "singers");   // Ada, Ben, unknown
        singers.performItemClick(singers.getAdapter().getView(0, null, singers), 0, 0);
        Intent ada = shadowOf(local).getNextStartedActivity();
        assertEquals(com.lorvivik.shanlingcontroller.ui.activity.PlaylistDetailActivity.class.getName(), ada.getComponent().getClassName());
        android.app.Activity detail = Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.PlaylistDetailActivity.class, ada).setup().get();
        rows(detail, R.id.lv_songs, 4, "Ada's songs");

        // Page 5 of the pager is the CUE sheets' page.
        tabs.setCurrentItem(5);
        ListView sheets = rows(local, R.id.lv_cue, 1, "the sheet");
        sheets.performItemClick(sheets.getAdapter().getView(0, null, sheets), 0, 0);
        android.app.Activity cue = Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.CUEDetailActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        ListView tracks = rows(cue, R.id.lv_songs, 2, "its tracks");
        Music encore = (Music) tracks.getAdapter().getItem(1);
        assertEquals("Encore", encore.getTitle());
        // Both values are 65000 ms, as worked out from the sheet: start at 01:05:00 and length 130
        // s minus 65 s.
        assertEquals(65000, encore.getCUEStartTime());
        assertEquals(65000, encore.getDuration());
        tracks.performItemClick(tracks.getAdapter().getView(1, null, tracks), 1, 1);
        await("Encore playing", () -> PlayManager.isPlaying() && "Encore".equals(PlayManager.getPlayingMusic().getTitle()));
    }

    /** Taps an entry of the song menu that a row's "more" button opens. */
    private static void menu(ListView songs, int row, int entry) throws Exception {
        // Clicks the "more" button on a freshly built row view, then the chosen entry in the
        // latest popup window.
        songs.getAdapter().getView(row, null, songs).findViewById(R.id.iv_action).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry));
    }

    @Test
    public void theSongMenuPlaysNextAndAddsToTheQueue_andTheQueueRemovesAndClears() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        // Row 5 is Sun. With nothing played before, "play next" starts it at once.
        menu(songs, 5, R.id.tv_next);
        await("with nothing played before, the song plays", () -> PlayManager.isPlaying() && "Sun".equals(PlayManager.getPlayingMusic().getTitle()));
        songs.performItemClick(songs.getAdapter().getView(3, null, songs), 3, 3);
        await("Moon playing", () -> PlayManager.isPlaying() && "Moon".equals(PlayManager.getPlayingMusic().getTitle()));
        // While Moon plays, Sun is put next. The two `next` calls then go to Sun and on to Stars,
        // not back to Moon.
        menu(songs, 5, R.id.tv_next);
        PlayManager.next();
        await("Sun next", () -> "Sun".equals(PlayManager.getPlayingMusic().getTitle()));
        PlayManager.next();
        await("then Stars, not Moon again", () -> "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
        // The last index and the first title are taken before the removal, to check that removing
        // the playing last track moves playback to the first one.
        int last = PlayManager.getPlayList().size() - 1;
        String first = PlayManager.getPlayList().get(0).getTitle();
        PlayManager.play(last);
        await("the queue's last track playing", () -> PlayManager.isPlaying() && PlayManager.getPlayList().get(last) == PlayManager.getPlayingMusic());
        PlayManager.removeFromQueue(last);
        await("removed while playing, the first track plays", () -> PlayManager.isPlaying() && first.equals(PlayManager.getPlayingMusic().getTitle()));

        // Replaces the queue with row 0 alone, under the "local" source.
        PlayManager.play(0, new java.util.ArrayList<>(java.util.Collections.singletonList((Music) songs.getAdapter().getItem(0))), "local");
        await("a queue of one", () -> PlayManager.getPlayList().size() == 1);
        // Adding Stars twice leaves it in the queue once, at the end.
        menu(songs, 4, R.id.tv_add);
        menu(songs, 4, R.id.tv_add);
        assertEquals("added once, at the end", "Stars", PlayManager.getPlayList().get(1).getTitle());
        assertEquals(2, PlayManager.getPlayList().size());

        // The controller is kept so that the screen can be paused, stopped and destroyed in
        // `finally`, even when an assertion fails.
        org.robolectric.android.controller.ActivityController<MusicPlayActivity> screen = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        try {
            Thread.sleep(500);
            click(screen.get().findViewById(R.id.iv_list));
            View queue = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ListView rows = queue.findViewById(R.id.lv_songs);
            // Deleting queue row 1 drops Stars; `deleteall` then empties the queue and stops
            // playback.
            click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_delete));
            assertEquals(1, PlayManager.getPlayList().size());
            click(queue.findViewById(R.id.deleteall));
            await("cleared", () -> PlayManager.getPlayList().isEmpty() && !PlayManager.isPlaying());
            // A play/pause broadcast with an empty queue must not start anything.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MusicPlayerService.ACTION_PLAY_PAUSE));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue("play with nothing to play", !PlayManager.isPlaying());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    private static android.app.Activity historyOrFavouritesScreen(int type) {
        // Type 1 opens Recently played and type 2 opens favourites, as the tests below use them.
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("type", type);
        return Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.HistoryorCollectionMusicActivity.class,
                new Intent().putExtras(extras)).setup().get();
    }

    private static ListView historyOrFavourites(int type, int count) throws Exception {
        return rows(historyOrFavouritesScreen(type), R.id.lv_songs, count, count + " rows");
    }

    @Test
    public void playedSongsAreRecentlyPlayed_andTheMenuAddsAndRemovesFavourites() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        songs.performItemClick(songs.getAdapter().getView(3, null, songs), 3, 3);
        await("Moon playing", () -> PlayManager.isPlaying() && "Moon".equals(PlayManager.getPlayingMusic().getTitle()));
        PlayManager.next();
        await("Stars playing", () -> PlayManager.isPlaying() && "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
        // Recently played lists the newest first: Stars, then Moon.
        ListView history = historyOrFavourites(1, 2);
        assertEquals(java.util.Arrays.asList("Stars", "Moon"), java.util.Arrays.asList(title(history, 0), title(history, 1)));
        // Removing Moon from history leaves the song that is playing untouched, and a newly opened
        // history screen also shows one row.
        menu(history, 1, R.id.tv_delete);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("still playing", "Stars", PlayManager.getPlayingMusic().getTitle());
        historyOrFavourites(1, 1);

        // The same menu entry adds Sun to favourites here and removes it again below.
        menu(songs, 5, R.id.tv_Collection);
        ListView favourites = historyOrFavourites(2, 1);
        assertEquals("Sun", title(favourites, 0));
        menu(favourites, 0, R.id.tv_Collection);
        historyOrFavourites(2, 0);
    }

    // Opens the multi-select screen from `iv_selecter`, selects one row there, and returns the
    // screen so that its add or delete bar can be clicked.
    private static android.app.Activity selector(LocalmusicaActivity local, int row) throws Exception {
        click(local.findViewById(R.id.iv_selecter));
        android.app.Activity selector = Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.MusicsOperatingActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        ListView rows = selector.findViewById(R.id.lv_song);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return selector;
    }

    @Test
    public void songsAreDeletedFromTheMenuAndTheSelector_andTheSelectorQueuesSongs() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        // The file path is read before the delete, which removes both the row and the file on
        // disk.
        String sun = ((Music) songs.getAdapter().getItem(5)).getUri();
        menu(songs, 5, R.id.tv_delete);
        assertEquals(5, songs.getAdapter().getCount());
        assertTrue("the file is gone", !new File(sun).exists());

        // In the songs tab, after Sun is deleted, row 3 is still Moon; adding it from the selector
        // queues it alone.
        click(selector(local, 3).findViewById(R.id.ll_add));
        await("Moon queued", () -> PlayManager.getPlayList().size() == 1 && "Moon".equals(PlayManager.getPlayList().get(0).getTitle()));

        String stars = ((Music) songs.getAdapter().getItem(4)).getUri();
        // Deleting from the selector needs the dialog's confirmation. It removes the file, the
        // LitePal row and the row in the songs tab, leaving 4 rows.
        click(selector(local, 4).findViewById(R.id.ll_delete));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue("the file is gone", !new File(stars).exists());
        assertEquals("and so is its row", 0, org.litepal.LitePal.where("uri = ?", stars).find(Music.class).size());
        rows(local, R.id.lv_songs, 4, "and its row in the songs tab");
    }

    @Test
    public void theServiceNotifiesWithItsActions_andPausesForUnpluggingACallAndLostFocus() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        songs.performItemClick(songs.getAdapter().getView(3, null, songs), 3, 3);
        await("Moon playing", () -> PlayManager.isPlaying() && "Moon".equals(PlayManager.getPlayingMusic().getTitle()));
        // The service's foreground notification must have a registered channel and four actions.
        android.app.Notification shown = shadowOf(MusicPlayerService.getInstance()).getLastForegroundNotification();
        android.app.NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        assertTrue("its channel exists", notifications.getNotificationChannel(shown.getChannelId()) != null);
        assertEquals("play/pause, previous, next, close", 4, shown.actions.length);
        // Action 2 is "next", so sending its pending intent moves from Moon to Stars.
        shown.actions[2].actionIntent.send();
        await("next from the notification", () -> "Stars".equals(PlayManager.getPlayingMusic().getTitle()));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await("paused: headphones unplugged", () -> !PlayManager.isPlaying());
        PlayManager.playPause();
        await("playing", PlayManager::isPlaying);
        // The address is given a name before an HFP headset connects, and playback must carry on
        // through that connection.
        Headsets.names.put("4C:BC:00:00:00:01", "Lorvivik UP4");
        android.bluetooth.BluetoothDevice other = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("4C:BC:00:00:00:01");
        android.bluetooth.BluetoothHeadset hfp = org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class);
        hfp.connect(other);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a headset that connects leaves the song playing", PlayManager.isPlaying());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "1");
        await("paused: a call", () -> !PlayManager.isPlaying());
        PlayManager.playPause();
        await("playing", PlayManager::isPlaying);
        // Calls the registered focus listener directly with a permanent focus loss.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.media.AudioManager.class)).getLastAudioFocusRequest()
                .listener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
        await("paused: focus lost", () -> !PlayManager.isPlaying());

        PlayManager.playPause();
        await("playing", PlayManager::isPlaying);
        MusicPlayerService service = MusicPlayerService.getInstance();
        // Playing again within the pause's fade must leave playback going: the position has to
        // move more than 500 ms past the value sampled 400 ms later.
        service.pause();
        service.play();   // within the pause's 200 ms fade
        Thread.sleep(400);
        long at = service.getCurrentPosition();
        await("a quick pause and play plays on", () -> service.getCurrentPosition() > at + 500);
        // Unbinding while playing must not stop the service.
        service.onUnbind(new Intent());
        assertTrue("unbound while it plays, it goes on", !shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withPlayOnSwitchedOnTheEndOfASingersListGoesOnToTheNextSinger() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        // Play-on is switched on here and back off in `finally`.
        com.lorvivik.shanlingcontroller.utils.PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setIsskip(true);
        android.support.v4.view.ViewPager tabs = local.findViewById(R.id.vp);
        tabs.setCurrentItem(1);
        ListView singers = rows(local, R.id.lv_singers, 3, "singers");
        singers.performItemClick(singers.getAdapter().getView(0, null, singers), 0, 0);
        android.app.Activity ada = Robolectric.buildActivity(com.lorvivik.shanlingcontroller.ui.activity.PlaylistDetailActivity.class,
                shadowOf(local).getNextStartedActivity()).setup().get();
        ListView songs = rows(ada, R.id.lv_songs, 4, "Ada's songs");
        songs.performItemClick(songs.getAdapter().getView(3, null, songs), 3, 3);
        String last = title(songs, 3);
        await("Ada's last song playing", () -> PlayManager.isPlaying() && last.equals(PlayManager.getPlayingMusic().getTitle()));
        // `next` from the last song of Ada's list goes on to Ben's list, whose one listed song is
        // Sun.
        PlayManager.next();
        try {
            await("Ben's list plays", () -> PlayManager.isPlaying() && "Sun".equals(PlayManager.getPlayingMusic().getTitle()));
            assertEquals(1, PlayManager.getPlayList().size());
        } finally {
            com.lorvivik.shanlingcontroller.utils.PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setIsskip(false);   // the settings object outlives the test
            Thread.sleep(1000);   // a list change already under way on its io thread finishes before the app ends
        }
    }

    @Test
    public void theNextStartRestoresTheQueueTheTrackAndItsPosition() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        songs.performItemClick(songs.getAdapter().getView(4, null, songs), 4, 4);
        await("Stars playing", () -> PlayManager.isPlaying() && "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
        // 30000 ms into Stars is the position that the new service start must restore.
        PlayManager.seekTo(30000);
        host.Services.install();   // the app ends and starts again
        // A freshly created service must restore the six-song queue, Stars as the current song,
        // and a position of at least 30000 ms.
        org.robolectric.android.controller.ServiceController<MusicPlayerService> started = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerService service = started.get();
        assertEquals(6, service.getPlayQueue().size());
        assertEquals("Stars", service.getPlayingMusic().getTitle());
        service.playPause();
        await("playing on", service::isPlaying);
        assertTrue("from where it was: " + service.getCurrentPosition(), service.getCurrentPosition() >= 30000);
        started.destroy();   // its progress ticker would go on calling the next tests' player screens
    }

    @Test
    public void anEmptyLibraryShowsItsView() throws Exception {
        LocalmusicaActivity local = localMusic(false);
        // With no songs, the songs page shows its empty view.
        await("nothing found", () -> local.findViewById(R.id.ll_nomusic) != null && local.findViewById(R.id.ll_nomusic).getVisibility() == View.VISIBLE);
        android.app.Activity history = historyOrFavouritesScreen(1);
        android.view.ViewGroup empty = history.findViewById(R.id.ll_nomusic);
        // The history screen's empty view must show the `no_music` text as its first child.
        await("Recently played says there is no music", () -> empty.getVisibility() == View.VISIBLE && empty.getChildCount() > 0
                && history.getString(R.string.no_music).equals(((android.widget.TextView) empty.getChildAt(0)).getText().toString()));
    }

    @Test
    public void songsAddedToAnEmptyLibraryShowOnScan() throws Exception {
        LocalmusicaActivity local = localMusic(false);
        android.support.v4.view.ViewPager tabs = local.findViewById(R.id.vp);
        // Page 2 of the pager is the albums' page, which first shows its empty view.
        tabs.setCurrentItem(2);
        Class<com.lorvivik.shanlingcontroller.ui.fragment.AlbumFragment> albumsPage = com.lorvivik.shanlingcontroller.ui.fragment.AlbumFragment.class;
        await("no albums found", () -> fragment(local, albumsPage) != null && fragment(local, albumsPage).getView().findViewById(R.id.ll_nomusic).isShown());
        File root = phone.newFolder();
        host.Music.wav(new File(root, "Night"), "Ada - Moon", 61);
        host.Music.install(root.getPath());
        tabs.setCurrentItem(1);   // the songs' page and the albums' page both stay as they are
        // Scanning from the songs page lists the new song and shows the search and play-all rows.
        // The albums' page then needs its own scan before it lists the album.
        click(fragment(local, com.lorvivik.shanlingcontroller.ui.fragment.SongFragment.class).getView().findViewById(R.id.bt_scan));
        rows(local, R.id.lv_songs, 1, "the song");
        assertEquals("the search and play-all rows", View.VISIBLE, local.findViewById(R.id.rl_playall).getVisibility());
        tabs.setCurrentItem(2);
        click(fragment(local, albumsPage).getView().findViewById(R.id.bt_scan));
        ListView albums = rows(local, R.id.lv_albums, 1, "its album");
        assertTrue("the album list shows", albums.isShown());
    }

    @Test
    public void aRowPlaysTheListFromThere_andThePlayerGoesOnBackPausesAndChangesMode() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        ListView songs = rows(local, R.id.lv_songs, 6, "songs listed");
        songs.performItemClick(songs.getAdapter().getView(4, null, songs), 4, 4);
        await("Stars playing", () -> PlayManager.isPlaying() && "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
        Intent next = shadowOf(local).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MusicPlayActivity> screen = Robolectric.buildActivity(MusicPlayActivity.class, next).setup();
        MusicPlayActivity player = screen.get();
        try {
            Thread.sleep(500);
            click(player.findViewById(R.id.lv_next));
            // The half-second sleeps space out the player taps before each next, previous, pause
            // and mode change.
            await("next: Sun", () -> "Sun".equals(PlayManager.getPlayingMusic().getTitle()) && PlayManager.isPlaying());
            Thread.sleep(500);
            click(player.findViewById(R.id.iv_last));
            await("previous: Stars", () -> "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
            Thread.sleep(500);
            click(player.findViewById(R.id.iv_play));
            await("paused", () -> !PlayManager.isPlaying());
            // Each tap on the mode button moves the mode id on by one out of four, wrapping from 3
            // back to 0.
            int mode = com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager.INSTANCE.getPlayModeId();
            Thread.sleep(500);
            click(player.findViewById(R.id.iv_playmode));
            assertEquals((mode + 1) % 4, com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager.INSTANCE.getPlayModeId());
        } finally {
            screen.pause().stop().destroy();   // as leaving it does: it stops listening to the player
        }
    }
}
