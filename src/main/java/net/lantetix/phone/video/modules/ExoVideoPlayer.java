package net.lantetix.phone.video.modules;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.h.u;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.k.m;
import com.google.android.exoplayer2.k.t;
import com.google.android.exoplayer2.l_2;
import com.google.android.exoplayer2.m.h;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.v;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.i;
import com.google.android.gms.cast.framework.j;
import com.google.android.gms.cast.framework.k;

import java.util.concurrent.CopyOnWriteArrayList;

import net.lantetix.phone.helper.CacheDirUtils;
import net.lantetix.phone.mvp.provider.CacheDataSourceProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.CastHelper;
import net.lantetix.phone.util.Logger;

/**
 * A helper class to ease the play state management on ExoPlayer
 */
public class ExoVideoPlayer {
    private static final String TAG = "c";
    private final ac player;
    private com.google.android.exoplayer2.l.g trackSelector;
    private MediaSourceBuilder dataSourceFactory;
    /**
     * Copy-on-write lists let a listener add or remove listeners from inside a callback without
     * breaking the loop in progress. They also accept null, which is why every dispatch loop
     * checks for it.
     */
    private CopyOnWriteArrayList<PlayerEventListener> playerListeners;
    private CopyOnWriteArrayList<VideoSurfaceListener> surfaceListeners;
    private CastListener castListener;
    private String cacheDirPath;
    private j sessionManager;
    private com.google.android.gms.cast.framework.c_2 castSession;
    private com.google.android.gms.cast.framework.media.g remoteMediaClient;
    /**
     * One instance is shared by every ExoVideoPlayer in the process. The constructor hands it both
     * to the bandwidth meter and to whichever data source factory it builds, so all players feed
     * the same object.
     */
    private static final m SHARED_CACHE = new m();

    public ExoVideoPlayer(Context context, int cacheType) {
        playerListeners = new CopyOnWriteArrayList<>();
        surfaceListeners = new CopyOnWriteArrayList<>();

        com.google.android.exoplayer2.j.c_2 bandwidthMeter = new com.google.android.exoplayer2.j.c_2(
                new com.google.android.exoplayer2.j.a_2.a_3(SHARED_CACHE));
        trackSelector = new com.google.android.exoplayer2.l.g(bandwidthMeter);
        CacheDataSourceProvider cacheDataSourceFactory = ProviderRegistry.INSTANCE.getDataSourceFactory();
        com.google.android.exoplayer2.k.h.a_2 dataSourceFactory;
        // Type 0 reads straight from upstream and leaves cacheDirPath null. Any other type gets
        // its own cache directory capped at 104857600 bytes (100 × 1024 × 1024, i.e. 100 MiB), and
        // only that path attaches cacheListener.
        if (cacheType == 0) {
            dataSourceFactory = cacheDataSourceFactory.createUpstreamFactory(SHARED_CACHE);
        } else {
            cacheDirPath = CacheDirUtils.getPlayerCacheDirPath(context, cacheType);
            dataSourceFactory = cacheDataSourceFactory.createCacheDataSource(cacheDirPath,
                    104857600, SHARED_CACHE, cacheListener);
        }
        this.dataSourceFactory = new MediaSourceBuilder(dataSourceFactory, trackSelector);

        player = h_2.a(new com.google.android.exoplayer2.e_2(context), bandwidthMeter,
                new com.google.android.exoplayer2.c_2());
        // release() removes these same four listener objects with the same casts. If one side
        // changes, the other must match, or the player keeps a reference to this instance.
        player.a(playerEventListener);
        player.a((com.google.android.exoplayer2.a.e_2) trackSelector);
        player.a(videoSizeListener);
        player.a((com.google.android.exoplayer2.g.f_2) trackSelector);
        // Cast setup comes last. castListener is still null here, so its notification reaches no
        // one until setCastListener() is called.
        setupCast(context);
    }

    public ExoVideoPlayer(Context context) {
        this(context, 0);
    }

    private VideoItem videoItem;

    public void setVideoItem(VideoItem item) {
        this.videoItem = item;
        // With an active remote client, the new item is pushed to it at once. buildMediaInfo()
        // dereferences the item, so a null item would throw here while casting.
        if (remoteMediaClient != null) {
            remoteMediaClient.a(buildMediaInfo());
        }
    }

    public void setCastListener(CastListener listener) {
        this.castListener = listener;
        // Reports the current cast state straight away, so a listener attached mid-session starts
        // in sync.
        notifyCastListener(castSession != null && castSession.e());
    }

    public boolean isCasting() {
        return castSession != null && castSession.e();
    }

    /** Session manager listener. */
    private class SessionManagerListenerImpl implements k<i> {
        @Override
        public void a(i session, String sessionId) {
            updateCastSession(true);
            notifyCastListener(true);
        }

        @Override
        public void a(i session) {
            // do nothing
        }

        @Override
        public void a(i session, int error) {
            updateCastSession(true);
            notifyCastListener(false);
        }

        @Override
        public void b(i session, int error) {
            updateCastSession(false);
            notifyCastListener(false);
        }

        @Override
        public void a(i session, boolean wasSuspended) {
            updateCastSession(false);
            notifyCastListener(true);
        }

        @Override
        public void b(i session, String sessionId) {
            // do nothing
        }

        @Override
        public void c(i session, int error) {
            updateCastSession(false);
            notifyCastListener(false);
        }

        @Override
        public void d(i session, int reason) {
            updateCastSession(false);
            notifyCastListener(false);
        }

        @Override
        public void b(i session) {
            // do nothing
        }
    }

    /** callbacks for cast connection changes */
    public interface CastListener {
        void onCastConnected();

        void onCastDisconnected();
    }

    /**
     * Each callback that acts refreshes castSession and remoteMediaClient before notifying, so a
     * listener that calls isCasting() from its callback sees the refreshed fields. An argument of
     * true re-reads the session from the manager; false drops both fields.
     */
    private final k<i> sessionListener = new SessionManagerListenerImpl();

    private void setupCast(Context context) {
        CastHelper castHelper = CastHelper.INSTANCE;
        com.google.android.gms.cast.framework.a_2 castContext = castHelper.getCastContext(context);
        // Without a cast context, sessionManager stays null. That turns updateCastSession() into a
        // no-op and keeps isCastActive() false, so every cast branch is skipped.
        if (castContext == null) {
            return;
        }
        sessionManager = castContext.c();
        if (sessionManager != null) {
            sessionManager.a(sessionListener);
            updateCastSession(true);
            notifyCastListener(castSession != null && castSession.e());
        }
    }

    private MediaInfo buildMediaInfo() {
        // Requires videoItem to be set. The title comes from VideoItem.getTitle(), which returns
        // the subtitle.
        com.google.android.gms.cast.i movieMetadata = new com.google.android.gms.cast.i(1);
        movieMetadata.a("com.google.android.gms.cast.metadata.TITLE", videoItem.getTitle());
        MediaInfo.a_2 builder = new MediaInfo.a_2(videoItem.getUrl())
                .a(movieMetadata);
        // Items of type 1 take a different builder path and carry no view count; every other type
        // includes it.
        if (videoItem.getVideoType() == 1) {
            builder.a(2);
        } else {
            builder.a(1)
                    .a(videoItem.getViewCount());
        }
        return builder.a();
    }

    /** callbacks for the video playback */
    public interface VideoSurfaceListener {
        /** called when the video's frame ratio changes */
        void onVideoSizeChanged(float videoRatio);

        /** called when the first frame of the video is rendered to the surface */
        void onRenderedFirstFrame(Surface surface);
    }

    private final h videoSizeListener = new h() {
        @Override
        public void a(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Display ratio = width × pixel ratio / height. 1920×1080 at pixel ratio 1 gives about
            // 1.778, and 1440×1080 at 1.333 gives the same. A zero height yields 1 instead of
            // dividing by zero.
            float videoRatio = videoHeight == 0 ? 1 : (float) videoWidth * pixelWidthHeightRatio / videoHeight;
            Logger.logDebug(TAG, "[onVideoSizeChanged] w: ", videoWidth, ", h: ", videoHeight, ", ratio: ", videoRatio);
            for (VideoSurfaceListener listener : surfaceListeners) {
                listener.onVideoSizeChanged(videoRatio);
            }
        }

        @Override
        public void a(Surface surface) {
            Logger.logDebug(TAG, "[onRenderedFirstFrame]");
            for (VideoSurfaceListener listener : surfaceListeners) {
                listener.onRenderedFirstFrame(surface);
            }
        }

        @Override
        public void a(int droppedFrames, long elapsedMs) {
            // do nothing
        }

        @Override
        public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            // do nothing
        }

        @Override
        public void a(com.google.android.exoplayer2.b.d_2 decoderCounters) {
            // do nothing
        }

        @Override
        public void b(com.google.android.exoplayer2.b.d_2 decoderCounters) {
            // do nothing
        }

        @Override
        public void a(l_2 format) {
            // do nothing
        }
    };

    /** a proxy that turn exoplayer's callbacks into events */
    private final v.b_2 playerEventListener = new v.a_2() {
        // Starting values for de-duplication. A first report equal to this pair (false, 1) is
        // swallowed like any repeat.
        private int playbackState = 1;
        private boolean playWhenReady = false;

        @Override
        public void a(ad timeline, Object manifest) {
            int windowCount = timeline.c();
            int periodCount = timeline.b();
            // Timelines with no window or no period are never forwarded.
            if (windowCount == 0 || periodCount == 0) {
                return;
            }
            Logger.logDebug(TAG, "[onTimelineChanged] window: ", player.f(), ", period: ",
                    player.e(), ", ", hashCode());
            for (PlayerEventListener listener : playerListeners) {
                if (listener != null) {
                    listener.onTimelineChanged(timeline, manifest);
                }
            }
        }

        @Override
        public void a(u trackGroups, com.google.android.exoplayer2.j.g trackSelections) {
            // An empty track group list is not forwarded.
            if (trackGroups.b == 0) {
                return;
            }
            for (PlayerEventListener listener : playerListeners) {
                if (listener != null) {
                    listener.onTracksChanged();
                }
            }
        }

        @Override
        public void a(boolean isLoading) {
            Logger.logDebug(TAG, "[onLoadingChanged] ", isLoading);
        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            Logger.logDebug(TAG, "[onPlayerStateChanged] playWhenReady: ", playWhenReady,
                    ", playbackState: ", playbackState, ", ", hashCode());
            // Listeners hear only when either value changes; identical repeated reports are
            // dropped.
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
        public void b_(int repeatMode) {
            // do nothing
        }

        @Override
        public void a(com.google.android.exoplayer2.f_2 error) {
            Logger.logWarn(TAG, "[onPlayerError] ", error.type, ", ", error.rendererIndex, ", ", error.getCause());
            notifyPlayerError(toErrorCode(error));
        }

        private int toErrorCode(com.google.android.exoplayer2.f_2 error) {
            int errorCode = 0;
            // Type 0 walks the cause chain and stops at the first cause that maps to a code (302,
            // 300, 301 or 303, tested in that order). Type 1 always maps to 100. Type 2 and any
            // unmatched chain fall back to 200, so the result is never 0.
            if (error.type == 0) {
                Throwable err = error.a();
                while (err != null) {
                    final String NAME = err.getClass().getSimpleName();
                    Logger.logError(TAG, "[getException] SOURCE: ", NAME, " -> ", err);
                    if (err instanceof t.e_2) {
                        errorCode = 302;
                    } else if (err instanceof t.c_2) {
                        errorCode = 300;
                    } else if (err instanceof com.google.android.exoplayer2.h.a_2) {
                        errorCode = 301;
                    } else if (err instanceof s) {
                        errorCode = 303;
                    }
                    if (errorCode != 0) {
                        break;
                    }
                    err = err.getCause();
                }
            } else if (error.type == 1) {
                Exception err = error.b();
                Logger.logError(TAG, "[getException] RENDERER: ", err.getClass().getSimpleName(), " -> ", err);
                errorCode = 100;
            } else if (error.type == 2) {
                RuntimeException err = error.c();
                Logger.logError(TAG, "[getException] UNEXPECTED: ", err.getClass().getSimpleName(), " -> ", err);
            }
            if (errorCode == 0) {
                errorCode = 200;
            }
            return errorCode;
        }

        @Override
        public void a(com.google.android.exoplayer2.u playbackParameters) {
            Logger.logDebug(TAG, "[onPlaybackParametersChanged] playbackParameters: ", playbackParameters);
        }

        @Override
        public void b(int repeatMode) {
            super.b(repeatMode);
            for (PlayerEventListener listener : playerListeners) {
                if (listener != null) {
                    listener.onRepeatModeChanged(repeatMode);
                }
            }
        }
    };

    /** interface for outputting player events */
    public interface PlayerEventListener {
        void onTimelineChanged(ad timeline, Object manifest);

        void onTracksChanged();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(int errorCode);

        void onRepeatModeChanged(int repeatMode);
    }

    /** logs reads from the cache */
    private final com.google.android.exoplayer2.k.a.d_2.a_2 cacheListener = new com.google.android.exoplayer2.k.a.d_2.a_2() {
        @Override
        public void a(long cacheSizeBytes, long cachedBytesRead) {
            Logger.logDebug(TAG, "[onCachedBytesRead] cacheSizeBytes: ", cacheSizeBytes, ", cachedBytesRead: ", cachedBytesRead, ", cacheDirPath: ", cacheDirPath);
        }
    };

    public void setVideoTextureView(TextureView v) {
        player.a(v);
    }

    public com.google.android.exoplayer2.h.m createMediaSource(Uri uri, int sourceTypeFlag) {
        return dataSourceFactory.createMediaSource(uri, sourceTypeFlag);
    }

    public com.google.android.exoplayer2.h.m createAdMediaSource(com.google.android.exoplayer2.h.m videoMediaSource,
            com.google.android.exoplayer2.d.a.a_2 adsLoader, ViewGroup adUiViewGroup) {
        return dataSourceFactory.createAdsMediaSource(videoMediaSource, adsLoader, adUiViewGroup);
    }

    public void setRepeatMode(int repeatMode) {
        player.a(repeatMode);
    }

    /**
     * Public so callers can push their own codes; VideoModule passes its player state through
     * here.
     */
    public void notifyPlayerError(int errorType) {
        for (PlayerEventListener listener : playerListeners) {
            if (listener != null) {
                listener.onPlayerError(errorType);
            }
        }
    }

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
        player.a(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.a();
    }

    public void prepare(com.google.android.exoplayer2.h.m mediaSource, boolean resetPosition, boolean resetState) {
        player.a(mediaSource, resetPosition, resetState);
    }

    public void play() {
        // Both the remote and the local player are driven. The local call runs whether or not
        // casting is active.
        if (isCastActive()) {
            remoteMediaClient.d();
        }
        player.a(true);
    }

    public void pause() {
        if (isCastActive()) {
            remoteMediaClient.b();
        }
        player.a(false);
    }

    public void stop() {
        player.c();
    }

    public void release() {
        // Listeners are cleared first, so nothing is dispatched to them while the player is torn
        // down.
        playerListeners.clear();
        surfaceListeners.clear();
        player.b(playerEventListener);
        player.b((com.google.android.exoplayer2.a.e_2) trackSelector);
        player.b(videoSizeListener);
        player.b((com.google.android.exoplayer2.g.f_2) trackSelector);
        player.d();
        castListener = null;
        if (remoteMediaClient != null) {
            remoteMediaClient.c();
            remoteMediaClient = null;
        }
        if (sessionManager != null) {
            sessionManager.b(sessionListener);
        }
    }

    public void setMuted(boolean muted) {
        final float volume = muted ? 0f : 1f;
        player.a(volume);
    }

    /**
     * @return the duration, or -9223372036854775807 if it could not be read
     */
    public long getDuration() {
        long duration;
        try {
            duration = player.g();
        } catch (NullPointerException e) {
            Logger.logDebug(TAG, e, "[ExoPlayer][getDuration]");
            // Equals Long.MIN_VALUE + 1, the same value VideoModule.getDuration() returns when it
            // has no player.
            duration = -9223372036854775807L;
        }
        return duration;
    }

    public long getCurrentPosition() {
        return player.n();
    }

    public int getBufferedPercentage() {
        int percentage = 0;
        try {
            percentage = player.j();
        } catch (NullPointerException e) {
            Logger.logDebug(TAG, e, "[ExoPlayer][getBufferedPercentage]");
        }
        return percentage;
    }

    public void seekTo(long timeMillis) {
        seekTo(player.f(), timeMillis);
    }

    public void seekTo(int windowIndex, long timeMillis) {
        // The remote seek is sent before the local check. While casting, a seek still goes out
        // even when isLoading() is true and the local seek is skipped.
        if (isCastActive()) {
            remoteMediaClient.a(timeMillis);
        }
        if (player.k()) {
            return;
        }
        try {
            // A negative time takes the separate no-argument call instead of seeking to a
            // position.
            if (timeMillis < 0) {
                player.b();
            } else {
                player.a(windowIndex, timeMillis);
            }
        } catch (NullPointerException e) {
            Logger.logDebug(TAG, e, "[ExoPlayer][seekTo] timeMillis: ", timeMillis);
        }
    }

    public boolean isLoading() {
        return player != null && player.k();
    }

    private void updateCastSession(boolean connected) {
        if (sessionManager == null) {
            return;
        }
        if (!connected) {
            castSession = null;
            remoteMediaClient = null;
            return;
        }

        // If the manager reports no session, remoteMediaClient keeps its old value. isCastActive()
        // still reads false, because it also needs castSession.
        castSession = sessionManager.b();
        if (castSession != null) {
            remoteMediaClient = castSession.a();
        }
    }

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

    private boolean isCastActive() {
        // Needs both fields. isCasting() instead asks the session itself and ignores
        // remoteMediaClient.
        return castSession != null && remoteMediaClient != null;
    }
}
