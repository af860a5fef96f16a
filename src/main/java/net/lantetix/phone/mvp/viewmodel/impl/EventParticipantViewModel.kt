/*
 * Loads one event's participant list from a repository in the background and publishes it through
 * LiveData, together with a load status in count. loadParticipants cancels any running request and
 * sets the status to 1. When the request finishes, the result reaches the main thread, which sets
 * either the list or null, and then sets the status to 2. onResume starts a load, and onPause
 * cancels it and resets the status to 0. A pause during a load therefore leaves the status at 0,
 * not 2. The single disposable field is the handle that onPause, loadParticipants and onCleared
 * all dispose.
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
import net.lantetix.phone.mvp.contract.NeParticipantRepo
import net.lantetix.phone.mvp.repository.EventParticipantRepository
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.viewmodel.IEventParticipantViewModel

/**
 * Holds the participant list and load status for one event. eventTag is what the tabName property
 * exposes, and the numeric eventId only keys the default repository.
 */
class EventParticipantViewModel(application: Application, eventId: Long, private val eventTag: String? = null,
                                private val eventParticipantRepository: NeParticipantRepo = EventParticipantRepository(
                                        EventParticipantViewModel::class.java.simpleName, eventId
                                )) :
        AndroidViewModel(application), IEventParticipantViewModel {
    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    override val participants = MutableLiveData<List<NEParticipantBean>>()

    // Loading status: 0 idle, 1 loading, 2 finished
    override val count = MutableLiveData<Int>()

    /**
     * Handle of the current load. It is replaced on each load and disposed on pause or clear, so a
     * disposed request never reaches either handler.
     */
    private var disposable: Disposable? = null

    override val tabName: String?
        get() = eventTag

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

    override fun onResume() {
        loadParticipants()
    }

    override fun onPause() {
        disposable?.dispose()
        // Resets to idle after cancelling. The cancelled request never sets 2, so the status stays
        // 0 until the next load.
        count.setValue(0)
    }

    override fun loadParticipants() {
        // Disposing the previous request first keeps two loads from racing to set participants.
        disposable?.dispose()
        count.setValue(1)

        // The repository work runs on the io scheduler. Results are observed on the main thread,
        // which LiveData.setValue requires.
        disposable = eventParticipantRepository.loadParticipantList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { handleParticipantListError(it) },
                        onSuccess = { handleParticipantList(it) }
                )
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    private fun handleParticipantList(it: List<NEParticipantBean>) {
        logger.info("[handleParticipantListOnSuccess]: ${it.size}")
        // The list is published before the status changes to 2, so an observer reacting to 2
        // already sees the new list, even when that list is empty.
        participants.setValue(it)
        count.setValue(2)
    }

    private fun handleParticipantListError(it: Throwable) {
        logger.error("[handleParticipantListOnError]: ${it.message}")
        // An error clears the list to null instead of keeping stale data, so observers of
        // participants must handle null. The status still becomes 2, so loading ends.
        participants.setValue(null)
        count.setValue(2)
    }

}
