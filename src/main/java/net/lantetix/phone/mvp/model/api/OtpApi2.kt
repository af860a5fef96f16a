/*
 * Declares the OTP calls as Singles: request, verify with a code, and resend. All three take the
 * calling code, country code and phone, and memberId is nullable.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.OtpVerificationBean

interface OtpApi2 {

    fun requestOtp(countryCallingCode: String, countryCode: String, phone: String, memberId: String?): io.reactivex.Single<OtpBean>

    fun verifyOtp(countryCallingCode: String, countryCode: String, phone: String, code: String, memberId: String?): io.reactivex.Single<OtpVerificationBean>

    fun resendOtp(countryCallingCode: String, countryCode: String, phone: String, memberId: String?): io.reactivex.Single<OtpBean>
}
