/*
 * Player controls: seeking, play state, ads, fullscreen, progress, mute and buffering, plus video
 * display and overlay.
 */
package net.lantetix.phone.mvp.view;

import net.lantetix.phone.mvp.data.bean.VideoBean;

/**
 * seekTo takes a long position.
 */
public interface PlayerControlView {
    void seekTo(long position);

    void setPlaying(boolean isPlaying);

    void showVideo(VideoBean video);

    void showControls();

    void hideControls();

    void setAdMode(boolean isAdMode);

    void showVideoWithState(boolean isPlaying, VideoBean video);

    /**
     * A single boolean both shows and hides the overlay for the given video.
     */
    void showVideoOverlay(boolean show, VideoBean video);

    void setFullscreen(boolean isFullScreen);

    void setShowProgress(boolean showProgress);

    void setMuted(boolean isMute);

    void setBuffering(boolean isBuffering);

}
