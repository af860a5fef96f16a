package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.MutableLiveData
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.mvp.data.bean.BookmarkItemBean

/**
 * View Model that indicates a bookmarks view.
 */
interface IBookmarkViewModel : IBaseViewModel, CountViewModel {
    /**
     * The bookmark items.
     */
    val bookmarks: MutableLiveData<List<BookmarkItemBean>?>

    /**
     * Observe for this to prompt a toast message to screen.
     */
    val toastMessage: LiveDataBinder<String>

    /**
     * Observe for this to prompt navigation action.
     */
    val navigateEvent: LiveDataBinder<Unit>

    /**
     * Observe for this to to prompt login action.
     */
    val loginEvent: LiveDataBinder<Unit>

    /**
     * Reloads the bookmark list; results arrive through the observable items, not a return value.
     */
    fun refresh()
    fun deleteBookmarks(id: String, ids: List<Long>)
}
