/*
 * Backs an album screen for one participant of an event. loadAlbum fetches the participant's
 * videos into videosLiveData, moving the state exposed as count from 1 to 2, and refresh fetches
 * the participant into participantLiveData. Follow, unfollow and isFavorite are passed straight to
 * the repository. Each kind of request keeps its own Disposable, which is disposed before a new
 * request and in onCleared, so only the latest request of each kind writes results. Failures
 * publish null instead of keeping old data.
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
import net.lantetix.phone.mvp.contract.NeVideoSource
import net.lantetix.phone.mvp.repository.EventAlbumRepository
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.viewmodel.IEventAlbumViewModel

/**
 * 事件相簿的 ViewModel
 */
class EventAlbumViewModel constructor(
        application: Application,
        eventId: Long,
        private val participantId: Long,
        private val tag: String? = null,
        participant: NEParticipantBean? = null,
        private val repository: NeVideoSource = EventAlbumRepository(EventAlbumViewModel::class.java.simpleName, eventId, participantId)
) : AndroidViewModel(application), IEventAlbumViewModel {
    private val participantLiveData = MutableLiveData<NEParticipantBean>()
    private val videosLiveData = MutableLiveData<List<VideoBean>>()
    // 1: loading, 2: loaded
    private var stateLiveData = MutableLiveData<Int>()
    private var loadDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null

    init {
        // A preloaded participant lets observers show it before refresh(). Without one, the value
        // stays unset until refresh() completes.
        participant?.let { participantLiveData.setValue(participant) }
    }

    override val participant: MutableLiveData<NEParticipantBean> get() = participantLiveData

    override val videos: MutableLiveData<List<VideoBean>> get() = videosLiveData

    /**
     * count is the loading state (1 loading, 2 loaded), not a number of videos.
     */
    override val count: MutableLiveData<Int> get() = stateLiveData

    /**
     * Read from the repository on each access, so it reflects the latest follow or unfollow call.
     */
    override val isFavorite: Boolean get() {
        return repository.isFollowed()
    }

    /**
     * The album is identified by the participant's id.
     */
    override val albumId: Long get() {
        return participantId
    }

    override val title: String? get() {
        return tag
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }

    override fun onCleared() {
        // Both pending requests are disposed so that no callback sets LiveData after the ViewModel
        // is cleared.
        loadDisposable?.dispose()
        refreshDisposable?.dispose()
        super.onCleared()
    }

    override fun loadAlbum() {
        stateLiveData.setValue(1)
        // Disposing the previous load keeps an earlier, slower response from overwriting a newer
        // one.
        loadDisposable?.dispose()
        val single = repository.loadVideos()
        // On error the videos become null, but the state still moves to 2 so loading ends.
        // Observers must handle a null list.
        loadDisposable = single.subscribeBy(
                onError = {
                    videosLiveData.setValue(null)
                    stateLiveData.setValue(2)
                },
                onSuccess = { videos ->
                    videosLiveData.setValue(videos)
                    stateLiveData.setValue(2)
                }
        )
    }

    override fun refresh() {
        refreshDisposable?.dispose()
        val single = repository.loadParticipant()
        // On error the participant is set to null, which also clears any participant passed to the
        // constructor.
        refreshDisposable = single.subscribeBy(
                onError = { participantLiveData.setValue(null) },
                onSuccess = { participant -> participantLiveData.setValue(participant) }
        )
    }

    override fun unfollow() {
        repository.unfollow()
    }

    override fun follow() {
        repository.follow()
    }
}
