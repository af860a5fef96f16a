/*
 * Shows one tab's voice news items as a list and hands the same items to the hosting activity's
 * audio player as a playlist. onCreate reads the arguments and starts the presenter's load. The
 * presenter calls back into showNewsItems, which fills the adapter, rebuilds audioList to match it
 * index for index, and marks the playlist dirty. checkRefreshPlaylist pushes the playlist to the
 * player only while the page is visible. View holders observe the player model so the playing
 * title stays highlighted, and a local broadcast can ask the list to scroll to the playing item,
 * deferred through pendingFocus until items arrive.
 */
package net.lantetix.phone.mvp.view.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.NewsContentPagerActivity
import net.lantetix.phone.helper.EventIds
import net.lantetix.phone.helper.LocalBroadcastHelper
import net.lantetix.phone.mvp.data.bean.AudioBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.NewsItemMapper
import net.lantetix.phone.mvp.data.bean.PlaylistBean
import net.lantetix.phone.mvp.data.bean.TabBean
import net.lantetix.phone.mvp.data.responsevo.AudioRespVo
import net.lantetix.phone.mvp.data.responsevo.toAudioBean
import net.lantetix.phone.mvp.model.api.ActionReporter
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.presenter.IVoicePlaylistPresenter
import net.lantetix.phone.mvp.presenter.impl.VoicePlaylistPresenterImpl
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.PlaybackView
import net.lantetix.phone.mvp.view.NewsListView
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.util.Logger
import net.lantetix.phone.video.modules.AudioPlayer
import net.lantetix.phone.video.modules.PlayerStateBean
import net.lantetix.phone.widget.BaseTextView
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.bar.ComponentProvider
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration
import net.lantetix.phone.modules.image.ImageLoader
import java.util.Observable
import java.util.Observer

class VoicePlaylistFragment : BaseFragment(), NewsListView {
    companion object {
        private val TAG = VoicePlaylistFragment::class.java.simpleName

        /**
         * Packs the tab, position, titles, JSON and saved player state into the arguments; the
         * keys must match the ones onCreate reads back.
         */
        fun newInstance(sideTitle: String, tabBean: TabBean?, position: Int, playerStateBean: PlayerStateBean?, m1Json: String): Fragment {
            val bundle = Bundle(5)
            bundle.putString("m1_title", sideTitle)
            bundle.putParcelable("net.lantetix.ETStarCN.TabBean", tabBean)
            bundle.putInt("position", position)
            bundle.putString("m1_json", m1Json)
            bundle.putSerializable("key_player_state_bean", playerStateBean)
            val fragment = VoicePlaylistFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var title: String = ""
    private var playlistJson: String = ""
    /**
     * Set in onCreate from the arguments. The receiver, presenter setup, player logic and view
     * holders all read it, so onCreate must run before any of them.
     */
    private lateinit var tabBean: TabBean
    /**
     * Fixed value, used only to build the menu type name in trackPageView.
     */
    private val categoryName: String = "a"
    /**
     * Restores playback once: the first showNewsItems that has no pending focus consumes it, then
     * clears it.
     */
    private var savedPlayerState: PlayerStateBean? = null
    private lateinit var presenter: IVoicePlaylistPresenter
    private var adapter: PlaylistAdapter? = null
    /**
     * Read once in onActivityCreated; view holders observe it to update their selected state.
     */
    private var player: AudioPlayer.PlayingMediaModel? = null
    private var playerSettings: PlaybackView? = null
    private val playlistApi: ActionReporter = HitApiClient(TAG, ProviderRegistry.retrofitApi, ProviderRegistry.appData)
    /**
     * Parallel to the adapter's items, so index i here describes adapter position i;
     * rebuildAudioList replaces it as a whole.
     */
    private var audioList = arrayListOf<AudioBean>()

    /**
     * Set by every rebuild and cleared only when the playlist has actually been sent to the
     * player.
     */
    private var playlistDirty = false
    /**
     * Records a focus request that arrived before any items were loaded; showNewsItems carries it
     * out later.
     */
    private var pendingFocus = false
    /**
     * Mirrors the user-visible hint and starts true; sending the playlist and restoring saved
     * state both wait for it.
     */
    private var visible = true

    /**
     * Ignores broadcasts whose key_hash_code extra equals this fragment's hash. A missing extra
     * reads as 0. The focus event is acted on only when the player's playlist is this tab.
     */
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val hashCode = this@VoicePlaylistFragment.hashCode()
            if (intent.getIntExtra("key_hash_code", 0) == hashCode) {
                return
            }
            val event = intent.action
            Logger.logDebug(TAG, "[onReceive] receive event: ", event, ", ", hashCode)
            if ("event_id_focus_on_playing_list" == event && isPlayingTab(tabBean.id)) {
                if (audioList.isEmpty()) {
                    pendingFocus = true
                    Logger.logDebug(TAG, "[LEVENT_ID_FOCUS_ON_PLAYING_ITEM] pending focus")
                } else {
                    focusOnPlayingItem()
                }
            }
        }
    }

    /**
     * The arguments must be read first, because the presenter's URL and the log line both need
     * tabBean. The receiver registered here is unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("m1_title", "")
            tabBean = it.getParcelable("net.lantetix.ETStarCN.TabBean")
            playlistJson = it.getString("m1_json", "")
            savedPlayerState = it.getSerializable("key_player_state_bean") as PlayerStateBean?
        }
        Logger.logDebug(TAG, "[onCreate] ", title, " -> ", arguments?.getInt("position"), ", ", tabBean.title)

        (activity as? PlaybackView)?.let {
            playerSettings = it
        }
        // This cast has no null check, so the hosting activity must implement ComponentProvider or
        // creation fails.
        val promotion = (activity as ComponentProvider).popupManager
        presenter = VoicePlaylistPresenterImpl(this, promotion)
        presenter.setUrl(tabBean.url)
        presenter.load()
        LocalBroadcastHelper.register(activity, EventIds.FOCUS_EVENTS, eventReceiver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_refresh_list, container, false)
    }

    /**
     * If the context is null this returns before the adapter is built, and methods that check
     * adapter for null then do nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        setViewState(1)
        adViewModel.setAd2Data(tabBean.ad2Code, tabBean.ad2Time)
        val context = this.context
        if (context == null) {
            Logger.logWarn(TAG, "[onViewCreated] context is null...")
            return
        }
        val adapter = PlaylistAdapter(ImageLoader.forFragment(this)).apply {
            // A tap on a whole row moves playback to that row and starts playing.
            setOnItemClickListener(object : DataAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    userSetMediaPosition(position, true)
                }
            })
            // The read button and read text open the article pager instead. Playback switches only
            // if the tapped item is not already the player's current item from this tab.
            itemClickListener = object : DataAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val activity = activity ?: return
                    val item = getItem(position)
                    if (item != null) {
                        var continuePlayPosition = playerSettings?.currentPosition ?: 0L
                        val playlistId = player?.playlistId
                        val playingAudio = player?.audioBean
                        val gaIndex = playerSettings?.getItemIndex(item.type, item.id)
                        Analytics2.logEvent(resources.getString(R.string.ga_voice_play_content), GaUtil.joinNonEmpty(gaIndex, item.id, item.title))
                        // Example: the player is on this tab's item with id 7 at 30000, and the
                        // user taps read on item 7; all checks fail, so 30000 is kept as the
                        // continue position. Tapping item 8 resets it to 0 and switches playback
                        // to item 8.
                        if (playlistId == null
                            || playlistId != tabBean.id
                            || playingAudio == null
                            || playingAudio.id != item.id
                            || playingAudio.type != item.type
                        ) {
                            continuePlayPosition = 0
                            userSetMediaPosition(position, true)
                        }

                        val items = arrayListOf(NewsItemMapper.toTrimmedNewsBean(item))
                        // Falls back to 0 when there is no following item.
                        val nextItemId = getItem(position + 1)?.id ?: 0L
                        val intent = Intent(activity, NewsContentPagerActivity::class.java)
                        intent.putExtras(
                            NewsContentPagerActivity.ArgsBuilder
                                .create(items)
                                .withM1Title(title)
                                .withM2Title(tabBean.title)
                                .withSubMenuId(tabBean.id)
                                .withM1Json(playlistJson)
                                .withShowPageCount(false)
                                .withSupportVoicePlayer(true)
                                .withContinuePlayPosition(continuePlayPosition)
                                .withVoiceMode(false)
                                .withNextItemId(nextItemId)
                                .build()
                        )
                        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
                        activity.startActivityForResult(intent, 4097)
                    }
                }
            }
        }

        val bottomShadow = view.findViewById<View>(R.id.bottom_shadow)
        bottomShadow.visibility = View.VISIBLE
        val itemDecoration = SpacingDecoration()
        val linearLayoutManager = LinearLayoutManager(context)
        itemDecoration.setDivider(ContextCompat.getColor(context, R.color.common_list_content_background_dark2))
        itemDecoration.setSpacing(context.resources.getDimension(R.dimen.list_item_spacing))
        mMainView.addItemDecoration(itemDecoration)
        mMainView.layoutManager = linearLayoutManager
        // The listener gets the same layout manager so it can compare the last visible position
        // with the item count.
        mMainView.addOnScrollListener(ShadowScrollListener(linearLayoutManager, bottomShadow))
        mMainView.adapter = adapter
        this.adapter = adapter
    }

    // Hides the bottom shadow once the last item is visible
    private class ShadowScrollListener(private val layoutManager: LinearLayoutManager, private val shadowView: View) : RecyclerView.OnScrollListener() {

        /**
         * Example: with 10 items, a last visible index of 9 hides the shadow. With no items,
         * itemCount - 1 is -1, which equals RecyclerView.NO_POSITION, so the shadow is hidden too.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) {
                shadowView.visibility = View.INVISIBLE
            } else {
                shadowView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs after onCreate has stored playerSettings, which is why the player model can be read
     * here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The player is read once here. It stays null when the activity does not implement
        // PlaybackView.
        player = playerSettings?.playingMediaModel
    }

    /**
     * The presenter's lifecycle calls mirror the fragment's own in onStart, onResume, onPause and
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        presenter.onStart()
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
        presenter.onStop()
    }

    /**
     * Detaches the scroll listener and decorations added in onViewCreated. Releasing the adapter
     * removes its view holders from the player's observers so they stop getting updates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMainView.clearOnScrollListeners()
        var count = mMainView.itemDecorationCount
        for (i in 0 until count) {
            mMainView.removeItemDecorationAt(i)
        }
        adapter?.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        LocalBroadcastHelper.unregister(activity, EventIds.FOCUS_EVENTS, eventReceiver)
    }

    /**
     * Page-view reporting here only clears the pending reports of playlistApi.
     */
    override fun sendHitPv() {
        playlistApi.clearPending()
    }

    override fun onActionDone() {
        presenter.reload()
    }

    /**
     * The order matters: refreshViews needs the new item count, and checkRefreshPlaylist sends
     * audioList, so the list must be rebuilt first. A pending focus wins over the saved player
     * state, which is then left for a later call.
     */
    override fun showNewsItems(newsItemBeans: List<NewsItemBean>?) {
        adapter?.swapData(newsItemBeans)
        refreshViews()
        rebuildAudioList()
        checkRefreshPlaylist()
        if (pendingFocus) {
            focusOnPlayingItem()
            pendingFocus = false
        } else savedPlayerState?.let {
            focusOnSpecificItem(it.id, it.contentPosition, it.isPlaying, it.backupId)
            savedPlayerState = null
        }
    }

    override fun showNewsError(code: Int) {
        showPage(WarningPageView.PageState.Reload, code)
    }

    override fun showLoadingState(loadingType: Int) {
        // Only loading type 0 shows the refresh indicator; any other type hides it.
        setRefreshing(loadingType == 0)
    }

    /**
     * Becoming visible can send a playlist that was built while the page was hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visible = isVisibleToUser
        refreshViews()
        checkRefreshPlaylist()
    }

    override fun trackPageView() {
        Analytics2.logScreen(GaUtil.joinNonEmpty(resources.getString(R.string.ga_voice_news), tabBean.title, GaUtil.getMenuTypeName(categoryName)))
    }

    /**
     * Shows the list when it has items, otherwise the empty warning page.
     */
    private fun refreshViews() {
        if ((adapter?.itemCount ?: 0) > 0) {
            showContent()
        } else {
            showWarningPage(WarningPageView.PageState.Empty, View.VISIBLE)
        }
    }

    /**
     * Gives up when the page is hidden, the view is not built, there is no player host, or nothing
     * changed. If the player is ready but playing another tab, the playlist stays dirty and that
     * playback is left alone. If the player is on this tab, its current item and position carry
     * over. Example: playing index 3 at 42000 gives sendPlaylistToPlayer(3, 42000, false).
     * Otherwise the playlist starts at 0 without playing.
     */
    private fun checkRefreshPlaylist() {
        if (!visible) return
        if (adapter == null) return
        val playerSettings = this.playerSettings ?: return
        if (!playlistDirty) {
            return
        }
        var startPosition = 0
        var contentPosition: Long = 0
        if (playerSettings.isPlayerReady) {
            if (!isPlayingTab(tabBean.id)) {
                return
            }
            val playingIndex = findPlayingIndex()
            if (playingIndex >= 0) {
                startPosition = playingIndex
                contentPosition = playerSettings.currentPosition
            }
        }
        sendPlaylistToPlayer(startPosition, contentPosition, false)
        Logger.logDebug(TAG, "[checkRefreshPlaylist] startPosition: $startPosition, contentPosition: $contentPosition ")
    }

    /**
     * If the player holds another tab's playlist, or none, the whole list is sent. Otherwise only
     * the position changes, from time 0.
     */
    private fun userSetMediaPosition(position: Int, play: Boolean) {
        val playerSettings = playerSettings ?: return
        Logger.logDebug(TAG, "[userSetMediaPosition] position: ", position)
        val playlistId = player?.playlistId
        if (playlistId == null || playlistId != tabBean.id) {
            sendPlaylistToPlayer(position, 0, play)
        } else {
            playerSettings.updatePlayback(position, play, 0)
        }
    }

    /**
     * playlistDirty is cleared only when a player host exists, so a failed send stays pending.
     */
    private fun sendPlaylistToPlayer(startPosition: Int, contentPosition: Long, play: Boolean) {
        playerSettings?.apply {
            playPlaylist(PlaylistBean(tabBean.id, audioList), startPosition, contentPosition, play)
            playlistDirty = false
        }
    }

    /**
     * Example: with 0 items, the list is emptied and still marked dirty, so the player can receive
     * an empty playlist. Each entry copies only id, type, title and image from the news item, on
     * top of a default AudioRespVo conversion.
     */
    private fun rebuildAudioList() {
        val itemCount = adapter?.itemCount ?: 0
        if (itemCount <= 0) {
            audioList = ArrayList(1)
            playlistDirty = true
            return
        }
        val sourceList = adapter?.getItems()!!
        audioList = ArrayList(itemCount)
        for (i in 0 until itemCount) {
            val audioBean = AudioRespVo().toAudioBean()
            audioBean.id = sourceList[i].id
            audioBean.type = sourceList[i].type
            audioBean.title = sourceList[i].title
            audioBean.coverUrl = sourceList[i].image
            audioList.add(audioBean)
        }
        playlistDirty = true
    }

    /**
     * Scrolls only when the playing row is outside the visible range, and puts it at the top.
     */
    private fun focusOnPlayingItem() {
        val focusPosition = findPlayingIndex()
        if (focusPosition >= 0) {
            val linearLayoutManager = (mMainView.layoutManager as LinearLayoutManager)
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
            if (focusPosition in firstVisibleItemPosition..lastVisibleItemPosition) {
                // do nothing
            } else {
                Logger.logDebug(TAG, "[focusOnPlayingItem] position: ", focusPosition)
                linearLayoutManager.scrollToPositionWithOffset(focusPosition, 0)
            }
        }
    }

    /**
     * Scans the whole list, and later matches overwrite earlier ones. A match on itemId uses its
     * seek position and always plays. A match on defaultItemId seeks to 0 and keeps the play flag
     * it finds. Example: ids [5, 9], itemId 5, default 9 gives index 1, seek 0, and autoplay true,
     * because the earlier match on 5 set the flag.
     */
    private fun focusOnSpecificItem(itemId: Long, seekPosition: Long, play: Boolean, defaultItemId: Long) {
        if (!visible) {
            return
        }
        var autoPlayIfFound = play
        var targetIndex = -1
        var targetSeekPosition: Long = 0
        Logger.logDebug(TAG, "[focusOnSpecificItem] itemId: $itemId, seek: $seekPosition, play, $play, defaultItemId: $defaultItemId")
        for ((index, audio) in audioList.withIndex()) {
            if (audio.id == itemId) {
                targetIndex = index
                targetSeekPosition = seekPosition
                autoPlayIfFound = true
            } else if (audio.id == defaultItemId) {
                targetIndex = index
                targetSeekPosition = 0
            }
        }
        Logger.logDebug(TAG, "[focusOnSpecificItem] autoPlayIfFound:, $autoPlayIfFound, targetIndex: $targetIndex, targetSeekPosition: $targetSeekPosition")
        if (targetIndex < 0) {
            return
        }
        (mMainView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(targetIndex, 0)
        playerSettings?.updatePlayback(targetIndex, autoPlayIfFound, targetSeekPosition)
    }

    /**
     * Returns -1 when the player is not on this tab. Otherwise it returns the first entry equal to
     * the player's audio bean, using AudioBean equality.
     */
    private fun findPlayingIndex(): Int {
        if (!isPlayingTab(tabBean.id)) return -1
        val listSize = audioList.size
        for (n in 0 until listSize) {
            val audio = audioList[n]
            if (isPlayingAudio(audio)) return n
        }
        return -1
    }

    /**
     * True when both sides are null, e.g. when there is no player model and the id is null.
     */
    private fun isPlayingTab(id: Long?): Boolean {
        return player?.playlistId == id
    }

    private fun isPlayingAudio(audio: AudioBean): Boolean {
        return player?.audioBean == audio
    }

    /**
     * Tracks the holders it registered with the player so release can remove them all.
     */
    private inner class PlaylistAdapter(imageLoader: ImageLoader) : BaseImageAdapter<NewsItemBean, PlaylistAdapter.PlaylistViewHolder>(imageLoader) {

        var itemClickListener: DataAdapter.OnItemClickListener? = null
        private val observers = ArrayList<Observer>(1)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return PlaylistViewHolder(inflater.inflate(R.layout.list_item_voice_playlist_item, parent, false))
        }

        /**
         * Detaches every holder still registered, after the base release.
         */
        override fun release() {
            super.release()
            for (observer in observers) {
                player?.deleteObserver(observer)
            }
        }

        /**
         * Registers with the player in bindData and deregisters in onRecycled; each player
         * notification re-evaluates whether its title is highlighted.
         */
        inner class PlaylistViewHolder(itemView: View?) : DataAdapter.BaseViewHolder<NewsItemBean>(itemView), Observer {

            private val titleView: BaseTextView = itemView!!.findViewById(R.id.title)
            private var clickListener: DataAdapter.OnItemClickListener? = null

            /**
             * The read button and read text both go to the adapter's itemClickListener, which
             * opens the article pager.
             */
            init {
                val readButton: ImageView = itemView!!.findViewById(R.id.read_button)
                readButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dispatchClick(readButton)
                    }
                })

                val readText: TextView = itemView.findViewById(R.id.read_text)
                readText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dispatchClick(readText)
                    }
                })
            }

            override fun bindData(item: NewsItemBean) {
                // Copies the listener at bind time; if itemClickListener is set after binding,
                // rows already bound keep the old value until rebound.
                clickListener = this@PlaylistAdapter.itemClickListener
                titleView.text = item.title
                titleView.isSelected = isItemSelected()
                // java.util.Observable does not add the same observer twice, so rebinding a holder
                // keeps a single registration.
                player?.addObserver(this)
                observers.add(this)
            }

            override fun onRecycled() {
                super.onRecycled()
                titleView.text = null
                clickListener = null
                player?.deleteObserver(this)
                observers.remove(this)
            }

            /**
             * Row-level taps go to the listener given through setOnItemClickListener, which
             * changes playback.
             */
            override fun onClick(v: View?) {
                onItemClickListener?.onItemClick(v, adapterPosition)
            }

            private fun dispatchClick(v: View) {
                val listener = clickListener ?: return
                listener.onItemClick(v, adapterPosition)
            }

            /**
             * Ignores notifications from any observable other than the playing media model.
             */
            override fun update(o: Observable?, arg: Any?) {
                if (o !is AudioPlayer.PlayingMediaModel) return
                titleView.isSelected = isItemSelected()
            }

            /**
             * Depends on audioList being parallel to the adapter, since adapterPosition indexes it
             * directly.
             */
            private fun isItemSelected(): Boolean {
                return isPlayingTab(tabBean.id) && isPlayingAudio(audioList[adapterPosition])
            }
        }

    }

}
