package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.data.bean.NEParticipantBean

/**
 * Drives the participant, vote and bookmark parts of a live event for the live player.
 */
interface LiveParticipantsHelper {

    /**
     * Starts forwarding the event data to the view; [unbindObservers] stops it.
     */
    fun bindObservers()

    fun unbindObservers()

    fun addParticipant(participant: NEParticipantBean)

    fun filterParticipants(participants: List<NEParticipantBean>): List<NEParticipantBean>

    fun refreshEvent()

    fun refreshParticipants()

    fun refreshBookmarks()

    fun loadNextPage()
}
