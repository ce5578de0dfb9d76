package com.zentalia.lpvr.lpvrbean.interfaces.audioplayer;

import com.zentalia.lpvr.avslib.LPAVSPlayer;
import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/**
 * @ClassName AvsPlayItem
 */
public abstract class AvsPlayItem extends AvsItem {
    private static final String TAG = "AvsPlayItem";
    private String expectedPreviousToken;
    private long mStartOffset;
    private String mPlayBehavior;
    private long mProgressReportDelayInMilliseconds;
    private long mProgressReportIntervalInMilliseconds;
    // Started
    private boolean isStarted;
    // Resume
    private boolean isResume;
    // Stop
    private boolean isStop;
    // Resume time
    private long mResumeTime;
    // Prepared
    private boolean isPrepared;
    // Currently playing
    private boolean isCurrentPlaying;
    // Resource error
    private boolean isResourceError;
    // Player that this item reports to
    protected LPAVSPlayer mLPAVSPlayer;

    /**
     * A negative start offset is stored as 0. lpavsPlayer may be null, and every callback below
     * checks for that.
     */
    public AvsPlayItem(LPAVSPlayer lpavsPlayer, String token, String expectedPreviousToken, long startOffset, long progressReportDelayInMilliseconds, long progressReportIntervalInMilliseconds, String playBehavior) {
        super(token);
        this.mLPAVSPlayer = lpavsPlayer;
        // set the expected previous token
        this.expectedPreviousToken = expectedPreviousToken;
        // set the start offset
        this.mStartOffset = startOffset >= 0 ? startOffset : 0;
        // set the play behavior
        this.mPlayBehavior = playBehavior;
        // set the progress report delay in milliseconds
        this.mProgressReportDelayInMilliseconds = progressReportDelayInMilliseconds;
        // set the progress report interval in milliseconds
        this.mProgressReportIntervalInMilliseconds = progressReportIntervalInMilliseconds;
    }

    /**
     * set the expected previous token
     */
    public void setExpectedPreviousToken(String expectedPreviousToken)
    {
        this.expectedPreviousToken = expectedPreviousToken;
    }
    /**
     *  is resource error
     */
    public boolean isResourceError() {
        return isResourceError;
    }
    /**
     * get the expected PreviousToken
     */
    public String getExpectedPreviousToken() {
        return expectedPreviousToken;
    }
    /**
     * set the offset
     */
    public void setStartOffset(long startOffset){
        // Unlike the constructor, this does not clamp negative offsets.
        this.mStartOffset = startOffset;
    }
    /**
     * get the start offset
     */
    public long getStartOffset() {
        return mStartOffset;
    }
    /**
     * get the play behavior
     */
    public String getPlayBehavior() {
        return mPlayBehavior;
    }
    /**
     * set the progress report delay in milliseconds
     */
    public void setProgressReportDelayInMilliseconds(long progressReportDelayInMilliseconds) {
        this.mProgressReportDelayInMilliseconds = progressReportDelayInMilliseconds;
    }
    /**
     * get the progress report delay in milliseconds
     */
    public long getProgressReportDelayInMilliseconds() {
        return mProgressReportDelayInMilliseconds;
    }
    /**
     * set the progress report interval
     */
    public void setProgressReportIntervalInMilliseconds(long progressReportIntervalInMilliseconds) {
        this.mProgressReportIntervalInMilliseconds = progressReportIntervalInMilliseconds;
    }
    /**
     * get the progress report interval in milliseconds
     */
    public long getProgressReportIntervalInMilliseconds() {
        return mProgressReportIntervalInMilliseconds;
    }
    /**
     * set the started
     */
    public void setStarted(boolean started) {
        isStarted = started;
    }
    /**
     * is started
     */
    public boolean isStarted() {
        return isStarted;
    }
    /**
     * set the resume
     */
    public void setResume(boolean resume) {
        isResume = resume;
    }
    /**
     * whether the player is resumed play,
     */
    public boolean isResume() {
        return isResume;
    }
    /**
     * set the stop
     */
    public void setStop(boolean stop) {
        isStop = stop;
    }
    /**
     * whether the player is stopped
     */
    public boolean isStop() {
        return isStop;
    }
    /**
     * set the resume time
     */
    public void setResumeTime(long resumeTime){
        this.mResumeTime = resumeTime;
    }
    /**
     * get the resume time
     */
    public long getResumeTime() {
        return mResumeTime;
    }
    /**
     * whether the item is prepared
     */
    public boolean isPrepared() {
        return isPrepared;
    }
    /**
     * set whether this item is currently playing
     */
    public void setCurrentPlaying(boolean currentPlaying) {
        isCurrentPlaying = currentPlaying;
    }
    /**
     * whether this item is currently playing
     */
    public boolean isCurrentPlaying() {
        return isCurrentPlaying;
    }

    /**
     * start of play
     */
    public abstract void start();

    /**
     * stop of play
     */
    public abstract void stop();

    /**
     * reset of play
     */
    public abstract void resetPlayer();

    /**
     * release the play player
     */
    public abstract void releasePlayer();

    /**
     * pause the player
     */
    public abstract void pause();

    /**
     * set the volume
     */
    public abstract void setVolume(float volume);

    /**
     * seek to the offset
     */
    public abstract void seekTo(long offset);

    /**
     * get the duration
     */
    public abstract long getDuration();

    /**
     * get the current position
     */
    public abstract long getCurrentPosition();

    /**
     * whether the player is playing
     */
    public abstract boolean isPlaying();
    /**
     * compare token, ignoring case
     */
    public boolean equals(AvsPlayItem avsPlayItem){
        // This overloads Object.equals rather than overriding it, so collections and calls typed
        // as Object still compare by identity. A null argument gives false.
        return avsPlayItem!=null&&avsPlayItem.getToken().equalsIgnoreCase(token);
    }

    /**
     * reset the playback state
     */
    public void resetData() {
        // clear started
        this.isStarted = false;
        // clear resume
        this.isResume = false;
        // clear stop
        this.isStop = false;
        // clear prepared
        this.isPrepared = false;
        // clear currently playing
        isCurrentPlaying = false;
    }

    /**
     * player is prepared
     */
    protected void onPlayPrepared() {
        if (mLPAVSPlayer != null) {
            // The player hears about preparation at most once per item, until resetData clears the
            // flag.
            if (!isPrepared) {
                // set the prepared
                isPrepared = true;
                // notify the player that the content is prepared
                mLPAVSPlayer.contentPrepared(this);
            }
        }
    }

    /**
     * the player is complete
     */
    protected void onPlayCompletion() {
        // Completion and buffering events reach the player only from the item marked as currently
        // playing; other items stay silent.
        if (mLPAVSPlayer != null && isCurrentPlaying) {
            mLPAVSPlayer.onPlayCompletion();
        }
    }

    /**
     * the player is errors
     */
    protected void onPlayError(int what, int extra) {
        // The error flag is set and the player released before anyone is told, so
        // isResourceError() is already true when the player reacts.
        isResourceError = true;
        releasePlayer();
        if (mLPAVSPlayer != null) {
            if (isCurrentPlaying) {
                mLPAVSPlayer.onPlayError(what, extra);
            }else{
                // An item that is not playing yet is reported through the prepared path instead,
                // unless it was already prepared. The player can tell that it failed from
                // isResourceError().
                onPlayPrepared();
            }
        }
    }

    /**
     * buffer start
     */
    protected void onBufferingStart() {
        // Same current-item rule as for completion.
        if (mLPAVSPlayer != null && isCurrentPlaying) {
            mLPAVSPlayer.onBufferingStart();
        }
    }

    /**
     * buffer end
     */
    protected void onBufferingEnd() {
        if (mLPAVSPlayer != null && isCurrentPlaying) {
            mLPAVSPlayer.onBufferingEnd();
        }
    }
}
