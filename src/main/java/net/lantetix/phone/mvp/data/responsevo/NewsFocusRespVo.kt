/*
 * Models the news-focus response: videos, focus news, featured coverage and two subchannel lists,
 * each read as an empty list when the JSON omits it or sends null. Video entries are nested
 * VideoRespVo objects whose getters likewise fall back to 0, an empty string or false, so callers
 * never handle null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName
import java.util.Collections

/**
 * 新聞焦點
 * {@hide}
 */
class NewsFocusRespVo  : BaseRespVo() {

    /**
     * videos
     * 媒體中心
     */
    val videos: List<VideoRespVo>? = null
        get() = field ?: Collections.emptyList()

    /**
     * 焦點新聞
     */
    var news: List<NewsRespVo>? = null
        get() = field ?: Collections.emptyList()

    /**
     * 精選話題
     */
    @SerializedName("coverage_list")
    var coverageList: List<CoverageListRespVo>? = null
        get() = field ?: Collections.emptyList()

    /**
     * 影音次類別列表
     */
    @SerializedName("vdo_subchannels")
    val vdoSubChannels: List<SubChannelRespVo>? = null
        get() = field ?: Collections.emptyList()

    /**
     * 圖文次類別列表
     */
    @SerializedName("subchannels")
    var subChannels: List<SubChannelRespVo>? = null
        get() = field ?: Collections.emptyList()

    /**
     * Its properties are val, yet Gson still fills them by writing the backing fields through
     * reflection, so no setters are needed.
     */
    class VideoRespVo {

        val id: Long? = null
            get() = field ?: 0

        val title: String? = null
            get() = field ?: ""

        val raw: String? = null
            get() = field ?: ""

        /**
         * 影片來源連結
         */
        val url: String? = null
            get() = field ?: ""

        /**
         * 顯示用m2s影片連結
         */
        @SerializedName("play_url")
        val playUrl: String? = null
            get() = field ?: ""

        @SerializedName("share_link")
        val shareLink: String? = null
            get() = field ?: ""

        // An absent type reads as 0.
        val type: Short? = null
            get() = field ?: 0

        // Missing tags read as an empty list, so iterating is always possible.
        val tags: List<String>? = null
            get() = field ?: Collections.emptyList()

        /**
         * 影片播放時數
         * 秒
         */
        @SerializedName("play_time")
        val playTimeSec: Long? = null
            get() = field ?: 0

        @SerializedName("on_line")
        val dateSec: Long? = null
            get() = field ?: 0

        // An omitted adult flag reads as false, so unflagged videos are treated as not adult.
        @SerializedName("adult")
        val isAdult: Boolean? = null
            get() = field ?: false

        /**
         * 影片圖片網址
         */
        val img: String? = null
            get() = field ?: ""
    }
}
