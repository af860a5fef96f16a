/*
 * Assembles one playback screen around a single VideoItem. It owns an ExoVideoPlayer, a VideoLayer
 * showing the player's TextureView and a VideoLayerController for the controls, all attached to
 * one container. It also acts as the VideoSelectionListener through which the layers register
 * player and surface listeners. Playback runs through startPlayback, applyPlayerState and
 * pausePlayer, and playerState holds an integer status shared with the control layer. After
 * release() the player reference is null, so the player-facing methods become no-ops or return
 * defaults.
 */
package net.lantetix.phone.video.modules;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.MediaSource;

import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView;
import net.lantetix.phone.video.layer.controller.VideoLayerController;
import net.lantetix.phone.video.layer.video.VideoLayer;
import net.lantetix.phone.widget.bar.SettingsPanel;
import net.lantetix.phone.widget.bar.VideoProvider;
import net.lantetix.phone.widget.bar.VideoSelectionListener;

/**
 * 處理影片以及影片控制頁面
 */

public class VideoModule implements VideoSelectionListener {

    private ViewGroup container;
    private VideoItem videoItem;
    private ExoVideoPlayer player;
    private VideoLayer videoLayer;
    private VideoLayerController controlLayer;
    /**
     * Nothing in this class changes it from true, so starting playback always asks the video layer
     * to keep the screen on.
     */
    private boolean playWhenReady = true;
    private boolean mediaPrepared;
    private int playerState;

    public VideoModule(Context context, ViewGroup container, VideoItem videoItem) {
        this.container = container;
        this.videoItem = videoItem;
        this.playerState = 0;
        // The item is handed over before any layer exists; if a Cast client is already present,
        // the receiver loads it here.
        player = new ExoVideoPlayer(context);
        player.setVideoItem(videoItem);
        videoLayer = new VideoLayer(context);
        videoLayer.attachTo(container);
        videoLayer.bindPlayer(this);
        // Assumes the video layer's view is a TextureView; any other type throws
        // ClassCastException.
        player.setVideoTextureView((TextureView) videoLayer.getTextureView());
        IEtRetrofitApi retrofit = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
        IEtPreference preferenceHolder = ProviderRegistry.INSTANCE.getPreference();
        IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();
        controlLayer = new VideoLayerController(context, retrofit, apiConfigProvider, preferenceHolder, videoItem, memberProvider);
        controlLayer.bindPlaybackControl(this);
        // The context must implement VideoLayerController.ControllerListener, otherwise this cast
        // throws ClassCastException.
        controlLayer.setControllerListener((VideoLayerController.ControllerListener)context);
        controlLayer.attachTo(container);
        controlLayer.bindEventRegistry(this);
    }

    public VideoLayerController getControlLayer() {
        return controlLayer;
    }

    public void setControlListener(VideoPlaybackView.ControlListener listener) {
        controlLayer.setControlListener(listener);
    }

    public void setPvTracker(PlayerPvTracker<VideoItem> pvTracker) {
        controlLayer.bindEventDispatcher(pvTracker);
    }

    public void setVideoProvider(VideoProvider videoProvider) {
        controlLayer.setVideoProvider(videoProvider);
    }

    public void setPlayerSettings(SettingsPanel settings) {
        controlLayer.setPlayerSettings(settings);
    }

    public void setCastListener(ExoVideoPlayer.CastListener castListener) {
        if (player != null) {
            player.setCastListener(castListener);
        }
    }

    public boolean isCasting() {
        return (player != null) && (player.isCasting());
    }

    public void release() {
        // State 6 is stored directly rather than through setPlayerState, so the control layer is
        // not told before it is released just below; getPlayerState() reports 6 afterwards.
        playerState = 6;
        controlLayer.detachFrom(container);
        controlLayer.release();
        videoLayer.detachFrom(container);
        videoLayer.unbindPlayer();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void addListener(ExoVideoPlayer.PlayerEventListener registry) {
        if (player != null) {
            player.addPlayerListener(registry);
        }
    }

    @Override
    public void removeListener(ExoVideoPlayer.PlayerEventListener registry) {
        if (player != null) {
            player.removePlayerListener(registry);
        }
    }

    @Override
    public void addSurfaceListener(ExoVideoPlayer.VideoSurfaceListener registry) {
        if (player != null) {
            player.addSurfaceListener(registry);
        }
    }

    @Override
    public void removeSurfaceListener(ExoVideoPlayer.VideoSurfaceListener registry) {
        if (player != null) {
            player.removeSurfaceListener(registry);
        }
    }

    public void setMuted(boolean mute) {
        if (player != null) {
            player.setMuted(mute);
        }
    }

    /**
     * These only toggle the seek bar. The player itself is driven by startPlayback(),
     * applyPlayerState() and pausePlayer().
     */
    public void disableSeekBar() {
        controlLayer.disableSeekBar();
    }

    public void enableSeekBar() {
        controlLayer.enableSeekBar();
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public long getDuration() {
        // Same sentinel that ExoVideoPlayer.getDuration returns when the duration cannot be read,
        // so callers see one value for an unknown duration.
        return player != null ? player.getDuration() : -9223372036854775807L;
    }

    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    public void showLayers() {
        videoLayer.show();
        controlLayer.showControls(true);
    }

    public void hideLayers() {
        videoLayer.hide();
        controlLayer.hideControls();
    }

    public void hideTopBar() {
        controlLayer.hideTopBar();
    }

    public void setFullScreen(boolean fullScreen) {
        controlLayer.setFullScreen(fullScreen);
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * The control layer receives the same value through setErrorState, and applyPlayerState later
     * decides what to do based on it.
     */
    public void setPlayerState(int state) {
        playerState = state;
        controlLayer.setErrorState(state);
    }

    /**
     * Always pauses first. State 0 resumes local and remote playback with the screen kept on. Any
     * other state is delivered to player listeners through onPlayerError; for example, state 100
     * reaches them exactly like a renderer failure mapped by toErrorCode.
     */
    public void applyPlayerState() {
        if (player != null) {
            player.pause();
            if (getPlayerState() == 0) {
                videoLayer.setKeepScreenOn(playWhenReady);
                player.play();
            } else {
                player.notifyPlayerError(getPlayerState());
            }
        }
    }

    public void pausePlayer() {
        // Keep-screen-on is cleared before the null check, so it is turned off even after the
        // player has been released.
        videoLayer.setKeepScreenOn(false);
        if (player != null) {
            player.pause();
        }
    }

    public void startPlayback() {
        if (player != null) {
            // Media is built and prepared once per module. mediaPrepared is never cleared, so
            // later calls only resume. The item's content type is passed as the source type flag.
            if (!mediaPrepared) {
                Uri mediaUri = Uri.parse(videoItem.getUrl());
                final int sourceType = videoItem.getContentType();
                MediaSource mediaSource = player.createMediaSource(mediaUri, sourceType);
                player.prepare(mediaSource, true, true);
                mediaPrepared = true;
            }
            videoLayer.setKeepScreenOn(playWhenReady);
            player.play();
        }
    }

    /**
     * Reflects the control layer's notion of playing, not the player's own playWhenReady.
     */
    public boolean isPlaying() {
        return controlLayer.isPlaying();
    }
}
