package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.mvp.data.bean.RegionCodeBean

/**
 * Enumerates region code related operations.
 */
interface RegionSource {

    fun getRegionCodes(): List<RegionCodeBean>?

    /**
     * Nullable, so callers need a fallback when no default region exists.
     */
    fun getDefaultRegion(): RegionCodeBean?

    fun loadRegionCode(): Single<RegionCodeBean>

}
