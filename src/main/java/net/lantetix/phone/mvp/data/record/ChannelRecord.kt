/*
 * Holds channel fields whose getters turn a null backing value into 0L or an empty string, so
 * readers never get null. Only the class itself can set the last four fields.
 */
package net.lantetix.phone.mvp.data.record

class ChannelRecord {
    var id: Long? = null
        get() = field ?: 0L

    var name: String? = null
        get() = field ?: ""

    var alias: String? = null
        get() = field ?: ""

    var url: String? = null
        get() = field ?: ""
        private set

    var imageUrl: String? = null
        get() = field ?: ""
        private set

    var modifyDate: Long? = null
        get() = field ?: 0L
        private set

    var remark: String? = null
        get() = field ?: ""
        private set
}
