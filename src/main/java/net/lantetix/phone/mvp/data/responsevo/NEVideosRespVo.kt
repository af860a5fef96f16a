package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 票選隊伍影片
 *
 */
class NEVideosRespVo {

    /**
     * 列表影片
     *
     */
    var videos: List<NEVideo>? = null
        get() = field ?: emptyList()

    /**
     * 頁次
     *
     */
    var page: Int? = null
        get() = field ?: 0

    /**
     * 頁數
     *
     */
    var total: Int? = null
        get() = field ?: 0

    /**
     * 票選影片
     *
     */
    class NEVideo {
        /**
         * 影片ID
         *
         */
        var id: Long? = null
            get() = field ?: 0

        /**
         * 影片圖片網址
         *
         */
        var img: String? = null
            get() = field ?: ""

        /**
         * 影片圖片切換URL
         *
         */
        @SerializedName("img_dynamic")
        var imgDynamic: String? = null
            get() = field ?: ""

        /**
         * 成人影片
         *
         */
        @SerializedName("adult")
        var isAdult: Boolean? = null
            get() = field ?: false

        /**
         * 參賽隊伍資訊
         *
         */
        var participant: NEParticipant? = null

        /**
         * 影片播放時數
         *
         */
        @SerializedName("play_time")
        var playTime: Long? = null
            get() = field ?: 0

        /**
         * 播放網址
         *
         */
        @SerializedName("play_url")
        var playUrl: String? = null
            get() = field ?: ""

        /**
         * 上架日期
         *
         */
        @SerializedName("on_line")
        var publishTime: Long? = null
            get() = field ?: 0

        /**
         * 外站嵌入程式碼
         *
         */
        var raw: String? = null
            get() = field ?: ""

        /**
         * 移動端分享網址
         *
         */
        @SerializedName("share_link")
        var shareLink: String? = null
            get() = field ?: ""

        /**
         * 關鍵字
         *
         */
        var tags: List<String>? = null
            get() = field ?: emptyList()

        /**
         * 影片標題
         *
         */
        var title: String? = null
            get() = field ?: ""

        /**
         * 影片類型
         *
         */
        var type: Short? = null
            get() = field ?: 0

        /**
         * 影片連結
         *
         */
        var url: String? = null
            get() = field ?: ""

        /**
         * 影音類型
         *
         */
        @SerializedName("video_type")
        var videoType: Short? = null
            get() = field ?: 0
    }

    /**
     * 票選隊伍資訊
     *
     */
    class NEParticipant {
        /**
         * 影片編號
         *
         */
        @SerializedName("display_no")
        var displayNo: String? = null
            get() = field ?: ""

        /**
         * thumbnail
         *
         */
        var icon: String? = null
            get() = field ?: ""

        /**
         * 隊伍ID
         *
         */
        var id: Long? = null
            get() = field ?: 0

        /**
         * 隊伍可投票
         *
         */
        @SerializedName("advance")
        var isAdvance: Boolean? = null
            get() = field ?: false

        /**
         * 分享按鈕鏈接
         *
         */
        @SerializedName("share_link")
        var shareLink: String? = null
            get() = field ?: ""

        /**
         * 排序順序
         *
         */
        var sort: Int? = null
            get() = field ?: 0

        /**
         * 隊伍副標題
         *
         */
        var subtitle: String? = null
            get() = field ?: ""

        /**
         * 隊伍名稱
         *
         */
        var title: String? = null
            get() = field ?: ""

        /**
         * 票數
         *
         */
        var votes: NEVotes? = null
    }

    /**
     * 票數
     *
     */
    class NEVotes {
        /**
         * ET Vote投票數
         *
         */
        @SerializedName("et_votes")
        var etVotes: Int? = null
            get() = field ?: 0

        /**
         * 導師投票數
         *
         */
        @SerializedName("m_votes")
        var mentorVotes: Int? = null
            get() = field ?: 0

        /**
         * 全部投票數
         *
         */
        var votes: Int? = null
            get() = field ?: 0
    }
}
