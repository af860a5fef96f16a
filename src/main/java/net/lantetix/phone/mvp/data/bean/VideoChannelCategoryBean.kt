/*
 * Groups a video channel's label, icon, subscriptions, videos and link for display.
 */
package net.lantetix.phone.mvp.data.bean

import net.lantetix.phone.mvp.model.ListDiffModel

data class VideoChannelCategoryBean(
    var type: Int,
    var label: String,
    var channel: SubcategoryBean?,
    var subscriptions: MutableList<SubcategoryBean>,
    var icon: String,
    var videos: List<VideoBean>,
    var url: String,
    var isShowOnLine: Boolean
) : ListDiffModel.Identifiable {
    /**
     * Returns 0 for every instance, so identifier alone never tells two categories apart.
     */
    override val identifier: Long
        get() = 0
}
