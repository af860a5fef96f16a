/*
 * Adds a Gson-serialized country_code field, unset until setCountryCode is called, to the shared
 * base request fields.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * Config API 請求時的共用欄位
 *
 */
class ConfigReqVo : BaseReqVo() {

    @SerializedName("country_code")
    private var countryCode: String? = null

    fun setCountryCode(code: String) {
        countryCode = code
    }
}
