package net.lantetix.phone.mvp.view.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.EventIds
import net.lantetix.phone.helper.LocalBroadcastHelper
import net.lantetix.phone.mainpages.coverad.CoverAdActivity
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.ActionView
import net.lantetix.phone.mvp.viewmodel.AdViewModel
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.impl.CoverAdViewModel
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.PromotionFilter
import net.lantetix.phone.widget.WarningPageView
import net.lantetix.phone.widget.bar.ComponentProvider
import net.lantetix.phone.widget.bar.PopupManager
import net.lantetix.phone.widget.bar.Toggleable

/**
 * Base of the list pages: binds the list, the pull-to-refresh layout, the warning page and the
 * empty view of the layout (ids list, refresh_layout, warning_page, empty_view), holds the cover-ad
 * view model, listens to the local broadcasts of [getExtraItems] and sends the page views (GA, hit
 * PV and DMP category) each time the page is resumed while visible to the user.
 */
abstract class BaseFragment : Fragment(), ActionView {

    protected val logTag: String = javaClass.simpleName

    protected lateinit var mMainView: RecyclerView
    protected var refreshLayout: SwipeRefreshLayout? = null
    protected var warningPage: WarningPageView? = null
    protected var emptyView: View? = null

    protected lateinit var adViewModel: AdViewModel
    protected var toggleable: Toggleable? = null
    private var popupManager: PopupManager? = null

    /** Page sent to the DMP client with the page views; [setupDmpPage] fills its category. */
    @JvmField
    protected val dmpPage = DmpReqVo.Page(DmpReqVo.PAGE_TYPE_CATEGORY)

    /** Menu type code of the page, used by the promotion filter. */
    open val screenId: String?
        get() = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after the fragment left its activity are dropped.
            if (activity == null) return
            onBroadcastReceived(context, intent)
        }
    }
    private var registeredActions: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        toggleable = activity as? Toggleable
        popupManager = (activity as? ComponentProvider)?.popupManager

        adViewModel = ViewModelProviders.of(this, BundleViewModelFactory(activity.application, Bundle(1), logTag))
                .get(CoverAdViewModel::class.java)
        adViewModel.bannerAd.observe(this, Observer { onAdLoaded(it) })
        adViewModel.popupAd.observe(this, Observer { onAdLoaded(it) })

        val actions = getExtraItems()?.toTypedArray()
        if (actions != null && actions.isNotEmpty()) {
            LocalBroadcastHelper.register(activity, actions, receiver)
            registeredActions = actions
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    /**
     * Binds the common views of [view]; views the layout does not have are left as they are, so
     * this may be called again for the same view.
     */
    protected open fun setupViews(view: View) {
        view.findViewById<RecyclerView>(R.id.list)?.let { mMainView = it }
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.let { layout ->
            refreshLayout = layout
            layout.setColorSchemeColors(ContextCompat.getColor(view.context, R.color.colorAccent))
            layout.setOnRefreshListener {
                trackReloadList()
                onActionDone()
            }
        }
        view.findViewById<WarningPageView>(R.id.warning_page)?.let { page ->
            warningPage = page
            page.setButtonClickListener(object : WarningPageView.OnButtonClickListener {
                override fun onButtonClick(page: WarningPageView.PageState) {
                    if (page == WarningPageView.PageState.Empty) onGotoVideoClicked() else onActionDone()
                }
            })
        }
        view.findViewById<View>(R.id.empty_view)?.let { emptyView = it }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            sendPageViews()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        val wasVisible = userVisibleHint
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !wasVisible && isResumed) {
            sendPageViews()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        warningPage?.setButtonClickListener(null)
        refreshLayout?.setOnRefreshListener(null)
        warningPage = null
        refreshLayout = null
        emptyView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        registeredActions?.let { LocalBroadcastHelper.unregister(activity, it, receiver) }
        registeredActions = null
    }

    private fun sendPageViews() {
        setupDmpPage()
        dmpPage.category?.let { ProviderRegistry.dmpClient.sendCategoryView(it) }
        sendScreenView()
        trackPageView()
        sendHitPv()
    }

    /**
     * Called by the subclasses when their data arrived: tracks the page again when it is shown,
     * since the labels of most pages need the loaded data.
     */
    protected fun onDataLoaded() {
        if (isResumed && userVisibleHint) {
            trackPageView()
        }
        onDataReady()
    }

    /** Reloads the page: pull to refresh, the warning page button and the subclasses call it. */
    abstract override fun onActionDone()

    protected open fun onDataReady() {}

    /** Button of the empty warning page; reloads unless the page offers another destination. */
    protected open fun onGotoVideoClicked() {
        onActionDone()
    }

    protected open fun setupDmpPage() {}

    protected open fun sendScreenView() {}

    protected open fun trackPageView() {}

    protected open fun sendHitPv() {}

    protected open fun trackReloadList() {}

    /** Actions of the local broadcasts this page listens to; null or empty registers nothing. */
    protected open fun getExtraItems(): ArrayList<String>? = arrayListOf(*EventIds.foregroundEvents)

    protected open fun onBroadcastReceived(context: Context, intent: Intent) {
        when (intent.action) {
            "event_id_go_to_top" -> if (userVisibleHint && isResumed && this::mMainView.isInitialized) {
                mMainView.smoothScrollToPosition(0)
            }
            "event_id_into_foreground" -> if (userVisibleHint && isResumed) {
                sendPageViews()
            }
        }
    }

    /** @return true when the page consumed the back key */
    open fun handleBackPressed(): Boolean = false

    /**
     * Shows the cover ad of [adBean] when the promotion filter lets its type through for this
     * page; the answer comes back to the activity with request code 4096.
     */
    protected open fun onAdLoaded(adBean: AdBean?) {
        val ad = adBean ?: return
        val activity = activity ?: return
        if (!userVisibleHint) return
        val popups = popupManager
        if (popups != null) {
            if (!PromotionFilter.shouldShowPromotion(popups, ad.adType, screenId ?: "")) return
            popups.setShown(PopupManager.PopupType.COVER_AD, true)
        }
        adViewModel.recordAdShown(ad.adType)
        val intent = Intent(activity, CoverAdActivity::class.java)
        intent.putExtra("key_cover_ad", ad)
        activity.startActivityForResult(intent, 4096)
    }

    /** Requests the cover ads again, after the page content was (re)loaded. */
    protected fun refreshAdsAfterLoad() {
        adViewModel.refreshAds()
    }

    fun setRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    protected fun showEmptyView(show: Boolean) {
        emptyView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Shows [state] on the warning page with the given visibility (View.VISIBLE, GONE ...). */
    protected fun showWarningPage(state: WarningPageView.PageState, visibility: Int) {
        val page = warningPage ?: return
        page.showPage(state)
        page.visibility = visibility
    }

    /** Sets the icon, text and button text the warning page shows for [state]. */
    protected fun setWarningPage(state: WarningPageView.PageState, iconRes: Int, textRes: Int, buttonTextRes: Int) {
        warningPage?.putPageResources(state, iconRes, textRes, buttonTextRes)
    }

    /** Shows [state] on the warning page for an error [code] of the loader. */
    protected fun showPage(state: WarningPageView.PageState, code: Int) {
        Logger.logDebug(logTag, "[showPage] ", state, ", code: ", code)
        showWarningPage(state, View.VISIBLE)
    }

    /** Hides the warning page and the empty view. */
    protected fun showContent() {
        warningPage?.visibility = View.GONE
        showEmptyView(false)
        setRefreshing(false)
    }

    /** UI mode of the warning page: 1 is the dark mode. */
    protected fun setViewState(mode: Int) {
        warningPage?.setUiMode(mode)
    }
}
