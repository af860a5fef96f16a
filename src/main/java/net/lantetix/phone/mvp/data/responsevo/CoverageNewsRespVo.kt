/*
 * Holds one news item inside a coverage, parsed from JSON. Getters replace null with 0, false, an
 * empty string or the unknown constants, so every field can be read without null checks.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class CoverageNewsRespVo {

    var id: Long? = null
        get() = field ?: 0

    var title: String? = null
        get() = field ?: ""

    /**
     * A missing data_type reads as DATA_TYPE_UNKNOWN. The companion defines NEWS, VIDEO and ALBUM
     * as 1 to 3, and any other number passes through unchanged.
     */
    @SerializedName("data_type")
    var dataType: Int? = null
        get() = field ?: DATA_TYPE_UNKNOWN

    var type: Short? = null
        get() = field ?: TYPE_UNKNOWN

    @SerializedName("img")
    var image: String? = null
        get() = field ?: ""

    @SerializedName("date")
    var dateSec: Long? = null
        get() = field ?: 0

    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false

    @SerializedName("video_type")
    var videoType: Short? = null
        get() = field ?: 0

    @SerializedName("play_time")
    var playTimeSec: Long? = null
        get() = field ?: 0

    var pics: Int? = null
        get() = field ?: 0

    companion object {
        const val DATA_TYPE_UNKNOWN = 0
        const val DATA_TYPE_NEWS = 1
        const val DATA_TYPE_VIDEO = 2
        const val DATA_TYPE_ALBUM = 3

        /**
         * Declared as Short so it can serve as the default for the Short-typed type property.
         */
        const val TYPE_UNKNOWN: Short = 0
    }


}
