/*
 * Keeps the thumbnail info for the video being played and serves thumbnail bitmaps from it.
 * loadThumbnailInfo must run first: it fetches the info for a play URL, checks it and stores it.
 * After that, loadThumbnail and getThumbnail hand the stored info to the thumbnail loader; while
 * none is stored, they do nothing or return null. Requests go through a shared CompositeCall, so
 * clearCache can cancel them when the URL changes.
 */
package net.lantetix.phone.mvp.repository

import android.graphics.Bitmap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.contract.ThumbnailCache
import net.lantetix.phone.mvp.data.bean.HolaThumbInfoBean
import net.lantetix.phone.mvp.data.responsevo.HolaThumbnailInfoMapper
import net.lantetix.phone.mvp.data.responsevo.HolaThumbnailInfoRespVo
import net.lantetix.phone.mvp.model.ThumbnailLoader
import net.lantetix.phone.mvp.model.api.MediaApi
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

/**
 * 提供視頻縮圖記錄的資料倉庫
 *
 */
class VideoThumbnailRepository(
        logTag: String,
        imageLoader: ImageLoader,
        private val videoThumbInfoModel: ThumbnailLoader,
        private val boBuTingApiModel: MediaApi
) : BaseRepository(logTag), ThumbnailCache {
    /**
     * The URL of the latest request, checked together with currentThumbnailInfo to skip repeated
     * loads.
     */
    private var currentPlayUrl: String? = null
    private var currentThumbnailInfo: HolaThumbInfoBean? = null
    private val retrofitCache: CompositeCall = CompositeCall()

    override fun loadThumbnail(time: Long, callback: ThumbnailLoader.ProgressListener) {
        currentThumbnailInfo?.let {
            videoThumbInfoModel.loadThumbnail(it, time, callback)
        }
    }

    override fun loadThumbnailInfo(playUrl: String, callback: ThumbnailLoader.ThumbnailListener) {
        // A URL is skipped only when its info loaded successfully, so a URL whose load failed or
        // is still pending is requested again.
        if (isSameUrl(playUrl)) {
            return
        }

        // Cancels requests in flight and clears loaded thumbnails before the new URL is tracked.
        clearCache()
        currentThumbnailInfo = null
        currentPlayUrl = playUrl

        // An empty URL reports failure through the callback without a network call.
        if (playUrl.isEmpty()) {
            applyThumbnailInfo(null, callback)
            return
        }

        boBuTingApiModel.loadHolaThumbnailInfo(playUrl, retrofitCache, object : Callback<HolaThumbnailInfoRespVo> {
            override fun onResponse(call: Call<HolaThumbnailInfoRespVo>, response: Response<HolaThumbnailInfoRespVo>) {
                applyThumbnailInfo(response.body(), callback)
            }

            override fun onFailure(call: Call<HolaThumbnailInfoRespVo>, t: Throwable) {
                applyThumbnailInfo(null, callback)
            }
        })
    }

    override fun getThumbnail(time: Int): Bitmap? {
        return currentThumbnailInfo?.let {
            videoThumbInfoModel.getThumbnail(it, time)
        }
    }

    override fun isThumbnailInfoLoaded(): Boolean {
        return currentThumbnailInfo != null
    }

    override fun clearCache() {
        videoThumbInfoModel.clear()
        retrofitCache.cancelAll()
    }

    override fun recycle() {
        videoThumbInfoModel.pause()
    }

    private fun isValidThumbnailInfo(thumbnailInfo: HolaThumbInfoBean): Boolean = thumbnailInfo.let {
        // Every size, count and interval must be positive and both lists non-empty, so one zero
        // field rejects the whole info; for example, an intervalSec of 0.
        it.groupSize > 0 && it.width > 0 && it.height > 0 && it.count > 0 && it.intervalSec > 0 && it.hostNames.isNotEmpty() && it.urls.isNotEmpty()
    }

    private fun isSameUrl(playUrl: String): Boolean {
        return currentThumbnailInfo != null && currentPlayUrl == playUrl
    }

    private fun applyThumbnailInfo(vo: HolaThumbnailInfoRespVo?, callback: ThumbnailLoader.ThumbnailListener) {
        // A null body, as passed on failure, and info that fails the check both end in onFailed.
        val thumbnailInfo: HolaThumbInfoBean? = vo?.let {
            HolaThumbnailInfoMapper.toThumbnailInfo(it).let { bean ->

                if (isValidThumbnailInfo(bean)) bean else null
            }
        }

        // Stays null on failure, so isThumbnailInfoLoaded is false and getThumbnail returns null.
        currentThumbnailInfo = thumbnailInfo

        currentThumbnailInfo?.let {

            logger.debug("[handleResponse] group size: ", it.groupSize, ", interval: ", it.intervalSec, ", url count: ", it.urls.size)
            callback.onLoaded()

        } ?: run {

            callback.onFailed()
        }
    }

}
