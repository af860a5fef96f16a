package net.lantetix.phone.helper

import android.graphics.drawable.Animatable
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.util.Logger

/**
 * Shows one list image: the animated WebP (master URL) while the list is idle, the still image
 * (default URL) while it scrolls or when there is no master URL or it fails to load.
 */
class AnimatedWebpHelper(private val imageView: ImageView, private val imageLoader: ImageLoader) {

    /**
     * Marks the bind (the adapter position) in the logs.
     */
    var tag: Any? = null

    private var masterUrl: String? = null
    private var defaultUrl: String? = null
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var showingMaster = false

    fun setMasterUrl(url: String?) {
        masterUrl = url
    }

    fun setDefaultUrl(url: String?) {
        defaultUrl = url
    }

    /**
     * Takes the list's scroll state: the animation runs only while the list is idle.
     */
    fun setScrollState(state: Int) {
        if (scrollState == state) return
        scrollState = state
        if (masterUrl.isNullOrEmpty()) return
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            resume()
        } else {
            (imageView.drawable as? Animatable)?.stop()
        }
    }

    /**
     * Loads the image the current state calls for, or restarts the animation already loaded.
     */
    fun resume() {
        val master = masterUrl
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !master.isNullOrEmpty()) {
            if (showingMaster) {
                (imageView.drawable as? Animatable)?.start()
                return
            }
            showingMaster = true
            val request = imageLoader.load(master)
            defaultUrl?.takeIf { it.isNotEmpty() }?.let { request.error(imageLoader.load(it)) }
            request.listener(null, { e ->
                Logger.logDebug(TAG, "[resume] tag: $tag, master failed: ${e?.message}")
                false
            }).into(imageView)
        } else if (!showingMaster) {
            defaultUrl?.takeIf { it.isNotEmpty() }?.let { imageLoader.load(it).into(imageView) }
        }
    }

    /**
     * Stops the request and drops the URLs; the view is left empty until the next bind.
     */
    fun release() {
        imageLoader.clear(imageView)
        imageView.setImageDrawable(null)
        masterUrl = null
        defaultUrl = null
        showingMaster = false
    }

    companion object {
        private val TAG = AnimatedWebpHelper::class.java.simpleName
    }
}
