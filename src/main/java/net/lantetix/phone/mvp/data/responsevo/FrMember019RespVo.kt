/*
 * Holds two settable lists of Long values, sort and hidden. Both getters return an immutable empty
 * list instead of null, so callers can iterate without checks.
 */
package net.lantetix.phone.mvp.data.responsevo

import java.util.Collections

class FrMember019RespVo : BaseRespVo() {
    private var sort: List<Long>? = null
    fun setSort(sort: List<Long>?) {
        this.sort = sort
    }

    fun getSort(): List<Long?>? {
        val sort: List<Long>? =
            sort
        // An unset list yields an empty one, and a caller cannot add to it.
        return sort ?: Collections.emptyList()
    }

    private var hidden: List<Long>? = null
    fun setHidden(hidden: List<Long>?) {
        this.hidden = hidden
    }

    fun getHidden(): List<Long?>? {
        val hidden: List<Long>? =
            hidden
        return hidden ?: Collections.emptyList()
    }
}
