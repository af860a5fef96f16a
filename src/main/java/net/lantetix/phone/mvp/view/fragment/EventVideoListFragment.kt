/*
 * Shows an event's videos in a three-column grid and opens the player for a tapped video. The
 * event-wide view model is scoped to the activity and supplies the event id and info; the videos
 * view model is scoped to this fragment, observes its lifecycle, and supplies the list, a vote
 * status count and the tab name. Loading starts from onActionDone at the end of onViewCreated.
 * Each new list passes through handleVideoList before onDataLoaded, while the count drives the
 * refreshing indicator. Image requests pause and resume with the fragment, and the adapter is
 * released in onDestroy.
 */
package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.api.ActionReporter
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.EventPlayerActivity
import net.lantetix.phone.mvp.view.adapter.EventAlbumAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.IEventVideosViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventVideosViewModel
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class EventVideoListFragment : BaseFragment() {

    companion object {
        private val TAG = EventVideoListFragment::class.java.simpleName
    }

    private var albumHelper: ImageLoader? = null

    private lateinit var adapter: EventAlbumAdapter

    private lateinit var eventMainViewModel: IEventMainViewModel

    private lateinit var viewModel: IEventVideosViewModel

    private lateinit var hitPvApiModel: ActionReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            val args = arguments ?: Bundle()

            // The adapter loads its images through this loader, so both are created together and
            // the loader is paused and resumed in onPause and onResume.
            albumHelper = ImageLoader.forFragment(this).also { adapter = EventAlbumAdapter(it) }

            eventMainViewModel = ViewModelProviders.of(it, BundleViewModelFactory(it.application, args, javaClass.simpleName))[EventMainViewModel::class.java]

            viewModel = ViewModelProviders.of(this, BundleViewModelFactory(it.application, args, javaClass.simpleName))[EventVideosViewModel::class.java]
            lifecycle.addObserver(viewModel)

            // This reporter is used only by sendHitPv, to start a session.
            hitPvApiModel = HitApiClient(TAG, ProviderRegistry.retrofitApi, ProviderRegistry.appData)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(R.color.common_w1)
        setupViews(view)
        mMainView = view.findViewById(R.id.list)

        val gridLayoutManager = GridLayoutManager(view.context, 3)
        mMainView.layoutManager = gridLayoutManager

        mMainView.adapter = adapter

        // Edge margins on all four sides and the gap between cells both come from dimension
        // resources.
        SpacingDecoration().apply {
            val edge = resources.getDimension(R.dimen.list_edge_spacing)
            val spacing = resources.getDimension(R.dimen.event_album_item_spacing)
            setItemMargins(edge, edge, edge, edge)
            setSpacing(spacing)
        }.let { mMainView.addItemDecoration(it) }

        val data = viewModel.videos

        // Both observers use the fragment as owner, so onDestroyView removes them; otherwise a
        // recreated view would register duplicates.
        data.observe(this, Observer {
            handleVideoList(it)
            onDataLoaded()
        })
        viewModel.count.observe(this, Observer { handleVoteState(it) })

        adapter.setOnItemChildClickListener(object : DataAdapter.OnItemChildClickListener {

            override fun onItemChildClick(childView: View?, position: Int, adapterData: AdapterDataItem) {
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // Don't handle item click when fragment is not at correct lifecycle
                    return
                }

                val intent = Intent(activity, EventPlayerActivity::class.java)

                val eventData = eventMainViewModel.eventInfo.value

                // The tapped item's VideoBean and the shared event id form the player extras, and
                // setActionBackToPrevious(true) is set on every launch.
                val extraBuilder = EventPlayerActivity.ExtrasBuilder.create(eventMainViewModel.eventId, adapterData.getBean<VideoBean>())
                        .setActionBackToPrevious(true)

                val tabName = viewModel.tabName
                tabName?.let {
                    extraBuilder.setTabName(it)
                }

                // The screen name joins menu type, event title and tab name with slashes; if the
                // title or tab name is null, the string template writes the text null in its
                // place.
                extraBuilder.setGaScreenName("${getString(R.string.ga_menu_type_p)}/${eventData?.title}/$tabName")

                intent.putExtras(extraBuilder.getExtras())

                activity?.startActivity(intent)
            }
        })
        // Starts the first load through loadVideos after the observers above are registered, so
        // the result is handled by handleVideoList.
        onActionDone()
    }

    override fun onResume() {
        super.onResume()
        albumHelper?.resumeRequests()
    }

    override fun onPause() {
        super.onPause()
        albumHelper?.pauseRequests()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.videos.removeObservers(this)
        viewModel.count.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.release()
    }

    override fun onActionDone() {
        viewModel.loadVideos()
    }

    private fun handleVideoList(data: List<VideoBean>?) {
        Logger.logDebug(TAG, "[handleVideoList] ${adapter.itemCount} -> ${data?.size}")
        // The count is read after the swap, so a null list and an empty list both take the empty
        // branch.
        adapter.swapData(data)
        if (adapter.itemCount <= 0) {
            (activity as? MainPageActivity)?.progress?.setState(true, true)
            mMainView.isNestedScrollingEnabled = false
            showEmptyView(true)
        } else {
            mMainView.isNestedScrollingEnabled = true
            showEmptyView(false)
        }
    }

    private fun handleVoteState(to: Int?) {
        // A null count is treated as 0, so only a value of exactly 1 turns refreshing on; any
        // other value, or null, turns it off.
        if ((to ?: 0) == 1) {
            setRefreshing(true)
        } else {
            setRefreshing(false)
        }
    }

    override fun trackPageView() {
        val eventData = eventMainViewModel.eventInfo.value

        eventData?.let {
            val tabName = viewModel.tabName
            // Logged only once eventInfo has loaded; the ga_list string is appended directly after
            // the tab name with no separator.
            Analytics2.logScreen("${getString(R.string.ga_menu_type_p)}/${it.title}/$tabName${getString(R.string.ga_list)}")
        }
    }

    override fun sendHitPv() {
        hitPvApiModel.startSession()
    }

    override fun onDataReady() {

    }
}
