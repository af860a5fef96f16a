package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

/**
 * 候選人清單
 */
interface IEventParticipantViewModel : IBaseViewModel, CountViewModel {
    val participants: LiveData<List<NEParticipantBean>>
    val tabName: String?

    /**
     * Results arrive through participants; tabName is the tab name the view model was given.
     */
    fun loadParticipants()
}
