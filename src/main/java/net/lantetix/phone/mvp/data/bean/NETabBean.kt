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
 * The tab as a channel page without ad codes.
 */
fun NETabBean.toChannelBean(): SingleChannelBean = SingleChannelBean(id, title, url, "", "", 0, "")
