/*
 * Collects optional registration fields and registers a member with the phone data from the
 * fragment arguments. It then logs in and loads bookmarks before reporting the result. The birth
 * and email setters only store values in public read-only properties, and saveMemberInfo reads
 * them when it builds the register call, so they must be set before it runs. The request chain is
 * register, then loginThenRegister, then syncBookmarksThen; it is subscribed on an IO thread and
 * its results are posted on the main thread. The outcome goes to the register event or the error
 * event, and the loading state moves from 1 to 2.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.phone.mainpages.member.MemberInfoFragmentArgs
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean
import net.lantetix.phone.mvp.data.bean.MemberXRegisterBean
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.contract.MemberBookmarkSource
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.viewmodel.IMemberInfoViewModel
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData

/**
 * 會員註冊 ViewModel
 *
 */
class MemberInfoViewModel constructor(application: Application,
                                      private val args: MemberInfoFragmentArgs,
                                      private val memberXService: IEtMemberX = ProviderRegistry.memberX,
                                      private val memberXRepository: MemberRepo = MemberRepository(TAG),
                                      private val memberXApiModel: MemberApi = RemoteMemberXApi(TAG),
                                      private val bookmarkRepository: MemberBookmarkSource = BookmarkPresenter(TAG))
    : AndroidViewModel(application), IMemberInfoViewModel {

    companion object {
        /**
         * Passed to each default API, repository and presenter built in the constructor.
         */
        private val TAG = MemberInfoViewModel::class.java.simpleName
    }

    /**
     * Holds the whole register-login-bookmark chain so that a repeated save or onCleared can
     * cancel it.
     */
    private var registerDisposable: Disposable? = null

    /**
     * Set by setBirthYear; sent to register as a string, or as null when unset.
     */
    var optionalCodeOne: Int? = null
        private set

    /**
     * Set by setBirthMonth; passed to register the same way.
     */
    var optionalCodeTwo: Int? = null
        private set

    /**
     * Set by setBirthDay; passed to register the same way.
     */
    var optionalCodeThree: Int? = null
        private set

    /**
     * Set by setEmail and passed unchanged as the last register argument, which may be null.
     */
    var inviteCode: String? = null
        private set

    // 0 initially, 1 while a request is running, 2 once it has finished
    private val loadingState = MutableLiveData<Int>()

    private val responseEvent = SingleEventLiveData<MemberXRegisterBean>()

    private val errorEvent = SingleEventLiveData<Throwable>()

    override val registerResult: LiveDataBinder<MemberXRegisterBean>
        get() = registerEventLiveData

    override val registerError: LiveDataBinder<Throwable>
        get() = errorEventLiveData

    override val count: LiveData<Int>
        get() = loadingStateLiveData

    val loadingStateLiveData: MutableLiveData<Int>
        get() = loadingState

    val registerEventLiveData: SingleEventLiveData<MemberXRegisterBean>
        get() = responseEvent

    val errorEventLiveData: SingleEventLiveData<Throwable>
        get() = errorEvent

    init {
        loadingState.value = 0
    }

    override fun onCleared() {
        registerDisposable?.dispose()
        super.onCleared()
    }

    override fun setBirthYear(birthYear: Int?) {
        optionalCodeOne = birthYear
    }

    override fun setBirthMonth(birthMonth: Int?) {
        optionalCodeTwo = birthMonth
    }

    override fun setBirthDay(birthDay: Int?) {
        optionalCodeThree = birthDay
    }

    override fun setEmail(email: String?) {
        inviteCode = email
    }

    override fun saveMemberInfo(password: String, passwordCheck: String) {
        // Cancels a still-running chain so that its result cannot reach the events after this new
        // attempt starts.
        registerDisposable?.dispose()
        loadingState.value = 1
        // Builds the register Single from the current optional fields; for example, an
        // optionalCodeOne of 1990 becomes "1990", while null stays null.
        val registerSrc = memberXApiModel.register(args.countryCallingCode,
                args.countryCode,
                args.phoneNumber,
                password,
                passwordCheck,
                args.otpVerifyCode,
                optionalCodeOne?.toString(),
                optionalCodeTwo?.toString(),
                optionalCodeThree?.toString(),
                inviteCode)

        // Login is nested inside the bookmark step, so the bookmark loads start only after
        // registration and the login attempt finish. Login and bookmark failures are replaced by
        // the register bean, so a failed register call is what reaches onError here.
        registerDisposable = syncBookmarksThen(loginThenRegister(registerSrc, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            errorEvent.value = it
                            loadingState.value = 2
                        },
                        onSuccess = {
                            responseEvent.value = it
                            loadingState.value = 2
                        }
                )
    }

    /**
     * Runs login only after the register Single emits; if registration fails, flatMap skips login
     * and the error passes through.
     */
    private fun loginThenRegister(registerObservable: Single<MemberXRegisterBean>,
                                  password: String): Single<MemberXRegisterBean> {
        // After registration succeeds, logs in with the same phone number and password. The
        // emitted value is always the register bean, not the login result. A login failure is not
        // reported; the register bean is emitted instead.
        return registerObservable.flatMap { registerBean: MemberXRegisterBean ->
            memberXRepository.login(
                    args.countryCallingCode,
                    args.countryCode,
                    args.phoneNumber,
                    password)
                    .map { registerBean }
                    .onErrorReturn { registerBean }
        }
    }

    /**
     * When logged in, loads news, video and subcategory bookmarks in parallel, each on its own IO
     * subscription. Any load failure is replaced by an empty list, so it never fails the chain.
     * The zips only combine the sizes: for example, 3 news plus 2 videos gives 5, and 4
     * subcategories bring it to 9. The final map discards that count and emits the register bean.
     */
    private fun syncBookmarksThen(registerObservable: Single<MemberXRegisterBean>)
            : Single<MemberXRegisterBean> {
        // isLoggedIn is read after the login above has run.
        return registerObservable.flatMap { registerBean: MemberXRegisterBean ->
            if (memberXService.isLoggedIn) {
                (bookmarkRepository.loadNewsBookmarks(false)
                        .onErrorReturn { emptyList() }
                        .subscribeOn(Schedulers.io())
                        .zipWith(bookmarkRepository.loadVideoBookmarks(false)
                                .onErrorReturn { emptyList() }
                                .subscribeOn(Schedulers.io()),
                                BiFunction<List<MemberXBookmarkNewsBean>, List<MemberXBookmarkVideoBean>, Int>
                                { news: List<MemberXBookmarkNewsBean>,
                                  video: List<MemberXBookmarkVideoBean> ->
                                    news.size + video.size
                                })
                        .zipWith(bookmarkRepository.loadSubcategoryBookmarks(false)
                                .onErrorReturn { emptyList() }
                                .subscribeOn(Schedulers.io()),
                                BiFunction<Int, List<MemberXBookmarkSubcategoryBean>, Int>
                                { newsAndVideoCount: Int,
                                  subcategory: List<MemberXBookmarkSubcategoryBean> ->
                                    newsAndVideoCount + subcategory.size
                                })
                        .map { registerBean })
            } else {
                // Not logged in, so no bookmarks are loaded and the register bean passes straight
                // through.
                Single.just(registerBean)
            }
        }
    }
}
