/*
 * Shows a list of news items for one coverage, with a collapsing header for the coverage's
 * description, backdrop and tags. Arguments built by ArgsBuilder are passed to two view models.
 * MetadataViewModel is scoped to the host activity and supplies the titles, m1Json and launch
 * type. CoverageViewModel is scoped to this fragment and loads the coverage, its list items and a
 * refresh count. LiveData observers push these into the header, the toolbar, the progress bar and
 * HomeListAdapter. Clicks on items, ads and tags open other screens, and analytics labels are
 * built from the launch type and the loaded titles.
 */
package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.NewsContentPagerActivity
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mainpages.albums.FullscreenActivity
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.AlbumBean
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.data.bean.TagBean
import net.lantetix.phone.mvp.data.bean.TagMapper
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.view.activity.CoverageActivity
import net.lantetix.phone.mvp.view.adapter.HomeListAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ContentInfo
import net.lantetix.phone.mvp.viewmodel.ICoverageListViewModel
import net.lantetix.phone.mvp.viewmodel.impl.CoverageViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MetadataViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.FeatureRouter
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.appbar.CoverageHeaderView
import net.lantetix.phone.widget.bar.ComponentProvider
import net.lantetix.phone.widget.bar.ProgressController
import net.lantetix.phone.widget.bar.TabBar
import net.lantetix.phone.widget.bar.ToolbarController
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class CoverageListFragment : BaseFragment() {
    private var toolbarController: ToolbarController? = null
    private var progressController: ProgressController? = null
    private var tabBar: TabBar? = null
    private lateinit var metadataViewModel: ContentInfo
    private lateinit var headerView: CoverageHeaderView
    private lateinit var coverageListViewModel: ICoverageListViewModel
    private lateinit var listView: RecyclerView
    private lateinit var adapter: HomeListAdapter

    /**
     * Builds the fragment's argument Bundle; the private constructor means an instance can only
     * start from create, so the CoverageBean entry is always present, and every setter writes into
     * the same Bundle and returns this for chaining.
     */
    class ArgsBuilder private constructor(private val bundle: Bundle) {
        companion object Factory {

            fun create(bean: CoverageBean): ArgsBuilder {
                // The 2 is only an initial capacity hint; the Bundle grows when more than two keys
                // are set.
                val bundle = android.os.Bundle(2)
                bundle.putParcelable("net.lantetix.ETStarCN.CoverageBean", bean)
                return ArgsBuilder(bundle)
            }

        }

        fun setUrl(url: kotlin.String): ArgsBuilder {
            bundle.putString("net.lantetix.ETStarCN.Url", url)
            return this
        }

        fun setM1Title(m1Title: kotlin.String): ArgsBuilder {
            bundle.putString("m1_title", m1Title)
            return this
        }

        fun setM2Title(m2Title: kotlin.String): ArgsBuilder {
            bundle.putString("m2_title", m2Title)
            return this
        }

        fun setLaunchType(launchType: kotlin.Int): ArgsBuilder {
            bundle.putInt("key_launch_type", launchType)
            return this
        }

        /**
         * Returns the builder's own Bundle rather than a copy, so calling a setter after build
         * still changes the returned object.
         */
        fun build(): android.os.Bundle {
            return bundle
        }

    }

    /**
     * Precondition: both arguments and a host activity must exist, because returning early leaves
     * the lateinit fields unset while later lifecycle methods read them without checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        val activity = activity
        if (bundle == null || activity == null) {
            return
        }
        // The host activity must implement ToolbarController and ComponentProvider, otherwise
        // these casts throw ClassCastException.
        toolbarController = activity as ToolbarController
        progressController = (activity as ComponentProvider).progress
        tabBar = (activity as ComponentProvider).header

        // Scoped to the activity, so every caller asking the same activity for MetadataViewModel
        // gets one shared instance; the factory and this fragment's bundle only matter when that
        // instance is first created.
        metadataViewModel = ViewModelProviders.of(
                activity,
                BundleViewModelFactory(activity.application, bundle, javaClass.simpleName)
        ).get(MetadataViewModel::class.java)

        // Scoped to this fragment, so the coverage data lives as long as the fragment and is
        // recreated with it.
        coverageListViewModel = ViewModelProviders.of(
                this,
                BundleViewModelFactory(activity.application, bundle, javaClass.simpleName)
        ).get(CoverageViewModel::class.java)

        adapter = HomeListAdapter(ImageLoader.forFragment(this), lifecycle)
        adapter.setOnItemChildClickListener(object : DataAdapter.OnItemChildClickListener {
            override fun onItemChildClick(view: View?, position: Int, adapterData: AdapterDataItem) {
                // Only adapter data types 0 and 51 respond to child clicks; any other type is
                // ignored.
                when (adapterData.adapterDataType) {
                    0 -> showAd(adapterData.getBean<AdBean>())
                    51 -> openCoverageNews(adapterData.getBean<CoverageNewsBean>())
                }
            }
        })
        adapter.setReadRecordModel(coverageListViewModel.coverageModel)

        // Lets the view model react to this fragment's lifecycle; onDestroy removes it again.
        lifecycle.addObserver(coverageListViewModel)
    }

    /**
     * The header view is only created when a context is available, yet onViewCreated uses
     * headerView unconditionally, so a context is required here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = context
        if (activity != null) {
            headerView = CoverageHeaderView(activity, lifecycle)
            headerView.id = R.id.collapsing_image_container
        }
        return inflater.inflate(R.layout.fragment_refresh_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViews runs before the context check, so it executes even when the list setup below
        // is skipped.
        setupViews(view)

        val activity = context
        if (activity == null) {
            return
        }

        listView = view.findViewById(R.id.list)
        listView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val listEdgeSpacing = resources.getDimension(R.dimen.list_edge_spacing)
        val newsCardItemVerticalMargin = resources.getDimension(R.dimen.basic_margin_x3)
        val spacingDecoration = SpacingDecoration()
        // Edge spacing fills the first and third arguments and the card margin fills the second
        // and fourth.
        spacingDecoration.setItemMargins(listEdgeSpacing, newsCardItemVerticalMargin, listEdgeSpacing, newsCardItemVerticalMargin)
        spacingDecoration.setSpacing(resources.getDimension(R.dimen.list_group_spacing))
        listView.addItemDecoration(spacingDecoration)
        listView.adapter = adapter

        headerView.onItemClickListener = { bean: TagBean ->
            openTagPage(bean)
        }

        // Attaching the header here is paired with detachFrom in onDestroyView, so each created
        // view adds the header once.
        toolbarController?.configureToolbar { headerView.attachTo(it) }
        // The progress bar is shown until the first coverage arrives and decides whether it stays.
        progressController?.setHidden(false)

        coverageListViewModel.coverage.observe(this, Observer {
            // A null coverage is ignored, keeping the previous header state.
            val bean = it ?: return@Observer
            adViewModel.setAdEnabled(true)
            adViewModel.setAd2Data(bean.ad2Code, bean.ad2Time)
            refreshAdsAfterLoad()

            // Example: description "  " with no tags gives false, so progress stays visible and
            // the header is reset; description "abc" gives true, hiding progress and filling the
            // header.
            val hasDescriptionOrTags = (!bean.description.isBlank() || bean.tags.isNotEmpty())
            progressController?.setHidden(hasDescriptionOrTags)
            toolbarController?.setTitle(bean.title)
            if (hasDescriptionOrTags) {
                headerView.setDescription(bean.description)
                headerView.setBackdrop(bean.image)
                headerView.setTagList(bean.tags)
            } else {
                headerView.reset()
            }
        })

        coverageListViewModel.coverageItems.observe(this, Observer {
            // The list is replaced as a whole, then the empty or content state is chosen from the
            // new item count.
            adapter.swapData(it)
            updateEmptyState()
        })

        coverageListViewModel.count.observe(this, Observer {
            // Only a count of exactly 1 shows the refresh indicator; 0, 2 or any other value hides
            // it.
            setRefreshing(it == 1)
        })

        // Starts the first load through the same path a reload action uses.
        onActionDone()
    }

    override fun onResume() {
        super.onResume()
        adapter.resumeAds()
    }

    override fun onPause() {
        // Ads are paused before super.onPause, and the toggleable is made inactive after it.
        adapter.pauseAds()
        super.onPause()
        toggleable?.setActive(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These observers are registered with the fragment, not the view, so without removal they
        // would survive view destruction and a recreated view would add a second set.
        coverageListViewModel.coverage.removeObservers(this)
        coverageListViewModel.coverageItems.removeObservers(this)
        coverageListViewModel.count.removeObservers(this)
        toolbarController?.configureToolbar { headerView.detachFrom(it) }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(coverageListViewModel)
        adapter.release()
        super.onDestroy()
    }

    /**
     * The single reload entry point, used both for the initial load and for reload actions.
     */
    override fun onActionDone() {
        coverageListViewModel.refresh()
    }

    /**
     * With items, the warning page is hidden and the list shown; with zero items the list becomes
     * INVISIBLE, keeping its layout space, and the reload warning appears.
     */
    private fun updateEmptyState() {
        if (adapter.itemCount > 0) {
            showWarningPage(WarningPageView.PageState.Reload, View.GONE)
            mMainView.visibility = View.VISIBLE
            showContent()
        } else {
            mMainView.visibility = View.INVISIBLE
            showWarningPage(WarningPageView.PageState.Reload, View.VISIBLE)
        }
    }

    private fun showAd(bean: AdBean) {
        // The view model resolves the ad, and its result is handed to the launcher to open the ad
        // content.
        coverageListViewModel.requestAd(bean) {
            ActivityLauncher.openAdContent(activity, it)
        }
    }

    private fun openTagPage(bean: TagBean) {
        val activity = activity ?: return

        // The tag is converted to a news item carrying m1Json as its label, and FeatureRouter
        // chooses the screen to open.
        val launcherBean = TagMapper.toNewsItem(bean)
        launcherBean.label = metadataViewModel.m1Json
        FeatureRouter.select(activity, null, launcherBean)

        // Example: coverage title "A", ga_coverage_list "B" and tag "T" give the label "AB/T".
        var label = coverageListViewModel.coverage.value?.title + getString(R.string.ga_coverage_list)
        label += "/${bean.title}"
        Analytics2.logEvent(getString(R.string.ga_coverage_tag_keyword), label)
    }

    private fun openCoverageNews(bean: CoverageNewsBean) {
        val activity = activity ?: return

        // The metadata values are read once here and captured by the listener below, so the
        // callbacks use the values from the moment of the click.
        val m1 = metadataViewModel.m1Title
        val m2 = metadataViewModel.m2Title
        val m1Json = metadataViewModel.m1Json
        // The view model decides which of the three listener callbacks runs for the clicked item.
        coverageListViewModel.openCoverageNews(
                bean,
                object : ICoverageListViewModel.CoverageListener {
                    override fun onCoverageLoaded(coverageBean: CoverageBean, trimmedNewsBeans: List<TrimmedNewsBean>, position: Int) {
                        // Launch type 1 prefixes the push action and 2 the latest-news action; any
                        // other value gives null, so no GA screen name is added below.
                        val index = metadataViewModel.launchType
                        val gaScreenName = when (index) {
                            1 -> GaUtil.joinNonEmpty(
                                    getString(R.string.ga_action_push),
                                    buildGaScreenName()
                            )
                            2 -> GaUtil.joinNonEmpty(
                                    getString(R.string.ga_action_latest_news),
                                    buildGaScreenName()
                            )
                            else -> null
                        }
                        // open News page
                        val intent = Intent(activity, NewsContentPagerActivity::class.java)
                        // The pager gets the whole trimmed list plus the clicked position, so it
                        // can open at that item and allow paging to its neighbours.
                        val builder = NewsContentPagerActivity.ArgsBuilder.create(trimmedNewsBeans)
                                .withM1Title(m1)
                                .withM2Title(m2)
                                .withTitle(coverageBean.title)
                                .withSubMenuId(coverageBean.id)
                                .withM2Ad1Code(coverageBean.ad1Code)
                                .withM1Json(m1Json)
                                .withPosition(position)
                                .withListName(buildGaScreenName())
                        gaScreenName?.let { builder.withGaScreenName(it) }
                        intent.putExtras(builder.build())
                        // Together with the bundle below, this lets the news page return to this
                        // coverage: the bundle holds the CoverageActivity class name and the
                        // extras needed to rebuild it.
                        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
                        // before leaving, record backToPrevious extras
                        var backToPrevious: Bundle = CoverageActivity.CoverageIntentBuilder.create(coverageBean)
                                .withM1Title(m1)
                                .withM2Title(m2)
                                .withM1Json(m1Json)
                                .build()
                        backToPrevious.putString("key_back_to_previous_class_name", CoverageActivity::class.java.name)
                        intent.putExtra("key_back_to_previous_bundle", backToPrevious)
                        activity.startActivity(intent)
                    }

                    override fun onVideoSelected(videoBean: VideoBean) {
                        val index = metadataViewModel.launchType
                        // Unlike the news case, the fallback branch here still builds a name from
                        // m1, m2, the screen name and the video label, so a GA screen name is
                        // always sent.
                        val gaScreenName = when (index) {
                            1 -> GaUtil.joinNonEmpty(
                                    getString(R.string.ga_action_push),
                                    buildGaScreenName(),
                                    getString(R.string.ga_video_type_video)
                            )
                            2 -> GaUtil.joinNonEmpty(
                                    getString(R.string.ga_action_latest_news),
                                    buildGaScreenName(),
                                    getString(R.string.ga_video_type_video)
                            )
                            else -> GaUtil.joinNonEmpty(
                                    m1,
                                    m2,
                                    buildGaScreenName(),
                                    getString(R.string.ga_video_type_video)
                            )
                        }
                        // The video id goes straight to the player intent; the screen name is
                        // added as an extra afterwards.
                        val intent = ActivityLauncher.buildVideoPlayerIntent(
                                activity,
                                6,
                                videoBean.id
                        )
                        intent.putExtra("net.lantetix.ETStarCN.GaScreenName", gaScreenName)
                        activity.startActivity(intent)
                    }

                    override fun onAlbumSelected(albumBean: AlbumBean, flipAds: List<AdBean>?) {
                        val index = metadataViewModel.launchType
                        // Follows the same launch-type rules as the video case, with the album
                        // label in place of the video label.
                        val gaScreenName = when (index) {
                            1 -> GaUtil.joinNonEmpty(
                                    getString(R.string.ga_action_push),
                                    buildGaScreenName(),
                                    getString(R.string.ga_screen_album)
                            )
                            2 -> GaUtil.joinNonEmpty(
                                    getString(R.string.ga_action_latest_news),
                                    buildGaScreenName(),
                                    getString(R.string.ga_screen_album)
                            )
                            else -> GaUtil.joinNonEmpty(
                                    m1,
                                    m2,
                                    buildGaScreenName(),
                                    getString(R.string.ga_screen_album)
                            )
                        }
                        // open album page
                        val intent = android.content.Intent(
                                activity,
                                FullscreenActivity::class.java
                        )
                        val builder = FullscreenActivity.Builder.of(albumBean)
                                .setMainTitle(m1)
                                .setSecondaryTitle(m2)
                                .setBackToPrevious(true)
                                .setGaScreenName(gaScreenName)
                        // Flip ads are optional; when null the builder keeps its own default.
                        if (flipAds != null) {
                            builder.setFlipAds(flipAds)
                        }
                        intent.putExtras(builder.build())
                        activity.startActivity(intent)
                    }

                }
        )
    }

    /**
     * Example: launch type 1 logs push action joined with the screen name; any type other than 1
     * or 2 adds m1Title, m2Title and the menu type name for "a" before the screen name.
     */
    override fun trackPageView() {
        val int = metadataViewModel.launchType
        val gaScreenName = buildGaScreenName()
        val label = when (int) {
            1 -> GaUtil.joinNonEmpty(
                    getString(R.string.ga_action_push),
                    gaScreenName
            )
            2 -> GaUtil.joinNonEmpty(
                    getString(R.string.ga_action_latest_news),
                    gaScreenName
            )
            else -> {
                GaUtil.joinNonEmpty(
                        metadataViewModel.m1Title,
                        metadataViewModel.m2Title,
                        GaUtil.getMenuTypeName("a"),
                        gaScreenName
                )
            }
        }
        Analytics2.logScreen(label)
    }


    /**
     * Unlike trackPageView, this label ignores the launch type and always joins the four parts
     * with "/", as in "m1/m2/menu/screen".
     */
    override fun trackReloadList() {
        var label = metadataViewModel.m1Title
        label += "/${metadataViewModel.m2Title}"
        label += "/${GaUtil.getMenuTypeName("a")}"
        label += "/${buildGaScreenName()}"
        Analytics2.logEvent(getString(R.string.ga_action_reload_list), label)
    }

    override fun onAdLoaded(bean: AdBean?) {
        // A null bean has a null adType, so it is never skipped here and always reaches super.
        val adType = bean?.adType
        // type 3 ads are skipped while the toggleable is active
        if (adType == 3 && toggleable?.isChecked == true) {
            return
        }
        super.onAdLoaded(bean)
    }

    override val screenId: String? get() {
        return "o"
    }

    /**
     * Launch types 1 and 2 use the activity's m1Title; otherwise the loaded coverage title is
     * used, and if no coverage has loaded yet Kotlin's nullable plus writes "null" before the
     * ga_menu_type_o suffix.
     */
    private fun buildGaScreenName(): String {
        return when (metadataViewModel.launchType) {
            1, 2 -> {
                metadataViewModel.m1Title + getString(R.string.ga_menu_type_o)
            }
            else -> {
                coverageListViewModel.coverage.value?.title + getString(R.string.ga_menu_type_o)
            }
        }
    }

}
