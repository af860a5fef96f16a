package net.lantetix.phone.mvp.model

/**
 * Each callback identifies the affected item by its list position.
 */
interface ActionCallback {

    fun onItemSelected(position: Int)

    fun onItemChanged(position: Int, placeId: String)

    fun onItemUpdated(position: Int, categoryId: String, count: Long): Boolean
}
