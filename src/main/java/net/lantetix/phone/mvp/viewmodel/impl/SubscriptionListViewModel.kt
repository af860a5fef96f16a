/*
 * Holds a list of subcategory beans for the view and lets the user add or remove a subcategory
 * bookmark through the repository. On resume it also refreshes each bean's favorite id from
 * locally stored bookmarks. Repository calls run on the io scheduler and report back on the main
 * thread. Results are published through the LiveData fields that the interface getters expose.
 * Beans are changed in place and then emitted again, so the view receives the same objects with
 * new values. Add and remove share one disposable, so starting either one cancels any request
 * still pending.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.viewmodel.ISubscriptionListViewModel
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * The string provider and bookmark source default to app-wide instances, and other instances can
 * be passed in; dataList becomes the initial list value.
 */
class SubscriptionListViewModel(
    application: Application,
    dataList: List<SubcategoryBean>,
    private val stringRes: IEtStringRes = ProviderRegistry.stringRes,
    private val repository: MemberBookmarkSource = BookmarkPresenter(SubscriptionListViewModel::class.java.simpleName)
) : AndroidViewModel(application)
    , ISubscriptionListViewModel {

    private val logger: LogManager.TagLogger = LogManager.createTagLogger(javaClass.simpleName)

    /**
     * Starts as the constructor list; after a local bookmark load, the same list with its beans
     * updated is assigned again so observers are notified.
     */
    val subcategoryList: MutableLiveData<List<SubcategoryBean>> = MutableLiveData()

    val itemState: SingleEventLiveData<SubcategoryBean> = SingleEventLiveData()

    val loadingState: SingleEventLiveData<Int> = SingleEventLiveData()

    val toastState: SingleEventLiveData<String> = SingleEventLiveData()

    val eventState: SingleEventLiveData<RequestActionBean> = SingleEventLiveData()

    val errorState: SingleEventLiveData<String> = SingleEventLiveData()

    /**
     * Pending local bookmark load; it is disposed before each reload and on stop, so its result is
     * dropped once the screen stops.
     */
    private var subcategoryListDisposable: Disposable? = null

    /**
     * Pending add or delete request; select and deselect share it, so a new request cancels the
     * previous one and only the latest result updates a bean.
     */
    private var subscriptionDisposable: Disposable? = null


    // TODO: 檢查是否登入
    private val loggedIn: Boolean = EtAppController.hasCampaignApi(ProviderRegistry.appData)


    init {
        // Assigning value directly must happen on the main thread, so the view model has to be
        // created there.
        subcategoryList.value = dataList
    }

    override val subcategories: LiveData<List<SubcategoryBean>> get() {
        return subcategoryList
    }

    override val countEvent: LiveDataBinder<Int> get() {
        return loadingState
    }

    override val subcategoryEvent: LiveDataBinder<SubcategoryBean> get() {
        return itemState
    }

    override val messageEvent: LiveDataBinder<String> get() {
        return toastState
    }

    override val channelEvent: LiveDataBinder<RequestActionBean> get() {
        return eventState
    }

    override val errorEvent: LiveDataBinder<String> get() {
        return errorState
    }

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

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    override fun selectSubcategory(bean: SubcategoryBean) {
        // Disposed before the login check, so even a call that returns early cancels any pending
        // request.
        subscriptionDisposable?.dispose()
        if (!loggedIn) return

        // 1: loading started, 2: loading finished
        loadingState.value = 1
        val now = DateTimeHelper.nowMillis()
        // Work runs on the io scheduler and callbacks run on the main thread, which LiveData value
        // assignment requires.
        subscriptionDisposable =
                repository
                        .addSubcategoryBookmark(
                                bean.id,
                                bean.firstVideoUpdateTime,
                                now
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ responseBean ->
                            loadingState.value = 2
                            toastState.value = stringRes.getString(R.string.subscription)
                            // The bean is updated in place with the server's favorite id and
                            // bookmark time, then emitted so the view can redraw that one item.
                            bean.favoriteId = responseBean.favoriteId
                            bean.bookmarkTime = responseBean.bookmarkTime
                            itemState.value = bean
                        }, { error ->
                            loadingState.value = 2
                            // 4111 tags a failed add and 4112 a failed delete, so whoever receives
                            // the request event can tell them apart.
                            postSubscriptionError(4111, bean, error)
                        })
    }

    override fun deselectSubcategory(bean: SubcategoryBean) {
        subscriptionDisposable?.dispose()
        if (!loggedIn) return

        loadingState.value = 1
        subscriptionDisposable =
                repository
                        .deleteBookmark(EtAppController.bookmarkSubcategoryCampaign, bean.favoriteId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ respVo ->
                            loadingState.value = 2
                            toastState.value = stringRes.getString(R.string.cancelled_subscription)
                            // Zero is the same favorite id that ClearFavoriteAction writes for
                            // beans without a local bookmark.
                            bean.favoriteId = 0L
                            bean.bookmarkTime = 0L
                            itemState.value = bean
                        }, { error ->
                            loadingState.value = 2
                            postSubscriptionError(4112, bean, error)
                        })
    }

    /**
     * Runs on every resume, so changes to the local bookmarks show up when the screen returns.
     */
    override fun onResume() {
        super.onResume()
        // load latest subcategory favorite list
        loadLocalSubcategories()
    }

    override fun onStop() {
        super.onStop()
        subcategoryListDisposable?.dispose()
    }

    override fun onCleared() {
        // Only the add/delete request is disposed here; the list load is disposed in onStop.
        subscriptionDisposable?.dispose()
        super.onCleared()
    }

    private fun loadLocalSubcategories() {
        subcategoryListDisposable?.dispose()

        val subcategories = subcategoryList.value
        // An empty list has nothing to match, and local bookmarks are not read when logged out.
        if (subcategories == null || subcategories.isEmpty() || !loggedIn) return

        subcategoryListDisposable = repository.loadLocalSubcategoryBookmarks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess =
                        { newsBookmarks ->
                            matchLocalFavorites(subcategories, newsBookmarks)
                            subcategoryList.value = subcategories
                        },
                        onError = { logger.error("requestSubcategoryList") })
    }

    private fun postSubscriptionError(reqCode: Int, bean: SubcategoryBean, e: Throwable?) {
        // ApiError failures become a request event carrying the code and the bean so the view can
        // act on them; any other failure sends its message, which may be null.
        if (e is ApiException.ApiError) {
            eventState.value = RequestActionBean(reqCode, bean)
        } else {
            errorState.value = e?.message
        }
    }

    private fun matchLocalFavorites(
            subcategories: List<SubcategoryBean>,
            newsBookmarks: List<SubcategoryBookmarkEntity>
    ) {

        // For each bean, the first bookmark with the same id wins. For example, a bean with id 7
        // and a bookmark with id 7 and favorite id 42 gets favoriteId 42.
        subcategories.map { channel ->
            val favorite = newsBookmarks.firstOrNull { it.id == channel.id }

            // the favorite id is cleared only when no local bookmark matches
            val blockRunner: BlockRunner = if (favorite == null) {
                DirectBlockRunner()
            } else {
                channel.favoriteId = favorite.favoriteId
                NoopBlockRunner()
            }
            // A clear action is built for every bean, and the runner chosen above decides what is
            // done with it.
            blockRunner.run(ClearFavoriteAction(channel))
        }
    }
}
