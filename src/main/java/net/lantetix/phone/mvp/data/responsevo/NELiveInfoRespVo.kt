/*
 * Live info item whose getters return 0 or empty text instead of null; NELiveInfoConverter turns
 * its two second-based times into milliseconds.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 活動直播資訊. Times are in seconds.
 */
class NELiveInfoRespVo {
    @SerializedName("e_id")
    var eventId: Long? = null
        get() = field ?: 0
    @SerializedName("live_id")
    var liveId: Long? = null
        get() = field ?: 0
    var title: String? = null
        get() = field ?: ""
    @SerializedName("start_time")
    var startTimeSec: Long? = null
        get() = field ?: 0
    @SerializedName("end_time")
    var endTimeSec: Long? = null
        get() = field ?: 0
}
