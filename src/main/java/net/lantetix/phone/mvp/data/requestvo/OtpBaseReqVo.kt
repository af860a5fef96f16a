/*
 * Base for OTP requests: phone, region and device fields are set at construction, and a member id
 * may be assigned afterwards.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * Every constructor field is a non-null var, so it can be changed before serialization.
 */
open class OtpBaseReqVo(
        var method: String,
        @SerializedName("region_num")
        var countryCallingCode: String,
        @SerializedName("region_code")
        var countryCode: String,
        var phone: String,
        @SerializedName("aid")
        var adId: String,
        @SerializedName("device_id")
        var deviceId: String,
        @SerializedName("push_token")
        var pushToken: String) {
    /**
     * Stays null until a caller sets it; sent as mid.
     */
    @SerializedName("mid")
    var memberId: String? = null
}
