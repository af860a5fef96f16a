/*
 * Carries a news entry with an id, title, type, url, pics count, adult flag and colours; each
 * getter falls back to 0, an empty string or false.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class RealTimeRespVo {

    /**
     * Read from the JSON key news_id, not id.
     */
    @SerializedName("news_id")
    var id: Long? = null
    set(value) {
        field = value
    }
    get() = field ?: 0

    var title: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    var type: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    var url: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    var pics: Int? = null
    set(value) {
        field = value
    }
    get() = field ?: 0

    @SerializedName("adult")
    var isAdult: Boolean? = null
    set(value) {
        field = value
    }
    get() = field ?: false

    /**
     * Colours stay raw strings, and an absent one reads as empty, so any code that parses it must
     * handle that case.
     */
    @SerializedName("bg_color")
    var backgroundColor: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    @SerializedName("font_color")
    var fontColor: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""
}
