/*
 * Shows an event's video album in a three-column grid and opens the event player when a video item
 * is tapped. onCreate gets the shared event view model from the host activity, an activity-scoped
 * album view model and an adapter bound to a fragment-tied image loader. onViewCreated then wires
 * the list, observes the videos, count and participant values, and starts loading. The empty view
 * depends on both the list and the participant, so two methods each consult the other's state.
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
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.NEInfoBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.view.activity.EventPlayerActivity
import net.lantetix.phone.mvp.view.adapter.EventAlbumAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventAlbumViewModel
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventAlbumViewModel
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.bar.EventViewModelProvider
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class EventAlbumFragment : BaseFragment() {

    private lateinit var viewModel: IEventAlbumViewModel
    private lateinit var eventMainViewModel: IEventMainViewModel

    private lateinit var adapter: EventAlbumAdapter
    /**
     * Image loader tied to this fragment; onPause and onResume pause and resume its requests so
     * images stop loading while the fragment is not in front.
     */
    private var lifecycleHelper: ImageLoader? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity ->

            val bundle = arguments ?: Bundle()
            // A missing arguments bundle becomes an empty one, so the factory always gets a bundle
            // along with this class's simple name.
            val viewModelFactory = BundleViewModelFactory(activity.application, bundle, javaClass.simpleName)
            // The host activity must implement EventViewModelProvider, or this cast throws
            // ClassCastException.
            eventMainViewModel = (activity as EventViewModelProvider).getViewModel()
            // The album view model is scoped to the activity under its default key, so it outlives
            // this fragment and the factory is used only when no instance exists yet.
            viewModel = ViewModelProviders.of(activity, viewModelFactory).get<EventAlbumViewModel>(EventAlbumViewModel::class.java)

            lifecycleHelper = ImageLoader.forFragment(this)
            adapter = EventAlbumAdapter(lifecycleHelper!!)
            adapter.setOnItemChildClickListener(object : DataAdapter.OnItemChildClickListener {
                override fun onItemChildClick(view: View?, pos: Int, adapterData: AdapterDataItem) {
                    // Taps are dropped unless the fragment is resumed, so no player is started
                    // from a paused or stopping fragment.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        return
                    }
                    // only items of type 40 carry a VideoBean to play
                    if (adapterData.adapterDataType != 40) {
                        return
                    }
                    // Read with the key written by Args.create; missing arguments or a missing key
                    // both give 0, which is logged and ignored below.
                    val neId: Long = arguments?.getLong("net.lantetix.ETStarCN.EventId") ?: 0

                    if (neId == 0L) {
                        Logger.logError(TAG, "Event id is not valid, item pos = $pos")
                        return
                    }

                    val bean = adapterData.getBean<VideoBean>()

                    val extras = EventPlayerActivity.ExtrasBuilder.create(neId, bean)
                            .setActionBackToPrevious(true)
                    val title = viewModel.title
                    title?.let {
                        extras.setTabName(it)
                    }
                    val info = eventMainViewModel.eventInfo.value as NEInfoBean?
                    val gaName = getString(R.string.ga_menu_type_p) + "/" + info?.title+ "/" + title+ "/" + getString(R.string.ga_participant_page)
                    extras.setGaScreenName(gaName)


                    Intent(activity, EventPlayerActivity::class.java).also {
                        it.putExtras(extras.getExtras())
                        activity.startActivity(it)
                    }
                }
            })

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_refresh_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupViews(view)

        // Each observer uses the fragment as its lifecycle owner and is removed again in
        // onDestroyView.
        viewModel.videos.observe(this, object : Observer<List<VideoBean>?> {
            override fun onChanged(vs: List<VideoBean>?) {
                showVideoList(vs)
            }
        })
        viewModel.count.observe(this, object : Observer<Int?> {
            override fun onChanged(count: Int?) {
                // A count of 1 shows the refresh indicator; any other value, null included, hides
                // it.
                when (count) {
                    1 -> setRefreshing(true)
                    else -> setRefreshing(false)
                }
            }
        })
        viewModel.participant.observe(this, object : Observer<NEParticipantBean?> {
            override fun onChanged(bean: NEParticipantBean?) {
                showParticipant(bean)
            }
        })
        // Called after the observers are registered, so results posted by the load reach
        // showVideoList, the refresh indicator and showParticipant.
        viewModel.loadAlbum()
    }

    override fun onPause() {
        super.onPause()
        lifecycleHelper?.pauseRequests()
    }

    override fun onResume() {
        super.onResume()
        lifecycleHelper?.resumeRequests()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.videos.removeObservers(this)
        viewModel.count.removeObservers(this)
        viewModel.participant.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is built once in onCreate, so it is released here rather than in
        // onDestroyView.
        adapter.release()
    }


    private fun setupRecyclerView() {
        // Three columns; activity!! throws if the fragment is not attached.
        val layoutManager = GridLayoutManager(activity!!, 3)

        this.mMainView.layoutManager = layoutManager
        this.mMainView.adapter = adapter

        val decoration = SpacingDecoration()
        val spacing = resources.getDimension(R.dimen.list_edge_spacing)
        val photoSpacing = resources.getDimension(R.dimen.event_album_item_spacing)
        // The outer edges get list_edge_spacing on every side, while the gaps between items use
        // event_album_item_spacing.
        decoration.setItemMargins(spacing, spacing, spacing, spacing)
        decoration.setSpacing(photoSpacing)
        this.mMainView.addItemDecoration(decoration)
    }

    override fun onActionDone() {
        // The participant is refreshed only when none is loaded yet; the album is reloaded every
        // time.
        if (viewModel.participant.value == null) {
            viewModel.refresh()
        }
        viewModel.loadAlbum()
    }

    private fun showVideoList(videos: List<VideoBean>?) {
        Logger.logDebug(TAG, "[handleVideoList] size: ${adapter.itemCount} -> ${videos?.size}")
        adapter.swapData(videos)
        // After the swap, an empty adapter shows the empty view, and it is hidden only when a
        // participant is also loaded; otherwise its state is left unchanged.
        if (adapter.itemCount <= 0) {
            showEmptyView(true)
        }else if(viewModel.participant.value != null){
            showEmptyView(false)
        }
    }
    private fun showParticipant(bean: NEParticipantBean?) {
        // Mirrors showVideoList: a null participant shows the empty view, and it is hidden only
        // when the adapter already has items.
        if (bean == null) {
            showEmptyView(true)
        }else if(adapter.itemCount > 0){
            showEmptyView(false)
        }
    }

    /**
     * Builds this fragment's arguments; the private constructor leaves create as the only way to
     * get one, and the event-id key must match the one read in the click handler.
     */
    class Args private constructor(val bundle: Bundle) {
        companion object {
            fun create(neId: Long, participantId: Long): Args {
                val bundle = Bundle()
                bundle.putLong("net.lantetix.ETStarCN.EventId", neId)
                bundle.putLong("net.lantetix.ETStarCN.ParticipantId", participantId)
                return Args(bundle)
            }
        }
    }

    companion object {
        private val TAG = EventAlbumFragment::class.java.simpleName
    }
}
