/*
 * Builds a single channel's feed and keeps the read-history model in sync with the database.
 * loadChannelNews fetches the news, then inserts coverage blocks, list ads and a sub-channel
 * header at the front, and falls back to an empty list on error. Along the way it caches the raw
 * news and starts a separate request for flip ads. getChannelNews later combines those two cached
 * values into trimmed beans, so it only returns content after a load has succeeded. The enabled
 * flag gates hasMore and whether either ad request is made at all.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import java.util.Collections
import net.lantetix.phone.config.ChannelConfig
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.adapter.AdapterDataListBean
import net.lantetix.phone.mvp.contract.ChannelPresenter
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageListBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.NewsItemMapper
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.SubChannelBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.toTrimmedNewsBean
import net.lantetix.phone.mvp.model.MediaModelHub
import net.lantetix.phone.mvp.model.api.AdApi
import net.lantetix.phone.mvp.model.api.AdApiModelImpl
import net.lantetix.phone.mvp.model.api.NewsApi
import net.lantetix.phone.mvp.model.api.NewsApi2
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.database.dao.HaveReadDao

class SingleChannelRepository(
    logTag: String,
    private val adApiModel: AdApi = AdApiModelImpl(
        SingleChannelRepository::class.java.simpleName),
    private val newsApiModel: NewsApi2 = NewsApi(SingleChannelRepository::class.java.simpleName),
    private val haveReadIdModel: MediaModelHub = MediaModelHub(),
    private val haveReadDao: HaveReadDao = ProviderRegistry.dataBase.haveReadDao()
) : BaseReadRepository(logTag), ChannelPresenter {

    /**
     * Returned by hasMore, so setting it to false also stops both the flip-ad and the list-ad
     * requests.
     */
    var enabled = true

    private val adType = "a"
    /**
     * Set as a side effect of loadChannelNews and read by getChannelNews; it stays null until the
     * first news load succeeds.
     */
    private var newsItems: List<NewsItemBean>? = null
    /**
     * Filled asynchronously by requestFlipAds, so it may still be null, or hold the previous
     * channel's ads, when getChannelNews runs.
     */
    private var adList: List<AdBean>? = null

    override fun getModel(): MediaModelHub = haveReadIdModel
    override fun getDatabase(): HaveReadDao = haveReadDao

    init {
        haveReadIdModel.registerImageTypes(1, 5)
    }

    override fun hasMore(): Boolean = enabled

    /**
     * Coverage items are inserted first, so ad positions count the coverage items already in the
     * list. The sub-channel header is added last at index 0, which shifts every item down by one.
     */
    override fun loadChannelNews(bean: SingleChannelBean): Single<List<AdapterDataItem>> {
        // This request is not part of the returned Single and finishes on its own schedule; its
        // result only reaches getChannelNews.
        requestFlipAds(adType, bean.id)
        // Captured by doOnSuccess and read by the later map, since the zipped value no longer
        // carries the response's sub-channels.
        var subChannels: List<SubChannelBean>? = null
        return newsApiModel.service.getNewsItem(bean.id, bean.url)
            .doOnSuccess {
                newsItems = it.news
                subChannels = it.subChannels
            }
            .map { insertCoverages(it.news.toMutableList(), it.coverageLists) }
            .zipWith(fetchAds(bean.id),
                BiFunction<MutableList<AdapterDataItem>, List<AdBean>, MutableList<AdapterDataItem>> { from1, from2 ->
                    insertAdItems(from1, from2)
                })
            .map { insertSubChannel(it, subChannels) }
            .onErrorReturn(EmptyNewsListFallback)
            .map(IdentityNewsListMapper)
    }

    override fun loadChannelAds(bean: SingleChannelBean): Single<AdBean> {
        // A blank code fails fast with an error Single and makes no network call.
        return if (bean.ad1Code.isBlank()) {
            Single.error(Throwable("Bottom ad url is empty"))
        } else {
            adApiModel.asRxApi().loadAdByUrl(bean.ad1Code)
        }
    }

    override fun onStart() {
        // Load the stored read ids of both sub types into the model
        loadReadListFromDb(1, 1) { ids ->
            haveReadIdModel.updateIds(1, 1, ids, true)
        }
        loadReadListFromDb(1, 5) { ids ->
            haveReadIdModel.updateIds(1, 5, ids,
                true)
        }
    }

    /**
     * Fire-and-forget subscription. A failure stores an empty list, which leaves getChannelNews
     * showing plain news rather than waiting on null.
     */
    private fun requestFlipAds(adType: String, id: Long) {
        if (isFlipChannel(adType)) {
            adApiModel.asRxApi().loadAdListRx("flip", id)
                .subscribeBy(
                    onError = {
                        logger.error("[getAdFlip] fail: ${it.message}")
                        adList = emptyList()
                    },
                    onSuccess = {
                        adList = it
                    }
                )
        }
    }

    private fun fetchAds(id: Long): Single<List<AdBean>> {
        return if (isListChannel(adType)) {
            adApiModel.asRxApi().loadAdListRx("list", id).onErrorReturn(EmptyAdListFallback)
        } else {
            // Emits an empty list instead of an error, so the zip in loadChannelNews still
            // completes.
            Observable.empty<AdBean>().toList()
        }
    }

    private fun isFlipChannel(type: String): Boolean {
        return hasMore() && type in ChannelConfig.bannerCodes
    }

    private fun isListChannel(type: String): Boolean {
        return hasMore() && type in ChannelConfig.topicCodes
    }

    /**
     * Returns the index of the first item whose id and type both match, or -1 when the list is
     * empty or nothing matches.
     */
    override fun countNewNews(dataSet: List<TrimmedNewsBean>, id: Long, type: Short): Int {
        if (dataSet.isEmpty()) {
            return -1
        }
        dataSet.forEachIndexed { i, item ->
            if (item.id == id && item.type == type) {
                return i
            }
        }
        return -1
    }

    override fun getChannelNews(): List<TrimmedNewsBean> {
        val items = newsItems
        if (items == null) {
            DirectBlockRunner()
            return Collections.emptyList()
        }
        // Converts a fresh copy of the cached news on each call, then splices the flip ads into
        // it.
        val trimmedNewsList = NewsItemMapper.toTrimmedNewsBeans(items) as MutableList<TrimmedNewsBean>
        insertAdsInto(trimmedNewsList, adList)
        return trimmedNewsList
    }

    private fun insertAdsInto(newsList: MutableList<TrimmedNewsBean>, adList: List<AdBean>?) {
        if (adList.isNullOrEmpty()) {
            return
        }
        // The size is taken once before any insert. A position equal to the original size is still
        // accepted and appends the ad; for example, with 3 news items, position 3 appends and
        // position 4 is skipped.
        val listLength = newsList.size
        adList.forEach { item ->
            val adPos = item.position
            if (adPos < 0 || listLength < adPos) {
                return@forEach
            }
            // Each ad is wrapped in an otherwise empty trimmed bean that carries it in adBean.
            newsList.add(adPos, TrimmedNewsRespVo().toTrimmedNewsBean().also {
                it.adBean = item
            })
        }
    }

    private fun insertAdItems(
        dataSet: MutableList<AdapterDataItem>,
        ads: List<AdBean>
    ): MutableList<AdapterDataItem> {
        for (ad in ads) {
            // Unlike insertAdsInto, the size is re-read for each ad and the position must be
            // strictly below it, so an ad can never be appended at the very end.
            val adPos = ad.position.toInt()
            val listLength = dataSet.size
            if (adPos < 0 || listLength <= adPos) {
                continue
            }
            dataSet.add(adPos, ad)
        }
        return dataSet
    }

    private fun insertCoverages(
        dataSet: MutableList<AdapterDataItem>,
        coverages: List<CoverageListBean>?
    ): MutableList<AdapterDataItem> {
        if (coverages == null) {
            return dataSet
        }
        for (coverage in coverages) {
            // Positions are checked against the list as it grows. With 3 news items, coverages at
            // 1 and 3 are both inserted, because the first insert raises the size to 4.
            val pos = coverage.pos.toInt()
            val listLength = dataSet.size
            if (pos < 0 || listLength <= pos) {
                continue
            }
            dataSet.add(pos, coverage)
        }
        return dataSet
    }

    private fun insertSubChannel(
        dataSet: MutableList<AdapterDataItem>,
        subChannels: List<SubChannelBean>?
    ): MutableList<AdapterDataItem> {
        if (subChannels.isNullOrEmpty()) {
            return dataSet
        }
        // Adds all sub-channels as one grouped item at the head of the feed, and only when there
        // is at least one.
        dataSet.add(0, AdapterDataListBean(
            10, subChannels))
        return dataSet
    }

    private object EmptyNewsListFallback : Function<Throwable, MutableList<AdapterDataItem>> {
        override fun apply(it: Throwable): MutableList<AdapterDataItem> {
            @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
            return Collections.emptyList()
        }
    }

    private object EmptyAdListFallback : Function<Throwable, List<AdBean>> {
        override fun apply(it: Throwable): List<AdBean> {
            @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
            return Collections.emptyList()
        }
    }

    private object IdentityNewsListMapper : Function<List<AdapterDataItem>, List<AdapterDataItem>> {
        override fun apply(it: List<AdapterDataItem>): List<AdapterDataItem> {
            return it
        }
    }
}
