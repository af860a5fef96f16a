package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.OtpVerificationBean

interface OtpApi2 {

    fun requestOtp(mobileNum: String?, idfa: String, codeId: String, codeTime: String): io.c.p<OtpBean>

    fun verifyOtp(mobileNum: String?, verifyCode: String, codeId: String, codeTime: String, tempCode: String): io.c.p<OtpVerificationBean>

    /**
     * Takes the same parameters as requestOtp and returns the same OtpBean type.
     */
    fun resendOtp(mobileNum: String?, idfa: String, codeId: String, codeTime: String): io.c.p<OtpBean>
}
