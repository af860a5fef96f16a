package net.lantetix.phone.mvp.model.api

import io.c.p
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.extension.rx.mapResult
import net.lantetix.phone.mvp.data.bean.OtpBean
import net.lantetix.phone.mvp.data.bean.OtpVerificationBean
import net.lantetix.phone.mvp.data.requestvo.OtpBaseReqVo
import net.lantetix.phone.mvp.data.requestvo.OtpVerificationReqVo
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo
import net.lantetix.phone.mvp.data.responsevo.OtpVerificationRespVo
import net.lantetix.phone.mvp.data.responsevo.toOtpBean
import net.lantetix.phone.mvp.data.responsevo.toOtpVerificationBean
import net.lantetix.phone.mvp.data.responsevo.toResponseBean
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry

class OtpApi(
    private val logTag: String,
    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    private val appData: ApiConfigProvider = ProviderRegistry.appData,
    memberX: IEtMemberX = ProviderRegistry.memberX
) : ApiException(logTag, memberX), OtpApi2 {

    /**
     * Resolved once when the object is built. All three OTP calls post to this one URL.
     */
    private val otpPath = appData.getApiUrl(ApiEndpoint.OTP)

    private val reqTagRegisterOrLogin by lazy { buildReqTag("otp", "register_or_login") }
    private val reqTagVerifyOtp by lazy { buildReqTag("otp", "verify") }
    private val reqTagChangePasswordOrForgetPassword by lazy { buildReqTag("otp", "change_or_forget_pwd") }

    override fun requestOtp(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        memberId: String?
    ): p<OtpBean> {
        // The request is built only after advertisementId emits. Register/login and resend both
        // use OtpBaseReqVo and differ in the action string and the API method.
        return appData.advertisementId.a { adId ->
            OtpBaseReqVo("regist_post", countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken).apply {
                this.memberId = memberId
            }.let {
                api.postOtpForRegisterAndLogin(otpPath, it)
                    .logTag(logger.tag)
                    .createTag(reqTagRegisterOrLogin)
                    .from()
            }
        }.mapResult { vo ->
            checkError(vo)
            // checkError runs first, so a response with error == 1 throws and no OtpBean is built
            // from it.
            toResult(vo, extractInfo(vo).toOtpBean(vo.toResponseBean()))
        }
    }

    override fun verifyOtp(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        code: String,
        memberId: String?
    ): p<OtpVerificationBean> {
        // Unlike the other two calls, the result is not passed through toResult. A missing info
        // falls back to an empty OtpVerificationRespVo, so a bean is still produced.
        return appData.advertisementId.a { adId ->
            OtpVerificationReqVo("get", countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken, code).apply {
                this.memberId = memberId
            }.let {
                api.postOtpVerification(otpPath, it)
                    .logTag(logger.tag)
                    .createTag(reqTagVerifyOtp)
                    .from()
            }
        }.b { vo ->
            checkError(vo)
            (vo.info ?: OtpVerificationRespVo()).toOtpVerificationBean(vo.toResponseBean())
        }
    }

    /**
     * Resend goes through the forget-password endpoint and shares its request tag.
     */
    override fun resendOtp(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        memberId: String?
    ): p<OtpBean> {
        return appData.advertisementId.a { adId ->
            OtpBaseReqVo("post", countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken).apply {
                this.memberId = memberId
            }.let {
                api.postOtpForForgetPassword(otpPath, it)
                    .logTag(logger.tag)
                    .createTag(reqTagChangePasswordOrForgetPassword)
                    .from()
            }
        }.mapResult { vo ->
            checkError(vo)
            toResult(vo, extractInfo(vo).toOtpBean(vo.toResponseBean()))
        }
    }

    override fun checkError(vo: MemberXBaseRespVo) {
        // Only error == 1 is treated as a failure. In that case msgCode and msg must both be
        // non-null, or the !! throws NullPointerException instead of ErrorMessageException.
        if (vo.error == 1) {
            throw ApiException.ErrorMessageException(vo.msgCode!!, vo.msg!!)
        }
    }

    companion object
}
