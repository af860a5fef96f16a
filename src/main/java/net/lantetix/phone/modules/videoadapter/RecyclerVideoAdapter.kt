/*
 * Finds the RecyclerView holder for the item the header list currently points at, and checks
 * whether a holder shows that item. The header item is looked up in the data list and its index is
 * used as the adapter position.
 */
package net.lantetix.phone.modules.videoadapter

import android.support.v7.widget.RecyclerView
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.widget.bar.ItemListProvider

/**
 * [VideoAdapter] backed by a [RecyclerView].
 */

class RecyclerVideoAdapter(
    private val recyclerView: RecyclerView,
    private val dataListGetter: ItemListProvider<out AdapterDataItem>,
    private val headerListGetter: ItemListProvider<out AdapterDataItem>
) : VideoAdapter {

    override fun matchesHolder(videoHolder: VideoAdapter.VideoHolder): Boolean {
        // A negative position, such as RecyclerView.NO_POSITION (-1), or a placeholder never
        // matches.
        if (videoHolder.getAdapterPosition() < 0 || videoHolder.isPlaceholder) {
            return false
        }
        val currentHeader = headerListGetter.getCurrentItem()
        // Matches when the current header's VideoBean equals the holder's video.
        return currentHeader?.getBean<VideoBean>() == videoHolder.video
    }

    override fun findCurrentHolder(): VideoAdapter.VideoHolder? {
        val currentHeader = headerListGetter.getCurrentItem() ?: return null
        // A null or empty data list yields no holder.
        val dataList = dataListGetter.getItems()?.takeIf { it.isNotEmpty() } ?: return null

        val dataPosition = dataList.indexOf(currentHeader)
        if (dataPosition == -1) {
            return null
        }

        // For example, a header found at index 3 gives the holder at adapter position 3; the
        // result is null if that row is not laid out or its holder is not a VideoHolder.
        return (recyclerView.findViewHolderForAdapterPosition(dataPosition) as? VideoAdapter.VideoHolder)
    }
}
