/*
 * Declares region code access in which the code list may be null, the default region may not, and
 * loadRegionCode returns one code asynchronously.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.RegionCodeBean

/**
 * Enumerates region code related operations.
 */
interface RegionSource {

    fun getRegionCodes(): List<RegionCodeBean>?

    fun getDefaultRegion(): RegionCodeBean

    fun loadRegionCode(): Single<RegionCodeBean>

}
