package net.lantetix.phone.mvp.data.bean

/**
 * One tab of a news event page; type selects the page shown for it.
 */
data class NETabBean(
    var id: Long,
    var title: String,
    var type: Short,
    var url: String,
    var icon: String,
    var iconPressed: String,
    var isFocus: Boolean
)

/**
 * The tab as a channel without subtitle or videos.
 */
fun NETabBean.toChannelBean(): ChannelBean = ChannelBean(id, title, "", icon, url, emptyList())
