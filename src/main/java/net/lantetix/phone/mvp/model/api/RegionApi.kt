/*
 * Declares one call that returns the region codes as a Single list.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.RegionCodeBean

interface RegionApi {

    fun getRegionCodes(): io.reactivex.Single<List<RegionCodeBean>>
}
