package net.lantetix.phone.modules.videoadapter.suddenlylive

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Relays video-selected and video-changed events from the player controller to one registered
 * listener of each kind.
 */
interface SuddenlyLiveManager {
    /**
     * Sets a new listener.
     */
    fun setVideoSelectedListener(listener: (VideoBean) -> Unit)

    /**
     * Notifies the listener.
     */
    fun notifyVideoSelected(videoBean: VideoBean)

    /**
     * Sets a new listener.
     */
    fun setVideoChangedListener(listener: (VideoBean) -> Unit)

    /**
     * Notifies the listener.
     */
    fun notifyVideoChanged(videoBean: VideoBean)
}
