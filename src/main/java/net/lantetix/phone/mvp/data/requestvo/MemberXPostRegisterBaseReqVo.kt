/*
 * Carries the shared fields of a registration request for Gson, where each annotated field goes
 * out under its JSON key, such as device_id.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * Region codes and aid default to null.
 */
open class MemberXPostRegisterBaseReqVo(
        var method: String,
        @SerializedName("region_num")
        var countryCallingCode: String? = null,
        @SerializedName("region_code")
        var countryCode: String? = null,
        @SerializedName("aid")
        var adId: String? = null,
        @SerializedName("device_id")
        var deviceId: String,
        @SerializedName("push_token")
        var pushToken: String)
