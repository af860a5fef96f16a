/*
 * Loads advertisement data in two styles: callback methods that enqueue a Retrofit call and report
 * to the caller's Callback, and RxJava methods that return Single streams of AdBean. Both styles
 * either fetch a primary ad from a given URL or POST an AdListReqVo to the AD_LIST endpoint URL
 * taken from the config provider. Every request here sets zero retries and carries a request tag
 * for logging, so the first failure goes straight to the caller. The Rx streams subscribe on the
 * io scheduler and switch to the Android main thread before the response objects are mapped to
 * beans.
 */
package net.lantetix.phone.mvp.model.api

import retrofit2.Callback
import io.reactivex.Single
import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.requestvo.AdListReqVo
import net.lantetix.phone.mvp.data.responsevo.AdListRespVo
import net.lantetix.phone.mvp.data.responsevo.PrimaryAdMapper
import net.lantetix.phone.mvp.data.responsevo.PrimaryAdRespVo
import net.lantetix.phone.mvp.data.responsevo.toAdBeans
import net.lantetix.phone.mvp.model.retrofit.CallbackWrapper
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.model.retrofit.RetryingCall
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * [AdApi] 介面的實作。
 */
class AdApiModelImpl(logTag: String,
                     private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
                     private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), AdApi, AdApi.AdRxApi {

    private val reqTagAdBanner: String by lazy { buildTag("ad_banner") }
    /**
     * Lazy, so buildTag runs once per instance on first use; loadAdByUrl uses this tag for every
     * call.
     */
    private val reqTagAdBottom: String by lazy { buildTag("ad_bottom") }

    override fun loadPrimaryAd(reqTag: String,
                               url: String,
                               compositeCall: CompositeCall,
                               callback: Callback<PrimaryAdRespVo>) {
        // compositeCall must also implement RetryingCall.Listener, or the cast throws
        // ClassCastException before any request is sent.
        api.getPrimaryAdMedia(url)
                .setMaxRetries(0)
                .setListener(compositeCall as RetryingCall.Listener)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
                .enqueue(CallbackWrapper(reqTag, callback))
    }

    override fun loadAdList(reqTag: String,
                            adType: String,
                            subMenuId: Long,
                            compositeCall: CompositeCall,
                            callback: Callback<AdListRespVo>) {
        // The POST body carries only the ad type and sub-menu id.
        val vo = AdListReqVo().apply {
            this.type = adType
            this.subMenuId = subMenuId
        }

        val url = appData.getApiUrl(ApiEndpoint.AD_LIST)
        api.postAdList(url, vo)
                .setMaxRetries(0)
                .setListener(compositeCall as RetryingCall.Listener)
                .setLogTag(logger.getTag())
                .setLogMessage(reqTag)
                .enqueue(CallbackWrapper(reqTag, callback))
    }

    /**
     * The class implements AdRxApi itself, so the Rx view is this same instance.
     */
    override fun asRxApi(): AdApi.AdRxApi = this

    override fun loadAdByUrl(url: String): Single<AdBean> = getAdRx(url, reqTagAdBottom)

    /**
     * The bean's adType is overwritten with coverType only when the ad has a non-blank video file
     * or at least one available image; an empty ad keeps the type set by the mapper.
     */
    override fun loadAdRx(coverType: Int, url: String): Single<AdBean> = getAdRx(url, buildTag("ad_cover", coverType))
            .map { adBean ->
                adBean.apply {
                    if (!fileVideo.isNullOrBlank() || getAvailableImageList().isNotEmpty()) {
                        adType = coverType
                    }
                }
            }

    /**
     * Shared by loadAdByUrl and loadAdRx; because map comes after observeOn, the PrimaryAdMapper
     * conversion runs on the main thread.
     */
    private fun getAdRx(url: String, reqTag: String) = api.getPrimaryAdRx(url)
            .setLogTag(logger.getTag()).setRequestTag(reqTag)
            .setRetryLimit(0L).build().subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map { vo -> PrimaryAdMapper.toPrimaryAdBean(vo) }

    override fun loadAdListRx(adType: String, subMenuId: Long): Single<List<AdBean>> {
        val vo = AdListReqVo().apply {
            this.type = adType
            this.subMenuId = subMenuId
        }

        // For example, type "flip" with sub-menu id 12 gives buildTag("ad_flip", 12); any other
        // type string is used as the tag prefix as is.
        val reqTag: String = when (vo.type) {
            "flip" -> buildTag("ad_flip", vo.subMenuId)
            "list" -> buildTag("ad_list", vo.subMenuId)
            else -> buildTag(adType, vo.subMenuId)
        }

        val url = appData.getApiUrl(ApiEndpoint.AD_LIST)
        return api.postAdListRx(url, vo)
                .setLogTag(logger.getTag()).setRequestTag(reqTag)
                .setRetryLimit(0L).build().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map { vo -> vo.toAdBeans() }
    }
}
