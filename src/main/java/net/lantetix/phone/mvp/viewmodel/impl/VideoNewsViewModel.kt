/*
 * Exposes one video news channel to the UI as LiveData, fed by a SubcategorySource repository.
 * refresh starts two independent loads, the channel's items and the subcategory list, on the io
 * scheduler and delivers results on the main thread; selectChannel then loads the video of one
 * listed item and reports the play state to the registered listener. Every subscription goes into
 * one CompositeDisposable that onDestroy clears.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.contract.SubcategorySource
import net.lantetix.phone.mvp.contract.WeatherSource
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.repository.VideoNewsRepository
import net.lantetix.phone.mvp.viewmodel.IVideoNewsViewModel

/**
 * 影音新聞 ViewModel. Holds the channel and the pager position it was created for; weather is
 * given only for a focus tab of the current user. The list is the channel's news items; selecting
 * one loads its video.
 */
class VideoNewsViewModel(
    application: Application,
    override val channel: SingleChannelBean,
    val position: Int,
    val rootId: Int,
    val viewPagerId: Int,
    val weather: WeatherSource?,
    private val repository: SubcategorySource = VideoNewsRepository(VideoNewsViewModel::class.java.simpleName)
) : AndroidViewModel(application), IVideoNewsViewModel {

    /**
     * Cleared rather than disposed in onDestroy, so later add calls still subscribe instead of
     * being cancelled at once.
     */
    private val disposables = CompositeDisposable()
    private val itemsData = MutableLiveData<List<AdapterDataItem>>()
    private val videoData = MutableLiveData<VideoBean>()
    private val subcategoriesData = MutableLiveData<List<SubcategoryBean>>()
    private val loadingData = MutableLiveData<Boolean>()
    private val countData = MutableLiveData<Int>()
    /**
     * Called after a selected video arrives, with the new play state and that item's index; while
     * null, nobody is told.
     */
    private var playStateListener: ((playing: Boolean, index: Int) -> Unit)? = null
    /**
     * Copied into isPlaying only when a selected video loads, so a change affects later
     * selections, not the current one.
     */
    private var autoPlay = false

    override val items: LiveData<List<AdapterDataItem>> get() = itemsData
    override val video: LiveData<VideoBean> get() = videoData
    override val subcategories: LiveData<List<SubcategoryBean>> get() = subcategoriesData
    override val loading: LiveData<Boolean> get() = loadingData
    override val count: LiveData<Int> get() = countData
    /**
     * 0 before the first load and after a failed refresh, which sets an empty list.
     */
    override val totalCount: Int get() = itemsData.value?.size ?: 0
    /**
     * Stays -1 until selectChannel finds a video item.
     */
    override var currentIndex: Int = -1
        private set
    override var isPlaying: Boolean = false
        private set

    override fun refresh() {
        // A refresh while one is loading returns at once; doFinally clears the flag on success and
        // on error.
        if (loadingData.value == true) return
        setLoading(true)
        // On error the items become empty but count keeps its previous value.
        disposables.add(repository.loadSubcategoryItems(channel.id.toInt(), channel.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { setLoading(false) }
                .subscribeBy(onError = { itemsData.value = emptyList() }, onSuccess = {
                    itemsData.value = it
                    countData.value = it.size
                }))
        // Runs alongside the item load and does not touch the loading flag; errors are dropped and
        // subcategories keep their last value.
        disposables.add(repository.loadSubcategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {}, onSuccess = { subcategoriesData.value = it }))
    }

    /**
     * A missing alias throws NoSuchElementException carrying the alias instead of returning null.
     */
    override fun findSubcategory(aliasName: String): SubcategoryBean =
            repository.getSubcategoryByName(aliasName) ?: throw NoSuchElementException(aliasName)

    override fun selectChannel(position: Int) {
        // An unloaded list, an index out of range or a non-VideoBean item returns without changing
        // currentIndex.
        val bean = itemsData.value?.getOrNull(position)?.getBean<Any>() as? VideoBean ?: return
        // Set before the request, so a later selection marks this response as stale.
        currentIndex = position
        // Selecting 2 then 5 quickly: if item 2's video arrives last, currentIndex is 5 and it is
        // dropped. Errors are dropped too, leaving video unchanged.
        disposables.add(repository.loadSubcategoryVideo(bean.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {}, onSuccess = {
                    if (currentIndex != position) return@subscribeBy
                    videoData.value = it
                    isPlaying = autoPlay
                    playStateListener?.invoke(isPlaying, position)
                }))
    }

    override fun setPlayStateListener(playStateListener: (playing: Boolean, index: Int) -> Unit) {
        this.playStateListener = playStateListener
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    override fun setLoading(loading: Boolean) {
        loadingData.value = loading
    }

    override fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    override fun onDestroy(source: LifecycleOwner) {
        disposables.clear()
    }
}
