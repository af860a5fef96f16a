/*
 * Loads the bookmarked participants of an event each time the screen resumes. The work runs on an
 * io thread and results are delivered on the main thread into bookmarksLiveData, while count
 * carries the state: 0 idle, 1 loading, 2 loaded. Pause disposes the request in flight and resets
 * the state to 0, so the next resume starts a fresh load, and loadBookmarks skips a call while the
 * state is 1. navigationEvent, exposed as bookmarkStatus, is cleared after each successful load.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.contract.NeParticipantSource
import net.lantetix.phone.mvp.repository.EventBookmarkRepository
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.viewmodel.IEventBookmarkViewModel
import net.lantetix.phone.util.SingleEventLiveData

/**
 * [IEventBookmarkViewModel] 的實作
 */
class EventBookmarkViewModel(
        application: Application,
        eventId: Long,
        private var tag: String? = null,
        private var bookmarkRepository: NeParticipantSource =
                EventBookmarkRepository(EventBookmarkViewModel::class.java.simpleName, eventId)
) : AndroidViewModel(application), IEventBookmarkViewModel {
    private val logger = LogManager.createTagLogger(javaClass.simpleName)
    private var bookmarksLiveData = MutableLiveData<List<NEParticipantBean>>()
    // 0: idle, 1: loading, 2: loaded
    private var stateLiveData = MutableLiveData<Int>()
    /**
     * Exposed as bookmarkStatus. It is cleared after every successful load.
     */
    private val navigationEvent = SingleEventLiveData<Unit>()
    private var bookmarkDisposable: Disposable? = null

    override val bookmarkedParticipants: MutableLiveData<List<NEParticipantBean>> get() = bookmarksLiveData

    override val bookmarkStatus: SingleEventLiveData<Unit> get() = navigationEvent

    override val tabName: String? get() {
        return tag
    }

    override val count: MutableLiveData<Int> get() = stateLiveData

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    /**
     * Every resume triggers a load, and the guard in loadBookmarks turns it into a no-op if a load
     * is still running.
     */
    override fun onResume() {
        loadBookmarks()
    }

    override fun onPause() {
        bookmarkDisposable?.dispose()
        // Resetting to 0 matters: a load disposed mid-flight would otherwise leave the state at 1,
        // and the guard would then block every later load.
        stateLiveData.setValue(0)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }

    override fun loadBookmarks() {
        // skip while a load is already running
        if (stateLiveData.value == 1) return
        // Drops any earlier subscription before starting a new one, so only one request can
        // deliver results.
        bookmarkDisposable?.dispose()
        stateLiveData.setValue(1)
        // The request runs on the io scheduler, and callbacks are moved to the main thread because
        // setValue on LiveData must be called there.
        bookmarkDisposable = bookmarkRepository.loadParticipants()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error -> handleBookmarkError(error) },
                        onSuccess = { bookmarks ->
                            handleBookmarkList(bookmarks)
                            navigationEvent.clear()
                        }
                )
    }

    override fun onCleared() {
        bookmarkDisposable?.dispose()
        super.onCleared()
    }

    private fun handleBookmarkList(list: List<NEParticipantBean>) {
        logger.info("[handleBookmarkListOnSuccess]: ${list.size}")
        // The list is published before the state turns to 2, so observers reacting to 2 already
        // see the new list.
        bookmarksLiveData.setValue(list)
        stateLiveData.setValue(2)
    }

    private fun handleBookmarkError(e: Throwable) {
        logger.error("[handleBookmarkListOnErrorListOnSuccess]: ${e.message}")
        // On failure the list becomes null and the state still turns to 2, so loading ends and
        // observers must handle a null list.
        bookmarksLiveData.setValue(null)
        stateLiveData.setValue(2)
    }
}
