/*
 * Runs a full-screen event video player. onCreate sets up an immersive window, two view models
 * built from the intent extras, and an EventVideoView. The participant list flows from
 * eventPlayerViewModel.participants, through filtering in eventMainViewModel, into the view. The
 * view's callbacks send selections back to eventPlayerViewModel, whose selectedParticipant and
 * video LiveData then drive the view again. Listeners, observers and the receiver registered in
 * onCreate are detached in onDestroy, and video view and leave events go to the campaign provider
 * inherited from EventMainActivity2.
 */
package net.lantetix.phone.mvp.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ActivityLifecycleTracker.ActivityCountListener
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.helper.ReceiverHelper
import net.lantetix.phone.helper.SystemUiHelper
import net.lantetix.phone.modules.UserDialogs
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.model.api.ActionReporter
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IConnectivityViewModel
import net.lantetix.phone.mvp.viewmodel.ParticipantViewModel
import net.lantetix.phone.mvp.viewmodel.impl.ConnectivityViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventPlayerViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.UrlBuilder
import net.lantetix.phone.widget.EventVideoView
import net.lantetix.phone.widget.PopupWeb
import net.lantetix.phone.widget.bar.ParticipantCallbacks
import net.lantetix.phone.widget.bar.ActivityCountListenerRegistry

class EventPlayerActivity : EventMainActivity2() {

    private lateinit var eventPlayerViewModel: ParticipantViewModel
    private lateinit var connectivityViewModel: IConnectivityViewModel
    private lateinit var hitPvApiModel: ActionReporter
    private lateinit var closeButton: View
    private lateinit var eventVideoView: EventVideoView
    private lateinit var commentPopupWeb: PopupWeb
    private lateinit var systemUiHelper: SystemUiHelper
    private lateinit var activityTrackerSetter: ActivityCountListenerRegistry
    private var alertDialog: AlertDialog? = null

    /**
     * Watches the app-wide started-activity count and does nothing unless the video view has a
     * focused video. A change from 0 to 1 logs a page view, but only when the activity that
     * started is this one. A change from 1 to 0 logs a leave, whichever activity stopped last.
     */
    private val activityCallback = object : ActivityCountListener {
        override fun onStartCountChanged(activity: Activity, oldCount: Int, newCount: Int) {
            eventVideoView.focusVideo?.let {
                when {
                    oldCount == 0 && newCount == 1 -> {
                        if (activity == this@EventPlayerActivity) {
                            sendVideoEvent("page", "view", it)
                        }
                    }
                    oldCount == 1 && newCount == 0 -> {
                        sendVideoEvent("click", "leave", it)
                    }
                }
            }
        }

        override fun onCreateCountChanged(activity: Activity, oldCount: Int, newCount: Int) {}
    }

    /**
     * Forwards broadcasts for the actions registered at the end of onCreate to
     * onConnectivityChanged and ignores null intents.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { onConnectivityChanged(it) }
        }
    }

    /**
     * Lets the video view read vote data from the shared eventMainViewModel and push a chosen
     * participant back to it. Both getters return null until their LiveData holds a value.
     */
    private val voteCallback = object : ParticipantCallbacks.ParticipantSource {
        override fun getVoteInfo(): NEInfoBean.NEVoteInfoBean? =
            eventMainViewModel.eventInfo.value?.voteInfo

        override fun getVoteCount(): Int? =
            eventMainViewModel.eventStatus.value?.to

        override fun setParticipant(participant: NEParticipantBean) {
            eventMainViewModel.selectParticipant(participant)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras nothing below runs, so no layout, view models, listeners or receiver are
        // set up.
        val extras = intent.extras ?: return

        // Cutout mode is applied only on Android P and later, while immersive mode is entered on
        // every version.
        systemUiHelper = SystemUiHelper(window).also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.setCutoutMode(1)
            }
            it.enterImmersiveMode()
        }

        setContentView(R.layout.main_event_player)

        // eventStatus and unreadCount changes rebind participants only after a list has loaded.
        // eventInfo changes first update the badge URL and then rebind the same way.
        eventMainViewModel.run {
            eventStatus.observe(this@EventPlayerActivity, Observer { refreshParticipantsIfLoaded() })
            unreadCount.observe(this@EventPlayerActivity, Observer { refreshParticipantsIfLoaded() })
            eventInfo.observe(this@EventPlayerActivity, Observer { onVoteInfoChanged() })
        }

        // One factory builds both view models, so each receives the same extras and this class's
        // simple name.
        val factory = BundleViewModelFactory(application, extras, javaClass.simpleName)

        connectivityViewModel = ViewModelProviders.of(this, factory).get(ConnectivityViewModel::class.java)
        lifecycle.addObserver(connectivityViewModel)
        // Only a true value shows the dialog, and false or null are ignored.
        connectivityViewModel.networkState.observe(this, Observer {
            if (it == true) {
                showNoWifiDialog()
            }
        })

        eventPlayerViewModel = ViewModelProviders.of(this, factory).get(EventPlayerViewModel::class.java)

        eventPlayerViewModel.participants.observe(this, Observer { bindParticipantList() })
        // Before the view is told about the participant, the participant's canVote flag is copied
        // onto the participant object held by each of its videos.
        eventPlayerViewModel.selectedParticipant.observe(this, Observer { participant ->
            if (participant == null) return@Observer
            participant.applyCanVoteToVideos()
            eventVideoView.notifyParticipant(participant.id, participant.videoList)
        })
        // A null video releases the player instead of resetting it to a new video.
        eventPlayerViewModel.video.observe(this, Observer { video: VideoBean? ->
            if (video == null) {
                eventVideoView.releasePlayer()
            } else {
                eventVideoView.resetVideo(video)
            }
        })

        // hitPvApiModel is created here so that it already exists when the video view's
        // onVideoChanged callback calls reportLike.
        hitPvApiModel = HitApiClient(TAG, ProviderRegistry.retrofitApi, ProviderRegistry.appData)
        closeButton = findViewById(R.id.close_button)
        eventVideoView = findViewById(R.id.event_video_view)
        // Must run before onCommentClicked or onBackPressed can be reached, because both use
        // commentPopupWeb.
        initCommentPopup()

        closeButton.setOnClickListener {
            onActionBack()
        }

        eventVideoView.run {
            setLifecycle(this@EventPlayerActivity.lifecycle)
            voteEventCallback = voteCallback
            eventVideoCallback = object : ParticipantCallbacks.ParticipantListener {
                override fun onParticipantBound(participant: NEParticipantBean) {
                    eventPlayerViewModel.selectParticipant(participant)
                }

                override fun onParticipantUnbound(participant: NEParticipantBean) {
                    eventPlayerViewModel.deselectParticipant(participant)
                }

                // Indexes 1 to 4 pick a swipe-direction label and any other index gives an empty
                // label. For example, index 3 logs the event title, a slash and the swipe-left
                // label, while index 0 logs only the title and a trailing slash.
                override fun onPageSelected(pageIndex: Int) {
                    val eventInfo = eventMainViewModel.eventInfo.value
                    Analytics2.logEvent(getString(R.string.ga_event_video_slide),
                        "${eventInfo?.title}/${when (pageIndex) {
                            1 -> getString(R.string.ga_label_pager_swipe_to_up)
                            2 -> getString(R.string.ga_label_pager_swipe_to_down)
                            3 -> getString(R.string.ga_label_pager_swipe_to_left)
                            4 -> getString(R.string.ga_label_pager_swipe_to_right)
                            else -> ""
                        }}")
                }

                override fun onPlayerReady() {
                    systemUiHelper.enterStickyImmersiveMode()
                }

                override fun onVideoSelected(videoBean: VideoBean) {
                    eventPlayerViewModel.selectVideo(videoBean)
                }

                // The view event for the new video is sent before the leave event for the old one.
                // When there is no previous video, only the view, the screen log and the like
                // report happen.
                override fun onVideoChanged(oldVideo: VideoBean?, newVideo: VideoBean) {
                    sendVideoEvent("page", "view", newVideo)
                    oldVideo?.let { sendVideoEvent("click", "leave", it) }
                    newVideo.reportVideoPageView()
                    hitPvApiModel.reportLike(newVideo.id)
                }

                override fun onCommentClicked(videoBean: VideoBean) {
                    commentPopupWeb.setUrl(UrlBuilder.buildFbCommentUrl(ProviderRegistry.appData, videoBean.shareLink))
                    commentPopupWeb.show()

                    val eventInfo = eventMainViewModel.eventInfo.value
                    val participant = videoBean.participant
                    Analytics2.logEvent(getString(R.string.ga_event_video_comment),
                        "${eventInfo?.title}/${participant?.id}/${participant?.title}")
                }

                override fun onShareClicked(videoBean: VideoBean) {
                    ActivityLauncher.shareContent(this@EventPlayerActivity, videoBean.shareLink,
                        getString(R.string.share_event_participant_to, videoBean.participant?.title))
                    val eventInfo = eventMainViewModel.eventInfo.value
                    val participant = videoBean.participant
                    Analytics2.logEvent(getString(R.string.ga_event_video_share),
                        "${eventInfo?.title}/${participant?.id}/${participant?.title}")
                }

                // The activity finishes before launching the album. CLEAR_TOP together with
                // SINGLE_TOP reuses an EventAlbumActivity already on the back stack instead of
                // stacking a new one.
                override fun onParticipantClicked(participant: NEParticipantBean) {
                    finish()
                    Logger.logDebug(TAG, "[onAvatarClick] participant id: ${participant.id}")
                    val builder = EventAlbumActivity.ArgsBuilder.create(eventMainViewModel.eventId, participant.id)
                        .participant(participant)
                        .actionBackToPrevious(true)
                    // The tab name is added only when the view model has a non-null title.
                    eventPlayerViewModel.title?.let { builder.tabName(it) }
                    startActivity(Intent(this@EventPlayerActivity,
                        EventAlbumActivity::class.java).apply {
                        putExtras(builder.build())
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                }
            }
            // A tap toggles playback. When a video is playing it re-enters non-sticky immersive
            // mode and pauses, otherwise it resumes.
            setOnClickListener {
                if (isVideoPlaying()) {
                    systemUiHelper.enterImmersiveMode()
                    pausePlayback()
                } else {
                    resumePlayback()
                }
            }

            // The name is set only if event info has already loaded, and later eventInfo updates
            // do not set it again.
            eventMainViewModel.eventInfo.value?.title?.let {
                setEventName(it)
            }

            // The reload is queued on the view's message queue, so it runs after onCreate returns
            // rather than inside it.
            post {
                eventPlayerViewModel.reload()
            }
        }

        // The application must implement ActivityCountListenerRegistry; otherwise this cast throws.
        activityTrackerSetter = application as ActivityCountListenerRegistry
        // The listener is registered on the application so it sees the start counts of every
        // activity, and onDestroy removes it again.
        activityTrackerSetter.addListener(activityCallback)

        ReceiverHelper.registerReceiver(this, ReceiverHelper.CONNECTIVITY_ACTIONS, connectivityReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Dismisses any warning dialog from showNoWifiDialog so that it does not stay open while
        // the activity is paused.
        CommonUtils.dismissDialog(alertDialog)
    }

    /**
     * Sends a final leave event for the focused video, then detaches the observers, click
     * listener, activity listener, lifecycle observer and receiver added in onCreate before
     * calling super.
     */
    override fun onDestroy() {
        eventVideoView.focusVideo?.let {
            sendVideoEvent("click", "leave", it)
        }
        eventMainViewModel.run {
            eventStatus.removeObservers(this@EventPlayerActivity)
            unreadCount.removeObservers(this@EventPlayerActivity)
        }
        eventPlayerViewModel.run {
            participants.removeObservers(this@EventPlayerActivity)
            selectedParticipant.removeObservers(this@EventPlayerActivity)
            video.removeObservers(this@EventPlayerActivity)
        }
        closeButton.setOnClickListener(null)
        activityTrackerSetter.removeListener(activityCallback)
        lifecycle.removeObserver(connectivityViewModel)
        ReceiverHelper.unregisterReceiver(this, ReceiverHelper.CONNECTIVITY_ACTIONS, connectivityReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The comment popup gets the back press first, and the activity handles it only when the
        // popup returns false.
        if (!commentPopupWeb.handleBackPress()) {
            super.onBackPressed()
        }
    }

    /**
     * A null or empty participant list skips the rebind, so LiveData changes that arrive before
     * participants load have no effect.
     */
    private fun refreshParticipantsIfLoaded() {
        if (!eventPlayerViewModel.participants.value.isNullOrEmpty()) {
            bindParticipantList()
        }
    }

    private fun initCommentPopup() {
        val container = findViewById<ViewGroup>(R.id.mainContent)
        commentPopupWeb = PopupWeb.Builder.create(this, container).build()
    }

    private fun showNoWifiDialog() {
        // The warning is marked as shown on the view model before the dialog is built.
        connectivityViewModel.setNetworkWarningShown()
        alertDialog = UserDialogs.MessageDialog().run {
            setTitle(resources.getString(R.string.dlg_title_warning))
            setMessage(resources.getString(R.string.dlg_message_no_wifi_charging))
            setButtons(resources.getString(R.string.dlg_btn_confirm), null, null)
            // This runs before the new dialog is assigned, so it dismisses the previously stored
            // dialog, if any, and only then replaces it.
            CommonUtils.dismissDialog(alertDialog)
            createDialog(this@EventPlayerActivity)
        }
        alertDialog?.show()
    }

    /**
     * Logs a screen name built from the description, participant id, participant title, video-page
     * label and video id, separated by slashes. For example, description D, participant 5 named A
     * and video 9 give D/5/A/label/9. Nothing is logged when the video has no participant.
     */
    private fun VideoBean.reportVideoPageView() {
        this.participant?.also(lambda@{ participant ->
            Analytics2.logScreen(buildString {
                append(eventPlayerViewModel.description)
                append('/')
                append(participant.id)
                append('/')
                append(participant.title)
                append('/')
                append(getString(R.string.dmp_video_page))
                append('/')
                append(id)
            })
        })
    }

    /**
     * Returns without sending anything when event info has not loaded or the video has no
     * participant. The path follows the pattern
     * eventTitle/title/participantId/participantTitle/label/videoId. A null view-model title is
     * appended as the text null. The action is page or click, and the option is view or leave.
     */
    private fun sendVideoEvent(action: String, option: String, videoBean: VideoBean) {
        val eventInfo = eventMainViewModel.eventInfo.value ?: return
        val participant = videoBean.participant ?: return
        val title = eventPlayerViewModel.title
        val campaign = DmpReqVo.Page.Campaign(
            eventInfo.title,
            "video",
            option,
            buildString {
                append(eventInfo.title)
                append('/')
                append(title)
                append('/')
                append(participant.id)
                append('/')
                append(participant.title)
                append('/')
                append(getString(R.string.dmp_video_page))
                append('/')
                append(videoBean.id)
            }
        )
        provider.sendCampaign(action, campaign)
    }

    /**
     * Each video's participant can be a separate object from this one, so the flag is copied onto
     * each. Videos with no participant are skipped.
     */
    private fun NEParticipantBean.applyCanVoteToVideos() {
        val canVote = this.canVote

        for (video in videoList) {
            video.participant?.canVote = canVote
        }
    }

    /**
     * The badge URL is updated only when event info, vote info and imgAdvanceUrl are all non-null,
     * but the rebind afterwards runs in every case.
     */
    private fun onVoteInfoChanged() {
        eventMainViewModel.eventInfo.value?.let { event ->
            event.voteInfo?.let { voteInfo ->
                voteInfo.imgAdvanceUrl?.let { url: String ->
                    eventVideoView.setParticipantBadgeUrl(url)
                }
            }
        }
        refreshParticipantsIfLoaded()
    }

    /**
     * The list is passed to filterParticipants and its canVote flags are propagated before it
     * reaches the view. A null list is still handed to setParticipantList.
     */
    private fun bindParticipantList() {
        val participants = eventPlayerViewModel.participants.value
        participants?.run {
            eventMainViewModel.filterParticipants(this)
            participants.forEach {
                it.applyCanVoteToVideos()
            }
        }
        eventVideoView.setParticipantList(participants)
    }

    /**
     * Only CONNECTIVITY_ACTION reaches the view model, and any other action delivered to the
     * receiver is ignored.
     */
    fun onConnectivityChanged(intent: Intent) {
        when (intent.action) {
            ConnectivityManager.CONNECTIVITY_ACTION -> connectivityViewModel.handleIntent(intent)
            else -> {
            }
        }
    }

    private companion object {

        /**
         * Used as the log tag and passed to HitApiClient.
         */
        private val TAG: String = EventPlayerActivity::class.java.simpleName
    }

    /**
     * Builds the launch Bundle for this activity. create stores the event id and video, and each
     * setter adds one optional key and returns the same builder for chaining. getExtras returns
     * the builder's own Bundle, so setters called afterwards still change it.
     */
    class ExtrasBuilder private constructor(private val extras: Bundle) {

        fun setActionBackToPrevious(actionBackToPrevious: Boolean): ExtrasBuilder {
            extras.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", actionBackToPrevious)
            return this
        }

        fun setTabName(tabName: String): ExtrasBuilder {
            extras.putString("net.lantetix.ETStarCN.TabName", tabName)
            return this
        }

        fun setGaScreenName(gaScreen: String): ExtrasBuilder {
            extras.putString("net.lantetix.ETStarCN.GaScreenName", gaScreen)
            return this
        }

        fun getExtras(): Bundle {
            return extras
        }

        companion object {

            fun create(eventId: Long, video: VideoBean): ExtrasBuilder {
                // The capacity of 4 matches the two required keys plus up to two of the three
                // optional ones.
                return ExtrasBuilder(Bundle(4).apply {
                    putLong("net.lantetix.ETStarCN.EventId", eventId)
                    putParcelable("net.lantetix.ETStarCN.EventVideo", video)
                })
            }
        }
    }
}
