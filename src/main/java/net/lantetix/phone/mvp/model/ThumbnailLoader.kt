/*
 * Declares loading of thumbnails for a HolaThumbInfoBean at a given time, with progress reported
 * as a count out of a maximum.
 */
package net.lantetix.phone.mvp.model

import android.graphics.Bitmap
import net.lantetix.phone.mvp.data.bean.HolaThumbInfoBean

interface ThumbnailLoader {
    fun loadThumbnail( info: HolaThumbInfoBean, timeMillis: Long, listener: ProgressListener)
    /**
     * Here the time is an Int, unlike the Long used by loadThumbnail.
     */
    fun getThumbnail(info: HolaThumbInfoBean, timeMillis: Int): Bitmap?
    fun pause()
    fun clear()

    interface ThumbnailListener {
        fun onLoaded(): Unit
        fun onFailed(): Unit
    }

    interface ProgressListener {
        /**
         * @param progress current progress
         * @param max      total count of progress
         */
        fun onProgress(progress: Long, max: Long): Unit
    }
}
