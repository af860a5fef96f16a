package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.mvp.data.bean.CoverageBean

interface CoverageApi {

    fun getCoverage(id: Long): io.reactivex.Single<CoverageBean>

    /**
     * Looks up by URL instead of id and returns the same CoverageBean type as getCoverage.
     */
    fun getCoverageByUrl(url: String): io.reactivex.Single<CoverageBean>
}
