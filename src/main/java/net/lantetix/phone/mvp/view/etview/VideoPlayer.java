package net.lantetix.phone.mvp.view.etview;

import android.view.View;
import android.view.ViewGroup;

import net.lantetix.phone.mvp.presenter.BasePlayerView;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.video.modules.VideoItem;

/**
 * Interface definition for a video player.
 */
public interface VideoPlayer extends BasePlayerView {

    /**
     * Get player view
     *
     * @return player view
     */
    View getView();

    /**
     * Release the player
     */
    void release();

    /**
     * set the video item
     *
     * @param videoItem the video item
     */
    void setVideo(VideoItem videoItem);

    /**
     * Set whether play video repeatedly after video ended
     *
     * @param mode Repeat mode
     */
    void setRepeatMode(int mode);

    /**
     * Start playing
     */
    void play();

    /**
     * Return true when playing
     *
     * @return true when playing
     */
    boolean isPlaying();

    /**
     * Seek to a position
     *
     * @param positionMs the position to seek to
     */
    void seekTo(long positionMs);

    /**
     * Pause
     */
    void pause();

    /**
     * Get buffer percentage
     *
     * @return buffer percentage
     */
    int getBufferPercentage();

    /**
     * Return true when player is prepared
     *
     * @return true when player is prepared
     */
    boolean isPrepared();

    /**
     * Return true when player is playing ad
     *
     * @return true when player is playing ad
     */
    boolean isAdShowing();

    /**
     * Set playback listener
     */
    void setPlaybackListener(ExoVideoPlayer.PlayerEventListener playerEventListener);

    /**
     * set mute
     *
     * @param mute mute the player if true
     */
    void setMute(boolean mute);

    /**
     * Get the duration
     *
     * @return the duration
     */
    long getDuration();

    /**
     * Play an ad
     *
     * @param adDuration the ad duration
     * @param adType     the ad type
     * @param imaAdTag   the ad tag
     * @param idx        the index of the ad
     */
    void playAd(long adDuration, int adType, String imaAdTag, int idx);

    /**
     * Get the content position
     *
     * @return the content position
     */
    long getContentPosition();

    /**
     * set the IMA ads loader
     *
     * @param imaAdsLoader the IMA ads loader to set
     */
    void setImaAdsLoader(com.google.android.exoplayer2.ext.ima.ImaAdsLoader imaAdsLoader);

    /**
     * set the {@link ViewGroup ad ui container}
     *
     * @param container the view group to put ad ui on
     */
    void setAdUiContainer(ViewGroup container);

    /**
     * Set listener to the CastSession events.
     *
     * @param listener listener to the CastSession events.
     */
    void setCastSessionListener(ExoVideoPlayer.CastListener listener);

    /**
     * set the component callback
     *
     * @param callback the callback to communicate with the host view
     */
    void setComponentCallback(VideoPlaybackView.ComponentCallback callback);

    /**
     * Get the type of player which will be used for playing this video
     *
     * @return the type of player which will be used for playing this video
     */
    int getPlayerType();
}
