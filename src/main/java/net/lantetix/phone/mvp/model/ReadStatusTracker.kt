/*
 * Keeps a list of read ids and notifies registered observers, only when there are any, after ids
 * are set or added. markRead flips an item's flag when its id is in the list. clearReadIds nulls
 * the list, and until setReadIds gets a non-null list again, addReadId returns false and markRead
 * does nothing.
 */
package net.lantetix.phone.mvp.model

import java.util.Observable
import net.lantetix.phone.logging.toArrayList
import net.lantetix.phone.mvp.data.bean.HaveReadBean

class ReadStatusTracker: Observable(), ReadStatusStore {

    private var readIds: MutableList<Long>? = mutableListOf()

    fun setReadIds(readIds: List<Long>?, notifyChange: Boolean) {
        this.readIds = readIds?.toArrayList()

        if (this.readIds == null) return

        if (notifyChange) {
            notifyIfChanged()
        }
    }

    /**
     * Returns true when id is null or already present, and false when the list is null or the id
     * was newly added.
     */
    fun addReadId(id: Long?, notifyChange: Boolean): Boolean {
        val readIds = this.readIds ?: return false
        if (id == null || readIds.contains(id)) return true

        readIds.add(id)

        if (notifyChange) {
            notifyIfChanged()
        }

        return false
    }

    private fun notifyIfChanged() {
        if (countObservers() > 0) {
            // setChanged is needed, because notifyObservers does nothing unless the Observable has
            // been marked changed.
            setChanged()
            notifyObservers()
        }
    }

    override fun markRead(item: ReadableItem?) {
        val readIds = this.readIds ?: return
        // An item already flagged read is left as is, and the flag is never set back to false
        // here.
        if (item == null || item.isHaveRead) return

        if (!readIds.contains(item.id)) return
        item.isHaveRead = true
    }

    override fun clearReadIds() {
        readIds = null
        deleteObservers()
    }

    interface ReadableItem {

        val haveReadBean: HaveReadBean

        val id: Long

        var isHaveRead: Boolean

    }
}
