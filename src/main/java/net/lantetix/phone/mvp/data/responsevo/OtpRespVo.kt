/*
 * Adds expire, code and url fields to the inherited time and retries; getters replace missing
 * values with 0 or an empty string.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

class OtpRespVo : OtpVerificationRespVo() {

    @SerializedName("expire") var expireSec: Long? = null
        get() = field ?: 0
    @SerializedName("code") var testCode: String? = null
        get() = field ?: ""
    @SerializedName("url") var testUrl: String? = null
        get() = field ?: ""
}
