/*
 * Declares ad loading in two styles: callback methods that take a request tag and a CompositeCall
 * and deliver raw response objects to a Retrofit Callback, and an Rx view from asRxApi whose
 * methods return Singles of AdBean.
 */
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
    fun loadPrimaryAd(reqTag: String,
                      url: String,
                      compositeCall: CompositeCall,
                      callback: Callback<PrimaryAdRespVo>)

    /**
     * Fetches the ads of one type under a sub-menu; the Rx counterpart is loadAdListRx.
     */
    fun loadAdList(reqTag: String,
                   adType: String,
                   subMenuId: Long,
                   compositeCall: CompositeCall,
                   callback: Callback<AdListRespVo>)

    fun asRxApi(): AdRxApi

    /**
     * Rx'ified AD API.
     */
    interface AdRxApi {
        // The cover type here is an Int, while loadAdListRx takes a String ad type.
        fun loadAdRx(coverType: Int, url: String): Single<AdBean>
        fun loadAdByUrl(url: String): Single<AdBean>
        fun loadAdListRx(adType: String, subMenuId: Long): Single<List<AdBean>>
    }
}
