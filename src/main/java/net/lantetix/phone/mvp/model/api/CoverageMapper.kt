/*
 * Wraps toCoverageBean as an RxJava Function so CoverageApiClient can pass it straight to map.
 */
package net.lantetix.phone.mvp.model.api

import io.reactivex.functions.Function
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.responsevo.CoverageRespVo
import net.lantetix.phone.mvp.data.responsevo.toCoverageBean

/**
 * Maps [CoverageRespVo] to [CoverageBean].
 */
internal object CoverageMapper : Function<CoverageRespVo, CoverageBean> {
    override fun apply(it: CoverageRespVo): CoverageBean {
        // Performs no validation, unlike the app config mapper.
        return it.toCoverageBean()
    }
}
