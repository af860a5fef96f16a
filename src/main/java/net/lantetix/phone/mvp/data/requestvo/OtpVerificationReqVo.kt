/*
 * An OTP verification request is the OtpBaseReqVo fields plus the code being checked.
 */
package net.lantetix.phone.mvp.data.requestvo

/**
 * memberId stays null unless set after construction.
 */
class OtpVerificationReqVo(
        method: String,
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        adId: String,
        deviceId: String,
        pushToken: String,
        val code: String) : OtpBaseReqVo(method, countryCallingCode, countryCode, phone, adId, deviceId, pushToken)
