package net.lantetix.phone.mvp.presenter;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.provider.ConnectivityState;

/**
 * Video player presenter. WifiManager, TelephonyManager and the UI Handler are passed in by
 * setters, matching the setters on VideoPlayerView.
 */
public interface IVideoPlayerPresenter extends ILifecyclePresenter {
    void seekTo(long videoId);

    void play();

    void pause();

    void showError();

    void showLoading();

    void hideLoading();

    void resume();

    void onSeekForward();

    void onSeekBackward();

    void onNext();

    void onPrevious();

    void closeTagSearch();

    void onCommentPageSelected();

    /**
     * Locks playback, so no video details are fetched from then on.
     */
    void release();

    void setFullscreen(boolean nativePlayback);

    void handleIntent(Intent intent);

    void setTitle(CharSequence text);

    void playVideo(VideoBean video);

    void setSubcategory(SubcategoryBean categoryBean);

    void onProviderData(ConnectivityState provider);

    /**
     * getPlaybackPosition and seekToIndex form a get/set pair, so the index can be read back and
     * restored.
     */
    int getPlaybackPosition();

    void seekToIndex(int position);

    /**
     * Follows or unfollows the current subcategory.
     */
    void setMuted(boolean muted);

    /**
     * Starts over from the given video.
     */
    void onVideoChanged(VideoBean video);

    /**
     * Loads the bookmark state of the given video.
     */
    void preloadVideo(VideoBean video);

    /**
     * presenter拿到視訊播放的清單
     */
    void setPlaylist(ArrayList<VideoBean> videoList);

    /**
     * 拿到已讀狀態
     */
    void onPlayerStateChanged(ReadStatusTracker favoriteHelper);

    void setAutoplay(boolean play);

    void setWifiManager(WifiManager wm);

    void setTelephonyManager(TelephonyManager telephonyManager);

    void setHandler(Handler handler);
}
