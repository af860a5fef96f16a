/*
 * Exposes JavaScript-callable entry points to a WebView page and relays them to a registered
 * PageEventListener. WebView calls these methods on a background thread, so each callback is
 * posted through a Handler bound to the looper of the thread that built the bridge. release clears
 * the listener and drops any posts still queued.
 */
package net.lantetix.phone.mvp.view.etview

import android.os.Handler
import android.webkit.JavascriptInterface
import net.lantetix.phone.util.Logger

class MemberPageBridge : WebBridge {

    companion object {
        private val TAG = MemberPageBridge::class.java.simpleName
    }

    interface PageEventListener {

        fun onMemberInfoRequested()

        fun onWebviewClosed()
    }

    private var listener: PageEventListener? = null

    private val handler = Handler()

    fun setListener(pageEventListener: PageEventListener?) {
        this.listener = pageEventListener
    }

    override fun release() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    @JavascriptInterface
    override fun requestMemberInfo(): String {
        Logger.logVerbose(TAG, "[requestMemberInfo]")

        // The listener is read again inside the post because release may have cleared it before
        // the posted block runs.
        listener?.let {
            handler.post {
                listener?.onMemberInfoRequested()
            }
        }

        return ""
    }

    @JavascriptInterface
    fun closeCurrentWebview() {
        Logger.logVerbose(TAG, "[closeCurrentWebview]")

        listener?.let {
            handler.post {
                listener?.onWebviewClosed()
            }
        }
    }
}
