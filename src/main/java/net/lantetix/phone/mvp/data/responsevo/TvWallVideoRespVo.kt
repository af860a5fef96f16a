/*
 * Holds one TV-wall video entry for Gson. Each property keeps a nullable backing field, and its
 * getter swaps null for 0, "", false or an empty list, so callers never read null. Properties
 * without @SerializedName use the property name as the JSON key.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Gson writes to the backing fields directly. Missing JSON keys therefore stay null and are only
 * defaulted when a getter is read.
 */
class TvWallVideoRespVo {
    var id: Long? = null
        get() = field ?: 0L
    var title: String? = null
        get() = field ?: ""
    var description: String? = null
        get() = field ?: ""
    var img: String? = null
        get() = field ?: ""
    var url: String? = null
        get() = field ?: ""
    var raw: String? = null
        get() = field ?: ""
    var type: Short? = null
        get() = field ?: 0
    /**
     * The private setter means tags can only be filled by deserialization and not by other code.
     */
    var tags: List<String>? = null
        get() = field ?: emptyList()
        private set
    /**
     * Fields ending in Sec are kept as raw numbers here. No conversion to milliseconds happens in
     * this class.
     */
    @SerializedName("start_time")
    var startTimeSec: Long? = null
        get() = field ?: 0L
    @SerializedName("end_time")
    var endTimeSec: Long? = null
        get() = field ?: 0L
    @SerializedName("on_line")
    var dateSec: Long? = null
        get() = field ?: 0L
    @SerializedName("share_link")
    var shareLink: String? = null
        get() = field ?: ""

    @SerializedName("video_type")
    var videoType: Short? = null
        get() = field ?: 0
    @SerializedName("room_id")
    var roomId: String? = null
        get() = field ?: ""
    @SerializedName("room_type")
    var roomType: String? = null
        get() = field ?: ""
    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false
    @SerializedName("play_time")
    var playTimeSec: Long? = null
        get() = field ?: 0L
    @SerializedName("play_url")
    var playUrl: String? = null
        get() = field ?: ""
}
