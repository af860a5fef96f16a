/*
 * Declares the view side of a video player. Beyond the BasePlayerView lifecycle callbacks, it
 * takes playback commands, fullscreen and orientation changes, zoom, mute and gyroscope settings,
 * and the platform services and Handler it needs. It can also return a captured frame as a Bitmap.
 */
package net.lantetix.phone.mvp.presenter;

import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.VideoBean;

/**
 * view interface of the video player.
 */
public interface VideoPlayerView extends BasePlayerView {
    void initPlayer();

    void showDialog(String dialogMessage);

    void showController();

    void hideController();

    void startPlayback();

    void pausePlayback();

    void stopPlayback();

    void replay();

    void playNext();

    void playPrevious();

    void releasePlayer();

    void enterFullscreen();

    void exitFullscreen();

    void updateState(boolean absolute, int stateDelta, boolean ignoreIdleAttachment);

    void setZoomOptions(boolean useTwoFingerPinchZoom, boolean rotate);

    void setAllowUiTouchWhenControllerHidden(boolean allowUiTouchWhenControllerHidden);

    void setAutoStart(boolean autoStart);

    /**
     * Selects the video by an int id, whereas the presenter side passes VideoBean objects.
     */
    void playVideo(int playVideoId);

    void setState(int state);

    void setMute(boolean mute);

    void setWifiManager(WifiManager wifiManager);

    void setUiHandler(Handler uiHandler);

    void setTelephonyManager(TelephonyManager telephonyManager);

    /**
     * vr 陀螺儀
     */
    void setGyroscopeEnabled(boolean enabled);

    /**
     * Returns a Bitmap snapshot; only a width is passed in, so the height is left to the
     * implementation.
     */
    Bitmap captureFrame(int width);

    void setVideoSize(float width, float height);

    /**
     * Takes the whole list together with an int index into it, in a single call.
     */
    void setVideoList(List<VideoBean> videoBeanArrayList, int index);

    /**
     * 取現在 prasenter 跟 view 的 playback mod
     */
    enum PlaybackMode {
        DEFAULT,
        PREVIEW,
        LIVING,
        FINISH,
        REPEAT
    }

    void setOrientation(int isLandscape);
}
