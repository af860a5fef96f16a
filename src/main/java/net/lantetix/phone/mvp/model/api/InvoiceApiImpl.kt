/*
 * Fetches invoice information and invoice resources through callback-style calls. Each method
 * resolves its endpoint URL from the config provider, sends the request through the Retrofit API
 * with compositeCall as the retry listener, and passes the result to the caller's callback wrapped
 * in a CallbackWrapper with the request tag. Unlike the ad calls, no retry count is set, so the
 * call's own default applies.
 */
package net.lantetix.phone.mvp.model.api

import retrofit2.Callback
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.mvp.data.queryvo.GetInvoiceInfoQueryVo
import net.lantetix.phone.mvp.data.responsevo.GetInvoiceInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.InvoiceResourcesRespVo
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.model.retrofit.RetryingCall
import net.lantetix.phone.mvp.provider.ApiConfigProvider

class InvoiceApiImpl(
        logTag: String,
        private val api: IEtRetrofitApi,
        private val appData: ApiConfigProvider) : ApiModelBase(logTag), InvoiceApi {

    override fun loadInvoiceInfo(reqTag: String,
                                 compositeCall: CompositeCall,
                                 callback: Callback<GetInvoiceInfoRespVo>?) {
        // The invoice-info URL is not used directly; the query object builds the final request URL
        // from it.
        val url: String = appData.getApiUrl(ApiEndpoint.GET_INVOICE_INFO)
        val queryUrl: String = GetInvoiceInfoQueryVo().build(url)
        // The callback may be null; it is still wrapped, and the result goes wherever
        // CallbackWrapper sends it.
        api.getInvoiceInfo(queryUrl)
                .setListener(compositeCall as RetryingCall.Listener)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
                .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadInvoiceResources(reqTag: String,
                                      compositeCall: CompositeCall,
                                      callback: Callback<InvoiceResourcesRespVo>?) {
        val url: String = appData.getApiUrl(ApiEndpoint.RS_INVOICE_RESOURCES)
        api.getInvoiceResources(url)
                .setListener(compositeCall as RetryingCall.Listener)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
                .enqueue(CallbackWrapper(reqTag, callback))
    }
}
