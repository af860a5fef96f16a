package net.lantetix.phone.mvp.view;

import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.presenter.PlayerPresenter;

/**
 * Takes a PlayerPresenter.Callback through setPresenterCallback and an ad callback through
 * setAdCallback.
 */
public interface VideoPlayerView {

    void setVideoId(Long videoId);

    void setPlaying(boolean playing);

    void setAdCallback(VideoAdPlayer.VideoAdPlayerCallback adCallback);

    void showSubtitle(String subtitle);

    void showTitle(String title);

    void showCountdown(int seconds);

    void showProgress(int progress);

    void showRelated(VideoBean nextVideo);

    void showNext(VideoBean nextVideo, boolean isRelatedVideo, boolean autoNext);

    void showReplay();

    void showVideoInfo(VideoBean video);

    void showVideoState(VideoBean video, boolean playing);

    void updateTime(int current, int duration);

    void showAdComplete();

    void showVideoFlags(VideoBean video, boolean isThumbsUp, boolean isThumbsDown);

    void setEnabled(boolean isThumbsUp, boolean isThumbsDown);

    void setPlayStateListener(PlayerPvTracker.PlayStateListener listener);

    void setPresenterCallback(PlayerPresenter.Callback callback);

    void showPlaybackResult(boolean isReport, VideoBean video, String message, int playbackCount);

    /**
     * progressValue is a float, unlike the int passed to showProgress.
     */
    void showProgressAt(VideoBean video, PlayerEventCodes.PlayerEvent playerEvent, float progressValue);

    void showVideoAt(int positionInPlaylist, VideoBean video);

    void showAdProgress();

    void showVideoAtIndex(int index, VideoBean video);

    void showSkip();

    void showMessage(PlayerEventCodes.PlayerEvent playerEvent);

    void showEventMessage(PlayerEventCodes.PlayerEvent playerEvent, String message);

    /**
     * Takes its own ad callback together with the Uri, in addition to the one set through
     * setAdCallback.
     */
    void loadAd(Uri parse, VideoAdPlayer.VideoAdPlayerCallback adCallback);

    void showRetry();

    void showEnded();

    void setBuffering(boolean buffering);

    void releasePlayer();

    void setMuted(boolean muted);

    /**
     * Takes two separate flags: the loading state and isLoaded.
     */
    void setLoading(boolean loading, boolean isLoaded);

    void setFullscreen(boolean isFullscreen);

    void setControlsVisible(boolean visible);

    void hidePlayer();

    void resetPlayer();

    void showAdLabel(String adLabel);
}
