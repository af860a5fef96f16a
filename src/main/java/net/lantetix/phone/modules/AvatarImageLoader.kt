/*
 * Builds image requests for the default avatar through the injected ImageLoader. The default
 * avatar URL is read once, when the object is built. Each load call picks a request type from the
 * target class and applies caching and optional sizing. It then loads that URL with the bundled
 * placeholder as its error image, or loads the placeholder alone when the URL is blank.
 */
package net.lantetix.phone.modules

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import net.lantetix.ETStarCN.R
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry

class AvatarImageLoader(private val imageLoader: ImageLoader,
                        appData: ApiConfigProvider = ProviderRegistry.appData) {
    companion object {
        private val TAG = AvatarImageLoader::class.java.simpleName
    }

    @DrawableRes
    private val placeholderResId: Int = R.drawable.ic_indicator_setting_user_avatar

    /**
     * Resolved only once per instance, so this loader never sees a later URL from the provider.
     */
    private val defaultUrl = appData.getApiUrl(ApiEndpoint.RS_DEFAULT_AVATAR_IMG)

    fun <T> load(clazz: Class<T>): ImageLoader.ImageRequestBuilder<T> {
        // Width and height of -1 fail the positive-size check, so no resize or crop is applied.
        return load(clazz, -1, -1)
    }

    fun <T> load(clazz: Class<T>, width: Int, height: Int): ImageLoader.ImageRequestBuilder<T> {
        // shared options
        var options = RequestOptions().skipMemoryCache(false)

        // Both sides must be positive. For example, 96x96 resizes and centre-crops, while 96x0
        // keeps the source size.
        if (width > 0 && height > 0) {
            options = options.override(width, height).centerCrop()
        }

        // create request builder
        val baseRequest: ImageLoader.ImageRequestBuilder<*> =
                when {
                    // The check runs from the target class's side, so Drawable or Object selects
                    // drawables. GifDrawable matches neither earlier check and so reaches the gif
                    // branch.
                    clazz.isAssignableFrom(Drawable::class.java) -> imageLoader.asDrawable()
                    clazz.isAssignableFrom(Bitmap::class.java) -> imageLoader.asBitmap()
                    clazz.isAssignableFrom(GifDrawable::class.java) -> imageLoader.asGif()
                    else -> imageLoader.asDrawable()
                }

        @Suppress("UNCHECKED_CAST")
        val builder = baseRequest as ImageLoader.ImageRequestBuilder<T>

        // A blank URL skips the network load and shows the placeholder resource directly.
        if (defaultUrl.isBlank()) {
            val loadDiskCache = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            return builder.load(placeholderResId).apply(loadDiskCache)
        }

        val loadDiskCache = options.error(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        return builder.load(defaultUrl)
                .apply(loadDiskCache)
    }
}
