/*
 * Connects a WebView page to native features: the page can register a JS back-key handler, ask for
 * signed member data, close itself, set the navigation title and log analytics. WebView calls
 * @JavascriptInterface methods on a background thread, so work that touches the WebView or the
 * listener is posted to a Handler bound to the creating thread's looper. notifyBackEvent only has
 * something to invoke after the page has called registHardwareBackEvent. release clears the
 * listener and queued posts but leaves backMethod as it is.
 */
package net.lantetix.phone.mvp.view.etview

import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.android.gms.analytics.HitBuilders
import com.google.gson.annotations.SerializedName
import net.lantetix.phone.logging.callJavascript
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.ApiSigner
import net.lantetix.phone.util.CryptoUtils
import net.lantetix.phone.util.JsonUtils
import net.lantetix.phone.util.Logger

class WebBridge2(private val webView: WebView) : EventWebBridge {

    companion object {
        private val TAG = WebBridge2::class.java.simpleName
    }

    private var listener: NavigationListener? = null
    /**
     * Name of the JS function the page registered for the back key; notifyBackEvent treats an
     * empty or blank value as not registered.
     */
    private var backMethod: String = ""

    /**
     * Bound to the looper of the thread that constructs the bridge; posted JS calls and listener
     * callbacks run on that thread.
     */
    private val handler = Handler()

    fun setListener(navigationListener: NavigationListener?) {
        this.listener = navigationListener
    }

    override fun release() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun notifyBackEvent() {
        // Invokes the JS handler the page registered for the hardware back key
        if (!backMethod.isBlank()) {
            handler.post {
                webView.callJavascript(backMethod)
            }
        } else {
            Logger.logWarn(TAG, "[notifyBackEvent] method is null")
        }
    }

    /**
     * Returns an empty string on every path; when the member is logged in, the data reaches the
     * page asynchronously through push_member_code.
     */
    @JavascriptInterface
    override fun requestMemberInfo(): String {
        val memberX2 = ProviderRegistry.memberX
        val info = memberX2.memberInfo

        if (!memberX2.isLoggedIn || info == null) {
            Logger.logWarn(TAG, "[requestMemberInfo] Member is not login")
            return ""
        }

        val fixedBean = memberX2.fixedBean
        // partner_id is fixed to "app" and partner_hash comes from ApiSigner, so the JSON carries
        // the keys partner_id, partner_hash, acc and member_level.
        val memberCode = MemberCode("app", ApiSigner.buildSignature(), fixedBean.account, info.level)

        // The member code is handed to the page as Base64-encoded JSON
        memberCode.toJson()?.let {
            val userId = fixedBean.userId
            val code = CryptoUtils.encode(CryptoUtils.EncodeType.BASE64, it)

            handler.post {
                webView.callJavascript("push_member_code", userId, code)
            }
        } ?: Logger.logWarn(TAG, "[requestMemberInfo] memberCode's jsonString is null")

        return ""
    }

    @JavascriptInterface
    fun registHardwareBackEvent(method: String?) {
        // A null argument clears the registration, because notifyBackEvent skips blank names.
        this.backMethod = method ?: ""
    }

    @JavascriptInterface
    fun closeCurrentWebview() {
        listener?.let {
            handler.post {
                listener?.close()
            }
        }
    }

    @JavascriptInterface
    fun setNavigationTitle(title: String?) {
        listener?.let {
            handler.post {
                listener?.setTitle(title ?: "")
            }
        }
    }

    @JavascriptInterface
    fun gaScreen(screen: String?) {
        Logger.logDebug(TAG, "gaScreen: ", screen)
        Analytics2.logScreen(screen)
    }

    @JavascriptInterface
    fun gaEvent(action: String?, label: String?) {
        Logger.logDebug(TAG, "gaEvent: ", action, ",", label)
        // Every event from the page is logged under the fixed category "android".
        Analytics2.logParams(HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(action)
                .setLabel(label)
                .build())
    }

    interface NavigationListener {

        fun setTitle(title: String)

        fun close()
    }

    private data class MemberCode(
            @SerializedName("partner_id") var partnerId: String,
            @SerializedName("partner_hash") var partnerHash: String,
            @SerializedName("acc") var account: String,
            @SerializedName("member_level") val memberLevel: Int
    ) {
        fun toJson() = JsonUtils.toJson(this)
    }
}
