/*
 * Plays an in-memory audio byte array through an Android MediaPlayer by writing the bytes to a
 * file under the player's asset directory and preparing that file asynchronously. Player callbacks
 * are passed to the base class hooks, which notify the owning LPAVSPlayer. The MediaPlayer is
 * created only in setAudio. Before that call, every control method does nothing and every query
 * returns 0 or false.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.audioplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.zentalia.lpvr.app.BaseCoreApplication;
import com.zentalia.lpvr.avslib.LPAVSPlayer;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @ClassName AvsPlayAudioItem
 */
public class AvsPlayAudioItem extends AvsPlayItem {
    private static final String TAG = "AvsPlayAudioItem";
    private String mCid;
    private byte[] mAudio;
    private MediaPlayer mMediaPlayer;
    public AvsPlayAudioItem(LPAVSPlayer lpavsPlayer, String token, String expectedPreviousToken, long startOffset, long progressReportDelayInMilliseconds, long progressReportIntervalInMilliseconds, String playBehavior) {
        super(lpavsPlayer, token, expectedPreviousToken, startOffset, progressReportDelayInMilliseconds, progressReportIntervalInMilliseconds, playBehavior);
    }

    public AvsPlayAudioItem(LPAVSPlayer lpavsPlayer, String token, String expectedPreviousToken, long startOffset, long progressReportDelayInMilliseconds, long progressReportIntervalInMilliseconds, String playBehavior, String mCid) {
        super(lpavsPlayer, token, expectedPreviousToken, startOffset, progressReportDelayInMilliseconds, progressReportIntervalInMilliseconds, playBehavior);
        this.mCid = mCid;
    }

    /**
     * Storing bytes here creates no MediaPlayer. Playback needs a later setAudio call.
     */
    public AvsPlayAudioItem(LPAVSPlayer lpavsPlayer, String token, String expectedPreviousToken, long startOffset, long progressReportDelayInMilliseconds, long progressReportIntervalInMilliseconds, String playBehavior, String mCid, byte[] mAudio) {
        super(lpavsPlayer, token, expectedPreviousToken, startOffset, progressReportDelayInMilliseconds, progressReportIntervalInMilliseconds, playBehavior);
        this.mCid = mCid;
        this.mAudio = mAudio;
    }

    public String getCid() {
        return mCid;
    }

    public byte[] getAudio() {
        return mAudio;
    }

    /**
     * Each call builds a fresh MediaPlayer, attaches all five listeners, writes the bytes to disk
     * and starts async preparation. Completion of that preparation reaches the LPAVSPlayer through
     * onPlayPrepared.
     */
    public void setAudio(byte[] mAudio) {
        this.mAudio = mAudio;
        mMediaPlayer = new MediaPlayer();
        // the wake mode
        mMediaPlayer.setWakeMode(BaseCoreApplication.mInstance.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // the stream type
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // set the audio complete
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        // set the audio prepared
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        // set the audio error
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        // set the information
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        // set the seek complete
        mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        // Any failure in creating the directory, writing the file or setting the source lands in
        // the catch. There it is reported as onPlayError(-10000, -10000), which flags a resource
        // error and releases the player.
        try {
            if(!mLPAVSPlayer.getPlayAssetPath().exists())
                mLPAVSPlayer.getPlayAssetPath().mkdirs();
            // The file name is the current time in milliseconds plus an .mp3 extension, placed in
            // the player's asset directory.
            File fileCache = new File(mLPAVSPlayer.getPlayAssetPath() , System.currentTimeMillis() + ".mp3");
            FileOutputStream fos=new FileOutputStream(fileCache);
            // The finally block closes the stream even when the write throws, before the exception
            // reaches the outer catch.
            try {
                fos.write(mAudio);
            } finally {
                fos.close();
            }
            mMediaPlayer.setDataSource(fileCache.getPath());
            // This returns at once. The prepared listener fires later and calls onPlayPrepared,
            // which notifies the LPAVSPlayer only the first time.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "AvsPlayAudioItem error = " + e.getMessage());
            onPlayError(-10000, -10000);
        }
    }

    @Override
    public void start() {
        if(mMediaPlayer!=null){
            mMediaPlayer.start();
        }
    }

    @Override
    public void stop() {
        // Stop runs only while playing, so a prepared player that has not started is left as it
        // is.
        if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
            mMediaPlayer.stop();
        }
    }

    @Override
    public void resetPlayer() {
        if(mMediaPlayer!=null){
            mMediaPlayer.reset();
        }
    }

    @Override
    public synchronized void releasePlayer() {
        // Release is skipped while audio is playing, so a caller must stop or pause first to free
        // the player.
        if(mMediaPlayer!=null&&!mMediaPlayer.isPlaying()){
            mMediaPlayer.release();
        }
    }

    @Override
    public void pause() {
        if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    @Override
    public void setVolume(float volume) {
        if(mMediaPlayer!=null){
            mMediaPlayer.setVolume(volume,volume);
        }
    }

    @Override
    public void seekTo(long offset) {
        if(mMediaPlayer!=null){
            // The offset is narrowed to int milliseconds, as MediaPlayer.seekTo expects.
            mMediaPlayer.seekTo((int) offset);
        }
    }

    @Override
    public long getDuration() {
        if(mMediaPlayer!=null){
            // The duration is in milliseconds as reported by MediaPlayer.
            return  mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if(mMediaPlayer!=null){
            return  mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if(mMediaPlayer!=null){
            return  mMediaPlayer.isPlaying();
        }
        return false;
    }


    /**
     * set audio complete
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onPlayCompletion();
        }
    };
    /**
     * set audio prepared
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            onPlayPrepared();
        }
    };
    /**
     * set audio error
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            onPlayError(what, extra);
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        }
    };
    /**
     * set information
     */
    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only buffering start and end are forwarded, and only reach the LPAVSPlayer if this
            // item is currently playing. Returning false leaves every info event unhandled.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    onBufferingStart();
                    break;
                }
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    onBufferingEnd();
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * set seek complete
     */
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener=new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Playback restarts after any completed seek, so seeking a paused item also resumes
            // it.
            PrintLogsUtil.e(TAG, "MediaPlayer onSeekComplete...");
            mp.start();
        }
    };
}
