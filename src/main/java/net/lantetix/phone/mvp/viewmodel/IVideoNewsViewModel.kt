/*
 * Contract for a video news screen that also carries a count: the current video, subcategories,
 * loading flag and adapter items are observed as LiveData, while totalCount, currentIndex,
 * isPlaying and channel are plain values read on demand. Playback changes are reported to the
 * callback given to setPlayStateListener, as a playing flag plus an index. The lifecycle
 * overrides, each tagged with its event, only forward to IBaseViewModel's defaults.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.OnLifecycleEvent
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.modules.adapter.AdapterDataItem

/** 影音新聞 ViewModel */
interface IVideoNewsViewModel : IBaseViewModel, CountViewModel {

    val video: LiveData<VideoBean>

    val totalCount: Int

    val subcategories: LiveData<List<SubcategoryBean>>

    val currentIndex: Int

    /**
     * The return type is non-null, so a failed lookup by alias cannot be signalled by returning
     * null.
     */
    fun findSubcategory(aliasName: String): SubcategoryBean

    fun selectChannel(position: Int)

    /**
     * The callback receives whether playback is running and an Int index, in that order.
     */
    fun setPlayStateListener(playStateListener: (playing: Boolean, index: Int) -> Unit)

    fun setLoading(loading: Boolean)

    fun refresh()

    val isPlaying: Boolean

    val loading: LiveData<Boolean>

    fun setAutoPlay(autoPlay: Boolean)

    val channel: SingleChannelBean

    val items: LiveData<List<AdapterDataItem>>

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
