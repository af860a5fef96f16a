/*
 * Tracks the preroll ad for one current video. setAutoPlay switches the model on or off. While it
 * is on, getVideoKey looks up the preroll URL and removeRecord consumes the ad count, both only
 * for the tracked video. isAutoPlay reports whether that consumption already happened.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * A [VideoRecordStore] implementation for preroll ads.
 *
 */
internal class PrerollAdModel(
    logTag: String,
    private val adModel: PrerollController
) : BaseModel(logTag), VideoRecordStore {

    private var video: VideoBean? = null
    /**
     * Reset only when markWatched switches to a different video, so the count is consumed at most
     * once per video.
     */
    private var adPlayed: Boolean = false
    private var active: Boolean = false

    override fun markWatched(bean: VideoBean?) {
        if (!isSameVideo(bean)) {
            video = bean
            adPlayed = false
        }
    }

    override fun removeRecord(videoBean: VideoBean) {
        if (adPlayed) return // avoid consuming twice

        if (active && isSameVideo(videoBean)) {
            adPlayed = true
            adModel.consumeCount(videoBean.id, videoBean.videoType, videoBean.type.toInt())
        }
    }

    override fun getVideoKey(videoBean: VideoBean): String {
        val url: String? = if (active && isSameVideo(videoBean)) {
            adModel.getPrerollUrl(videoBean.id, videoBean.videoType, videoBean.type.toInt())
        } else {
            null
        }
        // An empty string means there is no preroll: the model is off, the video differs, or no
        // URL was found.
        return url ?: ""
    }

    override fun isAutoPlay(): Boolean {
        return adPlayed
    }

    override fun setAutoPlay(value: Boolean) {
        active = value
    }

    private fun isSameVideo(bean: VideoBean?): Boolean {
        // Two null beans also count as the same, since both ids are null.
        return this.video === bean || this.video?.id == bean?.id
    }
}
