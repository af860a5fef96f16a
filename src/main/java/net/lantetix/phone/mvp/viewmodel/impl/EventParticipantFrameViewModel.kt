/*
 * Holds the state for one participant tab. It publishes the selected page index and a one-shot
 * refresh signal through LiveData, and returns the tab name given at construction as the title.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.mvp.viewmodel.IEventParticipantFrameViewModel
import net.lantetix.phone.util.SingleEventLiveData

class EventParticipantFrameViewModel(application: Application, private val tabName: String?) : AndroidViewModel(application), IEventParticipantFrameViewModel {

    private val currentPageLiveData = MutableLiveData<Int>()
    private val refreshEvent = SingleEventLiveData<Unit>()

    /**
     * The page is stored as given, with no range check.
     */
    override fun selectPage(page: Int) {
        currentPageLiveData.value = page
    }

    override val currentPage: MutableLiveData<Int> get() = currentPageLiveData

    override val errorEvent: SingleEventLiveData<Unit> get() = refreshEvent

    /**
     * Returns the tab name passed at construction, which may be null.
     */
    override val title: String? get() = tabName

    override fun refresh() {
        // This only calls clear on the event object and does not load any data itself.
        refreshEvent.clear()
    }
}
