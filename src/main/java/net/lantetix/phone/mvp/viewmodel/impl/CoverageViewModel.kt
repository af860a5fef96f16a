/*
 * Holds the state of one coverage screen. The constructor's bean seeds the coverage LiveData, and
 * refresh() records a view, then fetches the coverage once and shares that cached Single with the
 * item loader. The coverage and the list items go into separate LiveData, and a loading state of 1
 * or 2 is exposed as count. openCoverageNews routes a tapped item by its dataType to the listener,
 * using a trimmed news list that is fetched lazily and kept until the next refresh. Resume and
 * pause start and stop the repository, and onCleared disposes pending requests before destroying
 * the repository.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.contract.CoveragePresenter
import net.lantetix.phone.mvp.repository.CoverageRepository
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsConverter
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.viewmodel.ICoverageListViewModel

/**
 * [ICoverageListViewModel] 實作類別.
 */
class CoverageViewModel constructor(application: Application,
                                    private val coverageBean: CoverageBean,
                                    private val url: String = "",
                                    private val coverageRepository:
                                    CoveragePresenter = CoverageRepository(CoverageViewModel::class.java.simpleName))
    : AndroidViewModel(application), ICoverageListViewModel {

    private val coverageLiveData = MutableLiveData<CoverageBean>()
    private val newsListLiveData = MutableLiveData<List<AdapterDataItem>>()
    /**
     * Filled lazily by getTrimmedNews. Null means it has not been fetched yet, and refresh() sets
     * it back to null.
     */
    private val trimmedNewsCache = MutableLiveData<List<TrimmedNewsBean>>()
    // 1: loading, 2: loaded
    private val stateLiveData = MutableLiveData<Int>()
    /**
     * Holds the subscriptions made by refresh(). They are cleared at each refresh and disposed in
     * onCleared.
     */
    private var disposables = CompositeDisposable()
    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    init {
        // Seeding with the constructor bean lets observers show data before refresh() finishes. A
        // successful fetch replaces this value.
        coverageLiveData.setValue(coverageBean)
    }

    /**
     * count carries the loading state (1 loading, 2 loaded), not a number of items.
     */
    override val count: LiveData<Int> get() = getStateLiveDataInstance()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }

    override val coverageModel: ReadStatusStore get() {
        return coverageRepository.getModel()
    }

    override fun refresh() {
        stateLiveData.setValue(1)
        // Disposes the previous refresh's subscriptions so that their late callbacks cannot
        // overwrite this refresh's results.
        disposables.clear()
        coverageRepository.recordView(url, coverageBean.id)
        // cache() lets both subscribers below share one request. Without it, the coverage and the
        // items would each trigger their own fetch.
        val coverageSingle = coverageRepository.getCoverage(url, coverageBean.id)
                .cache()
        // On error this only logs, so coverageLiveData keeps the seeded or previous coverage.
        val getCoverageDisposable = coverageSingle.subscribeBy(
                onError = { logger.warn("[refresh] Get coverage fail") },
                onSuccess = { coverage -> coverageLiveData.setValue(coverage) })

        // the items are loaded from the same cached coverage request
        val getCoverageItemsDisposable = coverageRepository.loadCoverageItems(url, coverageBean.id,
                coverageSingle)
                .subscribe { coverageItems ->
                    newsListLiveData.setValue(coverageItems)
                    // The state reaches 2 only when the items arrive, not when the coverage alone
                    // succeeds.
                    stateLiveData.setValue(2)
                }
        disposables.addAll(getCoverageDisposable, getCoverageItemsDisposable)
        // Dropping the trimmed list makes the next openCoverageNews fetch it fresh after this
        // refresh.
        trimmedNewsCache.setValue(null)
    }

    override val coverage: LiveData<CoverageBean> get() = coverageLiveData

    override val coverageItems: LiveData<List<AdapterDataItem>> get() = newsListLiveData

    fun getStateLiveDataInstance() = stateLiveData

    override fun requestAd(adBean: AdBean, toNextPage: (adBean: AdBean) -> Unit) {
        toNextPage.invoke(adBean)
    }

    override fun openCoverageNews(newsBean: CoverageNewsBean,
                                  toNextPage: ICoverageListViewModel.CoverageListener) {
        // 1 opens the coverage news list, 2 a video and 3 an album. Any other dataType does
        // nothing.
        when (newsBean.dataType) {
            1 -> {
                // If no coverage value is present, the tap is ignored and the listener is not
                // called.
                val coverageBean = coverageLiveData.value ?: return
                val newsList = getTrimmedNews()
                // The index comes from the repository, counted over the same trimmed list that is
                // passed as news, using the tapped item's id and type.
                toNextPage.onCoverageLoaded(
                        coverage = coverageBean,
                        news = newsList,
                        coverageIndex = coverageRepository.countNewNews(newsList, newsBean.id, newsBean.type)
                )
            }
            2 -> {
                toNextPage.onVideoSelected(CoverageNewsConverter.toVideoBean(newsBean))
            }
            3 -> {
                // The album is handed the repository's ads along with the converted bean.
                toNextPage.onAlbumSelected(CoverageNewsConverter.toAlbumBean(newsBean),
                        coverageRepository.getAds())
            }
        }
    }

    private fun getTrimmedNews(): List<TrimmedNewsBean> {
        // For example, the first call after a refresh finds null, fetches the list from the
        // repository and stores it, and later calls return the stored list without another
        // repository call.
        var trimmedNews = trimmedNewsCache.value
        if (trimmedNews == null) {
            trimmedNews = coverageRepository.getTrimmedNews()
            trimmedNewsCache.setValue(trimmedNews)
        }
        return trimmedNews
    }

    override fun onResume() {
        super.onResume()
        // The repository is started on resume and stopped on pause. onPause stops it before
        // calling super.
        coverageRepository.onStart()
    }

    override fun onPause() {
        coverageRepository.onStop()
        super.onPause()
    }

    override fun onCleared() {
        super.onCleared()
        // Pending requests are disposed before the repository is destroyed, so no callback runs
        // against a destroyed repository.
        disposables.dispose()
        coverageRepository.onDestroy()
    }
}
