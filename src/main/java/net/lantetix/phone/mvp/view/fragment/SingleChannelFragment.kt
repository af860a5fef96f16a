/*
 * Shows one channel's list of modules in a RecyclerView and opens the matching screen when a row
 * is tapped. A SingleChannelViewModel scoped to this fragment supplies the title, the list,
 * loading, banner and refresh-count LiveData, and a MetadataViewModel shared at activity scope
 * supplies the m1/m2 titles, JSON and launch type used in every outgoing intent and analytics
 * name. onCreate must run first: it builds the adapter, view models and sub-channel name that
 * onViewCreated, the click handlers and the tracking methods read. Most navigation attaches a
 * back-to-previous bundle from buildSingleChannelArgs so the target screen can return to this
 * channel.
 */
package net.lantetix.phone.mvp.view.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lantetix.ETStarCN.R
import net.lantetix.phone.NewsContentPagerActivity
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.mainpages.albums.FullscreenActivity
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.CoverageListBean
import net.lantetix.phone.mvp.data.bean.CoverageListConverter
import net.lantetix.phone.mvp.data.bean.CoverageNewsBean
import net.lantetix.phone.mvp.data.bean.CoverageNewsConverter
import net.lantetix.phone.mvp.data.bean.LauncherBean
import net.lantetix.phone.mvp.data.bean.NewsItemBean
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.SubChannelBean
import net.lantetix.phone.mvp.data.bean.SubChannelMapper
import net.lantetix.phone.mvp.data.bean.TagBean
import net.lantetix.phone.mvp.data.bean.TagMapper
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean
import net.lantetix.phone.mvp.view.activity.CoverageActivity
import net.lantetix.phone.mvp.view.activity.SingleChannelActivity
import net.lantetix.phone.mvp.view.adapter.HomeListAdapter
import net.lantetix.phone.mvp.view.adapter.viewholder.CoverageListViewHolder
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ContentInfo
import net.lantetix.phone.mvp.viewmodel.ISingleChannelViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MetadataViewModel
import net.lantetix.phone.mvp.viewmodel.impl.SingleChannelViewModel
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.FeatureRouter
import net.lantetix.phone.util.GaUtil
import net.lantetix.phone.util.NewsListFinder
import net.lantetix.phone.widget.DoubleNumberPickerDialog
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.bar.ToolbarController
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration
import permissions.dispatcher.PermissionUtils

open class SingleChannelFragment : BaseFragment() {

    /**
     * Assigned in onCreate only when both the activity and the arguments exist.
     */
    private lateinit var singleChannelViewModel: ISingleChannelViewModel
    private lateinit var listView: RecyclerView
    private lateinit var adapter: HomeListAdapter

    private var cache: HashMap<*, *>? = null

    /**
     * Channel title followed by the ga_sub_channel string, used as the list name and as the last
     * analytics path segment for launch type 7.
     */
    private lateinit var subChannelName: String

    protected lateinit var metadataViewModel: ContentInfo

    /**
     * Null when the host activity does not implement ToolbarController, in which case channel
     * title updates are dropped.
     */
    private var titleBarHost: ToolbarController? = null

    /**
     * Cleared after either button of the explanation dialog is pressed; it is held only in memory,
     * so a new fragment instance explains again.
     */
    private var showPermissionExplanation = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the host activity and an arguments bundle are required; with either missing,
        // nothing below runs and the lateinit fields stay unset.
        val activity = activity ?: return
        val arguments = arguments ?: return

        // Scoped to the activity, so the same metadata instance is shared with other fragments of
        // that activity, while the channel view model below is scoped to this fragment.
        metadataViewModel = ViewModelProviders.of(activity, BundleViewModelFactory(activity.application, arguments, javaClass.simpleName))
            .get(MetadataViewModel::class.java)
        singleChannelViewModel = ViewModelProviders.of(this, BundleViewModelFactory(activity.application, arguments, javaClass.simpleName))
            .get(SingleChannelViewModel::class.java)
        titleBarHost = activity as? ToolbarController

        adapter = HomeListAdapter(ImageLoader.forFragment(this), lifecycle)
        adapter.setOnItemChildClickListener(object : DataAdapter.OnItemChildClickListener {
            override fun onItemChildClick(view: View?, position: Int, adapterData: AdapterDataItem) {
                // Rows are dispatched by adapter data type: 60 opens a tag, 20 a news item, 11 a
                // sub-channel, 0 an ad, and 80 starts the location check; any other type is
                // ignored.
                when (adapterData.adapterDataType) {
                    60 -> {
                        val tagBean: TagBean = adapterData.getBean<TagBean>()
                        openTag(tagBean)
                    }
                    20 -> {
                        val newsItemBean: NewsItemBean = adapterData.getBean<NewsItemBean>()
                        openNewsItem(newsItemBean)
                    }
                    11 -> {
                        val subchannelBean: SubChannelBean = adapterData.getBean<SubChannelBean>()
                        openSubChannel(subchannelBean)
                    }
                    0 -> {
                        val adBean: AdBean = adapterData.getBean<AdBean>()
                        openAd(adBean)
                    }
                    80 -> {
                        checkLocationPermission()
                    }
                }
            }
        })
        // coverageListener is a property initializer, so it has already been created by the time
        // onCreate runs even though it is declared further down.
        adapter.setCoverageListener(coverageListener)
        adapter.setReadRecordModel(singleChannelViewModel.channelModel)
        adapter.setNewsModel(singleChannelViewModel.subchannelModel)

        // The view model receives this fragment's lifecycle events until onDestroy removes it.
        lifecycle.addObserver(singleChannelViewModel)

        // The bean must have been stored under this key, as FragmentArgsBuilder.create does;
        // because it is declared non-null, a missing entry fails here.
        val singleChannelBean: SingleChannelBean = arguments
            .getParcelable("net.lantetix.ETStarCN.SingleChannelBean")

        adViewModel.setAdEnabled(true)
        adViewModel.setAd2Data(singleChannelBean.ad2Code, singleChannelBean.ad2Time)
        subChannelName = singleChannelBean.title + getString(R.string.ga_sub_channel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_refresh_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        // Without a context the list is never set up, and the observers and the initial reload
        // below are skipped.
        val context = context ?: return

        listView = view.findViewById(R.id.list)
        listView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        val edge = resources.getDimension(R.dimen.list_edge_spacing)
        val group = resources.getDimension(R.dimen.list_group_spacing)
        val n = resources.getDimension(R.dimen.basic_margin_x3)
        val itemSpacingDecoration = SpacingDecoration()
        // The same edge dimension is passed first and third, and basic_margin_x3 second and
        // fourth.
        itemSpacingDecoration.setItemMargins(edge, n, edge, n)
        itemSpacingDecoration.setSpacing(group)
        listView.addItemDecoration(itemSpacingDecoration)
        listView.adapter = adapter

        singleChannelViewModel.channelTitle.observe(this, Observer<String> { title ->
            title?.let { titleBarHost?.setTitle(it) }
        })
        singleChannelViewModel.moduleList.observe(this, Observer<List<AdapterDataItem>> {
            it?.let {
                // The empty check must follow swapData so it reads the new item count.
                adapter.swapData(it)
                updateEmptyState()
            }
        })

        singleChannelViewModel.loadingState.observe(this, Observer<Boolean> { isLoading ->
            isLoading?.let {
                adapter.setLargeImageMode(it)
            }
        })

        singleChannelViewModel.adBanner.observe(this, Observer<AdBean> { adBean ->
            adBean?.let {
                adapter.setAdData(it)
                // Scrolling to the top after a new banner keeps the first rows in view.
                listView.scrollToPosition(0)
            }
        })
        singleChannelViewModel.count.observe(this, Observer<Int> { count ->
            // The block only runs when no count was emitted
            when(count) {
                null -> DirectBlockRunner()
                else -> {
                    // A count of exactly 1 shows the refresh indicator; any other non-null count
                    // hides it.
                    if(count == 1) setRefreshing(true) else setRefreshing(false)
                    NoopBlockRunner()
                }
            }.run { setRefreshing(false) }
        })

        // Starts the first channel load as soon as the view is ready.
        onActionDone()
    }

    override fun onActionDone() {
        singleChannelViewModel.reloadChannel()
    }

    private fun updateEmptyState() {
        // With items, the reload warning is hidden and the content shown; with none, the main view
        // goes INVISIBLE rather than GONE, so it keeps its layout space behind the warning page.
        if (adapter.itemCount > 0) {
            showWarningPage(WarningPageView.PageState.Reload, View.GONE)
            mMainView.visibility = View.VISIBLE
            showContent()
        } else {
            mMainView.visibility = View.INVISIBLE
            showWarningPage(WarningPageView.PageState.Reload, View.VISIBLE)
        }
    }

    override fun onResume() {
        super.onResume()

        adapter.resumeAds()
        // The refresh callback is registered again on each resume.
        observeAdapterUpdates()
    }

    override fun onPause() {
        // Ads are paused before the base class pause runs.
        adapter.pauseAds()
        super.onPause()

        toggleable?.setActive(false)
    }

    override fun onDestroy() {
        lifecycle.removeObserver(singleChannelViewModel)
        adapter.release()
        super.onDestroy()
    }

    override fun onAdLoaded(adBean: AdBean?) {
        // Type 3 ads are not shown while the toggle is active
        if (adBean?.adType == 3 && toggleable?.isChecked == true) {
            return
        }
        // Any other ad, or any ad when the toggle is absent or unchecked, goes to the base
        // handling.
        super.onAdLoaded(adBean)
    }

    /**
     * Handles taps on a coverage card and on the news entries inside it; both return early when
     * the fragment is no longer attached to an activity.
     */
    private val coverageListener = object : CoverageListViewHolder.OnCoverageClickListener {
        override fun onCoverageClicked(coverage: CoverageListBean) {
            val activity = this@SingleChannelFragment.activity ?: return

            val m1Title = metadataViewModel.m1Title
            val m2Title = metadataViewModel.m2Title
            val jsonText = metadataViewModel.m1Json

            val coverageBean = CoverageListConverter.toCoverageBean(coverage)
            val builder = CoverageActivity.CoverageIntentBuilder.create(coverageBean)
                .withM1Title(m1Title)
                .withM2Title(m2Title)
                .withM1Json(jsonText)
                .build()

            // The back-to-previous flag is set before the builder extras are merged in.
            val intent = Intent(activity, CoverageActivity::class.java)
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
            intent.putExtras(builder)
            activity.startActivity(intent)
        }

        override fun onNewsClicked(coverage: CoverageListBean, news: CoverageNewsBean) {
            val activity = this@SingleChannelFragment.activity ?: return

            val m1Title: String? = metadataViewModel.m1Title
            val m2Title: String? = metadataViewModel.m2Title
            val jsonText: String? = metadataViewModel.m1Json

            // Name of the coverage list for analytics: the coverage title directly followed by the
            // ga_menu_type_o string.
            val newsName = String.format("%s%s",
                coverage.title, getString(R.string.ga_menu_type_o))

            // The clicked entry's data type picks the target: 1 opens the article pager, 2 the
            // video player and 3 the fullscreen album; other types do nothing.
            when (news.dataType) {
                1 -> {
                    // Only entries whose third component (item type) is 1 go into the pager; if
                    // none are left, nothing is opened.
                    val coverageNews = coverage.news
                        .filter { (_, _, itemType) -> 1 == itemType }
                    if (coverageNews.isEmpty()) {
                        return
                    }
                    val newsBeanList: List<TrimmedNewsBean> =
                        CoverageNewsConverter.toTrimmedNewsBeans(coverageNews)
                    // Locates the clicked entry in the filtered list by id and type so the pager
                    // opens on it.
                    val position = NewsListFinder
                        .indexOfNews(newsBeanList, news.id, news.type)

                    val builder = NewsContentPagerActivity.ArgsBuilder.create(newsBeanList)
                        .withM1Title(m1Title)
                        .withM2Title(m2Title)
                        .withTitle(coverage.title)
                        .withCoverage(CoverageListConverter.toCoverageBean(coverage))
                        .withSubMenuId(coverage.id)
                        .withM1Json(jsonText)
                        .withPosition(position)
                        .withFocusId(news.id)
                        .withListName(newsName)
                        .build()

                    val intent = Intent(activity, NewsContentPagerActivity::class.java)
                    intent.putExtras(builder)
                    intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
                    // When voice is supported here, the voice player, voice mode and voice entry
                    // extras are all sent as false.
                    if (isVoiceSupported) {
                        intent.putExtra("net.lantetix.ETStarCN.SupportVoicePlayer", false)
                        intent.putExtra("net.lantetix.ETStarCN.DisplayVoiceMode", false)
                        intent.putExtra("net.lantetix.ETStarCN.DisplayVoiceEntry", false)
                    }

                    // The back bundle is built from the channel currently held by the view model.
                    val args = buildSingleChannelArgs(singleChannelViewModel.channelInfo)
                    if (args != null) {
                        intent.putExtra("key_back_to_previous_bundle", args)
                    }

                    activity.startActivity(intent)
                }
                2 -> {
                    val videoBean = CoverageNewsConverter.toVideoBean(news)
                    val intent = ActivityLauncher.buildVideoPlayerIntent(
                        activity, 6, videoBean.id)

                    // Joins four segments with slashes, e.g. titles A and B with list name L give
                    // A/B/L/ followed by the video suffix; a null title is formatted as the text
                    // null.
                    val subGaName = String.format("%s/%s/%s/%s",
                        m1Title,
                        m2Title,
                        newsName,
                        getString(R.string.ga_video_type_video))
                    intent.putExtra("net.lantetix.ETStarCN.GaScreenName", subGaName)
                    activity.startActivity(intent)
                }
                3 -> {
                    val albumBean = CoverageNewsConverter.toAlbumBean(news)

                    val intent = Intent(activity, FullscreenActivity::class.java)

                    val subGaName = String.format("%s/%s/%s/%s",
                        m1Title,
                        m2Title,
                        newsName,
                        getString(R.string.ga_screen_album))

                    val args = FullscreenActivity.Builder.of(albumBean)
                        .setMainTitle(m1Title)
                        .setSecondaryTitle(m2Title)
                        .setBackToPrevious(true)
                        .setGaScreenName(subGaName)
                        .build()

                    intent.putExtras(args)
                    activity.startActivity(intent)
                }
            }
        }
    }


    private fun openAd(adBean: AdBean) {
        // The view model records the click and passes the bean back to the callback, which opens
        // the ad content.
        singleChannelViewModel.trackAdClick(adBean) { bean ->
            ActivityLauncher.openAdContent(activity, bean)
        }
    }

    private fun openNewsItem(newsItem: NewsItemBean) {
        // The activity is captured before the asynchronous-style callback so the intent is built
        // against the same activity.
        val activity = this@SingleChannelFragment.activity ?: return

        // The view model supplies the article list, the start position, the channel bean and
        // whether ads are enabled; the intent is assembled only inside this callback.
        singleChannelViewModel.loadNewsDetail(newsItem) { data, position, singleChannelBean, enableAd ->
            val m1Title: String? = metadataViewModel.m1Title
            val m2Title: String? = metadataViewModel.m2Title
            val jsonText: String? = metadataViewModel.m1Json

            val intent = Intent(activity, NewsContentPagerActivity::class.java)
            val args: NewsContentPagerActivity.ArgsBuilder = NewsContentPagerActivity.ArgsBuilder.create(data)
                .withM1Title(m1Title)
                .withM2Title(m2Title)
                .withTitle(singleChannelBean.title)
                .withSubMenuId(singleChannelBean.id)
                .withAdEnable(enableAd)
                .withM2Ad1Code(singleChannelBean.ad1Code)
                .withM1Json(jsonText)
                .withPosition(position)

            if (isVoiceSupported) {
                args.withoutVoiceEntry()
                args.withVoiceMode(false)
                args.withSupportVoicePlayer(false)
            }

            // The sub-channel list name is attached only for launch type 7, matching the analytics
            // paths below.
            if (7 == metadataViewModel.launchType) {
                args.withListName(subChannelName)
            }

            intent.putExtras(args.build())
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)

            // The back bundle is only attached when the builder produced one.
            buildSingleChannelArgs(singleChannelBean)?.also { bundle ->
                intent.putExtra("key_back_to_previous_bundle", bundle)
            }

            activity.startActivity(intent)
        }
    }

    /**
     * Open so subclasses can change where "back" leads; the class name stored under
     * key_back_to_previous_class_name travels with the SingleChannelActivity arguments.
     */
    protected open fun buildSingleChannelArgs(singleChannelBean: SingleChannelBean): Bundle? {
        val m1Title = metadataViewModel.m1Title
        val m2Title = metadataViewModel.m2Title
        val jsonText = metadataViewModel.m1Json

        return SingleChannelActivity.Builder
            .fromBean(singleChannelBean)
            .setM1Title(m1Title)
            .setM2Title(m2Title)
            .setM1Json(jsonText)
            .build().apply {
                putString("key_back_to_previous_class_name", SingleChannelActivity::class.java.name)
            }
    }

    private fun checkLocationPermission() {
        val context = this.context ?: return
        // Passes whether fine location is granted along with two actions, showing the city picker
        // or requesting the permission, and leaves it to the view model to run one of them.
        singleChannelViewModel.onNetworkChanged(PermissionUtils.hasSelfPermissions(context, "android.permission.ACCESS_FINE_LOCATION"), {
            showCityPicker()
        }, {
            requestLocationPermission()
        })
    }

    /**
     * Tags and sub-channels are both turned into a launcher bean and sent through
     * launchTrackedPage.
     */
    private fun openTag(tagBean: TagBean) {
        val newsItemBean = TagMapper.toNewsItem(tagBean)
        val channelBean = singleChannelViewModel.channelInfo

        launchTrackedPage(channelBean, newsItemBean)
    }

    private fun openSubChannel(subchannelBean: SubChannelBean) {
        val newsItemBean = SubChannelMapper.toNewsItemFromChannel(subchannelBean, false)
        val channelBean = singleChannelViewModel.channelInfo

        launchTrackedPage(channelBean, newsItemBean)
    }

    private fun launchTrackedPage(channelBean: SingleChannelBean, newsItemBean: LauncherBean) {
        // The passed bean is changed in place: its description, tag and label are overwritten with
        // the metadata titles and JSON.
        newsItemBean.description = metadataViewModel.m1Title
        newsItemBean.tag = metadataViewModel.m2Title
        newsItemBean.label = metadataViewModel.m1Json

        val args = Bundle()
        buildSingleChannelArgs(channelBean)?.also { args.putBundle("key_back_to_previous_bundle", it) }

        // FeatureRouter picks the destination from the bean and receives the back bundle nested
        // under key_back_to_previous_bundle.
        FeatureRouter.select(activity, args, newsItemBean)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun observeAdapterUpdates() {
        // When animation is requested the list scrolls to the index; otherwise only that row is
        // rebound, with payload 1 for a partial update.
        singleChannelViewModel.setRefreshCallback { isAnimationRequested, index ->
            if (isAnimationRequested) {
                listView.scrollToPosition(index)
            } else {
                adapter.notifyItemChanged(index, 1)
            }
        }
    }

    fun showPermissionDialog() {
        // The explanation is shown once; either choice clears the flag, so later calls go straight
        // to the city picker.
        if (showPermissionExplanation) {
            // The theme wrapper gives the dialog the app's dialog style.
            val context = ContextThemeWrapper(context, R.style.EtDialogTheme)
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.dlg_msg_perm_explanation)
                .setNegativeButton(R.string.dlg_btn_permission_skip) { _, _ ->
                    showPermissionExplanation = false
                    showCityPicker()
                }
                .setPositiveButton(R.string.dlg_btn_permission_allow) { _, _ ->
                    showPermissionExplanation = false
                    requestLocationPermission()
                }
                .show()
        } else {
            showCityPicker()
        }
    }

    /**
     * Skipping the permission still lets the user pick a city manually.
     */
    fun onPermissionSkipped() {
        showCityPicker()
    }

    private fun showCityPicker() {
        singleChannelViewModel.observeTags { tags, selectedKey ->
            val selectedIndex = tags.keys.indexOf(selectedKey).takeIf { it != -1 } ?: 0
            // The picker spans every tag index, 0 through size minus 1, and starts at the selected
            // index.
            val cityPickerData = DoubleNumberPickerDialog.PickerRange(0, tags.size - 1,
                selectedIndex, tags.values)
            val dialog = DoubleNumberPickerDialog(context, cityPickerData)
            dialog.setListener(object : DoubleNumberPickerDialog.NoOpPickerListener() {
                override fun onValuesChanged(selectionA: Int, selectionB: Int) {
                    // Choosing the entry that was selected when the dialog opened does nothing.
                    if (selectedIndex == selectionA) return

                    // Keys and values are read by the same index, which relies on the map
                    // iterating both in the same order.
                    val keys = tags.keys
                    if (selectionA in keys.indices) {
                        val key = keys.elementAt(selectionA)

                        val n = tags.values.elementAt(selectionA)
                        // Logs the chosen city under the weather-location event with the
                        // large-card prefix before the channel page is reloaded.
                        val tag = ProviderRegistry.stringRes.getString(R.string.ga_weather_large_card) + "/" + n
                        Analytics2.logEvent(getString(R.string.ga_weather_location), tag)

                        // Loads the page for the chosen key, then scrolls to the position the view
                        // model hands back.
                        singleChannelViewModel.loadChannelPage(key) { position -> listView.scrollToPosition(position) }
                    }
                }
            })
            dialog.show()
        }
    }

    override fun trackPageView() {
        val menuTypeName: String?
        val m1Title: String? = metadataViewModel.m1Title
        val m2Title: String? = metadataViewModel.m2Title

        // Launch types 1 and 2 join the push or latest-news action with the titles, skipping empty
        // parts; type 7 builds a slash path ending in the sub-channel name; any other type logs a
        // null screen.
        val action = when (metadataViewModel.launchType) {
            1 -> GaUtil.joinNonEmpty(getString(R.string.ga_action_push), m1Title, m2Title)
            2 -> GaUtil.joinNonEmpty(getString(R.string.ga_action_latest_news), m1Title, m2Title)

            7 -> {
                // The definite assignment here is why menuTypeName can be a val declared without a
                // value.
                menuTypeName = GaUtil.getMenuTypeName("a")
                "$m1Title/$m2Title/$menuTypeName/$subChannelName"
            }
            else -> null
        }
        Analytics2.logScreen(action)
    }

    override fun trackReloadList() {
        val m1Title: String? = metadataViewModel.m1Title
        val m2Title: String? = metadataViewModel.m2Title
        // Uses the same menu code as screenId.
        val menuTypeName: String? = GaUtil.getMenuTypeName("a")
        var tag: String? = null

        // Types 1 and 2 share one joined tag; type 7 uses the slash path; every other type logs
        // the event with a null tag.
        when (metadataViewModel.launchType) {
            1, 2 -> tag = GaUtil.joinNonEmpty(m1Title, m2Title, menuTypeName)
            7 -> tag = "$m1Title/$m2Title/$menuTypeName/$subChannelName"
        }
        Analytics2.logEvent(getString(R.string.ga_action_reload_list), tag)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards only the request code and grant results to the two-argument overload.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * False here, so voice extras are never added unless a subclass overrides it.
     */
    protected open val isVoiceSupported: Boolean
        get() = false

    override val screenId: String?
        get() = "a"

    /**
     * Runs on every onDestroyView; open so subclasses can extend it.
     */
    open fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * A class to build and get [Bundle] of arguments for [SingleChannelFragment].
     */
    open class FragmentArgsBuilder protected constructor(private val bundle: Bundle) {

        fun withM1Title(m1Title: String): FragmentArgsBuilder {
            bundle.putString("m1_title", m1Title)
            return this
        }

        fun withM2Title(m2Title: String): FragmentArgsBuilder {
            bundle.putString("m2_title", m2Title)
            return this
        }

        fun withLaunchType(launchType: Int): FragmentArgsBuilder {
            bundle.putInt("key_launch_type", launchType)
            return this
        }

        /**
         * Returns the builder's own bundle rather than a copy, so later with calls still change
         * it.
         */
        fun build(): Bundle = bundle

        companion object Factory {
            /**
             * The bundle is sized for four entries: the channel bean plus the two titles and the
             * launch type that the with methods may add.
             */
            fun create(singleChannelBean: SingleChannelBean) = FragmentArgsBuilder(
                Bundle(4).apply {
                    this.putParcelable("net.lantetix.ETStarCN.SingleChannelBean", singleChannelBean)
                }
            )
        }
    }
}
