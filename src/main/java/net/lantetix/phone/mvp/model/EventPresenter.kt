/*
 * Connects three event view models to an optional VoteView through LiveData observers tied to one
 * LifecycleOwner. bindObservers must run before anything reaches the view: each vote observer
 * re-reads the other LiveData values (the `to` field of eventStatus, voteInfo, unreadCount) when
 * it fires, so whichever of them changes, the view receives the latest combination. The count
 * LiveData of each view model feeds showVoteError. The refresh and selection overrides only
 * forward to a view model, whose results come back through these observers.
 */
package net.lantetix.phone.mvp.model

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.view.VoteView
import net.lantetix.phone.mvp.viewmodel.IEventBookmarkViewModel
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.IEventParticipantViewModel

class EventPresenter(logTag: String,
                     private val eventMainViewModel: IEventMainViewModel,
                     private val eventParticipantViewModel: IEventParticipantViewModel,
                     private val eventBookMarkViewModel: IEventBookmarkViewModel,
                     private val view: VoteView?,
                     private val lifeCycleOwner: LifecycleOwner): BaseModel(logTag), LiveParticipantsHelper {
    
    /**
     * Values read with .value inside an observer may not be set yet, so the view can receive null
     * status, voteInfo or count.
     */
    override fun bindObservers() {
        eventMainViewModel.eventInfo.observe(lifeCycleOwner, Observer {
            val voteInfo = it?.voteInfo
            val status = eventMainViewModel.eventStatus.value?.to
            view?.showVoteInfo(status, voteInfo)
        })

        // The unreadCount value is passed to showVoteResult as its second argument, next to the
        // current status and voteInfo.
        eventMainViewModel.unreadCount.observe(lifeCycleOwner, Observer {
            val status = eventMainViewModel.eventStatus.value?.to
            val voteInfo = eventMainViewModel.eventInfo.value?.voteInfo
            view?.showVoteResult(status, it, voteInfo)
        })

        // A status change redraws the result with the stored unreadCount, giving the view the same
        // call shape as the unreadCount observer.
        eventMainViewModel.eventStatus.observe(lifeCycleOwner, Observer {

            val voteInfo = eventMainViewModel.eventInfo.value?.voteInfo
            val size = eventMainViewModel.unreadCount.value
            view?.showVoteResult(it?.to, size, voteInfo)
        })

        // A null count makes no view call; any non-null value goes to showVoteError.
        eventMainViewModel.count.observe(lifeCycleOwner, Observer {
            if (it == null) {
                DirectBlockRunner()
            } else {
                view?.showVoteError(it)
                NoopBlockRunner()
            }
        })

        // A null participant list makes no view call; a non-null list is shown together with the
        // current status and voteInfo.
        eventParticipantViewModel.participants.observe(lifeCycleOwner, Observer {
            val status = eventMainViewModel.eventStatus.value?.to
            val voteInfo = eventMainViewModel.eventInfo.value?.voteInfo
            if (it == null) {
                DirectBlockRunner()
            } else {
                view?.showParticipants(it, status, voteInfo)
                NoopBlockRunner()
            }
        })

        eventParticipantViewModel.count.observe(lifeCycleOwner, Observer {
            if (it == null) {
                DirectBlockRunner()
            } else {
                view?.showVoteError(it)
                NoopBlockRunner()
            }
        })

        // Bookmarked participants are shown through showVoteRanking, with the same null handling
        // as the participant list.
        eventBookMarkViewModel.bookmarkedParticipants.observe(lifeCycleOwner, Observer {
            val status = eventMainViewModel.eventStatus.value?.to
            val voteInfo = eventMainViewModel.eventInfo.value?.voteInfo
            if (it == null) {
                DirectBlockRunner()
            } else {
                view?.showVoteRanking(it, status, voteInfo)
                NoopBlockRunner()
            }
        })

        eventBookMarkViewModel.count.observe(lifeCycleOwner, Observer {
            if (it == null) {
                DirectBlockRunner()
            } else {
                view?.showVoteError(it)
                NoopBlockRunner()
            }
        })

        // The view models are added as lifecycle observers after the LiveData observers are
        // attached, so they receive the owner's lifecycle events from then on.
        lifeCycleOwner.lifecycle.addObserver(eventMainViewModel)
        lifeCycleOwner.lifecycle.addObserver(eventParticipantViewModel)
        lifeCycleOwner.lifecycle.addObserver(eventBookMarkViewModel)
    }

    /**
     * removeObservers drops every observer on each LiveData that is bound to lifeCycleOwner,
     * including any added elsewhere with the same owner.
     */
    override fun unbindObservers() {
        eventMainViewModel.eventInfo.removeObservers(lifeCycleOwner)
        eventMainViewModel.unreadCount.removeObservers(lifeCycleOwner)
        eventMainViewModel.eventStatus.removeObservers(lifeCycleOwner)
        eventMainViewModel.count.removeObservers(lifeCycleOwner)

        eventParticipantViewModel.participants.removeObservers(lifeCycleOwner)
        eventParticipantViewModel.count.removeObservers(lifeCycleOwner)

        eventBookMarkViewModel.bookmarkedParticipants.removeObservers(lifeCycleOwner)
        eventBookMarkViewModel.count.removeObservers(lifeCycleOwner)

        // XXX: Not remove LifecycleObserver here
    }

    /**
     * Selection goes to the main view model, not the participant view model.
     */
    override fun addParticipant(participant: NEParticipantBean) {
        eventMainViewModel.selectParticipant(participant)
    }

    override fun filterParticipants(participants: List<NEParticipantBean>): List<NEParticipantBean> {
        return eventMainViewModel.filterParticipants(participants)
    }

    override fun refreshEvent() {
        eventMainViewModel.loadRealTimeNews()
    }

    override fun refreshParticipants() {
        eventParticipantViewModel.loadParticipants()
    }

    override fun refreshBookmarks() {
        eventBookMarkViewModel.loadBookmarks()
    }

    /**
     * Paging calls refresh on the main view model rather than a separate page loader.
     */
    override fun loadNextPage() {
        eventMainViewModel.refresh()
    }

}
