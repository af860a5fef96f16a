/*
 * Converts a thumbnail info response into a HolaThumbInfoBean. Version and urls are required,
 * absent info values default to 0, and the CDN host is the first non-empty hostName, or an empty
 * string when there is none.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.HolaThumbInfoBean

fun HolaThumbnailInfoRespVo.toThumbnailInfo(): HolaThumbInfoBean {
    return HolaThumbInfoBean(
        version!!,
        urls!!,
        info?.groupSize ?: 0,
        info?.width ?: 0,
        info?.height ?: 0,
        info?.count ?: 0,
        info?.intervalSec ?: 0L,
        cdns?.findFirstCdnHost() ?: ""
    )
}

private fun List<HolaThumbnailInfoRespVo.Cdn>.findFirstCdnHost(): String? {
    return firstOrNull { !it.hostName.isNullOrEmpty() }?.hostName
}

object HolaThumbnailInfoMapper {
    @JvmStatic
    fun toThumbnailInfo(vo: HolaThumbnailInfoRespVo): HolaThumbInfoBean = vo.toThumbnailInfo()
}
