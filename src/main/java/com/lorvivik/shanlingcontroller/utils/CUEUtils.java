/*
 * Reads a CUE sheet line by line after picking its charset, and builds one CueSongBean for each
 * TRACK line. Each track takes the TITLE, PERFORMER and INDEX 01 lines that follow it. A PERFORMER
 * seen before any TRACK becomes the default for every later track, and a track's own PERFORMER
 * replaces it. After reading, each track's end is set to the next track's start.
 */
package com.lorvivik.shanlingcontroller.utils;

import com.lorvivik.shanlingcontroller.bean.CueSongBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a CUE sheet: its tracks with their titles, performers and "INDEX 01" times. A track ends
 * where the next begins; the last one has no end.
 */
public class CUEUtils {

    public static class CueFile {
        public final List<CueSongBean> songs = new ArrayList<>();
    }

    public static CueFile parseCueFile(File file) {
        CueFile cue = new CueFile();
        String albumPerformer = null;
        CueSongBean track = null;
        // The file is opened twice: charset samples its bytes first, then this reader reads it in
        // full.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset(file)))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Lines are trimmed first, so indented commands match; commands are matched
                // case-sensitively.
                if (line.startsWith("TRACK ")) {
                    track = new CueSongBean();
                    track.performer = albumPerformer;
                    cue.songs.add(track);
                } else if (line.startsWith("TITLE ") && track != null) {
                    track.title = unquote(line.substring(6));
                } else if (line.startsWith("PERFORMER ")) {
                    if (track == null) albumPerformer = unquote(line.substring(10));
                    else track.performer = unquote(line.substring(10));
                } else if (line.startsWith("INDEX 01 ") && track != null) {
                    // The time is kept as text: "INDEX 01 03:12:45" gives "03:12:45".
                    track.indexBegin = line.substring(9).trim();
                }
            }
        } catch (IOException e) {
            // A read error or a failed charset check is only logged, and whatever tracks were
            // parsed so far are still returned.
            e.printStackTrace();
        }
        for (int i = 0; i + 1 < cue.songs.size(); i++) {
            // Example: with tracks starting at 00:00:00 and 04:10:00, the first gets an end of
            // 04:10:00, and the last track's end is never set.
            cue.songs.get(i).indexEnd = cue.songs.get(i + 1).indexBegin;
        }
        return cue;
    }

    /** UTF-8 unless the bytes are not valid UTF-8, then GBK, as CUE sheets are often written. */
    private static Charset charset(File file) throws IOException {
        // Samples at most the first 64 KiB (1 << 16 bytes), so a larger file is judged only on
        // that prefix.
        byte[] bytes = new byte[(int) Math.min(file.length(), 1 << 16)];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = in.read(bytes);
            try {
                // Only the n bytes actually read are decoded. The decoder from newDecoder reports
                // malformed input by throwing, and that is what selects GBK.
                Charset.forName("UTF-8").newDecoder().decode(java.nio.ByteBuffer.wrap(bytes, 0, Math.max(n, 0)));
                return Charset.forName("UTF-8");
            } catch (java.nio.charset.CharacterCodingException e) {
                return Charset.forName("GBK");
            }
        }
    }

    private static String unquote(String text) {
        text = text.trim();
        // Strips one pair of surrounding double quotes, so "Song" in quotes becomes Song; text
        // without the pair is returned trimmed.
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }
}
