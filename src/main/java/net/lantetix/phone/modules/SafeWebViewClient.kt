/*
 * Logs each WebView failure callback it overrides, both as a warning or trace and as a reported
 * exception. Each message is built from the current page URL and the failing request. Every
 * handler except the safe-browsing one calls super first, so the default WebViewClient handling
 * still runs. The safe-browsing handler shows the interstitial itself.
 */
package net.lantetix.phone.modules

import android.net.http.SslError
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import net.lantetix.phone.util.Logger

/**
 * Defensive WebViewClient collecting error info for further investigation.
 */
open class SafeWebViewClient : WebViewClient() {

    companion object {
        private val TAG = SafeWebViewClient::class.java.simpleName
    }

    @RequiresApi(Build.VERSION_CODES.O_MR1)
    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int,
                                   callback: SafeBrowsingResponse?) {
        // Both request and callback may be null; the string template then shows null for the URL.
        val message = "[onSafeBrowsingHit] threatType:$threatType unsafe url:${request?.url}"
        Logger.logTrace(TAG, message)
        Logger.logException(Exception(message))

        // The true argument lets the interstitial offer to report the flagged URL.
        callback?.showInterstitial(true)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // run returns its last expression, so message is the built string. The message holds only
        // the current and failing URLs.
        val message = StringBuilder().run {
            append("[onReceivedError] current: ")
            append(view?.url)
            append(", failing: ")
            append(failingUrl)
            toString()
        }
        Logger.logWarn(TAG, message)
        Logger.logException(RuntimeException(message))
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        val message = StringBuilder().run {
            append("[onReceivedError] isForMainFrame: ")
            // isForMainFrame tells a page-level failure apart from a failed subresource such as an
            // image or script.
            append(request?.isForMainFrame)
            append(", current: ")
            append(view?.url)
            append(", request: ")
            append(request?.url)
            append(", error: ")
            append(error)
            toString()
        }
        Logger.logWarn(TAG, message)
        Logger.logException(RuntimeException(message))
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        val message = StringBuilder().run {
            append("[onReceivedHttpError] isForMainFrame: ")
            append(request?.isForMainFrame)
            append(", current: ")
            append(view?.url)
            append(", request: ")
            append(request?.url)
            append(", error: ")
            // The response is appended through its toString, not as its status code and headers.
            append(errorResponse)
            toString()
        }
        Logger.logWarn(TAG, message)
        Logger.logException(RuntimeException(message))
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // super keeps the default SSL handling, which cancels the load; nothing here calls
        // proceed.
        super.onReceivedSslError(view, handler, error)
        val message = StringBuilder().run {
            append("[onReceivedSslError] current: ")
            append(view?.url)
            append(", error: ")
            append(error)
            toString()
        }
        Logger.logWarn(TAG, message)
        Logger.logException(RuntimeException(message))
    }
}
