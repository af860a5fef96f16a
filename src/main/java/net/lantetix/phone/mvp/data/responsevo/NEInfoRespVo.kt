/*
 * Response for the info page. Every getter except voteInfo returns 0, empty text, false or an
 * empty list in place of null, so NEInfoConverter can apply `!!` to them. The stored field itself
 * stays null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 活動資訊. vote_info is absent for events without voting and then stays null. ad2_time and the
 * vote times are in seconds; the colors are sent as "#RRGGBB" text.
 */
class NEInfoRespVo : BaseRespVo() {
    var id: Long? = null
        get() = field ?: 0
    var title: String? = null
        get() = field ?: ""
    var img: String? = null
        get() = field ?: ""
    @SerializedName("link_url")
    var linkUrl: String? = null
        get() = field ?: ""
    var video: String? = null
        get() = field ?: ""
    @SerializedName("ad2_code")
    var ad2Code: String? = null
        get() = field ?: ""
    /**
     * Passed on in seconds; NEInfoConverter does not convert it.
     */
    @SerializedName("ad2_time")
    var ad2TimeSec: Long? = null
        get() = field ?: 0
    /**
     * The tabs reuse the NETab type nested in NEParticipantRespVo.
     */
    var tabs: List<NEParticipantRespVo.NETab>? = null
        get() = field ?: emptyList()
    @SerializedName("vote_info")
    var voteInfo: NEVoteInfo? = null

    /**
     * Uses the same null-to-default getters as the outer class; NEInfoConverter turns the two
     * times into milliseconds.
     */
    class NEVoteInfo {
        var id: Long? = null
            get() = field ?: 0
        var max: Int? = null
            get() = field ?: 0
        @SerializedName("start_time")
        var startTimeSec: Long? = null
            get() = field ?: 0
        @SerializedName("end_time")
        var endTimeSec: Long? = null
            get() = field ?: 0
        /**
         * Reads as false when absent.
         */
        @SerializedName("repeat")
        var isRepeat: Boolean? = null
            get() = field ?: false
        @SerializedName("refer_text")
        var referText: String? = null
            get() = field ?: ""
        @SerializedName("refer_url")
        var referUrl: String? = null
            get() = field ?: ""
        @SerializedName("refer_store")
        var referStore: String? = null
            get() = field ?: ""
        /**
         * An empty or blank value becomes null in NEInfoBean.NEVoteInfoBean through ifBlank.
         */
        @SerializedName("img_advance")
        var imgAdvanceUrl: String? = null
            get() = field ?: ""
        @SerializedName("img_share")
        var imgShareUrl: String? = null
            get() = field ?: ""
        @SerializedName("img_btn")
        var imgBtnUrl: String? = null
            get() = field ?: ""
        @SerializedName("img_live")
        var imgLiveUrl: String? = null
            get() = field ?: ""
        /**
         * The empty default makes NEInfoConverter's parseColor return Color.BLACK; voteColor is
         * handled the same way.
         */
        @SerializedName("text_color")
        var textColor: String? = null
            get() = field ?: ""
        @SerializedName("vote_color")
        var voteColor: String? = null
            get() = field ?: ""
    }
}
