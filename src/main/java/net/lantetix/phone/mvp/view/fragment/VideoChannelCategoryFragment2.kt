/*
 * Shows a vertical list of video channel categories for an event and lets the user open videos,
 * categories and subcategories or bookmark a subcategory. onCreate obtains the view model through
 * a factory fed with the fragment arguments, plus a login result handler and a page-view reporter.
 * onViewCreated builds the RecyclerView and routes each LiveData stream of the view model to one
 * UI update, while adapter callbacks either launch activities or ask the view model to select or
 * deselect a subcategory. When the user is not logged in, the requested bookmark change is parked
 * in pendingResult and a login prompt opens. onActivityResult then hands the result to
 * LoginResultHandler, whose listener replays that change.
 */
package net.lantetix.phone.mvp.view.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.database.IdReader
import net.lantetix.phone.database.IdWriter
import net.lantetix.phone.helper.LoginResultHandler
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.widget.bar.ToolbarController
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.UserDialogs.LoginPromptDialog
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoChannelCategoryBean
import net.lantetix.phone.mvp.model.ReadStatusTracker
import net.lantetix.phone.mvp.model.api.ActionReporter
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.SeeAllActivity
import net.lantetix.phone.mvp.view.activity.SubcategoryActivity
import net.lantetix.phone.mvp.view.adapter.VideoChannelCategoryAdapter
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.IVideoChannelCategoryViewModel
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.VideoChannelCategoryViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.widget.divider.SpacingDecoration
import net.lantetix.phone.widget.bar.ComponentProvider
import net.lantetix.phone.widget.bar.EventViewModelProvider

/**
 * Acts as IdReader by returning the last id list pushed by the view model, and receives every
 * adapter click as OnCategoryActionListener.
 */
@Suppress("USELESS_CAST")
class VideoChannelCategoryFragment2: BaseFragment(), IdReader, VideoChannelCategoryAdapter.OnCategoryActionListener {

    private lateinit var eventMainViewModel: IEventMainViewModel
    private lateinit var viewModel: IVideoChannelCategoryViewModel
    /**
     * Reporter used only by sendHitPv; it is built in onCreate with this class's TAG.
     */
    private lateinit var hitPvApiModel: ActionReporter
    private lateinit var videoChannelCategoryAdapter: VideoChannelCategoryAdapter
    private lateinit var itemDecoration: SpacingDecoration
    /**
     * Turns a login activity result back into a follow or unfollow callback, which replays
     * pendingResult.
     */
    private lateinit var bookmarkRequestHelper: LoginResultHandler
    private lateinit var memberXService: IEtMemberX

    private var toast: Toast? = null
    private var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null
    /**
     * The bookmark request waiting for login; showErrorDialog sets it and the login listener
     * clears it.
     */
    private var pendingResult: RequestActionBean? = null
    /**
     * Latest ids from viewModel.ids; readIds returns this list whatever scopes it is asked for.
     */
    private var categoryIds: List<Long> = listOf()
    /**
     * The same instance is handed to the adapter as readStatusTracker, so ids marked here change
     * how rows render.
     */
    private var selectionModel: ReadStatusTracker = ReadStatusTracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every lateinit field is assigned inside this block, so the fragment must be attached to
        // an activity when onCreate runs, or later access throws
        // UninitializedPropertyAccessException.
        activity?.let { hostActivity ->
            memberXService = ProviderRegistry.memberX
            bookmarkRequestHelper = LoginResultHandler().apply {
                setListener(object: LoginResultHandler.LoginResultListener() {
                    override fun onSubcategoryFollowRequested(follow: Boolean) {
                        // Set by showErrorDialog before the login prompt opens; replays the
                        // bookmark change the user asked for, choosing select or deselect from
                        // follow.
                        pendingResult?.let {
                            val bean = it.data as SubcategoryBean
                            if (follow) {
                                viewModel.selectSubcategory(bean)
                            } else {
                                viewModel.deselectSubcategory(bean)
                            }
                        }
                        // Cleared even when nothing was pending, so a second callback cannot
                        // replay an old request.
                        pendingResult = null
                    }
                })
            }

            // Falls back to an empty Bundle so the factory always receives arguments.
            val args = arguments ?: Bundle()
            // The host activity must implement EventViewModelProvider, otherwise this cast throws
            // ClassCastException.
            eventMainViewModel = (activity as EventViewModelProvider).getViewModel()
            val application = hostActivity.application
            // The simple class name is passed to the factory as its category argument.
            val category = javaClass.simpleName
            viewModel = ViewModelProviders.of(this, BundleViewModelFactory(application, args, category))
                    .get(VideoChannelCategoryViewModel::class.java) as IVideoChannelCategoryViewModel
            lifecycle.addObserver(viewModel)

            val api = ProviderRegistry.retrofitApi
            val apiConfig = ProviderRegistry.appData
            hitPvApiModel = HitApiClient(TAG, api, apiConfig)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_channel_grid, container, false)
        setupViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundResource(R.color.common_w1)
        // getDimension returns the dimension converted to pixels as a float, which the decoration
        // uses for spacing between rows.
        val spacing = resources.getDimension(R.dimen.list_item_spacing)
        itemDecoration = SpacingDecoration()
        itemDecoration.setSpacing(spacing)
        itemDecoration.setDivider(ContextCompat.getColor(view.context, R.color.item_divider))
        with(mMainView) {
            layoutManager = LinearLayoutManager(view.context)
            // Images are loaded through a loader tied to this fragment; the fragment itself
            // becomes the click listener.
            videoChannelCategoryAdapter = VideoChannelCategoryAdapter(ImageLoader.forFragment(this@VideoChannelCategoryFragment2)).apply {
                actionListener = this@VideoChannelCategoryFragment2
                readStatusTracker = this@VideoChannelCategoryFragment2.selectionModel
            }
            addItemDecoration(itemDecoration)
            adapter = videoChannelCategoryAdapter
        }

        // A count of 1 shows the refresh indicator; null counts as 0, and any other value hides
        // it.
        viewModel.count.observe(this, Observer { applyLoadingState(it) })

        // Position values drive the blocking progress dialog; see forwardProgressState.
        viewModel.position.observe(this, Observer { forwardProgressState(it) })

        // Each new category list replaces the adapter data, after which onDataLoaded is signalled.
        viewModel.selectedCategories.observe(this, Observer<List<VideoChannelCategoryBean>> {
            updateCategoryList(it)
            onDataLoaded()
        })

        // A single changed subcategory patches only the row that shows it, without reloading the
        // list.
        viewModel.subcategoryEvent.observe(this, Observer {
            it?.let {
                updateSubcategory(it)
            }
        })

        viewModel.ids.observe(this, Observer {
            it?.let {
                updateCategoryIds(it)
            }
        })

        viewModel.messageEvent.observe(this, Observer { message ->
            if (message != null) showToast(message)
        })

        // A channel event means the action needs a login, so the login prompt is shown.
        viewModel.channelEvent.observe(this, Observer { requestAction ->
            if (requestAction != null) {
                showErrorDialog(requestAction)
            }
        })

        viewModel.errorEvent.observe(this, Observer { message ->
            if (message != null) showInfoDialog(message)
        })
    }

    override fun onResume() {
        super.onResume()
        // The view model refresh runs on every resume and again in onActionDone.
        viewModel.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These observers are registered with the fragment as owner, not with its view, so without
        // this removal a recreated view would add a second set and every value would be handled
        // twice.
        viewModel.count.removeObservers(this)
        viewModel.position.removeObservers(this)
        viewModel.ids.removeObservers(this)
        viewModel.selectedCategories.removeObservers(this)
        viewModel.subcategoryEvent.removeObservers(this)
        viewModel.messageEvent.removeObservers(this)
        viewModel.channelEvent.removeObservers(this)
        viewModel.errorEvent.removeObservers(this)

        // Detaches the listener and releases the adapter so the destroyed view holds no reference
        // back to this fragment.
        itemDecoration.setSpacingProvider(null)
        videoChannelCategoryAdapter.actionListener = null
        videoChannelCategoryAdapter.release()
        // Dismissing the dialog here keeps it from outliving the view it was shown over.
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onStart() {
        super.onStart()
        // The view model follows the lifecycle only between onStart and onStop.
        lifecycle.addObserver(viewModel)
    }

    override fun onStop() {
        super.onStop()
        lifecycle.removeObserver(viewModel)
    }

    override fun onActionDone() {
        viewModel.refresh()
    }

    private fun updateCategoryIds(categoryIds: List<Long>) {
        // Skip when the fragment has no activity or is being removed.
        if(activity == null || isRemoving) return

        // Stored before notifying, so readIds already returns the new list while children are
        // written.
        this.categoryIds = categoryIds
        selectionModel.setReadIds(categoryIds, true)
        // The fragments list is treated as possibly null, and a null list ends the call early.
        val fragments = childFragmentManager.fragments ?: return
        fragments.forEach {
            // Only child fragments that implement IdWriter receive the ids; all others are
            // skipped.
            if (it !is IdWriter) {
                return@forEach
            }
            it.writeIds(2, 1, this.categoryIds)
        }
    }

    override fun readIds(oldScope: Short, newScope: Short): List<Long> {
        return categoryIds
    }

    private fun openSubcategory(bean: SubcategoryBean, updateTitle: Boolean) {
        TextUtils.isEmpty(bean.label)
        // Does nothing if the fragment is detached.
        val host = activity ?: return
        val event = eventMainViewModel.eventInfo.value
        val title = viewModel.title

        // Tracking id made of menu type, event title and page title; for example "P", "E" and "T"
        // give "P/E/T", and a missing event gives "P/null/T" because a null String is appended as
        // the text null.
        val trackingId: String = StringBuilder().apply {
            append(getString(R.string.ga_menu_type_p))
            append('/')
            append(event?.title)
            append('/')
            append(title)
        }.toString()

        // Start SubcategoryActivity
        val extras = SubcategoryActivity.Builder.newBuilder()
                .setBean(bean)
                .setShowOnline(updateTitle)
                .setActionBackToPrevious(true)
                .setGaNames(trackingId, "")
                .build()
        val intent = Intent(host, SubcategoryActivity::class.java).also {
            it.putExtras(extras)
        }
        host.startActivity(intent)
    }

    override fun onVideoClick(category: VideoChannelCategoryBean?, position: Int) {
        category ?: return
        // Clicks are ignored while the adapter is in selection mode or the fragment is detached.
        if(!videoChannelCategoryAdapter.isSelectionMode && activity != null) {
            // position must be a valid index into category.videos, or the copy's lookup throws
            // IndexOutOfBoundsException.
            val video = ArrayList(category.videos)[position]
            val event = eventMainViewModel.eventInfo.value
            val title = viewModel.title
            val trackingId = StringBuilder().apply {
                append(getString(R.string.ga_menu_type_p)).append('/')
                append(event?.title).append('/')
                append(title).append('/')
                append(category.channel?.title)
            }.toString()
            // Starts playback of the clicked video and passes its channel and the four-part
            // tracking id.
            ActivityLauncher.playVideoList(activity, null, video.id, position, video.title, category.channel, trackingId)
        }
    }

    override fun onCategoryClick(bean: VideoChannelCategoryBean?) {
        bean ?: return
        val host = activity ?: return
        // Opens the full list for the category, passing its label, online flag and url.
        val extras = SeeAllActivity.Builder.create()
                .setTitle(bean.label)
                .setShowOnline(bean.isShowOnLine)
                .setDataString(bean.url)
                .build()
        val intent = Intent(host, SeeAllActivity::class.java).also {
            it.putExtras(extras)
        }
        host.startActivity(intent)
    }

    override fun onFollowToggle(newStatus: Boolean, bean: VideoChannelCategoryBean?): Boolean {
        bean ?: return false
        val subcategory = bean.channel ?: return false
        // Logged-in users change the bookmark at once; other users get a login prompt whose
        // request code is chosen by newStatus and that keeps the subcategory for replay.
        if (memberXService.isLoggedIn) {
            if (newStatus) {
                viewModel.selectSubcategory(subcategory)
            } else {
                viewModel.deselectSubcategory(subcategory)
            }
        } else {
            val action = if (newStatus) {
                4111
            } else {
                4112
            }
            showErrorDialog(RequestActionBean(action, subcategory))
        }

        val event = eventMainViewModel.eventInfo.value
        // No separator is appended between event title and list label; for example "P", "E", "L"
        // and subcategory "S" give "P/EL/S".
        val trackingId = StringBuilder().apply {
            append(getString(R.string.ga_menu_type_p)).append('/')
            append(event?.title)
            append(getString(R.string.ga_video_channel_list)).append('/')
            append(subcategory.title)
        }.toString()

        // The analytics event is logged whether or not the bookmark change was applied
        // immediately.
        if (newStatus) {
            Analytics2.logEvent(getString(R.string.ga_action_video_bookmark), trackingId)
        } else {
            Analytics2.logEvent(getString(R.string.ga_action_video_bookmark_cancel), trackingId)
        }
        // Returns false on every path, including the null-input returns above.
        return false
    }

    override fun onChannelClick(bean: SubcategoryBean?, isBookmarked: Boolean) {
        bean ?: return
        // Opens the subcategory only while resumed, so clicks delivered after pausing start no
        // activity.
        if(lifecycle.currentState == Lifecycle.State.RESUMED) openSubcategory(bean, isBookmarked)
    }

    override fun onSingleSubscriptionClick(bean: SubcategoryBean?) {
        bean ?: return
        // Not used here
    }

    override fun onSubscriptionClick(action: Int, bean: SubcategoryBean?, newState: Boolean) {
        bean ?: return
        // Not used here
    }

    private fun applyLoadingState(state: Int?) {
        setRefreshing((state ?: 0) == 1)
    }

    private fun forwardProgressState(state: Int?) {
        // A null state hands setRefreshing(false) to a DirectBlockRunner; a non-null state shows
        // the dialog only for 1, hides it otherwise, and hands the block to a NoopBlockRunner.
        val result: BlockRunner = if (state == null) {
            DirectBlockRunner()
        } else {
            setProgressVisible(state == 1)
            NoopBlockRunner()
        }
        result.run {
            setRefreshing(false)
        }
    }

    private fun setProgressVisible(isVisible: Boolean) {
        // The dialog is created lazily on first use and reused afterwards until onDestroyView
        // clears it.
        if (progressDialog == null) {
            createProgressDialog()
        }
        if (isVisible) {
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    private fun createProgressDialog() {
        progressDialog = ProgressDialog(activity, R.style.EtAlertDialogTheme).also {
            // Not cancelable, so the user cannot dismiss it while loading.
            it.setCancelable(false)
            it.setMessage(getString(R.string.progress_loading2))
        }
    }

    private fun updateCategoryList(categoryBeanList: List<VideoChannelCategoryBean>?) {
        videoChannelCategoryAdapter.swapData(categoryBeanList)
        // With no rows, nested scrolling is turned off, the empty view is shown and the host's
        // progress component, if the host provides one, gets state (true, true).
        if(videoChannelCategoryAdapter.itemCount <= 0) {
            (activity as? ComponentProvider)?.progress?.setState(true, true)
            with(mMainView) {
                isNestedScrollingEnabled = false
            }
            showEmptyView(true)
        } else {
            with(mMainView) {
                isNestedScrollingEnabled = true
            }
            showEmptyView(false)
        }
    }

    private fun updateSubcategory(bean: SubcategoryBean) {
        // Replaces the channel of the first row whose channel id matches, then stops, so at most
        // one row is updated.
        val beans = videoChannelCategoryAdapter.getItems() ?: return
        for (i in 0 until beans.size) {
            val subcategory = beans[i].channel
            if (subcategory != null && subcategory.id == bean.id) {
                beans[i].channel = bean
                // The payload 1 lets the adapter rebind that row partially instead of fully.
                videoChannelCategoryAdapter.notifyItemChanged(i, 1)
                return
            }
        }
    }

    override fun sendScreenView() {
        // No screen view is logged until event info exists.
        val event = eventMainViewModel.eventInfo.value ?: return
        val title = viewModel.title
        // For example "P", event "E", title "T" and list label "L" give "P/E/TL".
        Analytics2.logScreen(getString(R.string.ga_menu_type_p) + "/" + event.title + "/" + title
                + getString(R.string.ga_list))
    }

    override fun sendHitPv() {
        hitPvApiModel.startSession()
    }

    override fun onDataReady() {
    }

    private fun showInfoDialog(message: String) {
        // Any dialog already on screen is dismissed first, so only one alert is visible; context!!
        // throws if the fragment is detached.
        alertDialog?.dismiss()
        alertDialog = ErrorDialogBuilder(message).createDialog(context!!)
        alertDialog?.show()
    }

    private fun showErrorDialog(requestAction: RequestActionBean?) {
        // Kept so the LoginResultHandler listener in onCreate can apply the bookmark change once
        // the prompt's result arrives.
        pendingResult = requestAction
        alertDialog?.dismiss()
        alertDialog = LoginPromptDialog()
                .createDialogForFragment(
                        this@VideoChannelCategoryFragment2,
                        requestAction?.reqCode ?: 0)
        alertDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The handler consumes results whose request code it recognizes; all others go to the
        // superclass.
        if (bookmarkRequestHelper.handleLoginResult(requestCode)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showToast(message: String) {
        // Cancels the previous toast so a new message replaces it instead of queuing behind it.
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT).also {
            it.show()
        }
    }

    companion object {
        private val TAG = VideoChannelCategoryFragment2::class.java.simpleName
    }
}
