/*
 * Loads a member's news or video bookmarks, chosen by type, and publishes the list and a loading
 * flag through LiveData. refresh fetches through the repository with true and, for news, also
 * starts a subcategory load. onResume and a successful delete instead reread the local store.
 * refresh sets a flag so that the next onResume skips that reread. Each kind of request keeps its
 * own Disposable, which is disposed before a new request of that kind starts and in onCleared.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.database.bookmark.toMemberXBookmarkNewsBean
import net.lantetix.phone.database.bookmark.toVideoBean
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.BookmarkItemBean
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.viewmodel.IBookmarkViewModel
import net.lantetix.phone.util.SingleEventLiveData

/**
 * View model for the bookmark list
 *
 * type: 1 for news bookmarks, otherwise video bookmarks
 */
class BookmarkViewModel(
    application: Application,
    private val type: Int,
    private val bookmarkRepository: MemberBookmarkSource = BookmarkPresenter(BookmarkViewModel::class.java.simpleName),
    private val stringRes: IEtStringRes = ProviderRegistry.stringRes

) : AndroidViewModel(application),
    IBookmarkViewModel {

    /** Logger */
    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    /** List data   */
    override val bookmarks = MutableLiveData<List<BookmarkItemBean>?>()

    /**
     * Loading state (1: loading, 2: done)
     */
    override val count: LiveData<Int>
        get() = loadingState
    /**
     * Backing field for count: any request sets it to 1, and success or failure sets it to 2.
     * Nothing here sets it back to an idle value.
     */
    private val loadingState = MutableLiveData<Int>()

    /**
     * Toast message
     */
    override val toastMessage = SingleEventLiveData<String>()

    /** @see [IBookmarkViewModel.navigateEvent] */
    override val navigateEvent: SingleEventLiveData<Unit>
        get() = networkErrorEvent
    private val networkErrorEvent = SingleEventLiveData<Unit>()

    /**
     * Login event
     */
    override val loginEvent: SingleEventLiveData<Unit>
        get() = genericErrorEvent
    private val genericErrorEvent = SingleEventLiveData<Unit>()

    /**
     * Set by refresh and cleared by the next onResume, so a refresh followed by a resume loads
     * only once.
     */
    private var skipNextResume = false
    private var loadDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private var bookmarkDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null

    override fun refresh() {
        //skip next
        this.skipNextResume = true
        // Drops any remote load still running, so a slower, older response cannot overwrite the
        // list that this call produces.
        loadDisposable?.dispose()
        loadingState.value = 1
        val source = if (type == 1) {
            this.bookmarkRepository.loadNewsBookmarks(true)
        } else {
            this.bookmarkRepository.loadVideoBookmarks(true)
        }
        loadDisposable = source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    loadingState.value = 2
                    bookmarks.value = it
                },
                {
                    loadingState.value = 2
                    // A failed load publishes null instead of keeping the old list, so observers
                    // must handle a null list.
                    bookmarks.value = null
                    handleError(it)
                }
            )
        if (type == 1) {
            //only for the news tab
            startTimer()
        }
    }

    /**
     * Rereads the stored bookmarks and converts each row to the current tab's bean type: news rows
     * through toMemberXBookmarkNewsBean and video rows through toVideoBean.
     */
    private fun reloadBookmarks() {
        this.bookmarkDisposable?.dispose()
        loadingState.value = 1
        val source = if (type == 1) {
            this.bookmarkRepository
                .loadLocalNewsBookmarks()
                .map { list ->
                    list.map { it.toMemberXBookmarkNewsBean() }
                }
        } else {
            this.bookmarkRepository
                .loadLocalVideoBookmarks()
                .map { list ->
                    list.map { it.toVideoBean() }
                }
        }
        bookmarkDisposable = source
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    loadingState.value = 2
                    bookmarks.value = it
                },
                {
                    loadingState.value = 2
                    bookmarks.value = null
                    handleError(it)
                }
            )
    }

    private fun startTimer() {
        // The subscription ignores both items and errors, so a failure here never reaches
        // handleError or the loading state.
        timerDisposable?.dispose()
        timerDisposable = bookmarkRepository
            .loadSubcategoryBookmarks(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * On success this shows the delete_done toast and then rereads the local list. On failure it
     * only ends loading and passes on the error, leaving the list unchanged.
     */
    override fun deleteBookmarks(campaign: String, favoriteIdList: List<Long>) {
        deleteDisposable?.dispose()
        loadingState.value = 1
        deleteDisposable = bookmarkRepository
            .deleteBookmarks(campaign, favoriteIdList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    loadingState.value = 2
                    toastMessage.value = stringRes.getString(R.string.delete_done)
                    // do a lite refresh
                    reloadBookmarks()
                },
                {
                    loadingState.value = 2
                    handleError(it)
                }
            )
    }

    override fun onResume() {
        if (this.skipNextResume) {
            // do not do anything for next resume
            this.skipNextResume = false
        } else {
            reloadBookmarks()
        }
    }

    /**
     * Disposes all four subscriptions so that no callback sets LiveData after the view model is
     * cleared.
     */
    override fun onCleared() {

        loadDisposable?.dispose()
        timerDisposable?.dispose()
        bookmarkDisposable?.dispose()
        deleteDisposable?.dispose()
    }

    /**
     * Handle error
     */
    private fun handleError(throwable: Throwable) {
        // ApiException.ApiError failures clear the event exposed as navigateEvent. Every other
        // throwable clears the one exposed as loginEvent.
        if (throwable is ApiException.ApiError) {
            this.networkErrorEvent.clear()
        } else {
            this.genericErrorEvent.clear()
        }
    }
}
