/*
 * Shows a web page in a panel that slides up over a container inside an activity; instances come
 * only from the nested Builder. The layout, WebView and PopupWebView chrome client are inflated
 * and added to the container on the first show() and reused afterwards. show() and dismiss() set
 * the showing flag at once, then animate the root's y between the container height and 0 while the
 * space view fades in or out. Neither acts while a slide animator is running.
 */
package net.lantetix.phone.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ProgressBar
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.SafeWebViewClient
import net.lantetix.phone.mvp.view.etview.PopupWebView
import net.lantetix.phone.util.Logger

class PopupWeb private constructor(private val activity: Activity, private val container: ViewGroup) {

    private var popupRoot: ViewGroup? = null
    private var webView: WebView? = null
    private var webPopup: PopupWebView? = null
    private var spaceView: View? = null
    private var progressBar: ProgressBar? = null
    /**
     * Holds the requested state rather than the animation state: it changes before the matching
     * animation runs, so a repeated show() or dismiss() is ignored.
     */
    private var showing = false
    private var url: String? = null
    private var showAnimator: ValueAnimator? = null
    private var dismissAnimator: ValueAnimator? = null
    private var dismissListener: OnDismissListener? = null

    fun setUrl(url: String?) {
        this.url = url
    }

    fun show() {
        if (activity.isFinishing) {
            Logger.logDebug(TAG, "[show] activity is finishing!!!")
            return
        }

        if (showing) {
            Logger.logDebug(TAG, "[show] already show!!!")
            return
        }

        // During the space-view fade that opens a dismissal, no slide animator is running yet, so
        // show() can still pass this check.
        val showRunning = showAnimator?.isRunning ?: false
        val dismissRunning = dismissAnimator?.isRunning ?: false
        if (showRunning || dismissRunning) {
            Logger.logDebug(TAG, "[show] animator is running!!!")
            return
        }

        showing = true
        if (popupRoot == null) {
            inflateView()
        }

        // Showing the page that is already loaded reloads it instead of loading it again.
        if (url != webView?.url) {
            webView?.loadUrl(url)
        } else {
            webView?.reload()
        }
        startShowAnimation()
    }

    fun dismiss() {
        if (!showing) {
            Logger.logDebug(TAG, "[dismiss] already dismiss!!!")
            return
        }

        val showRunning = showAnimator?.isRunning ?: false
        val dismissRunning = dismissAnimator?.isRunning ?: false
        if (showRunning || dismissRunning) {
            Logger.logDebug(TAG, "[dismiss] animator is running!!!")
            return
        }

        showing = false
        startDismissAnimation()
        // Fires when dismissal begins, before the fade and slide finish.
        dismissListener?.onDismiss()
    }

    /**
     * Returns true when the popup used the back press. With a PopupWebView window open it calls
     * launchChooser, whose override below hides the progress bar first; otherwise it dismisses.
     */
    fun handleBackPress(): Boolean {
        if (!showing) {
            return false
        }

        if (webPopup?.isWindowOpen == true) {
            webPopup?.launchChooser()
        } else {
            dismiss()
        }

        return true
    }

    private fun inflateView() {
        val inflater = LayoutInflater.from(activity)
        //
        // inflate root view
        //
        popupRoot = inflater.inflate(R.layout.popup_web, null, false) as ViewGroup
        // Consuming touches that no child handles keeps them from reaching views under the panel.
        popupRoot?.setOnTouchListener { _, _ -> true }
        //
        // prepare web view
        //
        webView = popupRoot?.findViewById(R.id.webview)
        spaceView = popupRoot?.findViewById(R.id.space_view)
        spaceView?.setOnClickListener { dismiss() }
        progressBar = popupRoot?.findViewById(R.id.progress_bar)
        // This client goes to the PopupWebView; the WebView gets its own instance below with the
        // same progress handling.
        val webViewClient = object : SafeWebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                setProgressVisible(true)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                setProgressVisible(false)
                super.onPageFinished(view, url)
            }
        }
        webPopup = object : PopupWebView(activity, popupRoot, webViewClient) {
            override fun launchChooser() {
                setProgressVisible(false)
                super.launchChooser()
            }
        }
        // The root's child count at this point is the position after every child inflated from the
        // layout.
        webPopup?.setInsertIndex(popupRoot?.childCount ?: 0)
        webView?.webChromeClient = webPopup
        webView?.webViewClient = object : SafeWebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                setProgressVisible(true)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                setProgressVisible(false)
                super.onPageFinished(view, url)
            }
        }
        val ws = webView?.settings
        ws?.domStorageEnabled = true
        ws?.javaScriptEnabled = true
        // With a WebChromeClient set, this routes window.open requests to the chrome client,
        // webPopup.
        ws?.setSupportMultipleWindows(true)
        CookieManager.getInstance()?.let {
            it.setAcceptCookie(true)
            // setAcceptThirdPartyCookies exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.setAcceptThirdPartyCookies(webView, true)
            }
        }
        //
        // add to container
        //
        container.addView(popupRoot)
    }

    private fun startShowAnimation() {
        showAnimator?.cancel()
        // For a 1920 px container, the root starts 1920 px down, just below the container's bottom
        // edge, and rises to 0 over 250 ms.
        showAnimator = createSlideAnimator(container.height.toFloat(), 0f, 250L)
        showAnimator?.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                popupRoot?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // The space view fades in over 150 ms, and only once the slide ends.
                animateSpaceAlpha(true, null)
            }
        })
        showAnimator?.start()
    }

    private fun startDismissAnimation() {
        dismissAnimator?.cancel()
        // This animator is started only by the fade listener below: the space view fades out over
        // 75 ms, then the root slides down over 200 ms and becomes GONE.
        dismissAnimator = createSlideAnimator(0f, container.height.toFloat(), 200L)
        dismissAnimator?.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                popupRoot?.visibility = View.GONE
            }
        })

        animateSpaceAlpha(false, object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                // A show() during the fade makes showing true again, so the slide down is skipped.
                if (!showing) {
                    dismissAnimator?.start()
                }
            }
        })
    }

    private fun createSlideAnimator(start: Float, end: Float, duration: Long): ValueAnimator {
        return ValueAnimator.ofFloat(start, end).apply {
            this.duration = duration
            addUpdateListener { animation -> popupRoot?.y = animation.animatedValue as Float }
        }
    }

    private fun animateSpaceAlpha(show: Boolean, listener: Animator.AnimatorListener?) {
        val value = if (show) 1f else 0f
        val duration = if (show) 150L else 75L
        // view.animate() returns the view's shared animator, so passing null on show also clears
        // the listener left by a dismissal.
        spaceView?.animate()?.let {
            it.alpha(value)
                    .setDuration(duration)
                    .setListener(listener)
                    .start()
        }
    }

    private fun setProgressVisible(isShow: Boolean) {
        val newVis = if (isShow) View.VISIBLE else View.GONE
        progressBar?.let {
            if (newVis != it.visibility) {
                it.visibility = newVis
            }
        }

    }

    /**
     * create() builds the PopupWeb; setDismissListener writes into it, and build() returns that
     * same instance.
     */
    class Builder(private val popupWeb: PopupWeb) {

        companion object {

            fun create(activity: Activity, rootView: ViewGroup): Builder {
                return Builder(PopupWeb(activity, rootView))
            }
        }

        fun setDismissListener(listener: OnDismissListener?): Builder {
            popupWeb.dismissListener = listener
            return this
        }

        fun build(): PopupWeb {
            return popupWeb
        }
    }

    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * No-op defaults let the anonymous listeners above override only the callbacks they use.
     */
    private abstract class SimpleAnimatorListener : Animator.AnimatorListener {

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    companion object {

        @JvmStatic
        private val TAG = PopupWeb::class.java.simpleName
    }
}
