/*
 * Streams a remote audio item with ExoPlayer and tries a list of URLs in turn until one plays.
 * setUrls takes the first URL, builds a fresh player and prepares a media source. Data for that
 * source flows from HTTP through a read-only disk cache into the extractor. start, pause, stop,
 * seekTo and setVolume then drive that player, and each does nothing while it is null.
 * PlayerEventListener turns player state changes into AvsPlayItem callbacks and, on error, either
 * prepares the same URL again or moves to the next one; releasePlayer frees the player and deletes
 * this item's cache folder.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.audioplayer;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.zentalia.lpvr.app.BaseCoreApplication;
import com.zentalia.lpvr.avslib.LPAVSPlayer;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.File;
import java.util.List;

public class AvsPlayRemoteItem extends AvsPlayItem {
    private static final String TAG = "AvsPlayRemoteItem";
    /**
     * Remaining fallback URLs. setUrls removes from the front of this same list object, so the
     * caller's list also shrinks as URLs are tried.
     */
    private List<String> mUrls;

    private SimpleExoPlayer mSimpleExoPlayer;
    private ExoDatabaseProvider databaseProvider;
    private File downloadDirectory;
    /**
     * Created lazily by getDownloadCache and released and deleted by releasePlayer. Every data
     * source factory this item builds shares it.
     */
    private SimpleCache downloadCache;
    /**
     * Timestamped subfolder that holds this item's cache, remembered so releasePlayer can delete
     * it.
     */
    private File downloadContentDirectory;
    /**
     * Wall-clock milliseconds set by updateLiveStartTime, used as the base for the live position
     * reported by getCurrentPosition.
     */
    private long mLiveStartTime;
    /**
     * URL now prepared. It is prepared again after a live-window error, and isSiriusXM checks it.
     */
    private String mCurrentUrl;

    public AvsPlayRemoteItem(LPAVSPlayer player, String header, String payload, long offset, long voiceIndex, long voiceCount, String playloadId) {
        super(player, header, payload, offset, voiceIndex, voiceCount, playloadId);
    }

    public List<String> getUrl() {
        return mUrls;
    }

    /**
     * True only for a non-empty current URL that contains that host fragment. Such streams report
     * zero duration, so getCurrentPosition treats them as live.
     */
    private boolean isSiriusXM(){
        return !TextUtils.isEmpty(mCurrentUrl) && mCurrentUrl.contains(".siriusxm.com");
    }

    public void setUrls(List<String> urls) {
        mUrls = urls;
        // An empty list leaves nothing to try, so the failure is reported at once and no player is
        // built.
        if(mUrls.isEmpty()){
            onPlayError(-10000, -10000);
            return;
        }
        try {
            //Create Player
            mSimpleExoPlayer = new SimpleExoPlayer.Builder(BaseCoreApplication.mInstance.getApplicationContext()).build();
            mSimpleExoPlayer.addListener(new PlayerEventListener());
            // This sets ExoPlayer's log level for the whole process, not just for this player.
            Log.setLogLevel(Log.LOG_LEVEL_ERROR);
            mCurrentUrl = mUrls.remove(0);
                PrintLogsUtil.e(TAG, "play url = "+ mCurrentUrl);
                // prepare only loads the source, and audio is heard only after start sets
                // playWhenReady. Any exception here, including the unsupported-type one from
                // buildMediaSource, is only logged, and no error callback is made.
                mSimpleExoPlayer.prepare(buildMediaSource(Uri.parse(mCurrentUrl)));
        } catch (Exception e) {
            e.printStackTrace();
           PrintLogsUtil.e(TAG, "setUrls error = "+e.getMessage());
        }
    }


    private MediaSource buildMediaSource(Uri uri) {
        // inferContentType reads the URI path extension. For example, a path ending ".m3u8" gives
        // HLS and ".mpd" gives DASH, while a plain ".mp3" falls to the progressive case.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(buildDataSourceFactory()).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private DataSource.Factory buildDataSourceFactory() {
        // Wraps the HTTP factory so that file and content URIs are also handled, then layers the
        // shared cache on top.
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(BaseCoreApplication.mInstance.getApplicationContext(), buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /**
     * synchronized so that concurrent callers cannot create two SimpleCache instances. The
     * millisecond timestamp gives each item its own folder, because a SimpleCache folder can be
     * held by only one instance at a time.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            downloadContentDirectory = new File(getDownloadDirectory(), String.valueOf(System.currentTimeMillis()));
            // NoOpCacheEvictor never removes entries, so the folder grows for the life of the item
            // until releasePlayer deletes it.
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            // The same provider is later passed to SimpleCache.delete, so the cache's index rows
            // are removed along with its files.
            databaseProvider = new ExoDatabaseProvider(BaseCoreApplication.mInstance.getApplicationContext());
        }
        return databaseProvider;
    }

    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // Returns null when shared external storage is unavailable, hence the fallback to
            // internal app storage.
            downloadDirectory = BaseCoreApplication.mInstance.getApplicationContext().getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory =BaseCoreApplication.mInstance.getApplicationContext(). getFilesDir();
            }
        }
        return downloadDirectory;
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Connect and read timeouts are 8000 ms each and there is no transfer listener. The final
        // true lets redirects cross between http and https.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(BaseCoreApplication.mInstance.getApplicationContext(), "btsmart"), null, 8000, 8000, true);
    }

    private CacheDataSourceFactory buildReadOnlyCacheDataSource(DataSource.Factory upstreamFactory, Cache cache) {
        // Cache reads go through FileDataSourceFactory, and the null sink factory means nothing is
        // ever written, so the cache is read-only. FLAG_IGNORE_CACHE_ON_ERROR makes a cache read
        // error bypass the cache and use the network for the rest of that request.
        return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSourceFactory(), null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    @Override
    public void start() {
        try {
            if(mSimpleExoPlayer != null){
                // Sound begins only when the player reaches READY, and the listener reports
                // buffering and readiness on the way.
                mSimpleExoPlayer.setPlayWhenReady(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "start error = "+e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            // stop and pause both only clear playWhenReady. The source stays prepared and the
            // position is kept, so start resumes from the same place.
            if (mSimpleExoPlayer != null && mSimpleExoPlayer.getPlayWhenReady()) {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "stop error = "+e.getMessage());
        }
    }

    @Override
    public synchronized void releasePlayer() {
        try {
            if (mSimpleExoPlayer != null) {
                PrintLogsUtil.e(TAG, "releasePlayer...");
                mSimpleExoPlayer.release();
                mSimpleExoPlayer = null;
                System.gc();
            }
            if (downloadCache != null) {
                // The cache must be released before SimpleCache.delete, which removes the folder's
                // files and its index entries in the database.
                downloadCache.release();
                downloadCache = null;
                SimpleCache.delete(downloadContentDirectory, databaseProvider);
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "releasePlayer error = "+e.getMessage());
        }
    }

    @Override
    public void pause() {
        try {
            if (mSimpleExoPlayer != null && mSimpleExoPlayer.getPlayWhenReady()) {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "pause error = "+e.getMessage());
        }
    }

    @Override
    public void setVolume(float value) {
        try {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.setVolume(value);
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "setVolume error = "+e.getMessage());
        }
    }

    @Override
    public void seekTo(long time) {
        try {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer.seekTo(time);
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "seekTo error = "+e.getMessage());
        }
    }

    @Override
    public long getDuration() {
        try {
            if (mSimpleExoPlayer != null) {
                // Zero marks the stream as live for getCurrentPosition. Otherwise ExoPlayer
                // returns C.TIME_UNSET, a negative value, until the duration is known, and
                // getCurrentPosition also treats that as live.
                return isSiriusXM() ? 0 : mSimpleExoPlayer.getDuration();
            }
        }catch (Exception e){
            e.printStackTrace();
           PrintLogsUtil.e(TAG, "getDuration error = "+e.getMessage());
        }
        return 0;
    }

    @Override
    public void resetPlayer() {

    }

    public void updateLiveStartTime() {
        mLiveStartTime = System.currentTimeMillis();
    }

    @Override
    public long getCurrentPosition() {
        // A positive duration means a seekable item, and the player's own position is returned.
        // Otherwise the result is wall-clock time elapsed since updateLiveStartTime. For example,
        // a start of 1,000,000 ms and a query at 1,045,000 ms gives 45,000.
        if(getDuration() > 0){
            try {
                if (mSimpleExoPlayer != null) {
                    return mSimpleExoPlayer.getCurrentPosition();
                }
            }catch (Exception e){
                e.printStackTrace();
                PrintLogsUtil.e(TAG, "getDuration error = "+e.getMessage());
            }
            return 0;
        }
        return System.currentTimeMillis() - mLiveStartTime;
    }

    @Override
    public boolean isPlaying() {
        try {
            if (mSimpleExoPlayer != null) {
                // Reflects the wish to play, not audible output, so it is also true while
                // buffering.
                return mSimpleExoPlayer.getPlayWhenReady();
            }
        }catch (Exception e){
            e.printStackTrace();
            PrintLogsUtil.e(TAG, "isPlaying error = "+e.getMessage());
        }
        return false;
    }

    /**
     * Turns ExoPlayer state changes and errors into AvsPlayItem callbacks and drives the URL
     * fallback.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
           PrintLogsUtil.e(TAG, "onPlayerStateChanged : playWhenReady = " + playWhenReady + " playbackState = " + playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    // Buffering is reported only while playback is wanted, so buffering in a
                    // paused player is ignored.
                    if (playWhenReady) {
                        try {
                            onBufferingStart();
                        }catch (Exception e){
                            e.printStackTrace();
                            PrintLogsUtil.e(TAG, "STATE_BUFFERING error = "+e.getMessage());
                        }
                    }
                    break;
                case Player.STATE_READY:
                    // Runs on every READY notification. That notification also fires when
                    // playWhenReady toggles while ready, so onPlayPrepared may run several times
                    // for one item.
                    onPlayPrepared();
                    if (playWhenReady) {
                        onBufferingEnd();
                    }
                    break;
                case Player.STATE_ENDED:
                    // Completion is reported only if playback was wanted when the end was reached.
                    if (playWhenReady) {
                        onPlayCompletion();
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.printStackTrace();
            PrintLogsUtil.e(TAG, "onPlayerError = " + error.getMessage());
            // Falling behind a live stream's window is detected from the message text. Recovery
            // prepares the same URL again, which restarts at the default position of the live
            // window.
            if ("com.google.android.exoplayer2.source.BehindLiveWindowException".equalsIgnoreCase(error.getMessage())
                    && mSimpleExoPlayer != null) {
                mSimpleExoPlayer.prepare(buildMediaSource(Uri.parse(mCurrentUrl)));
                return;
            }
            // With URLs [A, B, C], setUrls plays A and leaves [B, C]. An error moves to B and
            // leaves [C], the next moves to C and leaves [], and a further error reaches
            // onPlayError.
            if(!mUrls.isEmpty()){
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.release();
                }
                setUrls(mUrls);
                return;
            }
            onPlayError(-10000, -10000);
        }
    }
}
