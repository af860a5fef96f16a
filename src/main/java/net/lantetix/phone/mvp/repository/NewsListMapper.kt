/*
 * Flattens a NewsFocusBean into adapter rows: an optional group row holding the video sub-channels
 * comes first, then every video in its original order.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.functions.Function
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.adapter.AdapterDataListBean
import net.lantetix.phone.mvp.data.bean.NewsFocusBean

internal object NewsListMapper : Function<NewsFocusBean, List<AdapterDataItem>> {
    override fun apply(it: NewsFocusBean): List<AdapterDataItem> {
        // The group row exists only when vdoSubChannels is non-empty, so an empty list adds no
        // leading row.
        val videoGroup: AdapterDataItem? = if (it.vdoSubChannels.isEmpty()) null else AdapterDataListBean(10, it.vdoSubChannels)

        // The capacity leaves room for the possible group row; for example, 4 videos give 5.
        val count: Int = it.videos.size + 1

        return ArrayList<AdapterDataItem>(count).apply {
            videoGroup?.let { add(0, it) }

            addAll(it.videos)
        }
    }
}
