/*
 * Holds the channel list response. Each getter returns 0, empty text or an empty list in place of
 * null, so NEChannelMapper's `!!` calls on these fields do not throw even when the JSON omits
 * them.
 */
package net.lantetix.phone.mvp.data.responsevo

/**
 * 活動頻道列表. A missing "channels" key reads as an empty list.
 */
class NEChannelRespVo : BaseRespVo() {
    var channels: List<NEChannel>? = null
        get() = field ?: emptyList()

    class NEChannel {
        var id: Long? = null
            get() = field ?: 0
        var title: String? = null
            get() = field ?: ""
        var subtitle: String? = null
            get() = field ?: ""
        var icon: String? = null
            get() = field ?: ""
        var url: String? = null
            get() = field ?: ""
        var videos: List<NEVideosRespVo.NEVideo>? = null
            get() = field ?: emptyList()
    }
}
