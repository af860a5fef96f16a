/*
 * Runs the app's launch screen: it shows a splash image, asks for location permission, checks
 * Bluetooth when beacon data is in use, and then tells the launcher view model to refresh. The
 * view model answers through LiveData streams. Loaded data is stored in ProviderRegistry.appData,
 * numeric events open update or error dialogs, and a splash count picks the next activity before
 * this one closes. The main screen is started only once three things are true: the config is
 * loaded, online state is true, and the splash has been visible for at least two seconds. Those
 * three conditions are tracked through launcherShownTime and the view model's current values, and
 * each one rechecks the others when it arrives.
 */
package net.lantetix.phone

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.analytics.HitBuilders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.app.push.PushInitializer
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.helper.AlarmManagerHelper
import net.lantetix.phone.mainpages.FavoriteChannelActivity
import net.lantetix.phone.modules.PushRegistrar
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.contract.LoadSourceRepo.LoadSource
import net.lantetix.phone.mvp.data.bean.ApiListBean
import net.lantetix.phone.mvp.data.bean.ConfigBean
import net.lantetix.phone.mvp.data.bean.MenuBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.PushShowcaseActivity
import net.lantetix.phone.mvp.view.cache.ExpiredCacheTask
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ILauncherViewModel
import net.lantetix.phone.mvp.viewmodel.impl.LauncherViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.CookieUtils
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.util.Logger
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * Open so that a subclass can change shouldShowLauncherScreen, shouldSkipLoadingTask and
 * launchMainScreen; the rest of the launch flow stays fixed.
 */
open class Main : AppCompatActivity() {

    private lateinit var launcherViewMode: ILauncherViewModel

    private var updateDialog: AlertDialog? = null
    private var permissionDialog: Dialog? = null
    /**
     * Time in epoch milliseconds when the splash was drawn; 0 means it has not been shown yet, and
     * checkTimerAndRunNextInstance waits while it is 0.
     */
    private var launcherShownTime: Long = 0
    /**
     * True while the explanation dialog is still due after a denial; while it is true, onStart
     * does not request the permission again.
     */
    private var showPermissionExplanation: Boolean = false
    private var skipPermissionCheck: Boolean = false
    /**
     * Set in onPause and cleared in onResume, so it is still true in the onStart that follows a
     * return from the background.
     */
    private var paused: Boolean = false
    /**
     * Stays null unless shouldShowLauncherScreen was true in onCreate, and both splash drawing
     * methods do nothing while it is null.
     */
    private var launcherScreenLoader: ImageLoader? = null

    private var loadTask: ExpiredCacheTask? = null

    private val appPreferences = ProviderRegistry.preference

    private val defaultLauncherScreenResIds = Pair(
            R.drawable.bg_default_launch_screen_bg,
            R.drawable.bg_default_launch_screen_fg)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lay the content out behind the status bar
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
            // fill the status bar area
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // set status bar color
            window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_alpha_mask)
        }
        setContentView(R.layout.main)

        // The show-launcher flag is added to these extras and handed to BundleViewModelFactory, so
        // the view model knows whether a splash will be drawn.
        val extras: Bundle = intent.extras ?: Bundle()
        if (shouldShowLauncherScreen()) {
            extras.putBoolean("net.lantetix.ETStarCN.ShowLauncherScreen", true)
            launcherScreenLoader = ImageLoader.forActivity(this)
        } else {
            extras.putBoolean("net.lantetix.ETStarCN.ShowLauncherScreen", false)
        }

        // Event streams ignore null values, while the data streams below pass null on to their
        // handlers, which store it in appData as is.
        launcherViewMode = ViewModelProviders.of(this, BundleViewModelFactory(application, extras, javaClass.simpleName))
                .get(LauncherViewModel::class.java)

        // launcher state events
        launcherViewMode.intEvent.observe(this, Observer { value -> value?.let { handleUpdateEvent(it.toInt()) } })
        launcherViewMode.navigation.observe(this, Observer { value -> value?.let { handleScreenSourceChanged(it) } })
        launcherViewMode.splashCount.observe(this, Observer { value -> value?.let { dispatchLaunchTarget(it.toInt()) } })

        // handle the loaded data
        launcherViewMode.apiList.observe(this, Observer { value -> handleApiListChanged(value) })
        launcherViewMode.config.observe(this, Observer { value -> handleAppConfigChanged(value) })
        launcherViewMode.menu.observe(this, Observer { value -> handleNaviEventChanged(value) })
        launcherViewMode.onlineState.observe(this, Observer { value -> handleBookmarkSyncChanged(value) })

        // Starts the view model's first load; its results come back only through the observers
        // registered above.
        launcherViewMode.reload()

        // read external referrer if any
        intent.getStringExtra("referrer")?.let {
            Analytics2.logCampaign("Home Screen", it)
        }

        // Started on every creation, before any permission result, so cache cleanup runs while the
        // user is still answering dialogs.
        startBackgroundWork()

        // GA
        val eventParams = HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getString(R.string.ga_action_app_start))
                .build()
        Analytics2.logParams(eventParams)
    }

    override fun onStart() {
        super.onStart()

        // sync cookies
        CookieUtils.syncCookies(this, CookieUtils.buildCookieParams(this, CookieUtils.CookieSyncType.DEFAULT))

        // On first creation paused is false, so a missing permission is requested. After returning
        // from the background, paused is still true from onPause, so the request is skipped and
        // the flow goes straight to checkBluetooth.
        if (skipPermissionCheck) {
            checkBluetooth()
        } else if (!showPermissionExplanation) {
            if (!PermissionUtils.hasSelfPermissions(this, *LOCATION_PERMISSIONS) && !paused) {
                // The rationale flag is false before the first request, which makes the
                // explanation due. After one denial the flag becomes true, so no second
                // explanation is queued.
                showPermissionExplanation = !PermissionUtils.shouldShowRequestPermissionRationale(this, *LOCATION_PERMISSIONS)
                requestLocationPermission()
            } else {
                checkBluetooth()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // Passing true may interrupt the running cache task; a new task is created only in
        // onCreate.
        loadTask?.cancel(true)
        // When updateDialog holds an error dialog, this dismissal fires its listener with paused
        // already true, which finishes the activity.
        updateDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only the six streams listed here are detached; onlineState keeps its observer.
        launcherViewMode.intEvent.removeObservers(this)
        launcherViewMode.navigation.removeObservers(this)
        launcherViewMode.splashCount.removeObservers(this)
        launcherViewMode.apiList.removeObservers(this)
        launcherViewMode.config.removeObservers(this)
        launcherViewMode.menu.removeObservers(this)

        updateDialog?.dismiss()
        permissionDialog?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_BLUETOOTH_ENABLE -> {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                Logger.logDebug(TAG, "[onActivityResult] Bluetooth support: ${adapter != null}, enable: ${adapter?.isEnabled}")
                // The launch continues whatever the user chose in the enable dialog; the log
                // records only whether the adapter exists and is on.
                proceedLaunchInstance()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later calls to getIntent see the newest launch
        // extras.
        setIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, grantResults)
    }

    fun continueAfterPermission() {
        checkBluetooth()
    }

    fun showPermissionDialog() {
        // If the explanation is due, the user can skip (continue to the Bluetooth step) or allow
        // (request again). Both buttons clear the flag first, so the dialog appears at most once
        // per pending explanation.
        if (showPermissionExplanation) {
            permissionDialog = AlertDialog.Builder(ContextThemeWrapper(this, R.style.EtDialogTheme))
                    .setCancelable(false)
                    .setMessage(R.string.dlg_msg_perm_explanation)
                    .setNegativeButton(R.string.dlg_btn_permission_skip) { _, _ ->
                        showPermissionExplanation = false
                        checkBluetooth()
                    }
                    .setPositiveButton(R.string.dlg_btn_permission_allow) { _, _ ->
                        showPermissionExplanation = false
                        requestLocationPermission()
                    }.show()
        } else {
            checkBluetooth()
        }
    }

    fun handlePermissionRequest(request: PermissionRequest) {
        // Continues the system permission request without showing an extra rationale screen.
        request.proceed()
    }

    /**
     * Every permission outcome ends in checkBluetooth: granted directly, "never ask again" through
     * continueAfterPermission, and plain denial after the optional dialog.
     */
    fun onPermissionsGranted() {
        checkBluetooth()
    }

    /**
     * Denied without "never ask again": the explanation dialog (when due) leads on.
     */
    fun onLocationPermissionDenied() {
        showPermissionDialog()
    }

    fun onLocationPermissionNeverAskAgain() {
        continueAfterPermission()
    }

    // **-----------------------------------------------------------------------------------------
    // ** Bluetooth
    // **-----------------------------------------------------------------------------------------

    private fun checkBluetooth() {
        // skip the Bluetooth check when beacon scanning is not in use
        if (ProviderRegistry.beacon.lastUpdateTime == 0L && !ProviderRegistry.beacon.hasCampaign) {
            // When lastUpdateTime is 0 and no campaign is set, beacon scanning is treated as
            // unused, so Bluetooth is neither checked nor requested.
            proceedLaunchInstance()
            return
        }

        // Without an adapter the user sees a toast and the launch still goes on. With the adapter
        // on, the launch proceeds at once. Otherwise the system enable dialog opens, and
        // onActivityResult continues the launch.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            Logger.logDebug(TAG, "[askPermissionCompleted] Bluetooth is not supported")
            Toast.makeText(this, getString(R.string.hardware_not_support_bluetooth), Toast.LENGTH_LONG).show()
            proceedLaunchInstance()
        } else if (adapter.isEnabled) {
            proceedLaunchInstance()
        } else {
            Logger.logDebug(TAG, "[askPermissionCompleted] Bluetooth is disable")
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, REQUEST_BLUETOOTH_ENABLE)
        }
    }

    /**
     * This is the single re-entry point into loading: it is used after the Bluetooth step, after
     * the enable dialog, and by the reload button of the error dialog.
     */
    private fun proceedLaunchInstance() {
        launcherViewMode.refresh()
    }

    // **-----------------------------------------------------------------------------------------
    // ** Backend APIs
    // **-----------------------------------------------------------------------------------------

    private fun checkTimerAndRunNextInstance() {
        // Called from the config, online-state and splash handlers; each call returns early until
        // every condition it depends on has arrived.
        if (launcherViewMode.config.value == null) {
            Logger.logDebug(TAG, "[checkTimerAndRunNext] waiting config...")
            return  // need app config to judge app online or not
        }

        if (launcherViewMode.onlineState.value != true) {
            Logger.logDebug(TAG, "[checkTimerAndRunNext] waiting bookmark sync...")
            return  // wait until the bookmark sync is done
        }

        // Example: splash shown at t, config and sync finished at t+500 ms. timePassed is 500, so
        // this method is posted again 1500 ms later, then finds at least 2000 ms passed and
        // launches.
        if (shouldShowLauncherScreen()) {
            if (launcherShownTime == 0L) {
                Logger.logDebug(TAG, "[checkTimerAndRunNext] waiting launcher screen...")
                return
            }

            // keep the launcher screen visible for at least 2 seconds
            val timePassed = System.currentTimeMillis() - launcherShownTime
            if (timePassed < 2_000) {
                Handler(mainLooper).postDelayed({ checkTimerAndRunNextInstance() }, 2_000 - timePassed)
            } else {
                launchMainScreen(true)
            }
        } else {
            launchMainScreen(true)
        }
    }

    /**
     * Subclasses may override this. True checks for a required update first; the update dialog's
     * "later" button passes false.
     */
    protected open fun launchMainScreen(checkUpdate: Boolean) {
        // A beacon campaign gets a scan alarm scheduled before loading continues.
        if (ProviderRegistry.beacon.hasCampaign) {
            AlarmManagerHelper.setBeaconScanAlarm(this, "start_by_app")
        }

        // The view model does the actual loading; its answers come back as intEvent (update or
        // error dialog) or as splashCount (next activity).
        launcherViewMode.setLoading(checkUpdate)
    }

    // **-----------------------------------------------------------------------------------------
    // ** Push registration
    // **-----------------------------------------------------------------------------------------

    private fun initCMRegistrar() {
        // An empty token makes the app log an exception and fall back to PushRegistrar.register. A
        // non-empty token is sent with the preference flag read below.
        val regId = FcmTokenManager.fetchToken()

        Logger.logDebug(TAG, "[initCMRegistrar] regId=$regId")
        if (TextUtils.isEmpty(regId)) {
            Logger.logException(Exception("FCM service not available"))
            PushRegistrar.register(this)
        } else {
            val isPushEnabled = appPreferences.getAppPreference().isShowcaseViewAddVideoChannel()
            PushRegistrar(this).registerToken(AppUtils.requestTag("test_push_settings"), regId, isPushEnabled)
        }
    }

    private fun initPush() {
        PushInitializer.initPush(this)
    }

    // **-----------------------------------------------------------------------------------------
    // ** Display
    // **-----------------------------------------------------------------------------------------

    private fun dispatchLaunchTarget(splashCount: Int) {
        // 0 is the first-open member page, 1 the favorite channels, 2 the push showcase, 3
        // MainActivity. Any other count starts nothing, yet the launcher still closes.
        when (splashCount) {
            0 -> showFirstOpenApp()
            1 -> showFavoriteChannelPage()
            2 -> showPushShowcase()
            3 -> showFocusChannelPage()
        }
        // Closes this activity and those below it in the same task affinity, so back from the next
        // page does not return to the splash.
        finishAffinity()
    }

    private fun handleScreenSourceChanged(loadSource: LoadSource) {
        Logger.logDebug(TAG, "[handleScreenSourceChanged] ", loadSource)
        // Both views must exist in R.layout.main, otherwise the non-null assertions throw here.
        val bgImageView = findViewById<ImageView>(R.id.bg)!!
        val fgImageView = findViewById<ImageView>(R.id.fg)!!
        when (loadSource) {
            LoadSource.REMOTE, LoadSource.CACHE -> {
                // redirectPair holds the background image source first and the foreground second.
                // When the view model has no pair, the bundled drawables are used instead.
                launcherViewMode.redirectPair?.let {
                    showCachedLauncherScreen(bgImageView, fgImageView, it)
                } ?: run {
                    Logger.logWarn(TAG, "[handleScreenSourceChanged] no cache, use app ")
                    showDefaultLauncherScreen(bgImageView, fgImageView)
                }
            }
            LoadSource.RESOURCE -> {
                showDefaultLauncherScreen(bgImageView, fgImageView)
            }
        }
        // Set even when no loader exists and nothing was drawn, so the two-second minimum is
        // counted from this moment either way.
        launcherShownTime = System.currentTimeMillis()
        checkTimerAndRunNextInstance()
    }

    private fun handleUpdateEvent(event: Int) {
        // 1 opens the force-update dialog, 2 the network error and 3 the system error; other
        // values are ignored.
        when (event) {
            1 -> showForceUpdateDialog()
            2 -> showNetworkOrSystemError(true)
            3 -> showNetworkOrSystemError(false)
        }
    }

    private fun handleApiListChanged(bean: ApiListBean?) {
        Logger.logDebug(TAG, "[handleApiListChanged] ${bean != null}")
        // Stored even when null; push setup runs only once a list has actually loaded.
        ProviderRegistry.appData.setApiList(bean)
        if (bean != null) {
            // flavor check
            if ("etstarcn" == "etstarcn") {
                initPush()
            } else {
                initCMRegistrar()
            }
        }
    }

    private fun handleAppConfigChanged(bean: ConfigBean?) {
        Logger.logDebug(TAG, "[handleAppConfigChanged] ${bean != null}")
        // Only a non-null config can complete one of the three conditions that
        // checkTimerAndRunNextInstance waits for.
        ProviderRegistry.appData.setConfig(bean)
        if (bean != null) {
            checkTimerAndRunNextInstance()
        }
    }

    private fun handleNaviEventChanged(bean: MenuBean?) {
        Logger.logDebug(TAG, "[handleNaviEventChanged] ${bean != null}")
        ProviderRegistry.appData.setMenu(bean)
    }

    private fun handleBookmarkSyncChanged(isOnline: Boolean?) {
        // Null and false both keep the launch waiting.
        if (isOnline == true) {
            checkTimerAndRunNextInstance()
        }
    }

    private fun showFirstOpenApp() {
        Logger.logDebug(TAG, "[showFirstOpenApp]")
        // Clears the first-open flag before the member page starts, so the next launch no longer
        // counts as first open.
        appPreferences.getAppPreference().getPreference().putBoolean("key_is_first_open_app", false)

        // GA
        val eventParams = HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getString(R.string.ga_action_first_open_app))
                .build()
        Analytics2.logParams(eventParams)

        val intent = IntentFactory.createMemberIntent(this, 0)
        // The member page gets a MainActivity intent as an extra, so it has a target to open when
        // it closes.
        intent.putExtra("net.lantetix.ETStarCN.CloseLaunchIntent", Intent(this, MainActivity::class.java))
        startActivity(intent)
    }

    private fun showFavoriteChannelPage() {
        Logger.logDebug(TAG, "[showFavoriteChannelPage]")
        val intent = Intent(this, FavoriteChannelActivity::class.java)
        // Restricts the intent to this package and asks the channel page to go back to its parent.
        intent.`package` = "net.lantetix.ETStarCN"
        intent.putExtra("net.lantetix.ETStarCN.BackToParent", true)
        startActivity(intent)
    }

    private fun showPushShowcase() {
        Logger.logDebug(TAG, "[showPushShowcase]")
        startActivity(Intent(this, PushShowcaseActivity::class.java))
    }

    private fun showFocusChannelPage() {
        Logger.logDebug(TAG, "[showFocusChannelPage]")
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun showForceUpdateDialog() {
        // Without a loaded config there is no message or version to show, so no dialog opens.
        val config = launcherViewMode.config.value ?: return

        // The HTML is parsed with the API-specific call, then turned back into plain text by the
        // String.format below, so the text view gets no spans.
        val updateMsgHtml = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(config.forceUpdateMsg, Html.FROM_HTML_MODE_LEGACY)
            else -> Html.fromHtml(config.forceUpdateMsg)
        }
        val renewMsg = layoutInflater.inflate(R.layout.renew_msg, null, true)
        val updateMsgTextView = renewMsg.findViewById<TextView>(R.id.renew_update_msg_text)!!
        val renewPrefCheckBox = renewMsg.findViewById<CheckBox>(R.id.renew_pref_checkbox)!!

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val fontColor = ContextCompat.getColor(this, R.color.generic_settings_separator_font)
            updateMsgTextView.setTextColor(fontColor)

            val accentColor = ContextCompat.getColor(this, R.color.colorPrimary)
            val colorStateList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf(accentColor, fontColor))
            CompoundButtonCompat.setButtonTintList(renewPrefCheckBox, colorStateList)
        }

        // Builds the label, a version literal and the update message into one text block.
        val updateMsg = String.format("%s：%s\n%s", getString(R.string.renew_current_version), "1.1.0", updateMsgHtml)
        updateMsgTextView.text = updateMsg

        val alert = AlertDialog.Builder(this)
                .setTitle(R.string.renew_title)
                .setView(renewMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.renew_btn_positive) { _, _ ->
                    ActivityLauncher.upgradeApp(this, config.version)

                    val eventParams = HitBuilders.EventBuilder()
                            .setCategory("android")
                            .setAction(getString(R.string.ga_action_agree_update))
                            .build()
                    Analytics2.logParams(eventParams)
                }

        // Only a remind-style update gets a "later" button, which dismisses the dialog and calls
        // launchMainScreen(false) to go on without the update check. Otherwise the dialog cannot
        // be cancelled and offers only the upgrade action.
        if (config.isRemindUpdate()) {
            alert.setNegativeButton(R.string.renew_btn_negative) { _, _ ->
                updateDialog?.dismiss()
                launchMainScreen(false)
                val eventParams = HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_not_agree_update))
                        .build()
                Analytics2.logParams(eventParams)
            }

            // The checkbox stores config.version under renew_pref when checked and removes it when
            // unchecked.
            renewPrefCheckBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    appPreferences.getAppPreference().getPreference().putInt("renew_pref", config.version)
                } else {
                    appPreferences.getAppPreference().getPreference().remove("renew_pref")
                }
            }
        } else {
            // The checkbox has no effect without the later button, so it is hidden.
            renewPrefCheckBox.visibility = View.GONE
        }

        // The dialog is kept in updateDialog so that onPause and onDestroy can dismiss it.
        updateDialog = alert.create()
        updateDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        updateDialog?.show()
    }

    private fun showNetworkOrSystemError(isNetworkError: Boolean) {
        // Replaces any open update or error dialog, so only one dialog of this kind is shown at a
        // time.
        updateDialog?.dismiss()

        val alert = AlertDialog.Builder(this)
        if (isNetworkError) {
            alert.setTitle(R.string.dlg_title_network_error).setMessage(R.string.dlg_msg_network_error)
        } else {
            alert.setTitle(R.string.dlg_title_system_error).setMessage(R.string.dlg_msg_system_error)
        }
        // Reload runs the launch load again through the view model.
        alert.setCancelable(false).setPositiveButton(R.string.dlg_btn_reload) { _, _ -> proceedLaunchInstance() }
        val dialog = alert.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // onPause dismisses this dialog while paused is true, so moving the app to the background
        // during an error closes the launcher instead of leaving it stuck.
        dialog.setOnDismissListener { _ -> if (paused) finish() }
        dialog.show()
        updateDialog = dialog
    }

    private fun showDefaultLauncherScreen(bgImageView: ImageView, fgImageView: ImageView) {
        // Both layers load the bundled drawables with the same crop and cache options.
        launcherScreenLoader?.let {
            val options = buildLauncherImageOptions()
            it.load(defaultLauncherScreenResIds.first).apply(options).into(bgImageView)
            it.load(defaultLauncherScreenResIds.second).apply(options).into(fgImageView)
        }
    }

    private fun showCachedLauncherScreen(bgImageView: ImageView, fgImageView: ImageView, redirectPair: Pair<String, String>) {
        launcherScreenLoader?.let {
            // If a remote or cached image fails to load, the bundled drawable for that layer is
            // shown instead.
            val bgOptions = buildLauncherImageOptions().error(defaultLauncherScreenResIds.first)
            it.load(redirectPair.first).apply(bgOptions).into(bgImageView)

            val fgOptions = bgOptions.error(defaultLauncherScreenResIds.second)
            it.load(redirectPair.second).apply(fgOptions).into(fgImageView)
        }
    }

    /**
     * Crops images to fill the full-screen views and caches the decoded result on disk.
     */
    private fun buildLauncherImageOptions(): RequestOptions {
        return RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
    }

    // **-----------------------------------------------------------------------------------------
    // ** Background Task
    // **-----------------------------------------------------------------------------------------

    private fun startBackgroundWork() {
        // The task is kept so that onPause can cancel it; the subclass flag tells it whether to
        // skip its loading work.
        loadTask = ExpiredCacheTask(this, shouldSkipLoadingTask()).also {
            it.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        // Clears the read-state table on the IO thread; the result and any error are not observed.
        ProviderRegistry.dataBase.haveReadDao().clear()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()

        // These keys are cleared on every launch, so the cookie identifier and the three showcase
        // flags start empty each time.
        val pref = appPreferences.getAppPreference().getPreference()
        pref.remove("cookie_identifier")
        pref.remove("key_showcase_view_tag_search")
        pref.remove("key_showcase_view_subcategory_bookmark")
    }

    // **-----------------------------------------------------------------------------------------
    // ** Open functions
    // **-----------------------------------------------------------------------------------------

    open protected fun shouldSkipLoadingTask() = false

    /**
     * Returns true here; a subclass that returns false gets no image loader, so the splash stays
     * blank and the two-second wait is skipped.
     */
    open protected fun shouldShowLauncherScreen() = true

    // **-----------------------------------------------------------------------------------------
    // ** Companion
    // **-----------------------------------------------------------------------------------------

    private companion object {
        private val TAG = Main::class.java.simpleName

        /**
         * Request code matched in onActivityResult to recognize the Bluetooth enable dialog.
         */
        private const val REQUEST_BLUETOOTH_ENABLE = 4113

        /**
         * Only fine location is requested, both when checking and when asking for the rationale.
         */
        private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
