/*
 * Sets up process-wide services when the app starts and reacts to the app moving between
 * foreground and background. onCreate takes the shared preference, member service and network APIs
 * from ProviderRegistry, builds the member repository from them, and then starts the lifecycle
 * tracker and the analytics, crash, notification and push setups. The tracker reports changes in
 * the started and created activity counts to activeTracker. On a 0-to-1 change it refreshes member
 * data, runs the launch toggle and clears the weather city; on a 1-to-0 change it cancels the
 * refresh and records the pause time. Every change is then passed on to listeners registered
 * through addListener.
 */
package net.lantetix.phone

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import net.lantetix.phone.app.AppSetup
import net.lantetix.phone.app.push.PushInitializer
import net.lantetix.phone.helper.NotificationHelper
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.model.WeatherCityModel
import net.lantetix.phone.mvp.model.WeatherDayPeriodModel
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.modules.AppsFlyerHelper
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.BeaconReporter
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.ActivityCountListenerRegistry
import net.lantetix.phone.widget.bar.Toggleable

/**
 * Main application instance
 */
class EtApplication : Application(), ActivityCountListenerRegistry {

    companion object {
        private val TAG = EtApplication::class.java.simpleName
    }

    /**
     * Set in onCreate from ProviderRegistry before the lifecycle tracker is created, so the
     * activity callbacks that read these fields always find them initialised.
     */
    private lateinit var memberService: IEtMemberX
    private lateinit var preference: IEtPreference
    private lateinit var memberRepository: MemberRepo
    /**
     * Holds the current member refresh subscription so the 1-to-0 start-count change can dispose
     * it; each new refresh overwrites it.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Null until isTestMode first runs; after that it caches the answer for the life of the
     * process.
     */
    private var testMode: AtomicBoolean? = null
    /**
     * Listeners added through addListener; activeTracker forwards every count change to each of
     * them after its own handling.
     */
    private val trackers = ArrayList<ActivityLifecycleTracker.ActivityCountListener>()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // on API levels without native multidex support.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // server apis
        ProviderRegistry.init(this)
        // ProviderRegistry.init must come before these reads, since every field below is taken
        // from it.
        preference = ProviderRegistry.preference
        val retrofitApi = ProviderRegistry.retrofitApi
        val etApi = ProviderRegistry.appData
        memberService = ProviderRegistry.memberX
        // The repository combines a remote API, built from the retrofit and app-data clients, with
        // the member service; refreshMember reads terms and member info through it.
        memberRepository = MemberRepository(
                TAG,
                RemoteMemberXApi(TAG, retrofitApi, etApi, memberService),
                memberService
        )

        // runtime lifecycle handling
        ActivityLifecycleTracker(this, activeTracker)
        AppsFlyerHelper.init(this)
        initGoogleAnalytics()
        initModules()
        Fabric.with(this, Crashlytics())
        setupAnalytics()
        NotificationHelper.createChannels(this)
        // Installing a global RxJava error handler keeps undeliverable errors, such as one from a
        // disposed refresh, from reaching RxJava's default handling, which passes them to the
        // thread's uncaught exception handler.
        setupRxErrorHandler()
        PushInitializer.initGetuiGs(this)

        // Below API 21 vector drawables are not supported natively, so AppCompat is told to
        // inflate them from resources.
        if (Build.VERSION.SDK_INT < 21) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        Logger.logWtf(TAG, "First launch")
    }

    private fun setupRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(
                object: Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        BeaconReporter.reportThrowable(e)
                    }
                }
        )
    }

    private fun setupAnalytics() {
        // Any exception while starting analytics is reported and printed rather than thrown, so
        // startup goes on without it.
        try {
            val publisherConfig = PublisherConfiguration.Builder()
                .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
                .build()
            Analytics.getConfiguration().addClient(publisherConfig)
            Analytics.start(this)
        } catch (e: Exception) {
            BeaconReporter.logFailure(e)
            e.printStackTrace()
        }
    }

    private fun initGoogleAnalytics() {
        Analytics2.init(this)
        Analytics2.setAdvertisingIdCollection(true)
    }

    private fun initModules() {
        AppSetup.checkApplication(this)
        io.privobex.android.sdk.base.credential.Credentials.init(this, "YOUR_PRIVOBEX_CLIENT_ID", "YOUR_PRIVOBEX_SIGNATURE")
    }

    private fun checkLaunchAd(activity: Activity) {
        // Under instrumented tests the launch toggle is skipped; otherwise only an activity
        // implementing Toggleable is toggled, and any other activity is left alone.
        if (isTestMode()) {
            Logger.logWarn(TAG, "[checkLaunchAd] Running test skips launch ad")
            return
        }
        when (activity) {
            is Toggleable -> activity.toggle()
        }
    }

    private fun clearSelectedWeatherCity() {
        WeatherCityModel(TAG, preference).clearSelectedCity()
    }

    /**
     * Runs on each background-to-foreground change; it does nothing when the first started
     * activity is Main or when no member is logged in.
     */
    private fun refreshMember(activity: Activity) {
        if (activity is Main) {
            Logger.logDebug(TAG, "[refreshMember] activity is Main")
            return
        }
        if (memberService.isLoggedIn.not()) {
            Logger.logDebug(TAG, "[refreshMember] member is not login, skip post")
            return
        }
        Logger.logDebug(TAG, "[refreshMember] refresh member info")
        // Loads terms first and only then member info through flatMap; the work runs on the io
        // scheduler and results come back on the main thread, where the two handler objects only
        // log them.
        refreshDisposable = memberRepository.terms
                .flatMap { memberRepository.memberInfo }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(RefreshErrorHandler, RefreshSuccessHandler)
    }

    private val activeTracker =
            object : ActivityLifecycleTracker.ActivityCountListener {
                // The counts are started-activity counts: 0 to 1 means the app came to the
                // foreground and 1 to 0 that it went to the background, while a change such as 1
                // to 2 only reaches the forwarded listeners.
                override fun onStartCountChanged(activity: Activity, prevActiveCount: Int, curActiveCount: Int) {
                    Logger.logNotice(TAG, "[onForegroundCountChanged] from $prevActiveCount to $curActiveCount")
                    if (prevActiveCount == 0 && curActiveCount == 1) {
                        // from background
                        refreshMember(activity)
                        checkLaunchAd(activity)
                    } else if (prevActiveCount == 1 && curActiveCount == 0) {
                        // to background
                        refreshDisposable?.dispose()
                        val nowMill = DateTimeHelper.nowMillis()
                        preference.getAdCoverPreference().setAppPausedTime(nowMill)

                        Logger.logDebug(TAG, "[onActiveCountChanged] Erase video player wifi warning show setting.")
                        // The network-warning flag is reset to false on each backgrounding.
                        preference.getAppPreference().getPreference().putBoolean("key_video_player_should_show_network_warning", false)
                    }
                    // Listeners are called after the app's own handling, in the order they were
                    // added.
                    trackers.forEach{ it.onStartCountChanged(activity, prevActiveCount, curActiveCount) }
                }

                // Uses the created-activity count: the selected weather city is cleared when the
                // first activity is created, and the day period state is reset when the last one
                // is destroyed.
                override fun onCreateCountChanged(activity: Activity, prevActiveCount: Int, curActiveCount: Int) {
                    Logger.logNotice(TAG, "[onActiveCountChanged] from $prevActiveCount to $curActiveCount")
                    if (prevActiveCount == 0 && curActiveCount == 1) {
                        // from background
                        clearSelectedWeatherCity()
                    } else if (prevActiveCount == 1 && curActiveCount == 0) {
                        // to background
                        WeatherDayPeriodModel.reset()
                    }
                    trackers.forEach{ it.onCreateCountChanged(activity, prevActiveCount, curActiveCount) }
                }
            }

    @Synchronized
    fun isTestMode(): Boolean {
        return testMode?.get() ?: AtomicBoolean(false).also {
            testMode = it
            try {
                Class.forName("android.support.test.espresso.Espresso")
                it.set(true)
            } catch (e: ClassNotFoundException) {
                Logger.logInfo(TAG, e)
            }
        }.get()
    }

    /**
     * Plain ArrayList, so adding the same listener twice makes it receive each change twice, and
     * removeListener drops only the first copy.
     */
    override fun addListener(tracker: ActivityLifecycleTracker.ActivityCountListener) {
        trackers.add(tracker)
    }

    override fun removeListener(tracker: ActivityLifecycleTracker.ActivityCountListener) {
        trackers.remove(tracker)
    }

    /**
     * Stateless handler objects for the member refresh; they only log, so a failed refresh leaves
     * no other trace.
     */
    private object RefreshErrorHandler : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
            Logger.logWarn(TAG, "refreshMember] error: ", p1.message)
        }
    }

    private object RefreshSuccessHandler : (MemberXInfoBean) -> Unit {
        override fun invoke(p1: MemberXInfoBean) {
            Logger.logWarn(TAG, "refreshMember] success: ", p1)
        }
    }
}
