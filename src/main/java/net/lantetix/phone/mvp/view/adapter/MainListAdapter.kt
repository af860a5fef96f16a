/*
 * Supplies a scrolling list with AdapterDataItem entries and picks a view holder from each item's
 * numeric data type: header, large video, weather, or an empty placeholder for anything else.
 * getItemViewType turns the data type into an ItemType ordinal, and onCreateViewHolder receives
 * that value and maps it back to build the matching holder. The three mutable properties are
 * passed to video holders only while a holder is being built. Reading a large-video item through
 * getItem also marks it as read in the presenter.
 */
package net.lantetix.phone.mvp.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.view.adapter.viewholder.EmptyViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.ProgramVideoViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.SubscriptionViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.WeatherSmallHolder
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.SubscriptionBar
import net.lantetix.phone.widget.bar.PlayableCheck
import net.lantetix.phone.widget.bar.VideoInfoProvider
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

class MainListAdapter(imageLoader: ImageLoader, private val showSubscription: Boolean = true) : BaseImageAdapter<AdapterDataItem, DataAdapter.BaseViewHolder<AdapterDataItem>>(imageLoader) {

    /**
     * These are read only in onCreateViewHolder, so set them before holders are created; holders
     * built earlier keep whatever they were given.
     */
    var clickListener: VideoInfoProvider? = null
    var presenter: ReadStatusStore? = null
    var callback : PlayableCheck? = null

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Adapter data types: 10 header, 40 large video, 80 weather
        val itemViewType = when (item?.adapterDataType) {
            10 -> DataAdapter.ItemType.ITEM_TYPE_HEADER
            40 -> DataAdapter.ItemType.ITEM_TYPE_LARGE_VIDEO
            80 -> DataAdapter.ItemType.ITEM_TYPE_WEATHER
            else -> DataAdapter.ItemType.ITEM_TYPE_UNKNOWN
        }

        // For example, data type 40 yields the ordinal of ITEM_TYPE_LARGE_VIDEO, and
        // onCreateViewHolder later receives that value as viewType.
        return itemViewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataAdapter.BaseViewHolder<AdapterDataItem> {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder = when (DataAdapter.ItemType.fromValue(viewType)) {

            DataAdapter.ItemType.ITEM_TYPE_LARGE_VIDEO -> {
                val view = inflater.inflate(R.layout.list_item_video_news, parent, false)
                ProgramVideoViewHolder(view, imageLoader).apply {
                    setInfoProvider(clickListener)
                    // The constructor flag controls date display on video holders only.
                    setShowDate(showSubscription)
                    setVideoModel(presenter)
                    setAdultChecker(callback)
                }
            }

            DataAdapter.ItemType.ITEM_TYPE_HEADER -> SubscriptionViewHolder(SubscriptionBar(parent.context))

            DataAdapter.ItemType.ITEM_TYPE_WEATHER -> {
                WeatherSmallHolder(inflater.inflate(R.layout.list_item_waether_small, parent, false))
            }

            else -> {
                Logger.logError(TAG, "[onCreateViewHolder] unknown type: $viewType")
                EmptyViewHolder(TAG, View(parent.context))
            }
        }


        // Every holder gets both listeners, including the placeholder.
        viewHolder.setItemClickListener(onItemClickListener)
        viewHolder.setItemChildClickListener(onItemChildClickListener)
        return viewHolder
    }

    override fun getItem(position: Int): AdapterDataItem? {
        val item = super.getItem(position)

        // Large video items are marked as read when fetched
        if (item?.adapterDataType == 40) {
            val bean = item.getBean<VideoBean>()
            presenter?.markRead(bean)
        }

        return item
    }

    companion object {
        private val TAG = MainListAdapter::class.java.simpleName
    }
}
