/*
 * Trimmed news item whose getters default absent values to 0, empty or false; adBean has no
 * default and may be null.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AdBean

/**
 * 新聞的縮減版。
 */
class TrimmedNewsRespVo {
    var id: Long? = null
        get() = field ?: 0

    var type: Short? = null
        get() = field ?: 0.toShort()

    var title: String? = null
        get() = field ?: ""

    var isAdult: Boolean? = null
        get() = field ?: false

    var adBean: AdBean? = null
}
