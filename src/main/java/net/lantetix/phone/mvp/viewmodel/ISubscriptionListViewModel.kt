/*
 * Contract for a subcategory list screen: the list itself is observed as LiveData, while errors,
 * messages, counts, picked subcategories and channel requests arrive through LiveDataBinder
 * events. Selection changes go in through selectSubcategory and deselectSubcategory. The six
 * lifecycle overrides each carry the matching Lifecycle.Event annotation and forward straight to
 * IBaseViewModel.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.OnLifecycleEvent
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.util.LiveDataBinder

interface ISubscriptionListViewModel : IBaseViewModel {

    val errorEvent: LiveDataBinder<String>

    val messageEvent: LiveDataBinder<String>

    val subcategories: LiveData<List<SubcategoryBean>>

    val countEvent: LiveDataBinder<Int>

    val subcategoryEvent: LiveDataBinder<SubcategoryBean>

    val channelEvent: LiveDataBinder<RequestActionBean>

    fun deselectSubcategory(subcategory: SubcategoryBean)

    fun selectSubcategory(subcategory: SubcategoryBean)

    /**
     * Kotlin accepts super.onCreate() here only because IBaseViewModel gives this member a default
     * body, so runtime behaviour stays exactly the base's.
     */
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
