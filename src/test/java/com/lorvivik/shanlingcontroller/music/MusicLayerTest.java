/*
 * Drives the music layer under Robolectric, using the helper song to save rows through DaoLitepal
 * before each query is checked. The first test reads the grouped lists back from SongLoader. The
 * second writes a CUE sheet beside a saved audio file and checks the tracks that scanCUE cuts from
 * it. The third starts MusicPlayerService on a list of registered media files, waits on the main
 * looper until it plays, and then checks where next and prev leave the queue position as the play
 * mode preference changes between calls.
 */
package com.lorvivik.shanlingcontroller.music;

import android.os.Looper;

import com.lorvivik.shanlingcontroller.bean.Album;
import com.lorvivik.shanlingcontroller.bean.Artist;
import com.lorvivik.shanlingcontroller.bean.FolderInfo;
import com.lorvivik.shanlingcontroller.bean.Music;
import com.lorvivik.shanlingcontroller.music.music_data.db.DaoLitepal;
import com.lorvivik.shanlingcontroller.music.player.MusicPlayerService;
import com.lorvivik.shanlingcontroller.music.player.PlayHistoryLoader;
import com.lorvivik.shanlingcontroller.music.player.SongLoader;
import com.lorvivik.shanlingcontroller.utils.FormatUtil;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music layer under the screens: the database's groups, CUE sheets and the play queue. */
@RunWith(RobolectricTestRunner.class)
public class MusicLayerTest {

    /**
     * Builds and saves one song whose mid is the title joined to the path, so each title and path
     * pair gets its own row. The folder path and folder name come from the file's parent, so
     * "/music/a/one.mp3" gives "/music/a" and "a". The song is saved before it is returned, so
     * later queries already see it.
     */
    private static Music song(String title, String artist, String album, String style, String path) {
        Music m = new Music();
        m.setMid(title + path);
        m.setTitle(title);
        m.setArtist(artist);
        m.setAlbum(album);
        m.setStyle(style);
        m.setUri(path);
        // Every song lasts 300000 ms (five minutes), and the CUE test subtracts its last track's
        // start from this value.
        m.setDuration(300_000);
        m.setFolderPath(new File(path).getParent());
        m.setFolderName(new File(path).getParentFile().getName());
        DaoLitepal.INSTANCE.saveOrUpdateMusic(m);
        return m;
    }

    @Test
    public void groupedQueriesCountEachArtistAlbumStyleAndFolderOnce() {
        // Two songs share artist, album, style and folder, and the third differs in all four, so
        // each grouped query should return two groups.
        song("One", "Ann", "First", "Pop", "/music/a/one.mp3");
        song("Two", "Ann", "First", "Pop", "/music/a/two.mp3");
        Music three = song("Three", "Bob", "Second", "Rock", "/music/b/three.mp3");
        three.setLove(true);
        DaoLitepal.INSTANCE.saveOrUpdateMusic(three);   // the same mid rewrites its row

        List<Artist> artists = SongLoader.INSTANCE.getAllArtists();
        assertEquals(2, artists.size());
        assertEquals("Ann", artists.get(0).getName());
        // Ann heads the list and counts both of her songs, so grouping merges rows instead of
        // listing them one per song.
        assertEquals(2, artists.get(0).getMusicSize());
        List<Album> albums = SongLoader.INSTANCE.getAllAlbums();
        assertEquals("First", albums.get(0).getName());
        assertEquals(2, albums.get(0).getCount());
        assertEquals(1, albums.get(1).getCount());
        assertEquals(2, SongLoader.INSTANCE.getAllStyles().size());
        List<FolderInfo> folders = SongLoader.INSTANCE.getAllFolders();
        assertEquals(2, folders.size());
        assertEquals("/music/a", folders.get(0).getFolderPath());
        assertEquals(3, SongLoader.INSTANCE.getSongsForDB().size());
        // Only the song marked as loved comes back under the "love" key.
        assertEquals(1, DaoLitepal.INSTANCE.getMusicList("love").size());
        // "tw" is only part of "Two", so the title search matches a fragment and not just the
        // whole title.
        assertEquals("Two", SongLoader.INSTANCE.getSongsForName("tw").get(0).getTitle());
        assertEquals(2, SongLoader.INSTANCE.getSongsForArtist("Ann").size());
    }

    @Test
    public void cueSheetBecomesTracksOfTheSharedFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "live");
        dir.mkdirs();
        // The flac is saved first, in the app's files directory, so scanCUE has a stored song to
        // split and the .cue file sits beside it.
        Music whole = song("Live", "Band", "Live", "Rock", new File(dir, "live.flac").getPath());
        File cue = new File(dir, "live.cue");
        try (FileWriter w = new FileWriter(cue)) {
            // Two tracks share one file. The second starts at 03:20:30 and has its own performer,
            // which overrides the sheet's PERFORMER.
            w.write("PERFORMER \"Band\"\nFILE \"live.flac\" WAVE\n  TRACK 01 AUDIO\n    TITLE \"Opening\"\n    INDEX 01 00:00:00\n"
                    + "  TRACK 02 AUDIO\n    TITLE \"Encore\"\n    PERFORMER \"Guest\"\n    INDEX 01 03:20:30\n");
        }
        // The time is minutes:seconds:frames at 75 frames per second: 3*60000 + 20*1000 +
        // 30*1000/75 = 180000 + 20000 + 400 = 200400 ms. An empty string gives 0.
        assertEquals(200_400, FormatUtil.INSTANCE.formatTimeString("03:20:30"));
        assertEquals(0, FormatUtil.INSTANCE.formatTimeString(""));
        List<Music> found = new ArrayList<>();
        SongLoader.INSTANCE.scanCUE(whole.getUri(), found, new ArrayList<Music>(), RuntimeEnvironment.getApplication());
        assertEquals(2, found.size());
        assertEquals("Opening", found.get(0).getTitle());
        // The first track runs until the second one starts, so its length is that start time.
        assertEquals(200_400, found.get(0).getDuration());
        assertEquals("Guest", found.get(1).getArtist());
        assertEquals(200_400, found.get(1).getCUEStartTime());
        // The last track has no next start, so it runs to the end of the whole file: 300000 -
        // 200400 = 99600 ms.
        assertEquals(300_000 - 200_400, found.get(1).getDuration());
        assertEquals(1, SongLoader.INSTANCE.getAllCUE().size());
        assertEquals(2, SongLoader.INSTANCE.getSongsForCuePath(cue.getPath()).size());
        // The two CUE tracks do not add a folder, so only the flac's folder is counted.
        assertEquals("CUE tracks are no folder of their own", 1, SongLoader.INSTANCE.getAllFolders().size());
    }

    @Test
    public void queueOrderUnderEachPlayMode() throws Exception {
        List<Music> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song" + i + ".mp3");
            f.createNewFile();
            // The shadowed MediaPlayer needs media info for each path before it can prepare it.
            // Each file gets 180000 ms of duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(180_000, 0));
            list.add(song("Song " + i, "Ann", "First", "Pop", f.getPath()));
        }
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        // The assertion messages below name the modes: 0 plays in order, 3 loops the list, 1
        // repeats one track and 2 picks at random.
        prefs.setPlayMode(0);
        org.robolectric.android.controller.ServiceController<MusicPlayerService> started = Robolectric.buildService(MusicPlayerService.class).create();
        MusicPlayerService service = started.get();
        // Playback starts at index 1, the second song.
        service.play(list, 1, "local");
        // the player's handler runs on the service's own thread
        for (long end = System.currentTimeMillis() + 5000; !service.isPlaying() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, service.getPlayPosition());
        assertTrue(service.isPlaying());
        // Starting from index 1, the first two calls reach 2 and then 3, and the third is held at
        // 3 because in-order mode does not wrap.
        service.next(false);
        service.next(false);
        service.next(false);
        assertEquals("in order stops at the end", 3, service.getPlayPosition());
        prefs.setPlayMode(3);
        service.next(false);
        assertEquals("loop list wraps", 0, service.getPlayPosition());
        service.prev(false);
        assertEquals(3, service.getPlayPosition());
        prefs.setPlayMode(1);
        // next(true) stands for a track ending by itself, which repeat-one replays. next(false) is
        // a user skip, and it still moves on even in that mode.
        service.next(true);
        assertEquals("repeat one replays at a track's end", 3, service.getPlayPosition());
        service.next(false);
        assertEquals("the user's next moves on", 0, service.getPlayPosition());
        prefs.setPlayMode(2);
        // Random picks are not predictable, so only the range 0 to 3 is checked.
        for (int i = 0; i < 10; i++) {
            service.next(false);
            assertTrue(service.getPlayPosition() >= 0 && service.getPlayPosition() < 4);
        }
        prefs.setPlayMode(0);
        // Restarting at index 0 in in-order mode shows that prev does not wrap backwards.
        service.play(list, 0, "local");
        service.prev(false);
        assertEquals("in order stops at the start", 0, service.getPlayPosition());
        // Pending main-looper work is run before the play history is read, and the most recent
        // entry is expected first.
        idle();
        assertEquals("Song 0", PlayHistoryLoader.INSTANCE.getPlayHistory().get(0).getTitle());
        started.destroy();   // its progress ticker would go on calling the next tests' player screens
    }

    /**
     * Runs every task that is due on the main looper's queue.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
