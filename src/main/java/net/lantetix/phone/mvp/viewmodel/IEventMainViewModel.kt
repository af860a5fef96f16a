package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.RealTimeBean
import net.lantetix.phone.mvp.data.bean.VoteState

/**
 * Loaders return nothing; each publishes its result through the matching LiveData property.
 */
interface IEventMainViewModel : IBaseViewModel, CountViewModel {
    /**
     * Numeric id; the list view models for events take their event id as a String.
     */
    val eventId: Long
    val eventInfo: LiveData<NEInfoBean>
    val isLive: LiveData<Boolean>

    /**
     * Indicates the state of the event.
     */
    val eventStatus: LiveData<VoteState>

    /**
     * Indicates to the UI that the latest unread number has been updated to have this value.
     */
    val unreadCount: LiveData<Int>

    /**
     * Indicates to the UI that the message should be shown.
     */
    val showMessage: LiveData<Unit>

    /**
     * Indicates to show realtime news
     */
    val realTimeNews: LiveData<List<RealTimeBean>>

    /**
     * Indicates to show live info
     */
    val liveInfo: LiveData<NELiveInfoBean>

    /**
     * Loads the information described by eventId.
     */
    fun loadEventInfo()

    /**
     * Loads all participants of the described eventId.
     */
    fun loadParticipants()

    /**
     * Loads all realtime news
     */
    fun loadRealTimeNews()

    /**
     * Loads all live news
     */
    fun loadLiveInfo()

    /**
     * Filters the given participants.
     *
     * @param items
     * The list of participants to filter against.
     *
     * @return
     * A fitered list of items.
     */
    fun filterParticipants(items: List<NEParticipantBean>): List<NEParticipantBean>

    /**
     * Selects the target participant and performs corresponding action.
     *
     * @param participant
     * The target participant.
     */
    fun selectParticipant(participant: NEParticipantBean)

    /**
     * Refreshes.
     */

    fun refresh()
}
