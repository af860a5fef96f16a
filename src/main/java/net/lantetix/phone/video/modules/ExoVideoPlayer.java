/*
 * Wraps one ExoPlayer instance together with an optional Google Cast session, so callers drive
 * local and remote playback through one object. The constructor builds a track selector and a data
 * source factory, which is cached or not depending on cacheType. It then builds a
 * MediaSourceBuilder and the player, and attaches internal listeners that turn ExoPlayer callbacks
 * into PlayerEventListener and VideoSurfaceListener events, dropping repeated states and mapping
 * errors to integer codes. Cast state lives in castSession and remoteMediaClient, which
 * SessionManagerListenerImpl refreshes. play, pause and seek forward to the remote client when
 * both are set and always act on the local player too. release() detaches the listeners and
 * releases the player.
 */
package net.lantetix.phone.video.modules;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.concurrent.CopyOnWriteArrayList;

import net.lantetix.phone.helper.CacheDirUtils;
import net.lantetix.phone.mvp.provider.CacheDataSourceProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.CastUtil;
import net.lantetix.phone.util.Logger;

/**
 * A helper class to ease the play state management on ExoPlayer
 */
public class ExoVideoPlayer {
    private static final String TAG = "c";
    private final SimpleExoPlayer player;
    private com.google.android.exoplayer2.util.EventLogger eventLogger;
    private MediaSourceBuilder mediaSourceBuilder;
    /**
     * Copy-on-write lists let the dispatch loops keep iterating while a listener adds or removes
     * itself inside a callback; each loop walks the snapshot taken when it started.
     */
    private CopyOnWriteArrayList<PlayerEventListener> playerListeners;
    private CopyOnWriteArrayList<VideoSurfaceListener> surfaceListeners;
    private CastListener castListener;
    /**
     * Set only when cacheType is non-zero; otherwise it stays null, and it is read only by
     * cacheListener's log line, which is registered only in that same case.
     */
    private String cacheDirPath;
    private SessionManager sessionManager;
    /**
     * Both cast fields are null until updateCastSession captures a session; isCastActive() needs
     * both non-null, while isCasting() checks only castSession and its isConnected().
     */
    private com.google.android.gms.cast.framework.CastSession castSession;
    private com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient;
    /**
     * One instance is shared by every ExoVideoPlayer in the process. The constructor hands it both
     * to the track selection and to whichever data source factory it builds, so all players feed
     * the same object.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * cacheType 0 reads straight from the upstream factory; any other value builds a cache in the
     * directory CacheDirUtils returns for that type. cacheListener, playerEventListener,
     * videoSizeListener and sessionListener are declared further down but are already assigned
     * here, because Java runs instance field initializers before the constructor body.
     */
    public ExoVideoPlayer(Context context, int cacheType) {
        playerListeners = new CopyOnWriteArrayList<>();
        surfaceListeners = new CopyOnWriteArrayList<>();

        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(BANDWIDTH_METER));
        eventLogger = new com.google.android.exoplayer2.util.EventLogger(trackSelector);
        CacheDataSourceProvider cacheDataSourceFactory = ProviderRegistry.INSTANCE.getDataSourceFactory();
        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
        if (cacheType == 0) {
            dataSourceFactory = cacheDataSourceFactory.createUpstreamFactory(BANDWIDTH_METER);
        } else {
            cacheDirPath = CacheDirUtils.getPlayerCacheDirPath(context, cacheType);
            dataSourceFactory = cacheDataSourceFactory.createCacheDataSource(cacheDirPath,
                    104857600, BANDWIDTH_METER, cacheListener);
        }
        this.mediaSourceBuilder = new MediaSourceBuilder(dataSourceFactory, eventLogger);

        player = ExoPlayerFactory.newSimpleInstance(new com.google.android.exoplayer2.DefaultRenderersFactory(context), trackSelector,
                new com.google.android.exoplayer2.DefaultLoadControl());
        // release() removes these same four listener objects. If one side
        // changes, the other must match, or the player keeps a reference to this instance.
        player.addListener(playerEventListener);
        player.addAudioDebugListener(eventLogger);
        player.addVideoDebugListener(videoSizeListener);
        player.addMetadataOutput(eventLogger);
        // Cast setup runs last and may call notifyCastListener, but castListener is still null
        // during construction, so listeners first hear the state when setCastListener is called.
        setupCast(context);
    }

    /**
     * Same as cacheType 0: no disk cache, data comes straight from the upstream factory.
     */
    public ExoVideoPlayer(Context context) {
        this(context, 0);
    }

    private VideoItem videoItem;

    /**
     * When a remote client already exists, the new item is loaded on the receiver at once;
     * buildMediaInfo dereferences videoItem, so item must not be null in that case.
     */
    public void setVideoItem(VideoItem item) {
        this.videoItem = item;
        if (remoteMediaClient != null) {
            remoteMediaClient.load(buildMediaInfo());
        }
    }

    /**
     * Replays the current connection state to the new listener right away, so a listener attached
     * after a session started still gets onCastConnected.
     */
    public void setCastListener(CastListener listener) {
        this.castListener = listener;
        notifyCastListener(castSession != null && castSession.isConnected());
    }

    public boolean isCasting() {
        return castSession != null && castSession.isConnected();
    }

    /** Session manager listener. */
    private class SessionManagerListenerImpl implements SessionManagerListener<Session> {
        /**
         * Started and resumed sessions refresh the cast fields and report connected; ended,
         * resume-failed and suspended sessions clear both fields and report disconnected; the
         * starting, resuming and ending callbacks change nothing.
         */
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            updateCastSession(true);
            notifyCastListener(true);
        }

        @Override
        public void onSessionStarting(Session session) {
            // do nothing
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            updateCastSession(true);
            notifyCastListener(false);
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            updateCastSession(false);
            notifyCastListener(false);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            updateCastSession(true);
            notifyCastListener(true);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            // do nothing
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            updateCastSession(false);
            notifyCastListener(false);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            updateCastSession(false);
            notifyCastListener(false);
        }

        @Override
        public void onSessionEnding(Session session) {
            // do nothing
        }
    }

    /** callbacks for cast connection changes */
    public interface CastListener {
        void onCastConnected();

        void onCastDisconnected();
    }

    /**
     * Held in a field so release() can unregister exactly the object that setupCast registered.
     */
    private final SessionManagerListener<Session> sessionListener = new SessionManagerListenerImpl();

    /**
     * Without a CastContext the method returns early and sessionManager stays null, which turns
     * updateCastSession into a no-op and keeps every cast path inactive for this player.
     */
    private void setupCast(Context context) {
        CastUtil castHelper = CastUtil.INSTANCE;
        com.google.android.gms.cast.framework.CastContext castContext = castHelper.getCastContext(context);
        if (castContext == null) {
            return;
        }
        sessionManager = castContext.getSessionManager();
        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(sessionListener);
            // Picks up a session that was already connected before this player was created.
            updateCastSession(true);
            notifyCastListener(castSession != null && castSession.isConnected());
        }
    }

    /**
     * Builds the Cast request from videoItem's URL and its getTitle() value. videoType 1 gets
     * stream type 2 with no duration; every other type gets stream type 1 plus a duration taken
     * from getViewCount().
     */
    private MediaInfo buildMediaInfo() {
        com.google.android.gms.cast.MediaMetadata movieMetadata = new com.google.android.gms.cast.MediaMetadata(1);
        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", videoItem.getTitle());
        MediaInfo.Builder builder = new MediaInfo.Builder(videoItem.getUrl())
                .setMetadata(movieMetadata);
        if (videoItem.getVideoType() == 1) {
            builder.setStreamType(2);
        } else {
            builder.setStreamType(1)
                    .setStreamDuration(videoItem.getViewCount());
        }
        return builder.build();
    }

    /** callbacks for the video playback */
    public interface VideoSurfaceListener {
        /** called when the video's frame ratio changes */
        void onVideoSizeChanged(float videoRatio);

        /** called when the first frame of the video is rendered to the surface */
        void onRenderedFirstFrame(Surface surface);
    }

    private final VideoRendererEventListener videoSizeListener = new VideoRendererEventListener() {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Display aspect is width times pixel aspect over height. For example, 1280x720 with
            // pixelWidthHeightRatio 1 gives about 1.78, and 1440x1080 with 1.333 also gives about
            // 1.78. A zero height yields 1 instead of a division by zero.
            float videoRatio = videoHeight == 0 ? 1 : (float) videoWidth * pixelWidthHeightRatio / videoHeight;
            Logger.logDebug(TAG, "[onVideoSizeChanged] w: ", videoWidth, ", h: ", videoHeight, ", ratio: ", videoRatio);
            for (VideoSurfaceListener listener : surfaceListeners) {
                listener.onVideoSizeChanged(videoRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Logger.logDebug(TAG, "[onRenderedFirstFrame]");
            for (VideoSurfaceListener listener : surfaceListeners) {
                listener.onRenderedFirstFrame(surface);
            }
        }

        @Override
        public void onDroppedFrames(int droppedFrames, long elapsedMs) {
            // do nothing
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            // do nothing
        }

        @Override
        public void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
            // do nothing
        }

        @Override
        public void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
            // do nothing
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            // do nothing
        }
    };

    /** a proxy that turn exoplayer's callbacks into events */
    private final Player.EventListener playerEventListener = new Player.DefaultEventListener() {
        // Last pair forwarded to listeners, starting at (false, 1); because identical pairs are
        // dropped, an initial report of (false, 1) from ExoPlayer is never forwarded.
        private int playbackState = 1;
        private boolean playWhenReady = false;

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            int windowCount = timeline.getWindowCount();
            int periodCount = timeline.getPeriodCount();
            // Timelines with no window or no period are not forwarded, so listeners only ever
            // receive timelines with at least one of each.
            if (windowCount == 0 || periodCount == 0) {
                return;
            }
            Logger.logDebug(TAG, "[onTimelineChanged] window: ", player.getCurrentWindowIndex(), ", period: ",
                    player.getCurrentPeriodIndex(), ", ", hashCode());
            for (PlayerEventListener listener : playerListeners) {
                // A null check is needed because addPlayerListener accepts null once:
                // contains(null) is false the first time.
                if (listener != null) {
                    listener.onTimelineChanged(timeline, manifest);
                }
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            // Empty track group arrays are not forwarded; the listener callback carries no
            // arguments, only the fact that tracks changed.
            if (trackGroups.length == 0) {
                return;
            }
            for (PlayerEventListener listener : playerListeners) {
                if (listener != null) {
                    listener.onTracksChanged();
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Logger.logDebug(TAG, "[onLoadingChanged] ", isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.logDebug(TAG, "[onPlayerStateChanged] playWhenReady: ", playWhenReady,
                    ", playbackState: ", playbackState, ", ", hashCode());
            // Example: (true, 3) followed by another (true, 3) sends one event, while (true, 3)
            // then (false, 3) sends two.
            if (this.playWhenReady == playWhenReady && this.playbackState == playbackState) {
                return;
            }
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;

            for (PlayerEventListener listener : playerListeners) {
                if (listener != null) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int repeatMode) {
            // do nothing
        }

        @Override
        public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
            Logger.logWarn(TAG, "[onPlayerError] ", error.type, ", ", error.rendererIndex, ", ", error.getCause());
            // Listeners receive only the integer from toErrorCode; the exception itself goes only
            // to the log.
            notifyPlayerError(toErrorCode(error));
        }

        // For type 0 it walks the source exception and its cause chain until a known class
        // matches: InvalidResponseCodeException gives 302 and is tested before its superclass
        // HttpDataSourceException, which gives 300. BehindLiveWindowException gives 301 and
        // ParserException gives 303. Type 1 always gives 100. Type 2, any other type and an
        // unmatched chain all end at 200.
        private int toErrorCode(com.google.android.exoplayer2.ExoPlaybackException error) {
            int errorCode = 0;
            if (error.type == 0) {
                Throwable err = error.getSourceException();
                // Example: an IOException whose cause is a ParserException is logged, fails every
                // test, moves to its cause and stops with 303. A chain of only unknown classes
                // ends at null with 0, which becomes 200 below.
                while (err != null) {
                    final String NAME = err.getClass().getSimpleName();
                    Logger.logError(TAG, "[getException] SOURCE: ", NAME, " -> ", err);
                    if (err instanceof HttpDataSource.InvalidResponseCodeException) {
                        errorCode = 302;
                    } else if (err instanceof HttpDataSource.HttpDataSourceException) {
                        errorCode = 300;
                    } else if (err instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                        errorCode = 301;
                    } else if (err instanceof ParserException) {
                        errorCode = 303;
                    }
                    if (errorCode != 0) {
                        break;
                    }
                    err = err.getCause();
                }
            } else if (error.type == 1) {
                Exception err = error.getRendererException();
                Logger.logError(TAG, "[getException] RENDERER: ", err.getClass().getSimpleName(), " -> ", err);
                errorCode = 100;
            } else if (error.type == 2) {
                RuntimeException err = error.getUnexpectedException();
                Logger.logError(TAG, "[getException] UNEXPECTED: ", err.getClass().getSimpleName(), " -> ", err);
            }
            if (errorCode == 0) {
                errorCode = 200;
            }
            return errorCode;
        }

        @Override
        public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
            Logger.logDebug(TAG, "[onPlaybackParametersChanged] playbackParameters: ", playbackParameters);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            super.onRepeatModeChanged(repeatMode);
            for (PlayerEventListener listener : playerListeners) {
                if (listener != null) {
                    listener.onRepeatModeChanged(repeatMode);
                }
            }
        }
    };

    /** interface for outputting player events */
    public interface PlayerEventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(int errorCode);

        void onRepeatModeChanged(int repeatMode);
    }

    /** logs reads from the cache */
    private final com.google.android.exoplayer2.upstream.cache.CacheDataSource.EventListener cacheListener = new com.google.android.exoplayer2.upstream.cache.CacheDataSource.EventListener() {
        @Override
        public void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead) {
            Logger.logDebug(TAG, "[onCachedBytesRead] cacheSizeBytes: ", cacheSizeBytes, ", cachedBytesRead: ", cachedBytesRead, ", cacheDirPath: ", cacheDirPath);
        }
    };

    public void setVideoTextureView(TextureView v) {
        player.setVideoTextureView(v);
    }

    /**
     * sourceTypeFlag is passed through unchanged; VideoModule supplies the item's content type
     * here.
     */
    public com.google.android.exoplayer2.source.MediaSource createMediaSource(Uri uri, int sourceTypeFlag) {
        return mediaSourceBuilder.createMediaSource(uri, sourceTypeFlag);
    }

    public com.google.android.exoplayer2.source.MediaSource createAdMediaSource(com.google.android.exoplayer2.source.MediaSource videoMediaSource,
            com.google.android.exoplayer2.ext.ima.ImaAdsLoader adsLoader, ViewGroup adUiViewGroup) {
        return mediaSourceBuilder.createAdsMediaSource(videoMediaSource, adsLoader, adUiViewGroup);
    }

    public void setRepeatMode(int repeatMode) {
        player.setRepeatMode(repeatMode);
    }

    /**
     * Public so VideoModule can push its own state value through the same listeners that receive
     * codes mapped from ExoPlayer errors.
     */
    public void notifyPlayerError(int errorType) {
        for (PlayerEventListener listener : playerListeners) {
            if (listener != null) {
                listener.onPlayerError(errorType);
            }
        }
    }

    /**
     * Registering an equal listener twice has no effect. A null listener can be added once; player
     * event dispatch then skips it.
     */
    public void addPlayerListener(PlayerEventListener listener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void removePlayerListener(PlayerEventListener listener) {
        if (playerListeners.contains(listener)) {
            playerListeners.remove(listener);
        }
    }

    public void addSurfaceListener(VideoSurfaceListener listener) {
        if (!surfaceListeners.contains(listener)) {
            surfaceListeners.add(listener);
        }
    }

    public void removeSurfaceListener(VideoSurfaceListener listener) {
        if (surfaceListeners.contains(listener)) {
            surfaceListeners.remove(listener);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void prepare(com.google.android.exoplayer2.source.MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        player.prepare(mediaSource, resetPosition, resetState);
    }

    /**
     * While casting, the receiver is told to play, and the local player's playWhenReady is set in
     * every case.
     */
    public void play() {
        if (isCastActive()) {
            remoteMediaClient.play();
        }
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (isCastActive()) {
            remoteMediaClient.pause();
        }
        player.setPlayWhenReady(false);
    }

    public void stop() {
        player.stop();
    }

    /**
     * Listener lists are cleared first, so no callbacks reach callers while the player shuts down.
     * Afterwards remoteMediaClient is null, so isCastActive() returns false even though
     * castSession is left as it was.
     */
    public void release() {
        playerListeners.clear();
        surfaceListeners.clear();
        player.removeListener(playerEventListener);
        player.removeAudioDebugListener(eventLogger);
        player.removeVideoDebugListener(videoSizeListener);
        player.removeMetadataOutput(eventLogger);
        player.release();
        castListener = null;
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
            remoteMediaClient = null;
        }
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionListener);
        }
    }

    /**
     * Unmuting sets volume 1, not whatever level was set before muting.
     */
    public void setMuted(boolean muted) {
        final float volume = muted ? 0f : 1f;
        player.setVolume(volume);
    }

    /**
     * @return the duration, or -9223372036854775807 if it could not be read
     */
    public long getDuration() {
        // Only NullPointerException is caught and turned into the sentinel; any other exception
        // from the player propagates.
        long duration;
        try {
            duration = player.getDuration();
        } catch (NullPointerException e) {
            Logger.logDebug(TAG, e, "[ExoPlayer][getDuration]");
            duration = -9223372036854775807L;
        }
        return duration;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Falls back to 0 when the player throws NullPointerException.
     */
    public int getBufferedPercentage() {
        int percentage = 0;
        try {
            percentage = player.getBufferedPercentage();
        } catch (NullPointerException e) {
            Logger.logDebug(TAG, e, "[ExoPlayer][getBufferedPercentage]");
        }
        return percentage;
    }

    public void seekTo(long timeMillis) {
        // Keeps the current window and changes only the position within it.
        seekTo(player.getCurrentWindowIndex(), timeMillis);
    }

    public void seekTo(int windowIndex, long timeMillis) {
        // The remote seek is sent before the local seek. The local seek runs even when
        // isLoading() is true.
        if (isCastActive()) {
            remoteMediaClient.seek(timeMillis);
        }
        try {
            // Any negative time seeks to the current window's default position, and windowIndex is
            // ignored in that case; for example, seekTo(3, -1) stays in the current window.
            if (timeMillis < 0) {
                player.seekToDefaultPosition();
            } else {
                player.seekTo(windowIndex, timeMillis);
            }
        } catch (NullPointerException e) {
            Logger.logDebug(TAG, e, "[ExoPlayer][seekTo] timeMillis: ", timeMillis);
        }
    }

    public boolean isLoading() {
        return player != null && player.isLoading();
    }

    /**
     * false clears both cast fields. true re-reads the current session from sessionManager and
     * takes its remote client. Without a sessionManager the call does nothing.
     */
    private void updateCastSession(boolean connected) {
        if (sessionManager == null) {
            return;
        }
        if (!connected) {
            castSession = null;
            remoteMediaClient = null;
            return;
        }

        castSession = sessionManager.getCurrentCastSession();
        if (castSession != null) {
            remoteMediaClient = castSession.getRemoteMediaClient();
        }
    }

    /**
     * With no castListener set, the call is a no-op; setCastListener replays the state later.
     */
    private void notifyCastListener(boolean connected) {
        if (castListener == null) {
            return;
        }
        if (connected) {
            castListener.onCastConnected();
        } else {
            castListener.onCastDisconnected();
        }
    }

    /**
     * Unlike isCasting(), this ignores isConnected() and only requires that a session and its
     * remote client were captured.
     */
    private boolean isCastActive() {
        return castSession != null && remoteMediaClient != null;
    }
}
