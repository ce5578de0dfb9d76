package com.lorvivik.shanlingcontroller.music;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.Music;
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
import org.robolectric.annotation.Config;

import java.io.File;

import host.Headsets;

import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.await;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.click;
import static com.lorvivik.shanlingcontroller.settings.HeadsetSettingsTest.connect;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Local music from the music tab: the phone's songs scanned, listed, searched and played. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Headsets.DeviceShadow.class, Headsets.A2dpShadow.class, Headsets.HeadsetShadow.class})
public class LocalMusicTest {
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    /** Three songs of over a minute in two folders, and one too short to be music. */
    private LocalmusicaActivity localMusic(boolean withSongs) throws Exception {
        File root = phone.newFolder();
        if (withSongs) {
            host.Music.wav(new File(root, "Night"), "Ada - Moon", 61);
            host.Music.wav(new File(root, "Night"), "Ada - Stars", 62);
            host.Music.wav(new File(root, "Day"), "Ben - Sun", 63);
            host.Music.wav(new File(root, "Day"), "Ben - Short", 30);
        }
        host.Music.install(root.getPath());
        com.lorvivik.shanlingcontroller.utils.LocalMusicFrgmentFactory.clear();   // a new process: no tabs of an earlier test
        connect("Lorvivik US1", "C9:5F:00:00:00:02", 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(LocalmusicaActivity.class).setup().get();
    }

    private static String title(ListView list, int row) {
        return ((Music) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void songsAreScannedListedAndSearched() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        await("songs listed", () -> local.findViewById(R.id.lv_songs) != null
                && ((ListView) local.findViewById(R.id.lv_songs)).getAdapter().getCount() == 3);
        ListView songs = local.findViewById(R.id.lv_songs);
        assertEquals("Moon", title(songs, 0));
        assertEquals("Sun", title(songs, 2));
        EditText search = local.findViewById(R.id.et_song);
        search.setText("sta");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Stars", title(songs, 0));
    }

    @Test
    public void anEmptyLibraryShowsItsView() throws Exception {
        LocalmusicaActivity local = localMusic(false);
        await("nothing found", () -> local.findViewById(R.id.ll_nomusic) != null && local.findViewById(R.id.ll_nomusic).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRowPlaysTheListFromThere_andThePlayerGoesOnBackPausesAndChangesMode() throws Exception {
        LocalmusicaActivity local = localMusic(true);
        await("songs listed", () -> local.findViewById(R.id.lv_songs) != null
                && ((ListView) local.findViewById(R.id.lv_songs)).getAdapter().getCount() == 3);
        ListView songs = local.findViewById(R.id.lv_songs);
        songs.performItemClick(songs.getAdapter().getView(1, null, songs), 1, 1);
        await("Stars playing", () -> PlayManager.isPlaying() && "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
        Intent next = shadowOf(local).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MusicPlayActivity> screen = Robolectric.buildActivity(MusicPlayActivity.class, next).setup();
        MusicPlayActivity player = screen.get();
        try {
            Thread.sleep(500);
            click(player.findViewById(R.id.lv_next));
            await("next: Sun", () -> "Sun".equals(PlayManager.getPlayingMusic().getTitle()) && PlayManager.isPlaying());
            Thread.sleep(500);
            click(player.findViewById(R.id.iv_last));
            await("previous: Stars", () -> "Stars".equals(PlayManager.getPlayingMusic().getTitle()));
            Thread.sleep(500);
            click(player.findViewById(R.id.iv_play));
            await("paused", () -> !PlayManager.isPlaying());
            int mode = com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager.INSTANCE.getPlayModeId();
            Thread.sleep(500);
            click(player.findViewById(R.id.iv_playmode));
            assertEquals((mode + 1) % 4, com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager.INSTANCE.getPlayModeId());
        } finally {
            screen.pause().stop().destroy();   // as leaving it does: it stops listening to the player
        }
    }
}
