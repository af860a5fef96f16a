/*
 * Gson fills the backing fields directly, and every getter substitutes a default when the JSON
 * omits a value, so readers never see null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class PhotosRespVo {
    /**
     * Defaults to the string "0", since the template renders 0L as its decimal text.
     */
    var aid: String? = null
    set(value) {
        field = value
    }
    get() = field ?: "${0L}"

    @SerializedName("fb_comment")
    var fbComment: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    @SerializedName("url_share")
    var urlShare: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    var title: String? = null
    set(value) {
        field = value
    }
    get() = field ?: ""

    @SerializedName("adult")
    var isAdult: Boolean? = null
    set(value) {
        field = value
    }
    get() = field ?: false

    /**
     * An absent array reads as an empty list, so iteration needs no null check.
     */
    var photos: List<Photo>? = null
    set(value) {
        field = value
    }
    get() = field ?: listOf()
    
    /**
     * Each entry's img and description fall back to an empty string.
     */
    class Photo {
        var img: String? = null
        get() = field ?: ""

        var description: String? = null
        get() = field ?: ""
    }

}
