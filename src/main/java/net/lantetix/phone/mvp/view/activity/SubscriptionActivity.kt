/*
 * Lists subscription subcategories in a RecyclerView and lets the user open one or follow or
 * unfollow it. A SubscriptionListViewModel is built from the launch intent's extras. It supplies
 * the list and one-off events through LiveData that onCreate observes, and those observers drive
 * the adapter, a loading dialog, toasts, row refreshes and dialogs. When the user is logged in, a
 * follow toggle goes straight to the ViewModel. Otherwise the request is parked in pendingItem, a
 * login prompt is shown, and the LoginResultHandler listener later replays it against the
 * ViewModel. The nested Builder produces the extras Bundle that this screen reads.
 */
package net.lantetix.phone.mvp.view.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import kotlinx.android.synthetic.main.main_scrollable_toolbar.*
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.LoginResultHandler
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.modules.ErrorDialogBuilder
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.modules.UserDialogs.LoginPromptDialog
import net.lantetix.phone.mvp.data.bean.RequestActionBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.adapter.SubscriptionAdapter
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.ISubscriptionListViewModel
import net.lantetix.phone.mvp.viewmodel.impl.SubscriptionListViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.widget.divider.SpacingDecoration

/**
 * A list page shows a list of subscription subcategories ([SubcategoryBean]),
 * subclass of the [MainPageActivity] class.
 */
class SubscriptionActivity : MainPageActivity() {

    // data bindings
    private lateinit var adapter: SubscriptionAdapter
    /**
     * Only its isLoggedIn flag is read, to choose between changing a follow right away and asking
     * the user to log in first.
     */
    private lateinit var memberXService: IEtMemberX

    // ViewModel
    private lateinit var viewModel: ISubscriptionListViewModel

    // remote control handler
    private lateinit var bookmarkRequestHelper: LoginResultHandler

    /**
     * Set once the screen view has been logged, so that later list emissions do not log it again.
     */
    private var screenTracked = false
    /**
     * Holds the last toast so that a new message can cancel it instead of queuing behind it.
     */
    private var toast: Toast? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * The login prompt and the error dialog share this one slot, so showing either one dismisses
     * whichever is currently open.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Data container for recording the current operation (when the user is prompted to login).
     */
    private var pendingItem: RequestActionBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_scrollable_toolbar)

        memberXService = ProviderRegistry.memberX

        bookmarkRequestHelper = LoginResultHandler()
        // This callback reads pendingItem and then clears it. Each parked follow request is
        // therefore replayed at most once, and a callback with nothing parked does nothing.
        bookmarkRequestHelper.setListener(object : LoginResultHandler.LoginResultListener() {
            override fun onSubcategoryFollowRequested(follow: Boolean) {
                pendingItem?.let {
                    // The cast requires the parked bean's data to be a SubcategoryBean;
                    // showBookmarkDialog stores beans whose data is one.
                    val bean = it.data as SubcategoryBean
                    if (follow) {
                        viewModel.selectSubcategory(bean)
                    } else {
                        viewModel.deselectSubcategory(bean)
                    }
                }
                pendingItem = null
            }
        })

        // init toolbar
        setupToolbar()
        header.setDisplayHomeAsUpEnabled(true)
        header.setTitle(resources.getString(R.string.subscription_all))

        // ViewModel data bindings
        val args = intent.extras
        // The factory gets the application, the launch extras (which may hold the Builder's keys)
        // and this class's simple name, so the ViewModel is created from the same arguments the
        // caller packed.
        val factory = BundleViewModelFactory(application, args, javaClass.simpleName)
        viewModel = ViewModelProviders
                .of(this, factory)
                .get(SubscriptionListViewModel::class.java)

        val imageLoader = ImageLoader.forActivity(this)
        adapter = SubscriptionAdapter(imageLoader)

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.setListener(object : SubscriptionAdapter.SubscriptionListener {
            override fun onSubcategoryClick(bean: SubcategoryBean) {
                // The subcategory screen gets this screen's GA name as its own screen name, with
                // an empty label.
                val args = SubcategoryActivity.Builder.newBuilder()
                        .setBean(bean)
                        .setGaNames(buildGaScreenName(), "")
                        .setActionBackToPrevious(true)
                        .build()
                val intent = Intent(this@SubscriptionActivity, SubcategoryActivity::class.java)
                intent.putExtras(args)
                startActivity(intent)
            }

            override fun onFollowChanged(bean: SubcategoryBean, newValue: Boolean): Boolean {
                // The adapter's toggle never changes the follow state by itself; the ViewModel
                // call below, or the login path, does.
                if (memberXService.isLoggedIn) {
                    if (newValue) {
                        viewModel.selectSubcategory(bean)
                    } else {
                        viewModel.deselectSubcategory(bean)
                    }
                } else {
                    // When logged out, the bean is wrapped with request code 4111 to follow or
                    // 4112 to unfollow. showBookmarkDialog parks it and passes the code to the
                    // login prompt.
                    val control = if (newValue) RequestActionBean(4111, bean) else RequestActionBean(4112, bean)
                    control.showBookmarkDialog()
                }

                // track and return false
                var gaLabel = getString(R.string.ga_video_all_channels) + "/" + bean.title
                if (newValue) {
                    Analytics2.logEvent(getString(R.string.ga_action_video_bookmark), gaLabel)
                } else {
                    Analytics2.logEvent(getString(R.string.ga_action_video_bookmark_cancel), gaLabel)
                }
                return false
            }
        })

        val divider = SpacingDecoration().apply {
            setBottomSpacing(
                    resources.getDimensionPixelSize(R.dimen.list_item_spacing))
            setDivider(ContextCompat.getColor(this@SubscriptionActivity, R.color.item_divider))
        }

        recycler_view.addItemDecoration(divider)

        // Each list emission, including a null one, replaces the adapter data, then tries the
        // one-time screen tracking.
        viewModel.subcategories.observe(this, object : Observer<List<SubcategoryBean>> {
            override fun onChanged(data: List<SubcategoryBean>?) {
                updateAdapterData(data)
                trackScreenIfReady()
            }
        })

        // A count of 1 shows the loading dialog; see applyLoadingState.
        viewModel.countEvent.observe(this, object : Observer<Int> {
            override fun onChanged(data: Int?) {
                data?.applyLoadingState()
            }
        })

        viewModel.subcategoryEvent.observe(this, object : Observer<SubcategoryBean> {
            override fun onChanged(data: SubcategoryBean?) {
                data?.scrollToSubcategoryPosition()
            }
        })

        viewModel.messageEvent.observe(this, object : Observer<String> {
            override fun onChanged(data: String?) {
                data?.showToast()
            }
        })

        // bookmark layer
        viewModel.channelEvent.observe(this, object : Observer<RequestActionBean> {
            override fun onChanged(data: RequestActionBean?) {
                data?.showBookmarkDialog()
            }
        })
        viewModel.errorEvent.observe(this, object : Observer<String> {
            override fun onChanged(data: String?) {
                data?.showMessageDialog()
            }
        })
        // Registers the ViewModel for this activity's lifecycle events; onDestroy removes it
        // again.
        lifecycle.addObserver(viewModel)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses any open dialog so that none remains attached to the window of a destroyed
        // activity.
        progressDialog?.dismiss()
        alertDialog?.dismiss()

        // Clears the listener before release so that the adapter holds no reference back to this
        // activity.
        adapter.setListener(null)
        adapter.release()

        viewModel.subcategories.removeObservers(this)
        viewModel.channelEvent.removeObservers(this)
        viewModel.messageEvent.removeObservers(this)
        viewModel.errorEvent.removeObservers(this)
        viewModel.subcategoryEvent.removeObservers(this)
        lifecycle.removeObserver(viewModel)
    }

    /**
     * After every list emission the `progress` view is re-enabled, whatever the list holds.
     */
    private fun updateAdapterData(data: List<SubcategoryBean>?) {
        adapter.swapData(data)
        progress.setEnabled(true)
    }

    /**
     * Finds the first adapter item whose id equals this bean's id and asks the adapter to rebind
     * just that row; it does not scroll. For example, with item ids [5, 9, 12] and a bean with id
     * 9, row 1 is refreshed. An empty or null item list refreshes nothing.
     */
    private fun SubcategoryBean.scrollToSubcategoryPosition() {
        val channels = adapter.items
        val size = channels?.size ?: 0
        for (i in 0 until size) {
            if (channels!![i].id == id) {
                adapter.notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * The screen is logged at most once per activity instance, and only when there is content to
     * show.
     */
    private fun trackScreenIfReady() {
        if (screenTracked) {
            // already tracked
            return
        }
        // An empty first emission leaves screenTracked false, so the screen is logged on the first
        // later emission that brings items.
        if (adapter.itemCount > 0) {
            Analytics2.logScreen(buildGaScreenName())
            screenTracked = true
        }
    }

    /**
     * A value of 1 shows the progress dialog and selects NoopBlockRunner. Any other value selects
     * DirectBlockRunner. A null receiver selects NoopBlockRunner without showing anything. The
     * chosen runner is then handed the block that hides the dialog.
     */
    private fun Int?.applyLoadingState() {
        val runner: BlockRunner = if (this == null) {
            NoopBlockRunner()
        } else {
            if (this == 1) {
                showProgress(true)
                NoopBlockRunner()
            } else {
                DirectBlockRunner()
            }
        }
        runner.run {
            showProgress(false)
        }
    }

    private fun showProgress(show: Boolean) {
        // The dialog is created lazily on first use and then reused for every later show or hide.
        if (progressDialog == null) {
            createProgressDialog()
        }

        if (show) {
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    private fun createProgressDialog() {
        // The dialog cannot be cancelled, so only a later showProgress(false) closes it.
        progressDialog = ProgressDialog(this, R.style.EtAlertDialogTheme)
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(getString(R.string.progress_loading2))
    }

    private fun String.showToast() {
        // Cancels the previous toast first, so that only the newest message stays on screen.
        toast?.cancel()
        toast = Toast.makeText(this@SubscriptionActivity, this, Toast.LENGTH_SHORT)
        toast?.show()
    }

    /**
     * Bookmark layer
     */

    private fun RequestActionBean?.showBookmarkDialog() {
        // Remembers the request so that the LoginResultHandler callback can replay it after login.
        // A null receiver clears the parked request and opens the prompt with request code 0.
        pendingItem = this
        alertDialog?.dismiss()
        alertDialog = LoginPromptDialog().createDialogForResult(this@SubscriptionActivity, this?.reqCode ?: 0)
        alertDialog?.show()
    }

    private fun String.showMessageDialog() {
        // Replaces any open login prompt or earlier error with a dialog built from this message.
        alertDialog?.dismiss()
        alertDialog = ErrorDialogBuilder(this).createDialog(this@SubscriptionActivity)
        alertDialog?.show()
    }

    private fun buildGaScreenName(): String {
        // Reads the screen name that Builder.withGaNames stores under the same key.
        val screen = intent.extras.getString("net.lantetix.ETStarCN.GaScreenName")
        val title = resources.getString(R.string.subscription_all)
        // Joins the caller's screen name and the localized title with a slash. For example, a
        // screen name "Home" gives "Home/" followed by the subscription_all string. A missing
        // extra is formatted as "null".
        return String.format("%s/%s", screen, title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result codes go to the login handler first; the superclass sees only those the handler
        // reports as not handled.
        if (!bookmarkRequestHelper.handleLoginResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A simple builder to ease constructing Intent bundle for [SubscriptionActivity].
     */
    class Builder private constructor(private val bundle: Bundle) {

        companion object {

            /**
             * The list is copied into an ArrayList and stored as parcelables under the DataList
             * key.
             */
            fun createArgs(data: List<SubcategoryBean>): Builder {
                val bundle = Bundle()
                bundle.putParcelableArrayList("net.lantetix.ETStarCN.DataList", ArrayList(data))
                return Builder(bundle)
            }
        }

        /* optional parameters */

        fun withGaNames(screen: String, label: String): Builder {
            // The screen name stored here is read by buildGaScreenName; the label is stored for
            // readers of the bundle.
            bundle.putString("net.lantetix.ETStarCN.GaScreenName", screen)
            bundle.putString("net.lantetix.ETStarCN.GaLabel", label)
            return this
        }

        /**
         * This value indicates whether the back action returns to the previous activity.
         */
        fun withBackToPrevious(value: Boolean): Builder {
            bundle.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", value)
            return this
        }

        /**
         * Returns the same Bundle the builder wrote to, so calls to the builder after build still
         * change it.
         */
        fun build(): Bundle {
            return bundle
        }
    }
}
