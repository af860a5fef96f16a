/*
 * Exposes an item list and a current item, either of which may be null.
 */
package net.lantetix.phone.widget.bar

import net.lantetix.phone.modules.adapter.AdapterDataItem

interface ItemListProvider<BEAN : AdapterDataItem> {
    fun getItems(): List<BEAN>?
    fun getCurrentItem(): BEAN?
}
