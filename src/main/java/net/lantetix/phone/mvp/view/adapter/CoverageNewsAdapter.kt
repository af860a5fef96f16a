/*
 * Shows coverage news items in a horizontal list, each in a CoverageNewsViewHolder that uses the
 * shared image loader. A ReadStatusStore set through setDataHandler is handed to each new holder
 * and also receives every readable item that getItem returns, so fetching an item marks it read.
 * Set the store before holders are created, because each holder keeps the store it was given.
 */
package net.lantetix.phone.mvp.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.view.adapter.viewholder.CoverageNewsViewHolder
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

class CoverageNewsAdapter(imageLoader: ImageLoader) : BaseImageAdapter<AdapterDataItem, DataAdapter.BaseViewHolder<AdapterDataItem>>(imageLoader) {
    private var dataHandler: ReadStatusStore? = null

    override fun getItem(position: Int): AdapterDataItem? {
        val abstractItem: AdapterDataItem? = super.getItem(position)
        // Only ReadStatusTracker.ReadableItem instances reach the store; with no store set the
        // call is skipped and the item is still returned.
        if (abstractItem is ReadStatusTracker.ReadableItem) {
            dataHandler?.markRead(abstractItem)
        }
        return abstractItem
    }

    public override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createItemViewHolder(group, viewType)

    fun setDataHandler(dataHandler: ReadStatusStore?) {
        this.dataHandler = dataHandler
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AdapterDataItem> {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // Passing attachToRoot as false leaves RecyclerView to attach the row itself.
        val convertView: View = inflater.inflate(R.layout.list_item_coverage_news_horizontal, parent, false)
        val holder = CoverageNewsViewHolder(convertView, imageLoader)

        holder.setItemChildClickListener(onItemChildClickListener)
        holder.observable = dataHandler
        return holder
    }

}
