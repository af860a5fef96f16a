package net.lantetix.phone.mvp.presenter;

import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.VideoBean;

/**
 * Presenter of the playlist video player (EtVideoPlayer). The view relays its lifecycle through
 * onStart/onResume/onPause/onStop/onDestroy; the playback mode type is VideoPlayerView.PlaybackMode.
 */
public interface VideoPlayerPresenter {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void setHandler(Handler handler);

    void setWifiManager(WifiManager wifiManager);

    void setTelephonyManager(TelephonyManager telephonyManager);

    void setVideoList(List<VideoBean> videoList, int startPosition);

    void setStartPosition(int startPosition);

    void setLiveMode(boolean liveMode, boolean canFullscreen);

    void setPrerollAd(boolean showAd);

    void setFullscreen(boolean fullscreen);

    void play();

    void pause();

    void playPrevious();

    void playNext();

    void restartVideo();

    void reload();

    void share();

    void rejectAdultContent();

    void pauseForAdultGate();

    void updateBookmark(boolean bookmarked);

    void loadBookmarkState();

    /**
     * The player is prepared; shows the seek preview when its thumbnails are ready.
     */
    void onPlayerPrepared();

    void onPlayerStateChanged(boolean playWhenReady, int playbackState, boolean isPlayingAd);

    /**
     * Reports a playback error code.
     */
    void onPlaybackError(int errorCode);

    void onRepeatModeChanged(int reason);

    void trackProgress(float percent, float lastPercent);

    void setProgressPaused(boolean paused);

    void loadPreview(String videoUrl);

    void clearPreview();

    Bitmap getPreviewFrame(int seconds);
}
