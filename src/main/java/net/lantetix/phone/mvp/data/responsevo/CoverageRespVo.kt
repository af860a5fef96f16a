/*
 * Holds one coverage parsed from JSON: title, description, image, news items, tags and ad codes.
 * Each getter swaps null for 0, an empty string or an empty list.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class CoverageRespVo {

    var id: Long? = null
        get() = field ?: 0

    var title: String? = null
        get() = field ?: ""

    var description: String? = null
        get() = field ?: ""

    @SerializedName("img")
    var image: String? = null
        get() = field ?: ""

    var news: List<CoverageNewsRespVo>? = null
        get() = field ?: emptyList()

    @SerializedName("ad1_code")
    var ad1Code: String? = null
        get() = field ?: ""

    @SerializedName("ad2_code")
    var ad2Code: String? = null
        get() = field ?: ""

    /**
     * The only ad field that holds a number; null reads as 0.
     */
    @SerializedName("ad2_time")
    var ad2TimeSec: Long? =null
        get() = field ?: 0


    @SerializedName("ad3_code")
    var ad3Code: String? = null
        get() = field ?: ""

    var tags: List<TagRespVo>? = null
        get() = field ?: emptyList()

}
