/*
 * Builds the main news feed by mapping each item's numeric adapterDataType to a view type, then
 * that view type to a layout and view holder. getItemViewType picks the type from the item alone,
 * except that news also depends on name and largeImageMode, and ads depend on whether the AdBean
 * has a video file. createItemViewHolder wires each holder with the image loader, dataSource,
 * coverage listener or read-status store. Listeners and the store are read when holders are
 * created, so set them before the list is first laid out.
 */
package net.lantetix.phone.mvp.view.adapter

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.view.adapter.viewholder.AdInReadHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.AlbumViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.CoverageListViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.EmptyViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.MediumTextViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.NewsLargeViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.SubscriptionViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.VideoViewHolder
import net.lantetix.phone.mvp.view.adapter.viewholder.WeatherSmallHolder
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.SubscriptionBar
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.StatefulAdapter

class NewsAdapter(imageLoader: ImageLoader) : StatefulAdapter<AdapterDataItem, DataAdapter.BaseViewHolder<AdapterDataItem>>(imageLoader) {

    companion object {
        private val TAG = NewsAdapter::class.java.simpleName
    }

    private var clickListener: CoverageListViewHolder.OnCoverageClickListener? = null
    private var dataHandler: ReadStatusStore? = null
    /**
     * Passed to every AdInReadHolder this adapter creates, so all ad holders share one map; it is
     * emptied on each loadData.
     */
    private val viewHolders = SparseArray<AdInReadHolder.LastDuration>()

    /**
     * Starts true, but it only affects news items whose name is "a".
     */
    private var largeImageMode = true

    public override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            createItemViewHolder(group, viewType)

    fun setCoverageListener(listener: CoverageListViewHolder.OnCoverageClickListener?) {
        clickListener = listener
    }

    fun setDataHandler(dataHandler: ReadStatusStore?) {
        this.dataHandler = dataHandler
    }

    /**
     * set the large image mode state
     * @param value true for large image mode, false otherwise
     * @return true if state chagned, false otherwise
     */
    fun setLargeImageMode(value: Boolean): Boolean {
        // Only stores the flag and reports whether it changed, so the caller must refresh the list
        // for new view types to apply; true to false returns true, false to false returns false.
        val changed: Boolean = largeImageMode != value
        largeImageMode = value
        return changed
    }

    override fun loadData() {
        super.loadData()
        // Runs after super.loadData returns, so shared ad durations from the previous data are
        // dropped.
        viewHolders.clear()
    }

    override fun getItemViewType(position: Int): Int {
        // Stays ITEM_TYPE_UNKNOWN for a null item or an unlisted code such as 40;
        // createItemViewHolder has no branch for that type.
        var type: Int = DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal
        val item = getItem(position)
        if (item != null) {
            // adapter data types: 0 ad, 10 header, 20 news, 30 album, 41 live video, 50 coverage, 80 weather
            when (item.adapterDataType) {
                10 ->
                    type = DataAdapter.ItemType.ITEM_TYPE_HEADER.ordinal
                20 ->
                    type = if ("a" == name) {
                        if (largeImageMode) DataAdapter.ItemType.ITEM_TYPE_LARGE_IMAGE.ordinal
                        else DataAdapter.ItemType.ITEM_TYPE_SMALL_IMAGE.ordinal
                    } else DataAdapter.ItemType.ITEM_TYPE_SMALL_IMAGE.ordinal
                30 ->
                    type = DataAdapter.ItemType.ITEM_TYPE_ALBUM.ordinal
                50 ->
                    type = DataAdapter.ItemType.ITEM_TYPE_COVERAGE.ordinal
                41 ->
                    type = DataAdapter.ItemType.ITEM_TYPE_LIVE_VIDEO.ordinal
                80 ->
                    type = DataAdapter.ItemType.ITEM_TYPE_WEATHER.ordinal
                0 -> {
                    // Type 0 items must carry an AdBean here. A blank fileVideo (empty or only
                    // whitespace) selects the plain ad type, and any other value selects
                    // ITEM_TYPE_AD_BELOW_VIDEO.
                    val adBean: AdBean = item.getBean<AdBean>()
                    type = if (adBean.fileVideo.isBlank()) {
                        DataAdapter.ItemType.ITEM_TYPE_AD.ordinal
                    }else{
                        DataAdapter.ItemType.ITEM_TYPE_AD_BELOW_VIDEO.ordinal
                    }
                }
            }
        }
        return type
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AdapterDataItem> {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)

        val holder: BaseViewHolder<AdapterDataItem>
        when (DataAdapter.ItemType.fromValue(viewType)) {
            DataAdapter.ItemType.ITEM_TYPE_HEADER ->
                holder = SubscriptionViewHolder(SubscriptionBar(parent.context))
            DataAdapter.ItemType.ITEM_TYPE_LARGE_IMAGE -> {
                val convertView: View = inflater.inflate(R.layout.news_item_text_above_image, parent, false)
                val newsHolder = NewsLargeViewHolder(convertView, imageLoader)
                // News holders get dataSource through setModel and album holders through
                // observable, while coverage holders get dataHandler instead.
                newsHolder.setModel(dataSource)
                holder = newsHolder
            }
            DataAdapter.ItemType.ITEM_TYPE_SMALL_IMAGE -> {
                val convertView: View = inflater.inflate(R.layout.news_item_text_right_of_image, parent, false)
                val newsHolder = MediumTextViewHolder(convertView, imageLoader)
                newsHolder.setModel(dataSource)
                holder = newsHolder
            }
            // Both ad types share one layout and one holder class, so splitting them in
            // getItemViewType only keeps them in separate RecyclerView recycling pools.
            DataAdapter.ItemType.ITEM_TYPE_AD, DataAdapter.ItemType.ITEM_TYPE_AD_BELOW_VIDEO -> {
                val convertView: View = inflater.inflate(R.layout.news_item_et_ad, parent,false )
                holder = AdInReadHolder(convertView, viewHolders)
            }
            DataAdapter.ItemType.ITEM_TYPE_ALBUM -> {
                val convertView: View = inflater.inflate(R.layout.list_item_album_cover, parent, false)
                val newsHolder = AlbumViewHolder(convertView, imageLoader)
                newsHolder.observable = dataSource
                holder = newsHolder
            }
            DataAdapter.ItemType.ITEM_TYPE_COVERAGE -> {
                val convertView: View = inflater.inflate(R.layout.news_item_coverage, parent, false)
                val coverageHolder = CoverageListViewHolder(convertView)
                coverageHolder.listener = clickListener
                coverageHolder.observable = dataHandler
                holder = coverageHolder
            }
            DataAdapter.ItemType.ITEM_TYPE_WEATHER -> {
                val convertView: View = inflater.inflate(R.layout.list_item_waether_small, parent, false)
                holder = WeatherSmallHolder(convertView)
            }
            DataAdapter.ItemType.ITEM_TYPE_LIVE_VIDEO -> {
                val convertView: View = inflater.inflate(R.layout.news_item_suddenly_live, parent, false)
                holder = VideoViewHolder(convertView, imageLoader)
            }
            else -> {
                Logger.logError(TAG, "[onCreateViewHolder] unknown type: $viewType")
                // Returning a holder around a plain View, rather than none, lets the list go on;
                // the unknown type is only logged.
                holder = EmptyViewHolder(TAG, View(parent.context))
            }
        }

        // Every holder, including the empty one, gets the listener as it is now; reassigning
        // onItemChildClickListener later does not reach holders already created.
        holder.setItemChildClickListener(onItemChildClickListener)

        return holder
    }

    fun indexOfWeather() : Int {
        // The return inside the inline forEachIndexed exits the whole function with the first
        // weather (type 80) index. The result is -1 when items is null or holds no weather item.
        items?.forEachIndexed { index, item ->
            if(80 == item.adapterDataType){
                return index
            }
        }
        return -1
    }

}
