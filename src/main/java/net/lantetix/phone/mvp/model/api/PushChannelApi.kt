/*
 * Declares the callback-style calls for registering a push token, either alone or together with a
 * channel list, and for fetching the available push channels.
 */
package net.lantetix.phone.mvp.model.api

import retrofit2.Callback
import net.lantetix.phone.mvp.data.responsevo.GetPushChannelRespVo
import net.lantetix.phone.mvp.data.responsevo.RegPushRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

/**
 * 與推播頻道有關的 API。
 */
interface PushChannelApi {
    /**
     * 註冊 Push Token。
     */
    fun registerPush(cid: String, enablePush: String, registrationId: String, countryCode: String, reqTag: String, compositeCall: CompositeCall, callback: Callback<RegPushRespVo>?)

    /**
     * Same as registerPush, with the channels string also sent.
     */
    fun registerPushWithChannels(cid: String, enablePush: String, registrationId: String, countryCode: String, channels: String, reqTag: String, compositeCall: CompositeCall, callback: Callback<RegPushRespVo>?)

    fun fetchPushChannels(reqTag: String, compositeCall: CompositeCall, callback: Callback<GetPushChannelRespVo>?)
}
