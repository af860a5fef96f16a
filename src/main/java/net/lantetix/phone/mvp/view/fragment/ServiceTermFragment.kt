/*
 * Shows either the member service terms or the privacy policy in a WebView, chosen by the
 * isPrivacyPolicy navigation argument. onCreate resolves the title and URL and sets the header.
 * onViewCreated installs the clients, loads the page, and logs an analytics screen and a DMP item.
 * The lifecycle callbacks pause, resume and destroy the WebView, and a missing arguments bundle
 * falls back to the service terms.
 */
package net.lantetix.phone.mvp.view.fragment

import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import net.lantetix.ETStarCN.R
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.modules.SafeWebViewClient
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.provider.IEtDmpClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.etview.PopupWebView
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.widget.bar.ComponentProvider

class ServiceTermFragment : Fragment() {

    companion object {
        private val TAG = ServiceTermFragment::class.java.simpleName
    }

    /**
     * Resolved lazily, so the registry is only read when trackDmpEvent first sends an item.
     */
    private val dmpClient: IEtDmpClient by lazy {
        ProviderRegistry.dmpClient
    }

    /**
     * Set in onCreate and read by trackScreen and trackDmpEvent to pick matching analytics names,
     * so those two depend on onCreate having run.
     */
    private var isPrivacy: Boolean = false

    private var title = ""

    private var url = ""

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appData = ProviderRegistry.appData

        // With no arguments bundle the result is false, so the terms page is shown.
        isPrivacy = arguments?.let {
            val args = ServiceTermFragmentArgs.fromBundle(it)
            args.isPrivacyPolicy()
        } ?: false

        if (isPrivacy) {
            title = getString(R.string.member_privacy_policy)
            url = appData.getApiUrl(AccountUtils.ApiEndpoint.WEB_CLAUSE_PRIVACY)
        } else {
            title = getString(R.string.member_service_terms)
            url = appData.getApiUrl(AccountUtils.ApiEndpoint.WEB_CLAUSE_MEMBER)
        }

        (activity as? ComponentProvider)?.let {
            it.header.setTitle(title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_wv_page, container, false)

        webView = view.findViewById(R.id.et_wv)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webViewClient = PopupWebView(activity, webView)
        webViewClient.setProgressBar(progressBar)
        webView?.webChromeClient = webViewClient

        // mailto: links are handed to a mail app instead of being loaded in the WebView
        val internalWebViewClient = object : SafeWebViewClient() {
            // String-URL overload. Both overloads return true for mailto links so the WebView does
            // not try to load them itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (MailTo.isMailTo(url)) {
                    ActivityLauncher.sendMailTo(TAG, activity, Uri.parse(url))
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // A null request skips the mailto check and leaves the decision to SafeWebViewClient.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                if (request != null && MailTo.isMailTo(request.url.toString())) {
                    ActivityLauncher.sendMailTo(TAG, activity, request.url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // The client is installed before loadUrl so that navigations from the loaded page go
        // through the mailto check.
        webView?.webViewClient = internalWebViewClient
        webView?.loadUrl(url)

        trackScreen()

        trackDmpEvent()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed with the view; onCreateView assigns a new one if the view is
        // created again.
        webView?.destroy()
    }

    private fun trackScreen() {
        val defaultScreen = if (isPrivacy) {
            getString(R.string.ga_screen_member_privacy)
        } else {
            getString(R.string.ga_screen_member_term)
        }

        // A gaScreen argument, when present, overrides the default. For example, a missing bundle
        // or a null gaScreen both log the default for the current isPrivacy.
        val screen = arguments?.let {
            val args = ServiceTermFragmentArgs.fromBundle(it).gaScreen
            args ?: defaultScreen
        } ?: defaultScreen

        Analytics2.logScreen(screen)
    }

    private fun trackDmpEvent() {
        val dmpEvent = if (isPrivacy) {
            getString(R.string.dmp_member_privacy)
        } else {
            getString(R.string.dmp_member_term)
        }

        val item = DmpReqVo.Page.Item().apply {
            name = dmpEvent
        }

        // The same string is passed as the first two arguments of sendItem and is also used as the
        // item name.
        dmpClient.sendItem(dmpEvent, dmpEvent, item)
    }
}
