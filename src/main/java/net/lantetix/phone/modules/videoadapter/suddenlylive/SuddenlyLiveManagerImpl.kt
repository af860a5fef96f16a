/*
 * Holds one listener per event, each replaced by its setter, and forwards every notify call to it.
 * Both start as no-op objects, so notifications sent before a listener is set are dropped.
 */
package net.lantetix.phone.modules.videoadapter.suddenlylive

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Implementation for SuddenlyLiveManager.
 */
class SuddenlyLiveManagerImpl : SuddenlyLiveManager {
    private var videoSelectedListener: (VideoBean) -> Unit = DefaultSelectedListener
    private var videoChangedListener: (VideoBean) -> Unit = DefaultChangedListener

    fun getVideoSelectedListener(): (VideoBean) -> Unit = videoSelectedListener
    /**
     * Only one listener is kept; a new one replaces the previous.
     */
    override fun setVideoSelectedListener(listener: (VideoBean) -> Unit) {
        this.videoSelectedListener = listener
    }

    override fun setVideoChangedListener(listener: (VideoBean) -> Unit) {
        this.videoChangedListener = listener
    }

    override fun notifyVideoSelected(videoBean: VideoBean) {
        // Reads through the getter, the same field the setter writes.
        this.getVideoSelectedListener().invoke(videoBean)
    }

    override fun notifyVideoChanged(videoBean: VideoBean) {
        this.videoChangedListener.invoke(videoBean)
    }

    /**
     * Empty body, used until setVideoSelectedListener is called.
     */
    private object DefaultSelectedListener : (VideoBean) -> Unit {
        override fun invoke(videoBean: VideoBean) {
        }
    }

    /**
     * Empty body, used until setVideoChangedListener is called.
     */
    private object DefaultChangedListener : (VideoBean) -> Unit {
        override fun invoke(videoBean: VideoBean) {
        }
    }
}
