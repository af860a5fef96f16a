/*
 * Picks one cover ad from several ad API requests, and hands impression tracking and show checks
 * to a local ad model. createAds folds the requests into one chain of zipped Singles. At each link
 * the chain keeps either the ad chosen so far or the new response, whichever is better. hasAd uses
 * the interval most recently stored through setAdInterval.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import net.lantetix.phone.mvp.contract.AdSource
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.responsevo.AdListRespVo
import net.lantetix.phone.mvp.data.responsevo.toAdBean
import net.lantetix.phone.mvp.model.ActionCallback
import net.lantetix.phone.mvp.model.CoverAdModel
import net.lantetix.phone.mvp.model.api.AdApi
import net.lantetix.phone.mvp.model.api.AdApiModelImpl

class CoverAdRepository(
        logTag: String,
        private val adApiModel: AdApi = AdApiModelImpl(CoverAdRepository::class.java.simpleName),
        private val adCoverModel: ActionCallback = CoverAdModel(CoverAdRepository::class.java.simpleName)
) : BaseRepository(logTag), AdSource {

    /**
     * Minimum interval passed to shouldShowAd; it stays 0 until setAdInterval is called.
     */
    var adInterval: Long = 0
        private set

    /**
     * Ads received from the API, keyed by ad type.
     */
    private var adsByType: HashMap<Int, AdBean> = hashMapOf()

    /*========== Setup last request timings ==========*/

    override fun setAdInterval(interval: Long) {
        adInterval = interval
    }

    /*========== Create network request ==========*/

    private class FallbackOnError(private val fallback: Single<AdBean>) : Function<Throwable, SingleSource<AdBean>> {
        /**
         * Ignores the error and switches to the given upstream Single, so a failed link yields the
         * earlier result by subscribing to that upstream again.
         */
        override fun apply(t: Throwable): SingleSource<AdBean> = fallback
    }

    private object AdTypeFilter: Predicate<AdBean> {
        override fun test(t: AdBean) = AdBean.AD_TYPE_NONE != t.adType
    }

    private object EmptyAdErrorMapper: Function<Throwable, AdBean> {
        /**
         * Turns a failed ad load into an empty bean, so that one failing request does not fail the
         * whole zip.
         */
        override fun apply(t: Throwable): AdBean = AdListRespVo.AdRespVo().toAdBean()
    }

    override fun createAds(requests: List<AdSource.AdRequest>): Single<AdBean> {
        var single = Single.just(AdListRespVo.AdRespVo().toAdBean())

        // Each request wraps the chain built so far, so the responses are compared in list order
        // against the current winner.
        requests.forEach {
            single = chainAdRequest(single, it)
        }

        // If the final winner is AD_TYPE_NONE, the filter leaves the Maybe empty and toSingle
        // signals NoSuchElementException instead of emitting an ad.
        return single.filter(AdTypeFilter)
                .toSingle()
    }

    private fun chainAdRequest(upstream: Single<AdBean>, request: AdSource.AdRequest) =
            upstream.zipWith(
                    adApiModel.asRxApi().loadAdRx(request.adType, request.url)
                            .onErrorReturn(EmptyAdErrorMapper),
                    BiFunction { data1: AdBean, data2: AdBean ->
                        adsByType[data2.adType] = data2

                        // If data2 is AD_TYPE_NONE, keep data1.
                        // Otherwise use data2 when data1 is AD_TYPE_NONE or data2 has the smaller ad type.
                        val isValidAdType = AdBean.AD_TYPE_NONE != data2.adType
                        // Example: starting from the seed, responses of types 3 and then 1 give 3
                        // after the first link and 1 after the second, while a NONE response
                        // leaves the previous winner in place.
                        when {
                            !isValidAdType -> data1
                            AdBean.AD_TYPE_NONE == data1.adType -> data2
                            data2.adType < data1.adType -> data2
                            else -> data1
                        }
                    }
            )
                    .onErrorResumeNext(FallbackOnError(upstream))

    /*========== UX interactions ==========*/

    override fun trackImpression(adType: Int, adUrl: String) {
        adCoverModel.recordAdShown(adType, adUrl)
    }

    override fun resetAdRecord(adType: Int) {
        adCoverModel.resetAdRecord(adType)
    }

    override fun hasAd(adType: Int, adUrl: String): Boolean =
            adCoverModel.shouldShowAd(adType, adUrl, adInterval)
}
