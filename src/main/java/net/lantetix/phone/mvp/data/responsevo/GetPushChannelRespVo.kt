/*
 * Lists push channels as id and name pairs; missing values read as 0 or blank.
 */
package net.lantetix.phone.mvp.data.responsevo

class GetPushChannelRespVo {

    var channel: List<PushChannel>? = null
        get() = field ?: emptyList()

    class PushChannel {
        var id: Long? = null
            get() = field ?: 0L
        var name: String? = null
            get() = field ?: ""
    }

}
