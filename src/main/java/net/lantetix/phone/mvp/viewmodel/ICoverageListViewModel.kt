/*
 * Contract for a coverage list view model. The view observes coverage and its adapter-ready items,
 * and calls refresh to reload them. Ad requests and news taps are passed to the model, which
 * answers through callbacks rather than LiveData.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.AlbumBean
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.ReadStatusStore

interface ICoverageListViewModel : IBaseViewModel, CountViewModel {
    val coverageModel: ReadStatusStore
    val coverage: LiveData<CoverageBean>
    val coverageItems: LiveData<List<AdapterDataItem>>

    fun refresh()

    fun requestAd(ad: AdBean, callback: (AdBean) -> Unit)

    fun openCoverageNews(news: CoverageNewsBean, listener: CoverageListener)

    /**
     * Receives the outcome of openCoverageNews: an album with its ads, a video, or a loaded
     * coverage with its trimmed news and an index.
     */
    interface CoverageListener {
        fun onAlbumSelected(album: AlbumBean, ads: List<AdBean>?)
        fun onVideoSelected(video: VideoBean)
        fun onCoverageLoaded(coverage: CoverageBean, news: List<TrimmedNewsBean>, coverageIndex: Int)
    }
}
