/*
 * Shows a vertical list of video channel categories that a view model loads and the adapter
 * renders. onCreate registers the view model as a lifecycle observer, and onViewCreated builds the
 * adapter, the decorations and the LiveData observers. Data is reloaded on every resume and after
 * each finished action. Adapter callbacks lead to other screens, or to follow and unfollow
 * requests. A logged-out user's follow request is kept in pendingAction behind a login dialog, and
 * the login result later applies it through LoginResultHandler. Bookmark ids from the view model
 * are kept in selectedIds, passed to the read-status tracker and to IdWriter child fragments, and
 * returned by readIds.
 */
package net.lantetix.phone.mvp.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.view.activity.SeeAllActivity
import net.lantetix.phone.mvp.view.activity.SubcategoryActivity
import net.lantetix.phone.mvp.view.activity.SubscriptionActivity
import net.lantetix.phone.mvp.viewmodel.IVideoChannelCategoryViewModel
import net.lantetix.phone.mvp.viewmodel.impl.VideoChannelCategoryViewModel
import net.lantetix.phone.mvp.view.adapter.VideoChannelCategoryAdapter
import net.lantetix.phone.database.IdReader
import net.lantetix.phone.database.IdWriter
import net.lantetix.phone.mvp.view.ActionView
import net.lantetix.phone.helper.LoginResultHandler
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.widget.divider.SeparatorDecoration
import net.lantetix.phone.widget.bar.ComponentProvider
import net.lantetix.phone.widget.bar.TabContainer
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.ShowcaseHelper
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.UserDialogs.LoginPromptDialog
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.widget.divider.StickyHeaderDecoration
import net.lantetix.ETStarCN.R

/**
 * Video Channel Category Fragment
 */
class VideoChannelCategoryFragment : BaseFragment(), IdReader, VideoChannelCategoryAdapter.OnCategoryActionListener, ActionView {

    /**
     * Obtained in onCreate through BundleViewModelFactory with the fragment arguments; its
     * LiveData streams are observed from onViewCreated until onDestroyView.
     */
    private lateinit var viewModel: IVideoChannelCategoryViewModel
    /**
     * Created in onViewCreated; gridCallback and the update methods read its items, so they can
     * only run after the view exists.
     */
    private lateinit var videoChannelCategoryAdapter: VideoChannelCategoryAdapter
    private lateinit var itemDecoration: SeparatorDecoration
    private lateinit var tabBar: TabContainer
    /**
     * Read in onFollowToggle to choose between changing the follow state at once and asking for
     * login first.
     */
    private lateinit var memberXService: IEtMemberX
    /**
     * Receives onActivityResult request codes; its listener applies pendingAction once the login
     * flow reports back.
     */
    private lateinit var bookmarkRequestHelper: LoginResultHandler
    /**
     * Kept as a float from getDimension and truncated to Int only in getBottomHeight;
     * listItemSpacing is already a whole pixel offset.
     */
    private var videoItemSpacing: Float = 0f
    private var listItemSpacing: Int = 0
    /**
     * Held so showToast can cancel the previous toast, making a new message replace the old one
     * rather than queue behind it.
     */
    private var toast: Toast? = null
    /**
     * Created lazily by showProgressDialog; onDestroyView dismisses and clears it, so a new view
     * builds a fresh one.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Shared by the login and error dialogs; each new dialog dismisses the previous one first, so
     * at most one of them is shown.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set by showLoginDialog and read by the login listener, which clears it after applying the
     * follow or unfollow.
     */
    private var pendingAction: RequestActionBean? = null

    /**
     * Taken from the "key_launch_type" argument and 0 when it is absent; the value 3 switches
     * getScreenName to the deep-link screen name.
     */
    private var launchType = 0

    /**
     * The latest bookmark ids; empty until the ids stream first delivers a list.
     */
    private var selectedIds: List<Long> = listOf()
    /**
     * The same tracker instance is given to the adapter, so ids set here affect how the adapter
     * shows read status.
     */
    private val categoryModel = ReadStatusTracker()


    /**
     * Lazy so that context is read only at the first separator draw, after attach; context!!
     * throws if the fragment is detached at that moment.
     */
    private val placeholderDrawable by lazy { ColorDrawable(ContextCompat.getColor(context!!, R.color.common_gr1)) }
    /**
     * Gives every position the same placeholder drawable, no top height and never hides the
     * separator; only the bottom height depends on the item.
     */
    private val gridCallback = object :SeparatorDecoration.SeparatorProvider{
        @SuppressLint("ResourceAsColor")

        override fun getSeparatorDrawable(position: Int): Drawable? {
            return placeholderDrawable
        }

        override fun getBottomHeight(position: Int): Int {
            // position must be a valid index into the adapter items, or the lookup throws.
            val data = videoChannelCategoryAdapter.getItems()
            val item = data[position]
            // Items of type 1 or 2 get listItemSpacing; any other type gets videoItemSpacing
            // truncated, so 12.6f becomes 12 pixels.
            return when(item.type){
                1,
                2-> {
                    listItemSpacing
                }
                else -> videoItemSpacing.toInt()
            }
        }

        override fun isHidden(): Boolean = false

        override fun getTopHeight(position: Int): Int = 0

    }

    override val screenId: String? get() {
        return "k"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a host activity the rest of setup is skipped.
        val activity = activity ?: return
        this.memberXService = ProviderRegistry.memberX
        // After login the pending action's data is cast to SubcategoryBean, and the cast throws
        // for any other type. follow selects the subcategory and false deselects it; pendingAction
        // is cleared either way.
        this.bookmarkRequestHelper = LoginResultHandler().also {
            it.setListener(object : LoginResultHandler.LoginResultListener() {
                override fun onSubcategoryFollowRequested(follow: Boolean) {
                    pendingAction?.let { pendingAction ->
                        val subcategoryBean = pendingAction.data as SubcategoryBean
                        if (follow) {
                            viewModel.selectSubcategory(subcategoryBean)
                        } else {
                            viewModel.deselectSubcategory(subcategoryBean)
                        }
                    }
                    pendingAction = null
                }

            })
        }

        // An empty bundle stands in for missing arguments, so launchType reads 0 and the factory
        // still receives a bundle.
        val args = arguments ?: Bundle()
        launchType = args.getInt("key_launch_type")
        // The host activity must implement ComponentProvider; the cast throws otherwise.
        tabBar = (activity as ComponentProvider).tabContainer
        viewModel = ViewModelProviders.of(this, BundleViewModelFactory(activity.application, args, logTag)).get(VideoChannelCategoryViewModel::class.java)
        // Paired with removeObserver in onDestroy().
        lifecycle.addObserver(viewModel)
        videoItemSpacing = resources.getDimension(R.dimen.video_channel_category_video_item_spacing)
        listItemSpacing = resources.getDimensionPixelOffset(R.dimen.list_item_spacing)
        // Runs once per fragment creation, not on each resume.
        sendScreenView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_channel_grid, container, false)
        setupViews(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a field so onDestroyView() can remove the same instance.
        itemDecoration = SeparatorDecoration(gridCallback)
        // Lays the categories out as one vertical list.
        mMainView.layoutManager = LinearLayoutManager(view.context)
        val imageLoader = ImageLoader.forFragment(this)
        videoChannelCategoryAdapter = VideoChannelCategoryAdapter(imageLoader)
        videoChannelCategoryAdapter.actionListener = this
        videoChannelCategoryAdapter.readStatusTracker = categoryModel
        // Uses the same adapter and video spacing as the list; RecyclerView draws decorations in
        // the order they are added, so this one draws after the separators.
        val decoration = StickyHeaderDecoration(mMainView, videoChannelCategoryAdapter, videoItemSpacing)
        mMainView.apply {
            addItemDecoration(itemDecoration)
            addItemDecoration(decoration)
            adapter = videoChannelCategoryAdapter
        }

        // Observers are bound to the fragment rather than its view, and onDestroyView() removes each one
        // explicitly. A stream added here also needs a removal there.
        viewModel.apply {
            // Refresh indicator: a value of 1 turns it on, while null or any other value turns it
            // off.
            count.observe(this@VideoChannelCategoryFragment, Observer {
               onRefreshStatusChanged(it)
            })
            // Progress dialog: a value of 1 shows it, while null or any other value dismisses it.
            position.observe(this@VideoChannelCategoryFragment, Observer {
                onProgressStatusChanged(it)
            })
            // A null list shows the empty view and any non-null list replaces the adapter data.
            categories.observe(this@VideoChannelCategoryFragment, Observer {
                onCategoriesLoaded(it)
            })
            categoryEvent.observe(this@VideoChannelCategoryFragment, Observer {
                it?.let { replaceEmptyCategory(it) }
            })
            subcategoryEvent.observe(this@VideoChannelCategoryFragment, Observer {
                it?.let { updateSubcategory(it) }
            })
            ids.observe(this@VideoChannelCategoryFragment, Observer {
                it?.let { updateBookmarkIds(it) }
            })
            messageEvent.observe(this@VideoChannelCategoryFragment, Observer {
                it?.let { showToast(it) }
            })
            // Carries the RequestActionBean that showLoginDialog stores as pendingAction.
            channelEvent.observe(this@VideoChannelCategoryFragment, Observer {
                it?.let { showLoginDialog(it) }
            })
            errorEvent.observe(this@VideoChannelCategoryFragment, Observer {
                it?.let { showErrorDialog(it) }
            })
        }

        // The showcase appears only when the app supports channel bookmarks and it has not been
        // shown yet.
        if (EtAppController.hasCampaignApi(ProviderRegistry.appData)) {
            if (!ProviderRegistry.preference.getAppPreference().isShowcaseViewAddVideoChannel()) {
                ShowcaseHelper().showShowcase(activity, "key_showcase_view_add_video_channel")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The tab bar is shown again each time this fragment returns to the foreground.
        tabBar.show()
        // Every call reloads data, independent of onActionDone().
        viewModel.loadMore()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Mirrors the nine registrations in onViewCreated one for one.
        viewModel.apply {
            count.removeObservers(this@VideoChannelCategoryFragment)
            position.removeObservers(this@VideoChannelCategoryFragment)
            ids.removeObservers(this@VideoChannelCategoryFragment)
            categories.removeObservers(this@VideoChannelCategoryFragment)
            categoryEvent.removeObservers(this@VideoChannelCategoryFragment)
            subcategoryEvent.removeObservers(this@VideoChannelCategoryFragment)
            messageEvent.removeObservers(this@VideoChannelCategoryFragment)
            channelEvent.removeObservers(this@VideoChannelCategoryFragment)
            errorEvent.removeObservers(this@VideoChannelCategoryFragment)
        }

        // Dialogs are dismissed and dropped so that none outlives the view; showProgressDialog
        // recreates its dialog lazily.
        progressDialog?.dismiss()
        progressDialog = null
        alertDialog?.dismiss()
        alertDialog = null
        mMainView.removeItemDecoration(itemDecoration)
        // Cleared before release so that no adapter callback reaches this fragment after its view
        // is gone.
        videoChannelCategoryAdapter.actionListener = null
        videoChannelCategoryAdapter.release()
    }

    override fun onDestroy() {
        super.onDestroy()

        lifecycle.removeObserver(viewModel)
    }

    /**
     * ActionView callback: reloads through the same call that onResume makes.
     */
    override fun onActionDone() {
        viewModel.loadMore()
    }

    /**
     * Names the DMP page category with the channel string; context!! throws if the fragment is not
     * attached.
     */
    override fun setupDmpPage() {
        val context = context
        val page = DmpReqVo.Page.Category().apply {
            name = context!!.resources.getString(R.string.dmp_channel)
        }
        dmpPage.category = page
    }

    override fun sendScreenView() {
        setupDmpPage()
        // The logged name depends on launchType through getScreenName.
        Analytics2.logScreen(getScreenName())
    }

    /**
     * Delivered through the ids stream and handed on to the tracker and to any child fragment that
     * stores ids.
     */
    private fun updateBookmarkIds(ids: List<Long>) {
        // Ignored with no activity or the fragment is detached; selectedIds then keeps its previous
        // list.
        if (activity == null || isDetached) {
            return
        } else {
            selectedIds = ids
            categoryModel.setReadIds(ids, true)
            // Only direct children of this fragment are visited, and only those that implement
            // IdWriter receive the list.
            val fragments = childFragmentManager.fragments
            fragments?.forEach { fragment ->
                if (fragment is IdWriter) {
                    fragment.writeIds(2.toShort(), 1.toShort(), selectedIds)
                }
            }
        }
    }

    /**
     * Ignores both arguments and returns the latest list, which is empty before any update.
     */
    override fun readIds(idTypeMember: Short, idWriteType: Short): List<Long> = selectedIds

    /**
     * Ignored for a null item, a missing or finishing activity, or while the adapter is in
     * selection mode. Items with adapterDataType 70 open the subscription list and log an event;
     * any other item opens its subcategory.
     */
    override fun onSubscriptionClick(position: Int, item: SubcategoryBean?, isBookmarked: Boolean) {
        item ?: return
        val activity = activity ?: return
        if (activity.isFinishing || videoChannelCategoryAdapter.isSelectionMode) {
            return
        }
        if (item.adapterDataType == 70) {
            goToSubscriptionListActivity(activity)
            Analytics2.logEvent(getString(R.string.ga_video_follow_channel), null)
        } else {
            openSubcategory(item, isBookmarked)
        }
    }

    /**
     * Builds SubcategoryActivity extras that pass isBookmark as the show-online flag and the
     * current screen name for analytics, then starts that activity from the host activity.
     */
    private fun openSubcategory(subcategoryBean: SubcategoryBean, isBookmark : Boolean) {
        val title = subcategoryBean.label
        TextUtils.isEmpty(title)

        val activity = activity ?: return
        val extra = SubcategoryActivity.Builder.newBuilder()
                .setBean(subcategoryBean)
                .setShowOnline(isBookmark)
                .setGaNames(getScreenName(), "")
                .setActionBackToPrevious(true)
                .build()
        val intent = Intent(activity, SubcategoryActivity::class.java)
        intent.putExtras(extra)
        activity.startActivity(intent)

    }

    /**
     * Needs viewModel.subcategories to hold a value; before that list is loaded, nothing is
     * started and an error is logged.
     */
    private fun goToSubscriptionListActivity(activity: Activity) {
        val intent = Intent(activity, SubscriptionActivity::class.java)
        val subcategories = viewModel.subcategories.value
        val analyticsName = getString(R.string.ga_tv_wall)
        if (subcategories != null) {
            val extras = SubscriptionActivity.Builder.createArgs(subcategories)
                    .withGaNames(analyticsName, "")
                    .withBackToPrevious(true)
                    .build()
            intent.putExtras(extras)

            activity.startActivity(intent)
        } else {
            Logger.logError(logTag, "[goToSubscriptionListActivity]: subcategory list is null!")
        }
    }

    /**
     * position indexes the item's own videos, not the adapter list. Taps are ignored in selection
     * mode. The analytics name appends the item label, so the screen name "A/B" and the label
     * "News" give "A/B/News".
     */
    override fun onVideoClick(item: VideoChannelCategoryBean?, position: Int) {
        item ?: return
        if (videoChannelCategoryAdapter.isSelectionMode) {
            return
        }
        val activity = activity ?: return
        // videos must be non-null and position must lie inside it, or this throws.
        val videoBean = item.videos.elementAt(position)
        val analyticsNameShort = getScreenName() + "/" + item.label

        ActivityLauncher.playVideoList(activity, null, videoBean.id, position, videoBean.title, item.channel, analyticsNameShort)
    }

    /**
     * Opens SeeAllActivity with the label as its title, the item URL as its data and the item's
     * show-online flag, then logs a browse-all event with the label.
     */
    override fun onCategoryClick(item: VideoChannelCategoryBean?) {
        item ?: return
        val activity = activity
        if (activity == null) {
            return
        } else {
            val analyticsName = item.label
            val analyticsNameShort = getScreenName() + "/" + analyticsName
            val intent = Intent(activity, SeeAllActivity::class.java)
            val extras = SeeAllActivity.Builder.create()
                    .setTitle(analyticsName)
                    .setDataString(item.url)
                    .setShowOnline(item.isShowOnLine)
                    .setGaScreen(analyticsNameShort, "")
                    .build()
            intent.putExtras(extras)

            activity.startActivity(intent)
            Analytics2.logEvent(getString(R.string.ga_video_browse_all), item.label)
        }
    }

    /**
     * Always opens the full subscription list, whatever item was tapped.
     */
    override fun onSingleSubscriptionClick(item: SubcategoryBean?) {
        item ?: return
        val activity = activity ?: return
        goToSubscriptionListActivity(activity)
        Analytics2.logEvent(getString(R.string.ga_video_follow_channel), null)
    }

    /**
     * necessaryLogin acts as the follow flag: true selects the channel and false deselects it.
     * When logged out, the request is wrapped as code 4111 for follow or 4112 for unfollow, and
     * the login dialog is shown instead. The analytics event is logged in both cases. The method
     * returns false on every path, and a null item or channel logs nothing.
     */
    override fun onFollowToggle(necessaryLogin: Boolean, item: VideoChannelCategoryBean?): Boolean {
        item ?: return false
        val pendingAction: RequestActionBean
        val subcategory = item.channel
        if (subcategory == null) {
            return false
        } else {
            if (memberXService.isLoggedIn) {
                if (necessaryLogin) {
                    viewModel.selectSubcategory(subcategory)
                } else {
                    viewModel.deselectSubcategory(subcategory)
                }
            } else {
                pendingAction = if (necessaryLogin) {
                    RequestActionBean(4111, subcategory)
                } else {
                    RequestActionBean(4112, subcategory)
                }
                showLoginDialog(pendingAction)
            }
            var itemAnalyticsName = getString(R.string.ga_video_channel_list)
            itemAnalyticsName += "/" + subcategory.title
            if (necessaryLogin) {
                Analytics2.logEvent(getString(R.string.ga_action_video_bookmark), itemAnalyticsName)
            } else {
                Analytics2.logEvent(getString(R.string.ga_action_video_bookmark_cancel), itemAnalyticsName)
            }
            return false
        }
    }

    override fun onChannelClick(category: SubcategoryBean?, isBookmarked: Boolean) {
        category ?: return
        // Only acts while the fragment is resumed, so taps that arrive during a transition are
        // dropped.
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            openSubcategory(category, isBookmarked)
        }
    }

    private fun onRefreshStatusChanged(pair: Int?) {
        if (pair == null) {
            setRefreshing(false)
            return
        }
        if (pair == 1) {
            setRefreshing(true)
        } else {
            setRefreshing(false)
        }
    }

    private fun onProgressStatusChanged(pair: Int?) {
        if (pair == null) {
            showProgressDialog(false)
            return
        }
        if (pair == 1) {
            showProgressDialog(true)
        } else {
            showProgressDialog(false)
        }
    }

    /**
     * Builds the dialog even when it is only asked to hide, so the first call always leaves a
     * non-null instance.
     */
    private fun showProgressDialog(isProgress: Boolean) {
        if (progressDialog == null) {
            initProgressDialog()
        }
        if (isProgress) {
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    private fun initProgressDialog() {
        // Not cancelable, so the dialog stays until the position stream sends a value other than
        // 1.
        progressDialog = ProgressDialog(activity, R.style.EtAlertDialogTheme)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setMessage(getString(R.string.progress_loading2))
    }

    /**
     * On null the adapter keeps its previous data behind the empty view; an empty but non-null
     * list is swapped in as it is.
     */
    private fun onCategoriesLoaded(result: List<VideoChannelCategoryBean>?) {
        if (result == null) {
            showEmptyView(true)
            return
        }
        showEmptyView(false)
        videoChannelCategoryAdapter.swapData(result)
    }

    /**
     * Replaces only the first item, and only when its type is 3; an empty list or any other first
     * item leaves the data unchanged.
     */
    private fun replaceEmptyCategory(category: VideoChannelCategoryBean) {
        val dataCount = videoChannelCategoryAdapter.getItems()?.size ?: 0
        if (dataCount > 0) {
            val dataList = videoChannelCategoryAdapter.getItems()
            if (dataList[0].type == 3) {
                videoChannelCategoryAdapter.getItems()[0] = category
                videoChannelCategoryAdapter.notifyItemChanged(0)
            }
        }
    }

    /**
     * Finds the first item whose channel id matches, swaps in the new channel, and notifies with
     * payload 1 so the adapter can bind just that change. It then asks the view model to retry and
     * stops at that first match.
     */
    private fun updateSubcategory(category: SubcategoryBean) {
        val dataCount = videoChannelCategoryAdapter.getItems()?.size ?: 0
        for (i in 0 until dataCount) {
            val data = videoChannelCategoryAdapter.getItems()
            val subcategory = data[i].channel
            if (subcategory?.id == category.id) {
                videoChannelCategoryAdapter.getItems()[i].channel = category
                videoChannelCategoryAdapter.notifyItemChanged(i, 1)
                viewModel.retry()
                break
            }
        }
    }

    /**
     * Returns "" without a context. Otherwise launchType 3 selects the deep-link name and any
     * other value the TV wall name, then "/" and the channel string are appended, giving the form
     * "Wall/Channel".
     */
    private fun getScreenName(): String {
        var analyticsName: String

        val context = context
        if (context == null) {
            return ""
        } else {
            analyticsName =

                    if (launchType == 3) {
                        context.resources.getString(R.string.ga_screen_member_deep_link)
                    }
                    else {
                        context.resources.getString(R.string.ga_tv_wall)
                    }
            analyticsName += "/" + getString(R.string.ga_channel)
        }

        return analyticsName
    }

    /**
     * Cancelling the previous toast first keeps only the newest message on screen.
     */
    private fun showToast(message: String) {
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * pendingAction is stored before the dialog appears so the login result can apply it; the
     * dialog gets its request code, or 0 when the action is null.
     */
    private fun showLoginDialog(pendingAction: RequestActionBean?) {
        this.pendingAction = pendingAction
        alertDialog?.dismiss()
        alertDialog = LoginPromptDialog().createDialogForFragment(this, pendingAction?.reqCode ?: 0)
        alertDialog?.show()
    }

    private fun showErrorDialog(errorMessage: String) {
        alertDialog?.dismiss()
        // context!! throws if an error arrives while the fragment is detached.
        alertDialog = ErrorDialogBuilder(errorMessage).createDialog(context!!)
        alertDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The helper returns true when it takes the request code; only codes it does not take
        // reach the base class.
        if (!bookmarkRequestHelper.handleLoginResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * Used as the factory tag and in error logging.
         */
        private val logTag = VideoChannelCategoryFragment::class.java.simpleName
    }
}
