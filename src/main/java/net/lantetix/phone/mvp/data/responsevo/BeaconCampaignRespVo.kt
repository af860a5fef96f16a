/*
 * Holds one beacon campaign parsed from JSON, made of campaign fields plus its events and beacons.
 * Getters turn null into defaults so callers never see null: 0, an empty string, false, an empty
 * list or, for proximity, "far".
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class BeaconCampaignRespVo {

    var id: Long? = null
        get() = field ?: 0

    var name: String? = null
        get() = field ?: ""

    /**
     * Filled from the JSON keys start and end. Either one reads as 0 when missing.
     */
    @SerializedName("start")
    var startSec: Long? = null
        get() = field ?: 0

    @SerializedName("end")
    var endSec: Long? = null
        get() = field ?: 0

    var uuid: String? = null
        get() = field ?: ""

    var major: Int? = null
        get() = field ?: 0

    var events: List<Event>? = null
        get() = field ?: emptyList()

    var beacons: List<Beacon>? = null
        get() = field ?: emptyList()

    class Event {

        var id: Long? = null
            get() = field ?: 0

        @SerializedName("img_btn")
        var imageBtn: String? = null
            get() = field ?: ""

        var name: String? = null
            get() = field ?: ""

        var sort: Int? = null
            get() = field ?: 0

        var require: Boolean? = null
            get() = field ?: false

    }

    inner class Beacon {

        /**
         * Filled from JSON key event_id. A missing value reads as 0, which looks the same as an
         * explicit 0.
         */
        @SerializedName("event_id")
        var eventId: Long? = null
            get() = field ?: 0

        var id: Long? = null
            get() = field ?: 0

        var minor: Int? = null
            get() = field ?: 0

        var name: String? = null
            get() = field ?: ""

        /**
         * Unlike the other text fields, a missing proximity reads as "far" rather than empty.
         */
        var proximity: String? = null
            get() = field ?: "far"

        var url: String? = null
            get() = field ?: ""

    }

}
