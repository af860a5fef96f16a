package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * Stores video records.
 */
interface VideoRecordStore {
    /**
     * Returns a key used for identifying the given video.
     *
     * @param video the video to be queried
     * @return the requested key
     */
    fun getVideoKey(video: VideoBean): String

    /**
     * Marks id as watched.
     */
    fun markWatched(video: VideoBean?)

    /**
     * isAutoPlay reports this setting.
     */
    fun setAutoPlay(isAutoPlay: Boolean)

    fun isAutoPlay(): Boolean

    /**
     * Counterpart to markWatched for a single video.
     */
    fun removeRecord(video: VideoBean)
}
