/*
 * Shows one channel's video news as a vertical list filled from a VideoNewsViewModel that is built
 * from the fragment arguments and observes the fragment lifecycle. The view observes the model's
 * items to fill the adapter and switch the reload page, and its loading flag to drive the refresh
 * spinner. onActionDone, which BaseFragment also calls for pull-to-refresh and the warning page
 * button, asks the model to refresh. Tapping a video opens the player with the launch type from
 * the arguments. The channel's ad code and time go to the cover-ad view model at creation.
 * ArgsBuilder writes the argument keys.
 */
package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.TabBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.view.adapter.MainListAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IVideoNewsViewModel
import net.lantetix.phone.mvp.viewmodel.impl.VideoNewsViewModel
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

/**
 * Video news list of one channel (a video tab of the channel pager, or the video news page).
 * The arguments are built with [ArgsBuilder]; the view model reads them.
 */
class VideoNewsFragment : BaseFragment() {

    private lateinit var viewModel: IVideoNewsViewModel
    private lateinit var adapter: MainListAdapter

    /**
     * Passed to the promotion filter when BaseFragment decides whether to show a loaded cover ad.
     */
    override val screenId: String?
        get() = "a"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        // Missing arguments become an empty bundle, so the view model factory always receives one.
        val args = arguments ?: Bundle()
        viewModel = ViewModelProviders.of(this, BundleViewModelFactory(activity.application, args, logTag))
                .get(VideoNewsViewModel::class.java)
        lifecycle.addObserver(viewModel)

        adapter = MainListAdapter(ImageLoader.forFragment(this))
        adapter.setOnItemClickListener(object : DataAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Clicks are ignored unless the page is resumed; only video items open the player.
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
                val video = adapter.getItem(position)?.getBean<Any>() as? VideoBean ?: return
                val host = this@VideoNewsFragment.activity ?: return
                // Without arguments, or without the key, the launch type is 0, since Bundle.getInt
                // returns 0 for an absent key.
                val launchType = arguments?.getInt(KEY_LAUNCH_TYPE) ?: 0
                startActivity(ActivityLauncher.buildVideoPlayerIntent(host, launchType, video.id))
            }
        })

        val channel = viewModel.channel
        // Cover ads are switched on here with the channel's own ad code and time.
        adViewModel.setAdEnabled(true)
        adViewModel.setAd2Data(channel.ad2Code, channel.ad2Time)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_refresh_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mMainView is bound by BaseFragment.setupViews inside the super call, so this must come
        // after it.
        mMainView.layoutManager = LinearLayoutManager(view.context)
        val edge = resources.getDimension(R.dimen.list_edge_spacing)
        mMainView.addItemDecoration(SpacingDecoration().apply {
            setItemMargins(edge, edge, edge, edge)
            setSpacing(resources.getDimension(R.dimen.list_group_spacing))
        })
        mMainView.adapter = adapter

        viewModel.items.observe(this, Observer { items ->
            adapter.swapData(items)
            // With items, the reload page is hidden and showContent also hides the empty view and
            // stops the spinner. An empty list shows the reload page, whose button calls
            // onActionDone.
            if (adapter.itemCount > 0) {
                showWarningPage(WarningPageView.PageState.Reload, View.GONE)
                showContent()
            } else {
                showWarningPage(WarningPageView.PageState.Reload, View.VISIBLE)
            }
            // Lets BaseFragment track the page again now that the data behind its labels has
            // arrived.
            onDataLoaded()
        })
        // A null loading value counts as not loading.
        viewModel.loading.observe(this, Observer { setRefreshing(it == true) })
        // The first load starts only after both observers are attached, so its result reaches this
        // view.
        onActionDone()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers are bound to the fragment, so they go with the view they fill.
        viewModel.items.removeObservers(this)
        viewModel.loading.removeObservers(this)
    }

    override fun onDestroy() {
        // Detaching the view model from the lifecycle before the super call means it gets no
        // further lifecycle events from this fragment.
        lifecycle.removeObserver(viewModel)
        adapter.release()
        super.onDestroy()
    }

    override fun onActionDone() {
        viewModel.refresh()
    }

    /**
     * Builds the arguments of [VideoNewsFragment]; the keys are the ones the view model factory
     * reads.
     */
    class ArgsBuilder private constructor(private val bundle: Bundle) {

        /**
         * Each setter returns the builder, so calls chain before build() hands back the same
         * bundle.
         */
        fun setM1Title(m1Title: String?) = apply { bundle.putString("m1_title", m1Title) }

        fun setM2Title(m2Title: String?) = apply { bundle.putString("m2_title", m2Title) }

        fun setLaunchType(launchType: Int) = apply { bundle.putInt(KEY_LAUNCH_TYPE, launchType) }

        /** Id of the view the player goes to in fullscreen. */
        fun setFullscreenType(rootId: Int) = apply { bundle.putInt("net.lantetix.ETStarCN.RootId", rootId) }

        fun setPagerId(viewPagerId: Int) = apply { bundle.putInt("net.lantetix.ETStarCN.ViewPagerId", viewPagerId) }

        fun setMenuId(menuId: Long) = apply { bundle.putLong("net.lantetix.ETStarCN.MenuId", menuId) }

        fun setMenuJson(menuJson: String?) = apply { bundle.putString("m1_json", menuJson) }

        fun setTab(tab: TabBean?) = apply { bundle.putParcelable("net.lantetix.ETStarCN.TabBean", tab) }

        fun build(): Bundle = bundle

        companion object {
            @JvmStatic
            fun create(bean: SingleChannelBean) = ArgsBuilder(Bundle(8).apply {
                putParcelable("net.lantetix.ETStarCN.SingleChannelBean", bean)
            })
        }
    }

    companion object {
        private const val KEY_LAUNCH_TYPE = "key_launch_type"
    }
}
