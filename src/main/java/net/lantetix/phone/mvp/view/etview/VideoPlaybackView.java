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
         * called when an item is clicked
         *
         * @param position the item position
         * @param video    the video
         */
        void onItemClicked(int position, VideoBean video);

        /**
         * called when an item is long-clicked
         *
         * @param position the item position
         * @param video    the video
         */
        void onItemLongClicked(int position, VideoBean video);

        /**
         * called when fullscreen mode is entered or exited
         *
         * @param fullscreen whether entering fullscreen mode
         */
        void onFullscreenChanged(boolean fullscreen);

        /**
         * called when progress is changed
         *
         * @param elapsed  elapsed time
         * @param duration duration
         */
        void onPositionChanged(int elapsed, int duration);

        /**
         * called when play/pause is toggled
         */
        void onPlayPauseToggled();

        /**
         * called when playback speed is changed
         * @param speed playback speed
         */
        void onPlaybackRateChanged(float speed);

        /**
         * called when playback is started
         */
        void onPlaybackStarted();

        /**
         * called when buffering percentage is changed.
         *
         * @param percent the buffering percent
         */
        void onBufferingChanged(int percent);
    }

    /**
     * Base class with every method a no-op, so a host overrides only the playback events it cares
     * about.
     */
    class PlaybackCallbackAdapter implements PlaybackCallback {
        @Override
        public void onItemClicked(int position, VideoBean video) {
            // no-op
        }

        @Override
        public void onItemLongClicked(int position, VideoBean video) {
            // no-op
        }

        @Override
        public void onFullscreenChanged(boolean fullscreen) {
            // no-op
        }

        @Override
        public void onPositionChanged(int elapsed, int duration) {
            // no-op
        }

        @Override
        public void onPlayPauseToggled() {
            // no-op
        }

        @Override
        public void onPlaybackRateChanged(float speed) {
            // no-op
        }

        @Override
        public void onPlaybackStarted() {
            // no-op
        }

        @Override
        public void onBufferingChanged(int percent) {
            // no-op
        }
    }

    /**
     * Receives choices from the settings panel. option and mode are plain ints whose meaning is
     * set by the implementer.
     */
    interface ControlListener {
        /**
         * called when an option is selected
         * @param option the option being selected
         */
        void onOptionSelected(int option);

        /**
         * called when a playback mode is selected
         * @param mode the playback mode
         */
        void onModeSelected(int mode);

        /**
         * whether the settings panel is opened
         * @return whether the settings panel is opened
         */
        boolean isSettingsOpen();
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
