/*
 * Carries live_news entries as TvWallVideoRespVo items; an absent list reads as empty.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class LiveNewsRespVo: BaseRespVo() {

    @SerializedName("live_news")
    val liveNewsVideoVo: List<TvWallVideoRespVo>? = null
        get() = field ?: emptyList()

}
