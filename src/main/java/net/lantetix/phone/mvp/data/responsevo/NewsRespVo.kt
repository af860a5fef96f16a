/*
 * Holds one news list entry parsed from JSON; each getter returns 0, an empty string or false when
 * the field is missing or null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * The keys img, big_pic, video, adult and date map onto renamed properties through SerializedName;
 * id, title and type match by name.
 */
class NewsRespVo {

    /**
     * 編號
     *
     */
    var id: Long? = null
        get() = field ?: 0

    /**
     * 標題
     *
     */
    var title: String? = null
        get() = field ?: ""

    /**
     * 圖片
     *
     */
    @SerializedName("img")
    var image: String? = null
        get() = field ?: ""

    /**
     * 是否大圖
     *
     */
    @SerializedName("big_pic")
    var isBigPic: Boolean? = null
        get() = field ?: false

    /**
     * 是否視影
     *
     */
    @SerializedName("video")
    var isVideo: Boolean? = null
        get() = field ?: false

    /**
     * 是否成人
     *
     */
    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false

    /**
     * 日期
     *
     */
    @SerializedName("date")
    var dateSec: Long? = null
        get() = field ?: 0

    /**
     * 子分類
     *
     */
    var type: Short? = null
        get() = field ?: 0
}
