package net.lantetix.phone.mvp.model.api

import e.d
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
    fun regPush(reqTag: String,
                regId: String,
                deviceId: String,
                appVersion: String,
                osVersion: String,
                compositeCall: CompositeCall,
                callback: d<RegPushRespVo>)

    /**
     * Same registration, but it also sends a channel name.
     */
    fun regPush(reqTag: String,
                regId: String,
                deviceId: String,
                channelName: String,
                appVersion: String,
                osVersion: String,
                compositeCall: CompositeCall,
                callback: d<RegPushRespVo>)

    /**
     * Loads the push channel list for this device.
     */
    fun getPushChannel(reqTag: String,
                       compositeCall: CompositeCall,
                       callback: d<GetPushChannelRespVo>)
}
