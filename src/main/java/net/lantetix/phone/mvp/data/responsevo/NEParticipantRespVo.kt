/*
 * Holds one participant entry as Gson fills it from JSON, with a nested vote tally and a list of
 * tabs. Every property except votes has a getter that swaps a stored null for a default (0, empty
 * string, empty list or false), so callers can read fields missing from the JSON without null
 * checks.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

open class NEParticipantRespVo {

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
    var tabs: List<NETab>? = null
        get() = field ?: listOf<NETab>()
    /**
     * Filled from the JSON key advance; a payload without it, or with null, reads back as false.
     */
    @SerializedName("advance")
    var isAdvance: Boolean? = null
        get() = field ?: false
    var icon: String? = null
        get() = field ?: ""
    var sort: Int? = null
        get() = field ?: 0

    @SerializedName("share_link")
    var shareLink: String? = null
        get() = field ?: ""

    /**
     * Has no defaulting getter, so check it for null before reading the counts.
     */
    var votes: NEVotes? = null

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

    class NETab {
        var id: Long? = null
            get() = field ?: 0L
        var title: String? = null
            get() = field ?: ""
        var type: Short? = null
            get() = field ?: 0
        var url: String? = null
            get() = field ?: ""
        var icon: String? = null
            get() = field ?: ""
        @SerializedName("icon_pressed")
        var iconPressed: String? = null
            get() = field ?: ""
        @SerializedName("focus")
        var isFocus: Boolean? = null
            get() = field ?: false
    }
}
