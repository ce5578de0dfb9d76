package com.lorvivik.shanlingcontroller.music.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Asks Android for the audio focus while the player plays, and passes each change of focus to the
 * service's handler as AUDIO_FOCUS_CHANGE with the change in arg1.
 */
public class AudioAndFocusManager {
    private final AudioManager audioManager;
    private final Handler handler;
    private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            handler.obtainMessage(MusicPlayerService.AUDIO_FOCUS_CHANGE, focusChange, 0).sendToTarget();
        }
    };

    public AudioAndFocusManager(Context context, Handler handler) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = handler;
    }

    public boolean requestAudioFocus() {
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(listener);
    }
}
