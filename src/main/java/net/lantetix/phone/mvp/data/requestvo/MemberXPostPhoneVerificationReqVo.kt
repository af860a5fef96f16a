package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/**
 * 手機驗證請求資料 VO
 *
 * @property phone 手機號碼
 * @property code 驗證碼
 * @property countryCallingCode 國碼
 * @property countryCode 國家代碼
 * @property aid aid
 * @property deviceId 裝置id
 * @property pushToken 用戶推播token
 */
class MemberXPostPhoneVerificationReqVo(
        val phone: String,
        @SerializedName("region_num")
        val countryCallingCode: String? = null,
        @SerializedName("region_code")
        val countryCode: String? = null,
        val aid: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("push_token")
        val pushToken: String,
        val code: String,
        method: String,
        partnerId: String,
        partnerHash: String,
        account: String) : MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account)
