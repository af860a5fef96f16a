/*
 * Submits a new password after phone verification, together with the verification code and source;
 * it does not extend the base request classes.
 */
package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * The region fields default to null but sit before required parameters, so callers who omit them
 * must pass the later arguments by name.
 */
class MemberXPostForgetPasswordPhoneVerifiedReqVo(var method: String,
                                                   @SerializedName("region_num") var countryCallingCode: String? = null,
                                                   @SerializedName("region_code") var countryCode: String? = null,
                                                   val phone: String,
                                                   @SerializedName("pwd") val password: String,
                                                   @SerializedName("pwd_chk") val passwordCheck: String,
                                                   val code: String,
                                                   val src: String)
