/*
 * Maps a bookmark list response: a total count and a list of Data entries whose ids arrive as
 * strings and whose param is typed by P. News and Video are nested shapes with image, title, a
 * time value and an adult flag. Like those of Data, their getters turn absent values into blank, 0
 * or false.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

open class MemberXBookmarkRespVo<P> {

    @SerializedName("total_cnt")
    var count: Int? = null
        get() = field ?: 0

    /**
     * Unlike count, data has no fallback getter and is null when the key is missing.
     */
    @SerializedName("data")
    var data: List<Data<P>>? = null

    class Data<PARAM> {
        /**
         * Read as a String here, while MemberXAddBookmarkRespVo maps the same key to a Long.
         */
        @SerializedName("favorite_id")
        var favoriteId: String? = null
            get() = field ?: ""

        var campaign: String? = null
            get() = field ?: ""

        @SerializedName("main_id")
        var mainId: String? = null
            get() = field ?: ""

        @SerializedName("sub1_id")
        var subId: String? = null
            get() = field ?: ""

        /** 書籤建立時，新聞已有的影片時間 */
        @SerializedName("sub2_id")
        var bookmarkTimeSec: String? = null
            get() = field ?: ""

        /** 書籤建立時，新聞的第一部影片的建立時間 */
        @SerializedName("sub3_id")
        var firstVideoCreateTimeSec: String? = null
            get() = field ?: ""

        /**
         * Gson can build PARAM only when it is given the full generic type, for example through a
         * TypeToken; without that, the value stays a generic map.
         */
        var param: PARAM? = null
    }


    class News {

        var img: String? = null
            get() = field ?: ""

        var title: String? = null
            get() = field ?: ""

        @SerializedName("date")
        var dateSec: Long? = null
            get() = field ?: 0L

        @SerializedName("adult")
        var isAdult: Boolean? = null
            get() = field ?: false

    }

    class Video {

        var img: String? = null
            get() = field ?: ""

        var title: String? = null
            get() = field ?: ""

        @SerializedName("play_time")
        var playTimeSec: Long? = null
            get() = field ?: 0L

        @SerializedName("on_line")
        var publishTimeSec: Long? = null
            get() = field ?: 0L

        @SerializedName("adult")
        var isAdult: Boolean? = null
            get() = field ?: false

    }
}
