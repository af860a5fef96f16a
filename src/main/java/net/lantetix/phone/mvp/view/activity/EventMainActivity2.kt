/*
 * Hosts event pages that share a vote flow: the activity gets an IEventMainViewModel scoped to
 * itself from the launch extras and hands it, with a weak reference to itself, to an
 * EventVoteHook. The activity forwards onCreate, onResume, onDestroy and login results to the
 * hook, which does the actual work. The hook observes three LiveData values of the view model and
 * answers with toasts, a vote dialog built from HTML or a login dialog. It sends the vote link to
 * an in-app web view, another app or a store. Its dialog and toast fields are shared by all its
 * handlers, so each new one replaces the previous one.
 */
package net.lantetix.phone.mvp.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.widget.Toast
import java.lang.ref.WeakReference
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.EventViewModelProvider

abstract class EventMainActivity2 : MainPageActivity(), EventViewModelProvider {

    companion object {

        private val TAG = EventMainActivity2::class.java.simpleName
    }

    /**
     * Assigned in onCreate before the hook is built; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var eventMainViewModel: IEventMainViewModel

    /**
     * Built in onCreate. onResume, onDestroy and onActivityResult all assume it exists, so they
     * must not run before onCreate.
     */
    private lateinit var eventActivityHook: EventActivityHook

    protected val provider = ProviderRegistry.dmpClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This calls getViewModel below.
        eventMainViewModel = getViewModel()
        // The hook holds the activity only weakly, so it does not keep a destroyed activity alive;
        // each hook method does nothing once the reference is cleared.
        eventActivityHook = EventVoteHook(WeakReference(this), eventMainViewModel)
        eventActivityHook.onCreate()
    }

    override fun onResume() {
        super.onResume()

        eventActivityHook.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // super.onDestroy runs first, but the activity object is still reachable through the weak
        // reference, so the hook can still remove its observers here.
        eventActivityHook.onDestroy()
    }

    override fun getViewModel(): IEventMainViewModel {
        // ViewModelProviders keys the instance to this activity, so the same view model survives
        // configuration changes and the factory is used only when none exists yet; missing extras
        // become an empty Bundle.
        return ViewModelProviders.of(this, BundleViewModelFactory(application, intent.extras ?: Bundle(), javaClass.simpleName))
                .get(EventMainViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4101: login request
        if (4101 == requestCode) {
            // Login results go only to the hook and never reach super; resultCode and data are
            // ignored because the hook checks the login state itself.
            eventActivityHook.onActivityResult()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The main implementation of [EventActivityHook]
     */
    class EventVoteHook(private val activityRef: WeakReference<Activity>, private val eventMainViewModel: IEventMainViewModel) :
        EventActivityHook {

        companion object {
            private val TAG = EventVoteHook::class.java.simpleName
        }

        /**
         * Shared by showVoteDialog and showLoginDialog: each dismisses whatever is stored here
         * before creating a new dialog, so at most one of the hook's dialogs stays open, and
         * onDestroy dismisses it too.
         */
        private var dialog: AlertDialog? = null
        /**
         * Last toast built by onVoteToParticipantResponse, kept so the next response can cancel
         * it; it becomes null when the vote dialog is shown instead.
         */
        private var toast: Toast? = null

        /**
         * The cast requires the referenced activity to be an AppCompatActivity, otherwise it
         * throws ClassCastException; every hook method uses the same cast.
         */
        override fun onCreate() {
            (activityRef.get() as AppCompatActivity?)?.let {
                // The observers ignore the emitted value and re-read the LiveData inside each
                // handler. They are removed again in onDestroy.
                eventMainViewModel.eventStatus.observe(it, Observer { onVoteStateChanged() })
                eventMainViewModel.isLive.observe(it, Observer { onVoteToParticipantResponse() })
                eventMainViewModel.showMessage.observe(it, Observer { showLoginDialog() })

                // If current status already has eventInfo, we don't need to load it again
                if (eventMainViewModel.eventInfo.value == null) {
                    eventMainViewModel.loadRealTimeNews()
                }
                // Register lifecycle-observer so that the view model can react to activity lifecycle changes
                it.lifecycle.addObserver(eventMainViewModel)
            }
        }

        override fun onResume() {
            // Runs on every resume, including the first one after onCreate, so no separate initial
            // refresh call is needed.
            eventMainViewModel.refresh()
        }

        override fun onDestroy() {
            (activityRef.get() as AppCompatActivity?)?.let {
                // Remove lifecycle-observer
                it.lifecycle.removeObserver(eventMainViewModel)

                // Must pair with the observe calls in onCreate, using the same owner.
                eventMainViewModel.eventStatus.removeObservers(it)
                eventMainViewModel.showMessage.removeObservers(it)
                eventMainViewModel.isLive.removeObservers(it)

                CommonUtils.dismissDialog(dialog)
            }
        }

        fun onVoteStateChanged() {
            (activityRef.get() as AppCompatActivity?)?.let {
                eventMainViewModel.eventStatus.value?.let {
                    voteState ->
                    // [STATE_FINISHED] A flag to check if vote finished
                    val isFinishing = voteState.from == 1 && voteState.to == 2
                    Logger.logDebug(TAG, "[onVoteStateChanged] $voteState")

                    if (isFinishing) {
                        // [STATE_FINISHED] Show toast notifying users vote finished
                        Toast.makeText(it, R.string.event_vote_is_over, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        @SuppressLint("ShowToast")
        fun onVoteToParticipantResponse() {
            (activityRef.get() as AppCompatActivity?)?.let { activity ->
                eventMainViewModel.isLive.value?.let { success ->
                    toast?.cancel() // Cancel the previous toast before creating a new one

                    // The if-expression yields the toast to show, or null when the vote dialog is
                    // shown in its place.
                    toast = if (success) {
                        // If unreadCount has no value, the whole method returns here after the
                        // previous toast was already cancelled, so nothing new is shown.
                        val votesLeft = eventMainViewModel.unreadCount.value ?: return
                        Logger.logDebug(TAG, "[onVoteToParticipantResponse] Success: $votesLeft")
                        // Show remaining votes left of current user or show voting dialog
                        if (votesLeft > 0) {
                            Toast.makeText(activity, activity.resources.getString(R.string.event_daily_available_votes, votesLeft), Toast.LENGTH_SHORT)
                        } else {
                            // With votesLeft 0 or below, the vote dialog opens and no toast is
                            // kept; with votesLeft 3 the remaining-votes toast is shown instead.
                            showVoteDialog()
                            null
                        }
                    } else {
                        Logger.logDebug(TAG, "[onVoteToParticipantResponse] Fail")
                        Toast.makeText(activity, activity.resources.getString(R.string.event_vote_to_server_fail), Toast.LENGTH_SHORT)
                    }
                    toast?.show()
                }
            }
        }

        /**
         * The method is used by [onVoteToParticipantResponse]
         */
        fun showVoteDialog() {
            (activityRef.get() as AppCompatActivity?)?.let { activity ->
                if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // The dialog opens only while the activity is resumed and only when both
                    // eventInfo and its voteInfo are present; otherwise the call does nothing.
                    eventMainViewModel.eventInfo.value?.let { info ->
                        info.voteInfo?.let { voteInfo ->
                            // Parse content from string to html elements
                            val htmlText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(voteInfo.referText, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                Html.fromHtml(voteInfo.referText)
                            }

                            // Title is the first line in html elements
                            val lines = htmlText?.lines()
                            // lines() on an empty text still returns one empty line, so first()
                            // does not throw; the later lines are not used and the body is taken
                            // from the full text below.
                            val titleStr = lines?.first()

                            // Body is remain lines in the rest of the html elements but without extra spaces
                            var referCharSequence = htmlText?.subSequence(titleStr?.length ?: 0, htmlText.length)
                            // Example: text "Vote\n\n Go" gives title "Vote"; the subsequence from
                            // index 4 is "\n\n Go", and skipping its leading whitespace leaves
                            // "Go".
                            if (referCharSequence != null) {
                                // Remove white space characters starting from the beginning of the string
                                var i = 0
                                while (i < referCharSequence.length && referCharSequence[i].isWhitespace()) {
                                    i++
                                }

                                // If everything after the title is whitespace, the message becomes
                                // an empty string.
                                referCharSequence = if (i < referCharSequence.length) {
                                    referCharSequence.subSequence(i, referCharSequence.length)
                                } else {
                                    ""
                                }
                            }

                            val messageDialog = UserDialogs.MessageDialog()
                            messageDialog.setTitle(titleStr)
                            messageDialog.setMessage(referCharSequence)
                            messageDialog.setButtons(activity.resources.getString(R.string.event_vote_now),
                                activity.resources.getString(R.string.dlg_btn_close),
                                null)
                            messageDialog.setListener(object : UserDialogs.TripleButtonListener {
                                override fun onPositive(dialog: DialogInterface, which: Int) {
                                    openVoteRefer(voteInfo)

                                    // GA log
                                    val gaLabel = info.title + "/" + titleStr + "/" + activity.getString(R.string.event_vote_now)
                                    Analytics2.logEvent(activity.getString(R.string.ga_event_direct_dialog), gaLabel)
                                }

                                override fun onNeutral(dialog: DialogInterface?, which: Int) {
                                    // No implementation for Neutral button yet
                                }

                                override fun onNegative(dialog: DialogInterface, which: Int) {
                                    // No implementation for Negative button yet
                                }
                            })

                            // Dismiss any earlier dialog of this hook before the reference is
                            // replaced, so it cannot stay on screen untracked.
                            CommonUtils.dismissDialog(dialog)
                            this.dialog = messageDialog.createDialog(activity)
                            dialog?.show()
                        }
                    }
                }
            }
        }

        /**
         * Chooses one of three targets: http and https links open in the in-app web view, other
         * links start the app that resolves them, and if no enabled app resolves them the
         * referStore address is opened instead.
         */
        fun openVoteRefer(voteInfo: NEInfoBean.NEVoteInfoBean) {
            (activityRef.get() as AppCompatActivity?)?.let {
                // refer to website
                val uri = Uri.parse(voteInfo.referUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // make sure intent can be resolved
                val isHttp = uri.scheme?.contentEquals("http") == true
                val isHttps = uri.scheme?.contentEquals("https") == true

                val targetIntent =
                    it.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

                if (isHttp || isHttps) {
                    // open browsable source link with our webView
                    ActivityLauncher.openWebView(it, "", voteInfo.referUrl, "")
                } else if (targetIntent?.activityInfo?.applicationInfo?.enabled != true) {
                    // direct user to store
                    startActivityByIntent(Intent(Intent.ACTION_VIEW, Uri.parse(voteInfo.referStore)))
                } else {
                    // start app directly
                    startActivityByIntent(intent)
                }
            }
        }

        /**
         * Exceptions from startActivity, such as no app handling the intent, are only logged, so a
         * failed launch leaves the user on the current page.
         */
        fun startActivityByIntent(intent: Intent) {
            (activityRef.get() as AppCompatActivity?)?.let {
                try {
                    it.startActivity(intent)
                } catch (e: Exception) {
                    Logger.logError(TAG, "[startActivityByIntent]: ${e.message}")
                }
            }
        }

        /**
         * Called whenever showMessage emits, but the dialog appears only while the activity is
         * resumed; a value delivered before that is dropped.
         */
        fun showLoginDialog() {
            (activityRef.get() as AppCompatActivity?)?.let { activity ->
                if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    val messageDialog = UserDialogs.MessageDialog()
                    messageDialog.setTitle(activity.getString(R.string.wv_dlg_request_login_title))
                    messageDialog.setMessage(activity.getString(R.string.wv_dlg_request_login_msg))
                    messageDialog.setButtons(activity.getString(R.string.dlg_btn_ok),
                        activity.getString(R.string.dlg_btn_later), null)
                    messageDialog.setListener(object : UserDialogs.TripleButtonListener {
                        override fun onPositive(dialog: DialogInterface, which: Int) {
                            startLoginActivity()
                            // GA log
                            Analytics2.logEvent(activity.getString(R.string.ga_action_activity_login), null)
                        }

                        override fun onNeutral(dialog: DialogInterface, which: Int) {
                            // No implementation for Neutral button yet
                        }

                        override fun onNegative(dialog: DialogInterface, which: Int) {
                            // GA Log
                            Analytics2.logEvent(activity.getString(R.string.ga_action_activity_skip_login), null)
                        }
                    })

                    CommonUtils.dismissDialog(dialog)
                    dialog = messageDialog.createDialog(activity)
                    dialog?.show()
                }
            }
        }

        fun startLoginActivity() {
            (activityRef.get() as AppCompatActivity?)?.let {
                // The result returns through the host's onActivityResult with 4101 and reaches
                // this hook's onActivityResult.
                val intent = IntentFactory.createMemberIntent(it, 0)
                intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
                // 4101: login request
                it.startActivityForResult(intent, 4101)
            }
        }

        override fun onActivityResult() {
            Logger.logDebug(TAG, "[onActivityResult] REQUEST_CODE_LOGIN_MEMBER -> isLogin: ${ProviderRegistry.memberX.isLoggedIn}")
            // Event info is reloaded only when the user is now logged in; a cancelled login leaves
            // the view model unchanged.
            if (ProviderRegistry.memberX.isLoggedIn) {
                eventMainViewModel.loadEventInfo()
            }
        }
    }
}
