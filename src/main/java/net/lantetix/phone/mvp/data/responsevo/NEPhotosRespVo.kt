/*
 * Holds one page of a photo listing as Gson fills it from JSON: total and page counters plus a
 * list of photos, each of which may name its participant and that participant's votes. These
 * nested classes are separate from those in the participant and video responses but follow the
 * same pattern, where getters turn a stored null into 0, an empty string, false or an empty list.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class NEPhotosRespVo {

    var total: Int? = null
        get() = field ?: 0
    var page: Int? = null
        get() = field ?: 0
    /**
     * A missing or null photos key reads as an empty list, so a page with no photos simply
     * iterates zero times.
     */
    var photos: List<NEPhoto>? = null
        get() = field ?: listOf<NEPhoto>()

    class NEPhoto {
        var id: Long? = null
            get() = field ?: 0L
        var title: String? = null
            get() = field ?: ""
        var description: String? = null
            get() = field ?: ""
        // Filled from the JSON key date rather than publishTime; when absent it reads 0L.
        @SerializedName("date")
        var publishTime: Long? = null
            get() = field ?: 0L
        var img: String? = null
            get() = field ?: ""
        // Neither this nor the participant's votes has a defaulting getter, so both may be null.
        var participant: NEParticipant? = null
        @SerializedName("share_link")
        var shareLink: String? = null
            get() = field ?: ""
    }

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

        var votes: NEVotes? = null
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
