package net.lantetix.phone.mvp.view.etview;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import net.lantetix.phone.modules.SafeWebViewClient;

import java.util.ArrayDeque;

/**
 * Chrome client that opens popup windows in a new WebView
 */
public class PopupWebView extends FullscreenVideoHelper {
    private WebView webView;
    /**
     * Popups still open under webView, the latest first.
     */
    private final ArrayDeque<WebView> openers = new ArrayDeque<>();
    private ViewGroup container;
    private WebViewClient webViewClient;
    /**
     * -1 makes addView append the popup after the container's existing children.
     */
    private int insertIndex = -1;
    private boolean windowOpen = false;

    /**
     * constructor
     *
     * @param activity  the activity
     * @param container the parent container
     */
    public PopupWebView(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
    }

    /**
     * constructor
     *
     * @param activity   the activity
     * @param container  the parent container
     * @param webViewClient the special client
     */
    public PopupWebView(Activity activity, ViewGroup container, WebViewClient webViewClient) {
        super(activity);
        this.container = container;
        this.webViewClient = webViewClient;
    }

    /**
     * handle window creation
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean b, boolean b2, Message message) {
        if (windowOpen) {
            openers.push(webView);
        }
        windowOpen = true;
        webView = new WebView(getActivity());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        if (webViewClient == null) {
            webView.setWebViewClient(new SafeWebViewClient());
        } else {
            webView.setWebViewClient(webViewClient);
        }
        // The same chrome client serves the popup, so its fullscreen video and nested windows are
        // handled here too.
        webView.setWebChromeClient(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(webView, insertIndex);

        // The new WebView goes back to the opener through the transport in the message. Returning
        // true tells WebView the window was created.
        WebView.WebViewTransport transport = ((WebView.WebViewTransport) message.obj);
        transport.setWebView(webView);
        message.sendToTarget();
        return true;
    }

    /**
     * handle window close
     */
    @Override
    public void onCloseWindow(WebView view) {
        // A popup under the latest one closes on its own; anything else closes the latest.
        if (view != webView && openers.remove(view)) {
            container.removeView(view);
            view.destroy();
        } else {
            launchChooser();
        }
    }

    /**
     * remove the web view
     */
    public void launchChooser() {
        // Removes the latest popup, and the one under it, if any, becomes the latest. With no
        // window open, a call does nothing.
        if (windowOpen) {
            container.removeView(webView);
            webView.destroy();
            webView = openers.poll();
            windowOpen = webView != null;
        }
    }

    /**
     * whether child window is opened
     *
     * @return true if child window is opened
     */
    public boolean isWindowOpen() {
        return windowOpen;
    }

    /**
     * set the insert index for child windows
     *
     * @param insertIndex the insert index
     */
    public void setInsertIndex(int insertIndex) {
        this.insertIndex = insertIndex;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, so WebView does not log it.
        return true;
    }
}
