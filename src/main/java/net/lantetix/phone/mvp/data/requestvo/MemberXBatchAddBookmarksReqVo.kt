/*
 * Describes a request that adds several bookmarks in one call: the base account fields plus an
 * info list of P entries. Data is the nested per-bookmark shape, keyed like the single-add
 * request, and News and Video fit as its payload.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

open class MemberXBatchAddBookmarksReqVo<P> constructor(method: String,
                                                         partnerId: String,
                                                         partnerHash: String,
                                                         account: String,
                                                         val info: List<P>) :
        MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account) {

    /**
     * Unlike the single-add request, the bookmark time (sub2_id) is required here. sub1_id,
     * sub3_id and the payload stay null until set.
     */
    class Data<P>(val campaign: String,
                  @SerializedName("main_id") val mainId: Long,
                  @SerializedName("sub2_id") val bookmarkTimeSec: Long) {
        @SerializedName("sub1_id")
        var subId: Long? = null
        @SerializedName("sub3_id")
        var firstVideoCreateTimeSec: Long? = null
        var param: P? = null
    }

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
        /**
         * Uses the same on_line key as the single-add Video's publishTimeSec; only the property
         * name differs.
         */
        @SerializedName("on_line")
        var onlineTimeSec: Long? = null
        @SerializedName("play_time")
        var playTimeSec: Long? = null
        @SerializedName("adult")
        var isAdult: Boolean? = null
    }
}
