/*
 * Bundles the news items, sub-channels, coverage lists and videos from one response.
 */
package net.lantetix.phone.mvp.data.bean

data class NewsFocusBean(
    val news: List<NewsItemBean>,
    val subChannels: List<SubChannelBean>,
    val coverageLists: List<CoverageListBean>,
    val videos: List<VideoBean>,
    val vdoSubChannels: List<SubChannelBean>
)
