package net.lantetix.phone.mvp.view.etview;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * The interface for video manager.
 */
public interface VideoViewHost {
    /**
     * set listener for fullscreen mode
     *
     * @param listener the listener
     */
    void setFullscreenListener(FullscreenListener listener);

    /**
     * set the adapter position of the item to play
     *
     * @param position the adapter position
     */
    void setPosition(int position);

    /**
     * get the page position within the item
     *
     * @return the page position
     */
    int getPagePosition();

    /**
     * attach the activity
     *
     * @param activity the host activity
     */
    void attachActivity(Activity activity);

    /**
     * notify the host of resources changed
     *
     * @param newConfig the new config of the activity
     */
    void onConfigChanged(Configuration newConfig);

    /**
     * exit fullscreen mode
     */
    void exitFullscreen();

    /**
     * enter fullscreen mode
     */
    void enterFullscreen();

    /**
     * get the content view of the window.
     *
     * @return the window's content view
     */
    View getContentView();

    /**
     * notify the host that the resources should resume
     */
    void onResume();

    /**
     * notify the host that the resources should be paused.
     */
    void onPause();

    /**
     * set custom view (that occupies the whole screen)
     *
     * @param view the view to be set.
     */
    void setCustomView(View view);

    /**
     * get the adapter position of the target item.
     *
     * @return the adapter position
     */
    int getPosition();

    /**
     * leave fullscreen mode on a back press
     *
     * @return true if the back press was handled
     */
    boolean handleBackPressed();

    /**
     * whether the host is in fullscreen mode
     * @return true if the host is in fullscreen mode
     */
    boolean isFullscreen();

    /**
     * Receives layout, scroll, visibility and fullscreen-state changes from the host.
     * onLayoutChanged passes the orientation together with the offset of the selected view and the
     * total height. onScrollChanged passes later scroll offsets, and a listener can combine these
     * to follow the selected view as the content scrolls. onStateChanged reports every entry into
     * and exit from fullscreen mode.
     */
    interface FullscreenListener {
        /**
         * called when layout changes
         *
         * @param orientation the orientation
         * @param top         the offset of the selected view
         * @param height      total height
         */
        void onLayoutChanged(int orientation, int top, int height);

        /**
         * called when content view's scroll is changed
         *
         * @param scrollX scroll x
         * @param scrollY scroll y
         */
        void onScrollChanged(int scrollX, int scrollY);

        /**
         * called when the selected view's visibility is changed
         *
         * @param visible whether the selected view is visible
         */
        void onVisibilityChanged(boolean visible);

        /**
         * called when fullscreen mode is entered or exited
         *
         * @param isFullscreen whether entering fullscreen mode
         */
        void onStateChanged(boolean isFullscreen);
    }
}
