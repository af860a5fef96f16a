/*
 * Backs a single news channel screen: it loads the channel's module list and, when a weather
 * source is given, its ads and weather card, and publishes the results through LiveData.
 * reloadChannel clears pending subscriptions, sets stateData to 1 and sets it to 2 on both success
 * and failure, with an error publishing an empty list. The weather card is the module whose
 * adapter type is 80; it is found in the current list, changed in place, and its index is passed
 * to a callback so the caller can redraw that row. The list passed to the news detail page is
 * cached after first use and dropped on every reload. The repositories are started, stopped and
 * destroyed from onResume, onPause and onCleared.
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
import net.lantetix.phone.modules.adapter.AdapterDataListBean
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.contract.ChannelPresenter
import net.lantetix.phone.mvp.contract.MvpBase
import net.lantetix.phone.mvp.contract.WeatherSource
import net.lantetix.phone.mvp.repository.HaveReadRepository
import net.lantetix.phone.mvp.repository.SingleChannelRepository
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.model.PreferenceFlagModel
import net.lantetix.phone.mvp.model.ReadStatusStore
import net.lantetix.phone.mvp.model.Toggle
import net.lantetix.phone.mvp.viewmodel.ISingleChannelViewModel

/**
 * When weatherRepository is null, every weather step is skipped: city mapping on reload, ad
 * loading, weather refresh, network handling, tags and city changes.
 */
class SingleChannelViewModel(
    application: Application,
    private val bean: SingleChannelBean,
    private val weatherRepository: WeatherSource? = null,
    private val singleChannelRepository: ChannelPresenter = SingleChannelRepository(SingleChannelViewModel::class.java.simpleName),
    private val coverageHaveReadIdRepository: MvpBase = HaveReadRepository(SingleChannelViewModel::class.java.simpleName),
    viewStyleModel: Toggle = PreferenceFlagModel(SingleChannelViewModel::class.java.simpleName)
) : AndroidViewModel(application),
    ISingleChannelViewModel {
    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    private val titleData = MutableLiveData<String>()

    private val dataList = MutableLiveData<List<AdapterDataItem>>()

    private val trimmedNewsList = MutableLiveData<List<TrimmedNewsBean>>()

    private val loadingStateData = MutableLiveData<Boolean>()

    private val adData = MutableLiveData<AdBean>()

    // 1 while the channel list is loading, 2 once it has finished
    private val stateData = MutableLiveData<Int>()

    /**
     * clear() on reload cancels pending work but keeps the container usable. dispose() in
     * onCleared ends it, and RxJava then disposes anything added afterwards right away.
     */
    private var disposables = CompositeDisposable()

    init {
        titleData.value = bean.title
        // Set once here from the toggle; no other code in this class changes it.
        loadingStateData.value = viewStyleModel.isEnabled
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    override val channelModel: ReadStatusStore get() {
        return singleChannelRepository.getModel()
    }

    override val subchannelModel: ReadStatusStore get() {
        return coverageHaveReadIdRepository.getModel()
    }

    override fun reloadChannel() {
        disposables.clear()
        stateData.value = 1
        // The weather source wraps the channel result before anything subscribes, so the cities
        // are mapped into the same single load.
        var reloadResult = singleChannelRepository.loadChannelNews(bean)
        if (weatherRepository != null) {
            reloadResult = weatherRepository.mapCities(reloadResult)
        }
        disposables.add(
            reloadResult.subscribeBy(onError = {
                logger.warn("[refresh] getList fail: ${it.message}")
                dataList.value = emptyList()
                stateData.value = 2
            }, onSuccess = {
                dataList.value = it
                stateData.value = 2
            })
        )
        if (weatherRepository != null) {
            // Ads are requested only when a weather source exists. An ad failure is only logged
            // and leaves adData as it was.
            disposables.add(
                singleChannelRepository.loadChannelAds(bean)
                    .subscribe({
                        adData.value = it
                    }, {
                        logger.warn("[refresh] getBottomAd fail: ${it.message}")
                    })
            )
        }
        // Clears the cached detail list, so the next loadNewsDetail fetches it again from the
        // repository.
        trimmedNewsList.value = null
    }

    override fun setRefreshCallback(onRefresh: (refreshMode: Boolean, index: Int) -> Unit) {
        if (weatherRepository != null) {
            val list = dataList.value
            // 80 is the adapter data type of the weather module
            val weatherListBean = list?.find {
                80 == it.adapterDataType
            } as? AdapterDataListBean
            if (list != null && weatherListBean != null) {
                // The list and the weather module are captured now. The index is taken from this
                // snapshot when the weather arrives, and if the module is gone from it, no
                // callback runs.
                disposables.add(weatherRepository.getCity().map {
                    weatherRepository.getWeather(it)
                }.subscribeBy(
                    onError = {
                        logger.error("getCity fail: ${it.message}")
                    },
                    onSuccess = {
                        val index = list.indexOf(weatherListBean)
                        if (index != -1) {
                            // Compared with equals, so an equal weather object leads to
                            // onRefresh(false, index) and leaves the item unchanged. Only a
                            // different value is stored and reported with true.
                            if (weatherListBean.data == it) {
                                // 資料一樣
                                onRefresh.invoke( false, index)
                            } else {
                                weatherListBean.data = it
                                onRefresh.invoke(true, index)
                            }
                        }
                    }
                ))
            }
        }
    }

    override val channelInfo: SingleChannelBean get() {
        return bean
    }

    override val channelTitle: LiveData<String> get() {
        return titleData
    }

    override val moduleList: LiveData<List<AdapterDataItem>> get() {
        return dataList
    }

    override val loadingState: LiveData<Boolean> get() {
        return loadingStateData
    }

    override val count: LiveData<Int> get() {
        return stateData
    }

    override val adBanner: LiveData<AdBean> get() {
        return adData
    }

    override fun trackAdClick(adBean: AdBean, toNextPage: (AdBean) -> Unit) {
        toNextPage.invoke(adBean)
    }

    override fun loadNewsDetail(
        newsItemBean: NewsItemBean,
        toNextPage: (List<TrimmedNewsBean>, Int, SingleChannelBean, Boolean) -> Unit
    ) {
        // The first call fetches from the repository and caches the result. Later calls reuse that
        // list until reloadChannel clears it, and only the position is computed again.
        var newsList = trimmedNewsList.value
        val position: Int
        if (newsList == null) {
            newsList = singleChannelRepository.getChannelNews()
            // The position is computed from the tapped item's id and type against the list that
            // will be passed on.
            position = singleChannelRepository.countNewNews(newsList, newsItemBean.id, newsItemBean.type)
            trimmedNewsList.value = newsList
        } else {
            position = singleChannelRepository.countNewNews(newsList, newsItemBean.id, newsItemBean.type)
        }
        toNextPage.invoke(
            newsList,
            position,
            bean,
            singleChannelRepository.hasMore()
        )
    }

    override fun onNetworkChanged(connected: Boolean, showPicker: () -> Unit, refreshWeather: () -> Unit) {
        if (weatherRepository != null) {
            // Refresh runs only when disconnected and location was never asked. The flag is set
            // before the callback so repeated disconnect events do not start it again. Every other
            // case shows the picker.
            if (!connected && !weatherRepository.isLocationPermissionShown()) {
                weatherRepository.setLocationPermissionShown(true)
                refreshWeather.invoke()
            } else {
                showPicker.invoke()
            }
        }
    }

    override fun observeTags(toNextPage: (Map<String, String>, String) -> Unit) {
        if (weatherRepository != null) {
            // Passes the weather source's params and its current city name straight to the
            // callback.
            toNextPage.invoke(weatherRepository.params, weatherRepository.getCityName())
        }
    }

    override fun loadChannelPage(city: String, toNextPage: (Int) -> Unit) {
        if (weatherRepository != null) {
            val list = dataList.value
            // 80 is the adapter data type of the weather module
            val weatherListBean = list?.find {
                80 == it.adapterDataType
            } as? AdapterDataListBean
            if (list != null && weatherListBean != null) {
                // The weather is fetched for the new city and written into the module before the
                // callback, so the redrawn row shows it. The city is saved only after the
                // callback. If no weather module is in the list, nothing happens and the city is
                // not saved.
                weatherListBean.data = weatherRepository.getWeather(city)
                toNextPage.invoke(list.indexOf(weatherListBean))
                weatherRepository.setCity(city)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        singleChannelRepository.onStart()
        coverageHaveReadIdRepository.onStart()
    }

    /**
     * The channel repository is stopped before the base pause handling runs.
     */
    override fun onPause() {
        singleChannelRepository.onStop()
        super.onPause()
    }

    override fun onCleared() {
        super.onCleared()
        // Subscriptions are disposed before the repository is destroyed, so no pending callback
        // writes to LiveData after teardown.
        disposables.dispose()
        singleChannelRepository.onDestroy()
    }
}
