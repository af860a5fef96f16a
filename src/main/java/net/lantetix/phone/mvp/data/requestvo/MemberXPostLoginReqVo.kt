/*
 * Login request body; several property names differ from their JSON keys, such as adId sent as aid
 * and regSrc sent as src.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

class MemberXPostLoginReqVo(var method: String,
                             @SerializedName("account_id") var accountId: String,
                             @SerializedName("pwd") var password: String,
                             @SerializedName("aid") var adId: String,
                             @SerializedName("device_id") var deviceId: String,
                             @SerializedName("push_token") var pushToken: String,
                             @SerializedName("src") var regSrc: String) {

    /**
     * The region fields are optional and stay null unless set after construction.
     */
    @SerializedName("region_num")
    var countryCallingCode: String? = null
    @SerializedName("region_code")
    var countryCode: String? = null
}
