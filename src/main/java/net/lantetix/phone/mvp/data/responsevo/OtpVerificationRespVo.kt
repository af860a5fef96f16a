/*
 * Holds time and retries from JSON; getters return 0 when either is absent.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

open class OtpVerificationRespVo {

    @SerializedName("time") var timeSec: Long? = null
        get() = field ?: 0
    var retries: Int? = null
        get() = field ?: 0
}
