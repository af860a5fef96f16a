/*
 * Holds one subcategory entry: identity and text fields, an image URL or resource id, details of
 * its first video, and focus and subscription flags. Gson fills the nullable fields, and getters
 * return 0, an empty string, false, or Integer.MIN_VALUE for imageResId when a value is absent.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class SubcategoryRespVo {
    var id: Long? = null
        get() = field ?: 0
    var url: String? = null
        get() = field ?: ""
    var title: String? = null
        get() = field ?: ""
    var label: String? = null
        get() = field ?: ""
    var description: String? = null
        get() = field ?: ""
    var updateTime: Long? = null
        get() = field ?: 0

    var img: String? = null
        get() = field ?: ""

    var imageResId: Int? = null
        get() = field ?: Integer.MIN_VALUE

    var firstVideoUpdateTime: Long? = null
        get() = field ?: 0

    var firstVideoImg: String? = null
        get() = field ?: ""

    @SerializedName("firstVideoAdult")
    var isFirstVideoAdult: Boolean? = null
        get() = field ?: false

    var subtitle: String? = null
        get() = field ?: ""

    var icon: String? = null
        get() = field ?: ""

    var isFocus: Boolean? = null
        get() = field ?: false

    /**
     * The JSON key is subscribed, not isSubscribed.
     */
    @SerializedName("subscribed")
    var isSubscribed: Boolean? = null
        get() = field ?: false
}
