/*
 * Keeps id and hashCode snapshots of the previous and current lists, and builds a
 * DiffUtil.Callback from them. Each submitList shifts the current snapshot to old before storing
 * the new one, so call submitList first, then getUpdateCallback. Items are the same when their
 * identifiers match and unchanged when their hashCodes match. A null list counts as empty, so the
 * first submit diffs against nothing and every item shows as inserted.
 */
package net.lantetix.phone.mvp.model

import android.support.v7.util.DiffUtil

class ListDiffModel(logTag: String) : BaseModel(logTag), ListUpdater {

    private var oldIds: List<Long> = emptyList()
    private var oldHashes: List<Int> = emptyList()
    private var newIds: List<Long> = emptyList()
    private var newHashes: List<Int> = emptyList()

    /**
     * Copies values, not items, so later mutation of the submitted objects does not change the
     * snapshot.
     */
    override fun submitList(newList: List<Identifiable>?) {
        oldIds = newIds
        oldHashes = newHashes
        newIds = toIdentifiers(newList)
        newHashes = toHashes(newList)
    }

    /**
     * Each call builds a callback over the snapshots current at that moment; calling it twice
     * without submitList diffs the same pair.
     */
    override fun getUpdateCallback(): DiffUtil.Callback {
        val diffCallback = DiffCallback(oldIds, oldHashes, newIds, newHashes)
        logger.info("[getDiffResult] old: ", diffCallback.oldListSize, " -> new: ", diffCallback.newListSize)
        return diffCallback
    }

    private fun toIdentifiers(list: List<Identifiable>?): List<Long> {
        if (list != null) {
            val identifiers = ArrayList<Long>(list.size)
            for (item in list) {
                identifiers.add(item.identifier)
            }
            return identifiers
        }
        return emptyList()
    }

    /**
     * Content equality rests on hashCode alone, so an item whose hashCode does not change is
     * treated as unchanged.
     */
    private fun toHashes(list: List<Identifiable>?): List<Int> {
        if (list != null) {
            val hashes = ArrayList<Int>(list.size)
            for (item in list) {
                hashes.add(item.hashCode())
            }
            return hashes
        }
        return emptyList()
    }

    /**
     * Supplies the stable id used by areItemsTheSame.
     */
    interface Identifiable {
        val identifier: Long
    }

    inner class DiffCallback(private val oldIdList: List<Long>,
                             private val oldHashList: List<Int>,
                             private val newIdList: List<Long>,
                             private val newHashList: List<Int>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldIdList.size
        }

        override fun getNewListSize(): Int {
            return newIdList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return this.oldIdList[oldItemPosition] == this.newIdList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return this.oldHashList[oldItemPosition] == this.newHashList[newItemPosition]
        }
    }

}
