/*
 * Placeholder holder that shows nothing; its bindData reports, through Logger.logException, the
 * given tag, the view type and the adapter position at which it was bound.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.view.View
import net.lantetix.phone.mvp.model.ListDiffModel
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.divider.DataAdapter

class EmptyViewHolder<T : ListDiffModel.Identifiable>(private val tag: String, itemView: View) : DataAdapter.BaseViewHolder<T>(itemView) {

    override fun bindData(data: T) {
        val msg = "$tag  EmptyViewHolder on BindData-> itemViewType: $itemViewType, position: $adapterPosition"
        Logger.logException(Exception(msg))
    }

}
