/*
 * Sends one-time-password requests for register or login, for verification and for resending, each
 * returned as a Single. Every method first waits for appData.adIdStream, then builds a request
 * carrying the phone details, that adId, the device id and the push token, and posts it to the
 * same OTP URL with its own log tag. throwIfError checks each reply first and turns a
 * server-reported error into an ErrorMessageException. Only after that check is the reply mapped
 * to an OtpBean or OtpVerificationBean along with the shared response fields.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.logging.mapAsync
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
     * This URL is resolved once at construction, unlike the lazily built tags, so all requests use
     * the URL known at that time.
     */
    private val otpPath = appData.getApiUrl(ApiEndpoint.OTP)

    private val reqTagRegisterOrLogin by lazy { buildTag("otp", "register_or_login") }
    private val reqTagVerifyOtp by lazy { buildTag("otp", "verify") }
    private val reqTagChangePasswordOrForgetPassword by lazy { buildTag("otp", "change_or_forget_pwd") }

    override fun requestOtp(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        memberId: String?
    ): Single<OtpBean> {
        // memberId is optional and is set after construction, so a null value is passed through
        // unchanged.
        return appData.adIdStream.flatMap { adId ->
            OtpBaseReqVo("regist_post", countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken).apply {
                this.memberId = memberId
            }.let {
                api.postOtpForRegisterAndLogin(otpPath, it)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagRegisterOrLogin)
                    .build()
            }
        }.mapAsync { vo ->
            throwIfError(vo)
            // throwIfError must run before requireInfo, so that a server error is reported with
            // its message code before the info field is read.
            requireBean(vo, requireInfo(vo).toOtpBean(vo.toResponseBean()))
        }
    }

    override fun verifyOtp(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        code: String,
        memberId: String?
    ): Single<OtpVerificationBean> {
        // Unlike the other two methods, a missing info field is not treated as an error here, and
        // an empty OtpVerificationRespVo is converted instead.
        return appData.adIdStream.flatMap { adId ->
            OtpVerificationReqVo("get", countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken, code).apply {
                this.memberId = memberId
            }.let {
                api.postOtpVerification(otpPath, it)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagVerifyOtp)
                    .build()
            }
        }.map { vo ->
            throwIfError(vo)
            (vo.info ?: OtpVerificationRespVo()).toOtpVerificationBean(vo.toResponseBean())
        }
    }

    override fun resendOtp(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        memberId: String?
    ): Single<OtpBean> {
        // Resending uses the forget-password call and its request tag with the action "post", not
        // the "regist_post" that requestOtp sends.
        return appData.adIdStream.flatMap { adId ->
            OtpBaseReqVo("post", countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken).apply {
                this.memberId = memberId
            }.let {
                api.postOtpForForgetPassword(otpPath, it)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagChangePasswordOrForgetPassword)
                    .build()
            }
        }.mapAsync { vo ->
            throwIfError(vo)
            requireBean(vo, requireInfo(vo).toOtpBean(vo.toResponseBean()))
        }
    }

    override fun throwIfError(vo: MemberXBaseRespVo) {
        // Only error == 1 counts as a failure, and any other value, such as 0, passes. On error,
        // msgCode and msg must both be non-null, because they are force-unwrapped.
        if (vo.error == 1) {
            throw ApiException.ErrorMessageException(vo.msgCode!!, vo.msg!!)
        }
    }

    companion object
}
