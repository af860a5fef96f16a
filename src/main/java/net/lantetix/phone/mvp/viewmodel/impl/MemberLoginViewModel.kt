/*
 * Backs a member login screen: it keeps the chosen region, sends the login request, loads region
 * codes for a picker, and counts a logged-in member's bookmarks before telling the screen to
 * finish. Each request runs on the io scheduler and delivers its result on the main thread, where
 * it is written into LiveData. loadingState is 0 at start, 1 while a login, region list load or
 * bookmark load is running, and 2 when it ends. Region and login subscriptions go through
 * compositeDisposable, while the bookmark subscription is held on its own; onCleared releases
 * both.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.helper.EtCompositeDisposable
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.contract.RegionSource
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.repository.RegionCodeRepository
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.data.bean.MemberXLoginBean
import net.lantetix.phone.mvp.data.bean.RegionCodeBean
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.IMemberLoginViewModel
import net.lantetix.phone.util.SingleEventLiveData
import net.lantetix.phone.util.Logger.logWarn

/**
 * Implements [IMemberLoginViewModel] by a [android.arch.lifecycle.ViewModel]
 */
class MemberLoginViewModel(
        application: Application,
        private val memberXService: IEtMemberX = ProviderRegistry.memberX,
        private val preference: IEtPreference = ProviderRegistry.preference,
        private val memberXRepository: MemberRepo = MemberRepository(
                TAG,
                memberX = memberXService
        ),
        private val regionCodeRepository: RegionSource = RegionCodeRepository(TAG),
        private val bookmarkRepository: MemberBookmarkSource = BookmarkPresenter(TAG)
) : AndroidViewModel(application), IMemberLoginViewModel {
    /**
     * Latest subscription of each request kind; a new request replaces the old value, so the
     * earlier one is passed to remove before a new one is added.
     */
    private var regionCodeDisposable: Disposable? = null
    private var loginDisposable: Disposable? = null
    private var bookmarkDisposable: Disposable? = null

    // 0: idle, 1: loading, 2: complete
    private val loadingState = MutableLiveData<Int>()
    /**
     * Written only by a successful login, on the main thread.
     */
    override val loginResult: MutableLiveData<MemberXLoginBean> = MutableLiveData()
    /**
     * Filled by submitLogin, either from the repository's cached codes or after a load.
     */
    private val regionCodeList = SingleEventLiveData<List<RegionCodeBean>>()
    override val selectedRegion = MutableLiveData<RegionCodeBean>()
    override val loginError = SingleEventLiveData<Throwable>()
    /**
     * Only ever set to true, by emitFinishEvent.
     */
    private val finishEvent = SingleEventLiveData<Boolean>()

    /**
     * Holds the region and login subscriptions, which onCleared clears together.
     */
    private val compositeDisposable = EtCompositeDisposable(CompositeDisposable())

    /**
     * The default region is selected here, so login has a region even if the picker is never used.
     */
    init {
        loadingState.value = 0
        setSelectedRegion(regionCodeRepository.getDefaultRegion())
    }

    override val regionList: SingleEventLiveData<List<RegionCodeBean>> get() = regionCodeList

    /**
     * Exposes loadingState, so observers see 0, 1 or 2.
     */
    override val count: MutableLiveData<Int> get() = loadingState

    /**
     * Exposes finishEvent, so observers of loginLoading receive the finish signal from clearInput.
     */
    override val loginLoading: SingleEventLiveData<Boolean> get() = finishEvent

    /**
     * Submit login query
     */
    override fun login(emailOrNumber: String, password: String) {
        compositeDisposable.remove(loginDisposable)

        loadingState.value = 1
        // Falls back to the repository default when selectedRegion holds null.
        val region = selectedRegion.value ?: regionCodeRepository.getDefaultRegion()
        performLogin(region.countryCallingCode, region.countryCode, emailOrNumber, password)
    }

    override fun openRegionPicker() {
        // Loads region codes and selects the loaded region. A failure is only logged, and
        // loadingState and the selection stay unchanged.
        compositeDisposable.remove(regionCodeDisposable)

        regionCodeDisposable = regionCodeRepository.loadRegionCode()
                .subscribeOn(Schedulers.io())  // IO Thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = RequestRegionCodeErrorLogger,
                        onSuccess = {
                            setSelectedRegion(it)
                        }
                )
        compositeDisposable.add(regionCodeDisposable)
    }

    override fun submitLogin() {
        // With cached codes, the list is published at once, with no load and no change to
        // loadingState.
        compositeDisposable.remove(regionCodeDisposable)

        // Use the cached region codes if present
        val regionCodes = regionCodeRepository.getRegionCodes()
        if (regionCodes != null) {
            regionCodeList.value = regionCodes

            return
        }

        // Only a load that must fetch region codes enters state 1. Both outcomes end in state 2.
        // On failure the list holds just the default region, so the picker still has one entry.
        loadingState.value = 1

        regionCodeDisposable = regionCodeRepository.loadRegionCode()
                .subscribeOn(Schedulers.io())  // IO Thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            logWarn(TAG, "[onRegionButtonClick] Load fail: ${it.message}")
                            regionCodeList.value = listOf(regionCodeRepository.getDefaultRegion())
                            loadingState.value = 2
                        },
                        onSuccess = {
                            setSelectedRegion(it)
                            regionCodeList.value = regionCodeRepository.getRegionCodes()
                            loadingState.value = 2
                        }
                )
        compositeDisposable.add(regionCodeDisposable)
    }


    override fun selectRegion(code: RegionCodeBean) {
        setSelectedRegion(code)
    }

    override fun resetForm() {
    }

    /**
     * Compares with equals and skips the write for an equal region, so observers are not notified
     * again for the same value.
     */
    private fun setSelectedRegion(bean: RegionCodeBean) {
        if (selectedRegion.value != bean) selectedRegion.value = bean
    }

    /**
     * Cancels any earlier bookmark count. For a logged-in member it loads news, video and
     * subcategory bookmarks at once and adds up their sizes. For example, 3 news + 2 videos + 4
     * subcategories gives 9. The total is not kept. Success and error both set state 2 and emit
     * the finish event. When not logged in it emits finish at once and leaves loadingState alone.
     */
    override fun clearInput() {
        bookmarkDisposable?.dispose()
        if (memberXService.isLoggedIn) {
            loadingState.value = 1

            // onErrorReturn turns a failed source into an empty list that counts as 0, so one
            // failing source does not fail the zip.
            val newsListSource = bookmarkRepository
                    .loadNewsBookmarks(false)
                    .onErrorReturn(EmptyNewsListOnError)
                    .subscribeOn(Schedulers.io())  // IO Thread

            val videoListSource = bookmarkRepository
                    .loadVideoBookmarks(false)
                    .onErrorReturn(EmptyVideoListOnError)
                    .subscribeOn(Schedulers.io())  // IO Thread

            // zipWith waits for both lists, then NewsVideoCountZipper sums their sizes.
            val newsVideoCountSource = newsListSource
                    .zipWith(videoListSource, NewsVideoCountZipper())

            val subcategoryListSource = bookmarkRepository
                    .loadSubcategoryBookmarks(false)
                    .onErrorReturn(EmptySubcategoryListOnError)
                    .subscribeOn(Schedulers.io())  // IO Thread

            // Kept outside compositeDisposable, so it is disposed here at the next clearInput and
            // in onCleared.
            bookmarkDisposable =
                    newsVideoCountSource
                            .zipWith(subcategoryListSource, BookmarkTotalZipper())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        loadingState.value = 2
                                        emitFinishEvent()
                                    },
                                    {
                                        // The error path ends the same way as success, so the
                                        // screen gets its finish event either way.
                                        loadingState.value = 2
                                        emitFinishEvent()
                                    }
                            )
        } else {
            emitFinishEvent()
        }
    }

    override fun onCleared() {
        compositeDisposable.clear()
        bookmarkDisposable?.dispose()
        super.onCleared()
    }

    /**
     * The region is passed as its calling code and its country code. On success,
     * rememberCredentials runs before loginResult is published. On failure, the Throwable goes to
     * loginError. Both paths set state 2.
     */
    private fun performLogin(countryCallingCode: String, countryCode: String, emailOrNumber: String, password: String) {
        loginDisposable = memberXRepository.login(countryCallingCode, countryCode, emailOrNumber, password)
                .subscribeOn(Schedulers.io())  // IO Thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            loginError.value = it
                            loadingState.value = 2
                        },
                        onSuccess = {
                            rememberCredentials(countryCallingCode, countryCode, emailOrNumber, password)

                            loginResult.value = it
                            loadingState.value = 2
                        }

                )
        compositeDisposable.add(loginDisposable)
    }

    private fun rememberCredentials(region: String, countryCode: String, emailOrNumber: String, password: String) {
    }


    private fun emitFinishEvent() {
        // Emit a finish event to observers
        finishEvent.value = true
    }

    /**
     * Adds the news and video list sizes into one Int for the next zip.
     */
    private class NewsVideoCountZipper : BiFunction<List<MemberXBookmarkNewsBean>, List<MemberXBookmarkVideoBean>, Int> {
        override fun apply(t: List<MemberXBookmarkNewsBean>, u: List<MemberXBookmarkVideoBean>): Int {
            return t.size + u.size
        }
    }

    /**
     * Adds the subcategory list size to the news and video total.
     */
    private class BookmarkTotalZipper : BiFunction<Int, List<MemberXBookmarkSubcategoryBean>, Int> {
        override fun apply(t: Int, u: List<MemberXBookmarkSubcategoryBean>): Int {
            return t + u.size
        }
    }

    /**
     * onError handler for openRegionPicker. It logs only the throwable's message.
     */
    private object RequestRegionCodeErrorLogger : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            logError(it)
        }

        private fun logError(it: Throwable) = logWarn(TAG, "[requestRegionCode] Load fail: ${it.message}")
    }

    /**
     * Each of these objects replaces a failed bookmark load with an empty list.
     */
    private object EmptyNewsListOnError : Function<Throwable, List<MemberXBookmarkNewsBean>> {
        override fun apply(t: Throwable): List<MemberXBookmarkNewsBean> = emptyList()
    }

    private object EmptyVideoListOnError : Function<Throwable, List<MemberXBookmarkVideoBean>> {
        override fun apply(t: Throwable): List<MemberXBookmarkVideoBean> = emptyList()
    }

    private object EmptySubcategoryListOnError : Function<Throwable, List<MemberXBookmarkSubcategoryBean>> {
        override fun apply(t: Throwable): List<MemberXBookmarkSubcategoryBean> = emptyList()
    }

    companion object {
        /**
         * Simple class name, used as the log tag and passed to the default repositories.
         */
        private val TAG: String = MemberLoginViewModel::class.java.simpleName
    }


}
