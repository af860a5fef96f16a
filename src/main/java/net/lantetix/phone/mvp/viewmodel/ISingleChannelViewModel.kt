package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.modules.adapter.AdapterDataItem

/**
 * Single channel page. channelInfo is a plain value, not LiveData, so it is read directly rather
 * than observed.
 */
interface ISingleChannelViewModel : IBaseViewModel, CountViewModel {
    /**
     * Information of this channel
     */
    val channelInfo : SingleChannelBean

    /**
     * Emits the current page loading state
     */
    val loadingState : LiveData<Boolean>

    /**
     * Emits the channel title
     */
    val channelTitle : LiveData<String>

    /**
     * Emits the ad banner
     */
    val adBanner : LiveData<AdBean>

    /**
     * Emits current module list
     */
    val moduleList : LiveData<List<AdapterDataItem>>

    /**
     * Provides model for the current channel
     */
    val channelModel : ReadStatusStore

    /**
     * Provides model for the current subchannel
     */
    val subchannelModel : ReadStatusStore

    /**
     * Load content of this channel
     */
    fun loadChannelPage(channelPath: String, onRefresh: (Int) -> Unit)

    /**
     * Force reload channel.
     */
    fun reloadChannel()

    /**
     * The callback reports success together with the data size, unlike the Int-only onRefresh of
     * loadChannelPage.
     */
    fun setRefreshCallback(onRefresh: (isSuccess: Boolean, dataSize: Int) -> Unit)

    /**
     * Track ad clicks
     */
    fun trackAdClick(ad: AdBean, onAdLinkRequested: (AdBean) -> Unit)

    /**
     * Load the according channel and page
     */
    fun loadNewsDetail(
        news : NewsItemBean,
        onLoadingFinished: (items: List<TrimmedNewsBean>, index: Int, channel: SingleChannelBean, canLoadMore: Boolean) -> Unit
    )

    /**
     * Emits the list of tags (first) and current category (second)
     */
    fun observeTags(onTagsChanged: (tags: Map<String, String>, currentPath: String) -> Unit)

    /**
     * Both branches are passed as callbacks on every call, so the caller decides what runs when
     * the connection comes back or drops.
     */
    fun onNetworkChanged(isOnline: Boolean, onNetworkOnline: () -> Unit, onNetworkOffline: () -> Unit)
}
