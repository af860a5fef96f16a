package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.NEParticipantBean

/**
 * 書籤清單
 */
interface IEventBookmarkViewModel : IBaseViewModel, CountViewModel {
    val bookmarkedParticipants: LiveData<List<NEParticipantBean>>
    /**
     * The tab name the view model was given.
     */
    val tabName: String?
    val bookmarkStatus: LiveData<Unit>

    fun loadBookmarks()
}
