package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.model.ReadStatusTracker
import java.io.Serializable

data class AlbumBean(
        var kind: Int,
        private var id: Long,
        var title: String,
        var img: String,
        var pics: Int,
        var isAdult: Boolean
) : Serializable, AdapterDataItem, ReadStatusTracker.ReadableItem {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore the read state.
     */
    private var haveRead = false
    /**
     * Captured once at construction, so a later setId does not change the identifier.
     */
    private val identifier: Long = id

    override fun <T> getBean(): T? {
        return super<AdapterDataItem>.getBean()
    }

    override fun getId(): Long {
        return id
    }

    fun setId(id: Long) {
        this.id = id
    }

    override fun getIdentifier(): Long {
        return identifier
    }

    override fun isHaveRead(): Boolean {
        return haveRead
    }

    override fun setHaveRead(haveRead: Boolean) {
        this.haveRead = haveRead
    }

    override fun getHaveReadBean(): HaveReadBean {
        return super<ReadStatusTracker.ReadableItem>.getHaveReadBean()
    }

    override fun getAdapterDataType(): Int {
        return 30
    }
}
