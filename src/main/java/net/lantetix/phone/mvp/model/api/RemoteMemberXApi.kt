/*
 * Implements the member-account operations of MemberApi against the MemberX service, turning each
 * override into one Retrofit POST to a single lazily resolved URL and returning an RxJava Single.
 * Each override builds a request object carrying an ACT_ action value, sends it through the api
 * builder chain of setLogTag, setRequestTag and build, and maps the raw response either with the
 * throwIfError, requireInfo and requireBean helpers or with mapToResponseBean. Calls that act for
 * the stored member read memberX.fixedBean and a fresh getSignature(). Register, login and the
 * recovery calls instead first wait for appData.adIdStream and then attach the ad id, device id
 * and push token. Apart from the lazy URL and request tags, no state is kept between calls.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.logging.mapAsync
import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MemberXChatRoomKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXExtendKeyBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.MemberXRegisterBean
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean
import net.lantetix.phone.mvp.data.bean.MemberXTempCodeBean
import net.lantetix.phone.mvp.data.requestvo.MemberXChangePasswordReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXGetInfoBaseReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostForgetPasswordByEmailReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostForgetPasswordPhoneVerifiedReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostForgetPasswordReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostLoginReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostPhoneVerificationForOldMemberReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXPostRegisterReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateInfoReqVo
import net.lantetix.phone.mvp.data.requestvo.MemberXUpdateNewsChannelSubscriptionReqVo
import net.lantetix.phone.mvp.data.responsevo.MemberXChannelSubscriptionRespVo
import net.lantetix.phone.mvp.data.responsevo.toChannelSubscriptionBean
import net.lantetix.phone.mvp.data.responsevo.toChatRoomKeyBean
import net.lantetix.phone.mvp.data.responsevo.toExtendKeyBean
import net.lantetix.phone.mvp.data.responsevo.toInfoBean
import net.lantetix.phone.mvp.data.responsevo.toLoginBean
import net.lantetix.phone.mvp.data.responsevo.toRegisterBean
import net.lantetix.phone.mvp.data.responsevo.toResponseBean
import net.lantetix.phone.mvp.data.responsevo.toTempCodeBean
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.EtAppController
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * The remote API implementation of [MemberApi].
 * This API implementation obtains data from the MemberX service.
 *
 */
class RemoteMemberXApi(
    private val logTag: String,
    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    private val appData: ApiConfigProvider = ProviderRegistry.appData,
    memberX: IEtMemberX = ProviderRegistry.memberX
) : ApiException(logTag, memberX), MemberApi {

    /**
     * Resolved on first access, so appData.getApiUrl runs on the first request rather than at
     * construction; every request is posted to this one URL, and calls differ only by the api
     * method used and the ACT_ value in the body.
     */
    private val url by lazy { appData.getApiUrl(ApiEndpoint.MEMBERX) }
    /**
     * Read once at construction, not lazily; sent as the app key by register, login,
     * changePasswordWithCode, bindAccount and changePassword.
     */
    private val appKey = EtAppController.regSrc
    /**
     * Each request tag pairs TAG with one ACTION_ name and is built on first use; updateInfo and
     * registerWithAddress share reqTagUpdateMemberInfo.
     */
    private val reqTagRegister by lazy { buildTag(TAG, ACTION_REGISTER) }
    private val reqTagLogin by lazy { buildTag(TAG, ACTION_LOGIN) }
    private val reqTagGetMemberInfo by lazy { buildTag(TAG, ACTION_GET_MEMBER_INFO) }
    private val reqTagUpdateMemberInfo by lazy { buildTag(TAG, ACTION_UPDATE_MEMBER_INFO) }
    private val reqTagChangePassword by lazy { buildTag(TAG, ACTION_CHANGE_PASSWORD) }
    private val reqTagForgetPassword by lazy { buildTag(TAG, ACTION_FORGET_PASSWORD) }
    private val reqTagForgetPasswordPhoneVerified by lazy { buildTag(TAG, ACTION_FORGET_PASSWORD_PHONE_VERIFIED) }
    private val reqTagLogout by lazy { buildTag(TAG, ACTION_LOGOUT) }
    private val reqTagExtendKey by lazy { buildTag(TAG, ACTION_EXTEND_KEY) }
    private val reqTagForgetPasswordByEmail by lazy { buildTag(TAG, ACTION_FORGET_PASSWORD_BY_EMAIL) }
    private val reqTagUploadProfileImage by lazy { buildTag(TAG, ACTION_UPLOAD_PROFILE_IMAGE) }
    private val reqTagUpdateNewsChannelSubscription by lazy { buildTag(TAG, ACTION_UPDATE_NEWS_CHANNEL_SUBSCRIPTION) }
    private val reqTagGetChannelSubscription by lazy { buildTag(TAG, ACTION_GET_CHANNEL_SUBSCRIPTION) }
    private val reqTagGetChatroomKey by lazy { buildTag(TAG, ACTION_GET_CHAT_ROOM_KEY) }
    private val reqTagVerifyPhoneForOldMember by lazy { buildTag(TAG, ACTION_VERIFY_PHONE_FOR_OLD_MEMBER) }
    private val reqTagGetTempCode by lazy { buildTag(TAG, ACTION_GET_TEMP_CODE) }

    /**
     * Waits for the first ad id, then posts an ACT_REG request with the phone credentials,
     * verification code, device id and push token, and converts the payload with toRegisterBean.
     */
    override fun register(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        password: String,
        passwordCheck: String,
        code: String,
        year: String?,
        month: String?,
        day: String?,
        sex: String?
    ): io.reactivex.Single<MemberXRegisterBean> {
        // flatMap defers building the request until the ad id arrives, so deviceId and pushToken
        // are read at that moment, not when register is called; if the ad id source fails, the
        // mapper never runs and no request is sent.
        return appData.adIdStream
            .flatMap { adId: String ->
                val requestObj = MemberXPostRegisterReqVo(
                    ACT_REG, countryCallingCode, countryCode, phone, password, passwordCheck,
                    adId, appData.deviceId, appData.pushToken, code, appKey
                )
                // Birth date and sex are optional and are not constructor arguments, so they are
                // set as nullable properties afterwards.
                requestObj.year = year
                requestObj.month = month
                requestObj.day = day
                requestObj.sex = sex
                api.postMemberRegister(url, requestObj)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagRegister)
                    .build()
            }
            .mapAsync {
                // The same sequence of throwIfError, requireInfo, toResponseBean and requireBean
                // is used by login, getMemberInfo, getExtendKey, getChatRoomKey and getTempCode;
                // only the converter passed to requireBean differs.
                throwIfError(it)
                val info = requireInfo(it)
                val response = it.toResponseBean()
                requireBean(it, toRegisterBean(info, response))
            }
    }

    /**
     * Same ad-id-first flow as register with ACT_LOGIN; accountId and password are required, while
     * the calling code and country code may be null and are set after construction.
     */
    override fun login(
        countryCallingCode: String?,
        countryCode: String?,
        accountId: String,
        password: String
    ): io.reactivex.Single<MemberXLoginBean> {
        return appData.adIdStream
            .flatMap { adId: String ->
                val requestObj = MemberXPostLoginReqVo(
                    ACT_LOGIN,
                    accountId, password, adId, appData.deviceId, appData.pushToken, appKey
                )
                requestObj.countryCallingCode = countryCallingCode
                requestObj.countryCode = countryCode

                api.postMemberLogin(url, requestObj)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagLogin)
                    .build()
            }
            .mapAsync {
                throwIfError(it)
                val info = requireInfo(it)
                val response = it.toResponseBean()
                requireBean(it, toLoginBean(info, response))
            }
    }

    /**
     * Posts ACT_GET_INFO with SYSTEM_APP, a signature and the stored account, then converts the
     * payload with toInfoBean.
     */
    override fun getMemberInfo(): io.reactivex.Single<MemberXInfoBean> {
        // The account and signature are read when this method is called, not when the returned
        // Single is subscribed, so a Single kept and subscribed later still carries the account
        // from call time.
        val memberBean = memberX.fixedBean

        val requestObj = MemberXGetInfoBaseReqVo(ACT_GET_INFO, SYSTEM_APP, getSignature(), memberBean.account)
        return api.postMemberInfo(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagGetMemberInfo)
            .build()
            .mapAsync {
                throwIfError(it)
                val info = requireInfo(it)
                val response = it.toResponseBean()
                requireBean(it, toInfoBean(info, response))
            }
    }

    /**
     * Sends the same ACT_PROFILE_UPDATE request as updateInfo plus the file part from
     * createFilePart; a null filePath passes null as the part.
     */
    override fun registerWithAddress(
        filePath: String?,
        email: String?,
        nickname: String?,
        name: String?,
        year: String?,
        month: String?,
        day: String?,
        sex: String?,
        interest: String?,
        education: String?,
        address: MemberXUpdateInfoReqVo.Address?
    ): io.reactivex.Single<MemberXResponseBean> {
        val memberBean = memberX.fixedBean
        val requestObj =
            MemberXUpdateInfoReqVo(ACT_PROFILE_UPDATE, SYSTEM_APP, getSignature(), memberBean.account)
        requestObj.email = email
        requestObj.nickname = nickname
        requestObj.name = name
        requestObj.year = year
        requestObj.month = month
        requestObj.day = day
        requestObj.sex = sex
        requestObj.interest = interest
        requestObj.education = education
        requestObj.address = address
        return api.postMemberUpdateInfo(url, requestObj, createFilePart(filePath))
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagUpdateMemberInfo)
            .build()
            .mapToResponseBean()
    }

    /**
     * All fields are nullable and each is assigned to the request object, nulls included; the api
     * overload called here takes no file part.
     */
    override fun updateInfo(
        email: String?,
        nickname: String?,
        name: String?,
        year: String?,
        month: String?,
        day: String?,
        sex: String?,
        interest: String?,
        education: String?,
        address: MemberXUpdateInfoReqVo.Address?
    ): io.reactivex.Single<MemberXResponseBean> {
        val memberBean = memberX.fixedBean
        val requestObj =
            MemberXUpdateInfoReqVo(ACT_PROFILE_UPDATE, SYSTEM_APP, getSignature(), memberBean.account)
        requestObj.email = email
        requestObj.nickname = nickname
        requestObj.name = name
        requestObj.year = year
        requestObj.month = month
        requestObj.day = day
        requestObj.sex = sex
        requestObj.interest = interest
        requestObj.education = education
        requestObj.address = address
        return api.postMemberUpdateInfo(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagUpdateMemberInfo)
            .build()
            .mapToResponseBean()
    }

    /**
     * Posts ACT_CHANGE_PASSWORD for the stored account with the calling code, country code,
     * verification code and app key; phone, password and passwordCheck may be null and are set
     * after construction.
     */
    override fun changePasswordWithCode(
        countryCallingCode: String,
        countryCode: String,
        phone: String?,
        password: String?,
        passwordCheck: String?,
        verificationCode: String
    ): io.reactivex.Single<MemberXResponseBean> {
        val memberBean = memberX.fixedBean
        val requestObj = MemberXChangePasswordReqVo(
            ACT_CHANGE_PASSWORD, countryCallingCode, countryCode, verificationCode, appKey,
            SYSTEM_APP, getSignature(), memberBean.account
        )
        requestObj.phone = phone
        requestObj.password = password
        requestObj.passwordCheck = passwordCheck
        return api.postMemberChangePassword(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagChangePassword)
            .build()
            .mapToResponseBean()
    }

    /**
     * Sends ACT_FORGET_PW_INIT with the phone, ad id, device id and push token; no password,
     * signature or stored account is included. bindAccount sends the matching ACT_FORGET_PW_EXEC
     * action.
     */
    override fun resetPassword(
        phone: String,
        countryCallingCode: String,
        countryCode: String
    ): io.reactivex.Single<MemberXResponseBean> {
        return appData.adIdStream
            .flatMap { adId: String ->
                val requestObj = MemberXPostForgetPasswordReqVo(
                    ACT_FORGET_PW_INIT,
                    countryCallingCode, countryCode, phone, adId, appData.deviceId, appData.pushToken
                )
                api.postMemberForgetPassword(url, requestObj)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagForgetPassword)
                    .build()
            }
            .mapToResponseBean()
    }

    /**
     * Sends ACT_FORGET_PW_EXEC with the phone, new password pair and verification code; it needs
     * neither an ad id nor the stored account, so it posts without waiting on adIdStream.
     */
    override fun bindAccount(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        password: String,
        passwordCheck: String,
        verificationCode: String
    ): io.reactivex.Single<MemberXResponseBean> {
        val requestObj = MemberXPostForgetPasswordPhoneVerifiedReqVo(
            ACT_FORGET_PW_EXEC, countryCallingCode, countryCode, phone,
            password, passwordCheck, verificationCode, appKey
        )
        return api.postMemberForgetPasswordPhoneVerified(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagForgetPasswordPhoneVerified)
            .build()
            .mapToResponseBean()
    }

    /**
     * Posts ACT_LOGOUT for the stored account; nothing local is cleared here, and the caller
     * receives only the mapped response bean.
     */
    override fun logout(): io.reactivex.Single<MemberXResponseBean> {
        val memberBean = memberX.fixedBean
        val requestObj = MemberXGetInfoBaseReqVo(ACT_LOGOUT, SYSTEM_APP, getSignature(), memberBean.account)
        return api.postMemberLogout(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagLogout)
            .build()
            .mapToResponseBean()
    }

    /**
     * Posts ACT_EXTEND_KEY for the stored account and converts the payload with toExtendKeyBean.
     */
    override fun getExtendKey(): io.reactivex.Single<MemberXExtendKeyBean> {
        val memberBean = memberX.fixedBean

        val requestObj = MemberXGetInfoBaseReqVo(ACT_EXTEND_KEY, SYSTEM_APP, getSignature(), memberBean.account)
        return api.postMemberKeyExtend(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagExtendKey)
            .build()
            .mapAsync {
                throwIfError(it)
                val info = requireInfo(it)
                val response = it.toResponseBean()
                requireBean(it, toExtendKeyBean(info, response))
            }
    }

    /**
     * Sends ACT_VERIFY_PHONE_FOR_OLD_MEMBER, combining both request patterns: ad id, device id and
     * push token as in register, plus SYSTEM_APP, signature and stored account as in the
     * account-based calls.
     */
    override fun changePassword(
        countryCallingCode: String,
        countryCode: String,
        phone: String,
        verificationCode: String
    ): io.reactivex.Single<MemberXResponseBean> {
        return appData.adIdStream
            .flatMap { adId: String ->
                val memberBean = memberX.fixedBean
                // fixedBean, read just above, and getSignature() here are both taken inside
                // flatMap, so they are read once the ad id arrives rather than when changePassword
                // is called.
                val requestObj = MemberXPostPhoneVerificationForOldMemberReqVo(
                    ACT_VERIFY_PHONE_FOR_OLD_MEMBER, countryCallingCode, countryCode, phone, adId,
                    appData.deviceId, appData.pushToken, verificationCode, SYSTEM_APP, getSignature(),
                    memberBean.account, appKey
                )
                api.postMemberPhoneVerificationForOldMember(url, requestObj)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagVerifyPhoneForOldMember)
                    .build()
            }
            .mapToResponseBean()
    }

    /**
     * Sends ACT_FORGET_PASSWORD_BY_EMAIL with the email, ad id, device id and push token after the
     * ad id arrives; no stored account is used.
     */
    override fun checkAccount(email: String): io.reactivex.Single<MemberXResponseBean> {
        return appData.adIdStream
            .flatMap { adId: String ->
                val requestObj = MemberXPostForgetPasswordByEmailReqVo(
                    ACT_FORGET_PASSWORD_BY_EMAIL, email, adId, appData.deviceId, appData.pushToken
                )
                api.postMemberForgetPasswordByEmail(url, requestObj)
                    .setLogTag(logger.getTag())
                    .setRequestTag(reqTagForgetPasswordByEmail)
                    .build()
            }
            .mapToResponseBean()
    }

    /**
     * Sends the sort and hidden channel id lists with ACT_UPDATE_NEWS_CHANNEL_SUBSCRIPTION for the
     * stored account and returns only the mapped response bean.
     */
    override fun updateSubscriptions(
        sort: MutableList<Long>,
        hidden: MutableList<Long>
    ): io.reactivex.Single<MemberXResponseBean> {
        val memberBean = memberX.fixedBean
        val requestObj = MemberXUpdateNewsChannelSubscriptionReqVo(
            ACT_UPDATE_NEWS_CHANNEL_SUBSCRIPTION,
            SYSTEM_APP, getSignature(), memberBean.account, sort, hidden
        )
        return api.postMemberChannelSubscriptionUpdate(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagUpdateNewsChannelSubscription)
            .build()
            .mapToResponseBean()
    }

    /**
     * Unlike the other payload-returning calls, it uses plain map and calls neither requireInfo
     * nor requireBean; after throwIfError, a null info falls back to a default-constructed
     * MemberXChannelSubscriptionRespVo, so the caller gets a bean even without a payload.
     */
    override fun getChannelSubscriptions(): io.reactivex.Single<MemberXChannelSubscriptionBean> {
        val memberBean = memberX.fixedBean
        val requestObj = MemberXGetInfoBaseReqVo(
            ACT_GET_NEWS_CHANNEL_SUBSCRIPTION,
            SYSTEM_APP, getSignature(), memberBean.account
        )
        return api.postMemberChannelSubscriptionState(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagGetChannelSubscription)
            .build()
            .map {
                throwIfError(it)
                // The cast is nullable, so null passes through; a non-null info of another type
                // throws ClassCastException inside map, which the Single delivers as an error.
                val info: MemberXChannelSubscriptionRespVo? = it.info as MemberXChannelSubscriptionRespVo?
                val response = it.toResponseBean()
                toChannelSubscriptionBean(
                    info ?: MemberXChannelSubscriptionRespVo(), response
                )
            }
    }

    /**
     * Posts ACT_GET_CHAT_ROOM_KEY for the stored account and converts the payload with
     * toChatRoomKeyBean.
     */
    override fun getChatRoomKey(): io.reactivex.Single<MemberXChatRoomKeyBean> {
        val memberBean = memberX.fixedBean
        val requestObj = MemberXGetInfoBaseReqVo(ACT_GET_CHAT_ROOM_KEY, SYSTEM_APP, getSignature(), memberBean.account)
        return api.postMemberChatroomKey(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagGetChatroomKey)
            .build()
            .mapAsync {
                throwIfError(it)
                val info = requireInfo(it)
                val response = it.toResponseBean()
                requireBean(it, toChatRoomKeyBean(info, response))
            }
    }

    /**
     * Posts ACT_GET_TEMP_CODE for the stored account and converts the payload with toTempCodeBean.
     */
    override fun getTempCode(): io.reactivex.Single<MemberXTempCodeBean> {
        val memberBean = memberX.fixedBean
        val requestObj = MemberXGetInfoBaseReqVo(ACT_GET_TEMP_CODE, SYSTEM_APP, getSignature(), memberBean.account)
        return api.postMemberTempCode(url, requestObj)
            .setLogTag(logger.getTag())
            .setRequestTag(reqTagGetTempCode)
            .build()
            .mapAsync {
                throwIfError(it)
                val info = requireInfo(it)
                val response = it.toResponseBean()
                requireBean(it, toTempCodeBean(info, response))
            }
    }

    /**
     * Builds the optional upload part for registerWithAddress under form field "file", named after
     * the file's last path segment; for example "/data/x/avatar.png" gives the name "avatar.png".
     */
    private fun createFilePart(filePath: String?): MultipartBody.Part? {
        // A null path yields no part, and the null is passed on to postMemberUpdateInfo.
        filePath ?: return null
        // Creating the File does not check that it exists; OkHttp reads the file contents only
        // when the request body is written.
        val file = File(filePath)
        // The part is labelled multipart/form-data whatever the file's actual type is.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        return MultipartBody.Part.createFormData("file", file.name, requestFile)
    }

    companion object {
        /**
         * Common first argument to buildTag for every request tag above.
         */
        private const val TAG = "member"

        /**
         * ACTION_ names are used only to build the reqTag fields, while the ACT_ values below are
         * passed into the request objects.
         */
        private const val ACTION_REGISTER = "register"
        private const val ACTION_LOGIN = "login"
        private const val ACTION_GET_MEMBER_INFO = "get_info"
        private const val ACTION_UPDATE_MEMBER_INFO = "update_info"
        private const val ACTION_CHANGE_PASSWORD = "change_pwd"
        private const val ACTION_FORGET_PASSWORD = "forget_pwd"
        private const val ACTION_FORGET_PASSWORD_PHONE_VERIFIED = "forget_pwd_phone_verified"
        private const val ACTION_LOGOUT = "logout"
        private const val ACTION_EXTEND_KEY = "extend_key"
        private const val ACTION_FORGET_PASSWORD_BY_EMAIL = "forget_pwd_by_email"
        private const val ACTION_UPLOAD_PROFILE_IMAGE = "upload_profile_image"
        private const val ACTION_UPDATE_NEWS_CHANNEL_SUBSCRIPTION = "update_news_channel_subscription"
        private const val ACTION_GET_CHANNEL_SUBSCRIPTION = "get_channel_subscription"
        private const val ACTION_GET_CHAT_ROOM_KEY = "get_chatroom_key"
        private const val ACTION_VERIFY_PHONE_FOR_OLD_MEMBER = "verify_phone_for_old"
        private const val ACTION_GET_TEMP_CODE = "get_temp_code"

        /**
         * Sent with every request that carries the member account, together with the signature and that
         * account.
         */
        private const val SYSTEM_APP = "app"

        /**
         * Each ACT_ value is the action string for one request object; ACT_LOGIN and ACT_LOGOUT
         * share text with ACTION_LOGIN and ACTION_LOGOUT, but the two sets are used separately.
         */
        private const val ACT_REG = "regist"
        private const val ACT_LOGIN = "login"
        private const val ACT_GET_INFO = "me"
        private const val ACT_LOGOUT = "logout"
        private const val ACT_UPDATE_NEWS_CHANNEL_SUBSCRIPTION = "post_news_subscribes"
        private const val ACT_PROFILE_UPDATE = "profile_change"
        private const val ACT_CHANGE_PASSWORD = "change_pw"
        private const val ACT_FORGET_PW_INIT = "forget_pw_init"
        private const val ACT_FORGET_PW_EXEC = "forget_pw"
        private const val ACT_EXTEND_KEY = "login_extend"
        private const val ACT_FORGET_PASSWORD_BY_EMAIL = "forget_pw_mail_init"
        private const val ACT_GET_NEWS_CHANNEL_SUBSCRIPTION = "get_news_subscribes"
        private const val ACT_GET_CHAT_ROOM_KEY = "get_chatroom_token"
        private const val ACT_VERIFY_PHONE_FOR_OLD_MEMBER = "login_bind"
        private const val ACT_GET_TEMP_CODE = "app_login_init"
    }
}
