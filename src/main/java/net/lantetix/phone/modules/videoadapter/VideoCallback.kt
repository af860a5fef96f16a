package net.lantetix.phone.modules.videoadapter

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Callback interface that receive important player events.
 */

interface VideoCallback {
    /**
     * Notifies that a new position has been selected.
     */
    fun onPositionSelected(selectedPosition: Int)
    /**
     * Notifies that a new video has been selected to play.
     */
    fun onVideoSelected(current: VideoBean)
}
