/*
 * Models a nested JSON response with a list of tabs and one channel. The channel holds subtabs,
 * and both tabs and subtabs hold videos of the same Video type. Every getter except channel swaps
 * null for 0, false, "" or an empty list, so lists can be walked without null checks, but channel
 * itself can still be null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class BoBuTing009RespVo {

    var tabs: List<BoBuTing009RespVo.Tab>? = null
        get() = field ?: emptyList()

    /**
     * The only property here with no defaulting getter. It stays null when the key is absent, so
     * callers must check it before reading its subTabs.
     */
    var channel: BoBuTing009RespVo.Channel? = null

    inner class Tab {

        var icon :String?= null
            get() = field ?: ""

        /**
         * Filled from JSON key show_on_line. A missing value reads as false, the same as an
         * explicit false.
         */
        @SerializedName("show_on_line")
        var isShowOnLine: Boolean? = null
            get() = field ?: false

        var title: String? = null
            get() = field ?: ""

        var url: String? = null
            get() = field ?: ""

        var videos: List<BoBuTing009RespVo.Video>? = null
            get() = field ?: emptyList()

    }

    inner class Channel {

        var icon :String?= null
            get() = field ?: ""

        @SerializedName("show_on_line")
        var isShowOnLine: Boolean? = null
            get() = field ?: false

        var title: String? = null
            get() = field ?: ""

        var url: String? = null
            get() = field ?: ""

        @SerializedName("subtabs")
        var subTabs: List<BoBuTing009RespVo.SubTab>? = null
            get() = field ?: emptyList()

    }

    inner class SubTab {

        var description :String?= null
            get() = field ?: ""

        var icon :String?= null
            get() = field ?: ""

        var id: Long? = null
            get() = field ?: 0

        var subtitle: String? = null
            get() = field ?: ""

        var title: String? = null
            get() = field ?: ""

        var url: String? = null
            get() = field ?: ""

        var videos: List<BoBuTing009RespVo.Video>? = null
            get() = field ?: emptyList()

    }

    /**
     * Used by both Tab.videos and SubTab.videos, so any change here affects both lists.
     */
    inner class Video {

        var id: Long? = null
            get() = field ?: 0

        var title :String?= null
            get() = field ?: ""

        var description :String?= null
            get() = field ?: ""

        var img :String?= null
            get() = field ?: ""

        @SerializedName("adult")
        var isAdult: Boolean? = null
            get() = field ?: false

        /**
         * Filled from the JSON key on_line, not a key named after the property. A missing value
         * reads as 0.
         */
        @SerializedName("on_line")
        var dateSec: Long? = null
            get() = field ?: 0

        @SerializedName("video_type")
        var videoType: Short? = null
            get() = field ?: 0

        @SerializedName("play_time")
        var playTimeSec: Long? = null
            get() = field ?: 0


    }

}
