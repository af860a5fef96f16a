package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean

interface CoveragePresenter: MvpBase {

    fun recordView(url: String, coverage: Long)

    fun getCoverage(url: String, coverage: Long): Single<CoverageBean>

    /**
     * The coverage source is passed in, so a result from getCoverage can be reused here.
     */
    fun loadCoverageItems(url: String, coverage: Long, source: Single<CoverageBean>): Single<List<AdapterDataItem>>

    fun getTrimmedNews(): List<TrimmedNewsBean>

    /**
     * Null until the flip ads have loaded.
     */
    fun getAds(): List<AdBean>?

    /**
     * headerCount is a Long and footerCount a Short, so callers must convert to those types.
     */
    fun countNewNews(trimmedNews: List<TrimmedNewsBean>, headerCount: Long, footerCount: Short): Int

}
