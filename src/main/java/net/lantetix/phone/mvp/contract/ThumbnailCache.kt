/*
 * Declares a thumbnail cache in which loadThumbnailInfo and loadThumbnail report through listeners
 * instead of returning values, and getThumbnail returns a nullable Bitmap by Int index.
 */
package net.lantetix.phone.mvp.contract

import android.graphics.Bitmap
import net.lantetix.phone.mvp.model.ThumbnailLoader.ProgressListener
import net.lantetix.phone.mvp.model.ThumbnailLoader.ThumbnailListener

interface ThumbnailCache {

    fun isThumbnailInfoLoaded(): Boolean

    fun loadThumbnailInfo(url: String, listener: ThumbnailListener)

    /**
     * Takes a Long index, while getThumbnail takes an Int.
     */
    fun loadThumbnail(index: Long, listener: ProgressListener)

    fun getThumbnail(index: Int): Bitmap?

    fun clearCache()

    fun recycle()

}
