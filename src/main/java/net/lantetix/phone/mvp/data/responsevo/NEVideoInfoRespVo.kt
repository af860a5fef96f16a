package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class NEVideoInfoRespVo {

    var id: Long? = null
        get() = field ?: 0L
    var type: Short? = null
        get() = field ?: 0
    /**
     * Has no SerializedName, so Gson reads the key typeName exactly as written.
     */
    var typeName: String? = null
        get() = field ?: ""
    var title: String? = null
        get() = field ?: ""
    var description: String? = null
        get() = field ?: ""
    var url: String? = null
        get() = field ?: ""
    var img: String? = null
        get() = field ?: ""
    var tags: List<String>? = null
        get() = field ?: emptyList()

    @SerializedName("copyright_message")
    var copyrightMessage: String? = null
        get() = field ?: ""

    @SerializedName("img_dynamic")
    var imgDynamic: String? = null
        get() = field ?: ""

    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false

    var hasCopyright: Boolean? = null
        get() = field ?: true

    @SerializedName("play_time")
    var playTime: Long? = null
        get() = field ?: 0

    /**
     * Filled from the JSON key on_line; absent, it reads 0L.
     */
    @SerializedName("on_line")
    var publishTime: Long? = null
        get() = field ?: 0L

    @SerializedName("end_time")
    var endTime: Long? = null
        get() = field ?: 0

    @SerializedName("play_url")
    var playUrl: String? = null
        get() = field ?: ""

    @SerializedName("start_time")
    var startTime: Long? = null
        get() = field ?: 0

    @SerializedName("video_type")
    var videoType: Short? = null
        get() = field ?: 0

    @SerializedName("share_link")
    var shareLink: String? = null
        get() = field ?: ""

    @SerializedName("room_id")
    var roomId: String? = null
        get() = field ?: ""

    @SerializedName("room_type")
    var roomType: String? = null
        get() = field ?: ""

    var participant: NEParticipant? = null

    /**
     * Read from the key raw like any other field; an unset value reads back as an empty string.
     */
    var raw: String? = null
        get() = field ?: ""

    class NEParticipant {
        var id: Long? = null
            get() = field ?: 0L
        var title: String? = null
            get() = field ?: ""
        var subtitle: String? = null
            get() = field ?: ""
        var description: String? = null
            get() = field ?: ""
        @SerializedName("display_no")
        var displayNo: String? = null
            get() = field ?: ""
        var icon: String? = null
            get() = field ?: ""
        var sort: Int? = null
            get() = field ?: 0
        @SerializedName("share_link")
        var shareLink: String? = null
            get() = field ?: ""

        @SerializedName("advance")
        var isAdvance: Boolean? = null
            get() = field ?: false

        /**
         * May be null even when participant is present, since this property has no defaulting
         * getter.
         */
        var votes: NEVideoInfoRespVo.NEVotes? = null
    }

    class NEVotes {
        var votes: Int? = null
            get() = field ?: 0
        @SerializedName("et_votes")
        var etVotes: Int? = null
            get() = field ?: 0
        @SerializedName("m_votes")
        var mentorVotes: Int? = null
            get() = field ?: 0
    }
}
