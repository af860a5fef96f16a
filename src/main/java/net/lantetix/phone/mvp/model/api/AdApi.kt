package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.responsevo.AdListRespVo
import net.lantetix.phone.mvp.data.responsevo.PrimaryAdRespVo
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import retrofit2.Callback

/**
 * An AD API.
 */
interface AdApi {
    /**
     * Callback-style loads are registered with compositeCall and report through callback. reqTag
     * labels the request.
     */
    fun loadPrimaryAd(url: String,
                      reqTag: String,
                      compositeCall: CompositeCall,
                      callback: Callback<PrimaryAdRespVo>)

    fun loadAdList(url: String,
                   reqTag: String,
                   id: Long,
                   compositeCall: CompositeCall,
                   callback: Callback<AdListRespVo>)

    fun asRxApi(): AdRxApi

    /**
     * Rx'ified AD API.
     */
    interface AdRxApi {
        // The id here is an Int, while loadAdListRx takes a Long id.
        fun loadAdRx(id: Int, serverUrlTemplate: String): Single<AdBean>
        fun loadAdByUrl(url: String): Single<AdBean>
        fun loadAdListRx(url: String, id: Long): Single<List<AdBean>>
    }
}
