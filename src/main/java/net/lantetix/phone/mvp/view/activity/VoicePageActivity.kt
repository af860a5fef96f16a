/*
 * Shows voice-news playlists as pager tabs above one shared audio player, and logs playback
 * analytics. onCreate reads the menu title, menu JSON, sub-menu id and an optional saved player
 * state from the intent. It then builds the pager and player and starts the presenter, which calls
 * back through showTabs, playPlaylist, setLoadingVisibility and the other view methods. News
 * content reported by the player is cached per page id in newsEntries, so the analytics callbacks
 * can look up a value for each item. When another activity is created the player is suspended and
 * restorePending is set. The first later call to restorePlayerState, from onStart,
 * onActivityResult or the activity-count listener, consumes the flag and wakes or restores
 * playback.
 */
package net.lantetix.phone.mvp.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import net.lantetix.ETStarCN.R
import net.lantetix.phone.ActivityLifecycleTracker.ActivityCountListener
import net.lantetix.phone.config.PlayerEventCodes
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.NewsContentBean
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.data.bean.TabBean
import net.lantetix.phone.mvp.presenter.IVoicePagePresenter
import net.lantetix.phone.mvp.presenter.impl.VoicePagePresenterImpl
import net.lantetix.phone.mvp.provider.AudioPlayer2
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.TabView
import net.lantetix.phone.mvp.view.PlaybackView
import net.lantetix.phone.mvp.view.fragment.VoicePlaylistFragment
import net.lantetix.phone.mvp.view.etview.AudioNewsView
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.util.Logger
import net.lantetix.phone.helper.LocalBroadcastHelper
import net.lantetix.phone.video.modules.AudioPlayer
import net.lantetix.phone.video.modules.PlayerStateBean
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.bar.TabContainer
import net.lantetix.phone.widget.bar.ActivityCountListenerRegistry

class VoicePageActivity : MainPageActivity(), TabView, PlaybackView {

    private lateinit var presenter: IVoicePagePresenter
    private lateinit var pager: ViewPager
    private lateinit var pagerAdapter: TabPagerAdapter
    private lateinit var progressLoading: ProgressBar
    private lateinit var warningPageView: WarningPageView
    private lateinit var player: AudioPlayer

    /**
     * Set only by suspendForActivity and cleared by the first restorePlayerState call, so one
     * suspend leads to at most one wake or restore.
     */
    private var restorePending = false
    private var listenerRegistry: ActivityCountListenerRegistry? = null
    /**
     * Zero means no sub-menu was requested; otherwise it picks the adapter's selectedPosition and
     * the tab that showTabs switches to.
     */
    private var subMenuId: Long = 0
    /**
     * Read from the intent before the pager is built, so getItem can hand it to the matching
     * fragment.
     */
    private var playerState: PlayerStateBean? = null
    private var initialMediaModel: AudioPlayer.PlayingMediaModel? = null
    private var toast: Toast? = null
    private var menuTitle = ""
    private var menuJson = ""

    /**
     * Keyed by page id, then news id; a news id reported twice for the same page overwrites its
     * earlier entry.
     */
    private val newsEntries = SparseArray<LinkedHashMap<Long, NewsEntry>>()

    override fun getToolbarStyle(): Int = 3

    /**
     * Suspends playback when a different activity is created, and resumes a pending suspend when a
     * TransparentActivity goes away.
     */
    private val activityCountListener = object : ActivityCountListener {
        override fun onCreateCountChanged(
                activity: Activity, oldCount: Int, newCount: Int) {
            // A rising count means an activity was created; the identity check ignores this
            // activity's own creation.
            if (newCount > oldCount) {
                if (this@VoicePageActivity != activity) {
                    suspendForActivity()
                }
            } else if (activity is TransparentActivity) {
                restorePlayerState(null)
            }
        }

        override fun onStartCountChanged(
                activity: Activity, oldCount: Int, newCount: Int) {
            // do nothing
        }
    }

    inner class TabPagerAdapter(fm: FragmentManager)
        : FragmentStatePagerAdapter(fm) {

        private val tag = TabPagerAdapter::class.java.simpleName

        /**
         * Held by reference, so the clear() in setTabs also empties the list last passed in.
         */
        private var tabs = ArrayList<TabBean>(1)
        /**
         * Stays -1 when subMenuId matches no tab id.
         */
        private var selectedPosition = -1

        override fun getItem(index: Int): Fragment {
            val menuName = menuTitle
            val tab = getTabBean(index)
            var state: PlayerStateBean? = null
            Logger.logDebug(tag, "[getItem] ", index)
            // The saved state goes to one fragment only: index 0 when no tab matched, otherwise
            // the selected index. With tab ids [5, 7, 9] and subMenuId 7, selectedPosition is 1,
            // so only the fragment at position 1 receives the state.
            if (-1 == selectedPosition && index == 0) {
                state = playerState
            } else if (selectedPosition == index) {
                state = playerState
            }
            return VoicePlaylistFragment.newInstance(
                    menuName, tab, index, state, menuJson)
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position < count) {
                tabs[position].title
            } else null
        }

        /**
         * A NullPointerException from the superclass is logged and sent to Crashlytics instead of
         * ending the app; other exceptions still propagate.
         */
        override fun finishUpdate(container: ViewGroup) {
            try {
                super.finishUpdate(container)
            } catch (e: NullPointerException) {
                Logger.logWarn(tag, "[finishUpdate] Crashlytics#1675: $e")
                Crashlytics.logException(e)
            }

        }

        /**
         * A non-null list replaces the tabs and recomputes selectedPosition, taking the first tab
         * whose id equals subMenuId. A null list clears existing tabs, and does nothing when there
         * are none.
         */
        fun setTabs(newTabs: ArrayList<TabBean>?) {
            if (newTabs != null) {
                tabs = newTabs
                var selected: Int = -1
                for ((i, tab) in newTabs.withIndex()) {
                    if (tab.id == subMenuId) {
                        selected = i
                        break
                    }
                }
                selectedPosition = selected
                notifyDataSetChanged()
            } else if (tabs.isNotEmpty()) {
                tabs.clear()
                notifyDataSetChanged()
            }
        }

        /**
         * Positions at or past the end give null; a negative position is not checked and goes to
         * the list as is.
         */
        fun getTabBean(position: Int): TabBean? {
            return if (position < tabs.size) {
                tabs[position]
            } else null
        }
    }

    /**
     * Fills newsEntries from content the player loads; reports for page id 0 are dropped.
     */
    private val newsContentCallback = object : AudioNewsView.NewsContentCallback {
        override fun onContentChanged(pageId: Short, newsContentBean: NewsContentBean) {
            if (0.toShort() == pageId) {
                return
            }

            var entries: LinkedHashMap<Long, NewsEntry>? = newsEntries.get(pageId.toInt())
            if (null == entries) {
                entries = LinkedHashMap()
                newsEntries.put(pageId.toInt(), entries)
            }
            val newsId = newsContentBean.id
            val entry = NewsEntry()
            entry.title = newsContentBean.title
            entry.newsKind = newsContentBean.newskind
            entries[newsId] = entry
        }
    }

    private val audioCallback = object : AudioNewsView.AudioCallback {
        override fun onAudioReady(bean: AudioBean?) {
            // The range 0..count is inclusive, so it also probes position count; getTabBean
            // returns null there and the filter drops it.
            val playlistId = playingMediaModel.playlistId
            val count = pagerAdapter.count
            // find the tab of the playlist being played
            val tab = (0..count)
                    .map { pagerAdapter.getTabBean(it) }
                    .firstOrNull { it != null && it.id == playlistId }
            if (null == tab) {
                Logger.logWarn(TAG, "[hitVoicePv] Can't find tab!")
                return
            }
            if (null == bean) {
                Logger.logWarn(TAG, "[hitVoicePv] No playing audio")
                return
            }

            // The value is the cached entry's newsKind (see getItemIndex), or null if the player
            // never reported this page and news id.
            val index = getItemIndex(bean.type, bean.id)
            Analytics2.logScreen(GaUtil.joinNonEmpty(
                    getString(R.string.voice_news), tab.title, getString(R.string.ga_screen_news),
                    index, bean.id, bean.title))
            // Each ready audio also sends a playing event at normal speed.
            onAudioReadyAtSpeed(bean, PlayerEventCodes.PlayerEvent.VIDEO_PLAYING, 1f)
        }

        override fun onAudioReadyWithCallback(bean: AudioBean?, videoAction: PlayerEventCodes.PlayerEvent) {
            if (null == bean) {
                return
            }

            val index = getItemIndex(bean.type, bean.id)
            // The label joins value, id and title with slashes: newsKind 3, id 42 and title "A"
            // give "3/42/A"; a missing entry gives "null/42/A".
            Analytics2.logEvent(
                    GaUtil.getVideoEventName(100.toShort(), videoAction),
                    "$index/${bean.id}/${bean.title}")
        }

        // Sends a Google Analytics event. The speed goes in a custom metric whose index is the
        // event code, and the same code selects how Analytics2 logs it.
        override fun onAudioReadyAtSpeed(bean: AudioBean?, videoAction: PlayerEventCodes.PlayerEvent, speed: Float) {
            if (null == bean) {
                return
            }

            val index = getItemIndex(bean.type, bean.id)
            val eventCode = PlayerEventCodes.getEventCode(100.toShort(), videoAction)
            val playerTag = "$index/${bean.id}/${bean.title}"
            val eventName = GaUtil.getVideoEventName(100.toShort(), videoAction)
            val builder = com.google.android.gms.analytics.HitBuilders.EventBuilder()
            builder.setCategory("android")
            builder.setAction(eventName)
            builder.setLabel(playerTag)
            builder.setCustomMetric(eventCode, speed)
            builder.setCustomDimension(1, bean.id.toString())
            builder.setCustomDimension(2, bean.title)
            builder.setCustomDimension(3, GaUtil.getVideoTypeName(100.toShort()))
            Analytics2.logParamsById(eventCode, builder.build())
        }
    }

    /**
     * The order of steps matters: the intent extras are read before setupPagerViews, and the views
     * and player callbacks are in place before the presenter is created and load() runs, because
     * the presenter calls back into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_voice_playlist)

        initToolbar()
        initHeaderBar()

        val browser = AudioPlayer2(this)
        player = findViewById(R.id.voice_player) as AudioPlayer
        player.setMediaBrowser(browser)
        player.setOnClickListener { view -> onPlayerClick(view) }
        player.setDataLoadListener(newsContentCallback)
        setPlayerListener(audioCallback)

        val intent = intent
        menuTitle = intent.getStringExtra("m1_title") ?: ""
        menuJson = intent.getStringExtra("m1_json") ?: ""
        subMenuId = intent.getLongExtra("net.lantetix.ETStarCN.SubMenuId", 0)
        // A missing extra gives null, but an extra of another type throws ClassCastException.
        playerState = intent.getSerializableExtra("key_player_state_bean") as PlayerStateBean?
        header.title = resources.getString(R.string.voice_news)
        header.setDisplayHomeAsUpEnabled(true)

        setupPagerViews()

        initialMediaModel = player.getPlayingMediaModel()

        val api = ProviderRegistry.retrofitApi
        val appData = ProviderRegistry.appData
        val pref2 = ProviderRegistry.preference
        presenter = VoicePagePresenterImpl(this, api, appData, pref2)
        presenter.setUrl(menuJson)
        presenter.load()
    }

    override fun onStart() {
        super.onStart()
        val app = application
        // The listener is registered only if the application implements ActivityCountListenerRegistry. It
        // is removed in onStop, so other activities are noticed only while this one is started.
        if (app is ActivityCountListenerRegistry) {
            listenerRegistry = app
            listenerRegistry?.addListener(activityCountListener)
        }
        presenter.onStart()
        // If a suspend is pending, playback resumes through wake. Otherwise this does
        // nothing.
        restorePlayerState(null)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        listenerRegistry?.removeListener(activityCountListener)
        presenter.onStop()
    }

    /**
     * Clearing the warning button listener releases the anonymous object, which holds the
     * presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        player.onDestroy()
        player.resetMediaBrowser()
        warningPageView.setButtonClickListener(null)
    }

    /**
     * Only RESULT_OK results are looked at; anything this method does not consume goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (RESULT_OK != resultCode) {
            return
        }

        var handled = false

        // The returned state restores the player only if a suspend is pending; otherwise
        // restorePlayerState ignores it, although the result still counts as handled.
        if (4097 == requestCode) {
            Logger.logDebug(TAG, "[onActivityResult] INTERNAL_LAUNCH, result: ", resultCode, ", ", this)
            val state = data?.getSerializableExtra("key_player_state_bean") as PlayerStateBean?
            if (null != state) {
                handled = true
                restorePlayerState(state)
            }
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Must run before the presenter loads, since showTabs and the loading and warning setters use
     * the adapter, tab container and views created here.
     */
    private fun setupPagerViews() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        pager = findViewById(R.id.main_pager) as ViewPager
        pager.adapter = pagerAdapter

        tabContainer.setViewPager(pager)
        tabContainer.setListType(TabContainer.ListType.VOICE_LIST)

        progressLoading = findViewById(R.id.pager_progressBar) as ProgressBar

        warningPageView = findViewById(R.id.warning_page) as WarningPageView
        warningPageView.putPageResources(WarningPageView.PageState.Reload, R.drawable.ic_error_pic,
                R.string.something_error, R.string.dlg_btn_reload)
        warningPageView.setButtonClickListener(object : WarningPageView.OnButtonClickListener {
            override fun onButtonClick(page: WarningPageView.PageState) {
                presenter.reload()
            }
        })
    }

    /**
     * The playlist is always loaded at the given index; playback starts at startAt only when
     * playWhenReady is true.
     */
    override fun playPlaylist(playlistBean: PlaylistBean, index: Int, startAt: Long, playWhenReady: Boolean) {
        player.loadPlaylist(playlistBean, index)
        if (playWhenReady) {
            player.playFrom(startAt)
        }
    }

    override fun playAudioAt(audioBean: AudioBean, startAt: Long) {
        player.setMedia(audioBean)
        player.seekTo(startAt)
    }

    override fun updatePlayback(state: Int, playWhenReady: Boolean, position: Long) {
        player.playItemAt(state, playWhenReady, position)
    }

    override val playingMediaModel: AudioPlayer.PlayingMediaModel
        get() = player.getPlayingMediaModel()

    override val currentPosition: Long
        get() = player.contentPosition

    /**
     * Reports whether the player is playing, not whether it has finished preparing.
     */
    override val isPlayerReady: Boolean
        get() = player.isPlaying()

    /**
     * Taps on the media title, previous or next button bring the playing list into view; other
     * taps are ignored here.
     */
    private fun onPlayerClick(view: View) {
        if (view.id == R.id.player_media_title || view.id == R.id.player_prev_button || view.id == R.id.player_next_button) {
            focusPlayingItem()
        }
    }

    /**
     * Switches tabs only while audio is playing and the current tab is missing or belongs to
     * another playlist. The focus broadcast is sent in every case, tagged with this activity's
     * hash code.
     */
    private fun focusPlayingItem() {
        val model = player.getPlayingMediaModel()
        val bean = pagerAdapter.getTabBean(pager.currentItem)
        val id = bean?.id
        if (id == null || model.playlistId != id) {
            if (player.isPlaying()) {
                selectTabById(model.playlistId)
            }
        }
        LocalBroadcastHelper.sendBroadcast(this, Intent("event_id_focus_on_playing_list"), hashCode())
    }

    /**
     * Selects the first tab whose id equals the given id; if none matches, the pager stays where
     * it is.
     */
    private fun selectTabById(id: Long) {
        val size = pagerAdapter.count
        var i = 0
        while (i < size) {
            val bean = pagerAdapter.getTabBean(i)
            if (bean?.id?.equals(id) == true) {
                pager.currentItem = i
                break
            }
            i++
        }
    }

    private fun suspendForActivity() {
        // Set before pausing so that the next restorePlayerState call acts on this suspend.
        restorePending = true
        // A started list sleeps, so wake or the activity result reloads it at its position; an
        // unstarted one only pauses and stays unloaded.
        if (player.isPlaying()) player.sleep() else player.onPause()
    }

    /**
     * A null state wakes the player where it stopped; a non-null state replaces the playback state
     * with the given one.
     */
    private fun restorePlayerState(state: PlayerStateBean?) {
        if (!restorePending) {
            return
        }
        restorePending = false

        if (null == state) {
            player.wake()
        } else {
            player.restoreState(state)
        }
    }

    /**
     * Returns the cached newsKind for the page and news id, Int.MIN_VALUE when that kind is null,
     * and null when the pair was never reported.
     */
    override fun getItemIndex(pageId: Short, newsId: Long): Int? {
        val entries = newsEntries.get(pageId.toInt())
        if (null != entries) {
            val entry = entries[newsId]
            if (null != entry) {
                return entry.resolveKind()
            }
        }
        return null
    }

    /**
     * Writes only on change, so repeated calls with the same value leave the view alone.
     */
    override fun setLoadingVisibility(visibility: Int) {
        if (progressLoading.visibility != visibility) {
            progressLoading.visibility = visibility
        }
    }

    /**
     * The Reload page is selected on every call, including hides, and the progress container takes
     * the same visibility as the warning page.
     */
    override fun setWarningVisibility(visibility: Int) {
        warningPageView.showPage(WarningPageView.PageState.Reload)
        warningPageView.visibility = visibility
        findViewById<View>(R.id.progress_container).visibility = visibility
    }

    /**
     * The tab bar is shown only for two or more tabs; with one tab it is hidden and subMenuId is
     * not applied here.
     */
    override fun showTabs(tabs: ArrayList<TabBean>?) {
        pagerAdapter.setTabs(tabs)
        if (pagerAdapter.count >= 2) {
            tabContainer.show()
            if (subMenuId != 0L) {
                selectTabById(subMenuId)
            }
        } else {
            tabContainer.hide()
        }
    }

    override fun setPlayerListener(tracker: AudioNewsView.AudioCallback) {
        player.setGaTracker(tracker)
    }

    /**
     * Cancelling the previous toast first makes rapid toggles show only the latest message instead
     * of queuing them.
     */
    override fun showVoiceModeToast(speedUp: Boolean) {
        toast?.cancel()
        val msg = resources.getString(if (speedUp) R.string.toast_voice_mode_on else R.string.toast_voice_mode_off)
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT).apply { show() }
    }

    /**
     * newsKind starts as Int.MIN_VALUE, and resolveKind maps a null kind to the same value, so a
     * stored entry never yields null.
     */
    class NewsEntry {
        var title: String = ""
        var newsKind: Int? = Int.MIN_VALUE

        fun resolveKind(): Int? = newsKind ?: Int.MIN_VALUE
    }

    companion object {
        private val TAG = VoicePageActivity::class.java.simpleName
    }
}
