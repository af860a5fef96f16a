package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.SubChannelBean
import net.lantetix.phone.mvp.data.bean.SubChannelMapper
import net.lantetix.phone.widget.SubscriptionBar
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * ViewHolder for SubscriptionBar
 */
class SubscriptionViewHolder(private val subscriptionBar: SubscriptionBar) : DataAdapter.BaseViewHolder<AdapterDataItem>(subscriptionBar) {

    override fun bindData(data: AdapterDataItem) {
        // The bean must be a List of SubChannelBean. The cast is unchecked, so wrong element
        // types only fail when an element is used.
        val list = data.getBean<List<SubChannelBean>>()
        subscriptionBar.setList(SubChannelMapper.toSubscriptionBeans(list))
        // Replaced on every bind, so the click index i always refers to the current list.
        subscriptionBar.setOnItemClickListener(object : DataAdapter.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                itemChildClickListener?.onItemChildClick(view, this@SubscriptionViewHolder.itemViewType, list[i])
            }
        })
    }

    override fun onRecycled() {
        super.onRecycled()

        subscriptionBar.setList(null)
    }
}
