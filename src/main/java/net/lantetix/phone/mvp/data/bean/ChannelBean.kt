/*
 * Immutable channel record holding display fields and its list of videos; ChannelBeanMapper turns
 * it into category and subcategory beans.
 */
package net.lantetix.phone.mvp.data.bean

data class ChannelBean(
    val id: Long,
    val title: String,
    val subtitle: String,
    val icon: String,
    val url: String,
    val videoList: List<VideoBean>
) {
    override fun toString(): String =
        "NEChannelBean(id=$id, title=$title, subtitle=$subtitle, icon=$icon, url=$url, videoList=$videoList)"
}
