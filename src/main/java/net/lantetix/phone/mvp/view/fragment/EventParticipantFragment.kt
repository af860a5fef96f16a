/*
 * Shows an event's participants in a list and combines two view models: the event view model
 * shared by the host activity and a participant view model owned by this fragment. onCreate must
 * run while the fragment is attached to an activity, because it is the only place that sets the
 * view models and the page-view reporter. onViewCreated builds the warning page and the list, then
 * observes LiveData. Any change to the event status, unread count or event info re-applies vote
 * data, and each new participant list is filtered and swapped into the adapter. When the fragment
 * sits under a parent fragment, a frame view model scoped to that parent supplies the sort tab and
 * error events. onDestroyView removes everything onViewCreated attached.
 */
package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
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
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.IEventParticipantFrameViewModel
import net.lantetix.phone.mvp.viewmodel.IEventParticipantViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantFrameViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.divider.SpacingDecoration
import net.lantetix.phone.widget.bar.EventViewModelProvider

class EventParticipantFragment : BaseFragment() {

    /**
     * Stays null unless there is a parent fragment. It is then scoped to the parent, so every
     * child asking with that parent gets the same instance.
     */
    private var frameViewModel: IEventParticipantFrameViewModel? = null
    /**
     * Scoped to this fragment through the provider, so the same instance is returned while the
     * fragment is retained. It is also added to the lifecycle as an observer.
     */
    private lateinit var viewModel: IEventParticipantViewModel
    private lateinit var eventMainViewModel: IEventMainViewModel
    private lateinit var adapter: EventParticipantAdapter
    private lateinit var itemDecoration: SpacingDecoration
    private lateinit var warningPageView: WarningPageView
    /**
     * Built with TAG and the registry's API and app data; sendHitPv clears its pending entries.
     */
    private lateinit var hitPvApiModel: ActionReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit view models and reporter are assigned only inside this block. If activity
        // is null here, later callbacks that read them throw UninitializedPropertyAccessException.
        activity?.let { thisActivity ->
            val bundle = arguments ?: Bundle()
            // The host activity must implement EventViewModelProvider. This shares the activity's event
            // view model instead of creating a new one.
            eventMainViewModel = (activity as EventViewModelProvider).getViewModel()
            // The fragment arguments, or an empty Bundle when there are none, plus TAG go into one
            // factory that both view models are built from.
            val factory: ViewModelProvider.Factory = BundleViewModelFactory(thisActivity.application, bundle, TAG)
            viewModel = ViewModelProviders.of(this, factory)[EventParticipantViewModel::class.java]
            hitPvApiModel = HitApiClient(
                    TAG,
                    ProviderRegistry.retrofitApi,
                    ProviderRegistry.appData
            )
            val parent = parentFragment
            if (parent == null) {
                DirectBlockRunner()
            } else {
                // The provider is keyed on the parent, not on this fragment.
                frameViewModel = ViewModelProviders.of(parent, factory)[EventParticipantFrameViewModel::class.java]
                NoopBlockRunner()
            }
            lifecycle.addObserver(viewModel)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_participant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWarningPage(view)
        initRecyclerView()
        // Each of the three event sources leads to onEventInfoChanged, so whichever arrives first
        // applies the vote data.
        eventMainViewModel.eventStatus.observe(this, Observer { onEventInfoChanged() })
        eventMainViewModel.unreadCount.observe(this, Observer { onEventInfoChanged() })
        eventMainViewModel.eventInfo.observe(this, Observer { onEventInfoChanged() })
        // Each new list refreshes the adapter first, then calls the base class's onDataLoaded.
        viewModel.participants.observe(this, Observer { onParticipantsChanged(); onDataLoaded() })
        // The count only drives the refresh indicator, through applyPageState.
        viewModel.count.observe(this, Observer { applyPageState(it) })
        frameViewModel?.let {
            it.currentPage.observe(this, Observer { page -> applyRankSort(page) })
            // An error event sends the list back to the top.
            it.errorEvent.observe(this, Observer { mMainView.scrollToPosition(0) })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes what onViewCreated and initRecyclerView attached: the decoration, every LiveData
        // observer and the warning button listener. The adapter is released last.
        mMainView.removeItemDecoration(itemDecoration)
        eventMainViewModel.eventStatus.removeObservers(this)
        eventMainViewModel.unreadCount.removeObservers(this)
        eventMainViewModel.eventInfo.removeObservers(this)
        viewModel.participants.removeObservers(this)
        viewModel.count.removeObservers(this)
        frameViewModel?.apply {
            currentPage.removeObservers(this@EventParticipantFragment)
            errorEvent.removeObservers(this@EventParticipantFragment)
        }
        warningPageView.setButtonClickListener(null)
        adapter.release()
    }

    override fun onStart() {
        super.onStart()
        // LifecycleRegistry ignores an observer that is already registered, as it is from
        // onCreate. onStop detaches it until the next onStart.
        lifecycle.addObserver(viewModel)
    }

    override fun onStop() {
        super.onStop()
        lifecycle.removeObserver(viewModel)
    }

    /**
     * The warning page's button also calls this. Refreshed event info and the reloaded
     * participants come back through the observers set in onViewCreated.
     */
    override fun onActionDone() {
        eventMainViewModel.refresh()
        viewModel.loadParticipants()
    }

    override fun onDataReady() {
        // Intentionally empty.
    }

    private fun initWarningPage(view: View) {
        warningPageView = view.findViewById(R.id.warning_page)
        warningPageView.setButtonClickListener(object : WarningPageView.OnButtonClickListener {
            override fun onButtonClick(page: WarningPageView.PageState) {
                onActionDone()
            }
        })
        warningPageView.visibility = View.GONE
    }

    private fun initRecyclerView() {
        // Without a context this returns before itemDecoration and adapter are set, and those
        // lateinits stay unset.
        val context = context ?: return
        itemDecoration = SpacingDecoration();
        // One dimension is used both for the outer item margins and for the spacing between items.
        resources.getDimension(R.dimen.list_edge_spacing).let {
            itemDecoration.setItemMargins(it)
            itemDecoration.setSpacing(it)
        }
        mMainView.layoutManager = LinearLayoutManager(context)
        mMainView.addItemDecoration(itemDecoration)
        adapter = EventParticipantAdapter(ImageLoader.forFragment(this))
        // Clicks are ignored unless the fragment is at least RESUMED, for example while it is
        // started but paused.
        adapter.setOnItemClickListener { _, position ->
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@setOnItemClickListener
            adapter.getItem(position)?.let {
                // Album arguments open the clicked participant with details visible; the tab name
                // is added only when it is non-null.
                val args = EventAlbumActivity.ArgsBuilder.create(
                        eventId = eventMainViewModel.eventId,
                        participantId = it.id).participant(it).withDetailVisible(true)
                viewModel.tabName?.let { id -> args.tabName(id) }
                val intent = Intent(activity, EventAlbumActivity::class.java).apply {
                    putExtras(args.build())
                }
                activity?.let { it.startActivity(intent) }
            }
        }
        adapter.setItemListener(object : EventParticipantAdapter.ItemActionListener {
            override fun onVoteClick(position: Int) {
                val item = adapter.getItem(position)
                if (item == null) {
                    DirectBlockRunner()
                } else {
                    eventMainViewModel.selectParticipant(item)
                    NoopBlockRunner()
                }
            }

            override fun onShareClick(position: Int) {
                val item = adapter.getItem(position)
                if (item == null) {
                    DirectBlockRunner()
                } else {
                    onShareParticipant(item)
                    NoopBlockRunner()
                }
            }
        })
        mMainView.adapter = adapter
    }

    private fun onEventInfoChanged() {
        val eventId = eventMainViewModel.eventStatus.value?.to
        Logger.logDebug(TAG, "[onEventInfoChanged] $eventId")
        // Vote data is applied even when status or info is null. Re-filtering runs only when the
        // adapter already holds items; otherwise the participants observer fills it.
        adapter.setVoteData(eventId, eventMainViewModel.eventInfo.value?.voteInfo)
        if (adapter.itemCount > 0) {
            onParticipantsChanged()
        }
    }

    private fun onParticipantsChanged() {
        // A null participants value gives a null list, which is passed to swapData as is.
        val list = viewModel.participants.value?.let {
            eventMainViewModel.filterParticipants(it)
        }
        adapter.swapData(list?.toMutableList())
        // An empty list shows the warning page, sets the progress state when the host is
        // MainPageActivity, and turns nested scrolling off. A non-empty list hides the page and
        // turns it on. The setter is called only when the value changes.
        val enableNestedScroll = if (adapter.itemCount > 0) {
            warningPageView.visibility = View.GONE
            true
        } else {
            (activity as? MainPageActivity)?.progress?.setState(true, true)
            warningPageView.visibility = View.VISIBLE
            false
        }
        if (mMainView.isNestedScrollingEnabled != enableNestedScroll) {
            mMainView.isNestedScrollingEnabled = enableNestedScroll
        }
    }

    private fun applyPageState(count: Int?) {
        // Only a count of exactly 1 turns refreshing on; null counts as 0. For example, 2 turns it
        // off.
        if ((count ?: 0) != 1) {
            setRefreshing(false)
        } else {
            setRefreshing(true)
        }
    }

    /**
     * Page values are view ids: votes_rank selects sort mode 0 and ids_rank selects mode 1. Any
     * other value or null keeps the current mode, but the list still scrolls to the top.
     */
    private fun applyRankSort(page: Int?) {
        mMainView.scrollToPosition(0)
        when (page) {
            R.id.votes_rank -> adapter.updateSortMode(0)
            R.id.ids_rank -> adapter.updateSortMode(1)
        }
    }

    private fun onShareParticipant(item: NEParticipantBean) {
        // The share message is formatted with the participant's title and sent with the item's
        // share link.
        var postMsg = getString(R.string.share_event_participant_to, item.title)
        ActivityLauncher.shareContent(activity, item.shareLink, postMsg)
        // Built as "<event title>/<tabName><ga_list>/<item id>/<item title>". A null event title
        // or id is rendered as "null".
        val id =
                "${eventMainViewModel.eventInfo.value?.title}/${viewModel.tabName}${getString(R.string.ga_list)}/${item.id}/${item.title}"
        Analytics2.logEvent(getString(R.string.ga_event_participant_share), id)
    }

    override fun sendHitPv() {
        hitPvApiModel.clearPending()
    }

    /**
     * A screen is logged only after event info has loaded; a null tabName appears as "null" in the
     * path.
     */
    override fun trackPageView() {
        val eventInfo = eventMainViewModel.eventInfo.value
        if (eventInfo != null) {
            val id = viewModel.tabName
            val track =
                    "${getString(R.string.ga_menu_type_p)}/${eventInfo.title}/$id${getString(R.string.ga_list)}"

            Analytics2.logScreen(track)
        }
    }

    companion object {
        private val TAG = EventParticipantFragment::class.java.simpleName
    }
}
