/*
 * Maps a live listing response: a return_code string and a list of LiveInfoObj entries, each with
 * title, links, image, timing fields, tags, room identifiers and an adult flag. Every getter turns
 * a missing value into an empty string, 0, false or an empty list, so an empty or partial payload
 * still reads without nulls.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class LiveListRespVo {

        /**
         * An absent return_code reads as an empty string, not null.
         */
        @SerializedName("return_code")
        var returnCode: String? = null
            get() = field ?: ""


        @SerializedName("liveinfos")
        var liveInfos: List<LiveInfoObj>? = null
            get() = field ?: emptyList()

    inner class LiveInfoObj {

            var title: String? = null
                get() = field ?: ""

            var description: String? = null
                get() = field ?: ""

            var id: Long? = null
                get() = field ?: 0L

            var vid: String? = null
                get() = field ?: ""

            var url: String? = null
                get() = field ?: ""

            var share: String? = null
                get() = field ?: ""

            var image: String? = null
                get() = field ?: ""

            // The three time fields map snake_case keys and read as 0 when missing.
            @SerializedName("ready_time")
            var readyTimeSec: Long? = null
                get() = field ?: 0

            @SerializedName("start_time")
            var startTimeSec: Long? = null
                get() = field ?: 0

            @SerializedName("end_time")
            var endTimeSec: Long? = null
                get() = field ?: 0

            var type: Int? = null
                get() = field ?: 0

            // With no tags, the getter returns a new ArrayList on each call, so additions to it
            // are lost.
            var tags: ArrayList<String>? = null
                get() = field ?: ArrayList()

            @SerializedName("room_id")
            var roomId: String? = null
                get() = field ?: ""

            @SerializedName("room_type")
            var roomType: String? = null
                get() = field ?: ""

            @SerializedName("adult")
            var isAdult: Boolean? = null
                get() = field ?: false

            @SerializedName("type_name")
            var typeName: String? = null
                get() = field ?: ""

    }
}
