/*
 * Fetches a coverage item as a Single of CoverageBean, either by id or by a ready URL. For an id,
 * CoverageQueryVo builds the URL from the COVERAGE endpoint, the id and sessionId. Both paths run
 * the same request on the io scheduler, switch to the Android main thread, and map the response
 * through CoverageMapper.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.queryvo.CoverageQueryVo
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.CountryHelper

/**
 * Logic of accessing coverage API.
 */
class CoverageApiClient(logTag: String,
                        private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
                        private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), CoverageApi {

    /**
     * Read once when the client is built and reused for every getCoverage call.
     */
    private val sessionId = CountryHelper.getChinaCountryCode()
    private val requestTag by lazy { buildTag("coverage") }

    /**
     * Builds the query URL from id and sessionId, then shares the request chain of
     * getCoverageByUrl.
     */
    override fun getCoverage(id: Long): Single<CoverageBean> {
        val coverageUrl = CoverageQueryVo(id, sessionId)
            .build(appData.getApiUrl(AccountUtils.ApiEndpoint.COVERAGE))
        return getCoverageByUrl(coverageUrl)
    }

    override fun getCoverageByUrl(url: String): Single<CoverageBean> {
        // Because observeOn comes before map, CoverageMapper runs on the main thread.
        return api.getCoverageItemRx(url)
            .setLogTag(logger.getTag())
            .setRequestTag(requestTag)
            .build()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(CoverageMapper)
    }
}
