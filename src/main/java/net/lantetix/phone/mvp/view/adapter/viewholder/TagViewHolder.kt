/*
 * Shows a TagBean's title and reports clicks to the item child click listener along with the bound
 * bean.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.TagBean
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * 標籤 ViewHolder
 */
class TagViewHolder(itemView: View,
                    color: Int?) :
        DataAdapter.BaseViewHolder<TagBean>(itemView) {
    companion object

    private var tag: TagBean? = null
    private val titleView: TextView = itemView.findViewById(R.id.title)

    init {
        // A null color keeps the text color set by the layout.
        if (color != null) {
            titleView.setTextColor(color)
        }
    }

    override fun bindData(bean: TagBean) {
        tag = bean

        titleView.text = bean.title
    }

    override fun onClick(view: View) {
        val item = tag
        item?.let { itemChildClickListener?.onItemChildClick(view, itemViewType, it) }
    }

    override fun onRecycled() {
        super.onRecycled()
        // After recycling, clicks are ignored until the next bind.
        tag = null
    }

}
