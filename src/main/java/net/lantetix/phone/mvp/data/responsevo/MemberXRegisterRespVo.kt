package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * A class that holds the deserialized member creation service response.
 */
class MemberXRegisterRespVo {

    /**
     * Unique ID of the created member.
     */
    @SerializedName("mid")
    var memberId: String? = null
        get() = field ?: ""

}
