/*
 * Describes the request body for adding one bookmark: the base account fields plus a campaign and
 * main_id, with optional sub ids and a typed payload. Each property carries its Gson key name, and
 * the inherited toJsonString turns the whole instance into JSON.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

open class MemberXAddBookmarkReqVo<P> constructor(method: String,
                                                   partnerId: String,
                                                   partnerHash: String,
                                                   account: String,
                                                   val campaign: String,
                                                   @SerializedName("main_id") val mainId: Long) :
        MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account) {

    /**
     * The numbered sub-id keys are reused: sub2_id carries the bookmark time and sub3_id the first
     * video's creation time, both in seconds.
     */
    @SerializedName("sub1_id")
    var subId: Long? = null
    @SerializedName("sub2_id")
    var bookmarkTimeSec: Long? = null
    @SerializedName("sub3_id")
    var firstVideoCreateTimeSec: Long? = null
    /**
     * Left null until set; the nested News and Video classes are shapes that fit here as P.
     */
    var param: P? = null

    class News {
        var title: String? = null
        var img: String? = null
        @SerializedName("date")
        var dateSec: Long? = null
        @SerializedName("adult")
        var isAdult: Boolean? = null
    }

    class Video {
        var title: String? = null
        var img: String? = null
        @SerializedName("on_line")
        var publishTimeSec: Long? = null
        @SerializedName("play_time")
        var playTimeSec: Long? = null
        @SerializedName("adult")
        var isAdult: Boolean? = null
    }
}
