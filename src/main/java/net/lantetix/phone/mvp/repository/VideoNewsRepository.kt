/*
 * Serves video news data for a subcategory screen: news items mapped to adapter rows, single
 * videos and the subcategory list, plus display flags kept in app preferences. loadSubcategoryList
 * also keeps its result in memory, and getSubcategoryByName searches only that copy, so it finds
 * nothing until a load has emitted a non-empty list.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Single
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.contract.SubcategorySource
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.api.BobutingApi
import net.lantetix.phone.mvp.model.api.MediaApi
import net.lantetix.phone.mvp.model.api.NewsApi2
import net.lantetix.phone.mvp.model.api.NewsApi
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import java.util.Collections

class VideoNewsRepository(
    logTag: String,
    private val newsApiModel: NewsApi2 = NewsApi(VideoNewsRepository::class.java.simpleName),
    private val boBuTingApiModel: MediaApi = BobutingApi(VideoNewsRepository::class.java.simpleName),
    private val preference: IEtPreference = ProviderRegistry.preference
) : BaseRepository(logTag), SubcategorySource {

    /**
     * Empty until loadSubcategoryList emits, and reset to empty when a load fails.
     */
    private var cachedSubcategories: List<SubcategoryBean> = Collections.emptyList()

    override fun loadSubcategoryItems(id: Int, url: String): Single<List<AdapterDataItem>> {

        return newsApiModel
                .service
                .getNewsItem(id, url)
                .map(NewsListMapper)
    }

    override fun loadSubcategoryVideo(id: Long): Single<VideoBean> {
        return boBuTingApiModel.service.getVideo(id)
    }

    override fun loadSubcategoryList(): Single<List<SubcategoryBean>> {
        return boBuTingApiModel
            .service
            .getSubcategories()
            .doOnSuccess { cachedSubcategories = it }
            .onErrorReturn {
                cachedSubcategories = Collections.emptyList()

                return@onErrorReturn cachedSubcategories
            }
    }

    override fun getSubcategoryByName(name: String): SubcategoryBean? {
        if (name.isEmpty()) {
            return null
        }

        // A linear search by exact title; when titles repeat, the first match wins.
        for (item in cachedSubcategories) {
            if (item.title == name) {
                return item
            }
        }

        return null
    }

    override fun setExpanded(expand: Boolean) {
        preference.getAppPreference().setDisplayLargeNewsMode(expand)
    }

    override fun isExpanded(): Boolean {
        return preference.getAppPreference().isDisplayLargeNewsMode()
    }

    override fun isSelected(): Boolean {
        return preference.getAppPreference().isHighlightVideoChannel()
    }
}
