/*
 * Shows an event's participant list and vote status inside a ConstraintLayout and turns presenter
 * results from the VoteView methods into list, warning-page and text updates. User actions are
 * passed to Listener together with the currently checked radio id. These actions are rank changes,
 * pull-to-refresh, the warning page button, participant clicks and vote clicks. The adapter,
 * decoration and listeners are built on attach and torn down on detach, so the VoteView methods
 * that touch the adapter need the view attached first. The bookmark tab and the other tabs split
 * the data: showVoteRanking fills the list only on the bookmark tab, and showParticipants only on
 * the others.
 */
package net.lantetix.phone.mvp.view.etview

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.view.VoteView
import net.lantetix.phone.mvp.view.adapter.EventParticipantAdapter
import net.lantetix.phone.util.Logger.logDebug
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.WarningPageView.PageState
import net.lantetix.phone.widget.divider.SpacingDecoration

/**
 * 活動直播 - 投票view
 */
class EventLiveStreamingView : ConstraintLayout, VoteView {

    companion object {
        private val tag = EventLiveStreamingView::class.java.simpleName
    }

    /**
     * Remembers the checked rank tab across detach and reattach, because onAttachedToWindow checks
     * this id again.
     */
    private var focusRadioId: Int = R.id.ids_rank

    /**
     * Receives user actions; while null they are dropped.
     */
    var listener: Listener? = null

    /**
     * Must stay above the findViewById properties, because Kotlin runs initializers in declaration
     * order and the layout has to be inflated before its children are looked up.
     */
    init {
        ConstraintLayout.inflate(context, R.layout.live_streaming_participant_view, this)
    }

    private val rankGroup: RadioGroup = findViewById(R.id.rank_group)
    private val votesRankButton: RadioButton = findViewById(R.id.votes_rank)
    private val dailyVotesText: TextView = findViewById(R.id.daily_votes)
    private val warningPage: WarningPageView = findViewById(R.id.warning_page)
    private val refreshLayout: SwipeRefreshLayout = findViewById(R.id.refresh_layout)
    private val recyclerView: RecyclerView = findViewById(R.id.list)
    private val progressBar: ProgressBar = findViewById(R.id.pager_progressBar)
    private lateinit var itemDecoration: SpacingDecoration
    private lateinit var adapter: EventParticipantAdapter

    val focusRadioItem: Int
        get() = focusRadioId

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupRecyclerView()
        dailyVotesText.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
        }
        warningPage.setButtonClickListener(object : WarningPageView.OnButtonClickListener {
            override fun onButtonClick(page: PageState) {
                listener?.onReload(focusRadioId)
            }
        })
        refreshLayout.setOnRefreshListener { listener?.onReload(focusRadioId) }
        // Each change records the tab and disables pull-to-refresh on the bookmark tab before
        // telling the listener.
        rankGroup.setOnCheckedChangeListener { _, checkedId ->
            focusRadioId = checkedId
            refreshLayout.isEnabled = focusRadioId != R.id.bookmark_btn
            listener?.onRankSelected(checkedId)
        }
        // Runs after the change listener is set so a new selection reaches onRankSelected;
        // RadioGroup does not call the listener when this id is already checked.
        rankGroup.check(focusRadioId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dailyVotesText.setOnClickListener(null)
        warningPage.setButtonClickListener(null)
        refreshLayout.setOnRefreshListener(null)
        // The adapter and spacing decoration are built again in setupRecyclerView on the next attach.
        recyclerView.removeItemDecoration(itemDecoration)
        adapter.release()
    }

    private fun setupRecyclerView() {
        // The same edge-spacing dimension serves both as the gap between items and as the item
        // margin.
        resources.getDimension(R.dimen.list_edge_spacing).also { spacing ->
            itemDecoration = SpacingDecoration().apply {
                setSpacing(spacing)
                setItemMargins(spacing)
            }
            recyclerView.addItemDecoration(itemDecoration)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = EventParticipantAdapter(ImageLoader.forView(this))
        // Positions whose item is null are ignored; other items are cast to NEParticipantBean
        // before reaching the listener.
        adapter.setOnItemClickListener { _, position ->
                val item = adapter.getItem(position)
                if (item != null) {
                    listener?.onParticipantClick(item as NEParticipantBean)
                }
        }
        adapter.setItemListener(object : EventParticipantAdapter.ItemActionListener {
            override fun onVoteClick(position: Int) {
                val item = adapter.getItem(position)
                if (item != null) {
                    listener?.onVoteClick(item as NEParticipantBean)
                }
            }

            override fun onShareClick(position: Int) {}
        })
        recyclerView.adapter = adapter
    }

    /**
     * A list that already has rows shows the swipe spinner, while an empty list or a missing
     * adapter shows the progress bar (itemCount falls back to -1, which is not > 0); stopping
     * hides both.
     */
    private fun setListRefreshing(refreshing: Boolean) {
        if (refreshing) {
            if ((recyclerView.adapter?.itemCount ?: -1) > 0) {
                refreshLayout.isRefreshing = true
            } else {
                setProgressBarVisibility(View.VISIBLE)
            }
        } else {
            refreshLayout.isRefreshing = false
            setProgressBarVisibility(View.INVISIBLE)
        }
    }

    /**
     * Skips the write when the visibility is already the requested value.
     */
    private fun setProgressBarVisibility(visibility: Int) {
        if (progressBar.visibility != visibility) {
            progressBar.visibility = visibility
        }
    }

    /**
     * Replays the adapter's current items through showParticipants so the warning page and sort
     * mode follow the new vote data; an empty list skips this.
     */
    override fun showVoteInfo(type: Int?, voteInfo: NEInfoBean.NEVoteInfoBean?) {
        logDebug(EventLiveStreamingView.tag, "[onEventInfoChanged] $type")
        adapter.setVoteData(type, voteInfo)
        if (adapter.itemCount > 0) {
            showParticipants(adapter.items, type, voteInfo)
        }
    }

    /**
     * Ignored while the bookmark tab is focused; an empty result shows a reload error page,
     * otherwise the listener is notified and the sort mode is set from the focused tab.
     */
    override fun showParticipants(list: List<NEParticipantBean>, type: Int?, voteInfo: NEInfoBean.NEVoteInfoBean?) {
        if (focusRadioId == R.id.bookmark_btn) {
            return
        }
        adapter.swapData(list)
        adapter.setVoteData(type, voteInfo)
        if (adapter.itemCount <= 0) {
            warningPage.visibility = View.VISIBLE
            warningPage.putPageResources(
                PageState.Reload, R.drawable.ic_error_pic, R.string.something_error, R.string.dlg_btn_reload
            )
            warningPage.showPage(PageState.Reload)
        } else {
            listener?.onParticipantsLoaded(list)
            warningPage.visibility = View.INVISIBLE
            // ids_rank maps to sort mode 1, votes_rank to 0, and any other tab to -1.
            when (focusRadioId) {
                R.id.ids_rank -> adapter.updateSortMode(1)
                R.id.votes_rank -> adapter.updateSortMode(0)
                else -> adapter.updateSortMode(-1)
            }
        }
    }

    /**
     * Code 1 turns the loading indicator on; every other code turns it off.
     */
    override fun showVoteError(code: Int) {
        if (code != 1) {
            setListRefreshing(false)
        } else {
            setListRefreshing(true)
        }
    }

    /**
     * Result 1 or 2 keeps the votes-rank tab visible with a daily-votes or vote-over message; any
     * other result, null included, shows the no-vote text and hides that tab.
     */
    override fun showVoteResult(result: Int?, votedResult: Int?, voteInfo: NEInfoBean.NEVoteInfoBean?) {
        logDebug(EventLiveStreamingView.tag, "[onVoteStateChanged] $result")
        when (result) {
            1 -> {
                logDebug(EventLiveStreamingView.tag, "[onVoteStateChanged] availableVoteCount $votedResult")
                // Only a votedResult of exactly 0 shows the done text; a null or any other value
                // formats the daily-votes string with voteInfo.max.
                dailyVotesText.text = if (votedResult != 0) {
                    resources.getString(R.string.event_daily_votes, voteInfo?.max)
                } else {
                    resources.getString(R.string.event_daily_vote_done)
                }
                votesRankButton.visibility = View.VISIBLE
            }
            2 -> {
                dailyVotesText.text = resources.getString(R.string.event_vote_is_over)
                votesRankButton.visibility = View.VISIBLE
            }
            else -> {
                dailyVotesText.text = resources.getString(R.string.event_no_vote)
                votesRankButton.visibility = View.GONE
            }
        }
    }

    /**
     * Applies only while the bookmark tab is focused; unlike showParticipants, it notifies the
     * listener even for an empty list, which shows the bookmark-empty page with no button text
     * (resource 0).
     */
    override fun showVoteRanking(list: List<NEParticipantBean>, type: Int?, voteInfo: NEInfoBean.NEVoteInfoBean?) {
        if (focusRadioId != R.id.bookmark_btn) {
            return
        }
        adapter.swapData(list)
        adapter.setVoteData(type, voteInfo)
        listener?.onParticipantsLoaded(list)
        if (adapter.itemCount <= 0) {
            warningPage.visibility = View.VISIBLE
            warningPage.putPageResources(
                PageState.Reload, R.drawable.bg_event_collection_empty, R.string.event_bookmark_empty_text, 0
            )
            warningPage.showPage(PageState.Reload)
        } else {
            warningPage.visibility = View.INVISIBLE
        }
    }

    /**
     * Every rankId passed here is the checked radio button's view id.
     */
    interface Listener {
        fun onRankSelected(rankId: Int)
        fun onParticipantsLoaded(data: List<NEParticipantBean>)
        fun onParticipantClick(item: NEParticipantBean)
        fun onVoteClick(item: NEParticipantBean)
        fun onReload(rankId: Int)
    }
}
