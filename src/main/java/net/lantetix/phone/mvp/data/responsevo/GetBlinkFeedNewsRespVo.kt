/*
 * Holds one news story name and its list of items, each with an id, a title, image links and a
 * creation timestamp. Getters replace null with empty values. While imgs is unset, it returns a
 * new empty Images on every read, so changes made to that returned object are not kept.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 取得 Blinkfeed 新聞列表的回應物件
 */
class GetBlinkFeedNewsRespVo {

    /**
     * 新聞 Story 顯示名稱
     */
    var storyName: String? = null
        get() = field ?: ""

    /**
     * 一範的 news 列表
     */
    var news: List<News>? = null
        get() = field ?: emptyList()

    /**
     * 單一張 Blinkfeed 新聞
     */
    class News {

        /**
         * 新聞編號
         */
        var id: Long? = null
            get() = field ?: 0L

        /**
         * 新聞標題
         */
        var title: String? = null
            get() = field ?: ""

        /**
         * 圖片列表
         */
        var imgs: Images? = null
            get() = field ?: Images()

        /**
         * 建立時間戳
         */
        @SerializedName ("date")
        // This is read from the JSON key date; an absent value reads as 0, just like a real zero.
        var dateSec: Long? = null
            get() = field ?: 0L
    }


    /**
     * 圖片列表
     */
    class Images {

        /**
         * 大圖
         */
        var large: String? = null
            get() = field ?: ""

        /**
         * 小圖
         */
        var small: String? = null
            get() = field ?: ""

        /**
         * 普通圖
         */
        var normal: String? = null
            get() = field ?: ""
    }

}
