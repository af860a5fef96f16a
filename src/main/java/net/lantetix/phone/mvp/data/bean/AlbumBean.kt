/*
 * Describes one album entry that can be serialized, shown as an adapter item, and tracked for read
 * status.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.model.ReadStatusTracker
import java.io.Serializable

data class AlbumBean(
        var kind: Int,
        override var id: Long,
        var title: String,
        var img: String,
        var pics: Int,
        var isAdult: Boolean
) : Serializable, AdapterDataItem, ReadStatusTracker.ReadableItem {

    override var isHaveRead = false
    /**
     * Copied from id once at construction, so later changes to id leave identifier unchanged.
     */
    override val identifier: Long = id

    /**
     * Uses the AdapterDataItem implementation of getBean.
     */
    override fun <T> getBean(): T {
        return super<AdapterDataItem>.getBean()
    }

    /**
     * Built anew by toHaveReadBean on every access rather than stored.
     */
    override val haveReadBean: HaveReadBean
        get() = toHaveReadBean(this)

    override val adapterDataType: Int
        get() = 30
}
