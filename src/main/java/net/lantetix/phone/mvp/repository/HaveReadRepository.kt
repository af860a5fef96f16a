/*
 * Tracks which media ids have been read. It registers image and video types with the model hub,
 * and in onStart it loads the stored read ids for each category pair from the database into that
 * hub.
 */
package net.lantetix.phone.mvp.repository

import net.lantetix.phone.database.dao.HaveReadDao
import net.lantetix.phone.mvp.model.MediaModelHub
import net.lantetix.phone.mvp.provider.ProviderRegistry

class HaveReadRepository(logTag: String, private val haveReadIdModel: MediaModelHub = MediaModelHub(),
                         private val haveReadDao: HaveReadDao = ProviderRegistry.dataBase.haveReadDao()
) : BaseReadRepository(logTag) {

    init {
        haveReadIdModel.registerImageTypes(1, 5, 2)
        haveReadIdModel.registerVideoTypes(1)
    }

    override fun getModel(): MediaModelHub = haveReadIdModel

    override fun getDatabase(): HaveReadDao = haveReadDao

    /**
     * Load the stored read ids of each type from the database into the model.
     */
    override fun onStart() {
        // Each call pairs a category and subcategory with a consumer for the same pair, matching
        // the types registered in init.
        loadReadListFromDb(1, 1,
                HaveReadIdsConsumer(haveReadIdModel, 1, 1))
        loadReadListFromDb(1, 5,
                HaveReadIdsConsumer(haveReadIdModel, 1, 5))
        loadReadListFromDb(1, 2,
                HaveReadIdsConsumer(haveReadIdModel, 1, 2))
        loadReadListFromDb(2, 1,
                HaveReadIdsConsumer(haveReadIdModel, 2, 1))
    }

    /**
     * Callback bound to one category pair that forwards the loaded ids to the model.
     */
    private inner class HaveReadIdsConsumer(
            private val model: MediaModelHub,
            private val category: Short, private val subCategory: Short
    ) : (List<Long>) -> Unit {

        override fun invoke(ids: List<Long>) {
            model.updateIds(category, subCategory, ids, true)
        }
    }
}
