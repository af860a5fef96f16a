/*
 * Shows a coverage's tags, each inflated from the tag layout into a TagViewHolder. The coverage id
 * from setCoverageId is passed to each holder when it is created, so set it before the list first
 * creates holders; existing holders keep the id they were given, which may be null.
 */
package net.lantetix.phone.mvp.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.TagBean
import net.lantetix.phone.mvp.view.adapter.viewholder.TagViewHolder
import net.lantetix.phone.widget.divider.DataAdapter

class CoverageTagAdapter: DataAdapter<TagBean, DataAdapter.BaseViewHolder<TagBean>>() {
    private var coverageId: Int? = null

    public override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createItemViewHolder(group, viewType)

    fun setCoverageId(coverageId: Int?) {
        this.coverageId = coverageId
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TagBean> {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val convertView: View = inflater.inflate(R.layout.list_item_coverage_tag, parent, false)
        val holder = TagViewHolder(convertView, this.coverageId)

        // The child click listener is also read once, when the holder is created.
        holder.setItemChildClickListener(onItemChildClickListener)

        return holder

    }

}
