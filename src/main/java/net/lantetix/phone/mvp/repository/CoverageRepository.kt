/*
 * Fetches one coverage by id or by URL, keeps its news list, and merges list ads from the ad API
 * into that news at each ad's position. A separate flip-ad request, started by recordView, stores
 * its result in adBeans. getTrimmedNews later places those ads into the trimmed news list, so it
 * reflects only the coverage and flip requests that have finished by then. onStart restores read
 * ids from the database into haveReadIdModel. Both ad paths are skipped when the cid is 0 or the
 * page type is absent from the matching ChannelConfig list.
 */
package net.lantetix.phone.mvp.repository

import android.net.Uri
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.data.bean.toTrimmedNewsBeans
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsRespVo
import net.lantetix.phone.mvp.data.responsevo.toTrimmedNewsBean
import net.lantetix.phone.mvp.model.MediaModelHub
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.model.api.AdApi
import net.lantetix.phone.mvp.model.api.AdApiModelImpl
import net.lantetix.phone.mvp.model.api.CoverageApi
import net.lantetix.phone.mvp.model.api.CoverageApiClient
import net.lantetix.phone.mvp.contract.CoveragePresenter
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.database.dao.HaveReadDao
import net.lantetix.phone.config.ChannelConfig
import java.util.Collections

/**
 * 專題新聞的存放庫，取得專題內容並將廣告插入新聞列表
 */
internal class CoverageRepository(
    logTag: String,
    private val adApiModel: AdApi = AdApiModelImpl(
        CoverageRepository::class.java.simpleName
    ),
    private val coverageApiModel: CoverageApi = CoverageApiClient(CoverageRepository::class.java.simpleName),
    val haveReadIdModel: MediaModelHub = MediaModelHub(),
    private val haveReadDao: HaveReadDao = ProviderRegistry.dataBase.haveReadDao()
) : BaseReadRepository(logTag), CoveragePresenter {

    /**
     * Fixed page code checked against ChannelConfig's banner and topic code lists, which decides
     * whether flip ads and list ads are requested at all.
     */
    private val pageType = "o"

    /**
     * Set only by getCoverage's doOnSuccess; while null, getTrimmedNews returns an empty list.
     */
    private var coverageNews: List<CoverageNewsBean>? = null
    /**
     * Written from the flip-ad callback: it holds the ads on success and an empty list on failure.
     * It stays null if no flip request was made.
     */
    private var adBeans: List<AdBean>? = null

    init {
        haveReadIdModel.run {
            registerImageTypes(1, 5, 2)
            registerVideoTypes(1)
        }
    }

    override fun getModel(): ReadStatusStore {
        return haveReadIdModel
    }

    override fun getDatabase(): HaveReadDao {
        return haveReadDao
    }

    /**
     * 從資料庫讀回各類型的已讀編號，並更新到記憶體內的已讀紀錄
     */
    override fun onStart() {
        // Restores stored read ids for the same four id groups that init registers.
        loadReadListFromDb(1, 1) { data: List<Long> ->
            haveReadIdModel.updateIds(1, 1, data, true)
        }
        loadReadListFromDb(1, 5) { data: List<Long> ->
            haveReadIdModel.updateIds(1, 5, data, true)
        }
        loadReadListFromDb(1, 2) { data: List<Long> ->
            haveReadIdModel.updateIds(1, 2, data, true)
        }
        loadReadListFromDb(2, 1) { data: List<Long> ->
            haveReadIdModel.updateIds(2, 1, data, true)
        }
    }

    /**
     * @param url 專題網址，空字串時改用 [coverage] 取得專題
     * @param coverage 專題編號
     */
    override fun getCoverage(url: String, coverage: Long): Single<CoverageBean> {
        // An empty url selects the lookup by id, e.g. ("", 42) fetches coverage 42; any non-empty
        // url ignores coverage.
        val source = if (url.isEmpty()) {
            fetchCoverageById(coverage)
        } else {
            fetchCoverageByUrl(url)
        }
        // Caching is a side effect that runs only when a subscriber receives a successful result.
        return source.doOnSuccess {
            coverageNews = it.news
        }
    }

    override fun loadCoverageItems(
        url: String,
        coverage: Long,
        coverageSingle: Single<CoverageBean>
    ): Single<List<AdapterDataItem>> {
        // fetchAdList already turns ad errors into an empty list, so onErrorReturn here mainly
        // covers coverage or merge failures, which yield an empty item list instead of an error.
        return coverageSingle
            .map { it.news.toMutableList<AdapterDataItem>() }
            .zipWith(fetchAdList(resolveCid(url, coverage))) { news, ads -> news.mergeAds(ads) }
            .onErrorReturn { Collections.emptyList() }
            .map { it }
    }

    /**
     * 從網址的 cid 參數取出專題編號，取不到時回傳 0
     */
    private fun parseCid(url: String): Long {
        val uri = Uri.parse(url)
        val cidStr = uri.getQueryParameter("cid")
        // A missing cid and a non-numeric one such as "abc" both end as 0; only the non-numeric
        // case is logged as an exception.
        val cid = if (cidStr != null) {
            try {
                cidStr.toLong()
            } catch (ex: NumberFormatException) {
                logger.logException(ex, "[getCoverage] url: $url")
                0L
            }
        } else {
            0L
        }

        // 0 stands for "no cid", and both ad loaders skip their request when they receive it.
        if (0L == cid) {
            logger.debug("getCoverage(url): Cid is not found(url: $url)")
        }
        return cid
    }

    override fun countNewNews(newsList: List<TrimmedNewsBean>, id: Long, type: Short): Int {
        // Returns the index of the first bean whose id and type both match, e.g. 3 for a match at
        // index 3, or -1 when none matches.
        for (i in newsList.indices) {
            val bean = newsList[i]
            if (bean.id == id && bean.type == type) {
                return i
            }
        }
        return -1
    }

    override fun recordView(url: String, id: Long) {
        val cid = resolveCid(url, id)
        loadAdFlip(pageType, cid)
    }

    private fun loadAdFlip(pageType: String, cid: Long) {
        // The subscription is not kept, so adBeans is replaced whenever the request completes,
        // possibly after getTrimmedNews has already run.
        if (0L != cid && isFlipPage(pageType)) { // cid 有效時才載入廣告
            // 廣告 flip 載入流程
            val result = adApiModel.asRxApi().loadAdListRx("flip", cid)
            result.subscribeBy(
                onSuccess = { ad -> // flip 廣告 success
                    adBeans = ad
                },
                onError = { ex -> // flip 廣告 fail
                    logger.warn("[getAdFlip] fail: ${ex.message}")
                    adBeans = Collections.emptyList()
                })
        }
    }

    private fun fetchAdList(id: Long): Single<List<AdBean>> {
        // Falls back to a ready empty list when the cid is 0 or the page type is not a topic code,
        // so the zip in loadCoverageItems still emits.
        return if (0L != id && isListPage(pageType)) {
            adApiModel.asRxApi().loadAdListRx("list", id).onErrorReturn { Collections.emptyList() }
        } else {
            Single.just(Collections.emptyList<AdBean>())
        }
    }

    /**
     * 有廣告的翻頁清單
     */
    private fun isFlipPage(pageType: String): Boolean {
        return ChannelConfig.bannerCodes.contains(pageType)
    }

    /**
     * 有廣告的內頁清單。
     */
    private fun isListPage(pageType: String): Boolean {
        return ChannelConfig.topicCodes.contains(pageType)
    }

    private fun resolveCid(url: String, coverage: Long): Long {
        return if (url.isEmpty()) {
            coverage
        } else {
            parseCid(url)
        }
    }

    private fun fetchCoverageById(id: Long): Single<CoverageBean> {
        return coverageApiModel.getCoverage(id)
    }

    private fun fetchCoverageByUrl(url: String): Single<CoverageBean> {
        return coverageApiModel.getCoverageByUrl(url)
    }

    /**
     * 取得專題新聞（dataType 為 1）的精簡列表，並插入廣告
     * @return 專題新聞列表
     */
    override fun getTrimmedNews(): List<TrimmedNewsBean> {
        // Returns empty when getCoverage has not succeeded yet. Flip ads are inserted only if
        // loadAdFlip has already finished.
        return coverageNews
            ?.filter { it.dataType == 1 }
            ?.let { it.toTrimmedNewsBeans() as MutableList<TrimmedNewsBean> }
            ?.apply { insertAdBeans(this, adBeans) }
            ?: Collections.emptyList()
    }

    override fun getAds(): List<AdBean>? {
        return adBeans
    }

    /**
     * Positions are checked against the size taken before any insert, and ads are inserted in list
     * order, so each insert shifts later items. Example with 10 news items: positions 3 and 10 are
     * both accepted, and 10 appends at the end; 11 and -1 are skipped. Each ad is carried by a
     * trimmed bean built from an empty response object.
     */
    private fun insertAdBeans(newsList: MutableList<TrimmedNewsBean>, ads: List<AdBean>?) {
        if (!ads.isNullOrEmpty()) {
            val newsSize = newsList.size
            ads.forEach {
                val position = it.position
                if (position < 0 || newsSize < position) {
                    return@forEach
                }

                TrimmedNewsRespVo().toTrimmedNewsBean()
                    .apply { this.adBean = it }
                    .also { newsList.add(position, it) }
            }
        }
    }

    /**
     * The size is re-read for each ad, so earlier inserts can let later positions fit, and a
     * position must be strictly below the current size. Example with 5 items: position 4 is placed
     * before the last item, and position 5 is skipped.
     */
    private fun MutableList<AdapterDataItem>.mergeAds(ads: List<AdBean>): List<AdapterDataItem> {
        return apply {
            ads.forEach { ad ->
                val position = ad.position
                val newsSize = this.size
                if (position < 0) {
                    return@forEach
                }

                if (newsSize > position) {
                    this.add(position, ad)
                }
            }
        }
    }

}
