package net.lantetix.phone.mvp.view.etview;

import android.view.View;

import java.util.List;

import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.presenter.BasePlayerView;

/**
 * Interface definition for a video component.
 */
public interface VideoPlaybackView extends BasePlayerView {
    /**
     * Set video list.
     *
     * @param videoList the list of videos
     * @param position  the selected index
     */
    void setVideoList(List<VideoBean> videoList, int position);

    /**
     * Set whether this video is live mode
     *
     * @param isLive whether this video is live mode
     */
    void setLiveMode(boolean isLive, boolean isLiving);

    /**
     * Get view
     *
     * @return the view
     */
    View getRoot();

    /**
     * set component callback
     *
     * @param callback the component control callback
     */
    void setComponentCallback(ComponentCallback callback);

    /**
     * set playback callback
     *
     * @param callback the playback callback
     */
    void setPlaybackCallback(PlaybackCallback callback);

    /**
     * Names the control an event refers to; passed to every ComponentCallback method.
     */
    enum ControlType {
        PLAY, SEEK_BAR, FULLSCREEN, DANMAKU, BACK, SOUND, IMAGE,
        ADULT, SHARE, BOOKMARK, LIVE_STATUS, ERROR_MSG
    }

    /**
     * Callback for the component to communicate with the host
     */
    interface ComponentCallback {
        /**
         * called on back pressed
         */
        void onBackPressed();

        /**
         * called when a control is clicked
         *
         * @param control the control being clicked
         *
         * @return true if consumed
         */
        boolean onControlClick(ControlType control);

        /**
         * called when a control is long pressed
         *
         * @param control the control being long pressed
         *
         * @return true if consumed
         */
        boolean onControlLongPress(ControlType control);

        /**
         * called when a child control is clicked
         *
         * @param control the control being clicked
         *
         * @return true if consumed
         */
        boolean onControlItemClick(ControlType control, VideoBean item);

        /**
         * called when the visibility of a control is changed
         * @param control the control being modified
         * @param isVisible whether the control is visible
         */
        void onControlVisibilityChanged(ControlType control, boolean isVisible);
    }

    /**
     * Base class so a host overrides only the callbacks it needs. Every boolean method returns
     * false (not consumed), so default handling still runs.
     */
    class ComponentCallbackAdapter implements ComponentCallback {
        @Override
        public void onBackPressed() {
            // no-op
        }

        @Override
        public boolean onControlClick(ControlType control) {
            return false;
        }

        @Override
        public boolean onControlLongPress(ControlType control) {
            return false;
        }

        @Override
        public boolean onControlItemClick(ControlType control, VideoBean item) {
            return false;
        }

        @Override
        public void onControlVisibilityChanged(ControlType control, boolean isVisible) {
            // no-op
        }
    }

    /**
     * Events the component reports to the host about list items and playback state.
     */
    interface PlaybackCallback {
        /**
         * called when the playlist item is reloaded
         *
         * @param position the item position
         * @param video    the video
         */
        void onPlaylistReload(int position, VideoBean video);

        /**
         * called when the player is bound to an item
         *
         * @param position the item position
         * @param video    the video
         */
        void onPlayerBound(int position, VideoBean video);

        /**
         * called when the player is ready
         *
         * @param playWhenReady whether playback proceeds when ready
         */
        void onPlayerReady(boolean playWhenReady);

        /**
         * called when the player state is changed
         *
         * @param oldState the previous state
         * @param newState the new state
         */
        void onPlayerStateChanged(int oldState, int newState);

        /**
         * called when the playlist has ended
         */
        void onPlaylistEnded();

        /**
         * called when progress is changed
         * @param progress playback progress
         */
        void onProgressChanged(float progress);

        /**
         * called when playback is ended
         */
        void onPlaybackEnded();

        /**
         * called when playback fails.
         *
         * @param errorCode the error code
         */
        void onPlaybackError(int errorCode);
    }

    /**
     * Base class with every method a no-op, so a host overrides only the playback events it cares
     * about.
     */
    class PlaybackCallbackAdapter implements PlaybackCallback {
        @Override
        public void onPlaylistReload(int position, VideoBean video) {
            // no-op
        }

        @Override
        public void onPlayerBound(int position, VideoBean video) {
            // no-op
        }

        @Override
        public void onPlayerReady(boolean playWhenReady) {
            // no-op
        }

        @Override
        public void onPlayerStateChanged(int oldState, int newState) {
            // no-op
        }

        @Override
        public void onPlaylistEnded() {
            // no-op
        }

        @Override
        public void onProgressChanged(float progress) {
            // no-op
        }

        @Override
        public void onPlaybackEnded() {
            // no-op
        }

        @Override
        public void onPlaybackError(int errorCode) {
            // no-op
        }
    }

    /**
     * Implemented by the host that lays the player out full screen or not. orientation is the
     * screen orientation to request.
     */
    interface ControlListener {
        /**
         * called to enter full screen
         * @param orientation the screen orientation to request
         */
        void enterFullScreen(int orientation);

        /**
         * called to leave full screen
         * @param orientation the screen orientation to request
         */
        void exitFullScreen(int orientation);

        /**
         * whether the player is full screen
         * @return whether the player is full screen
         */
        boolean isFullScreen();
    }

    /**
     * The reported progress is in milliseconds, as the parameter name says.
     */
    interface ProgressListener {
        /**
         * called when the progress is changed
         *
         * @param currentTimeMsec the current progress
         */
        void onProgress(int currentTimeMsec);
    }
}
