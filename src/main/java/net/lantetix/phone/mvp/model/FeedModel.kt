/*
 * Builds a display list from supplier lambdas that are called again on every buildFeed, so the
 * result reflects whatever the suppliers return at that moment. Items are copied first, then
 * coverages and ads are inserted at their own positions, and then extra items, the header and the
 * footer are added around them. Example: items [a,b,c] and a coverage at pos 1 give [a,X,b,c]; an
 * ad at position 4 is dropped, because 4 is not in 0 until 4.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageListBean

class FeedModel(logTag: String): BaseModel(logTag), FeedSource {

    override var items: () -> List<AdapterDataItem>? = { null }
    override var coverages: () -> List<CoverageListBean>? = { null }
    override var ads: () -> List<AdBean>? = { null }
    override var extraItems: () -> List<AdapterDataItem>? = { null }
    override var header: () -> AdapterDataItem? = { null }
    override var footer: () -> AdapterDataItem? = { null }

    override fun buildFeed(): List<AdapterDataItem>? {
        val standardItems = items()
        // With null or empty items, the result is null even when a header, footer, ads or extra
        // items exist.
        if (standardItems.isNullOrEmpty()) {
            return null
        }

        // Copying into a new ArrayList keeps the list returned by the items supplier unchanged by
        // the insertions below.
        val merged = ArrayList(standardItems)
        insertCoverages(merged, coverages())
        insertAds(merged, ads())
        // Extra items go in front after ads are placed, so ad and coverage positions count only
        // standard items and earlier inserts, not extra items.
        prependItems(merged, extraItems())
        // The header is added at index 0 after the extra items, so it ends up before them.
        prependHeader(merged, header())
        prependFooter(merged, footer())

        return merged
    }

    private fun insertCoverages(dataItems: MutableList<AdapterDataItem>, coverages: List<CoverageListBean>?): MutableList<AdapterDataItem> {
        if (coverages.isNullOrEmpty()) return dataItems

        coverages.forEach {
            val pos = it.pos
            // The size is re-read for each coverage, so positions count earlier insertions, and a
            // position equal to the size is skipped rather than appended.
            val originalSize = dataItems.size
            if (pos in 0 until originalSize) {
                dataItems.add(pos, it)
            }
        }

        return dataItems
    }

    private fun insertAds(dataItems: MutableList<AdapterDataItem>, ads: List<AdBean>?): MutableList<AdapterDataItem> {
        if (ads.isNullOrEmpty()) return dataItems

        ads.forEach {
            val pos = it.position
            val originalSize = dataItems.size
            if (pos in 0 until originalSize) {
                dataItems.add(pos, it)
            }
        }

        return dataItems
    }

    private fun prependItems(dataItems: MutableList<AdapterDataItem>, items: List<AdapterDataItem>?): MutableList<AdapterDataItem> {
        if (items.isNullOrEmpty()) return dataItems

        dataItems.addAll(0, items)

        return dataItems
    }

    private fun prependHeader(dataItems: MutableList<AdapterDataItem>, header: AdapterDataItem?): MutableList<AdapterDataItem> {
        if (header == null) return dataItems

        dataItems.add(0, header)

        return dataItems
    }

    private fun prependFooter(dataItems: MutableList<AdapterDataItem>, footer: AdapterDataItem?): MutableList<AdapterDataItem> {
        if (footer == null) return dataItems

        dataItems.add(footer)

        return dataItems
    }
}
