/*
 * Shows one participant's album page within an event: a collapsing header with avatar, blurred
 * backdrop, title, description, ranking and vote counts, plus a floating vote button, a
 * full-screen detail overlay and a comment web popup. Data comes from two view models: the
 * inherited eventMainViewModel supplies event status, info, unread count and count, and
 * EventAlbumViewModel supplies the participant. Each LiveData change re-renders its part of the
 * screen. The header layout is inflated twice, once in the collapsing toolbar and once as the
 * overlay, and each setter writes the same value to both ToolbarViews sets so they stay alike. The
 * album fragment is added only once event info holds a type-0 tab and the activity is not paused,
 * and the page-view analytics are sent at most once per instance.
 */
package net.lantetix.phone.mvp.view.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.blurry.Blurry
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.helper.ImageUtils
import net.lantetix.phone.modules.AvatarImageLoader
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VoteState
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.etview.EtProportionalImageView
import net.lantetix.phone.mvp.view.fragment.EventAlbumFragment
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventAlbumViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventAlbumViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.CommonUtils
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.UrlBuilder
import net.lantetix.phone.util.AppUtils
import net.lantetix.phone.util.VoteUtils
import net.lantetix.phone.widget.AnimatedImageViewTarget
import net.lantetix.phone.widget.EventVotesText
import net.lantetix.phone.widget.NEventParticipantView
import net.lantetix.phone.widget.PopupWeb
import net.lantetix.phone.widget.bar.PopupManager

/**
 * The participant page activity. It builds on the base event activity's header, progress,
 * popupManager, messageView and provider.
 */
class EventAlbumActivity : EventMainActivity2() {

    /**
     * Pixel heights read once in onCreate, before any setup method runs. The toolbar and both
     * header copies are padded by their sum, so, for example, 56 + 24 gives 80 px.
     */
    private var navBarHeight = 0
    private var statusBarHeight = 0

    private val fragmentContainerId = R.id.fragmentContainer

    /**
     * Mirrors whether detailView is on screen. setDetailShown returns early when it already
     * matches, and onBackPressed checks it to close the overlay before leaving.
     */
    private var detailShown = false
    /**
     * Added each time description text is set. It removes itself after the first layout pass, so
     * the ellipsis check runs once per text change, when the text layout exists.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            updateEllipsisVisibility()
        }
    }

    /**
     * Set only after sendDmpCampaign actually sent, so later calls retry until both participant
     * and event info are loaded.
     */
    private var pageViewTracked = false
    /**
     * Set by trackPageView once the screen name has been logged.
     */
    private var pageInfoTracked = false

    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var imageLoader: ImageLoader
    /**
     * Header views inside the collapsing toolbar. detailViewGroup holds the same view ids in the
     * full-screen overlay copy.
     */
    private lateinit var toolbarViewGroup: ToolbarViews
    private lateinit var detailViewGroup: ToolbarViews
    private lateinit var detailView: ViewGroup
    private lateinit var voteButton: ImageButton
    private lateinit var popupWeb: PopupWeb
    private lateinit var viewModel: IEventAlbumViewModel
    private lateinit var defaultAvatarManager: AvatarImageLoader

    /**
     * Every setup step runs before the observers are registered, because the observer callbacks
     * write into the lateinit view groups and the vote button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_collapsingtoolbar)

        imageLoader = ImageLoader.forActivity(this)

        // Both heights must be known before setupCollapsingToolbar and bindViews, which pad views
        // by them.
        navBarHeight = CommonUtils.getActionBarHeight(this)
        statusBarHeight = net.lantetix.phone.helper.CommonUtils.getStatusBarHeight(this)

        initToolbar()
        setupCollapsingToolbar()
        setupVoteButton()
        setupDetailView()
        setupPopupWeb()

        defaultAvatarManager = AvatarImageLoader(imageLoader)

        // An empty Bundle stands in for missing extras, so the factory always gets a non-null
        // bundle.
        val extras = intent?.extras ?: Bundle()
        val vm = ViewModelProviders.of(this, BundleViewModelFactory(application, extras, javaClass.simpleName)).get(EventAlbumViewModel::class.java)
        viewModel = vm
        // Each event-level change refreshes only the parts that depend on it. Status changes redo
        // ranking and votes, info changes redo badges, colors and the fragment, and count changes
        // toggle the message view.
        eventMainViewModel.run {
            eventStatus.observe(this@EventAlbumActivity, object : Observer<VoteState> {
                override fun onChanged(status: VoteState?) {
                    updateRanking()
                }
            })
            eventInfo.observe(this@EventAlbumActivity, object : Observer<NEInfoBean> {
                override fun onChanged(data: NEInfoBean?) {
                    applyInfo()
                }
            })
            unreadCount.observe(this@EventAlbumActivity, object : Observer<Int> {
                override fun onChanged(unreadCount: Int?) {
                    refreshParticipant()
                }
            })
            count.observe(this@EventAlbumActivity, object : Observer<Int> {
                override fun onChanged(count: Int?) {
                    updateTabBar()
                }
            })
        }
        vm.run {
            participant.observe(this@EventAlbumActivity, object : Observer<NEParticipantBean> {
                override fun onChanged(bean: NEParticipantBean?) {
                    onParticipantChanged()
                }
            })
        }

        // Called after the participant observer is attached, so the loaded participant reaches
        // onParticipantChanged.
        vm.refresh()

        // getInt yields 0 when the key is absent. Only 1 and 3 mark a popup type as shown; any
        // other value leaves popupManager alone.
        val launchType = intent?.extras?.getInt("key_launch_type")
        when (launchType) {
            1 -> popupManager.setShown(PopupManager.PopupType.PUSH, true)
            3 -> popupManager.setShown(PopupManager.PopupType.DEEP_LINK, true)
        }
    }

    override fun onResume() {
        super.onResume()
        updateTabBar()
    }

    /**
     * The fragment is added here rather than in onResume, so the fragment manager has finished
     * restoring state before commit().
     */
    override fun onPostResume() {
        super.onPostResume()
        showFragmentIfNeeded()
    }

    /**
     * Drops every observer that onCreate attached to either view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        eventMainViewModel.run {
            eventStatus.removeObservers(this@EventAlbumActivity)
            eventInfo.removeObservers(this@EventAlbumActivity)
            unreadCount.removeObservers(this@EventAlbumActivity)
            count.removeObservers(this@EventAlbumActivity)
        }
        viewModel.participant.removeObservers(this@EventAlbumActivity)
    }

    companion object {
        private val logTag = EventAlbumActivity::class.java.simpleName
    }

    /**
     * Keeps this instance only when the intent names the participant already shown. For example,
     * with albumId 42 an intent carrying 57 finishes this activity and starts a fresh one with the
     * same extras, while 42 leaves the screen untouched. A missing extra reads as 0.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val newParticipantId: Long? = intent?.getLongExtra("net.lantetix.ETStarCN.ParticipantId", 0L)
        Logger.logDebug(logTag, "[onNewIntent] original participant id: ${viewModel.albumId}, new participant id: $newParticipantId")
        val currParticipantId = viewModel.albumId
        if (newParticipantId == null || currParticipantId != newParticipantId) {
            finish()
            val i = Intent(this, EventAlbumActivity::class.java)
            intent?.extras?.let { i.putExtras(it) }
            startActivity(i)
        }
    }

    /**
     * Adds the up arrow on top of the base toolbar setup.
     */
    override fun initToolbar() {
        super.initToolbar()
        header.setDisplayHomeAsUpEnabled(true)
        header.setHomeButtonEnabled(true)
    }

    /**
     * Lays the content out under the status bar. The toolbar therefore gets top padding equal to
     * the status bar height and grows by it: a 24 px status bar and a 56 px action bar give an 80
     * px toolbar.
     */
    @Suppress("DEPRECATION")
    private fun setupCollapsingToolbar() {
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        findViewById<Toolbar>(R.id.et_toolbar).run {
            setPadding(0, statusBarHeight, 0, 0)
            layoutParams.height = navBarHeight + statusBarHeight
        }

        collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).apply {
            setExpandedTitleGravity(Gravity.LEFT or Gravity.TOP)
            setExpandedTitleMarginTop(navBarHeight)
            setExpandedTitleMarginStart(resources.getDimensionPixelSize(R.dimen.event_toolbar_title_margin_left))
            setCollapsedTitleTextAppearance(R.style.EtCollapsingToolbarTitleStyle)
            setExpandedTitleTextAppearance(R.style.EventToolbarTitleStyle)
            isTitleEnabled = true
            // A transparent scrim keeps the header image visible when the toolbar collapses.
            setContentScrimColor(ContextCompat.getColor(this@EventAlbumActivity, android.R.color.transparent))
            (layoutParams as AppBarLayout.LayoutParams).run {
                // ORs one more flag into the existing scroll flags so those set by the layout are
                // kept.
                scrollFlags = scrollFlags or 0x10
            }
        }

        // The header content is inserted at index 0 so it sits beneath the toolbar inside the
        // collapsing layout.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_event_toolbar, null, false) as ViewGroup
        collapsingToolbar.addView(view, 0, CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            collapseMode = 2
            parallaxMultiplier = 1f
        })
        toolbarViewGroup = ToolbarViews()
        bindViews(view, toolbarViewGroup)

        // The collapsed header shows at most two description lines. readMore, which
        // updateEllipsisVisibility reveals only when text was cut, opens the full overlay.
        toolbarViewGroup.run {
            description?.maxLines = 2
            description?.ellipsize = TextUtils.TruncateAt.END
            readMore?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setDetailShown(true)
                }
            })
        }
    }

    /**
     * Builds a second copy of the header layout over the whole window. It starts INVISIBLE, and
     * touches on it are consumed so nothing beneath reacts while it is shown.
     */
    private fun setupDetailView() {
        val inflater = LayoutInflater.from(this)

        detailView = inflater.inflate(R.layout.layout_event_toolbar, null, false) as ViewGroup
        detailView.visibility = View.INVISIBLE
        detailView.setOnTouchListener(ConsumeTouchListener)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.addContentView(detailView, params)
        detailViewGroup = ToolbarViews()
        bindViews(detailView, detailViewGroup)
        detailViewGroup.title?.visibility = View.VISIBLE
        // The info container fills the overlay's height. Reassigning the same params object makes
        // the view apply the changed height.
        detailViewGroup.infoContainer?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        detailViewGroup.infoContainer?.layoutParams = detailViewGroup.infoContainer?.layoutParams
        // Only the overlay shows the collapse button, and it hides the overlay again.
        detailViewGroup.collapsingButton?.visibility = View.VISIBLE
        detailViewGroup.collapsingButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setDetailShown(false)
            }
        })
    }

    /**
     * The popup lives inside mainContent. Its dismiss listener re-enables progress, which
     * toggleComment disables while the popup is open.
     */
    private fun setupPopupWeb() {
        popupWeb = PopupWeb.Builder.create(this, findViewById<ViewGroup>(R.id.mainContent)).setDismissListener(object : PopupWeb.OnDismissListener {
            override fun onDismiss() {
                progress.setEnabled(true)
            }
        }).build()
    }

    /**
     * Square button, sized from a dimen, pinned bottom-right with equal right and bottom margins.
     * It stays INVISIBLE until updateVoteButton finds the participant can be voted for.
     */
    private fun setupVoteButton() {
        voteButton = ImageButton(this).apply {
            background = null
            setPadding(0, 0, 0, 0)
            visibility = View.INVISIBLE
        }
        val size = resources.getDimensionPixelSize(R.dimen.event_vote_button_size)
        val params = CoordinatorLayout.LayoutParams(size, size)
        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
        resources.getDimensionPixelSize(R.dimen.event_vote_button_margin_right_bottom).let {
            params.setMargins(0, 0, it, it)
        }
        (findViewById<View>(R.id.mainContent) as ViewGroup).addView(voteButton, params)
        voteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Does nothing while the participant has not loaded; otherwise passes it to the
                // event view model's selection.
                viewModel.participant.value?.let {
                    eventMainViewModel.selectParticipant(it)
                }
            }
        })
    }

    /**
     * The message view is hidden only when count is exactly 1. A null count or any other value
     * shows it.
     */
    private fun updateTabBar() {
        val count = eventMainViewModel.count.value
        if (count == null || count != 1) {
            messageView.show()
        } else {
            messageView.hide()
        }
    }

    /**
     * Runs on every event-info change. Arriving info may be what trackPageView, sendDmpCampaign
     * and showFragmentIfNeeded were waiting for, so each is retried here.
     */
    private fun applyInfo() {
        eventMainViewModel.eventInfo.value?.run {
            voteInfo?.run {
                // The advance badge image goes to both avatars. Without a URL the badges are left
                // as they were.
                imgAdvanceUrl?.let {
                    toolbarViewGroup.avatar?.setBadgeUrl(it)
                    detailViewGroup.avatar?.setBadgeUrl(it)
                }
            }
        }

        trackPageView()
        if (!pageViewTracked) {
            pageViewTracked = sendDmpCampaign("page", "view")
        }
        applyVoteColors()
        refreshParticipant()

        showFragmentIfNeeded()
    }

    /**
     * A null participant changes nothing on screen.
     */
    private fun onParticipantChanged() {
        viewModel.participant.value?.run {
            refreshParticipant()
            updateParticipant()
        }
    }

    /**
     * Ranking text depends on event status as well as the participant, so a status change must
     * redo it.
     */
    private fun updateRanking() {
        viewModel.participant.value?.rankingText?.let {
            setRankingText(it)
        }
        refreshParticipant()
    }

    /**
     * Filters the event's participants by this single participant, then redraws the vote button
     * and counts. No-op while the participant is null.
     */
    private fun refreshParticipant() {
        viewModel.participant.value?.let {
            eventMainViewModel.filterParticipants(listOf(it))
            updateVoteButton()
            updateVotes()
        }
    }

    /**
     * Clears any pending or earlier load into the button first, so a hidden button cannot later
     * receive a stale image.
     */
    private fun updateVoteButton() {
        val imageLoader = ImageLoader.forActivity(this)
        with(imageLoader) {
            clear(voteButton)
            val participant = viewModel.participant.value
            if (VoteUtils.canParticipantVote(eventMainViewModel.eventStatus.value?.to, participant)) {
                voteButton.visibility = View.VISIBLE
                val info = eventMainViewModel.eventInfo.value
                val iconUrl = info?.voteInfo?.imgBtnUrl
                VoteUtils.loadVoteButtonImage(imageLoader, voteButton, iconUrl)
            } else {
                voteButton.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Called from onPostResume and applyInfo. The empty-container check means at most one fragment
     * is added. It waits while paused or while no type-0 tab exists, and missing ids are passed as
     * 0.
     */
    private fun showFragmentIfNeeded() {
        if (paused) {
            return
        }
        val fm = supportFragmentManager
        if (fm.findFragmentById(fragmentContainerId) == null) {
            if (isDefaultTabMissing()) {
                return
            }
            val eventId = intent?.extras?.getLong("net.lantetix.ETStarCN.EventId") ?: 0L
            val participantId = intent?.extras?.getLong("net.lantetix.ETStarCN.ParticipantId") ?: 0L
            val args: Bundle? = EventAlbumFragment.Args.create(eventId, participantId).bundle
            val fragment = EventAlbumFragment().apply { arguments = args }
            fm.beginTransaction().run {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                replace(fragmentContainerId, fragment)
                commit()
            }
        }
    }

    // True when the event info has no tab of type 0.
    private fun isDefaultTabMissing(): Boolean {
        // Missing info or a null tab list also leaves defaultTab null, so the fragment waits until
        // info arrives.
        val tabs = eventMainViewModel.eventInfo.value?.tabs
        val defaultTab = tabs?.find { it.type == 0.toShort() }
        return defaultTab == null
    }

    /**
     * When the up target is EventMainActivity, it passes on this page's event id and a tab id of 1
     * as a Short. Other parents get the intent unchanged.
     */
    override fun getParentActivityIntent(): Intent? {
        return super.getParentActivityIntent()?.apply {
            if (EventMainActivity::class.java.name == component?.className) {
                val eventId = intent?.extras?.getLong("net.lantetix.ETStarCN.EventId") ?: 0L
                putExtra("net.lantetix.ETStarCN.EventId", eventId)
                putExtra("net.lantetix.ETStarCN.EventTabId", 1.toShort())
            }
        }
    }

    /**
     * The three actions are always shown in the bar. True is returned so the menu is displayed
     * whatever the base returned; only a null menu yields the base result.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        if (menu == null) {
            return result
        }

        menu.add(0, R.id.et_action_follow, 0, resources.getString(R.string.action_follow))
                .apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setIcon(R.drawable.btn_event_collect_inactive)
                }
        menu.add(0, R.id.et_action_comment, 0, resources.getString(R.string.action_comment))
                .apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setIcon(R.drawable.btn_event_comment)
                }
        menu.add(0, R.id.et_action_share, 0, resources.getString(R.string.action_share))
                .apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setIcon(R.drawable.ic_share)
                }

        return true
    }

    /**
     * Re-run after invalidateOptionsMenu from updateParticipant and onFollowClicked. The follow
     * icon follows isFavorite.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        if (menu == null) {
            return result
        }

        menu.findItem(R.id.et_action_follow).let {
            if (viewModel.isFavorite) {
                it.setIcon(R.drawable.btn_event_collect_active)
            } else {
                it.setIcon(R.drawable.btn_event_collect_inactive)
            }
        }

        // Comment and share are visible only when the participant has a non-empty shareLink; a
        // missing participant or link hides both.
        val valid = viewModel.participant.value?.shareLink?.isNotEmpty() ?: false
        menu.findItem(R.id.et_action_comment).isVisible = valid
        menu.findItem(R.id.et_action_share).isVisible = valid

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            R.id.et_action_follow -> onFollowClicked()
            R.id.et_action_comment -> toggleComment(true)
            R.id.et_action_share -> onShareClicked()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Back closes the web popup first, then the detail overlay, and only then leaves the screen.
     */
    override fun onBackPressed() {
        if (!popupWeb.handleBackPress()) {
            if (detailShown) {
                setDetailShown(false)
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun setTitleText(title: String?) {
        collapsingToolbar.title = title
        toolbarViewGroup.title?.text = title
        detailViewGroup.title?.text = title
    }

    private fun setSubtitleText(text: String?) {
        toolbarViewGroup.subtitle?.text = text
        detailViewGroup.subtitle?.text = text
    }

    /**
     * Outside an active status the rank text is set to null, so both rank views show nothing.
     */
    private fun setRankingText(text: String?) {
        val rankText = if (VoteUtils.isActiveStatus(eventMainViewModel.eventStatus.value?.to)) {
            getString(R.string.event_participant_ranking, text)
        } else {
            null
        }
        toolbarViewGroup.rank?.text = rankText
        detailViewGroup.rank?.text = rankText
    }

    /**
     * On Android N and above the description is parsed in legacy HTML mode, and on older versions
     * with the one-argument call. A layout listener is then registered to decide on read-more once
     * the new text is laid out.
     */
    private fun setDescriptionText(text: String?) {
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
        toolbarViewGroup.description?.text = html
        detailViewGroup.description?.text = html
        toolbarViewGroup.description?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun setTotalVotesText(text: String?) {
        setVotesCount(toolbarViewGroup.totalVotes, text)
        setVotesCount(detailViewGroup.totalVotes, text)
    }

    private fun setEtVotesText(text: String?) {
        setVotesCount(toolbarViewGroup.etVotes, text)
        setVotesCount(detailViewGroup.etVotes, text)
    }

    private fun setMentorVotesText(text: String?) {
        setVotesCount(toolbarViewGroup.mentorVotes, text)
        setVotesCount(detailViewGroup.mentorVotes, text)
    }

    /**
     * Sets the count, then redraws the widget only if the change marked it dirty.
     */
    private fun setVotesCount(votes: EventVotesText?, count: String?) {
        votes?.setCount(count)
        votes?.refreshIfDirty()
    }

    private fun setVotesVisibility(visibility: Int) {
        toolbarViewGroup.totalVotes?.visibility = visibility
        toolbarViewGroup.etVotes?.visibility = visibility
        toolbarViewGroup.mentorVotes?.visibility = visibility
        detailViewGroup.totalVotes?.visibility = visibility
        detailViewGroup.etVotes?.visibility = visibility
        detailViewGroup.mentorVotes?.visibility = visibility
    }

    /**
     * Null widgets, from layouts without that view, are skipped.
     */
    private fun setVotesTextColor(@ColorInt color: Int, vararg votes: EventVotesText?) {
        votes.forEach {
            it?.setCountTextColor(color)
            it?.refreshIfDirty()
        }
    }

    /**
     * A missing text color counts as white, and white is swapped for the event_gold resource
     * color. Any other color is used as given.
     */
    private fun applyVoteColors() {
        val color = eventMainViewModel.eventInfo.value?.voteInfo?.textColor
                ?: Color.WHITE
        val fixed = if (color == Color.WHITE) ContextCompat.getColor(
                this,
                R.color.event_gold
        ) else color
        setVotesTextColor(
                fixed,
                toolbarViewGroup.totalVotes,
                toolbarViewGroup.etVotes,
                toolbarViewGroup.mentorVotes,
                detailViewGroup.totalVotes,
                detailViewGroup.etVotes,
                detailViewGroup.mentorVotes
        )
    }

    /**
     * Loads the default avatar image. Results arriving after the activity starts finishing are
     * ignored, and a null drawable leaves the views unchanged.
     */
    private fun loadDefaultAvatar(avatarView: ImageView, blurTarget: ImageView?) {
        with(defaultAvatarManager) {
            load(Drawable::class.java).into(object : AnimatedImageViewTarget<ImageView, Drawable>(avatarView) {
                override fun setResource(resource: Drawable?) {
                    onDrawableReady(resource)
                }

                fun onDrawableReady(drawable: Drawable?) {
                    if (isFinishing) {
                        return
                    }
                    if (drawable == null) {
                        DirectBlockRunner()
                    } else {
                        showAvatarImage(
                                view as ImageView,
                                blurTarget,
                                drawable
                        )
                        NoopBlockRunner()
                    }
                }

                // When the load is cleared, the avatar and its blurred backdrop are emptied
                // together so they never show different images.
                override fun onResourceCleared(placeholder: Drawable?) {
                    (view as ImageView).setImageDrawable(null)
                    blurTarget?.setImageDrawable(null)
                }
            })
        }
    }

    /**
     * The same drawable is shown sharp in the avatar, converted to a bitmap and blurred into the
     * backdrop with radius 1. With no backdrop view only the avatar is set.
     */
    private fun showAvatarImage(avatarView: ImageView, blurTarget: ImageView?, drawable: Drawable) {
        with(avatarView) {
            setImageDrawable(drawable)
        }
        val avatarBitmap = ImageUtils.drawableToBitmap(drawable)
        blurTarget?.let {
            Blurry.with(this)
                    .radius(1)
                    .from(avatarBitmap)
                    .into(it)
        }
    }

    /**
     * A blank or whitespace-only URL falls back to the default avatar. Otherwise the image is
     * fetched, skipping the memory cache, and handled like the default one.
     */
    private fun loadAvatar(avatarView: ImageView, blurTarget: ImageView?, url: String) {
        Logger.logDebug(logTag, "[loadAvatar] $url")
        if (url.isBlank()) {
            loadDefaultAvatar(avatarView, blurTarget)
        } else {
            val requestOptions: RequestOptions = RequestOptions()
                    .skipMemoryCache(true)
            imageLoader.load(url)
                    .apply(requestOptions)
                    .into(object : AnimatedImageViewTarget<ImageView, Drawable>(avatarView) {
                        override fun setResource(resource: Drawable?) {
                            onDrawableReady(resource)
                        }

                        fun onDrawableReady(drawable: Drawable?) {
                            if (isFinishing) {
                                return
                            }
                            if (drawable == null) {
                                DirectBlockRunner()
                            } else {
                                showAvatarImage(
                                        view as ImageView,
                                        blurTarget,
                                        drawable
                                )
                                NoopBlockRunner()
                            }
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {
                            (view as ImageView).setImageDrawable(null)
                            blurTarget?.setImageDrawable(null)
                        }
                    })
        }
    }

    /**
     * Repeated calls with the current state do nothing. Hiding uses GONE, while setup used
     * INVISIBLE, and progress is disabled only while the overlay is open.
     */
    private fun setDetailShown(shown: Boolean) {
        if (shown == detailShown) {
            return
        }
        detailShown = shown
        if (shown) {
            detailView.visibility = View.VISIBLE
            progress.setEnabled(false)
        } else {
            detailView.visibility = View.GONE
            progress.setEnabled(true)
        }
    }

    /**
     * Flips the follow state from isFavorite, shows the matching toast and logs the matching
     * analytics action. Only following sends a DMP campaign. For event "Finals" and participant 7
     * named "Aki" the label is "Finals/7/Aki"; missing values print as "null".
     */
    private fun onFollowClicked() {
        val info = eventMainViewModel.eventInfo.value
        val p = viewModel.participant.value
        val label = "${info?.title}/${p?.id}/${p?.title}"
        val message: String
        val action = if (viewModel.isFavorite) {
            viewModel.unfollow()
            message = getString(R.string.event_follow_cancel)
            getString(R.string.ga_event_participant_unfollow)
        } else {
            viewModel.follow()
            message = getString(R.string.event_follow_success)
            sendDmpCampaign("click", "tracking")
            getString(R.string.ga_event_participant_follow)
        }
        Analytics2.logEvent(action, label)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        // Makes onPrepareOptionsMenu run again so the follow icon is updated.
        invalidateOptionsMenu()
    }

    /**
     * Showing also logs a comment analytics event with the same label format as follow. Hiding
     * only closes the popup and re-enables progress.
     */
    private fun toggleComment(show: Boolean) {
        if (show) {
            popupWeb.show()
            progress.setEnabled(false)

            val info = eventMainViewModel.eventInfo.value
            val p = viewModel.participant.value
            val label = "${info?.title}/${p?.id}/${p?.title}"
            Analytics2.logEvent(getString(R.string.ga_event_participant_comment), label)
        } else {
            popupWeb.dismiss()
            progress.setEnabled(true)
        }
    }

    /**
     * The share sheet opens only with a loaded participant, but the share analytics event is
     * logged either way.
     */
    private fun onShareClicked() {
        val info = eventMainViewModel.eventInfo.value
        val p = viewModel.participant.value
        if (p != null) {
            val message = getString(R.string.share_event_participant_to, p.title)
            val link = p.shareLink
            ActivityLauncher.shareContent(this, link, message)
        }
        val label = "${info?.title}/${p?.id}/${p?.title}"
        Analytics2.logEvent(getString(R.string.ga_event_participant_share), label)
    }

    /**
     * Writes every participant field into both header copies. It points the comment popup at a URL
     * built from a non-empty shareLink, refreshes the menu and retries page tracking.
     */
    private fun updateParticipant() {
        viewModel.participant.value?.run {
            setTitleText(title)
            setSubtitleText(subtitle)
            setDescriptionText(description)
            setRankingText(rankingText)
            bindBadge(toolbarViewGroup, this)
            bindBadge(detailViewGroup, this)
            shareLink?.let { link ->
                if (link.isNotEmpty()) {
                    val fbUrl = UrlBuilder.buildFbCommentUrl(ProviderRegistry.appData, link)
                    popupWeb.setUrl(fbUrl)
                }
            }
            invalidateOptionsMenu()

            trackPageView()
            if (!pageViewTracked) {
                pageViewTracked = sendDmpCampaign("page", "view")
            }
        }
    }

    /**
     * The badge flag and avatar image go to the given set, and the avatar load also fills that
     * set's backdrop.
     */
    private fun bindBadge(views: ToolbarViews, bean: NEParticipantBean) {
        views.avatar?.run {
            setBadgeEnable(bean.isAdvance)
            loadAvatar(this, views.backdrop, bean.icon)
        }
    }

    /**
     * Counts are shown only when the event status is votable and the participant has votes. Each
     * count is formatted with the digits_ten_thousand string as its scale; in every other case all
     * six vote views are GONE.
     */
    private fun updateVotes() {
        val votesBean = viewModel.participant.value?.votes
        if (VoteUtils.isVotable(eventMainViewModel.eventStatus.value?.to)) {
            if (votesBean != null && VoteUtils.hasVotes(votesBean)) {
                val scale = getString(R.string.digits_ten_thousand)
                setTotalVotesText(AppUtils.formatCount(votesBean.votes, scale))
                setEtVotesText(AppUtils.formatCount(votesBean.etVotes, scale))
                setMentorVotesText(AppUtils.formatCount(votesBean.mentorVotes, scale))
                setVotesVisibility(View.VISIBLE)
                return
            }
        }
        setVotesVisibility(View.GONE)
    }

    /**
     * Line index 1 is the second and last allowed line, so an ellipsis count above 0 there means
     * the text was cut and read-more is shown. A layout that is not built yet hides read-more.
     */
    private fun updateEllipsisVisibility() {
        val layout = toolbarViewGroup.description?.layout
        val visibility = if (layout != null && layout.getEllipsisCount(1) > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        toolbarViewGroup.readMore?.visibility = visibility
        toolbarViewGroup.description?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Returns true only when both participant and event info are loaded and the campaign was
     * handed to the provider. The label joins event title, album title, page name, album id and
     * participant title with slashes, for example "Finals/Album/page/42/Aki".
     */
    private fun sendDmpCampaign(action: String, dmpTag: String): Boolean {
        viewModel.participant.value?.let { p ->
            eventMainViewModel.eventInfo.value?.let { info ->
                val title = viewModel.title
                val id = viewModel.albumId
                val label = "${info.title}/$title/${getString(R.string.dmp_participant_page)}/$id/${p.title}"
                val dmpCampaign = DmpReqVo.Page.Campaign(info.title, "participant", dmpTag, label)
                provider.sendCampaign(action, dmpCampaign)
                return true
            }
        }
        return false
    }

    /**
     * Logs the screen once both info and participant are present and sets pageInfoTracked. Until
     * then each call retries.
     */
    private fun trackPageView() {
        if (pageInfoTracked) {
            return
        }
        eventMainViewModel.eventInfo.value?.let { info ->
            viewModel.participant.value?.let { p ->
                val albumTitle = viewModel.title
                val type = getString(R.string.ga_menu_type_p)
                val label = "$type/${info.title}/$albumTitle/${getString(R.string.ga_participant_page)}/${p.id}/${p.title}"
                Analytics2.logScreen(label)
                pageInfoTracked = true
            }
        }
    }

    /**
     * Returns the resource id of the platform transparent color.
     */
    override fun getStatusBarColor(): Int {
        return android.R.color.transparent
    }

    override fun getToolbarStyle(): Int {
        return 4
    }

    /**
     * Looks up each header view by id; ids absent from the layout leave the field null. Vote
     * labels get the false style, avatar animation is off, and the info container is padded down
     * by toolbar plus status bar height.
     */
    private fun bindViews(view: View, c: ToolbarViews) {
        c.title = view.findViewById(R.id.dummy_toolbar_title)
        c.subtitle = view.findViewById(R.id.subtitle)
        c.description = view.findViewById(R.id.description)
        c.readMore = view.findViewById(R.id.read_more)
        c.rank = view.findViewById(R.id.rank)
        c.totalVotes = view.findViewById(R.id.total_votes)
        c.etVotes = view.findViewById(R.id.et_votes)
        c.mentorVotes = view.findViewById(R.id.mentor_votes)
        c.totalVotes?.applyLabelStyle(false)
        c.etVotes?.applyLabelStyle(false)
        c.mentorVotes?.applyLabelStyle(false)
        c.backdrop = view.findViewById(R.id.backdrop)
        c.mask = view.findViewById(R.id.mask)
        c.avatar = view.findViewById(R.id.avatar)
        c.avatar?.disableAnimation()
        c.infoContainer = view.findViewById(R.id.info_container)
        c.infoContainer?.setPadding(0, navBarHeight + statusBarHeight, 0, 0)
        c.collapsingButton = view.findViewById(R.id.collapsing_button)
        c.scrollView = view.findViewById(R.id.scroll_view)
    }

    /**
     * One instance per inflated header copy. Fields are nullable because any view may be missing,
     * and every caller uses safe calls.
     */
    private class ToolbarViews {
        var infoContainer: ViewGroup? = null
        var title: TextView? = null
        var subtitle: TextView? = null
        var description: TextView? = null
        var readMore: TextView? = null
        var totalVotes: EventVotesText? = null
        var etVotes: EventVotesText? = null
        var mentorVotes: EventVotesText? = null
        var backdrop: EtProportionalImageView? = null
        var mask: View? = null
        var avatar: NEventParticipantView? = null
        var collapsingButton: View? = null
        var scrollView: ScrollView? = null
        var rank: TextView? = null
    }

    /**
     * Returns true for every touch so the overlay swallows events meant for views beneath it.
     */
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean = true
    }

    /**
     * The information for creating an instance of [EventAlbumActivity].
     */
    class ArgsBuilder private constructor(
            private val args: Bundle
    ) {
        /**
         * Builds the extras this activity reads. The event and participant id keys are the ones
         * read in showFragmentIfNeeded, onNewIntent and getParentActivityIntent.
         */
        companion object Factory {
            /**
             * Creates an instance of [ArgsBuilder] with [eventId] and [participantId]
             *
             * @param eventId the ID of the event.
             * @param participantId the ID of the participant.
             * @return an instance of [ArgsBuilder]
             */
            fun create(
                    eventId: Long,
                    participantId: Long
            ): ArgsBuilder {
                // Capacity 2 matches the two ids; the optional setters simply grow the bundle.
                val args = Bundle(2).apply {
                    putLong("net.lantetix.ETStarCN.EventId", eventId)
                    putLong("net.lantetix.ETStarCN.ParticipantId", participantId)
                }
                return ArgsBuilder(args)
            }
        }

        /**
         * Sets the data of participant.
         *
         * @param bean an instance of NEParticipantBean
         */
        fun participant(bean: NEParticipantBean): ArgsBuilder {
            args.putParcelable("net.lantetix.ETStarCN.DataBean", bean)
            return this
        }

        /**
         * Indicates whether to action back to previous.
         */
        fun actionBackToPrevious(value: Boolean): ArgsBuilder {
            args.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", value)
            return this
        }

        /**
         * Sets the launch type for this event.
         *
         * @param value the launch type
         */
        fun launchType(value: Int): ArgsBuilder {
            // Read in onCreate, where 1 and 3 select a popup type.
            args.putInt("key_launch_type", value)
            return this
        }

        fun tabName(tabName: String): ArgsBuilder {
            args.putString("net.lantetix.ETStarCN.TabName", tabName)
            return this
        }

        fun withDetailVisible(value: Boolean): ArgsBuilder {
            args.putBoolean("net.lantetix.ETStarCN.DetailVisible", value)
            return this
        }

        /**
         * Returns the builder's own bundle, not a copy, so setter calls after build still change
         * it.
         */
        fun build(): Bundle {
            return args
        }
    }
}
