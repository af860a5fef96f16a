/*
 * Posts a DMP report to the CONST_DMP endpoint without returning a result. The call is enqueued
 * with an EmptyCallback, so no result reaches the caller.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.model.retrofit.EmptyCallback
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider

/**
 * Logic of accessing DMP API.
 */
class DmpApiClient(logTag: String,
                   private val api: IEtRetrofitApi,
                   private val appData: ApiConfigProvider
) : ApiModelBase(logTag), DmpApi {

    private val dmpTag by lazy { buildTag("dmp") }

    /**
     * Returns at once after enqueueing; the endpoint URL is looked up again on every call.
     */
    override fun sendDmpReport(reqVo: DmpReqVo) {
        val dmpUrl = appData.getApiUrl(AccountUtils.ApiEndpoint.CONST_DMP)
        api.postDmp(dmpUrl, reqVo)
            .setLogTag(logger.getTag())
            .setLogMessage(dmpTag)
            .enqueue(EmptyCallback())
    }
}
