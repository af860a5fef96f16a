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

    fun hasAd(position: Int, url: String): Boolean

    fun onAdClicked(position: Int)

    fun trackImpression(position: Int, url: String)

    fun removeAd(id: Long)

}
