/*
 * Contract for a paged frame with a title: the view observes currentPage, which selectPage
 * changes, and errorEvent, and calls refresh to reload.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.util.SingleEventLiveData

interface IEventParticipantFrameViewModel : IBaseViewModel {
    val title: String?
    val currentPage: MutableLiveData<Int>
    val errorEvent: SingleEventLiveData<Unit>

    fun selectPage(position: Int)
    fun refresh()
}
