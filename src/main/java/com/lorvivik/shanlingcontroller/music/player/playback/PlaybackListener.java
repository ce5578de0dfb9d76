/*
 * Callbacks through which a player reports track completion, errors, readiness and buffering
 * percentage.
 */
package com.lorvivik.shanlingcontroller.music.player.playback;

import android.media.MediaPlayer;

public interface PlaybackListener {
  void onCompletionNext();
  void onCompletionEnd();
  void onError();
  void onPrepared();
  void onBufferingUpdate(MediaPlayer mp, int percent);
}
