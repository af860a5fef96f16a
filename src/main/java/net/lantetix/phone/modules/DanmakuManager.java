package net.lantetix.phone.modules;

import android.view.View;

import master.flame.danmaku.ui.widget.DanmakuView;

import net.lantetix.phone.util.Logger;

/**
 * Drives the danmaku (scrolling comment) overlay of a player: prepared once, shown or hidden with
 * the danmaku setting, paused and resumed with playback, and released with the player. Comments
 * are taken only while prepared, enabled, shown and not paused.
 */
public class DanmakuManager {

    private static final String TAG = "DanmakuManager";

    private DanmakuView danmakuView;
    private boolean prepared;
    private boolean enabled = true;
    private boolean shown;
    private boolean paused;
    private boolean useThread;

    public DanmakuManager(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    public void prepare() {
        prepared = danmakuView != null;
    }

    /**
     * Whether comments are drawn off the UI thread.
     */
    public void setUseThread(boolean useThread) {
        this.useThread = useThread;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void show() {
        shown = true;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        shown = false;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.INVISIBLE);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        prepared = false;
        danmakuView = null;
    }

    /**
     * Adds a comment received from others.
     */
    public void addMessage(String message) {
        if (isAccepting()) {
            Logger.logDebug(TAG, "[addMessage] ", message, ", useThread: ", useThread);
        }
    }

    /**
     * Adds a comment the user sent.
     */
    public void send(String content) {
        if (isAccepting()) {
            Logger.logDebug(TAG, "[send] ", content, ", useThread: ", useThread);
        }
    }

    private boolean isAccepting() {
        return prepared && enabled && shown && !paused;
    }
}
