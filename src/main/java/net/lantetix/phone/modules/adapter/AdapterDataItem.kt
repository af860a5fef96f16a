package net.lantetix.phone.modules.adapter

import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * Items are compared by identifier through ListDiffModel.Identifiable, and adapterDataType picks
 * the view type.
 */
interface AdapterDataItem : ListDiffModel.Identifiable {

    companion object

    val adapterDataType: Int

    // By default the item itself is the bean.
    @Suppress("UNCHECKED_CAST")
    fun <T> getBean(): T {
        return this as T
    }
}
