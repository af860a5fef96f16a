/*
 * Fetches region codes from the REGION_CODE endpoint as an RxJava Single, tagged for logging, and
 * maps the response into RegionCodeBean items with toRegionCodeList.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.mvp.data.responsevo.toRegionCodeList
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry

/**
 * Model 負責地區代碼相關資料的抓取與管理.
 *
 */
class RegionCodeModel(logTag: String,
                      private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
                      private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), RegionApi {

    private val reqTagPhoneRegion by lazy { buildTag("phone_region") }

    /**
     * No subscribeOn or observeOn is set, so the subscriber chooses the threads for the request
     * and the mapping.
     */
    override fun getRegionCodes(): io.reactivex.Single<List<RegionCodeBean>> {
        val url = appData.getApiUrl(AccountUtils.ApiEndpoint.REGION_CODE)
        return api.getRegionCode(url)
                .setLogTag(logger.getTag())
                .setRequestTag(reqTagPhoneRegion)
                .build()
                .map { it.toRegionCodeList() }
    }

    companion object

}
