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
    void setVideoId(long videoId);

    void startPlayback();

    void stopPlayback();

    void pausePlayback();

    void resumePlayback();

    void replay();

    void playNext();

    void playPrevious();

    void onPlayerReady();

    void onPlaybackCompleted();

    void onControllerShown();

    void onControllerHidden();

    void onShareClicked();

    /**
     * release is separate from stopPlayback; VideoPlayerView has a matching releasePlayer.
     */
    void release();

    void setUserVisible(boolean visible);

    void setArguments(Intent arguments);

    void setControllerClassName(CharSequence className);

    void setVideo(VideoBean videoBean);

    void setSubcategory(SubcategoryBean categoryBean);

    void setConnectivityState(ConnectivityState connectivityState);

    /**
     * getLevelIndex and setLevelIndex form a get/set pair, so the index can be read back and
     * restored.
     */
    int getLevelIndex();

    void setLevelIndex(int levelIndex);

    /**
     * 折疉狀態
     */
    void setCollapsed(boolean collapsed);

    /**
     * 改橫向或是直向
     */
    void changeOrientation(VideoBean videoBean);

    /**
     * 記錄橫向影片播放進度
     */
    void saveLandscapeProgress(VideoBean videoBean);

    /**
     * presenter拿到視訊播放的清單
     */
    void setVideoList(ArrayList<VideoBean> videoBeanArrayList);

    /**
     * 拿到已讀狀態
     */
    void setReadStatusTracker(ReadStatusTracker readStatusTracker);

    void setAutoPlay(boolean value);

    void setWifiManager(WifiManager wm);

    void setTelephonyManager(TelephonyManager telephonyManager);

    void setUiHandler(Handler uiHandler);
}
