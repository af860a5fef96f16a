package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Class containing info of a phone verification response entity.
 */
class MemberXPhoneVerificationRespVo {

    /**
     * Number of retries.
     */
    var retries: Int? = null
        get() = field ?: 0

    /**
     * Request time in seconds.
     */
    @SerializedName("time")
    var requestTimeSec: Long? = null
        get() = field ?: 0

}
