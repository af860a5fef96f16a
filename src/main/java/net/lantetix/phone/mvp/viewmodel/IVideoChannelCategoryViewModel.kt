/*
 * Contract for a channel category screen that also carries a count: categories, subcategories,
 * selected categories, a position and an id list are observed as LiveData, while errors, messages
 * and picked items arrive as LiveDataBinder events. Subcategory selection, loadMore, refresh and
 * retry are the calls going in. Each of the six lifecycle overrides is tagged with its
 * Lifecycle.Event and only forwards to IBaseViewModel.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.OnLifecycleEvent
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.util.LiveDataBinder

interface IVideoChannelCategoryViewModel : IBaseViewModel, CountViewModel {

    val errorEvent: LiveDataBinder<String>

    val messageEvent: LiveDataBinder<String>

    val categories: LiveData<List<VideoChannelCategoryBean>>

    val subcategories: LiveData<List<SubcategoryBean>>

    val categoryEvent: LiveDataBinder<VideoChannelCategoryBean>

    val subcategoryEvent: LiveDataBinder<SubcategoryBean>

    val channelEvent: LiveDataBinder<RequestActionBean>

    fun deselectSubcategory(subcategory: SubcategoryBean)

    fun selectSubcategory(subcategory: SubcategoryBean)

    fun loadMore()

    fun refresh()

    fun retry()

    /**
     * Nullable, so a caller must handle a missing title.
     */
    val title: String?

    val selectedCategories: LiveData<List<VideoChannelCategoryBean>>

    val position: LiveData<Int>

    val ids: LiveData<List<Long>>

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }
}
