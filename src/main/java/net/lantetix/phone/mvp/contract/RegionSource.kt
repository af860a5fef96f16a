package net.lantetix.phone.mvp.contract

import io.c.p
import net.lantetix.phone.mvp.data.bean.RegionCodeBean

/**
 * Enumerates region code related operations.
 */
interface RegionSource {

    val regionCodes: List<RegionCodeBean>

    /**
     * Nullable, so callers need a fallback when no default region exists.
     */
    val defaultRegion: RegionCodeBean?

    fun loadRegionCode(): p<RegionCodeBean>

}
