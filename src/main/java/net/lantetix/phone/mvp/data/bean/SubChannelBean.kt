/*
 * A sub-channel entry that adapters identify by id and tell apart by dataType, which is 11 unless
 * set.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.modules.adapter.AdapterDataItem

/**
 * 頻道的下層頁面 (sub channel chip). ad2Time is in seconds.
 */
data class SubChannelBean(
    var id: Long,
    var type: String,
    var url: String,
    var title: String,
    var imageUrl: String,
    var ad1Code: String,
    var ad2Code: String,
    var ad2Time: Long,
    var ad3Code: String,
    var dataType: Int = 11
) : AdapterDataItem {

    override val identifier: Long
        get() = id

    /**
     * dataType is a var, so this value can change after construction.
     */
    override val adapterDataType: Int
        get() = dataType
}
