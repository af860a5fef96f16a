package net.lantetix.phone.mvp.data.requestvo

import com.google.gson.annotations.SerializedName

/***
 * 註冊會員資料 VO
 * @property phone String
 * @property password String
 * @property passwordCheck String
 * @property sex String?
 * @property day String?
 * @property month String?
 * @property year String?
 * @property code String
 * @property regSrc String
 * @property deviceId String
 * @property pushToken String
 * @property countryCallingCode String
 * @property countryCode String
 */
class MemberXPostRegisterReqVo(method: String, countryCallingCode: String, countryCode: String, val phone: String, @SerializedName("pwd")
val password: String, @SerializedName("pwd_chk")
val passwordCheck: String, adId: String, deviceId: String, pushToken: String, val code: String, @SerializedName("reg_src")
val regSrc: String) : MemberXPostRegisterBaseReqVo(
        method, countryCallingCode, countryCode, adId, deviceId, pushToken) {

    /**
     * Birthday and sex are optional and set after construction; while null, default Gson leaves
     * them out of the request.
     */
    var day: String? = null

    /**
     * The wire key is "mon", not "month".
     */
    @SerializedName("mon")
    var month: String? = null

    var sex: String? = null

    var year: String? = null

}
