/*
 * Declares a presenter contract on top of MvpBase's lifecycle members, in which a channel's news
 * and its ads load as two separate Singles, with the news already turned into adapter items.
 */
package net.lantetix.phone.mvp.contract

import io.reactivex.Single
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean

/**
 * Defines an interface of a channel news presenter.
 */
interface ChannelPresenter : MvpBase {

    fun loadChannelNews(channel: SingleChannelBean): Single<List<AdapterDataItem>>

    fun loadChannelAds(channel: SingleChannelBean): Single<AdBean>

    fun getChannelNews(): List<TrimmedNewsBean>

    fun hasMore(): Boolean

    /**
     * The header count is a Long and the footer count is a Short.
     */
    fun countNewNews(trimmedNews: List<TrimmedNewsBean>, headerCount: Long, footerCount: Short): Int
}
