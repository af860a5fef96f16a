package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

/**
 * 候選人清單
 */
interface IEventParticipantViewModel : IBaseViewModel, CountViewModel {
    val participants: LiveData<List<NEParticipantBean>>
    val eventId: String?

    /**
     * Results arrive through participants; eventId is a String here, unlike the main view model.
     */
    fun loadParticipants()
}
