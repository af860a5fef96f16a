/*
 * Carries a password change for a phone account. The region codes, code and source come through
 * the constructor, and the base account credentials are passed up. The phone and the new password
 * are set afterwards.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

class MemberXChangePasswordReqVo(method: String,
                                  @SerializedName("region_num") val countryCallingCode: String,
                                  @SerializedName("region_code") val countryCode: String,
                                  val code: String,
                                  val src: String,
                                  partnerId: String,
                                  partnerHash: String,
                                  account: String) :
        MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account) {

    var phone: String? = null
    /**
     * The JSON keys are pwd and pwd_chk; both start null and are assigned after construction.
     */
    @SerializedName("pwd")
    var password: String? = null
    @SerializedName("pwd_chk")
    var passwordCheck: String? = null
}
