/*
 * Fetches the first page of an event's videos from an event API and exposes the list and a load
 * status through LiveData. The status starts at 0 in init, and loadVideos sets it to 1, cancels
 * any earlier request and starts a new one. Either outcome sets the status to 2, and an error also
 * sets the list to null. The single refreshJob handle is shared by loadVideos and onCleared.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.api.EventApi
import net.lantetix.phone.mvp.model.api.NewsEventApi
import net.lantetix.phone.mvp.viewmodel.IEventVideosViewModel

/**
 * ViewModel for the video list of an event.
 * @param application application instance.
 */
class EventVideosViewModel(
    application: Application,
    private val eventId: Long,
    private val eventTag: String? = null,
    private val eventApiModel: NewsEventApi = EventApi(EventVideosViewModel::class.java.simpleName)
) : AndroidViewModel(application), IEventVideosViewModel {

    /**
     * The tab name passed in, and it can be null.
     */
    override val tabName: String? get() = eventTag

    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    override val videos = MutableLiveData<List<VideoBean>>()

    // Loading status: 0 idle, 1 loading, 2 finished
    override val count = MutableLiveData<Int>()

    /**
     * Handle of the current page request. It is replaced on each load and disposed when the
     * ViewModel is cleared.
     */
    private var refreshJob: Disposable? = null

    init {
        // Starts idle, so observers see 0 before any load begins.
        count.setValue(0)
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

    /**
     * Load initial page of video list.
     */
    override fun loadVideos() {
        // The status is set to 1 before the old request is disposed. Because a disposed request's
        // handlers never run, it cannot set 2 during the new load.
        count.setValue(1)
        refreshJob?.dispose()
        // Only the page's videoList is kept. An error replaces any earlier list with null instead
        // of keeping it, and both outcomes end the load with status 2.
        refreshJob = eventApiModel.getEventVideoPage(eventId).subscribeBy(
            onError = { throwable ->
                logger.verbose("requestVideoList fail: ${throwable.message}")
                videos.setValue(null)
                count.setValue(2)
            },
            onSuccess = {
                videos.setValue(it.videoList)
                count.setValue(2)
            })
    }

    override fun onCleared() {
        // Cancels a request that is still running, so its handlers never run once the ViewModel is
        // cleared.
        refreshJob?.dispose()
        super.onCleared()
    }

}
