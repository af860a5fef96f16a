/*
 * Verifies a phone for an existing member: the registration fields go to
 * MemberXPostRegisterBaseReqVo, while phone, code, src and the partner credentials are declared
 * here.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * The partner_id, partner_hash and acc keys match MemberXGetInfoBaseReqVo and are declared here
 * directly because this class extends the register base instead. adId fills the same constructor
 * slot as aid does in MemberXPostForgetPasswordReqVo.
 */
class MemberXPostPhoneVerificationForOldMemberReqVo(method: String,
                                                     countryCallingCode: String,
                                                     countryCode: String,
                                                     val phone: String,
                                                     adId: String,
                                                     deviceId: String,
                                                     pushToken: String,
                                                     val code: String,
                                                     @SerializedName("partner_id") val partnerId: String,
                                                     @SerializedName("partner_hash") val partnerHash: String,
                                                     @SerializedName("acc") val account: String,
                                                     val src: String) :
        MemberXPostRegisterBaseReqVo(method, countryCallingCode, countryCode, adId, deviceId, pushToken)
