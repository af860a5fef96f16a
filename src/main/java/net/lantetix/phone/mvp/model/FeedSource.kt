package net.lantetix.phone.mvp.model

import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageListBean

interface FeedSource {

    /**
     * Each property is a supplier rather than a list, so the feed reads the current data when it
     * is built.
     */
    var items: () -> List<AdapterDataItem>?

    var coverages: () -> List<CoverageListBean>?

    var ads: () -> List<AdBean>?

    var extraItems: () -> List<AdapterDataItem>?

    var header: () -> AdapterDataItem?

    var footer: () -> AdapterDataItem?

    /**
     * Merges the items with the coverages, ads, extra items, header and footer.
     * @return The merged list, or `null` when there are no items.
     */
    fun buildFeed(): List<AdapterDataItem>?

}
