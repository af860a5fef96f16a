package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.mvp.viewmodel.IEventParticipantFrameViewModel
import net.lantetix.phone.util.SingleEventLiveData

class EventParticipantFrameViewModel(application: Application, private val serial: String?) : AndroidViewModel(application), IEventParticipantFrameViewModel {

    private val countLiveData = MutableLiveData<Int>()
    private val refreshEvent = SingleEventLiveData<Unit>()

    override fun selectPage(page: Int) {
        // Stores the page number as given, with no range check.
        countLiveData.value = page
    }

    override val currentPage: MutableLiveData<Int> get() = countLiveData

    override val errorEvent: SingleEventLiveData<Unit> get() = refreshEvent

    /**
     * Returns the serial passed at construction, which may be null.
     */
    override val title: String? get() = serial

    override fun refresh() {
        // Only resets the event exposed as errorEvent.
        refreshEvent.clear()
    }
}
