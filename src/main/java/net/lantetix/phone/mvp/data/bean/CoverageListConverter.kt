/*
 * Builds a CoverageBean from a CoverageListBean, with a JVM static wrapper so Java callers reach
 * the same extension function.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.data.responsevo.CoverageMapper
import net.lantetix.phone.mvp.data.responsevo.CoverageRespVo

/**
 * 將 [CoverageListBean] 轉換成 [CoverageBean]
 */
fun CoverageListBean.toCoverageBean(): CoverageBean {
    // Fields other than the four copied below keep whatever CoverageMapper.toBean produces from an
    // empty CoverageRespVo.
    return CoverageMapper.toBean(CoverageRespVo()).also { coverageBean ->
        coverageBean.id = id

        coverageBean.title = title
        coverageBean.news = news
        coverageBean.tags = tags
    }
}

object CoverageListConverter {
    @JvmStatic
    fun toCoverageBean(coverage: CoverageListBean): CoverageBean = coverage.toCoverageBean()
}
