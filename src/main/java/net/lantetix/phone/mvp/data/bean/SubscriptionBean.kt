package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.modules.adapter.AdapterDataItem

data class SubscriptionBean(
    var id: Long,
    var title: String,
    var imageUrl: String,
    var dataType: Int,
    val label: String,
    val defaultImageRes: Int
) : AdapterDataItem {
    // Captured at construction; later changes to id do not affect it
    override val identifier: Long = id

    /**
     * dataType is mutable, so the adapter type can change after construction while the identifier
     * cannot.
     */
    override val adapterDataType: Int
        get() = dataType
}
