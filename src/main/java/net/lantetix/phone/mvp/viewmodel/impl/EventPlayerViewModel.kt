/*
 * Keeps a participant list, the selected participant and the current video for an event player,
 * each published through LiveData. The list starts with one item built from the default video.
 * reload then fetches participants with their videos, adds the default video's participant if it
 * is absent, and gives each participant its cached video list or one merged from the default
 * video. selectParticipant fetches a participant's videos once and caches them by id, and
 * selectVideo loads one video into the current slot. Every subscription goes into one composite
 * that onCleared disposes, and participantJobs keeps one handle per participant id.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import net.lantetix.phone.helper.EtCompositeDisposable
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.contract.NeParticipantVideoSource
import net.lantetix.phone.mvp.repository.EventPlayerRepository
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.viewmodel.ParticipantViewModel

/**
 * ViewModel that contains the information and [VideoBean]s of [NEParticipantBean]s.
 * @param application application instance.
 */
class EventPlayerViewModel(
    application: Application,
    eventId: Long,
    private val defaultVideo: VideoBean,
    override val title: String? = null,
    private val subtitle: String? = null,
    private val eventPlayerRepository: NeParticipantVideoSource =
        EventPlayerRepository(EventPlayerViewModel::class.java.simpleName, eventId)
) : AndroidViewModel(application), ParticipantViewModel {

    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    private var participantList = MutableLiveData<List<NEParticipantBean>>()

    private var selectedParticipantData = MutableLiveData<NEParticipantBean>()

    private var currentVideo = MutableLiveData<VideoBean>()

    /**
     * The list of [NEParticipantBean]s.
     *
     * @return live data
     */
    override val participants: LiveData<List<NEParticipantBean>>
        get() = participantList

    /**
     * The selected [NEParticipantBean].
     *
     * @return live data
     */
    override val selectedParticipant: LiveData<NEParticipantBean>
        get() = selectedParticipantData

    override val video: LiveData<VideoBean>
        get() = currentVideo

    override val description: String?
        get() = subtitle

    /**
     * Holds per-participant video lists from finished selectParticipant loads, and only non-empty
     * lists are stored. A cache hit stops a reselection from refetching and lets reload reuse the
     * full list instead of merging the default video.
     */
    private val videoListCache = HashMap<Long, List<VideoBean>>()

    private var refreshJob: Disposable? = null
    private var videoJob: Disposable? = null
    /**
     * Keeps one load handle per participant id, so deselectParticipant can target a single
     * participant. A new load for the same id overwrites the entry, and entries are never removed
     * here.
     */
    private val participantJobs = HashMap<Long, Disposable>()

    /**
     * Holds every subscription made in this class, so onCleared can dispose all of them in one
     * call.
     */
    private val disposables = EtCompositeDisposable(CompositeDisposable())

    init {
        // Until the first reload succeeds, the list holds only the participant derived from the
        // default video, and no video is current.
        participantList.setValue(listOf(eventPlayerRepository.toParticipant(defaultVideo)))
        currentVideo.setValue(null)
    }

    /**
     * Load initial participant list.
     */
    override fun reload() {
        // Hands the previous refresh handle to remove before replacing it. On the first call that
        // handle is still null.
        disposables.remove(refreshJob)
        refreshJob = eventPlayerRepository.loadParticipantsWithVideo().subscribeBy(
            onError = {
                logger.info("refreshParticipantList: ${it.message}")
            },
            onSuccess = { data ->
                val list = data.toMutableList()
                addDefaultParticipant(list)
                list.forEach { participant ->
                    val videos =
                        videoListCache[participant.id] ?: listOf(eventPlayerRepository.mergeVideo(participant, defaultVideo))
                    // A cached list takes priority over the merge. For example, if participant 7
                    // has 3 cached videos, a reload keeps all 3 instead of the single merged
                    // entry.
                    participant.videoList = videos
                }
                participantList.setValue(eventPlayerRepository.mapParticipants(list))
            })
            .apply {
                disposables.add(this)
            }
    }

    /**
     * Load video of [participant].
     * Select [participant] after loading data.
     */
    override fun selectParticipant(participant: NEParticipantBean) {
        // A cached id returns at once, so this call neither refetches nor sets selectedParticipant
        // again.
        if (videoListCache.containsKey(participant.id)) {
            return
        }

        // Clears any earlier load for this same participant from the composite before a new one is
        // tracked under its id.
        deselectParticipant(participant)

        eventPlayerRepository.loadVideosFor(participant.id).subscribeBy(
            onError = {
                logger.info("refreshVideoList: ${it.message}")
            },
            onSuccess = { videos ->
                val videoList = videos.toMutableList()
                addDefaultVideo(participant, videoList)
                if (videoList.isEmpty()) {
                    // An empty result leaves the cache, the participant and the selection
                    // untouched, so a later select tries again. The default video's own
                    // participant never reaches this branch, because addDefaultVideo gives it at
                    // least one video.
                    logger.info("refreshVideoList: response is empty")
                } else {
                    videoListCache[participant.id] = videoList
                    participant.videoList = videoList
                    selectedParticipantData.setValue(participant)
                }
            })
            .apply {
                disposables.add(this)
                // Stored under the participant id so deselectParticipant can find this handle.
                participantJobs[participant.id] = this
            }
    }

    /**
     * Load the video data [video].
     * Change current display video data after loading completely.
     */
    override fun selectVideo(video: VideoBean) {
        disposables.remove(videoJob)
        // Only the latest video request is kept in videoJob. An error clears the current video to
        // null and success replaces it, so observers of video must handle null.
        videoJob = eventPlayerRepository.loadVideo(video.id)
            .subscribeBy(
                onError = {
                    logger.info("refreshVideo: ${it.message}")
                    currentVideo.setValue(null)
                },
                onSuccess = {
                    currentVideo.setValue(it)
                })
            .apply {
                disposables.add(this)
            }
    }

    /**
     * Cancel load participant jobs.
     */
    override fun deselectParticipant(participant: NEParticipantBean) {
        // Looks the handle up by id. An id that was never loaded passes null to remove.
        disposables.remove(participantJobs[participant.id])
    }

    override fun onCleared() {
        // Disposing the composite cancels the refresh, the video request and every participant
        // load together.
        disposables.dispose()
        super.onCleared()
    }

    private fun addDefaultParticipant(list: MutableList<NEParticipantBean>) {
        // Appends the default video's participant only when it exists and no entry has the same
        // id. For example, ids [1, 2] with default participant 3 become [1, 2, 3], while default
        // participant 2 leaves [1, 2] unchanged.
        defaultVideo.participant?.let { participant ->
            list.firstOrNull { it.id == participant.id } ?: list.add(participant)
        }
    }

    /**
     * Adds the default video only to the list of the participant that owns it, and only when no
     * video with the same id is already there. For any other participant, or when the default
     * video has no participant, the list is left unchanged.
     */
    private fun addDefaultVideo(bean: NEParticipantBean, list: MutableList<VideoBean>) {
        val participantId = bean.id
        defaultVideo.participant?.let { participant ->
            if (participantId == participant.id) {
                list.firstOrNull { it.id == defaultVideo.id } ?: list.add(defaultVideo)
            }
        }
    }
}
