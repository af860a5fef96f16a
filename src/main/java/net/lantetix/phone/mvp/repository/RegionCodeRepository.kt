/*
 * Loads region codes from the API, makes sure the default region is in the list, caches the list
 * in memory, and emits the list's record for the default region. getRegionCodes returns null until
 * loadRegionCode has succeeded once, so callers must load before reading. The default region is
 * built once per instance and is also what getDefaultRegion returns.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import net.lantetix.phone.mvp.contract.RegionSource
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.mvp.data.responsevo.RegionCodeRespVo
import net.lantetix.phone.mvp.data.responsevo.toRegionCodeBean
import net.lantetix.phone.mvp.model.api.RegionApi
import net.lantetix.phone.mvp.model.api.RegionCodeModel

class RegionCodeRepository(
        logTag: String,
        private val phoneRegionApiModel: RegionApi = RegionCodeModel(TAG)
) : BaseRepository(logTag),
        RegionSource {
    companion object {
        private val TAG = RegionCodeRepository::class.java.simpleName
    }

    /**
     * Null until the first successful load, and replaced on every later success; a failed load
     * keeps the previous list.
     */
    private var regionList: List<RegionCodeBean>? = null

    private val defaultRegionCode: RegionCodeBean = RegionCodeRespVo.newTaiwan().toRegionCodeBean()


    override fun getRegionCodes(): List<RegionCodeBean>? {
        return regionList
    }

    override fun getDefaultRegion(): RegionCodeBean {
        return defaultRegionCode
    }

    /**
     * Get region code list.
     * If no record matches [defaultRegionCode], it is inserted at the front of the list.
     * Returns the matching record, or [defaultRegionCode] if none is found.
     *
     */
    override fun loadRegionCode(): Single<RegionCodeBean> {

        return phoneRegionApiModel.getRegionCodes()
                .map(Function<List<RegionCodeBean>, MutableList<RegionCodeBean>> {
                    val result = it.toMutableList()
                    // Matching compares countryCode and countryCallingCode only; for example, a
                    // server list of 3 entries without that pair becomes 4, with the default at
                    // index 0.
                    if(findMatchingRegion(result, defaultRegionCode) == null){
                        result.add(0, defaultRegionCode)
                    }
                    result
                })
                .doOnSuccess(Consumer<MutableList<RegionCodeBean>> {
                    // The cache is set before the final map, so it holds the full list, including
                    // any inserted default.
                    regionList = it
                })
                .map(Function<MutableList<RegionCodeBean>, RegionCodeBean> {
                    // When the server already has the default's codes, its own record is emitted
                    // rather than the locally built one.
                    findMatchingRegion(it, defaultRegionCode) ?: defaultRegionCode
                })

    }

    /**
     * find the first matching data
     */
    private fun findMatchingRegion(list:List<RegionCodeBean>, bean : RegionCodeBean) : RegionCodeBean?{
        // If several entries share both codes, the first in list order wins.
        return list.find {
            it.countryCode == bean.countryCode && it.countryCallingCode == bean.countryCallingCode
        }
    }

}
