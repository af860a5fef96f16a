/*
 * Request for a password reset by email, standalone, with its own method, device id, push token
 * and aid fields.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

class MemberXPostForgetPasswordByEmailReqVo(
        val method: String,
        val email: String,
        val aid: String,
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("push_token") val pushToken: String)
