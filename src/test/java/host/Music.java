/*
 * A test ContentProvider that answers MediaStore audio queries from an in-memory SQLite table
 * filled from a folder of audio files. The same walk also registers each file with Robolectric's
 * media player, metadata retriever and extractor shadows, so files that are listed can also be
 * played and probed. install must run before any query, because the provider instance reads the
 * static table that install builds. wav writes silent test files for such a folder.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The phone's part for local music: the audio files of a folder (WAV, AIFF, AU; "Artist - Title"
 * names, the folder as album) listed by MediaStore, and playable by the media player.
 */
public class Music extends ContentProvider {
    /**
     * Shared by the static install and the provider instance that Robolectric creates, and
     * replaced on each install.
     */
    private static SQLiteDatabase media;

    /** Lists the folder's audio files (and its sub-folders') as MediaStore does. */
    public static void install(String folder) throws Exception {
        // A null path gives an in-memory database, so each install starts with an empty table.
        media = SQLiteDatabase.create(null);
        media.execSQL("create table audio (_id integer primary key, title text, title_key text, artist text, album text,"
                + " duration integer, track integer, artist_id text, album_id text, _data text, is_music integer,"
                + " _size integer, year text)");
        // An empty folder name leaves the table empty, but the provider is still registered.
        if (!folder.isEmpty()) add(new File(folder));
        // Registering under MediaStore.AUTHORITY routes content resolver queries for media URIs to
        // this class.
        Robolectric.setupContentProvider(Music.class, MediaStore.AUTHORITY);
    }

    private static void add(File file) throws Exception {
        // listFiles gives null for anything that is not a readable directory, so that case is
        // treated as a file and directories recurse.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) add(f);
            return;
        }
        AudioFileFormat format;
        try {
            // Only formats that Java Sound can parse get through; any other file throws here and
            // is skipped.
            format = AudioSystem.getAudioFileFormat(file);
        } catch (Exception notAudio) {
            return;
        }
        // Frames times 1000 over frames per second gives milliseconds, e.g. 8000 frames at 4000 Hz
        // is 2000 ms.
        long ms = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        // Strips only the last extension: "a.b.wav" becomes "a.b".
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        // The first " - " splits the name: "A - B - C" gives artist "A" and title "B - C"; with no
        // dash the artist is "<unknown>" and the title is the whole name.
        int dash = name.indexOf(" - ");
        String artist = dash < 0 ? "<unknown>" : name.substring(0, dash);
        String title = dash < 0 ? name : name.substring(dash + 3);
        String album = file.getParentFile().getName();
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("title_key", title.toLowerCase());
        row.put("artist", artist);
        row.put("album", album);
        row.put("duration", ms);
        // Ids come from name hashes, so files with the same artist or album name share an id.
        row.put("artist_id", String.valueOf(artist.hashCode()));
        row.put("album_id", String.valueOf(album.hashCode()));
        row.put("_data", file.getAbsolutePath());
        row.put("is_music", 1);
        row.put("_size", file.length());
        media.insert("audio", null, row);
        // Gives the player the same duration, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        // what Android's extractor and metadata reader read from the file: its rate and bit rate
        javax.sound.sampled.AudioFormat audio = format.getFormat();
        // For files from wav this is 4000 × 8 × 1 = 32000 bits per second.
        int bitRate = (int) (audio.getSampleRate() * audio.getSampleSizeInBits() * audio.getChannels());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitRate));
        MediaFormat track = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, (int) audio.getSampleRate(), audio.getChannels());
        track.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // The track is reported with empty sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), track, new byte[0]);
    }

    /** Writes a silent WAV file of the given length, named "Artist - Title.wav". */
    public static File wav(File folder, String name, int seconds) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name + ".wav");
        // The file is 8-bit mono, so the data size in bytes is rate × seconds, e.g. 3 s gives
        // 12000 bytes.
        int rate = 4000, size = rate * seconds;
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            // The RIFF size counts everything after its own 8 bytes: a 36-byte header remainder
            // plus the data.
            le(out, 36 + size, 4);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            // This writes the fmt chunk length (16), PCM format 1, one channel, the sample rate, a
            // byte rate equal to the rate, a block align of 1, and 8 bits.
            le(out, 16, 4);
            le(out, 1, 2);
            le(out, 1, 2);
            le(out, rate, 4);
            le(out, rate, 4);
            le(out, 1, 2);
            le(out, 8, 2);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            le(out, size, 4);
            byte[] silence = new byte[rate];
            // 0x80 is the midpoint of unsigned 8-bit PCM, so the samples are silence.
            java.util.Arrays.fill(silence, (byte) 0x80);
            for (int i = 0; i < seconds; i++) out.write(silence);
        }
        return file;
    }

    private static void le(OutputStream out, int value, int bytes) throws IOException {
        // Writes little-endian, because write(int) keeps only the low 8 bits: 4000 in 4 bytes
        // gives A0 0F 00 00.
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only collection URIs ending in /audio/media are answered; item URIs such as
        // .../audio/media/5 and any other path get null.
        if (!uri.getPath().endsWith("/audio/media")) return null;
        return media.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The URI is ignored, so rows are deleted from the audio table whatever path is given; the
        // player shadows keep their entries.
        return media.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
