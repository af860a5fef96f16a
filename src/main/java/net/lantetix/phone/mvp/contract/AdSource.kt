package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.AdBean

interface AdSource {

    /**
     * One ad request: the ad type and its URL.
     */
    data class AdRequest(val adType: Int, val url: String)

    /**
     * Several requests go in together and produce one Single of AdBean.
     */
    fun createAds(requests: List<AdRequest>): Single<AdBean>

    fun hasAd(adType: Int, url: String): Boolean

    fun resetAdRecord(adType: Int)

    fun trackImpression(adType: Int, url: String)

    fun setAdInterval(interval: Long)

}
