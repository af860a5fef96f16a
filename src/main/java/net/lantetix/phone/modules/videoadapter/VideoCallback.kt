package net.lantetix.phone.modules.videoadapter

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Callback interface that receive important player events.
 */

interface VideoCallback {
    /**
     * Notifies that the player has moved to a new playback state.
     */
    fun onPlaybackStateChanged(state: Int)
    /**
     * Notifies that a new video has been selected to play.
     */
    fun onVideoSelected(current: VideoBean)
}
