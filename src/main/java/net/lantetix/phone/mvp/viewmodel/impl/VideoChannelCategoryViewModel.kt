/*
 * Holds the UI state for a category screen of video channels and subcategories. It runs repository
 * and DAO requests on the IO scheduler and handles their results on the main thread. Results go
 * into LiveData holders, which the interface properties expose again. One loading-state value
 * gates refresh and loadMore, and their handlers move it from loading to server-response. Adding
 * and removing a subcategory bookmark share one Disposable and a separate subscribe state. Each
 * request keeps its Disposable, so a new call cancels the previous one, and onPause, onDestroy and
 * onCleared dispose them in groups.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.database.dao.HaveReadDao
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes
import net.lantetix.phone.mvp.contract.SubcategoryBookmarkSource
import net.lantetix.phone.mvp.repository.VideoChannelCategoryRepository
import net.lantetix.phone.mvp.viewmodel.IVideoChannelCategoryViewModel
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * The string resources, have-read DAO and repository default to ProviderRegistry values and a
 * repository built from this class's simple name and categoryId; passing an argument replaces any
 * of them. categoryName is only read back through title.
 */
class VideoChannelCategoryViewModel(
    application: Application,
    categoryId: Long,
    private var categoryName: String?,
    private val stringRes: IEtStringRes = ProviderRegistry.stringRes,
    private val haveReadDao: HaveReadDao = ProviderRegistry.dataBase.haveReadDao(),
    private var videoChannelCategoryRepository: SubcategoryBookmarkSource =
        VideoChannelCategoryRepository(VideoChannelCategoryViewModel::class.java.simpleName, categoryId)
) : IVideoChannelCategoryViewModel,
    AndroidViewModel(application) {

    private val logger = LogManager.createTagLogger(this::class.java.simpleName)
    /**
     * There is one Disposable per request kind. Each loader disposes its own before reassigning
     * it, so at most one request of each kind is live.
     */
    private var disposableChannels: Disposable? = null
    private var disposableSubcategories: Disposable? = null
    private var disposableSubcategoryList: Disposable? = null
    private var disposableSubscribe: Disposable? = null
    private var disposableSelectedChannel: Disposable? = null
    private var disposableHaveRead: Disposable? = null

    /**
     * Each getter below returns one of these holders unchanged, and the interface properties
     * return them again as read-only LiveData or LiveDataBinder.
     */
    private val videoChannelsData = MutableLiveData<List<VideoChannelCategoryBean>>()
    private val eventChannelsData = MutableLiveData<List<VideoChannelCategoryBean>>()
    private val subcategoryListData = MutableLiveData<List<SubcategoryBean>>()
    private val selectedChannelData = SingleEventLiveData<VideoChannelCategoryBean>()
    private val selectedSubcategoryData = SingleEventLiveData<SubcategoryBean>()
    private val subcategoryIdsData = MutableLiveData<List<Long>>()
    /**
     * Holds one of the LOADING_STATE values and stays null until refresh, loadMore or resetState
     * first sets it.
     */
    private val loadingStateData = MutableLiveData<Int>()
    /**
     * Has no idle value; it keeps 2 after the last add or remove finishes.
     */
    private val subscribeStateData = MutableLiveData<Int>()
    private val toastMessageData = SingleEventLiveData<String>()
    private val subscribeEventData = SingleEventLiveData<RequestActionBean>()
    private val errorMessageData = SingleEventLiveData<String>()

    /**
     * Evaluated once, at construction.
     */
    private val favoriteEnabled = EtAppController.hasCampaignApi(ProviderRegistry.appData)

    /**
     * These three annotated callbacks only forward to the super implementation.
     */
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

    /**
     * It carries no lifecycle annotation, so it runs only when a caller invokes it.
     */
    override fun onResume() {
        loadHaveReadIds()
    }

    /**
     * Cancels the have-read query and the list requests and returns the loading state to idle, so
     * a later refresh or loadMore is not blocked by a cancelled request.
     */
    override fun onPause() {
        disposableHaveRead?.dispose()
        resetState()
    }

    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
        resetState()
    }

    /**
     * Disposes the requests that resetState leaves alone: the bookmark add or remove, the
     * single-bookmark lookup and the have-read query.
     */
    override fun onCleared() {
        disposableSubscribe?.dispose()
        disposableSelectedChannel?.dispose()
        disposableHaveRead?.dispose()
        super.onCleared()
    }

    /**
     * Sets idle before disposing, and a disposed request no longer reaches its handler, so a
     * cancelled list request cannot move the state to 2 afterwards. setValue must run on the main
     * thread.
     */
    fun resetState() {
        loadingStateData.setValue(LOADING_STATE_IDLE)
        disposableChannels?.dispose()
        disposableSubcategoryList?.dispose()
        disposableSubcategories?.dispose()
    }

    val videoChannelsLiveData: MutableLiveData<List<VideoChannelCategoryBean>>
        get() = videoChannelsData

    val eventChannelsLiveData: MutableLiveData<List<VideoChannelCategoryBean>>
        get() = eventChannelsData

    val selectedChannelLiveData: SingleEventLiveData<VideoChannelCategoryBean>
        get() = selectedChannelData

    val selectedSubcategoryLiveData: SingleEventLiveData<SubcategoryBean>
        get() = selectedSubcategoryData

    val toastMessageLiveData: SingleEventLiveData<String>
        get() = toastMessageData

    val subscribeEventLiveData: SingleEventLiveData<RequestActionBean>
        get() = subscribeEventData

    val errorMessageLiveData: SingleEventLiveData<String>
        get() = errorMessageData

    val subcategoryIdsLiveData: MutableLiveData<List<Long>>
        get() = subcategoryIdsData

    val loadingStateLiveData: MutableLiveData<Int>
        get() = loadingStateData

    val subscribeStateLiveData: MutableLiveData<Int>
        get() = subscribeStateData

    val subcategoryListLiveData: MutableLiveData<List<SubcategoryBean>>
        get() = subcategoryListData

    override val categories: LiveData<List<VideoChannelCategoryBean>> get() {
        return videoChannelsLiveData
    }

    override val selectedCategories: LiveData<List<VideoChannelCategoryBean>> get() {
        return eventChannelsLiveData
    }

    override val categoryEvent: LiveDataBinder<VideoChannelCategoryBean> get() {
        return selectedChannelLiveData
    }

    override val subcategoryEvent: LiveDataBinder<SubcategoryBean> get() {
        return selectedSubcategoryLiveData
    }

    override val messageEvent: LiveDataBinder<String> get() {
        return toastMessageLiveData
    }

    override val channelEvent: LiveDataBinder<RequestActionBean> get() {
        return subscribeEventLiveData
    }

    override val errorEvent: LiveDataBinder<String> get() {
        return errorMessageLiveData
    }

    /**
     * position is backed by the subscribe state.
     */
    override val position: LiveData<Int> get() {
        return subscribeStateLiveData
    }

    override val ids: LiveData<List<Long>> get() {
        return subcategoryIdsLiveData
    }

    /**
     * count is backed by the loading state, so observers get 0, 1 or 2.
     */
    override val count: LiveData<Int> get() {
        return loadingStateLiveData
    }

    override val subcategories: LiveData<List<SubcategoryBean>> get() {
        return subcategoryListLiveData
    }

    override val title: String? get() {
        return categoryName
    }

    /**
     * Loads the bookmark list into selectedCategories. For example, if loadMore has set the state
     * to 1 and is still pending, refresh returns at once; once a loadMore handler sets 2, refresh
     * goes ahead.
     */
    override fun refresh() {
        if (loadingStateLiveData.value == LOADING_STATE_LOADING) {
            return
        }

        loadingStateData.setValue(LOADING_STATE_LOADING)
        disposableSubcategories?.dispose()
        disposableSubcategories =
            videoChannelCategoryRepository.loadBookmarkList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = this::handleEventChannelOnError,
                    onSuccess = this::handleEventChannelOnSuccess
                )
    }

    /**
     * Starts two independent requests. The subcategory bookmark list fills categories and ends the
     * loading state. The subcategory list fills subcategories and never touches the loading state.
     */
    override fun loadMore() {
        if (loadingStateLiveData.value == LOADING_STATE_LOADING) {
            return
        }

        loadingStateData.setValue(LOADING_STATE_LOADING)
        disposableChannels?.dispose()
        disposableChannels =
            videoChannelCategoryRepository.loadSubcategoryBookmarkList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = this::handleVideoChannelOnError,
                    onSuccess = this::handleVideoChannelOnSuccess
                )

        // On failure this request logs and posts null, so observers of subcategories must accept a
        // null list.
        disposableSubcategoryList?.dispose()
        disposableSubcategoryList =
            videoChannelCategoryRepository.loadSubcategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        logger.error("[getSubcategoryListFromServer]: ${throwable.message}")
                        subcategoryListData.setValue(null)
                    },
                    onSuccess = subcategoryListData::setValue
                )
    }

    /**
     * Emits one bookmark through categoryEvent, or null when the lookup fails. When
     * disposableChannels is null, the check yields null rather than false, so the lookup runs even
     * if loadMore was never called.
     */
    override fun retry() {
        // Skip while the video channel request is still running.
        if (disposableChannels?.isDisposed == false) {
            return
        }

        // Replaces any earlier lookup, so only the latest result reaches categoryEvent.
        disposableSelectedChannel?.dispose()
        disposableSelectedChannel =
            videoChannelCategoryRepository.getBookmark()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { selectedChannelData.setValue(it) },
                    Consumer {
                        selectedChannelData.setValue(null)
                    })
    }

    /**
     * Publishes only the id of each have-read record, in query order. An empty result posts an
     * empty list, while an error is only logged and leaves the previous ids in place.
     */
    fun loadHaveReadIds() {
        disposableHaveRead?.dispose()
        disposableHaveRead = haveReadDao.queryByCidAndType(2, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { logger.error("request have read list error!, ${it.message}") },
                onSuccess = { haveReadList ->
                    subcategoryIdsData.setValue(haveReadList.map {
                        it.id
                    })
                })
    }

    /**
     * On success the state becomes 2 and a subscription toast is posted. The bean then gets the
     * favoriteId from the response and is emitted through subcategoryEvent.
     */
    override fun selectSubcategory(bean: SubcategoryBean) {
        // Disposed before the feature check, so with favorites off a pending add or remove is
        // still cancelled and no state is posted.
        disposableSubscribe?.dispose()
        if (!favoriteEnabled) {
            return
        }
        // Observers see 1 while the request runs; both outcomes set 2 before posting anything
        // else.
        subscribeStateData.setValue(SUBSCRIBE_STATE_SUBSCRIBING)
        disposableSubscribe =
            videoChannelCategoryRepository.addSubcategoryBookmark(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        subscribeStateData.setValue(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        toastMessageData.setValue(stringRes.getString(R.string.subscription))
                        // The bean is changed in place, so any list holding the same instance sees
                        // the new favoriteId.
                        bean.favoriteId = it.favoriteId
                        selectedSubcategoryData.setValue(bean)
                    },
                    Consumer {
                        // The failure path passes 4111 as the flag here; deselectSubcategory
                        // passes 4112.
                        subscribeStateData.setValue(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        handleSubscribeError(
                            4111,
                            bean,
                            it
                        )
                    }
                )
    }

    /**
     * Removes the bookmark by bean.favoriteId. On success favoriteId is reset to 0 in place before
     * the bean is emitted.
     */
    override fun deselectSubcategory(bean: SubcategoryBean) {
        disposableSubscribe?.dispose()
        if (!favoriteEnabled) {
            return
        }
        subscribeStateData.setValue(SUBSCRIBE_STATE_SUBSCRIBING)
        disposableSubscribe =
            videoChannelCategoryRepository.removeSubcategoryBookmark(bean.favoriteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        subscribeStateData.setValue(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        toastMessageData.setValue(stringRes.getString(R.string.cancelled_subscription))
                        bean.favoriteId = 0L
                        selectedSubcategoryData.setValue(bean)
                    },
                    Consumer {
                        subscribeStateData.setValue(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        handleSubscribeError(
                            4112,
                            bean,
                            it
                        )
                    }
                )
    }

    /*
     * Handle response.
     */

    private fun handleVideoChannelOnSuccess(videoChannelBeanList: List<VideoChannelCategoryBean>) {
        // The list is posted as is, so an empty result reaches observers as an empty list, not
        // null.
        logger.info("[handleVideoChannelOnSuccess]: ", videoChannelBeanList.size)
        videoChannelsData.setValue(videoChannelBeanList)
        loadingStateData.setValue(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleVideoChannelOnError(e: Throwable?) {
        logger.error("[handleVideoChannelOnError]: ${e?.message}")
        // Null marks a failed load for observers of categories. The state still moves to 2, so the
        // guard in refresh and loadMore releases.
        videoChannelsData.setValue(null)
        loadingStateData.setValue(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleEventChannelOnSuccess(bookmarkBeanList: List<VideoChannelCategoryBean>) {
        logger.info("[handleEventChannelOnSuccess]: ", bookmarkBeanList.size)
        // Every handler sets its list before the state, so an observer reacting to state 2 already
        // finds the new list.
        eventChannelsData.setValue(bookmarkBeanList)
        loadingStateData.setValue(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleEventChannelOnError(e: Throwable?) {
        logger.error("[handleEventChannelOnError]: ${e?.message}")
        eventChannelsData.setValue(null)
        loadingStateData.setValue(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    /**
     * API errors post a RequestActionBean built from flag and the bean to channelEvent. Any other
     * throwable posts only its message to errorEvent, which is null when e is null or has no
     * message.
     */
    private fun handleSubscribeError(flag: Int, subcategory: SubcategoryBean, e: Throwable?) {
        if (e is ApiException.ApiError) {
            subscribeEventData.setValue(RequestActionBean(flag, subcategory))
        } else {
            errorMessageData.setValue(e?.message)
        }
    }

    /**
     * The loading and subscribe values overlap (1 and 2 in both), so each value means something
     * only with the holder it is stored in.
     */
    companion object {
        internal const val LOADING_STATE_IDLE = 0
        private const val LOADING_STATE_LOADING = 1
        private const val LOADING_STATE_ON_SERVER_RESPONSE = 2

        private const val SUBSCRIBE_STATE_SUBSCRIBING = 1
        private const val SUBSCRIBE_STATE_ON_SERVER_RESPONSE = 2
    }
}
