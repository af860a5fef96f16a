/*
 * Wraps Glide behind ImageLoader and ImageRequestBuilder so callers build image requests without
 * touching Glide types. The companion factories bind a RequestManager to a context, activity,
 * fragment or view, and Glide ties request lifetimes to that scope. The load and as* methods start
 * a request. ImageRequestBuilder then chains options by replacing its wrapped RequestBuilder at
 * each step, until into or preload starts the load. URL loads choose GIF decoding through
 * FileCache.isGifFile. Bitmap transformations in applied options are also registered for animated
 * WebP.
 */
package net.lantetix.phone.modules.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import net.lantetix.phone.util.FileCache

/**
 * A thin wrapper of Glide to hide its implementation details.
 */
class ImageLoader private constructor(private val requestManager: RequestManager) {

    companion object {
        /**
         * Each factory returns a new wrapper; only the RequestManager it holds differs by scope.
         */
        fun forContext(context: Context) = ImageLoader(Glide.with(context))

        fun forActivity(activity: FragmentActivity) = ImageLoader(Glide.with(activity))

        fun forFragment(fragment: Fragment) = ImageLoader(Glide.with(fragment))

        fun forView(view: View) = ImageLoader(Glide.with(view))
    }

    /**
     * A URL that FileCache calls a GIF is built with asGif and cast to the Drawable type. This
     * works at runtime because GifDrawable is a Drawable and generics are erased. Other URLs use
     * the default drawable request.
     */
    @Suppress("UNCHECKED_CAST")
    fun load(url: String): ImageRequestBuilder<Drawable> = if (FileCache.isGifFile(url)) {
        ImageRequestBuilder(requestManager.asGif().load(url)) as ImageRequestBuilder<Drawable>
    } else {
        ImageRequestBuilder(requestManager.load(url))
    }

    /**
     * Resource ids skip the GIF check and always use the default drawable request.
     */
    fun load(resourceId: Int): ImageRequestBuilder<Drawable> = ImageRequestBuilder(requestManager.load(resourceId))

    fun asDrawable(): ImageRequestBuilder<Drawable> = ImageRequestBuilder(requestManager.asDrawable())

    fun asBitmap(): ImageRequestBuilder<Bitmap> = ImageRequestBuilder(requestManager.asBitmap())

    fun asGif(): ImageRequestBuilder<GifDrawable> = ImageRequestBuilder(requestManager.asGif())

    fun clear(view: View) = requestManager.clear(view)

    fun clear(target: Target<*>?) = requestManager.clear(target)

    fun pauseRequests() = requestManager.pauseRequests()

    fun resumeRequests() = requestManager.resumeRequests()

    /**
     * Mutable holder: every builder method reassigns requestBuilder and returns this same
     * instance, so a builder shared by two call chains receives both chains' changes.
     */
    class ImageRequestBuilder<TranscodeType>(private var requestBuilder: RequestBuilder<TranscodeType>) {

        fun load(url: String): ImageRequestBuilder<TranscodeType> = apply {
            requestBuilder = requestBuilder.load(url)
        }

        fun load(@DrawableRes resourceId: Int): ImageRequestBuilder<TranscodeType> = apply {
            requestBuilder = requestBuilder.load(resourceId)
        }

        fun load(uri: Uri): ImageRequestBuilder<TranscodeType> = apply {
            requestBuilder = requestBuilder.load(uri)
        }

        // Bitmap transformations are also applied to animated WebP drawables
        @Suppress("UNCHECKED_CAST")
        fun apply(options: RequestOptions): ImageRequestBuilder<TranscodeType> = apply {
            // The transformations are added to a copy, so the caller's options object is left as
            // given.
            var applyOptions = options.clone()
            // A key that Bitmap is assignable to gets its transformation wrapped for WebpDrawable.
            // For example, a CenterCrop registered for Bitmap also crops each animated WebP frame.
            // Keys for other resource classes are only copied.
            options.transformations.forEach { (key, value) ->
                if (key.isAssignableFrom(Bitmap::class.java)) {
                    applyOptions = applyOptions.optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(value as Transformation<Bitmap>))
                }
            }
            requestBuilder = requestBuilder.apply(applyOptions)
        }

        fun error(errorBuilder: ImageRequestBuilder<TranscodeType>): ImageRequestBuilder<TranscodeType> = apply {
            // The fallback is the other builder's current RequestBuilder, which runs when this
            // load fails. Both builders must share TranscodeType.
            requestBuilder = requestBuilder.error(errorBuilder.requestBuilder)
        }

        // The multiplier is a fraction of the target size; for example, 0.25f first shows a
        // quarter-size version of the same model.
        fun thumbnail(sizeMultiplier: Float): ImageRequestBuilder<TranscodeType> = apply {
            requestBuilder = requestBuilder.thumbnail(sizeMultiplier)
        }

        // A null lambda makes that callback return false. Each call passes a new adapter to
        // requestBuilder.listener.
        fun listener(onReady: ((TranscodeType) -> Boolean)?, onFailed: ((GlideException?) -> Boolean)?): ImageRequestBuilder<TranscodeType> = apply {
            requestBuilder = requestBuilder.listener(RequestListenerAdapter(onReady, onFailed))
        }

        fun into(view: ImageView) {
            requestBuilder.into(view)
        }

        fun into(view: ImageView, clearOnDetach: Boolean, clearOnRecycle: Boolean) {
            // The flags act on the ViewTarget that into returns, after the load has already been
            // started.
            with(requestBuilder.into(view)) {
                if (clearOnDetach) clearOnDetach()
                if (clearOnRecycle) waitForLayout()
            }
        }

        fun <Y : Target<TranscodeType>> into(target: Y) {
            requestBuilder.into(target)
        }

        // Loads into Glide's cache without a view. The returned target can later be passed to
        // clear.
        fun preload(): Target<TranscodeType> = requestBuilder.preload()

        private class RequestListenerAdapter<T>(
            private val onReady: ((T) -> Boolean)?,
            private val onFailed: ((GlideException?) -> Boolean)?
        ) : RequestListener<T> {
            // Returning false lets Glide go on to set the resource or show the error placeholder,
            // while true means the lambda handled it. A missing lambda falls to false through the
            // elvis operator.
            override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean) = onReady?.invoke(resource)
                    ?: false

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean) = onFailed?.invoke(e)
                    ?: false
        }
    }
}
