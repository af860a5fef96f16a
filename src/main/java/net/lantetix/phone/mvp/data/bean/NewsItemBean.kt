/*
 * A news list entry with two roles: an adapter item that reports data type 20, and a read-tracking
 * item whose identifier and HaveReadBean come from this entry.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.model.ReadStatusTracker
import java.io.Serializable

data class NewsItemBean(
        var type: Short,
        override var id: Long,
        var title: String,
        var image: String,
        var isVideo: Boolean,
        var isAdult: Boolean,
        var date: Long
) : Serializable, AdapterDataItem, ReadStatusTracker.ReadableItem {

    override var isHaveRead: Boolean = false

    // Fixed to the id given at construction; later id changes do not affect it
    override val identifier: Long = id

    override val adapterDataType: Int
        get() = 20

    override fun <T> getBean(): T {
        return super<AdapterDataItem>.getBean()
    }

    /**
     * Recomputed through NewsItemMapper on every access rather than stored on the object.
     */
    override val haveReadBean: HaveReadBean
        get() = NewsItemMapper.toHaveReadItem(this)
}
