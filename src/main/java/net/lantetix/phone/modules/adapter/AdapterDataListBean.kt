/*
 * Wraps a list of adapter items as one item: getBean returns the list, and the identifier is
 * always 0.
 */
package net.lantetix.phone.modules.adapter

data class AdapterDataListBean(

    val dataType: Int,
    var data: List<AdapterDataItem>

) : AdapterDataItem {

    override val identifier: Long
        get() = 0L

    override val adapterDataType: Int
        get() = dataType

    @Suppress("UNCHECKED_CAST")
    override fun <T> getBean(): T {
        return this.data as T
    }
}
