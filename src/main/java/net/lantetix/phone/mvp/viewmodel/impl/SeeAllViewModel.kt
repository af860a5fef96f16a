/*
 * Holds the state for a video listing screen: a video list fetched from the remote media API, a
 * subcategory list, and the ids of items already read, queried from the local have-read table.
 * Each load is an Rx subscription whose Disposable is kept in its own field, so starting a new
 * load disposes the previous one first, and onDestroy disposes all three. Video loads are gated by
 * loadState: while it holds 1, further loadVideos calls do nothing until the success or error
 * handler sets it to 2. Read ids are queried again on every onResume, and each LiveData is exposed
 * both through an interface property and through a get method returning the same mutable instance.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.database.bookmark.toIdList
import net.lantetix.phone.database.dao.HaveReadDao
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.api.BobutingApi
import net.lantetix.phone.mvp.model.api.MediaApi
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.ISeeAllViewModel
import net.lantetix.phone.util.SingleEventLiveData

/**
 *
 * 影音 viewModel
 *
 */

class SeeAllViewModel(
    application: Application,
    private val haveReadDao: HaveReadDao = ProviderRegistry.dataBase.haveReadDao(),
    private val boBuTingApiModel: MediaApi = BobutingApi(SeeAllViewModel::class.java.simpleName)
) : AndroidViewModel(application),
    ISeeAllViewModel {

    /**
     * One Disposable per load type, so that a video, subcategory or read-id load can be cancelled
     * without touching the others.
     */
    private var videoDisposable: Disposable? = null
    private var subcategoryDisposable: Disposable? = null
    private var haveReadDisposable: Disposable? = null

    private val videoListData = MutableLiveData<List<VideoBean>>()

    private val haveReadIds = MutableLiveData<List<Long>>()

    private var subcategoryListData = MutableLiveData<List<SubcategoryBean>>()

    // 1 while loading videos, 2 once the load has finished
    private val loadState = SingleEventLiveData<Int>()

    /**
     * Returns the same instance as getVideoData, so observers of either one see the same updates.
     */
    override val videoList: LiveData<List<VideoBean>> get() {
        return getVideoData()
    }

    override val readVideoIds: LiveData<List<Long>> get() {
        return haveReadIds
    }

    override val subcategories: LiveData<List<SubcategoryBean>> get() {
        return getSubcategoryData()
    }

    override val count: LiveData<Int> get() {
        return loadState
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so read marks set on another screen show up when the user comes
        // back here.
        loadHaveReadIds()
    }

    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
        videoDisposable?.dispose()
        subcategoryDisposable?.dispose()
        cancelHaveReadLoad()
    }

    fun getLoadState(): SingleEventLiveData<Int> {
        return loadState
    }

    fun getVideoData(): MutableLiveData<List<VideoBean>> {
        return videoListData
    }

    fun loadHaveReadIds() {
        // Disposes any query still in flight, so an older result cannot overwrite the newer one.
        cancelHaveReadLoad()
        haveReadDisposable = haveReadDao
            .queryByCidAndType(2, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    haveReadIds.value = it.toIdList()
                })
    }

    fun getHaveReadIdData(): MutableLiveData<List<Long>> {
        return haveReadIds
    }

    override fun loadVideos(url: String) {
        // A value of 1 means a load is already running, so a second call is ignored rather than
        // queued. Any other value, including the initial null and 2, starts a new load.
        if (loadState.value != 1) {
            videoDisposable?.dispose()
            // Set before subscribing, so a call made while the request is in flight hits the guard
            // above.
            loadState.value = 1
            videoDisposable = boBuTingApiModel.service.getVideoList(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error ->
                    handleError(error)
                }, onSuccess = {
                    handleVideos(it)
                })
        }
    }

    private fun cancelHaveReadLoad() {
        // The field is also cleared, so a later cancel does not dispose the same subscription a
        // second time.
        haveReadDisposable?.dispose()
        haveReadDisposable = null
    }

    private fun handleVideos(list: List<VideoBean>) {
        videoListData.value = list
        loadState.value = 2
    }

    private fun handleError(error: Throwable) {
        // On failure the list is set to null instead of keeping the old one, and the state still
        // goes to 2 so that loadVideos can run again.
        videoListData.value = null
        loadState.value = 2
    }

    fun getSubcategoryData(): MutableLiveData<List<SubcategoryBean>> {
        return subcategoryListData
    }

    override fun refreshVideos() {
        // Drops the previous subcategory request before starting a new one, so only the latest
        // response updates subcategoryListData.
        subcategoryDisposable?.dispose()
        subcategoryDisposable = boBuTingApiModel.service.getSubcategories()
            .subscribe { list ->
                subcategoryListData.value = list
            }
    }
}
