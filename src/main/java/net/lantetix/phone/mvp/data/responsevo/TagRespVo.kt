/*
 * Holds a tag's id, type, title, url and json string, each read as 0 or empty when absent.
 */
package net.lantetix.phone.mvp.data.responsevo

class TagRespVo {
    var id: Long? = null
        get() = field ?: 0
    var type: String? = null
        get() = field ?: ""
    var title: String? = null
        get() = field ?: ""
    var url: String? = null
        get() = field ?: ""
    var json: String? = null
        get() = field ?: ""
}
