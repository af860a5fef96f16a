/*
 * Shows an HTML text passed in the launch intent inside a WebView, titled from the "title" extra.
 * A SafeWebViewClient subclass sends mailto links to ActivityLauncher.sendMailTo, leaves every
 * other URL to its superclass, and hides the progress bar when a page finishes loading. The
 * WebView's pause, resume and destroy steps follow the activity's lifecycle.
 */
package net.lantetix.phone.mvp.view.activity

import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import kotlinx.android.synthetic.main.main_text_tutorial.*
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.modules.SafeWebViewClient

class TextTutorialActivity : MainPageActivity() {

    companion object {
        /**
         * Passed to ActivityLauncher.sendMailTo as its first argument.
         */
        private val TAG = TextTutorialActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // layout
        setContentView(R.layout.main_text_tutorial)

        // init toolbar
        setupToolbar()
        header.setDisplayHomeAsUpEnabled(true)
        header.setTitle(intent.getStringExtra("title"))

        // The page content comes from this extra, not from a URL.
        val html: String? = intent.getStringExtra("net.lantetix.ETStarCN.DataString")

        // load Webview
        webview.webViewClient = object : SafeWebViewClient() {
            // The spinner is hidden only after the WebView reports that the page has finished.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pager_progressBar.visibility = View.GONE
            }

            // The String overload is the one older platform versions call; the WebResourceRequest
            // overload below covers newer ones, and both route mailto links the same way.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true stops the WebView from loading the mailto link itself.
                return if (url != null && MailTo.isMailTo(url)) {
                    ActivityLauncher.sendMailTo(TAG, this@TextTutorialActivity, Uri.parse(url))
                    true
                } else super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return if (request?.url != null && MailTo.isMailTo(request.url.toString())) {
                    ActivityLauncher.sendMailTo(TAG, this@TextTutorialActivity, request.url)
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }
        }
        // The base URL is null, so the HTML is loaded as UTF-8 text with no base for relative
        // links.
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    public override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    public override fun onResume() {
        // The WebView is resumed before super.onResume, the reverse of the order used in onPause.
        webview.onResume()
        super.onResume()
    }

    public override fun onDestroy() {
        // Destroys the WebView before the activity finishes tearing down.
        webview.destroy()
        super.onDestroy()
    }
}
