package net.lantetix.phone.mvp.view;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.presenter.VideoPlayerView.PlaybackMode;

/**
 * View of the playlist player, driven by VideoPlayerPresenter. Takes an ad callback through
 * loadAd and removes it in destroyAdsLoader.
 */
public interface VideoPlayerView {

    void sendPlayProgress(Long progress);

    void showAdDecor(boolean visible);

    void destroyAdsLoader(VideoAdPlayer.VideoAdPlayerCallback adCallback);

    void showToast(String message);

    void showTitle(String title);

    void onPlaybackError(int errorCode);

    void requestLogin(int eventCode);

    void showAdultGate(VideoBean video);

    void updateRemoteControls(VideoBean video, boolean hasPrevious, boolean hasNext);

    void pausePlayer();

    void showVideoInfo(VideoBean video);

    void shareVideo(VideoBean video, boolean isLive);

    void onPlayerStateChanged(int oldState, int newState);

    void dismissPreview();

    void updateControls(VideoBean video, boolean hasPrevious, boolean hasNext);

    void setPreviousNextAvailable(boolean hasPrevious, boolean hasNext);

    void setPlayStateListener(PlayerPvTracker.PlayStateListener listener);

    void setPlaybackMode(PlaybackMode playbackMode);

    void onInitPlayer(boolean isNativePlayer, VideoBean video, String videoUrl, int streamingType);

    /**
     * progressValue is a float.
     */
    void sendGaProgressEvent(VideoBean video, PlayerEventCodes.PlayerEvent playerEvent, float progressValue);

    void onPlaylistReload(int positionInPlaylist, VideoBean video);

    void enablePreview();

    void onPlayerBound(int index, VideoBean video);

    void updatePlayButtons();

    void sendPlayerEvent(PlayerEventCodes.PlayerEvent playerEvent);

    void sendPlayerEvent(PlayerEventCodes.PlayerEvent playerEvent, String data);

    /**
     * Takes its own ad callback together with the Uri; destroyAdsLoader removes that callback
     * again.
     */
    void loadAd(Uri parse, VideoAdPlayer.VideoAdPlayerCallback adCallback);

    void onPlaylistEnded();

    void destroyPlayer();

    void showLoadingDialog(boolean loading);

    void preparePlayer();

    void showPlayerLoading(boolean show);

    /**
     * Lays the view out for fullscreen or not; the first flag also writes FULLSCREEN back to the page.
     */
    void setFullscreen(boolean syncToTopLevelPage, boolean isFullscreen);

    void showBookmarkState(boolean bookmarked);

    void setControlsVisible(boolean visible);

    void startPlayer();

    void stopPlayer();

    void showErrorDialog(String message);
}
