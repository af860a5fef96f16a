/*
 * Common status fields of member responses: an error flag, a message code with its data list, and
 * message text.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

open class MemberXBaseRespVo {

    /**
     * A missing error reads as 1, so an absent field counts as a problem.
     */
    var error: Int? = null
        get() = field ?: 1  // true = have problem

    @SerializedName("msg_code")
    var msgCode: String? = null
        get() = field ?: ""

    @SerializedName("msg_code_data")
    var msgCodeData: List<String>? = null
        get() = field ?: emptyList()

    var msg: String? = null
        get() = field ?: ""
}
