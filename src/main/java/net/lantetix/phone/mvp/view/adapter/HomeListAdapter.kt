/*
 * Builds the home feed list: it turns each AdapterDataItem's adapterDataType into an ItemType
 * ordinal and then inflates and wires up the matching holder. The setters store the listener, the
 * read-status stores and the ad data. Each holder takes these values when it is created, so they
 * should be set before the list creates its holders. Reading an item through getItem also marks it
 * as read in the read-record store. All ad holders share one duration cache, which release clears.
 */
package net.lantetix.phone.mvp.view.adapter

import android.arch.lifecycle.Lifecycle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.model.ReadStatusTracker.ReadableItem
import net.lantetix.phone.mvp.view.adapter.viewholder.AdInReadHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.CoverageListViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.CoverageNewsItemViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.EmptyViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.MediumTextViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.NewsLargeViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.SubscriptionViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.WeatherLargeHolder
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.SubscriptionBar
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.DataAdapter.ItemType

/**
 * 根據各種資料類型建立對應 ViewHolder 的 Adapter.
 */
class HomeListAdapter(imageLoader: ImageLoader, private val lifecycle: Lifecycle) :
        AdAwareAdapter<AdapterDataItem, DataAdapter.BaseViewHolder<AdapterDataItem>>(imageLoader) {
    /**
     * Handed to each weather holder when it is created, so a later setAdData call does not reach
     * weather holders that already exist.
     */
    private var adData: AdBean? = null
    private var coverageListener: CoverageListViewHolder.OnCoverageClickListener? = null
    private var newsModel: ReadStatusStore? = null
    private var readRecordModel: ReadStatusStore? = null
    /**
     * One SparseArray shared by every AdInReadHolder this adapter creates, so the ad holders share
     * their LastDuration entries across recycling; release clears it.
     */
    private var holderCache: SparseArray<AdInReadHolder.LastDuration> = SparseArray()

    // Holder 讀取小圖或大圖的 Tag
    private var showLargeImage: Boolean = true

    /**
     * Each lookup of a ReadableItem calls markRead on the read-record store, including the lookups
     * that getItemViewType makes; nothing is marked until setReadRecordModel has been called.
     */
    override fun getItem(i: Int): AdapterDataItem? =
            super.getItem(i)?.also {
                val item = it
                if (item is ReadableItem) {
                    val readModel = readRecordModel
                    readModel?.markRead(item)
                }
            }

    /**
     * Maps the raw data type to a layout kind, for example 20 gives LARGE_IMAGE while
     * showLargeImage is true and SMALL_IMAGE after setLargeImageMode(false); an unlisted type or a
     * null item gives UNKNOWN.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return item?.run {
            val type = when (adapterDataType) {
                10 -> ItemType.ITEM_TYPE_HEADER
                0 -> {
                    // Type 0 is read as an AdBean, and a blank fileVideo picks the plain ad layout
                    // instead of the below-video one; both kinds later share the same holder.
                    if (getBean<AdBean>().fileVideo.isBlank()) {
                        ItemType.ITEM_TYPE_AD
                    } else ItemType.ITEM_TYPE_AD_BELOW_VIDEO
                }
                20 -> {
                    if (showLargeImage) ItemType.ITEM_TYPE_LARGE_IMAGE
                    else ItemType.ITEM_TYPE_SMALL_IMAGE
                }
                50 -> ItemType.ITEM_TYPE_COVERAGE
                51 -> ItemType.ITEM_TYPE_COVERAGE_NEWS
                80 -> ItemType.ITEM_TYPE_WEATHER
                else -> ItemType.ITEM_TYPE_UNKNOWN
            }
            // This is a non-local return from getItemViewType, so the elvis fallback after run
            // only applies when the item is null.
            return type.ordinal
        } ?: ItemType.ITEM_TYPE_UNKNOWN.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<AdapterDataItem> {
        // viewType here is the ordinal that getItemViewType returned.
        val type = ItemType.fromValue(viewType)
        val inflater = LayoutInflater.from(parent.context)

        val holder = when (type) {
            ItemType.ITEM_TYPE_HEADER -> {
                val view = SubscriptionBar(parent.context)
                SubscriptionViewHolder(view)
            }
            ItemType.ITEM_TYPE_AD, ItemType.ITEM_TYPE_AD_BELOW_VIDEO -> {
                val view = inflater.inflate(R.layout.news_item_et_ad, parent, false)
                AdInReadHolder(view, holderCache)
            }

            ItemType.ITEM_TYPE_LARGE_IMAGE -> {
                val view = inflater.inflate(R.layout.news_item_text_above_image, parent, false)
                val holder = NewsLargeViewHolder(view, imageLoader)
                // The holder keeps the store reference that is current now; calling
                // setReadRecordModel later does not update it.
                holder.setModel(readRecordModel)
                holder
            }

            ItemType.ITEM_TYPE_SMALL_IMAGE -> {
                val view = inflater.inflate(R.layout.news_item_text_right_of_image, parent, false)
                val holder = MediumTextViewHolder(view, imageLoader)
                holder.setModel(readRecordModel)
                holder
            }
            ItemType.ITEM_TYPE_COVERAGE -> {
                val view = inflater.inflate(R.layout.news_item_coverage, parent, false)
                val holder = CoverageListViewHolder(view)
                holder.listener = coverageListener
                holder.observable = newsModel
                holder
            }

            ItemType.ITEM_TYPE_COVERAGE_NEWS -> {
                val view = inflater.inflate(R.layout.list_item_coverage_news_vertical, parent, false)
                val holder = CoverageNewsItemViewHolder(view, imageLoader)
                holder.observable = readRecordModel
                holder
            }

            ItemType.ITEM_TYPE_WEATHER -> {
                val view = inflater.inflate(R.layout.list_item_waether_large, parent, false)
                // The weather holder gets the adapter's lifecycle and whatever ad data is set at
                // this moment.
                WeatherLargeHolder(view, inflater, lifecycle, adData)
            }

            else -> {
                // An unrecognised type is logged and gets an empty placeholder view, so creating
                // the holder does not fail.
                Logger.logError(TAG, "[onCreateViewHolder] unknown type: $viewType")
                EmptyViewHolder(TAG, View(parent.context))
            }
        }

        // Every holder kind, the placeholder included, forwards child clicks to the adapter's
        // shared listener.
        holder.setItemChildClickListener(onItemChildClickListener)
        return holder
    }

    fun setAdData(adData: AdBean?) {
        this.adData = adData
    }

    fun setCoverageListener(newsListener: CoverageListViewHolder.OnCoverageClickListener?) {
        coverageListener = newsListener
    }

    fun setNewsModel(newsModel: ReadStatusStore?) {
        this.newsModel = newsModel
    }

    /**
     * 設定 HomeListAdapter 是否使用大圖
     *
     * @param largeImage true 表示使用大圖
     * @return HomeListAdapter 的 LargeImageMode 是否被更動
     */
    fun setLargeImageMode(largeImage: Boolean): Boolean {
        // Reports whether the mode actually changed: when the mode is true, passing false returns
        // true, and passing false again returns false. The caller decides whether to rebind,
        // because existing rows keep their old view type until they are requested again.
        val changed = showLargeImage != largeImage
        showLargeImage = largeImage
        return changed
    }

    fun setReadRecordModel(haveReadIdModel: ReadStatusStore) {
        this.readRecordModel = haveReadIdModel
    }

    /**
     * The base release runs before the shared ad cache is cleared.
     */
    override fun release() {
        super.release()
        holderCache.clear()
    }

    companion object {
        private val TAG = HomeListAdapter::class.java.simpleName
    }
}
