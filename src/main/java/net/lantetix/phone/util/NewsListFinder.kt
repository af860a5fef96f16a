/*
 * Returns the first index matching both id and type, or -1 when there is no match or the list is
 * null.
 */
package net.lantetix.phone.util

import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean

object NewsListFinder {

    fun indexOfNews(list:List<TrimmedNewsBean>?, id:Long, type:Short) = list?.indexOfFirst {
        it.id == id && it.type == type
    } ?: -1
}
