/*
 * A Robolectric shadow of AudioManager that broadcasts a volume change only when the stored index
 * really moves. It keeps mute as a per-stream flag apart from that index, so unmuting gives back
 * the earlier volume.
 */
package host;

import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The phone's volumes, as Robolectric keeps them, with Android's part that it leaves out: a change
 * of a stream's volume is broadcast (VOLUME_CHANGED_ACTION), and a muted stream reports 0.
 */
@Implements(AudioManager.class)
public class Volume extends ShadowAudioManager {
    private final Set<Integer> muted = new HashSet<>();

    @Implementation
    @Override
    protected void setStreamVolume(int stream, int index, int flags) {
        // The before value is read through super, so a muted stream compares its real index rather
        // than 0.
        int before = super.getStreamVolume(stream);
        super.setStreamVolume(stream, index, flags);
        changed(stream, before);
    }

    @Implementation
    @Override
    protected void adjustStreamVolume(int stream, int direction, int flags) {
        // Mute directions only change the flag: the stored index is untouched and nothing is
        // broadcast.
        if (direction == AudioManager.ADJUST_MUTE || direction == AudioManager.ADJUST_UNMUTE || direction == AudioManager.ADJUST_TOGGLE_MUTE) {
            // A toggle mutes a stream that is unmuted and unmutes one that is muted.
            if (direction == AudioManager.ADJUST_MUTE || (direction == AudioManager.ADJUST_TOGGLE_MUTE && !muted.contains(stream))) muted.add(stream);
            else muted.remove(stream);
            return;
        }
        int before = super.getStreamVolume(stream);
        super.adjustStreamVolume(stream, direction, flags);
        changed(stream, before);
    }

    @Implementation
    protected boolean isStreamMute(int stream) {
        return muted.contains(stream);
    }

    @Implementation
    @Override
    protected int getStreamVolume(int stream) {
        // A muted stream reads 0 while its index is kept.
        return muted.contains(stream) ? 0 : super.getStreamVolume(stream);
    }

    private void changed(int stream, int before) {
        int now = super.getStreamVolume(stream);
        // No broadcast is sent when the index stays the same, e.g. when raising a stream that is
        // already at its maximum.
        if (now == before) return;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", now)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", before));
    }
}
