/*
 * Plays IMA ads around a content VideoModule that it builds in playerContainer. play() requests
 * ads while an ad tag is set and no ad has started; otherwise it resumes content. The IMA SDK then
 * drives the VideoAdPlayer built in buildAdsRequest. Its loadAd creates a second VideoModule in a
 * black frame stacked over the content, and its playAd pauses the content. An ad error, a
 * content-resume request or stopAd tears the ad player down and restarts content. The control
 * listener, video provider and ad state listener set on the controller reach the content player at
 * once and each ad player as it is created.
 */
package net.lantetix.phone.video.modules;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.phone.mvp.view.etview.VideoPlaybackView;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.SettingsPanel;
import net.lantetix.phone.widget.bar.VideoProvider;

/**
 * 影片廣告控制器
 *
 */
public class VideoAdsController {
    private static final String TAG = "b";

    /**
     * One instance serves as the loader's error and loaded listener and, once a manager arrives,
     * as that manager's error and event listener, so every IMA callback lands here.
     */
    private class AdsEventListener implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            // Any IMA error, from loader or manager, drops the ad player and returns to content.
            stopAds();
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    if (adsManager != null) {
                        // Starting waits for the LOADED event; onAdsManagerLoaded only calls
                        // init().
                        adsManager.start();
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    stopAds();
                    break;
                case STARTED:
                    // Once set, isAdPending is false, so later play() calls skip ad requests and
                    // go straight to content.
                    adStarted = true;
                    break;
                case ALL_ADS_COMPLETED:
                    if (adsManager != null) {
                        // Only the manager is dropped here; the ad player itself is torn down by
                        // stopAds.
                        adsManager.destroy();
                        adsManager = null;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // Kept in a field so the LOADED and ALL_ADS_COMPLETED handlers and release() can reach
            // it.
            adsManager = adsManagerLoadedEvent.getAdsManager();
            adsManager.addAdErrorListener(this);
            adsManager.addAdEventListener(this);
            adsManager.init();
        }
    }

    // data
    private VideoProvider videoProvider;
    /**
     * The caller's ad listener from bindStateListeners, held so that ad players created later by
     * startAdPlayback are given it.
     */
    private ExoVideoPlayer.PlayerEventListener secondaryStateListener;
    /**
     * Internal listener attached to each ad player; it turns the ad player's end state or error
     * into onEnded calls on every callback IMA registered through addCallback.
     */
    private ExoVideoPlayer.PlayerEventListener stateListener = new ExoVideoPlayer.PlayerEventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.logDebug(TAG, "[onStateChanged] Video Ad, playWhenReady: ", playWhenReady, ", state: ", playbackState);
            // notify the ad callbacks that the ad has ended
            if (playbackState == 4) {
                for (VideoAdPlayer.VideoAdPlayerCallback adCallback : adCallbacks) {
                    adCallback.onEnded();
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayerError(int what) {
            Logger.logDebug(TAG, "[onError] finish ad player, error: " + what);
            // A player error is reported to IMA as an ended ad, not as an ad error.
            for (VideoAdPlayer.VideoAdPlayerCallback adCallback : adCallbacks) {
                adCallback.onEnded();
            }
        }

        @Override
        public void onTracksChanged() {

        }
    };
    private VideoPlaybackView.ControlListener controlListener;
    private ExoVideoPlayer.CastListener castListener;
    private VideoModule contentPlayer;
    private Activity activity;
    private FrameLayout playerContainer;
    private FrameLayout adDisplayContainer;
    private FrameLayout adPlayerContainer;
    private AdsLoader adsLoader;
    private AdsEventListener adsEventListener;
    private AdsManager adsManager;
    /**
     * Starts as the constructor's ad tag; loadAd overwrites it with the URL IMA passes, which
     * startAdPlayback then plays.
     */
    private String adTagUrl;
    private boolean adStarted;
    /**
     * Callbacks IMA registered through addCallback; told of play in startAdPlayback and of end by
     * stateListener.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks;
    private VideoModule adPlayer;
    /**
     * The value returned by the previous getAdProgress poll, used to spot a position that has not
     * moved.
     */
    private VideoProgressUpdate lastProgress;

    public VideoAdsController(Activity activity, FrameLayout playerContainer, VideoItem videoItem, String adTagUrl) {
        this.activity = activity;
        this.playerContainer = playerContainer;
        this.adTagUrl = adTagUrl;

        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        imaSdkSettings.setLanguage("zh_tw");
        imaSdkSettings.setPlayerType("google/gmf-android");
        imaSdkSettings.setPlayerVersion("0.2.0");
        // The loader is created before setupContentPlayer, and its listeners stay registered until
        // release().
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(activity, imaSdkSettings);
        adsEventListener = new AdsEventListener();
        adsLoader.addAdErrorListener(adsEventListener);
        adsLoader.addAdsLoadedListener(adsEventListener);
        adCallbacks = new ArrayList<>();

        setupContentPlayer(videoItem);

        adPlayerContainer = new FrameLayout(this.activity);
        // The black background fills any space the ad video leaves when its ratio differs from the
        // container's.
        adPlayerContainer.setBackgroundColor(Color.BLACK);

        // Empty frame given to IMA in buildAdsRequest as the container for its ad UI.
        adDisplayContainer = new FrameLayout(activity);
    }

    private void setupContentPlayer(VideoItem videoItem) {
        contentPlayer = new VideoModule(activity, playerContainer, videoItem);
        // Layers start hidden and are shown by resumeContentPlayer once content plays and no cast
        // is active.
        contentPlayer.hideLayers();
        contentPlayer.setCastListener(new ExoVideoPlayer.CastListener() {
            @Override
            public void onCastConnected() {
                if (castListener != null) {
                    castListener.onCastConnected();
                }

                // The outer cast listener hears each cast event before the controller pauses or
                // resumes content.
                pauseContentPlayer();
            }

            @Override
            public void onCastDisconnected() {
                if (castListener != null) {
                    castListener.onCastDisconnected();
                }

                // After casting ends, local playback resumes. showLayers is skipped inside
                // resumeContentPlayer if casting is still reported.
                resumeContentPlayer();
            }
        });
        // The seek bar is enabled only when the item is not selected and its type is not 1.
        if (videoItem.isSelected() || (videoItem.getVideoType() == 1)) {
            contentPlayer.disableSeekBar();
        } else {
            contentPlayer.enableSeekBar();
        }
    }

    private boolean isAdPending() {
        // A null ad tag disables ads entirely; otherwise ads are pending until the STARTED event.
        return adTagUrl != null && !adStarted;
    }

    public void setControlListener(VideoPlaybackView.ControlListener listener) {
        this.controlListener = listener;
        // Stored as well as forwarded, so an ad player created later gets the same listener in
        // startAdPlayback.
        contentPlayer.setControlListener(listener);
        if (adPlayer != null) {
            adPlayer.setControlListener(listener);
        }
    }

    public void setVideoProvider(VideoProvider provider) {
        videoProvider = provider;
        contentPlayer.setVideoProvider(provider);
        if (adPlayer != null) {
            adPlayer.setVideoProvider(provider);
        }
    }

    public void setPlayerSettings(SettingsPanel settings) {
        // Settings reach only the content player; ad players never receive them.
        contentPlayer.setPlayerSettings(settings);
    }

    public void bindStateListeners(ExoVideoPlayer.PlayerEventListener contentListener, ExoVideoPlayer.PlayerEventListener adListener) {
        contentPlayer.addListener(contentListener);
        // The ad listener is stored because each ad session builds a new VideoModule that must be
        // given it.
        secondaryStateListener = adListener;
        if (adPlayer != null) {
            adPlayer.addListener(adListener);
        }
    }

    public void unbindStateListeners(ExoVideoPlayer.PlayerEventListener contentListener, ExoVideoPlayer.PlayerEventListener adListener) {
        contentPlayer.removeListener(contentListener);
        // Clearing the field keeps future ad players from receiving the listener; the current ad
        // player loses it now.
        secondaryStateListener = null;
        if (adPlayer != null) {
            adPlayer.removeListener(adListener);
        }
    }

    public void setCastListener(ExoVideoPlayer.CastListener castListener) {
        this.castListener = castListener;
    }

    public void setPlayerState(int state) {
        contentPlayer.setPlayerState(state);
    }

    public void play() {
        if (isAdPending()) {
            // Content is not started in this branch; it resumes only after stopAds runs.
            requestAds();
        } else {
            restoreContent();
        }
    }

    public void resume() {
        if (adPlayer != null) {
            // Only the ad player is resumed; content restarts through restoreContent, so a paused
            // content player stays paused here.
            adPlayer.startPlayback();
        }
    }

    public void pause() {
        if (adPlayer != null) {
            adPlayer.pausePlayer();
        }

        // Content is paused whether or not an ad is showing.
        contentPlayer.pausePlayer();
    }

    public boolean isPlaying() {
        // Reflects the content player only, never the ad player.
        return contentPlayer.isPlaying();
    }

    public void setPvTracker(PlayerPvTracker<VideoItem> pvTracker) {
        contentPlayer.setPvTracker(pvTracker);
    }

    private void startAdPlayback() {
        // Clears any previous ad player first, so at most one ad player exists at a time.
        stopAdPlayback();
        // After release() no new ad player is built, even if IMA calls loadAd later.
        if (released) {
            return;
        }

        // The ad video frame is added after the content views already in playerContainer, so it
        // draws over them.
        playerContainer.addView(adPlayerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int index = playerContainer.indexOfChild(adDisplayContainer);
        if (index > 0) {
            if (playerContainer.getChildCount() - 1 != index) {
                playerContainer.removeView(adDisplayContainer);
            }
        }
        // Added after adPlayerContainer so IMA's ad UI draws above the ad video.
        playerContainer.addView(adDisplayContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // adTagUrl here holds the URL IMA passed to loadAd.
        VideoItem adItem = new VideoItem(adTagUrl, C.TYPE_OTHER);
        adItem.setSelected(true);

        adPlayer = new VideoModule(activity, adPlayerContainer, adItem);
        adPlayer.addListener(secondaryStateListener);
        adPlayer.addListener(stateListener);
        adPlayer.setControlListener(controlListener);
        adPlayer.setVideoProvider(videoProvider);
        // Playback starts before the seek bar and top bar are hidden and before the IMA callbacks
        // hear onPlay.
        adPlayer.startPlayback();
        adPlayer.disableSeekBar();
        adPlayer.hideTopBar();
        // The ad player follows the full-screen state that isFullScreen reports.
        if (controlListener != null) {
            adPlayer.setFullScreen(controlListener.isFullScreen());
        }
        for (VideoAdPlayer.VideoAdPlayerCallback adCallback : adCallbacks) {
            adCallback.onPlay();
        }
    }

    private void stopAdPlayback() {
        if (adPlayer == null) {
            return;
        }

        int index = playerContainer.indexOfChild(adPlayerContainer);
        // indexOfChild returns -1 for a view that is not a child, so a frame that is already gone
        // is skipped.
        if (index > 0) {
            playerContainer.removeView(adPlayerContainer);
        }
        index = playerContainer.indexOfChild(adDisplayContainer);
        if (index > 0) {
            playerContainer.removeView(adDisplayContainer);
        }

        // The full-screen state returns to the content player under the same rule.
        if (controlListener != null) {
            contentPlayer.setFullScreen(controlListener.isFullScreen());
        }

        // The controller's listeners and provider are unhooked before release(), so the discarded
        // player keeps none of them.
        adPlayer.setControlListener(null);
        adPlayer.setVideoProvider(null);
        adPlayer.removeListener(secondaryStateListener);
        adPlayer.removeListener(stateListener);
        adPlayer.release();
        // Once this is null, pause, resume and pauseAd skip the ad player, getAdProgress reads
        // content time, and getContentProgress can report content time again.
        adPlayer = null;
    }

    private void restoreContent() {
        resumeContentPlayer();
    }

    private void pauseContentPlayer() {
        contentPlayer.pausePlayer();
        contentPlayer.hideLayers();
    }

    private void resumeContentPlayer() {
        contentPlayer.startPlayback();
        if (!contentPlayer.isCasting()) {
            contentPlayer.showLayers();
        }
    }

    private void stopAds() {
        // The ad frames are removed and full-screen state handed back before content restarts.
        stopAdPlayback();
        restoreContent();
    }

    private AdsRequest buildAdsRequest(final String adTagUrl) {
        AdDisplayContainer displayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
        displayContainer.setPlayer(new VideoAdPlayer() {
            @Override
            public void playAd() {
                // The ad player was already started in loadAd; playAd only pauses content behind
                // it.
                pauseContentPlayer();
            }

            @Override
            public void loadAd(String url) {
                // adStarted, not this overwritten value, is what keeps later play() calls from
                // requesting ads again.
                VideoAdsController.this.adTagUrl = url;
                startAdPlayback();
            }

            @Override
            public void stopAd() {
                stopAds();
            }

            @Override
            public void pauseAd() {
                if (adPlayer != null) {
                    adPlayer.pausePlayer();
                }
            }

            @Override
            public void resumeAd() {
                if (adPlayer != null) {
                    adPlayer.startPlayback();
                }
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                VideoProgressUpdate currentProgress;
                // Progress comes from the ad player while one exists, otherwise from content, and
                // is not-ready only when both are null.
                if (adPlayer == null && contentPlayer == null) {
                    currentProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else if (adPlayer != null) {
                    currentProgress = new VideoProgressUpdate(adPlayer.getCurrentPosition(), adPlayer.getDuration());
                } else {
                    currentProgress = new VideoProgressUpdate(contentPlayer.getCurrentPosition(), contentPlayer.getDuration());
                }

                if (lastProgress == null) {
                    lastProgress = currentProgress;
                } else {
                    // When two polls in a row report the same time and the ad player is
                    // playing, the ad player's state is applied again. lastProgress is never reset
                    // between ads.
                    if (!currentProgress.equals(VideoProgressUpdate.VIDEO_TIME_NOT_READY) && (currentProgress.getCurrentTime() == lastProgress.getCurrentTime())) {
                        if (adPlayer != null && adPlayer.isPlaying()) {
                            adPlayer.applyPlayerState();
                        }
                    }
                }

                lastProgress = currentProgress;
                return currentProgress;
            }
        });
        displayContainer.setAdContainer(adDisplayContainer);
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setContentProgressProvider(new ContentProgressProvider() {

            @Override
            public VideoProgressUpdate getContentProgress() {
                // Content time is reported only while no ad player exists and the content duration
                // is positive; a 0 or negative duration reads as not ready.
                if (adPlayer == null && contentPlayer != null && contentPlayer.getDuration() > 0) {
                    return new VideoProgressUpdate(contentPlayer.getCurrentPosition(), contentPlayer.getDuration());
                } else {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
            }
        });
        request.setAdDisplayContainer(displayContainer);
        return request;
    }

    private void requestAds() {
        // Each call builds a new display container and request bound to the current adTagUrl.
        adsLoader.requestAds(buildAdsRequest(adTagUrl));
    }

    public VideoModule getContentPlayer() {
        return contentPlayer;
    }

    /**
     * Set once by release() and never cleared; read only in startAdPlayback.
     */
    private boolean released = false;

    public void release() {
        released = true;

        Logger.logDebug(TAG, "[release]");
        stopAdPlayback();

        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        // The loader is told content has finished before its listeners are removed.
        adsLoader.contentComplete();
        adsLoader.removeAdsLoadedListener(adsEventListener);
        adsLoader.removeAdErrorListener(adsEventListener);

        // The cast callbacks pause and resume contentPlayer, so they are unhooked before that
        // player is released.
        contentPlayer.setCastListener(null);
        castListener = null;

        contentPlayer.release();
    }
}
