/*
 * Implements VideoPlayer on a texture view by delegating to an ExoVideoPlayer created in
 * initPlayer. playAd only stores the source. onStart plays and, once per start/stop cycle, builds
 * the media source, wraps it for IMA ads when both the loader and the container are set, seeks and
 * prepares. seekPosition is kept across buffering, pausing and onStop, so a later prepare seeks to
 * it first. The view turns transparent in onPrepare and opaque at the first rendered frame, and
 * onDestroy releases the player.
 */
package net.lantetix.phone.mvp.view.etview;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.video.layer.video.VideoTextureView;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.video.modules.VideoItem;

/**
 * A video player view drawing the ExoPlayer output on a texture view.
 */
public class VideoTexturePlayer extends VideoTextureView implements VideoPlayer {
    private static final String TAG = "VideoTexturePlayer";
    /**
     * Shared by all instances and keyed by each instance's identity hash. Entries are added in
     * onStart and removed only in onDestroy, so a stopped player still counts. It is read here
     * only for log output.
     */
    public static SparseArray<String> startedPlayers = new SparseArray<>();
    private ExoVideoPlayer playerManager;

    /**
     * C.TIME_UNSET means no position has been recorded. Otherwise it holds the last known or
     * requested content position.
     */
    private long seekPosition = C.TIME_UNSET;
    /**
     * True from an onStart until the next onStop; it keeps the source from being prepared twice in
     * one cycle.
     */
    private boolean prepared;
    private boolean muted;
    private int playerHash;

    private ViewGroup adUiContainer;
    private com.google.android.exoplayer2.ext.ima.ImaAdsLoader imaAdsLoader;
    private String sourceUrl;
    private int sourceType;

    private ExoVideoPlayer.PlayerEventListener playbackListener;
    /**
     * Forwards each event to playbackListener first, then uses state changes to keep seekPosition
     * current.
     */
    private ExoVideoPlayer.PlayerEventListener playerListener = new ExoVideoPlayer.PlayerEventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged() {

        }

        @Override
        public void onPlayerError(int error) {
            if (playbackListener != null) {
                playbackListener.onPlayerError(error);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            if (playbackListener != null) {
                playbackListener.onPlayerStateChanged(playWhenReady, state);
            }
            switch (state) {
                // Paused while ready, so the position where playback stopped is recorded.
                case Player.STATE_READY:
                    if (!playWhenReady) {
                        seekPosition = (int) getContentPosition();
                    }
                    break;
                // With no saved position, seekTo(0) starts from the beginning and also records 0.
                // With a saved position, a reported position of 0 or less leads to a seek back to
                // it: saved 42000 with reported 0 seeks to 42000. A reported 43000 instead
                // replaces the saved value.
                case Player.STATE_BUFFERING:
                    if (seekPosition == C.TIME_UNSET) {
                        seekTo(0);
                    } else {
                        long currentPosition = getContentPosition();
                        if (currentPosition <= 0) {
                            seekTo(seekPosition);
                        } else {
                            seekPosition = currentPosition;
                        }
                    }
                    break;
                // Reapplies the stored mute flag each time the player goes idle.
                case Player.STATE_IDLE:
                    playerManager.setMuted(muted);
                    break;
                case Player.STATE_ENDED:
                default:
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            if (playbackListener != null) {
                playbackListener.onRepeatModeChanged(repeatMode);
            }
        }
    };

    /**
     * Applies the video's aspect ratio to the texture view and makes the view opaque at the first
     * frame, undoing the alpha 0 set in onPrepare.
     */
    private ExoVideoPlayer.VideoSurfaceListener rendererListener = new ExoVideoPlayer.VideoSurfaceListener() {
        @Override
        public void onVideoSizeChanged(float ratio) {
            Logger.logDebug(TAG, "[onVideoWidthHeightRatioChanged] ", playerHash, ", ratio: ", ratio);
            setVideoWidthHeightRatio(ratio);
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Logger.logDebug(TAG, "[onRenderedFirstFrame] ", playerHash);
            setAlpha(1F);
        }
    };

    public VideoTexturePlayer(Context context) {
        super(context);
        initPlayer(null,0);
    }

    public VideoTexturePlayer(Context context, int playerType) {
        super(context);
        initPlayer(null, playerType);
    }

    public VideoTexturePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(attrs, 0);
    }

    /**
     * An XML attribute at index 0 of the VideoTexturePlayer styleable overrides the player type
     * from the constructor; both constructors without a type argument pass 0.
     */
    private void initPlayer(AttributeSet attrs, int defaultType) {
        playerHash = this.hashCode();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    net.lantetix.ETStarCN.R.styleable.VideoTexturePlayer);
            if (a != null) {
                defaultType = a.getInt(0, defaultType);
                a.recycle();
            }
        }
        Logger.logDebug(TAG, "[init] ", playerHash, ", started player count: ", startedPlayers.size());
        playerManager = new ExoVideoPlayer(ViewUtils.getContext(this), defaultType);
        playerManager.setVideoTextureView(this);
        playerManager.addPlayerListener(playerListener);
        playerManager.addSurfaceListener(rendererListener);
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    @Override
    public void setVideo(VideoItem video) {
        if (playerManager != null) {
            playerManager.setVideoItem(video);
        }
    }

    @Override
    public void setCastSessionListener(ExoVideoPlayer.CastListener listener) {
        if (playerManager != null) {
            playerManager.setCastListener(listener);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isAdShowing() {
        return (playerManager != null && playerManager.isCasting());
    }

    @Override
    public void onPrepare() {
        Logger.logDebug(TAG, "[onPrepare] ", playerHash,
                ", started player count: ", startedPlayers.size(),
                ", source type: ", sourceType, ",url: ", sourceUrl);
        // The view stays transparent until rendererListener reports the first frame.
        if (getAlpha() != 0F) {
            // hidden until the first frame is rendered
            setAlpha(0F);
        }
    }

    @Override
    public void onStart() {
        startedPlayers.put(playerHash, TAG);
        Logger.logDebug(TAG, "[onStart] ", playerHash,
                ", started player count: ", startedPlayers.size(),
                ", source type: ", sourceType,
                ", is prepared: ", prepared,
                ", load: ", sourceUrl
                );
        playerManager.play();
        // prepare the source only once until the next stop
        if (!prepared) {
            prepared = true;
            // resetPosition is true only when no position is saved, and the saved position is
            // sought before prepare. sourceUrl must already have been set by playAd.
            boolean resetPosition = seekPosition == C.TIME_UNSET;
            Uri uri = Uri.parse(sourceUrl);
            com.google.android.exoplayer2.source.MediaSource mediaSource = playerManager.createMediaSource(uri, sourceType);
            // Ad wrapping needs both the loader and the container; if either is missing, the plain
            // source is prepared.
            if (imaAdsLoader != null && adUiContainer != null) {
                mediaSource = playerManager.createAdMediaSource(mediaSource, imaAdsLoader, adUiContainer);
            }
            playerManager.seekTo(seekPosition);
            playerManager.prepare(mediaSource, resetPosition, true);
        }
    }

    @Override
    public void onPause() {
        Logger.logDebug(TAG, "[onPause] ", playerHash,
                ", started player count: ", startedPlayers.size());
        playerManager.pause();
    }

    @Override
    public void onStop() {
        Logger.logDebug(TAG, "[onStop] ", playerHash,
                ", started player count: ", startedPlayers.size());
        // Clearing prepared makes the next onStart build and prepare the source again, while
        // seekPosition is kept.
        playerManager.stop();
        prepared = false;
    }

    @Override
    public void release() {

    }

    @Override
    public void onDestroy() {
        // Listeners are detached before the player is released, and then this instance leaves
        // startedPlayers.
        playerManager.removeSurfaceListener(rendererListener);
        playerManager.removePlayerListener(playerListener);
        playerManager.release();
        startedPlayers.remove(playerHash);
        Logger.logDebug(TAG, "[onDestroy] ", playerHash,
                ", started player count: ", startedPlayers.size());
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        playerManager.setRepeatMode(repeatMode);
    }

    @Override
    public void playAd(long previousContentPosition, int currentMediaIndex, String sourceUrl, int sourceType) {
        this.sourceUrl = sourceUrl;
        this.sourceType = sourceType;
    }

    @Override
    public void setAdUiContainer(ViewGroup adUiContainer) {
        this.adUiContainer = adUiContainer;
    }

    @Override
    public void setImaAdsLoader(com.google.android.exoplayer2.ext.ima.ImaAdsLoader imaAdsLoader) {
        this.imaAdsLoader = imaAdsLoader;
    }

    public void setAutoPlay(boolean autoPlay) {
        playerManager.setPlayWhenReady(autoPlay);
    }

    @Override
    public void pause() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void play() {
        if (getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isPlaying() {
        return playerManager.getPlayWhenReady();
    }

    @Override
    public void setMute(boolean muted) {
        // Stored so the IDLE handler can reapply it to the player.
        this.muted = muted;
        playerManager.setMuted(muted);
    }

    @Override
    public void setPlaybackListener(ExoVideoPlayer.PlayerEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public long getDuration() {
        return playerManager.getDuration();
    }

    @Override
    public long getContentPosition() {
        return playerManager.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return playerManager.getBufferedPercentage();
    }

    /**
     * Records the target so the BUFFERING handler can seek back to it if the player reports
     * position 0.
     */
    @Override
    public void seekTo(long position) {
        Logger.logDebug(TAG, "[seekTo] ", playerHash, ", ", seekPosition, " -> ", position);
        seekPosition = position;
        playerManager.seekTo(position);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setComponentCallback(VideoPlaybackView.ComponentCallback callback) {

    }
}
