/*
 * Holds one news item's content as parsed by Gson, with every getter swapping a missing or null
 * value for a default.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class NewsContentRespVo {

    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false

    @SerializedName("fb_feed_id")
    var fbFeedId: String? = null
        get() = field ?: ""

    var id: Long? = null
        get() = field ?: 0

    @SerializedName("mp3_url")
    var mediaUrl: String? = null
        get() = field ?: ""

    /**
     * Unlike id and dateSec, which fall back to 0, an absent kind reads as Int.MIN_VALUE, so a
     * real 0 stays distinct from a missing one.
     */
    var newskind: Int? = null
        get() = field ?: Int.MIN_VALUE

    var picture: String? = null
        get() = field ?: ""

    /**
     * 新聞小類別ID
     */
    @SerializedName("subcategory")
    var subcategoryId: Int? = null
        get() = field ?: Int.MIN_VALUE

    var title: String? = null
        get() = field ?: ""

    var url: String? = null
        get() = field ?: ""

    @SerializedName("date")
    var dateSec: Long? = null
        get() = field ?: 0

}
