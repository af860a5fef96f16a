/*
 * Sends device push-token registrations and a push-channel lookup to the server. Each method fills
 * a query object and turns it into a URL for an endpoint taken from appData. It then ties the call
 * to the caller's compositeCall, tags it with the logger tag and reqTag, and enqueues it, so the
 * reply reaches the callback later. The member id is read from memberService each time a request
 * is built. Only registerPush checks the reply's content; the other two hand their replies to
 * CallbackWrapper.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager
import net.lantetix.phone.mvp.data.queryvo.GetPushChannelQueryVo
import net.lantetix.phone.mvp.data.queryvo.RegPushQueryVo
import net.lantetix.phone.mvp.data.responsevo.GetPushChannelRespVo
import net.lantetix.phone.mvp.data.responsevo.RegPushRespVo
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtMemberX
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Model 負責 PushToken 註冊相關功能.
 *
 */
class PushRegistrationModel(logTag: String,
                            private val api: IEtRetrofitApi,
                            private val appData: ApiConfigProvider,
                            private val memberService: IEtMemberX
) : ApiModelBase(logTag), PushChannelApi {

    override fun registerPush(cid: String, enablePush: String, registrationId: String, countryCode: String, reqTag: String, compositeCall: CompositeCall, callback: Callback<RegPushRespVo>?) {
        val queryVo = RegPushQueryVo().apply {
            setCid(cid)
            setPush(enablePush)
            setToken(registrationId)
            setMemberId(memberService.fixedBean.userId)
            // An empty countryCode leaves the query's country code unset, whereas
            // registerPushWithChannels always sets it.
            if (countryCode.isNotEmpty()) setCountryCode(countryCode)
        }

        val registerPushUrl = queryVo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.REGISTER_DEVICE_TOKEN))
        val regPushCall = api.getRegPush(registerPushUrl)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
                .setListener(compositeCall)
        // PushRegistrationCallback is used instead of CallbackWrapper, so a successful HTTP reply
        // with the wrong push value still reaches the caller as a failure.
        regPushCall.enqueue(PushRegistrationCallback(callback, reqTag, enablePush))
    }

    override fun registerPushWithChannels(
            cid: String,
            enablePush: String,
            registrationId: String,
            countryCode: String,
            channels: String,
            reqTag: String,
            compositeCall: CompositeCall,
            callback: Callback<RegPushRespVo>?
    ) {
        val queryVo = RegPushQueryVo().apply {
            setCid(cid)
            setPush(enablePush)
            setToken(registrationId)
            setMemberId(memberService.fixedBean.userId)
            // Set even when countryCode is empty.
            setCountryCode(countryCode)
            // The channel value is the one passed in by the caller.
            setChannel(channels)
        }

        val registerPushUrl = queryVo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.REGISTER_DEVICE_TOKEN))
        val regPushCall = api.getRegPush(registerPushUrl)
                .setListener(compositeCall)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
        // No check that the push value was echoed back; the reply goes to the caller through
        // CallbackWrapper.
        regPushCall.enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun fetchPushChannels(reqTag: String, compositeCall: CompositeCall, callback: Callback<GetPushChannelRespVo>?) {
        val queryVo = GetPushChannelQueryVo()
        val fetchUrl = queryVo.build(appData.getApiUrl(AccountUtils.ApiEndpoint.GET_PUSH_CHANNEL))
        val call = api.getPushChannels(fetchUrl)
                .setListener(compositeCall)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
        call.enqueue(CallbackWrapper(reqTag, callback))
    }

    /**
     * 已註冊 push 的 callback
     *
     */
    private class PushRegistrationCallback internal constructor(
            private val callback: Callback<RegPushRespVo>?,
            private val reqTag: String,
            private val enablePush: String
    ) : Callback<RegPushRespVo> {

        /**
         * A missing body becomes a failure. Retrofit gives no body for non-2xx replies, so server
         * errors end up here too. Otherwise the push value in the body must equal the one sent.
         * For example, if "1" was sent and "0" came back, the caller gets a failure with the
         * message "<reqTag> update push settings fail!!".
         */
        override fun onResponse(call: Call<RegPushRespVo>, response: Response<RegPushRespVo>) {
            val body = response.body()
            if (null == body) {
                callback?.onFailure(call, Throwable("$reqTag no response body"))
            } else {
                if (enablePush == body.getPush()) {
                    callback?.onResponse(call, response)
                } else {
                    callback?.onFailure(call, Throwable("$reqTag update push settings fail!!"))
                }
            }
        }

        /**
         * Transport failures are passed through unchanged; when callback is null, nothing is
         * reported.
         */
        override fun onFailure(call: Call<RegPushRespVo>, t: Throwable) {
            callback?.onFailure(call, t)
        }
    }


}
