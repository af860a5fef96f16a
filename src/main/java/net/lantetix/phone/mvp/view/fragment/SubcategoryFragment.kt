/*
 * Shows one subcategory's video list under a collapsing toolbar and passes user actions to an
 * ISubcategoryPresenter, which answers through the SubcategoryView callbacks below. onCreate
 * builds the presenter, registers it as a lifecycle observer and gives it the bean and id read
 * from the arguments. onViewCreated then wires the list, the header views inflated into the host
 * activity's collapsing toolbar, the bookmark toggle and the warning page. Presenter callbacks
 * such as showSubcategory, onRefresh and showVideos fill the header and the list. onDestroyView
 * detaches what onViewCreated attached. SubcategoryArgsBuilder writes the argument keys that
 * onCreate reads.
 */
package net.lantetix.phone.mvp.view.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.helper.CommonUtils.dismissDialog
import net.lantetix.phone.helper.LoginResultHandler
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.modules.UserDialogs.LoginPromptDialog
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.presenter.ISubcategoryPresenter
import net.lantetix.phone.mvp.presenter.impl.SubcategoryPresenterImpl
import net.lantetix.phone.mvp.provider.IEtDmpClient
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.repository.BookmarkPresenter
import net.lantetix.phone.mvp.view.SubcategoryView
import net.lantetix.phone.mvp.view.activity.SubcategoryActivity
import net.lantetix.phone.mvp.view.adapter.MainListAdapter
import net.lantetix.phone.mvp.view.etview.EtLottieToggleView
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.CommonUtils
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.AnimatedImageViewTarget
import net.lantetix.phone.widget.CircularPrefixView
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.bar.ToolbarController
import net.lantetix.phone.widget.divider.DataAdapter
import net.lantetix.phone.widget.divider.SpacingDecoration

class SubcategoryFragment : Fragment(), SubcategoryView {
    // region gui related variables
    private lateinit var appbar: AppBarLayout
    /**
     * Assigned in onViewCreated; setProgressVisibility reads it, so presenter callbacks that
     * change progress need the view to exist.
     */
    private lateinit var progressBar: ProgressBar
    private var toolbar: Toolbar? = null
    private var collapsingContainer: ConstraintLayout? = null
    private var backdropView: ImageView? = null
    /**
     * Internal so SubcategoryImageTarget can restyle it after the backdrop loads; it stays null
     * when setupToolbar finds the header already present in the activity.
     */
    internal var maskView: View? = null
    private var descriptionView: TextView? = null
    private var prefixView: CircularPrefixView? = null
    private var bookmarkToggle: EtLottieToggleView? = null
    private var warningPage: WarningPageView? = null
    private lateinit var mainView: RecyclerView
    private lateinit var adapter: MainListAdapter
    /**
     * Read-state holder shared with the adapter as its presenter; showIds fills it and
     * onDestroyView clears it.
     */
    private val listModel = ReadStatusTracker()

    // endregion
    private var subcategory: SubcategoryBean? = null
    /**
     * onCreate overwrites this with false when the arguments exist but lack the key, so the true
     * default only survives when there are no arguments.
     */
    private var showOnline: Boolean = true
    private var screenName: String? = null
    private var dialog: AlertDialog? = null
    private var toast: Toast? = null
    private lateinit var imageLoader: ImageLoader

    // region interface dependencies
    private var dmpProvider: IEtDmpClient = ProviderRegistry.dmpClient
    /**
     * Read again in onCreate; the bookmark toggle asks it whether the user is logged in.
     */
    private var dataProvider: IEtMemberX = ProviderRegistry.memberX
    private val appBarOffsetListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // Maps collapse distance to toggle progress, e.g. offset -150 with a totalScrollRange
            // of 300 gives 0.5, fully expanded gives 0 and fully collapsed gives 1.
            this@SubcategoryFragment.bookmarkToggle?.setProgress(Math.abs(verticalOffset).toFloat() / appbar.totalScrollRange)
        }
    }
    /**
     * Created in onCreate; onActivityResult offers every result to it before the superclass sees
     * it.
     */
    private lateinit var bookmarkRequestHelper: LoginResultHandler

    private lateinit var presenter: ISubcategoryPresenter // Set by onCreate
    // endregion

    companion object SubcategoryArgsFactoryHolder {

        /**
         * Used for logging and as the tag handed to BookmarkPresenter.
         */
        private val tag = SubcategoryFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataProvider = ProviderRegistry.memberX
        // After a login round trip the handler reports the requested follow state: true calls
        // refreshList and false calls loadMore, matching what the toggle does for a logged-in
        // user.
        bookmarkRequestHelper = LoginResultHandler().apply {
            setListener(object : LoginResultHandler.LoginResultListener() {
                override fun onSubcategoryFollowRequested(follow: Boolean) {
                    if (follow) {
                        presenter.refreshList()
                    } else {
                        presenter.loadMore()
                    }
                }
            })
        }
        // The fragment passes itself as the view, so the presenter's results come back through the
        // override methods of this class.
        presenter = SubcategoryPresenterImpl(
                ProviderRegistry.retrofitApi,
                ProviderRegistry.appData,
                ProviderRegistry.stringRes,
                ProviderRegistry.dataBase,
                BookmarkPresenter(SubcategoryArgsFactoryHolder.tag),
                this)
        // The presenter stays a lifecycle observer until onDestroy below removes it, even when the
        // argument checks that follow return early.
        lifecycle.addObserver(presenter)
        imageLoader = ImageLoader.forFragment(this)
        // With no activity or no arguments the method stops here, leaving subcategory null;
        // onRefresh then only logs a warning.
        val activity = activity ?: return
        val args = arguments ?: return //get data from args
        subcategory = args.getParcelable(SubcategoryArgsBuilder.ARG_SUBCATEGORY_VALUE)
        val subId = args.getLong(SubcategoryArgsBuilder.ARG_SUBID, 0)
        screenName = args.getString(SubcategoryArgsBuilder.ARG_GA_SCREEN_NAME)
        showOnline = args.getBoolean(SubcategoryArgsBuilder.ARG_SHOW_ONLINE, false)
        // A subId of 0 is the getLong default, so the fragment needs either a bean or a nonzero
        // id, otherwise it closes its activity.
        if (subcategory == null && subId == 0L) {
            Logger.logError(tag, "[onCreate] no data bean and subId, finish self...")
            activity.finish()
            return
        }
        // Both calls are always made; subcategory can still be null here when the fragment was
        // built with fromSubId.
        presenter.onSubcategorySelected(subcategory)
        presenter.selectSubcategoryById(subId)
    }

    @Suppress("RedundantVisibilityModifier")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.subcategory_detail, container, false)
    }

    @Suppress("RedundantVisibilityModifier")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainView = view.findViewById(R.id.list)
        progressBar = view.findViewById(R.id.pager_progressBar)
        // setupToolbar assigns appbar, which addOnOffsetChangedListener below uses.
        activity?.let {
            setupToolbar(it)
        }
        mainView.setBackgroundColor(
                ContextCompat.getColor(
                        view.context, R.color.common_list_content_background))
        // Progress stays hidden until onLoadMore or showEnd shows it.
        setProgressVisibility(View.GONE)
        // The adapter gets its own ImageLoader and the showOnline value from the arguments;
        // sharing listModel lets it mark items as read.
        adapter = MainListAdapter(ImageLoader.forFragment(this), showOnline).apply {
            this.presenter = listModel
            this.setOnItemClickListener(object : DataAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Clicks that arrive after the adapter is released in onDestroyView() are dropped.
                    if (adapter.isReleased) {
                        return
                    }
                    val dataItem = adapter.getItem(position)
                    // 40 is the adapter data type of a video item
                    if (dataItem == null || dataItem.adapterDataType != 40) {
                        return
                    }
                    val id = view.id
                    val bean = dataItem.getBean<VideoBean>()
                    // Analytics label of the form title/id/title, e.g. "Sports/12/Goal".
                    val label = subcategory?.title + "/" + bean.id + "/" + bean.title
                    when (id) {
                        // Cover and title taps both open the detail screen, but only a title tap
                        // logs an event, whose name joins the two strings with a dash.
                        R.id.video_cover, R.id.video_title -> {
                            if (id == R.id.video_title) {
                                Analytics2.logEvent(this@SubcategoryFragment.getString(R.string.ga_channel_video_list) + "-" + this@SubcategoryFragment.getString(R.string.ga_video_aciton_click_title),
                                        label)
                            }
                            openVideoDetail(bean, false)
                        }
                        R.id.comment_button -> {
                            Analytics2.logEvent(this@SubcategoryFragment.getString(R.string.ga_channel_video_list) + this@SubcategoryFragment.getString(R.string.ga_label_comment), label)
                            // The true flag asks the detail screen to open at the comments.
                            openVideoDetail(bean, true)
                        }
                        R.id.share_button -> {
                            Analytics2.logEvent(this@SubcategoryFragment.getString(R.string.ga_channel_video_list) + this@SubcategoryFragment.getString(R.string.ga_label_share), label)
                            shareVideoLink(bean)
                        }
                    }
                }
            })
        }
        val spacingDecoration = SpacingDecoration().apply {
            setSpacing(resources.getDimension(R.dimen.list_group_spacing))
        }
        mainView.layoutManager = LinearLayoutManager(view.context)
        mainView.addItemDecoration(spacingDecoration)
        mainView.adapter = adapter
        // Removed again in onDestroyView so the listener does not outlive the view.
        appbar.addOnOffsetChangedListener(appBarOffsetListener)
        setupWarningPage(view)
    }

    override fun onPause() {
        super.onPause()
        // Any dialog from onEmpty, showError or setPage is closed whenever the fragment pauses.
        dismissDialog(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing makes isReleased true, which the click listener checks before using the
        // adapter.
        adapter.release()
        backdropView?.let {
            // Clearing the backdrop request stops SubcategoryImageTarget from writing into a view
            // that is being destroyed.
            imageLoader.clear(it)
        }
        warningPage?.setButtonClickListener(null)
        appbar.removeOnOffsetChangedListener(appBarOffsetListener)
        bookmarkToggle?.setListener(null)
        // A recreated view starts with no read marks until showIds runs again.
        listModel.clearReadIds()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the addObserver call in onCreate, so the presenter follows the fragment's whole
        // lifecycle.
        lifecycle.removeObserver(presenter)
    }

    override fun onRefresh() {
        // Local copy lets the compiler smart-cast the mutable property to non-null.
        val subcategory = this.subcategory
        if (subcategory == null) {
            Logger.logWarn(javaClass.simpleName, "[onRefresh] no available data...")
            return
        }
        bindSubcategory(this.subcategory)
        descriptionView?.text = subcategory.description
        // Icon choice in order: a set imageResId (anything but Int.MIN_VALUE) is shown directly,
        // an empty icon URL uses the default circle, otherwise the URL is loaded and falls back to
        // the default circle if loading fails.
        if (subcategory.imageResId != Int.MIN_VALUE) {
            val imageResId = subcategory.imageResId
            prefixView?.setImageResource(imageResId)
        } else if (TextUtils.isEmpty(subcategory.icon)) {
            applyDefaultIcon()
        } else if (prefixView != null) {
            imageLoader.load(subcategory.icon).into(object : AnimatedImageViewTarget<ImageView, Drawable>(prefixView!!) {
                override fun setResource(resource: Drawable?) {
                    view.setImageDrawable(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    applyDefaultIcon()
                }
            })
        }
        backdropView?.let {
            // DiskCacheStrategy.RESOURCE makes Glide cache the decoded, transformed image on disk
            // rather than the source data.
            val options = com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
            // The target also restyles maskView depending on whether the load succeeds.
            imageLoader.load(subcategory.img).apply(options).into(SubcategoryImageTarget(it, this, subcategory))
        }
    }

    /**
     * Draws the circle background and sets the title as the prefix text; the prefix is set even
     * when no context is attached.
     */
    private fun applyDefaultIcon() {
        context?.let {
            prefixView?.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.bg_subcategory_circle))
        }
        prefixView?.setPrefix(subcategory?.title)
    }

    override fun onLoadMore() {
        // Hidden again by updateListVisibility, showSubcategory or onEmpty.
        setProgressVisibility(View.VISIBLE)
    }

    override fun showIds(ids: ArrayList<Long>) {
        listModel.setReadIds(ids, true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun showVideos(list: List<VideoBean>) {
        // The cast is unchecked, so it succeeds whatever the elements are; the click listener
        // later reads items back with getBean<VideoBean>().
        adapter.swapData(list as List<AdapterDataItem>)
        updateListVisibility()
    }

    override fun hideContent() {
        // A null list empties the adapter, so updateListVisibility then shows the warning page.
        adapter.swapData(null)
        updateListVisibility()
    }

    override fun setLoading(isLoading: Boolean) {
        Logger.logDebug(tag, "onSubcategoryExistenceChecked: " + isLoading.toString())
        // Sets the toggle state from the presenter and reveals it; when setupToolbar nulled the
        // toggle, both lines do nothing.
        bookmarkToggle?.setToggled(isLoading)
        bookmarkToggle?.visibility = View.VISIBLE
    }

    override fun showEnd() {
        setProgressVisibility(View.VISIBLE)
    }

    override fun showSubcategory(subcategory: SubcategoryBean) {
        setProgressVisibility(View.GONE)
        // Stored bean is what onRefresh, item clicks and the bookmark toggle read later.
        this.subcategory = subcategory
        setActivityTitle(activity)
    }

    override fun onEmpty() {
        setProgressVisibility(View.GONE)
        // Any earlier dialog is dismissed before a new one replaces the reference.
        dismissDialog(dialog)
        val c = context ?: return
        val builder = AlertDialog.Builder(c)
        // Not cancelable, so the only way out is the confirm button, which closes the host
        // activity.
        dialog = builder.setMessage(R.string.channel_category_dlg_no_channel)
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_btn_confirm) { dialog, id -> closeHostActivity() }
                .create()
        dialog?.show()
    }

    private fun closeHostActivity() {
        // Casts the host to SubcategoryActivity, so the fragment assumes that host here.
        val activity = activity ?: return
        (activity as SubcategoryActivity).finish()
    }

    override fun showError(message: String) {
        dialog?.dismiss()
        val errorDialogBuilder = ErrorDialogBuilder(message)
        // Requires an attached context; context is force-unwrapped.
        dialog = errorDialogBuilder.createDialog(context!!)
        dialog?.show()
    }

    override fun setPage(nextPageRequestCode: Int) {
        dialog?.dismiss()
        // The request code travels with the login prompt and comes back through onActivityResult
        // to bookmarkRequestHelper.
        dialog = LoginPromptDialog().createDialogForFragment(this, nextPageRequestCode)
        dialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes the handler recognises are consumed here; any other result goes to the superclass.
        if (bookmarkRequestHelper.handleLoginResult(requestCode)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun trackSubcategory(activity: Activity, subcategory: SubcategoryBean) {
        // Only the category name is filled, taken from the subcategory title.
        val category = DmpReqVo.Page.Category().apply {
            name = subcategory.title
        }
        dmpProvider.sendCategoryView(category)
    }

    private fun bindSubcategory(subcategory: SubcategoryBean?) {
        subcategory ?: return
        activity?.let {
            trackSubcategory(it, subcategory)
        }
        // Screen name joins the argument screen name and title, e.g. "Home" and "Sports" give
        // "Home/Sports" followed by the ga_list string.
        Analytics2.logScreen("$screenName/${subcategory.title}${getString(R.string.ga_list)}")
    }

    override fun showTitle(message: String) {
        // Cancelling the previous toast keeps at most one of these on screen.
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast?.show()
    }

    private fun openVideoDetail(videoBean: VideoBean, isForceComment: Boolean) {
        // Nothing happens when no subcategory has arrived yet.
        subcategory?.let {
            val gaScreenName = String.format("%s/%s", screenName, it.title)
            // The intent opens the subcategory's video list, then the extras make it jump to the
            // tapped video, return to this screen on back and optionally open comments.
            val intent = ActivityLauncher.buildVideoListIntent(activity, null, 0, it.title, it, gaScreenName, -1, 0L)
            intent.putExtra("key_jump_item_id", videoBean.id) // put content_id to jump specific video list item
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
            intent.putExtra("net.lantetix.ETStarCN.IsIntoComment", isForceComment)
            startActivity(intent)
        }
    }

    private fun shareVideoLink(videoBean: VideoBean) {
        ActivityLauncher.shareContent(activity, videoBean.shareLink, videoBean.title)
    }

    private fun setupToolbar(activity: Activity) {
        appbar = activity.findViewById(R.id.et_app_bar_layout)
        toolbar = activity.findViewById<Toolbar>(R.id.et_toolbar)
        (activity as ToolbarController?)?.configureToolbar {
            val view: View? = activity.findViewById(R.id.collapsing_container)
            val actionBarHeight = CommonUtils.getActionBarHeight(activity)
            if (view == null) {
                val toolbarView = layoutInflater.inflate(R.layout.layout_subcategory_toolbar, null as ViewGroup?, false)
                it.setCollapsedTitleTextAppearance(R.style.EtCollapsingToolbarTitleStyle)
                it.expandedTitleGravity = Gravity.TOP or Gravity.LEFT
                // Pushes the expanded title down by one action bar height so it sits below the
                // toolbar row.
                it.expandedTitleMarginTop = actionBarHeight
                val resources = activity.resources
                it.expandedTitleMarginStart = resources.getDimensionPixelSize(R.dimen.subscription_expanded_title_margin_left)
                it.setExpandedTitleTextAppearance(R.style.EtExpandToolbarTitleStyle)
                it.isTitleEnabled = true
                val params = CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.collapseMode = 2
                params.parallaxMultiplier = 0.7f
                // Index 0 makes the header the first child, drawn beneath the toolbar and other
                // later children.
                it.addView(toolbarView, 0, params)
                descriptionView = toolbarView.findViewById(R.id.description)
                prefixView = toolbarView.findViewById(R.id.image)
                collapsingContainer = toolbarView.findViewById(R.id.collapsing_container)
                backdropView = toolbarView.findViewById(R.id.backdrop)
                maskView = toolbarView.findViewById(R.id.mask)
            }
        }
        // Title may be empty here; showSubcategory sets it again once the bean is known.
        setActivityTitle(activity)
        val checkActionView: View? = activity.findViewById(R.id.subscription_check_box_with_text)
        // Any toggle left in the toolbar is removed before a new one is inflated, so only one
        // exists.
        if (checkActionView != null) {
            toolbar?.removeView(checkActionView)
        }
        layoutInflater.inflate(R.layout.layout_video_channel_category_checkbox, toolbar)
        bookmarkToggle = toolbar?.findViewById<EtLottieToggleView>(R.id.subscription_check_box_with_text)

        val hasCampaignApi = EtAppController.hasCampaignApi(ProviderRegistry.appData)
        // Without the campaign API the toggle is hidden and nulled, so setLoading, the offset
        // listener and the listener below all skip it.
        if (hasCampaignApi) {
            bookmarkToggle?.visibility = View.VISIBLE
        } else if (!hasCampaignApi) {
            bookmarkToggle?.visibility = View.GONE
            bookmarkToggle = null
        }
        bookmarkToggle?.setListener(object : EtLottieToggleView.DefaultToggleListener() {
            // Always returns false, so a tap never flips the view itself; the state changes only
            // through setLoading.
            override fun shouldToggle(isOn: Boolean): Boolean {
                subcategory?.let {
                    if (dataProvider.isLoggedIn) {
                        if (isOn) {
                            presenter.refreshList()
                        } else {
                            presenter.loadMore()
                        }
                    } else {
                        // Logged-out users get the login prompt instead, with 4111 for a follow
                        // request and 4112 for an unfollow.
                        val handleCode = if (isOn) {
                            4111
                        } else {
                            4112
                        }
                        setPage(handleCode)
                    }
                    val action = if (isOn) {
                        this@SubcategoryFragment.getString(R.string.ga_action_video_bookmark)
                    } else {
                        this@SubcategoryFragment.getString(R.string.ga_action_video_bookmark_cancel)
                    }
                    // Progress is zero when the app bar is fully expanded, and then the label ends
                    // with the ga_list string instead of ga_header.
                    val hasListLabel = bookmarkToggle?.isProgressAtZero() ?: false
                    val label: String
                    if (hasListLabel) {
                        label = it.title + this@SubcategoryFragment.getString(R.string.ga_list)
                    } else {
                        label = it.title + this@SubcategoryFragment.getString(R.string.ga_header)
                    }
                    Analytics2.logEvent(action, label)
                }
                return false
            }
        })
        val params = activity.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).layoutParams as AppBarLayout.LayoutParams
        // Snap makes the app bar settle fully expanded or fully collapsed when scrolling stops.
        params.scrollFlags = params.scrollFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
    }

    private fun setActivityTitle(activity: Activity?) {
        val toolbarController = activity as ToolbarController?
        if (toolbarController != null) {
            // A null subcategory gives an empty title.
            val title = subcategory?.title.orEmpty()
            toolbarController.setTitle(title)
        }
    }

    private fun updateListVisibility() {
        setProgressVisibility(View.GONE)
        // The warning page shows exactly when the list has no items.
        if (adapter.itemCount > 0) {
            setWarningVisibility(View.GONE)
        } else {
            setWarningVisibility(View.VISIBLE)
        }
    }

    private fun setupWarningPage(view: View) {
        warningPage = view.findViewById(R.id.warning_page)
        warningPage?.setButtonClickListener(object : WarningPageView.OnButtonClickListener {
            override fun onButtonClick(page: WarningPageView.PageState) {
                // The warning page button retries by asking the presenter to load subcategories
                // again.
                presenter.loadSubcategories()
            }
        })
        warningPage?.visibility = View.GONE
    }

    private fun setWarningVisibility(visibility: Int) {
        if (warningPage != null) {
            warningPage!!.visibility = visibility
        }
    }

    private fun setProgressVisibility(visibility: Int) {
        // Writes only on change, so repeated calls with the same value leave the view untouched.
        if (progressBar.visibility != visibility) {
            progressBar.visibility = visibility
        }
    }

    /**
     * Object provide to generate subcategory page arguments.
     */
    class SubcategoryArgsBuilder private constructor(
        /**
         * Retrieve create Fragment argument bundle.
         *
         * @return created bundle
         */
        val bundle: Bundle) {

        /**
         * Set online information.
         *
         * @param online all online or not
         * @return self
         */
        fun setShowOnline(online: Boolean): SubcategoryArgsBuilder {
            bundle.putBoolean(ARG_SHOW_ONLINE, online)
            return this
        }

        /**
         * Set analytics information.
         *
         * @param gaScreenName google analytic screen name
         * @param gaLabel google analytic label
         * @return self
         */
        fun setGaScreen(gaScreenName: String, gaLabel: String): SubcategoryArgsBuilder {
            bundle.putString(ARG_GA_SCREEN_NAME, gaScreenName)
            bundle.putString(ARG_GA_LABEL, gaLabel)
            return this
        }

        companion object SubcategoryArgsFactory {
            /**
             * These keys must match the ones onCreate reads from the arguments.
             */
            internal const val ARG_SUBCATEGORY_VALUE = "net.lantetix.ETStarCN.SubcategoryBean"
            internal const val ARG_SUBID = "net.lantetix.ETStarCN.SubId"
            internal const val ARG_SHOW_ONLINE = "net.lantetix.ETStarCN.ShowOnline"
            internal const val ARG_GA_SCREEN_NAME = "net.lantetix.ETStarCN.GaScreenName"
            internal const val ARG_GA_LABEL = "net.lantetix.ETStarCN.GaLabel"

            /**
             * Build arguments from [SubcategoryBean].
             *
             * @param categoryBean needed extra
             * @return argument builder
             */
            fun fromSubcategory(categoryBean: SubcategoryBean): SubcategoryArgsBuilder {
                // Capacity 1 is only a starting size; the bundle grows when the setters add more
                // keys.
                val bundle = Bundle(1)
                bundle.putParcelable(ARG_SUBCATEGORY_VALUE, categoryBean)
                return SubcategoryArgsBuilder(bundle)
            }

            /**
             * Build arguments from subId.
             *
             * @param subId needed extra
             * @return argument builder
             */
            fun fromSubId(subId: Long): SubcategoryArgsBuilder {
                // onCreate treats 0 as no id, so fromSubId(0) without a bean makes the fragment
                // close its activity.
                val bundle = Bundle(1)
                bundle.putLong(ARG_SUBID, subId)
                return SubcategoryArgsBuilder(bundle)
            }
        }
    }
}
