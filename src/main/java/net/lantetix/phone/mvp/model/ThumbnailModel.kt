package net.lantetix.phone.mvp.model

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.SparseArray
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.HolaThumbInfoBean
import net.lantetix.phone.widget.SizedTarget

/**
 * Loads thumbnail groups and crops single thumbnails from them.
 *
 */
internal class ThumbnailModel(
    logTag: String,
    private val imageLoader: ImageLoader
) : BaseModel(logTag), ThumbnailLoader {

    private var currentBitmap: Bitmap? = null
    private var destroyed = false
    private val bitmaps: SparseArray<Bitmap> = SparseArray() // index by group
    private val requests: SparseArray<ThumbnailTarget> = SparseArray() // index by group
    private var currentPos = -1 // index of the cached thumbnail

    /**
     * Requests the thumbnail group covering the given second.
     */
    override fun loadThumbnail(bean: HolaThumbInfoBean, sec: Long, callback: ThumbnailLoader.ProgressListener) {
        val interval = bean.intervalSec
        val groupSize = bean.groupSize
        val frame = sec / interval
        // With interval 10, groupSize 25 and sec 260, frame is 26 and groupPos is 1.
        val groupPos = (frame / groupSize).toInt() // index by group

        // A negative second yields a negative group and is ignored.
        if (groupPos < 0) return // too early
        val urls = bean.urls
        // Searches forward from groupPos, then backward from groupPos - 1. It returns -1 when
        // every group is loaded, pending or has an empty URL.
        val group = findNearestGroup(groupPos, urls)
        if (group == -1) return

        val from = groupSize * group * interval
        // Continuing the example, group 1 covers seconds 250 to 499.
        val to = from + groupSize * interval - 1
        val target = ThumbnailTarget(group, from, to, callback)

        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .format(DecodeFormat.PREFER_RGB_565)

        val hostName = bean.hostNames
        val url = String.format("https://%s%s", hostName, urls[group])
        logger.info("[loadThumbnailGroup] load sec: ", sec, ", group Pos: ", group, ", url: ", url)
        imageLoader.asBitmap().load(Uri.parse(url))
            .apply(options)
            .into(target)

        // Recording the pending target makes findGroup skip this group until it is cleared or
        // loaded.
        requests.put(group, target) // index by group
    }

    private fun findNearestGroup(groupPos: Int, urls: ArrayList<String>): Int {
        val groupAfter = findGroup(groupPos, urls, +1)

        return when (groupAfter) {
            -1 -> findGroup(groupPos - 1, urls, -1) // check reversed direction
            else -> groupAfter  // return group after
        }
    }

    /**
     * Return the first available group in the positive/negative direction. By available, the
     * group means that there is no pending requests or a resource already exists.
     */
    private fun findGroup(start: Int, urls: ArrayList<String>, step: Int): Int {
        var current = start
        while (current in urls.indices) {
            if (requests.get(current) != null ||
                bitmaps.get(current) != null ||
                urls[current].isEmpty()) { // this group is occupied or failed
                current += step
            } else {
                return current
            }
        }

        return -1
    }

    /**
     * Returns the thumbnail bitmap if possible. Otherwise, returns null.
     */
    override fun getThumbnail(bean: HolaThumbInfoBean, pos: Int): Bitmap? {
        // Same mapping as loadThumbnail. For example, pos 260 with interval 10 gives thumbnail 26.
        val index = (pos / bean.intervalSec).toInt()
        val count = bean.count
        val size = bean.groupSize
        val w = bean.width
        val h = bean.height

        var position: Bitmap? = null
        // The comparison is exclusive, so index == count is not looked up.
        if (index < count) {
            if (index == currentPos) { // reuse cached image
                position = currentBitmap

            } else { // crop new image from the resource
                // With size 25, thumbnail 26 is cell 1 of group 1.
                val p = index / size // index by group
                position = bitmaps.get(p)

                position?.let { bmp ->
                    val s = index % size
                    position = cropBitmap(bmp, s, w, h)
                }
            }
        }

        // cache image
        currentBitmap = position
        // Only a non-null result is cached. A later call for the same index then returns it
        // without cropping again.
        currentPos = if (position == null) -1 else index

        return position
    }

    /**
     * Cancels the pending requests and clears the images in memory.
     */
    override fun clear() {
        currentPos = -1 // clear cache
        currentBitmap = null
        cancelRequests()
        recycleResources()
    }

    /**
     * Clears the images in memory like [clear] and ignores any results that arrive afterwards.
     */
    override fun pause() {
        // The flag is never cleared in this class, so after pause every later result is dropped
        // for the life of this object.
        destroyed = true // ignore results arriving later
        clear()
    }

    private fun cancelRequests() {
        val size = requests.size()
        if (size > 0) {
            // collect first, clearing a target may remove it from the requests
            val targets = (0 until size).map { requests.valueAt(it) }
            for (value in targets) {
                imageLoader.clear(value)
            }
            requests.clear()
        }
    }

    private fun recycleResources() {
        logger.info("[recycleResources]: ", bitmaps.size())
        if (bitmaps.size() > 0) {
            bitmaps.clear()
        }
    }

    private fun cropBitmap(bitmap: Bitmap, index: Int, cellWidth: Int, cellHeight: Int): Bitmap? {
        // Cut the original image to thumbnails of the specified width and height. Note that the size
        // of the image must be specified correctly.
        val width = bitmap.width
        val height = bitmap.height

        // For a 500x300 sheet with 100x60 cells there are 5 columns and 5 rows. Index 7 is then
        // cut at (200, 60).
        val cols = width / cellWidth    // number of thumbnails per line
        val rows = height / cellHeight  // number of rows

        val x = index % cols            // the x-coordinate of point
        val y = index / cols            // the y-coordinate of point

        // An index past the last row returns null instead of cutting outside the sheet.
        return if (x < cols && y < rows) {
            Bitmap.createBitmap(bitmap, x * cellWidth, y * cellHeight, cellWidth, cellHeight)
        } else null
    }

    /**
     * Define the callback for receiving callbacks from the ImageLoader and track status.
     */
    private inner class ThumbnailTarget(
        private val groupPos: Int,
        private val fromSec: Long,
        private val toSec: Long,
        private val callback: ThumbnailLoader.ProgressListener
    ) : SizedTarget<Bitmap>() {

        override fun setResource(bitmap: Bitmap?) {
            // After pause, results neither fill bitmaps nor reach the callback.
            if (destroyed) return

            if (bitmap == null) {
                logger.warn("[setResource] ", groupPos)

            } else if (bitmap.width > 0 && bitmap.height > 0) {
                // The request is removed only on success. A null or zero-sized result leaves it in
                // requests, so findGroup keeps skipping that group.
                bitmaps.put(groupPos, bitmap)
                requests.remove(groupPos)
                logger.info("[setResource] ", groupPos, ", from: ", fromSec, ", to: ", toSec,
                    ", bmp width: ", bitmap.width, " - height: ", bitmap.height
                )

            } else {
                logger.warn("[setResource] invalid width/height, ", groupPos,
                    ", from: ", fromSec, ", to: ", toSec)
            }

            // The callback fires whether or not a usable bitmap arrived.
            callback.onProgress(fromSec, toSec)
        }

        override fun clearDrawable(drawable: Drawable?) {
            logger.warn("[onResourceCleared] ", groupPos)
            // Dropping both entries lets findGroup request this group again.
            bitmaps.remove(groupPos)
            requests.remove(groupPos)
        }
    }
}
