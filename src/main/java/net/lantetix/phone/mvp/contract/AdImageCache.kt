package net.lantetix.phone.mvp.contract

import android.graphics.Bitmap
import net.lantetix.phone.mvp.model.ThumbnailLoader.ProgressListener
import net.lantetix.phone.mvp.model.ThumbnailLoader.ThumbnailListener

interface AdImageCache {

    fun isAdReady(): Boolean

    fun loadAdByUrl(url: String, listener: ThumbnailListener)

    /**
     * Takes a Long index, while getAdBitmap takes an Int.
     */
    fun loadAd(index: Long, listener: ProgressListener)

    /**
     * Nullable, so callers must handle a missing bitmap.
     */
    fun getAdBitmap(index: Int): Bitmap?

    fun clearCache()

    fun recycle()

}
