/*
 * Wraps a list of Album search entries; an absent list reads as empty, and each Album field reads
 * as 0, an empty string or false when missing.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class SearchAlbumsRespVo {

    var album: List<Album>? = null
    get() = field ?: listOf()

    class Album {
        var kind: Int? = null
        get() = field ?: 0
        var aid: Long? = null
        get() = field ?: 0
        var title: String? = null
        get() = field ?: ""
        var img: String? = null
        get() = field ?: ""
        var pics: Int? = null
        get() = field ?: 0
        // Read from the JSON key adult.
        @SerializedName("adult") var isAdult: Boolean? = null
        get() = field ?: false
    }
}
