/*
 * Runs an event page: a collapsing header with a backdrop image, a blurred mask, an optional muted
 * background video, a live button and a scrolling real-time news strip, with tab fragments below
 * it. Event data arrives through the eventMainViewModel LiveData observers registered in onCreate,
 * and refreshEventInfo rebinds the backdrop, tabs, video, cover ads and promotions on each
 * emission. Video playback is steered by a five-second Timer countdown, the app bar offset and
 * liveInfo, and all of these go through updatePlayback, which does nothing while timerPending or
 * playerError is set. Tabs are switched by selectTab and replaceFragment, and renderEventInfo in
 * onPostResume fills an empty container with the checked tab. Cover ads flow from
 * coverAdHelper.bannerAd into showCoverAd, and coverAdShowing blocks duplicates until onPause
 * resets it.
 */
package net.lantetix.phone.mvp.view.activity

import android.app.Activity
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.blurry.Blurry
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.gms.analytics.HitBuilders
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ActivityLifecycleTracker
import net.lantetix.phone.constant.Constants
import net.lantetix.phone.extension.optional.elseRunError
import net.lantetix.phone.extension.optional.whenNotNull
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.helper.SystemUiHelper
import net.lantetix.phone.helper.ImageUtils.drawableToBitmap
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mainpages.coverad.CoverAdActivity
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean
import net.lantetix.phone.mvp.data.bean.NETabBean
import net.lantetix.phone.mvp.data.bean.RealTimeBean
import net.lantetix.phone.mvp.data.bean.toChannelBean
import net.lantetix.phone.mvp.data.bean.toRealTimeItem
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.adapter.MarqueeAdapter
import net.lantetix.phone.mvp.viewmodel.AdViewModel
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.CoverAdViewModel
import net.lantetix.phone.mvp.view.etview.EtRadioGroup
import net.lantetix.phone.mvp.view.etview.MarqueeRecyclerView
import net.lantetix.phone.mvp.view.etview.VideoTexturePlayer
import net.lantetix.phone.mvp.view.fragment.ChannelListFragment
import net.lantetix.phone.mvp.view.fragment.EventParticipantFrameFragment
import net.lantetix.phone.mvp.view.fragment.EventVideoListFragment
import net.lantetix.phone.mvp.view.fragment.SingleChannelFragment
import net.lantetix.phone.mvp.view.fragment.VideoChannelCategoryFragment2
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.FeatureRouter
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.util.PromotionFilter
import net.lantetix.phone.video.modules.ExoVideoPlayer
import net.lantetix.phone.widget.AnimatedImageViewTarget
import net.lantetix.phone.widget.bar.ActivityCountListenerRegistry
import net.lantetix.phone.widget.bar.PopupManager
import net.lantetix.phone.widget.divider.PositionSnapHelper
import java.util.Timer
import java.util.TimerTask

class EventMainActivity : EventMainActivity2(), ExoVideoPlayer.PlayerEventListener {

    private lateinit var toolbarLayout: CollapsingToolbarLayout
    private lateinit var appBar: AppBarLayout
    private lateinit var blurryMask: ImageView
    private lateinit var muteButton: ImageButton
    private lateinit var radioGroup: EtRadioGroup
    private lateinit var backdrop: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var realTimeText: MarqueeRecyclerView
    private lateinit var liveButton: ImageButton
    private lateinit var imageLoader : ImageLoader

    /**
     * Debug status label written by setDebugState; once setDebugState nulls it after END or ERROR,
     * later states have no visible effect.
     */
    private var debugText: TextView? = null
    /**
     * Current auto-hide countdown. startAutoHide replaces it and stopAutoHide cancels and nulls
     * it; the scheduled task compares against this reference to ignore stale timers.
     */
    private var timer: Timer? = null
    /**
     * True from startAutoHide until its countdown fires on the UI thread. While it is true
     * updatePlayback returns at once, and onPause clears it.
     */
    private var timerPending = false
    /**
     * Starts true and flips to false the first time bindVoteInfo sees vote info, so
     * loadParticipants is requested at most once per activity instance.
     */
    private var voteSynced = true
    /**
     * Last app bar offset seen by offsetChangedListener. It starts at MAX_VALUE so the first real
     * offset (0 or negative) is never treated as a repeat.
     */
    private var currentLastOffset = Integer.MAX_VALUE
    /**
     * Holds showCoverAd's result. While true, new bannerAd values are skipped and syncPromotions
     * requests nothing; onPause sets it back to false.
     */
    private var coverAdShowing = false

    // 自動隱藏倒數時間
    private val autoHideDelay = 5 * 1000L

    /**
     * Taken from the "m1_json" launch extra, and empty when the extra is absent; copied into the
     * label of each clicked real-time news item.
     */
    private var m1Json = ""

    // 活動統計使用
    private lateinit var activityTrackerSetter: ActivityCountListenerRegistry

    /**
     * The single container shared by all tabs; currentTabType, renderEventInfo and replaceFragment
     * all look up or replace the fragment here.
     */
    private fun containerId(): Int = R.id.fragment_container

    // Cover ads (ad2) of the event: requested per promotion type, shown by showCoverAd.
    private val coverAdHelper: AdViewModel by lazy {
        // Built through BundleViewModelFactory with an empty Bundle and TAG. Being lazy, it is
        // created on first access, which is the bannerAd observe call in onCreate.
        ViewModelProviders.of(this, BundleViewModelFactory(application, Bundle(1), TAG)).get(CoverAdViewModel::class.java)
    }

    /**
     * Opens CoverAdActivity (result code 4096) when the promotion filter lets the ad's type through
     * for this page; returns whether it was shown.
     */
    private fun showCoverAd(adBean: AdBean?): Boolean {
        val ad = adBean ?: return false
        if (!PromotionFilter.shouldShowPromotion(popupManager, ad.adType, getMenuType())) return false
        // Marks COVER_AD as shown in popupManager before the activity is launched; onPause sets it
        // back to false.
        popupManager.setShown(PopupManager.PopupType.COVER_AD, true)
        coverAdHelper.recordAdShown(ad.adType)
        startActivityForResult(Intent(this, CoverAdActivity::class.java).putExtra("key_cover_ad", ad), 4096)
        return true
    }

    fun getProviderCode(): Int = 4

    /**
     * The order matters here: views are looked up before bindAppBar and bindCloseButton use them,
     * and tabType is parsed before the eventInfo observer, so bindTabs can focus the requested
     * tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_event)
        setupToolbar()
        header.setBackgroundColor(android.R.color.black)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Applied only on Android P (API 28) and newer.
            SystemUiHelper(window).setCutoutMode(2)
        }

        // Used for the backdrop image; onDestroy clears imageTarget through it.
        imageLoader = ImageLoader.forActivity(this)

        toolbarLayout = findViewById(R.id.collapsing_toolbar)
        radioGroup = findViewById(R.id.radio_group)
        backdrop = findViewById(R.id.backdrop)
        blurryMask = findViewById(R.id.blurry_mask)
        muteButton = findViewById(R.id.mute)
        realTimeText = findViewById(R.id.real_time_text)
        liveButton = findViewById(R.id.live_button)
        val toolbar: Toolbar = findViewById(R.id.et_toolbar)

        // toolbar 高度與 action bar 一致
        toolbar.post {
            // Posting defers this until the header has been laid out; reading header.height
            // earlier would give 0.
            toolbar.layoutParams.height = header.height
            toolbar.requestLayout()
        }

        bindAppBar()
        bindCloseButton()
        setupRealTimeList()

        // 取出傳遞資訊
        val parsedArgs = intent.extras ?: Bundle()
        // When the extra is missing, the tab of a fragment already in the container (for example
        // one restored after recreation) is used instead.
        tabType = parseTabId(parsedArgs)
        m1Json = parsedArgs.getString("m1_json", "").orEmpty()

        // Registered before the observers below, so the view model receives the activity's
        // lifecycle events.
        lifecycle.addObserver(eventMainViewModel as LifecycleObserver)

        with(eventMainViewModel) {
            // Every emission reruns refreshEventInfo, which rebinds the backdrop, tabs and video
            // each time rather than only once.
            eventInfo.observe(this@EventMainActivity, Observer {
                refreshEventInfo()
            })
            // messageView is shown only when the count is exactly 1.
            unreadCount.observe(this@EventMainActivity, Observer { unreadCount ->
                handleLiveState(unreadCount)
            })
            realTimeNews.observe(this@EventMainActivity, Observer { realTimeNews ->
                showRealTimeList(realTimeNews)
            })

            liveInfo.observe(this@EventMainActivity, Observer { liveInfo ->
                showLiveButton(liveInfo)
            })
            // Requested after the liveInfo observer is attached, so the result reaches
            // showLiveButton.
            loadLiveInfo()
        }

        coverAdHelper.bannerAd.observe(this, Observer { adBean ->
            if (coverAdShowing) {
                Logger.logDebug(TAG, "[getCoverAd] cover ad is showing, skip $adBean")
            } else {
                coverAdShowing = showCoverAd(adBean)
            }
        })

        // 依啟動來源設定 promotion
        when (parsedArgs.getInt("key_launch_type")) {
            // Launch type 1 marks the push popup as already shown and 3 the deep-link popup. Any
            // other value, including the 0 that getInt returns when the key is absent, changes
            // nothing.
            1 -> popupManager.setShown(PopupManager.PopupType.PUSH, true)
            3 -> popupManager.setShown(PopupManager.PopupType.DEEP_LINK, true)
        }

        // 活動統計
        activityTrackerSetter = application as ActivityCountListenerRegistry
        // The Application must implement ActivityCountListenerRegistry, or this cast throws
        // ClassCastException. The listener is removed again in onDestroy.
        activityTrackerSetter.addListener(trackerCallback)

        // Must be set before the first touch, because dispatchTouchEvent reads this lateinit
        // field.
        gestureDetector = GestureDetector(this, GestureListener())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A relaunch with a different event id replaces this activity; the same or a missing id is
        // ignored.
        restartEventPage(intent)
    }

    override fun onResume() {
        super.onResume()
        // While the player has not reported a state yet (IDLE), a countdown starts. startAutoHide
        // does not cancel an earlier timer, so the owner check in its task leaves the older one
        // inert. Otherwise playback resumes or pauses according to the header position.
        if (playerState == Player.STATE_IDLE) startAutoHide() else updatePlayback(autoPlayEnabled)
        // Only once event info is loaded; the first sync comes from refreshEventInfo.
        if (eventMainViewModel.eventInfo.value != null) syncPromotions()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Runs after resume, when the fragment manager's state is no longer saved, so
        // replaceFragment can commit.
        renderEventInfo()
    }

    override fun onPause() {
        super.onPause()
        // Clearing this lets the next updatePlayback act even if a countdown was interrupted.
        timerPending = false
        // After ENDED the player has already been destroyed and nulled, so there is nothing to
        // pause.
        if (playerState != Player.STATE_ENDED) {
            setDebugState(STATE_PAUSE)
            stopAutoHide()
            player?.onPause()
        }
        // Together with the next line, this lets a new cover ad show after the user returns.
        popupManager.setShown(PopupManager.PopupType.COVER_AD, false)
        coverAdShowing = false
        realTimeText.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // trackEvent sends nothing unless event info has loaded.
        trackEvent("click", "leave")

        // 解除對於 EventViewModel 中的監聽
        with(eventMainViewModel) {
            eventInfo.removeObservers(this@EventMainActivity)
            unreadCount.removeObservers(this@EventMainActivity)
            liveInfo.removeObservers(this@EventMainActivity)
        }
        stopAutoHide()
        player?.onDestroy()
        radioGroup.release()
        muteButton.setOnClickListener(null)
        backdrop.setOnClickListener(null)
        appBar.removeOnOffsetChangedListener(offsetChangedListener)
        closeButton.setOnClickListener(null)
        imageLoader.clear(imageTarget)
        activityTrackerSetter.removeListener(trackerCallback)

        realTimeText.stop()
        // The only adapter ever set is the MarqueeAdapter from showRealTimeList, so the cast holds
        // for this class.
        realTimeText.adapter?.let { adapter ->
            (adapter as MarqueeAdapter).release()
            realTimeText.adapter = null
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Stored for updatePlayback and onResume. It stays IDLE until the player's first callback.
        playerState = playbackState
        when (playbackState) {
            Player.STATE_READY -> {
                if (playWhenReady) {
                    setDebugState(STATE_PLAYING)
                    player?.visibility = View.VISIBLE
                    muteButton.visibility = View.VISIBLE
                } else {
                    setDebugState(STATE_READY)
                }
            }
            Player.STATE_ENDED -> {
                setDebugState(STATE_END)
                player?.visibility = View.GONE
                muteButton.visibility = View.GONE
                player?.onStop()
                // The player is destroyed and nulled so that trackPageEvent or showLiveButton can
                // look the view up again and restart it.
                player?.onDestroy()
                player = null
            }
        }
    }

    // 影片播放錯誤 -> 隱藏影片畫面
    override fun onPlayerError(error: Int) {
        Logger.logError(TAG,"[onError]: event player error $error, current state = $playerState")
        player?.visibility = View.GONE
        muteButton.visibility = View.GONE
        // Nothing in this class clears this flag, so after an error updatePlayback returns early
        // for the rest of the activity's life.
        playerError = true
        setDebugState(STATE_ERROR)
    }

    private fun parseTabId(args: Bundle): Short {
        // For example, with no extra the default TAB_INVALID (-1) comes back, and the fragment
        // currently in the container decides the tab.
        val passedTabId = args.getShort("net.lantetix.ETStarCN.EventTabId", TAB_INVALID)
        return if (TAB_INVALID == passedTabId) currentTabType() else passedTabId
    }

    private fun currentTabType(): Short {
        // An empty container and any unlisted fragment class both give TAB_INVALID.
        val currentFragment = supportFragmentManager.findFragmentById(containerId())
        return when (currentFragment) {
            is EventVideoListFragment -> TAB_VIDEO
            is EventParticipantFrameFragment -> TAB_VOTE
            is VideoChannelCategoryFragment2 -> TAB_CHANNEL
            is SingleChannelFragment -> TAB_SINGLE_CHANNEL
            else -> TAB_INVALID
        }
    }

    private fun handleLiveState(unreadCount: Int?) {
        // A null count is treated as 0, so null, 0 and 2 all hide the view, and only 1 shows it.
        if ((unreadCount ?: 0) != 1) {
            messageView.hide()
        } else {
            messageView.show()
        }
    }

    private fun bindAppBar() {
        appBar = findViewById(R.id.et_app_bar_layout)
        appBar.addOnOffsetChangedListener(offsetChangedListener)
    }

    private fun bindBackdrop(eventInfo: NEInfoBean) {
        // Cancels the previous target first, so a slower earlier load cannot overwrite the new
        // event's image.
        imageLoader.clear(imageTarget)

        val options = RequestOptions().placeholder(R.drawable.ic_lantetix_text)
            .error(R.drawable.ic_lantetix_text)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

        // backdrop image
        val target = object : AnimatedImageViewTarget<ImageView, Drawable>(backdrop) {
            override fun setResource(resource: Drawable?) {
                // A null resource leaves the placeholder in place.
                if (resource == null) {
                    return
                }
                backdrop.setImageDrawable(resource)
                // The loaded image is converted to a bitmap and blurred at radius 2 into
                // blurryMask, whose alpha the offset listener raises as the header collapses.
                val backdropBitmap = drawableToBitmap(resource)
                // 背景模糊遮罩
                Blurry.with(this@EventMainActivity).radius(2).from(backdropBitmap).into(blurryMask)
            }

            override fun onLoadFailed(drawable: Drawable?) {
                backdrop.setImageDrawable(drawable)
            }
        }
        // Kept so the next bindBackdrop and onDestroy can clear it.
        imageTarget = target

        imageLoader.load(eventInfo.img)
            .apply(options)
            .into(target)

        // set banner link
        val url = eventInfo.linkUrl
        // The click handler is attached only for a non-blank link.
        if (!url.isBlank()) {
            backdrop.setOnClickListener {
                ActivityLauncher.openWebView(this@EventMainActivity, "", url, "")

                // The label takes the form "<menu type>/<event title>/<link url>".
                val eventLabel = getString(R.string.ga_menu_type_p) + "/" + eventInfo.title + "/" + eventInfo.linkUrl
                Analytics2.logEvent(getString(R.string.ga_action_live_banner), eventLabel)
            }
        }
    }

    /**
     * Selecting a tab in the group calls selectTab, which swaps the fragment below.
     */
    private fun bindTabs(bean: NEInfoBean) {
        radioGroup.listener = object : EtRadioGroup.OnTabSelectedListener {
            override fun onTabSelected(tab: NETabBean) {
                selectTab(tab)
            }
        }
        var focus = -1
        var pos = 0
        // Only tab types listed in Constants.SUPPORT_FEATURE are kept. The focus indexes below
        // refer to this filtered list.
        val tabs = bean.tabs.filter { Constants.SUPPORT_FEATURE.contains(it.type) }
        for (tab in tabs) {
            // A tab matching tabType wins over an isFocus tab. For example, with types [0,1,2],
            // isFocus on index 1 and tabType 2, index 1 is chosen first and then index 2 overrides
            // it. With tabType -1, focus stays at 1 and tabType is left unchanged.
            if (tab.type == tabType || focus == -1 && tab.isFocus) focus = pos
            pos++
        }
        // When no tab matches and none is flagged, the first tab is chosen and tabType follows it.
        // An empty list keeps focus at -1.
        if (focus == -1 && !tabs.isEmpty()) {
            focus = 0
            tabType = tabs[0].type
        }

        // With zero tabs or one tab, the group is hidden.
        radioGroup.visibility = if (tabs.size < 2) View.GONE else View.VISIBLE
        radioGroup.bindTabs(tabs, focus)
    }

    private fun trackPageEvent(videoUrl: String) {
        // 初始化 Player
        if (player == null) {
            // The view is looked up on the first call. On later calls the existing playback is
            // paused and stopped before the new URL is loaded.
            player = findViewById(R.id.player)
        } else {
            player?.onPause()
            player?.onStop()
        }

        player?.let { videoPlayer ->
            videoPlayer.setAutoPlay(true)
            videoPlayer.setMute(true)
            // onStart() followed by onPause() loads the muted source but holds it. The countdown's
            // updatePlayback is what resumes it.
            videoPlayer.playAd(0L, 0, videoUrl, 3)
            videoPlayer.setPlaybackListener(this)
            videoPlayer.onStart()
            videoPlayer.onPause()

            // Restarts the countdown: the old timer is cancelled, and startAutoHide schedules a
            // new five-second one unless live info is present.
            stopAutoHide()

            // A selected button means muted. It starts selected to match setMute(true) above.
            muteButton.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                player?.setMute(v.isSelected)
            }
            muteButton.isSelected = true

            startAutoHide()
        }
    }

    private fun bindCloseButton() {
        closeButton = findViewById(R.id.close)

        // 將關閉按鈕置於 action bar 垂直置中
        val closeParams = closeButton.layoutParams as FrameLayout.LayoutParams
        val closeSize = resources.getDimensionPixelSize(R.dimen.event_close_size)
        closeButton.post {
            // This centers the button vertically: for example, a 56px header and a 24px button
            // give a top margin of 16px.
            closeParams.topMargin = (header.height - closeSize) / 2
            closeButton.requestLayout()
        }
        closeButton.setOnClickListener { onActionBack() }
    }

    private fun setupRealTimeList() {
        // A horizontal list with snapping; showRealTimeList supplies the adapter and starts
        // scrolling.
        realTimeText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val snapHelper = PositionSnapHelper()
        snapHelper.attachToRecyclerView(realTimeText)
    }

    // 開始自動隱藏倒數
    private fun startAutoHide() {
        // There is no countdown without a player.
        if (player == null) return

        // 當 liveInfo 不為空時，代表畫面是播放直播不需要自動隱藏
        if (eventMainViewModel.liveInfo.value != null) return

        timer = Timer()
        timerPending = true
        setDebugState(STATE_COUNTING)

        val owner = timer
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The flag is cleared before the call, because updatePlayback returns early while
                // timerPending is true. The work is handed from the Timer thread to the main thread.
                runOnUiThread {
                    // Ignores a task whose timer has since been replaced or cancelled. Cancelling
                    // does not recall a runnable already posted to the UI thread.
                    if (timer !== owner) return@runOnUiThread
                    timerPending = false
                    updatePlayback(autoPlayEnabled)
                }
            }
        }, autoHideDelay)
    }

    private fun renderEventInfo() {
        // Acts only when the radio group has a checked tab and the container is still empty, such
        // as on the first resume after bindTabs.
        val eventTab = radioGroup.getCheckedItemResource() ?: return
        if (supportFragmentManager.findFragmentById(containerId()) != null) return
        selectTab(eventTab)
    }

    private fun selectTab(tab: NETabBean) {
        // Reselecting the tab already shown does nothing, so no duplicate fragment or page-view
        // event results.
        if (currentTabType() == tab.type) return

        val oldFragment = tabType
        // tabType is updated before the fragment is built. The else branch restores the old value
        // for unsupported types.
        tabType = tab.type

        val fragment: Fragment
        val args: Bundle
        when (tab.type) {
            // 影片網格
            TAB_VIDEO -> {
                fragment = EventVideoListFragment()
                args = buildTabArgs(tab)
                replaceFragment(fragment, tab, args)
            }
            // 票選參與列表
            TAB_VOTE -> {
                fragment = EventParticipantFrameFragment()
                args = buildTabArgs(tab)
                replaceFragment(fragment, tab, args)
            }
            // 影音頻道總覽
            TAB_CHANNEL -> {
                fragment = VideoChannelCategoryFragment2()
                args = buildTabArgs(tab)
                replaceFragment(fragment, tab, args)
            }
            // 單一影音頻道
            TAB_SINGLE_CHANNEL -> {
                // The single-channel fragment needs the event title as its M2 title; without event
                // info, nothing is committed.
                val info = eventMainViewModel.eventInfo.value ?: return
                val shortChannelBuilder = ChannelListFragment.Builder.fromChannel(tab.toChannelBean())
                        .setTabName(tab.title)
                        .withLaunchType(9)
                // The menu-type string is used as the M1 title.
                val menuType = getString(R.string.ga_menu_type_p)
                args = shortChannelBuilder.withM1Title(menuType)
                        .withM2Title(info.title)
                        .build()
                fragment = ChannelListFragment()
                replaceFragment(fragment, tab, args)
            }
            else -> {
                tabType = oldFragment
                Logger.logError(TAG, "Not a valid type, ${tab.type}")
                return
            }
        }
    }

    private fun replaceFragment(fragment: Fragment, tab: NETabBean, args: Bundle) {
        // Committing after onSaveInstanceState would throw IllegalStateException. The tab is
        // dropped instead, and renderEventInfo retries on the next onPostResume if the container
        // is still empty.
        if (supportFragmentManager.isStateSaved) {
            Logger.logDebug(TAG, "[replaceFragment] replace fragment fail, because in save state")
            return
        }

        Logger.logDebug(TAG, "[replaceFragment] commit fragment type: ${tab.type}, title: ${tab.title}")
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(containerId(), fragment)
                .commit()

        // 單純跑 tab 切換的標記
        trackEvent("page", "view")
    }

    private fun buildTabArgs(tab: NETabBean): Bundle {
        val bundle = Bundle(2)
        // Each tab fragment receives the event id and the tab title under these keys.
        bundle.putLong("net.lantetix.ETStarCN.EventId", eventMainViewModel.eventId)
        bundle.putString("net.lantetix.ETStarCN.TabName", tab.title)
        return bundle
    }

    // 活動資訊為空時顯示錯誤並關閉頁面
    private fun refreshEventInfo() = eventMainViewModel.eventInfo.value.whenNotNull { eventInfo ->
        bindVoteInfo(eventInfo.voteInfo)

        // The title goes on the collapsing toolbar. The backdrop and tabs are rebound on every
        // emission.
        toolbarLayout.title = eventInfo.title
        bindBackdrop(eventInfo)
        bindTabs(eventInfo)
        val video = eventInfo.video
        // A blank video URL leaves any existing player as it is.
        if (!video.isBlank()) {
            trackPageEvent(video)
        }

        // 蓋版廣告設定
        coverAdHelper.setAdEnabled(true)
        // The ad2 code and time go to the helper, and the resulting cover ad comes back through
        // bannerAd.
        coverAdHelper.setAd2Data(eventInfo.ad2Code, eventInfo.ad2Time)

        // 同步促銷訊息
        syncPromotions()

        // The overlay image comes from the vote info's imgLiveUrl. If that load fails, the bundled
        // btn_event_live drawable is loaded instead through error().
        val overlayUrl = eventInfo.voteInfo?.run { imgLiveUrl } ?: ""
        val requestOptions = RequestOptions().skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .fitCenter()
        val defaultLiveButton = ImageLoader.forActivity(this@EventMainActivity)
            .load(R.drawable.btn_event_live)
            .apply(RequestOptions().fitCenter())
        ImageLoader.forActivity(this@EventMainActivity)
            .load(overlayUrl)
            .apply(requestOptions)
            .error(defaultLiveButton)
            .into(liveButton)
    }.elseRunError {
        // With no event info, the page cannot be built, so the user sees a toast and the page
        // closes.
        Logger.logError(TAG, "[onEventInfoChanged]: event info is null!")
        Toast.makeText(this@EventMainActivity, R.string.error_msg_try_it_later, Toast.LENGTH_SHORT).show()
        onActionBack()
    }

    private fun syncPromotions() {
        // No request is made while a cover ad is on screen.
        if (coverAdShowing) return
        val promotions = ArrayList<Int>(2)
        if (PromotionFilter.shouldShowPromotion(popupManager, 1, getMenuType())) {
            promotions.add(1)
        }
        if (PromotionFilter.shouldShowPromotion(popupManager, 3, getMenuType())
            && !ProviderRegistry.memberX.isLoggedIn) {
            promotions.add(3)
        }
        // The list is sent even when it is empty.
        coverAdHelper.requestCoverAds(promotions)
    }

    // call from EventInfo
    private fun bindVoteInfo(voteInfo: NEInfoBean.NEVoteInfoBean?) {
        if (voteSynced) {
            // Null vote info logs a warning and leaves voteSynced true, so a later emission that
            // carries vote info can still trigger the load.
            if (voteInfo != null) {
                voteSynced = false
                eventMainViewModel.loadParticipants()
            } else {
                Logger.logWarn(TAG, "[syncVoteRecord] no available voteInfo to sync votes")
            }
        }
    }

    private fun showRealTimeList(realTimeNews: List<RealTimeBean>?) {
        if (realTimeNews != null && !realTimeNews.isEmpty()) {
            // A new adapter is built on each emission. Item clicks go to onRealTimeClicked with
            // the same list instance.
            val adapter = MarqueeAdapter(ImageLoader.forActivity(this))
            adapter.swapData(realTimeNews)
            adapter.setOnItemClickListener { view, position -> onRealTimeClicked(realTimeNews, position) }
            realTimeText.adapter = adapter
            // Starts from the middle of the adapter's count; for example, itemCount 10 gives
            // position 5.
            realTimeText.scrollToPosition(adapter.itemCount shr 1)
            realTimeText.start()
            realTimeText.visibility = View.VISIBLE

        } else {
            // A null or empty list hides the strip.
            realTimeText.visibility = View.GONE
        }
    }

    private fun onRealTimeClicked(list: List<RealTimeBean>, index: Int) {
        val bean = list[index]
        val newsItem = bean.toRealTimeItem()
        // Items whose feature type is UNKNOWN are logged and ignored, so they get no analytics
        // event or navigation.
        if (newsItem.featureType === FeatureRouter.FeatureType.UNKNOWN) {
            Logger.logError(TAG, "[onRealTimeClicked]: type is not supported! ", newsItem.featureType)
            return
        }
        trackRealTimeClick(bean)
        // The item is routed with m1Json as its label and with its visible, enabled and clickable
        // flags cleared.
        newsItem.label = m1Json
        newsItem.visible = false
        newsItem.enabled = false
        newsItem.clickable = false

        // Items of type "j" get a GA description joined from the latest-news, live and
        // live-video-type strings. A null join result becomes empty.
        if (bean.type == "j") {
            val description = GaUtil.joinNonEmpty(resources.getString(R.string.ga_action_latest_news),
                    resources.getString(R.string.ga_live),
                    resources.getString(R.string.ga_video_type_live))
            newsItem.description = description ?: ""
        }
        val args = Bundle(1)
        // Tells the routed screen to return to this page on back.
        args.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", true)
        FeatureRouter.select(this, args, newsItem)
    }

    private fun trackEvent(eventCategory: String, eventAction: String) {
        // Nothing is sent before event info has loaded.
        val info = eventMainViewModel.eventInfo.value ?: return
        var label: String? = null
        var campaignType: String? = null
        if ("page" == eventCategory) {
            val checkedTab = radioGroup.getCheckedItemResource()
            // For page events, the label is the event title, "/", the checked tab's title and the
            // ga_list string, with campaign type "tab". Other categories send null label and type.
            label = info.title + '/' + checkedTab?.title + getString(R.string.ga_list)
            campaignType = "tab"
        }
        val campaign = DmpReqVo.Page.Campaign(info.title, campaignType, eventAction, label)
        provider.sendCampaign(eventCategory, campaign)
    }

    private fun updatePlayback(autoPlay: Boolean) {
        // The early return while timerPending is set is why the countdown task clears that flag
        // before calling this method.
        if (playerError || timerPending) return
        val player = player ?: return
        val playing = playerState == Player.STATE_READY && player.isPlaying
        val liveButtonVisible = liveButton.visibility == View.VISIBLE
        // 如果遇到影片播放結束
        if (playerState == Player.STATE_ENDED) {
            setDebugState(STATE_END)
        } else {
            // Playback starts only when autoPlay is true, the player is not already playing and no
            // live button shows. In every other case short of ENDED, including when the player is
            // already playing, it is paused.
            if (autoPlay && !playing && !liveButtonVisible)
                player.onStart()
            else {
                setDebugState(STATE_COLLAPSED)
                player.onPause()
            }
        }
    }

    private fun stopAutoHide() {
        // Cancelling prevents future runs; the owner check in startAutoHide's task covers a run
        // already posted.
        timer?.cancel()
        timer = null
    }

    private fun setDebugState(state : Int) {
        // Posted to the UI thread because the label is a view.
        runOnUiThread {
            debugText?.text = when (state) {
                STATE_ERROR -> "Debug -> 影片發生錯誤"
                STATE_COLLAPSED -> "Debug -> Banner未完全展開"
                STATE_COUNTING -> "Debug -> 倒數 ${autoHideDelay / 1000} 秒中"
                STATE_READY -> "Debug -> 影片準備完成"
                STATE_PLAYING -> "Debug -> 影片播放中"
                STATE_PAUSE -> "Debug -> Pause中斷倒數"
                STATE_END -> "Debug -> 影片已結束"
                else -> ""
            }
            // 最終動作，取消 debug
            if (state == STATE_END || state == STATE_ERROR) {
                debugText = null
            }
        }
    }

    private fun trackRealTimeClick(bean: RealTimeBean) {
        val info = eventMainViewModel.eventInfo.value
        val eventTitle = info?.title ?:""
        // The label is joined from the menu type, the event title (empty before load) and the news
        // item's title.
        val eventLabel = GaUtil.joinNonEmpty(resources.getString(R.string.ga_menu_type_p), eventTitle, bean.title)
        Analytics2.logParams(HitBuilders.EventBuilder().setCategory("android")
                .setAction(getString(R.string.ga_action_latest_news)).setLabel(eventLabel).build())
    }

    private fun restartEventPage(intent: Intent?) {
        // The event id comes from the new intent's extras, and 0 is used when the intent or its
        // extras are missing.
        val eventId = intent?.let { newIntent ->
            val bundle = newIntent.extras
            if (newIntent != null && bundle != null) return@let bundle.getLong("net.lantetix.ETStarCN.EventId")
            return@let 0L
        } ?:0L
        if (eventId == kotlin.run {
                    0L
                }) {
            Logger.logWarn(TAG, "[restartEventPage] skip, invalid event id $eventId")
        } else if (eventId == eventMainViewModel.eventId) {
            Logger.logWarn(TAG, "[restartEventPage] skip, same event id $eventId")
        } else {
            // A different event restarts the activity with the new intent, so the whole page is
            // rebuilt for that event.
            finish()
            startActivity(intent)
        }
    }

    private fun showLiveButton(liveInfo: NELiveInfoBean?) {
        // With live info, the live button shows and the background video is hidden.
        // updatePlayback(false) pauses it unless a countdown or error blocks that.
        liveInfo?.let { info ->
            liveButton.visibility = View.VISIBLE
            liveButton.setOnClickListener(LiveClickListener(info, this))
            // 停止原先直播間背景的影片播放
            player?.visibility = View.GONE
            muteButton.visibility = View.GONE
            updatePlayback(false)
            return
        }
        // Without live info, the button is hidden and the event video is started again, but only
        // if no player exists and the URL is not blank.
        liveButton.visibility = View.GONE
        eventMainViewModel.eventInfo.value?.let { eventInfo ->
            eventInfo.video?.let { url ->
                if (player == null && !url.isBlank()) trackPageEvent(url)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch reaches the detector first; an event it consumes never reaches the child
        // views.
        if (gestureDetector.onTouchEvent(ev)) return true
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Menu type passed to PromotionFilter for cover ads and promotions.
     */
    fun getMenuType(): String = "p"

    fun getPageType(): String = "a"

    /**
     * These remaining player callbacks are not needed here and are left empty.
     */
    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {}

    override fun onTracksChanged() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    companion object {
        private val TAG = EventMainActivity::class.java.simpleName

        /**
         * Compared with NETabBean.type and with tabType; TAB_INVALID also marks an unset or
         * unknown tab.
         */
        private const val TAB_INVALID: Short = -1
        private const val TAB_VIDEO: Short = 0
        private const val TAB_VOTE: Short = 1
        private const val TAB_CHANNEL: Short = 2
        private const val TAB_SINGLE_CHANNEL: Short = 6

        // debug 文字狀態
        private const val STATE_ERROR = -1
        /**
         * These values only select the debug label text in setDebugState.
         */
        private const val STATE_COLLAPSED = 0
        private const val STATE_COUNTING = 1
        private const val STATE_READY = 2
        private const val STATE_PLAYING = 3
        private const val STATE_PAUSE = 4
        private const val STATE_END = 5
    }

    // appbar 上下移動對應處理
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
        // 如果偏移位置與上次相同，就終止這次呼叫
        if (i == currentLastOffset) return@OnOffsetChangedListener

        currentLastOffset = i
        // A range of 0 means there is nothing to collapse, and the ratio below would divide by
        // zero.
        if (appBarLayout.totalScrollRange == 0) return@OnOffsetChangedListener

        // The offset is 0 when fully expanded and -totalScrollRange when collapsed. For example, a
        // range of 400 and an offset of -100 give a ratio of 0.25: the mask becomes 25% opaque,
        // the buttons 75%, and autoPlay turns false, so playback pauses.
        autoPlayEnabled = i == 0
        val ratio = Math.abs(i).toFloat() / appBarLayout.totalScrollRange
        blurryMask.alpha = ratio
        updatePlayback(autoPlayEnabled)
        muteButton.alpha = 1 - ratio
        liveButton.alpha = 1 - ratio
    }

    private val trackerCallback = object : ActivityLifecycleTracker.ActivityCountListener {
        override fun onCreateCountChanged(activity: Activity, newCount: Int, oldCount: Int) {
            // do nothing
        }

        override fun onStartCountChanged(activity: Activity, startedCount: Int, oldStartedCount: Int) {
            // When the app's started count falls from 1 to 0 and this is the activity concerned, a
            // page/view event is sent. When it rises from 0 to 1 for any activity, a click/leave
            // event is sent. Both are skipped before event info loads.
            if (startedCount == 0 && oldStartedCount == 1) {
                if (activity === this@EventMainActivity) trackEvent("page", "view")
            } else if (startedCount == 1 && oldStartedCount == 0) {
                trackEvent("click", "leave")
            }
        }
    }

    /**
     * Holds the live info captured when the button was bound. Each click builds the label "<menu
     * type>/<event title>/<live type>" and opens the live stream with the current event id.
     */
    private class LiveClickListener(info: NELiveInfoBean, activity: EventMainActivity) : View.OnClickListener {
        val info: NELiveInfoBean = info
        val activity: EventMainActivity = activity

        override fun onClick(v: View?) {
            val eventInfo = activity.eventMainViewModel.eventInfo.value
            val eventId = activity.eventMainViewModel.eventId
            val gaLabel = StringBuilder().append(activity.getString(R.string.ga_menu_type_p)).append('/')
                .append(eventInfo?.title).append('/')
                .append(activity.getString(R.string.ga_video_type_live)).toString()
            ActivityLauncher.openLiveStreamWithEvent(activity, 9, info.liveId, gaLabel, null, false, eventId)
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * A fling that starts inside the app bar while it is fully expanded, and moves down more
         * than half the bar's height, closes the page with a slide-out. For example, with a 600px
         * bar, a fling from y 100 to y 450 covers 350px, more than 300, so the page closes. It
         * always returns false, so the fling is not consumed.
         */
        override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (event1 == null || event2 == null) return false
            val headerHeight = appBar.measuredHeight
            if (autoPlayEnabled && event1.y <= headerHeight) {
                // Scrolling start from header
                if (event2.y - event1.y > 0.5 * headerHeight) {
                    // Scrolling down
                    finish()
                    overridePendingTransition(0, R.anim.slide_out_bottom)
                }
            }
            return false
        }
    }

    /**
     * Builds the launch extras this activity reads: create stores the event id used by
     * restartEventPage and the tabs, and the setters add the extras read in onCreate. The private
     * constructor means create is the only entry point.
     */
    class EventIntentBuilder private constructor(private val bundle: Bundle) {

        fun setBackToPrevious(backToPrevious: Boolean): EventIntentBuilder {
            bundle.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", backToPrevious)
            return this
        }

        fun setLaunchType(launchType: Int): EventIntentBuilder {
            bundle.putInt("key_launch_type", launchType)
            return this
        }

        fun setM1Json(m1Json: String): EventIntentBuilder {
            bundle.putString("m1_json", m1Json)
            return this
        }

        /**
         * Returns the same Bundle the setters wrote into, not a copy.
         */
        fun getBundle(): Bundle {
            return bundle
        }

        companion object {
            fun create(eventId: Long): EventIntentBuilder {
                val bundle = Bundle(1)
                bundle.putLong("net.lantetix.ETStarCN.EventId", eventId)
                return EventIntentBuilder(bundle)
            }
        }
    }

    private var imageTarget : AnimatedImageViewTarget<ImageView, Drawable>? = null

    /**
     * True only while the app bar is fully expanded (offset 0). It drives updatePlayback and gates
     * the fling-to-close gesture.
     */
    private var autoPlayEnabled = true

    /**
     * Starts at TAB_INVALID (-1) and is set by parseTabId, bindTabs and selectTab.
     */
    private var tabType: Short = -1

    private var playerState = Player.STATE_IDLE

    /**
     * Null until trackPageEvent looks up the view, and null again after playback ends.
     */
    private var player: VideoTexturePlayer? = null

    /**
     * Set by onPlayerError; while true, updatePlayback returns without acting.
     */
    private var playerError = false

    private lateinit var gestureDetector: GestureDetector
}
