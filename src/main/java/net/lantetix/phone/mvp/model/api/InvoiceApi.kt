package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.responsevo.GetInvoiceInfoRespVo
import net.lantetix.phone.mvp.data.responsevo.InvoiceResourcesRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall

/**
 * Both calls take a request tag. Each gives its response to the callback instead of
 * returning it.
 */
interface InvoiceApi {

    fun loadInvoiceInfo(reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<GetInvoiceInfoRespVo>?)

    fun loadInvoiceResources(reqTag: String, compositeCall: CompositeCall, callback: retrofit2.Callback<InvoiceResourcesRespVo>?)
}
