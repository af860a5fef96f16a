/*
 * Describes a channel's sub-page, with id, type, url, title and an image from JSON key img, plus
 * ad codes and a second-ad duration read from snake_case keys; absent values read as 0 or an empty
 * string.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * 頻道的下層頁面
 */
class SubChannelRespVo {
    var id: Long? = null
        get() = field ?: 0
    var type: String? = null
        get() = field ?: ""
    var url: String? = null
        get() = field ?: ""
    var title: String? = null
        get() = field ?: ""

    @SerializedName("img")
    var image: String? = null
        get() = field ?: ""

    // 廣告第一廣告代碼
    @SerializedName("ad1_code")
    var ad1Code: String? = null
        get() = field ?: ""

    // 廣告第二廣告代碼
    @SerializedName("ad2_code")
    var ad2Code: String? = null
        get() = field ?: ""

    // 廣告第二廣告播放秒數
    @SerializedName("ad2_time")
    var ad2TimeSec: Long? = null
        get() = field ?: 0L

    // 廣告第三廣告代碼
    @SerializedName("ad3_code")
    var ad3Code: String? = null
        get() = field ?: ""
}
