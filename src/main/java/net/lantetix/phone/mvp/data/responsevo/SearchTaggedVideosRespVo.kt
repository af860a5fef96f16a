/*
 * Models a tagged-video search result read by Gson, which fills the nullable backing fields
 * directly; the custom getters turn any absent key into 0, an empty string, false or an empty
 * list, so callers never see null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class SearchTaggedVideosRespVo {
    var videos: List<VideoObj>? = null
        get() = field ?: emptyList()

    class VideoObj {
        @SerializedName("on_line")
        var dateSec: Long? = null
            get() = field ?: 0

        var description: String? = null
            get() = field ?: ""

        var id: Long? = null
            get() = field ?: 0

        var img: String? = null
            get() = field ?: ""

        @SerializedName("play_time")
        var playTimeSec: Long? = null
            get() = field ?: 0

        @SerializedName("adult")
        var isAdult: Boolean? = null
            get() = field ?: false

        var title: String? = null
            get() = field ?: ""
    }
}
