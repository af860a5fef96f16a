/*
 * Fetches the real-time item list as an RxJava Single and converts each response into a
 * RealTimeBean. The request runs on the io scheduler and results are observed on the Android main
 * thread, so convertToRealTimeBean runs on the main thread. Items of type "a" or "b" are built
 * here with a news URL from the current font preference and country code. All other types go to
 * RealTimeMapper.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.helper.WebViewFontHelper
import net.lantetix.phone.mvp.data.bean.RealTimeBean
import net.lantetix.phone.mvp.data.responsevo.RealTimeMapper
import net.lantetix.phone.mvp.data.responsevo.RealTimeRespVo
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.CountryHelper
import net.lantetix.phone.util.UrlBuilder

/**
 * Model 負責即時內容的抓取與管理.
 *
 */
class RealTimeModel(logTag: String,
                    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
                    private val preference: IEtPreference = ProviderRegistry.preference,
                    private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), RealTimeApi {

    /**
     * Built once per instance, on the first fetch.
     */
    private val reqTagRealTime by lazy { buildTag("real_time") }

    override fun fetchRealTimeItems(): io.reactivex.Single<List<RealTimeBean>> {
        // This reads ProviderRegistry.appData directly rather than the appData passed to the
        // constructor.
        val realTime = ProviderRegistry.appData.config.realTime
        return api.getRealTimeItemRx(realTime)
                .setLogTag(logger.getTag())
                .setRequestTag(reqTagRealTime)
                .build()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map { convertToRealTimeBean(it) }
    }

    /**
     * For types "a" and "b", every field is force-unwrapped, so a null in any of them throws a
     * NullPointerException. Inside the map operator, that surfaces as the Single's error.
     */
    private fun convertToRealTimeBean(list: List<RealTimeRespVo>): List<RealTimeBean> {
        return list.map {
            when (it.type) {
                // items of type "a" or "b" get their news url built here
                "a",
                "b" -> RealTimeBean(
                        it.type!!,
                        it.title!!,
                        it.backgroundColor!!,
                        it.fontColor!!,
                        it.id!!,
                        buildNewsUrl(it),
                        it.pics!!,
                        it.isAdult!!)

                else -> RealTimeMapper.toRealTimeBean(it)
            }
        }
    }

    private fun buildNewsUrl(realTimeRespVo: RealTimeRespVo): String {
        // Font size and country code are recomputed for every "a"/"b" item, so a preference change
        // between fetches shows up in new URLs.
        val fontSize = WebViewFontHelper.computeFontSize(preference)
        val chinaCountryCode = CountryHelper.getChinaCountryCode()
        // Type "a" gives channel id 1; the only other type reaching here, "b", gives 5.
        val channelId = if (realTimeRespVo.type == "a") 1 else 5
        return UrlBuilder.buildNewsUrl(appData, channelId, realTimeRespVo.id!!, fontSize, null, null, chinaCountryCode)
    }
}
