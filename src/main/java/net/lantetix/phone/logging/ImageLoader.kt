package net.lantetix.phone.logging

import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import net.lantetix.phone.modules.image.ImageLoader

/**
 * 從伺服器下載指定連結的圖檔並套用於[image]
 *
 * @param image [ImageView]，圖片套用的目標
 * @param imageUrl 原圖URL
 */
fun ImageLoader.loadImage(image: ImageView, imageUrl: String?) {
    loadImage(image, imageUrl, true)
}

/**
 * 從伺服器下載指定連結的圖檔並套用於[image]
 *
 * @param image [ImageView]，圖片套用的目標
 * @param imageUrl 原圖URL
 * @param isFadeIn 是否輕顯
 */
fun ImageLoader.loadImage(image: ImageView, imageUrl: String?, isFadeIn: Boolean) {
    loadImage(image, imageUrl, isFadeIn, 0)
}

/**
 * 從伺服器下載指定連結的圖檔並套用於[image]
 *
 * @param image [ImageView]，圖片套用的目標
 * @param imageUrl 原圖URL
 * @param isFadeIn 是否輕顯
 * @param overrideWidthAndHeight 大於0時才套用於載入設定
 */
fun ImageLoader.loadImage(
    image: ImageView,
    imageUrl: String?,
    isFadeIn: Boolean,
    overrideWidthAndHeight: Int
) {
    // A null or blank URL returns early, leaving whatever image the view already shows.
    if (imageUrl.isNullOrBlank()) {
        return
    }

    var imageRequest = this.load(imageUrl)
    // 區域變數：用於設置圖片載入的相關設定
    var requestOptions = RequestOptions().skipMemoryCache(false)
        .disallowHardwareConfig()

    if (isFadeIn) {
        // Also loads a copy at a tenth of the size, shown until the full image arrives.
        imageRequest = imageRequest.thumbnail(/* sizeMultiplier = */ 0.1f)
    }

    // Zero or negative leaves the request options unchanged.
    if (overrideWidthAndHeight > 0) {
        requestOptions = requestOptions.override(overrideWidthAndHeight)
    }

    imageRequest.apply(requestOptions).into(image)
}
