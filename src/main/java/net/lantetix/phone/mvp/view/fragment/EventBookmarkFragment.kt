/*
 * Lists the participants bookmarked in an event, with vote and share actions on each row and an
 * album screen opened on tap. onCreate wires up to three view models: the activity-wide event
 * model, this fragment's bookmark model and, when nested, the parent fragment's participant frame
 * model, the last two built from one argument-based factory. onViewCreated builds the empty view
 * and the list, requests the first bookmark load, then observes LiveData. Event status, unread
 * count and event info changes redraw vote data, bookmark changes rebuild the list, and the count
 * toggles refreshing. onDestroyView removes those observers and releases the adapter.
 */
package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.model.api.ActionReporter
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EventAlbumActivity
import net.lantetix.phone.mvp.view.adapter.EventParticipantAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventBookmarkViewModel
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.IEventParticipantFrameViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventBookmarkViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantFrameViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.EventViewModelProvider
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class EventBookmarkFragment : BaseFragment() {
    companion object {
        private val TAG = EventBookmarkFragment::class.java.simpleName

    }

    private lateinit var adapter: EventParticipantAdapter
    private lateinit var emptyPage: View
    private lateinit var itemDecoration: SpacingDecoration

    private lateinit var eventMainViewModel: IEventMainViewModel
    private lateinit var viewModel: IEventBookmarkViewModel
    private var participantFrameViewModel: IEventParticipantFrameViewModel? = null

    private lateinit var hitPvApiModel: ActionReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity ?: return
        // Missing arguments fall back to an empty Bundle, so the factory always receives one.
        val args = arguments ?: Bundle()

        eventMainViewModel = (activity as EventViewModelProvider).getViewModel()
        val vmFactory = BundleViewModelFactory(activity.application, args, javaClass.simpleName)
        viewModel = ViewModelProviders.of(this, vmFactory).get(EventBookmarkViewModel::class.java)
        val parent = parentFragment
        if (parent != null) {
            // Scoping this model to the parent fragment lets other children of that parent obtain
            // the same instance. Without a parent it stays null and its error observer is never
            // registered.
            participantFrameViewModel = ViewModelProviders.of(parent, vmFactory).get(EventParticipantFrameViewModel::class.java)
        }

        // Registering the view model as a lifecycle observer lets it receive this fragment's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        hitPvApiModel = HitApiClient(TAG, ProviderRegistry.retrofitApi, ProviderRegistry.appData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_bookmark, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initEmptyView(view)
        setupRecyclerView(view)

        // Requests bookmarks each time the view is created, through the same path used whenever
        // the base class calls onActionDone.
        onActionDone()

        // All three event sources call updateEventInfo, which reads the current value of each
        // rather than the emitted one.
        eventMainViewModel.eventStatus.observe(this, Observer { updateEventInfo() })
        eventMainViewModel.unreadCount.observe(this, Observer { updateEventInfo() })
        eventMainViewModel.eventInfo.observe(this, Observer { updateEventInfo() })
        viewModel.bookmarkedParticipants.observe(this, Observer { refreshParticipantList() })
        viewModel.count.observe(this, Observer { updateVoteButton(it) })
        viewModel.bookmarkStatus.observe(this, Observer { onDataLoaded() })
        // Any error event from the parent's frame model scrolls the list back to the top.
        participantFrameViewModel?.errorEvent?.observe(this, Observer {
            mMainView.scrollToPosition(0)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers were registered with the fragment as owner, not the view, so they must be
        // removed here. Otherwise a recreated view would add duplicates that still touch the old
        // views.
        eventMainViewModel.eventStatus.removeObservers(this)
        eventMainViewModel.unreadCount.removeObservers(this)
        eventMainViewModel.eventInfo.removeObservers(this)
        viewModel.bookmarkedParticipants.removeObservers(this)
        viewModel.count.removeObservers(this)
        viewModel.bookmarkStatus.removeObservers(this)
        participantFrameViewModel?.errorEvent?.removeObservers(this)
        mMainView.removeItemDecoration(itemDecoration)
        adapter.release()
    }

    override fun onActionDone() {
        viewModel.loadBookmarks()
    }

    override fun onDataReady() {
    }

    override fun sendHitPv() {
        hitPvApiModel.clearPending()
    }

    override fun trackPageView() {
        // No screen is logged until eventInfo holds a value. The name is the menu-type string, the
        // event title and the page string, joined by slashes.
        eventMainViewModel.eventInfo.value?.let {
            val pageName = getString(R.string.ga_event_bookmark_list)
            Analytics2.logScreen(getString(R.string.ga_menu_type_p) + "/" + it.title + "/" + pageName)
        }
    }

    private fun setupRecyclerView(view: View) {
        adapter = EventParticipantAdapter(ImageLoader.forFragment(this))
        adapter.setItemListener(object : EventParticipantAdapter.ItemActionListener {
            override fun onVoteClick(position: Int) {
                // A null item makes the click do nothing; a found item becomes the selected
                // participant in the shared event model.
                adapter.getItem(position)?.run {
                    eventMainViewModel.selectParticipant(this)
                }
            }

            override fun onShareClick(position: Int) {
                adapter.getItem(position)?.run {
                    shareParticipant(this)
                }
            }
        })
        // The same dimension serves as both the item margin and the spacing between items.
        val edge = resources.getDimension(R.dimen.list_edge_spacing)
        itemDecoration = SpacingDecoration().also {
            it.setItemMargins(edge)
            it.setSpacing(edge)
        }
        mMainView.addItemDecoration(itemDecoration)
        mMainView = view.findViewById(R.id.list)
        mMainView.layoutManager = LinearLayoutManager(context)
        mMainView.adapter = adapter

        adapter.setOnItemClickListener(object : DataAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Taps are ignored unless the fragment is at least RESUMED.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    (adapter.getItem(position) as? NEParticipantBean)?.run {
                        val albumBuilder = EventAlbumActivity.ArgsBuilder.create(eventMainViewModel.eventId, id)
                                .participant(this)
                                .withDetailVisible(true)
                        // The tab name is added to the album arguments only when the bookmark view
                        // model has one.
                        val eventId = viewModel.tabName
                        if (eventId != null) {
                            albumBuilder.tabName(eventId)
                        }
                        Intent(activity, EventAlbumActivity::class.java).run {
                            this.putExtras(albumBuilder.build())
                            // If the fragment is detached, the intent is built but never started.
                            activity?.also {
                                it.startActivity(this)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initEmptyView(view: View) {
        emptyPage = view.findViewById<View>(R.id.empty_view).also {
            // Stays hidden until refreshParticipantList finds an empty list.
            it.visibility = View.INVISIBLE
        }
    }

    private fun updateEventInfo() {
        val currState = eventMainViewModel.eventStatus.value?.to
        val count = eventMainViewModel.unreadCount.value
        Logger.logDebug(TAG, "[onEventInfoChanged] state: $currState, count: $count")

        // Passes the event's vote info to the adapter, or null while event info has not arrived.
        adapter.setVoteData(currState, eventMainViewModel.eventInfo.value?.voteInfo)

        // Rebuilds only when rows already exist; an empty list waits for the bookmark observer
        // instead.
        if (adapter.itemCount > 0) {
            refreshParticipantList()
        }
    }

    private fun refreshParticipantList() {
        val bookmarkedList = viewModel.bookmarkedParticipants.value
        // Bookmarks pass through filterParticipants before display; a null value swaps null into
        // the adapter.
        adapter.swapData(bookmarkedList?.let { eventMainViewModel.filterParticipants(it) }?.toMutableList())
        // An empty result shows the empty page, turns off nested scrolling and, when hosted by
        // MainPageActivity, sets its progress state.
        if (adapter.itemCount <= 0) {
            (activity as? MainPageActivity)?.progress?.setState(true, true)
            mMainView.isNestedScrollingEnabled = false
            emptyPage.visibility = View.VISIBLE
        } else {
            mMainView.isNestedScrollingEnabled = true
            emptyPage.visibility = View.INVISIBLE
        }
    }

    /**
     * A null count counts as 0, and only exactly 1 turns refreshing on. For example, 0 or 2 both
     * call setRefreshing(false).
     */
    private fun updateVoteButton(cnt: Int?) = when (cnt ?: 0) {
        1 -> {
            setRefreshing(true)
        }
        else -> {
            setRefreshing(false)
        }
    }

    private fun shareParticipant(participant: NEParticipantBean) {
        // The share text is the string template filled with the participant's title, sent together
        // with the participant's share link.
        val content = getString(R.string.share_event_participant_to, participant.title)
        ActivityLauncher.shareContent(activity, participant.shareLink, content)
    }
}
