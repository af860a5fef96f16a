/*
 * Wraps a list of AudioBean items and a listId; missing values read as an empty list and 0.
 */
package net.lantetix.phone.mvp.data.responsevo

import net.lantetix.phone.mvp.data.bean.AudioBean

class PlaylistRespVo {

    var playlist: List<AudioBean>? = null
        set(value) {
            field = value
        }
        get() = field ?: listOf<AudioBean>()

    var listId: Long? = null
        get() = field ?: 0
}
