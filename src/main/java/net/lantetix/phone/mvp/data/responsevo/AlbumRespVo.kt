/*
 * Describes one album entry. Getters replace null with 0, 0L, an empty string or false, and the
 * JSON key adult fills isAdult.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class AlbumRespVo {

    var aid: Long? = null
        get() = field ?: 0L
    var img: String? = null
        get() = field ?: ""
    var kind: Int? = null
        get() = field ?: 0
    var pics: Int? = null
        get() = field ?: 0
    var title: String? = null
        get() = field ?: ""

    @SerializedName("adult")
    var isAdult: Boolean? = null
        get() = field ?: false
}
