/*
 * Models a paged video search response: page and total sit beside VideoObj entries whose JSON keys
 * on_line, play_time and adult map to dateSec, playTimeSec and isAdult, with absent values read as
 * 0, empty strings or false.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName
import java.util.Collections

class SearchVideosRespVo {
    var page: Int? = null
        get() = field ?: 0

    var total: Int? = null
        get() = field ?: 0

    /**
     * An absent list returns the shared immutable empty list, so callers must not add to it.
     */
    var videos: List<VideoObj>? = null
        get() = field ?: Collections.emptyList()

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
