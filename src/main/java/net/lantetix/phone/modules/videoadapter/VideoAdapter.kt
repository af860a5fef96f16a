package net.lantetix.phone.modules.videoadapter

import android.view.ViewGroup
import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Looks up the holder that hosts the player.
 */
interface VideoAdapter {
    /**
     * Object contains view container to host the player.
     */
    interface VideoHolder {
        /**
         * The view container.
         */
        val container: ViewGroup
        /**
         * The video data.
         */
        val video: VideoBean?
        /**
         * Whether this holder is a placeholder.
         */
        val isPlaceholder: Boolean
        /**
         * The adapter position of the [container] (RecyclerView.ViewHolder's final method implements it).
         */
        fun getAdapterPosition(): Int
    }

    /**
     * Finds and returns a [VideoHolder].
     * If the method returns null value, the player will be stopped.
     */
    fun findCurrentHolder(): VideoHolder?
    /**
     * Returns true if the specified [videoHolder] matches the focus of this adapter.
     */
    fun matchesHolder(videoHolder: VideoHolder): Boolean
}
