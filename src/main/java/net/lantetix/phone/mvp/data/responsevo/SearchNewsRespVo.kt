/*
 * Holds a page number, a total and News entries; missing values read as 0 or an empty list.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class SearchNewsRespVo {

    var page: Int? = null
    get() = field ?: 0
    var total: Int? = null
    get() = field ?: 0
    var news: List<News>? = null
    get() = field ?: listOf()

    class News {
        var id: Long? = null
        get() = field ?: 0
        // Defaults to 1, unlike the other numeric fields here.
        var type: Int? = null
        get() = field ?: 1
        var title: String? = null
        get() = field ?: ""
        var img: String? = null
        get() = field ?: ""
        // Read from the JSON key date and held as a Long; an absent value reads as 0.
        @SerializedName("date") var dateSec: Long? = null
        get() = field ?: 0
        var adult: Boolean? = null
        get() = field ?: false
    }
}
