/*
 * Drives an event screen. It loads the event's info and publishes it, along with a vote state, a
 * rank number from the vote repository and real-time items, through LiveData, and it submits votes
 * for a chosen participant. Each Rx request keeps its own Disposable, which is disposed before a
 * replacement starts and in onCleared. The vote calls read voteInfo from the loaded event info, so
 * they pass null until loadRealTimeNews succeeds. Live-info polling starts in onResume, stops in
 * onPause and reschedules itself through a Handler at the next session start or end.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.analytics.LogManager
import net.lantetix.phone.mvp.contract.NeInfoSource
import net.lantetix.phone.mvp.contract.NeVoteSource
import net.lantetix.phone.mvp.repository.EventMainRepository
import net.lantetix.phone.mvp.repository.EventVoteRepository
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.RealTimeBean
import net.lantetix.phone.mvp.data.bean.VoteState
import net.lantetix.phone.mvp.model.api.RealTimeApi
import net.lantetix.phone.mvp.model.api.RealTimeModel
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.util.SingleEventLiveData

/**
 * The three data sources default to real implementations tagged with this class name, and any of
 * them can be replaced through the constructor.
 */
class EventMainViewModel(
        application: Application, override val eventId: Long,
        private val realTimeApiModel: RealTimeApi = RealTimeModel(EventMainViewModel::class.java.simpleName),
        private val repository: NeInfoSource = EventMainRepository(EventMainViewModel::class.java.simpleName, eventId),
        private val eventVoteRepository: NeVoteSource = EventVoteRepository(EventMainViewModel::class.java.simpleName, eventId)
) : AndroidViewModel(application), IEventMainViewModel {

    private var eventInfoDisposable: Disposable? = null
    private var voteDisposable: Disposable? = null
    private var syncVoteDisposable: Disposable? = null
    private var realTimeDisposable: Disposable? = null
    private var liveInfoDisposable: Disposable? = null

    /**
     * The last participant passed to selectParticipant, kept so that loadEventInfo can repeat the
     * vote after re-syncing the vote status.
     */
    private var selectedParticipant: NEParticipantBean? = null

    private val logger = LogManager.createTagLogger(javaClass.simpleName)

    private val eventInfoLiveData = MutableLiveData<NEInfoBean>()
    private val voteStateLiveData = MutableLiveData<VoteState>()
    private val availableVotesLiveData = SingleEventLiveData<Int>()
    private val realTimeLiveData = MutableLiveData<List<RealTimeBean>>()
    private val liveInfoLiveData = MutableLiveData<NELiveInfoBean>()
    // 1: event info loading, 2: event info loaded
    private val eventStateLiveData = MutableLiveData<Int>()
    private val loginRequestEvent = SingleEventLiveData<Unit>()
    private val voteProgressEvent = SingleEventLiveData<Boolean>()

    override val eventInfo: MutableLiveData<NEInfoBean> get() = eventInfoLiveData
    override val eventStatus: MutableLiveData<VoteState> get() = voteStateLiveData
    override val unreadCount: SingleEventLiveData<Int> get() = availableVotesLiveData
    override val showMessage: SingleEventLiveData<Unit> get() = loginRequestEvent
    override val isLive: SingleEventLiveData<Boolean> get() = voteProgressEvent
    override val realTimeNews: MutableLiveData<List<RealTimeBean>> get() = realTimeLiveData
    override val liveInfo: MutableLiveData<NELiveInfoBean> get() = liveInfoLiveData
    override val count: MutableLiveData<Int> get() = eventStateLiveData

    /**
     * All five subscriptions and any pending live-info refresh are cancelled, so no callback
     * writes LiveData after the ViewModel is gone.
     */
    override fun onCleared() {
        eventInfoDisposable?.dispose()
        voteDisposable?.dispose()
        syncVoteDisposable?.dispose()
        realTimeDisposable?.dispose()
        liveInfoDisposable?.dispose()
        mainHandler.removeCallbacks(liveInfoRefresher)
    }

    override fun loadRealTimeNews() {
        // A value of 1 means a load is already running, so repeated calls are ignored until the
        // success or error handler sets the value to 2.
        if (eventStateLiveData.value != 1) {
            eventInfoDisposable?.dispose()
            eventStateLiveData.value = 1
            // The request runs on the io scheduler, and its result is handled on the main thread,
            // where LiveData values may be set directly.
            eventInfoDisposable = repository.loadNeInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = ::handleEventInfoError, onSuccess = ::handleEventInfoSuccess)
        }
    }

    override fun onResume() {
        super.onResume()
        startLiveInfoPolling()
    }

    override fun onPause() {
        super.onPause()
        // Polling is stopped while the screen is paused, and both the in-flight request and the
        // scheduled rerun are cancelled.
        liveInfoDisposable?.dispose()
        mainHandler.removeCallbacks(liveInfoRefresher)
    }

    override fun refresh() {
        // While event info is loading, this does nothing, because handleEventInfoSuccess will
        // compute the same values once the data arrives.
        if (eventStateLiveData.value != 1) {
            syncAvailableVotesFromLocal()
            eventVoteRepository.getVoteCount(eventInfoLiveData.value?.voteInfo).let { voteCount ->
                setVoteState(voteCount)
            }
        }
    }

    /**
     * The participant is stored before the login check, so a later loadEventInfo can replay the
     * choice even if this attempt did not vote.
     */
    override fun selectParticipant(participant: NEParticipantBean) {
        selectedParticipant = participant
        logger.debug("[onVoteClick] isLogin: ${ProviderRegistry.memberX.isLoggedIn}, ${participant.title}")
        if (ProviderRegistry.memberX.isLoggedIn) {
            voteWithParticipant(participant)
        } else {
            loginRequestEvent.clear()
        }
    }

    private fun voteWithParticipant(participant: NEParticipantBean) {
        // Only one vote can be in flight at a time, and further calls are dropped until the
        // previous one completes or fails.
        if (voteDisposable == null || voteDisposable!!.isDisposed) {
            voteDisposable = eventVoteRepository.vote(eventInfoLiveData.value?.voteInfo, participant)
                    .subscribeBy(onError = { error ->
                        logger.warn("[voteWithParticipant] error -> $error")
                        voteProgressEvent.value = false
                    }, onComplete = {
                        syncAvailableVotesFromLocal()
                        voteProgressEvent.value = true
                    })
        }
    }

    /**
     * This re-fetches the vote status and then calls selectParticipant again with the stored
     * choice on success or on failure. If nothing was selected, it only cancels the previous sync.
     */
    override fun loadEventInfo() {
        syncVoteDisposable?.dispose()
        logger.debug("[syncRecordToVote] $selectedParticipant")
        selectedParticipant?.let { lastSelect ->
            syncVoteDisposable = eventVoteRepository.loadVoteStatus(eventInfoLiveData.value?.voteInfo)
                    .subscribeBy(onError = { error ->
                        logger.warn("[syncRecordToVote] $error")
                        selectParticipant(lastSelect)
                    }, onComplete = {
                        syncAvailableVotesFromLocal()
                        selectParticipant(lastSelect)
                    })
        }
    }

    override fun filterParticipants(list: List<NEParticipantBean>): List<NEParticipantBean> {
        return eventVoteRepository.filterVoted(eventInfoLiveData.value?.voteInfo, list)
    }

    override fun loadParticipants() {
        syncVoteDisposable?.dispose()
        // voteInfo can be null here, and it is passed on unchanged. Success and failure both end
        // by refreshing the local rank.
        eventInfoLiveData.value?.voteInfo.let { voteInfo ->
            logger.debug("[syncVoteRecord] voteInfo: ${voteInfo != null}")
            syncVoteDisposable = eventVoteRepository.loadVoteStatus(voteInfo)
                    .subscribeBy(onError = { error ->
                        logger.warn("[syncVoteFromServer] $error")
                        syncAvailableVotesFromLocal()
                    }, onComplete = ::syncAvailableVotesFromLocal)
        }
    }

    override fun loadLiveInfo() {
        realTimeDisposable?.dispose()
        realTimeDisposable = realTimeApiModel.fetchRealTimeItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error ->
                    logger.error("[requestRealTime]: ${error.message}")
                    realTimeLiveData.value = null
                }, onSuccess = { realTimeLiveData.value = it })
    }

    /**
     * Called from onResume and again by liveInfoRefresher. Each call replaces the previous
     * request, and handleLiveInfoList cancels any pending rerun first, so at most one rerun is
     * ever queued.
     */
    fun startLiveInfoPolling() {
        liveInfoDisposable?.dispose()
        liveInfoDisposable = repository.loadLiveInfo().subscribeBy(onError = {
            handleLiveInfoList(null)
        }, onSuccess = { list ->
            handleLiveInfoList(list)
        })
    }

    private fun handleEventInfoSuccess(data: NEInfoBean) {
        logger.debug("[handleEventInfoSuccess]: $data")
        // The info is stored first because the next two calls read voteInfo from
        // eventInfoLiveData. Setting the state to 2 last reopens loadRealTimeNews and refresh.
        eventInfoLiveData.value = data
        syncAvailableVotesFromLocal()
        setVoteState(eventVoteRepository.getVoteCount(data.voteInfo))
        eventStateLiveData.value = 2
    }

    private fun handleEventInfoError(e: Throwable) {
        logger.error("[handleEventInfoError]: ${e.message}")
        // The vote state is still updated, using a count computed for null voteInfo, and the
        // loading flag is cleared so that another load can be attempted.
        eventInfoLiveData.value = null
        setVoteState(eventVoteRepository.getVoteCount(null))
        eventStateLiveData.value = 2
    }

    private fun setVoteState(newVoteState: Int) {
        // The previous target becomes the new starting point, so the first update has from = null.
        // For example, a sequence of 3 then 5 gives (null→3) and then (3→5).
        val oldState = voteStateLiveData.value?.to
        logger.debug("[setVoteState] from ${voteStateLiveData.value} to $newVoteState")
        voteStateLiveData.value = VoteState(from = oldState, to = newVoteState)
    }

    private fun syncAvailableVotesFromLocal() {
        eventInfoLiveData.value?.voteInfo.let { voteInfo ->
            val rank = eventVoteRepository.getVoteRank(voteInfo)
            // The value is written only when the rank changed, so SingleEventLiveData observers
            // are not triggered by an unchanged number.
            if (availableVotesLiveData.value != rank) {
                logger.debug("[syncAvailableVotesFromLocal] ${availableVotesLiveData.value} to $rank")
                availableVotesLiveData.value = rank
            }
        }
    }

    private val liveInfoRefresher = Runnable {
        startLiveInfoPolling()
    }
    /**
     * Handler() binds to the looper of the thread that constructs this ViewModel, and the
     * refresher runs on that thread.
     */
    private val mainHandler = Handler()

    private fun handleLiveInfoList(list: List<NELiveInfoBean>?) {
        // Any earlier scheduled rerun is dropped, so each response decides the single next
        // refresh.
        mainHandler.removeCallbacks(liveInfoRefresher)
        if (list != null && list.isNotEmpty()) {
            val now = DateTimeHelper.nowMillis()
            var closeLive: NELiveInfoBean? = null
            var refreshTimeMillis = 0L
            // The loop picks the first entry whose window contains now, or else the first entry
            // that has not started yet, and skips sessions that have ended. With now=1000 and the
            // list [(0,500),(900,1200)], the current entry is (900,1200) and the refresh is at
            // 1200. With [(1500,2000)], the current entry is null and the refresh is at 1500.
            for (liveInfo in list) {
                if (liveInfo.startTime <= now && liveInfo.endTime > now) {
                    closeLive = liveInfo
                    refreshTimeMillis = liveInfo.endTime
                    break
                } else if (liveInfo.startTime > now) {
                    refreshTimeMillis = liveInfo.startTime
                    break
                }
            }
            // If every session has already ended, the result is null and refreshTimeMillis stays
            // 0, so no rerun is scheduled.
            liveInfoLiveData.value = closeLive
            scheduleLiveRefresh(refreshTimeMillis)
        } else {
            liveInfoLiveData.value = null
        }
    }

    private fun scheduleLiveRefresh(refreshTime: Long) {
        val now = DateTimeHelper.nowMillis()
        // Times that are not in the future schedule nothing. For example, refreshTime 1500 at now
        // 1000 posts the refresher with a 500 ms delay.
        if (refreshTime > now) {
            mainHandler.postDelayed(liveInfoRefresher, refreshTime - now)
        }
    }

}
