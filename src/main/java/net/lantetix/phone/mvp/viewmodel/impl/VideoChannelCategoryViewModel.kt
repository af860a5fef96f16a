package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.n
import io.c.g.a
import net.lantetix.ETStarCN.R
import net.lantetix.phone.database.dao.HaveReadDao
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.SubcategoryActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelBean
import net.lantetix.phone.mvp.model.api.ApiErrors
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes
import net.lantetix.phone.mvp.contract.SubcategoryBookmarkSource
import net.lantetix.phone.mvp.repository.VideoChannelCategoryRepository
import net.lantetix.phone.mvp.viewmodel.IVideoChannelCategoryViewModel
import net.lantetix.phone.util.AppConfig
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * This view model holds a video channel category's channel lists, subcategories and subscription
 * actions. The default repository is keyed by this class name and categoryId.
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
    private var disposableChannels: io.c.b.b? = null
    private var disposableSubcategories: io.c.b.b? = null
    private var disposableSubcategoryList: io.c.b.b? = null
    private var disposableSubscribe: io.c.b.b? = null
    private var disposableSelectedChannel: io.c.b.b? = null
    private var disposableHaveRead: io.c.b.b? = null

    private val videoChannelsData = n<List<VideoChannelBean>>()
    private val eventChannelsData = n<List<VideoChannelBean>>()
    private val subcategoryListData = n<List<SubcategoryBean>>()
    private val selectedChannelData = SingleEventLiveData<VideoChannelBean>()
    private val selectedSubcategoryData = SingleEventLiveData<SubcategoryBean>()
    private val subcategoryIdsData = n<List<Long>>()
    private val loadingStateData = n<Int>()
    private val subscribeStateData = n<Int>()
    private val toastMessageData = SingleEventLiveData<String>()
    private val subscribeEventData = SingleEventLiveData<SubcategoryActionBean>()
    private val errorMessageData = SingleEventLiveData<String>()

    /**
     * This is read once at construction. A later config change is not seen by this instance.
     */
    private val favoriteEnabled = AppConfig.hasCampaignApi(ProviderRegistry.appData)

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

    override fun onResume() {
        loadHaveReadIds()
    }

    override fun onPause() {
        // The have-read ids are loaded again in onResume, so the list is rebuilt each time the
        // screen returns.
        disposableHaveRead?.a()
        resetState()
    }

    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
        resetState()
    }

    /**
     * The state is set to idle so that, after a pause, refresh and loadMore are not left blocked
     * by a request that never reported back. The subscribe, selected-channel and have-read fields
     * are not touched here.
     */
    fun resetState() {
        loadingStateData.b(LOADING_STATE_IDLE)
        disposableChannels?.a()
        disposableSubcategoryList?.a()
        disposableSubcategories?.a()
    }

    val videoChannelsLiveData: n<List<VideoChannelBean>>
        get() = videoChannelsData

    val eventChannelsLiveData: n<List<VideoChannelBean>>
        get() = eventChannelsData

    val selectedChannelLiveData: SingleEventLiveData<VideoChannelBean>
        get() = selectedChannelData

    val selectedSubcategoryLiveData: SingleEventLiveData<SubcategoryBean>
        get() = selectedSubcategoryData

    val toastMessageLiveData: SingleEventLiveData<String>
        get() = toastMessageData

    val subscribeEventLiveData: SingleEventLiveData<SubcategoryActionBean>
        get() = subscribeEventData

    val errorMessageLiveData: SingleEventLiveData<String>
        get() = errorMessageData

    val subcategoryIdsLiveData: n<List<Long>>
        get() = subcategoryIdsData

    val loadingStateLiveData: n<Int>
        get() = loadingStateData

    val subscribeStateLiveData: n<Int>
        get() = subscribeStateData

    val subcategoryListLiveData: n<List<SubcategoryBean>>
        get() = subcategoryListData

    override fun getCategories(): LiveData<List<VideoChannelBean>> {
        return videoChannelsLiveData
    }

    override fun getSelectedCategories(): LiveData<List<VideoChannelBean>> {
        return eventChannelsLiveData
    }

    override fun getCategoryEvent(): LiveDataBinder<VideoChannelBean> {
        return selectedChannelLiveData
    }

    override fun getSubcategoryEvent(): LiveDataBinder<SubcategoryBean> {
        return selectedSubcategoryLiveData
    }

    override fun getMessageEvent(): LiveDataBinder<String> {
        return toastMessageLiveData
    }

    override fun getChannelEvent(): LiveDataBinder<SubcategoryActionBean> {
        return subscribeEventLiveData
    }

    override fun getErrorEvent(): LiveDataBinder<String> {
        return errorMessageLiveData
    }

    /**
     * getPosition exposes the subscribe state, not a position.
     */
    override fun getPosition(): LiveData<Int> {
        return subscribeStateLiveData
    }

    override fun getIds(): LiveData<List<Long>> {
        return subcategoryIdsLiveData
    }

    /**
     * getCount exposes the loading state: 0 idle, 1 loading, 2 response received.
     */
    override fun getCount(): LiveData<Int> {
        return loadingStateLiveData
    }

    override fun getSubcategories(): LiveData<List<SubcategoryBean>> {
        return subcategoryListLiveData
    }

    override fun getTitle(): String? {
        return categoryName
    }

    override fun refresh() {
        // refresh and loadMore share one loading state, so while either request is in flight the
        // other call returns early. Both success and error handlers move the state to
        // LOADING_STATE_ON_SERVER_RESPONSE, so a failed request does not block later calls.
        if (loadingStateLiveData.a() == LOADING_STATE_LOADING) {
            return
        }

        // The state is set to loading before the request starts, so a second call made before the
        // response arrives is ignored.
        loadingStateData.b(LOADING_STATE_LOADING)
        disposableSubcategories?.a()
        disposableSubcategories =
            videoChannelCategoryRepository.loadBookmarkList()
                .b(io.c.h.a.a())
                .a(io.c.a.b.a.a())
                .a(
                    onError = this::handleEventChannelOnError,
                    onSuccess = this::handleEventChannelOnSuccess
                )
    }

    override fun loadMore() {
        if (loadingStateLiveData.a() == LOADING_STATE_LOADING) {
            return
        }

        loadingStateData.b(LOADING_STATE_LOADING)
        disposableChannels?.a()
        disposableChannels =
            videoChannelCategoryRepository.loadSubcategoryBookmarkList()
                .b(io.c.h.a.a())
                .a(io.c.a.b.a.a())
                .a(
                    onError = this::handleVideoChannelOnError,
                    onSuccess = this::handleVideoChannelOnSuccess
                )

        // Only the video channel handlers change the loading state. The subcategory list result
        // never touches it, so loading can be reported finished before the subcategories arrive.
        disposableSubcategoryList?.a()
        disposableSubcategoryList =
            videoChannelCategoryRepository.loadSubcategories()
                .b(io.c.h.a.a())
                .a(io.c.a.b.a.a())
                .a(
                    onError = { throwable ->
                        logger.error("[getSubcategoryListFromServer]: ${throwable.message}")
                        subcategoryListData.b(null)
                    },
                    onSuccess = subcategoryListData::b
                )
    }

    override fun retry() {
        // Skip while the video channel request is still running.
        if (disposableChannels?.b() == false) {
            return
        }

        disposableSelectedChannel?.a()
        disposableSelectedChannel =
            videoChannelCategoryRepository.getBookmark()
                .b(io.c.h.a.a())
                .a(io.c.a.b.a.a())
                .a(
                    io.c.d.f { selectedChannelData.b(it) },
                    io.c.d.f {
                        // On failure, null is emitted instead of keeping the last channel, so
                        // observers must accept a null channel.
                        selectedChannelData.b(null)
                    })
    }

    fun loadHaveReadIds() {
        disposableHaveRead?.a()
        disposableHaveRead = haveReadDao.getAll(2, 1)
            .b(io.c.h.a.a())
            .a(io.c.a.b.a.a())
            .a(
                onError = { logger.error("request have read list error!, ${it.message}") },
                onSuccess = { haveReadList ->
                    subcategoryIdsData.b(haveReadList.map {
                        it.id
                    })
                })
    }

    override fun selectSubcategory(bean: SubcategoryBean) {
        disposableSubscribe?.a()
        // With favorites disabled, no subscribe state, toast or event is emitted, so the caller
        // gets no response at all.
        if (!favoriteEnabled) {
            return
        }
        // Subscribe and unsubscribe share one disposable field and one state, so a newer call
        // replaces the field set by the older one.
        subscribeStateData.b(SUBSCRIBE_STATE_SUBSCRIBING)
        disposableSubscribe =
            videoChannelCategoryRepository.addSubcategoryBookmark(bean)
                .b(io.c.h.a.a())
                .a(io.c.a.b.a.a())
                .a(
                    io.c.d.f {
                        // The state leaves SUBSCRIBING on both success and error.
                        subscribeStateData.b(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        toastMessageData.b(stringRes.getString(R.string.subscription))
                        // The server's favorite id is stored on the bean itself before it is
                        // emitted. deselectSubcategory later passes this id to
                        // removeSubcategoryBookmark.
                        bean.favoriteId = it.getFavoriteId()
                        selectedSubcategoryData.b(bean)
                    },
                    io.c.d.f {
                        subscribeStateData.b(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        handleSubscribeError(
                            4111,
                            bean,
                            it
                        )
                    }
                )
    }

    override fun deselectSubcategory(bean: SubcategoryBean) {
        disposableSubscribe?.a()
        if (!favoriteEnabled) {
            return
        }
        subscribeStateData.b(SUBSCRIBE_STATE_SUBSCRIBING)
        disposableSubscribe =
            videoChannelCategoryRepository.removeSubcategoryBookmark(bean.getFavoriteId())
                .b(io.c.h.a.a())
                .a(io.c.a.b.a.a())
                .a(
                    io.c.d.f {
                        subscribeStateData.b(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
                        toastMessageData.b(stringRes.getString(R.string.cancelled_subscription))
                        // The bean is changed in place, so any list holding it sees the cleared
                        // id.
                        bean.favoriteId = 0L
                        selectedSubcategoryData.b(bean)
                    },
                    io.c.d.f {
                        subscribeStateData.b(SUBSCRIBE_STATE_ON_SERVER_RESPONSE)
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

    private fun handleVideoChannelOnSuccess(videoChannelBeanList: List<VideoChannelBean>) {
        logger.info("[handleVideoChannelOnSuccess]: ", videoChannelBeanList.size)
        videoChannelsData.b(videoChannelBeanList)
        loadingStateData.b(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleVideoChannelOnError(e: Throwable?) {
        logger.error("[handleVideoChannelOnError]: ${e?.message}")
        // Null separates a failed load from an empty list.
        videoChannelsData.b(null)
        loadingStateData.b(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleEventChannelOnSuccess(bookmarkBeanList: List<VideoChannelBean>) {
        logger.info("[handleEventChannelOnSuccess]: ", bookmarkBeanList.size)
        eventChannelsData.b(bookmarkBeanList)
        loadingStateData.b(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleEventChannelOnError(e: Throwable?) {
        logger.error("[handleEventChannelOnError]: ${e?.message}")
        eventChannelsData.b(null)
        loadingStateData.b(LOADING_STATE_ON_SERVER_RESPONSE)
    }

    private fun handleSubscribeError(flag: Int, subcategory: SubcategoryBean, e: Throwable?) {
        // API errors go out with the flag and the bean so the view can act on that subcategory.
        // Any other error only emits its message, which may be null.
        if (e is ApiErrors.ApiException) {
            subscribeEventData.b(SubcategoryActionBean(flag, subcategory))
        } else {
            errorMessageData.b(e?.message)
        }
    }

    companion object {
        internal const val LOADING_STATE_IDLE = 0
        private const val LOADING_STATE_LOADING = 1
        private const val LOADING_STATE_ON_SERVER_RESPONSE = 2

        /**
         * The subscribe state has no idle value. It stays unset until the first subscribe or
         * unsubscribe call.
         */
        private const val SUBSCRIBE_STATE_SUBSCRIBING = 1
        private const val SUBSCRIBE_STATE_ON_SERVER_RESPONSE = 2
    }
}
