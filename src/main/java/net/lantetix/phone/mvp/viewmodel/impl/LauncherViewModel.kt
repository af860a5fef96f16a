/*
 * Backs the launcher screen by loading startup data through RxJava chains and publishing the
 * results into LiveData, which the view reads through the ILauncherViewModel properties. refresh
 * runs in sequence: it loads the api list, fetches member data and beacon campaigns on top of it,
 * starts the menu load and bookmark sync as separate subscriptions, then loads the app config,
 * stores it and uses its URLs to request a remote screen. setLoading turns the stored config and
 * preferences into a force-update value on updateState or a launch value on launchState. reload
 * and requestRemoteScreen both feed cacheScreen. Subscriptions are held in disposables or
 * remoteScreenDisposable and disposed in onCleared.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.BuildConfig
import net.lantetix.phone.helper.EtCompositeDisposable
import net.lantetix.phone.helper.FavoriteMemberHelper
import net.lantetix.phone.logging.doOnErrorAsync
import net.lantetix.phone.logging.doOnSuccessAsync
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.contract.ConfigSource
import net.lantetix.phone.mvp.contract.LoadSourceRepo
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.repository.LauncherRepository
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.model.retrofit.NoConnectionException
import net.lantetix.phone.mvp.provider.IEtBeacon
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.ILauncherViewModel
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * Launcher 畫面的ViewModel，取得畫面所需要的資料
 */
class LauncherViewModel(
    application: Application,
    private val screenRepository: LoadSourceRepo? = null,
    private val launcherRepository: ConfigSource = LauncherRepository(LauncherViewModel::class.java.simpleName),
    private val bookmarkRepository: MemberBookmarkSource = BookmarkPresenter(LauncherViewModel::class.java.simpleName),
    private val memberXRepository: MemberRepo = MemberRepository(LauncherViewModel::class.java.simpleName),
    private val memberX: IEtMemberX = ProviderRegistry.memberX,
    private val preference: IEtPreference = ProviderRegistry.preference,
    private val beacon: IEtBeacon = ProviderRegistry.beacon
): AndroidViewModel(application), ILauncherViewModel {

    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    /**
     * 更新畫面的狀態
     */
    private val updateState = SingleEventLiveData<Int>()

    /**
     * 開屏廣告的狀態
     */
    val launchState = SingleEventLiveData<Int>()

    /**
     * 引導頁的狀態
     */
    private val cacheScreen = MutableLiveData<LoadSourceRepo.LoadSource>()

    /**
     * ApiList API的結果
     */
    private val apiListData = SingleEventLiveData<ApiListBean>()

    /**
     * App config API的結果
     */
    private val configData = SingleEventLiveData<ConfigBean>()

    /**
     * 選單資料
     */
    private val menuData = SingleEventLiveData<MenuBean>()

    /**
     * Set to true by markForceUpdate once bookmark syncing ends, whether it succeeds or fails, or
     * right away when no member is logged in; the view reads it as onlineState.
     */
    private val forceUpdateData = SingleEventLiveData<Boolean>()

    /**
     * 解除訂閱的工具
     */
    private var remoteScreenDisposable: Disposable? = null
    /**
     * Holds the subscriptions of reload, refresh, setLoading, the menu load and the bookmark sync
     * so onCleared can dispose them together; the remote screen load is kept apart in
     * remoteScreenDisposable so it can be replaced on its own.
     */
    private val disposables = EtCompositeDisposable(CompositeDisposable())

    //-----------------------------------------------------------------
    //  LifecycleObserver
    //-----------------------------------------------------------------

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    //-----------------------------------------------------------------
    //  ILauncherViewModel
    //-----------------------------------------------------------------

    /**
     * 廣告的狀態
     */
    override val splashCount: LiveDataBinder<Int>
        get() = launchState

    /**
     * 更新畫面的狀態
     */
    override val intEvent: LiveDataBinder<Int>
        get() = updateState

    /**
     * Exposed as MutableLiveData over cacheScreen; it holds whichever cached or remote screen was
     * delivered first.
     */
    override val navigation: MutableLiveData<LoadSourceRepo.LoadSource>
        get() = cacheScreen

    /**
     * ApiList API的結果
     */
    override val apiList: SingleEventLiveData<ApiListBean>
        get() = apiListData

    /**
     * App config API的結果
     */
    override val config: SingleEventLiveData<ConfigBean>
        get() = configData

    /**
     * 選單資料
     */
    override val menu: SingleEventLiveData<MenuBean>
        get() = menuData

    /**
     * 抓取已經暫存的導頁連結
     */
    override val redirectPair: Pair<String, String>? get() = screenRepository?.range

    /**
     * Backed by forceUpdateData, which markForceUpdate sets to true after syncBookmarks finishes.
     */
    override val onlineState: SingleEventLiveData<Boolean>
        get() = forceUpdateData

    override fun reload() {
        // With no screenRepository, no cached screen is loaded and redirectPair is null.
        screenRepository?.let {
            logger.info("[requestCacheScreen] ")
            val disposable = it.loadSource()
                .subscribeBy(
                    onError = { error ->
                        logger.info("[requestCacheScreen] $error")
                    },
                    onSuccess = { screen ->
                        if (cacheScreen.value == null) { cacheScreen.value = screen }
                    }
                )
            // Added to disposables so the cached-screen load stops delivering once onCleared runs.
            disposables.add(disposable)
        }
    }

    /**
     * 載入首頁API
     */
    override fun refresh() {
        // load api list
        logger.debug("[requestData] get ApiList")
        // Each flatMap waits for the step before it, so an error in loading the api list, in the
        // terms request of extendMemberInfo or in loading the config skips the rest and lands in
        // onError; beacon and member info failures are turned back into the api list and let the
        // chain go on.
        launcherRepository.loadApiList()
            .doOnSuccessAsync { apiListData.value = it }
            .flatMap {
                // Update MemberInfo
                logger.debug("[requestData] update MemberInfo")
                extendMemberInfo(it)
            }
            .flatMap {
                // load beacon data
                logger.debug("[requestData] get Beacon")
                requestBeaconCampaignList(it)
            }
            .doOnSuccessAsync {
                // get navigation menu
                logger.debug("[requestData] get NaviEvent")
                // The menu load and bookmark sync are subscribed on their own here, so the chain
                // goes on to the config without waiting for them, and their failures never reach
                // this onError.
                requestNaviEvent()

                // get favorites
                logger.debug("[requestData] sync Bookmarks")
                syncBookmarks()
            }
            .flatMap {
                logger.debug("[requestData] get AppConfig")
                // Its ConfigBean becomes the chain's result, which onSuccess stores in configData
                // and whose URLs feed requestRemoteScreen.
                launcherRepository.loadConfig()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    apiListData.value = null
                    configData.value = null
                    updateState.value = when (it) {
                        is NoConnectionException -> 2
                        else -> {
                            // updateState reads 2 for a missing connection and 3 for any other
                            // failure, which is also logged; for example a NoConnectionException
                            // from loadApiList clears apiListData and configData and sets 2. The
                            // value 1 comes only from setLoading.
                            logger.fatal("[requestData] ")
                            logger.logException(it)
                            3
                        }
                    }
                },
                onSuccess = {
                    configData.value = it
                    requestRemoteScreen(it.launcherBgUrl, it.launcherImgUrl)
                }
            )
            .also { disposables.add(it) }
    }

    override fun setLoading(isLoading: Boolean) {
        // needsForceUpdate reads configData, so it can only be true after refresh has
        // delivered a config. A skipped launch wins over the favorite and tutorial checks.
        if (isLoading && needsForceUpdate()) {
            // 1 marks a required update; onError in refresh uses 2 and 3 on the same LiveData.
            updateState.value = 1
        } else if (preference.getAppPreference().isFirstOpenApp()) {
            launchState.value = 0
        } else {
            // fetchFavoriteChannels returns an error Single, so this path reaches onError and
            // showLaunchState(false), which gives launchState 2 or 3 depending on the tutorial
            // check.
            fetchFavoriteChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { _ ->
                        showLaunchState(false)
                    },
                    onSuccess = { channels ->
                        val isEmptyFavorite = channels.sort.isEmpty() && channels.hidden.isEmpty()
                        showLaunchState(isEmptyFavorite)
                    }
                )
                .also { disposables.add(it) }
        }
    }

    /**
     * Both the separate remote screen subscription and the composite are disposed, so no load can
     * write to the LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        remoteScreenDisposable?.dispose()
        disposables.dispose()
    }

    private fun showLaunchState(showFavorite: Boolean) {
        when {
            // The favorite page takes priority over the tutorial. Values are 1 favorite, 2
            // tutorial, 3 neither; 0 is set for a skipped launch in setLoading.
            showFavorite -> {
                launchState.value = 1
            }
            shouldShowTutorial() -> {
                launchState.value = 2
            }
            else -> {
                launchState.value = 3
            }
        }
    }

    /**
     * 判斷是否需要強制更新版本
     */
    private fun needsForceUpdate()= configData.value?.let {
        // Needs a server version above this build's version code; with config version 120 and
        // APP_VERSION_CODE 110 this holds.
        val isVersionUpgrade = it.version > BuildConfig.APP_VERSION_CODE
        // Reminding applies only when the stored renew value differs from the config version and
        // the config asks to remind; continuing the example, a stored 115 with remind on gives
        // true, while a stored 120 gives false.
        val isNotRemind = ProviderRegistry.preference.getAppPreference().getRenewPref() != it.version && it.isRemindUpdate()
        // An update is forced when the version is newer and either the remind check passes or the
        // config marks the update as forced; a null config gives false through the elvis.
        isVersionUpgrade && (isNotRemind || it.isForceUpdate())
    } ?: false

    /**
     * 判斷是否需要顯示引導頁
     */
    private fun shouldShowTutorial() = when {
        // The push-channel tutorial shows only when it has not been shown and push notification is on.
        preference.getAppPreference().isShowcaseViewPagePushChannel() -> false
        !preference.getAppPreference().isPushNotification() -> false
        else -> true
    }

    /**
     * 目前一律回傳錯誤，不取得訂閱頻道
     */
    private fun fetchFavoriteChannels(): Single<MemberXChannelSubscriptionBean> {
        val finishedMemberIds: List<String> = FavoriteMemberHelper.getFinishedMemberIds() ?: emptyList()
        val userId = memberX.fixedBean.userId
        // With this error setLoading never sees channel data and, in its last branch, falls back
        // to showLaunchState(false).
        return Single.error(RuntimeException("Favorite Channel was completed"))
    }

    private fun requestNaviEvent() {
        // The two-argument subscribe gets (menu, null) on success and (null, error) on failure, so
        // a failed menu load publishes null to menuData rather than leaving the old value.
        launcherRepository.loadMenu()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { menu, _ ->
                menuData.value = menu
            }
            .also { disposables.add(it) }
    }

    private fun requestBeaconCampaignList(apiList: ApiListBean): Single<ApiListBean> {
        logger.info("[requestBeaconCampaignList] ${beacon.lastUpdateTime}, has scanning campaign: ${beacon.hasCampaign}")
        // Campaigns are fetched only when lastUpdateTime is non-zero; otherwise the api list is
        // passed on untouched.
        return if (beacon.lastUpdateTime != 0L) {
            // A successful load stores the campaigns and a failed one stores an empty list; map
            // and onErrorReturn both yield the same api list, so this step never fails the refresh
            // chain.
            launcherRepository.loadBeaconCampaigns()
                .doOnSuccessAsync {
                    beacon.saveCampaigns(it)
                }
                .doOnErrorAsync {
                    beacon.saveCampaigns(emptyList())
                }
                .map { apiList }
                .onErrorReturn { apiList }
        } else {
            Single.just(apiList)
        }
    }

    private fun requestRemoteScreen(bgUrl: String, imgUrl: String) {
        screenRepository?.let {
            // Any earlier remote load is disposed, so only the latest URLs can deliver a screen.
            // Both this and reload set cacheScreen only while it is null, so whichever
            // screen arrives first is kept.
            remoteScreenDisposable?.dispose()
            logger.info("[requestRemoteScreen] $bgUrl, $imgUrl")
            // Kept in its own field, not in disposables, so the next call can dispose just this
            // load before starting another.
            remoteScreenDisposable = it.loadSourceFor(bgUrl, imgUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { error ->
                        logger.info("[requestRemoteScreen] $error")
                    },
                    onSuccess = { screen ->
                        if (cacheScreen.value == null) { cacheScreen.value = screen }
                    }
                )
        }
    }

    private fun extendMemberInfo(apiList: ApiListBean): Single<ApiListBean> {
        // Without a logged-in member the api list passes straight on with no member requests.
        return if (memberX.isLoggedIn) {
            // A failure of terms is not caught here, so it fails the whole refresh chain. A
            // memberInfo failure is swallowed and the same api list is passed on.
            memberXRepository.terms.map { apiList }
                    .flatMap {
                        memberXRepository.memberInfo
                            .map { apiList }.onErrorReturn { apiList }
                    }
        } else {
            Single.just(apiList)
        }
    }

    private fun syncBookmarks() {
        if (memberX.isLoggedIn) {
            // Each bookmark load turns its error into an empty list and runs on the io scheduler,
            // so the zips finish with a count even when some sources fail; for example 3 news, 2
            // videos and a failed subcategory load give 5.
            val newsSingle = bookmarkRepository.loadNewsBookmarks(false).onErrorReturn { emptyList() }.subscribeOn(Schedulers.io())
            val videoSingle = bookmarkRepository.loadVideoBookmarks(false).onErrorReturn { emptyList() }.subscribeOn(Schedulers.io())
            newsSingle.zipWith(videoSingle) { news, videos -> news.size + videos.size }
                .zipWith(bookmarkRepository.loadSubcategoryBookmarks(false).onErrorReturn { emptyList() }.subscribeOn(Schedulers.io())) { total, group -> total + group.size }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // markForceUpdate runs in both callbacks, so onlineState becomes true once
                    // syncing ends, whatever the outcome.
                    markForceUpdate()
                }, {
                    markForceUpdate()
                })
                .also { disposables.add(it) }
        } else {
            // Without a login there is nothing to sync, so the flag is set right away.
            markForceUpdate()
        }
    }

    /**
     * Always writes true; nothing in this class sets it back to false.
     */
    private fun markForceUpdate() {
        forceUpdateData.value = true
    }
}
