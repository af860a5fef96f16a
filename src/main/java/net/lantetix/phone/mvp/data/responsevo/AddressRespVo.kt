/*
 * Carries a postal address from a response. Gson maps the JSON key country to countryId. Each
 * getter returns 0 or an empty string in place of null.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class AddressRespVo {
    /**
     * 國別碼
     */
    @SerializedName("country")
    var countryId: Int? = null
        get() = field ?: 0

    /**
     * 是否為國外地區
     */
    var foreignArea: Int? = null
        get() = field ?: 0
    /**
     * 城市
     */
    var city: String? = null
        get() = field ?: ""
    /**
     * 鄉鎮市區
     */
    var cityArea: String? = null
        get() = field ?: ""
    /**
     * 郵遞區號
     */
    var zipCode: String? = null
        get() = field ?: ""
    /**
     * 地址細節
     */
    var detail: String? = null
        get() = field ?: ""
}
