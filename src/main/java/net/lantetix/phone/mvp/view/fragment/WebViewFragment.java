/*
 * Shows a web page in a WebView inside a fragment. The page is either an http(s) URL passed in the
 * arguments or a bundled local page that gets the argument as its query string. onCreate resolves
 * the URL and takes the tab container and select bar from the host activity. onCreateView inflates
 * the layout and configures the WebView and its clients, and onActivityCreated starts loading.
 * Navigation decisions go through the inherited shouldOverrideUrl. A bridge created in
 * createEtViewController lets the page set the title, close to the home screen and receive back
 * swipes. Login runs with request code 4101 and refreshes member details when it returns.
 */
package net.lantetix.phone.mvp.view.fragment;

import com.google.android.gms.analytics.HitBuilders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.MainActivity;
import net.lantetix.phone.mainpages.news.NewsContentBaseFragment;
import net.lantetix.phone.modules.SafeWebViewClient;
import net.lantetix.phone.mvp.view.etview.EventWebBridge;
import net.lantetix.phone.mvp.view.etview.FullscreenVideoHelper;
import net.lantetix.phone.mvp.view.etview.WebBridge;
import net.lantetix.phone.mvp.view.etview.WebBridge2;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.FeatureRouter;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.SelectBarController;
import net.lantetix.phone.widget.bar.TabContainer;
import net.lantetix.phone.widget.bar.Swipeable;

/**
 * The page and its pop-up windows run with JavaScript enabled, so this lint warning is suppressed
 * for the class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends NewsContentBaseFragment implements Swipeable {

    /**
     * Local page used for any argument URL that is not http(s); the argument is appended after a
     * '?'.
     */
    private final String baseUrl = "file:///android_asset/webview/web/index.html";
    /**
     * Starts empty, then takes the "title" argument in onCreate and any title the page later sends
     * through the bridge; it is reapplied each time a page finishes loading.
     */
    private String pageTitle = "";
    private String pageUrl;

    private EventWebBridge webBridge;
    private ProgressBar progressBar;
    private ChromeClient chromeClient;
    private ViewGroup container;

    /**
     * Both stay null when the host activity is not a ComponentProvider, so each use checks them
     * first.
     */
    private TabContainer tabContainer;
    private SelectBarController selectBar;

    public WebViewFragment() {
        super();
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ComponentProvider) {
            ComponentProvider provider = (ComponentProvider) activity;
            tabContainer = provider.getTabContainer();
            selectBar = provider.getSelectBar();
            provider.getMessageView().hideError();
        }

        String url = getArguments().getString("net.lantetix.ETStarCN.Url", "");
        pageTitle = getArguments().getString("title", pageTitle);
        if (UrlBuilder.isHttpUrl(url)) {
            pageUrl = url;
        } else {
            pageUrl = baseUrl + '?' + url;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4101: returning from the login page
        if (requestCode == 4101 && webBridge != null) {
            // webBridge is null until createEtViewController runs, so a login result that arrives
            // earlier is ignored; otherwise the page is asked to reload member details.
            webBridge.requestMemberInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup wrapper = null;
        try {
            // The cast sits inside the try, so a layout whose root is not a RelativeLayout is
            // reported and handled the same way as a failed inflation.
            wrapper = (RelativeLayout) inflater.inflate(R.layout.fragment_wv_page, container, false);
        } catch (Exception ex) {
            BeaconReporter.INSTANCE.logError(ex);
        }

        final FragmentActivity activity = getActivity();
        // If inflation failed, the fragment backs out and returns an empty View.
        if (wrapper == null) {
            Toast.makeText(activity, R.string.wv_error, Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return new View(activity);
        } else {
            // Kept so ChromeClient can add and remove pop-up windows on top of the main WebView.
            this.container = wrapper;
            progressBar = (ProgressBar) wrapper.findViewById(R.id.et_wv_progress_bar);
            webView = (WebView) wrapper.findViewById(R.id.et_wv);
        }

        // Must run after progressBar and webView are looked up, since it wires both into the
        // clients.
        setupWebView();
        // While the page is shown, the host's tab container is hidden and its select bar
        // collapsed.
        if (tabContainer != null) {
            tabContainer.hide();
        }
        if (selectBar != null) {
            selectBar.setExpanded(false);
        }
        return wrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the root view take focus as soon as it is created, even in touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(logTag, "req_web url: " + pageUrl);
        // Loading waits until onActivityCreated, after onCreateView has configured the WebView;
        // pageUrl was resolved in onCreate.
        loadUrl(pageUrl);
    }

    private void setupWebView() {
        // A new ChromeClient is made for each view, so getEtViewHost returns null until the first
        // onCreateView reaches this point.
        chromeClient = new ChromeClient(getActivity());
        chromeClient.setProgressBar(progressBar);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reapplies the saved title after every page load, so a title set by the page
                // through the bridge survives navigation.
                setActionBarTitle(pageTitle);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView w, String url) {
                Logger.logDebug(logTag, AppUtils.INSTANCE.webRequestTag("[shouldOverrideUrlLoading] "), w.getUrl(), ", ", url);
                // shouldOverrideUrl decides whether the base class handles the URL. A null or
                // inactive state falls back to SafeWebViewClient's default. Otherwise its
                // intercepted flag is returned, and when the URL was opened externally
                // closeBlankPageIfAdUrlNotMatch is also called.
                UrlLoadState state = new UrlLoadState();
                state = shouldOverrideUrl(state, w, url);
                boolean result;
                if (state == null || !state.isActive()) {
                    result = super.shouldOverrideUrlLoading(w, url);
                } else {
                    result = state.intercepted;
                    if (state.openExternal) {
                        closeBlankPageIfAdUrlNotMatch(getActivity());
                    }
                }
                return result;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // File access is granted only to the bundled local page; for an http(s) pageUrl all three
        // file settings are false.
        boolean localPage = !UrlBuilder.isHttpUrl(pageUrl);
        webSettings.setAllowFileAccess(localPage);
        webSettings.setAllowFileAccessFromFileURLs(localPage);
        webSettings.setAllowUniversalAccessFromFileURLs(localPage);
        webSettings.setAllowContentAccess(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check;
        // false lets media start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    protected void onLoginRequired(String url) {
        // Delegates to startLogin, whose result comes back through onActivityResult.
        Logger.logDebug(logTag, "[shouldOverrideUrlMemberLogin] show login page for ", url);
        startLogin();
    }

    /**
     * Notifies the page of the back event. Returns false until
     * createEtViewController has run.
     */
    @Override
    public boolean onSwipeLeft() {
        if (webBridge != null) {
            webBridge.notifyBackEvent();
            return true;
        }

        return false;
    }

    @Override
    protected void startLogin() {
        // Request code 4101 must match the check in onActivityResult; the boolean extra is passed
        // to the member screen.
        Intent intent = IntentFactory.createMemberIntent(getActivity(), 0);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        startActivityForResult(intent, 4101);

        String action = getString(R.string.ga_action_activity_login);
        // Records a login event with category "android" and the action string from resources.
        Analytics2.logParams(new HitBuilders.EventBuilder().setCategory("android").setAction(action).build());
    }

    /**
     * Adds two things to the full-screen video handling of FullscreenVideoHelper: it hosts pop-up
     * windows the page opens and it silences the page console. Its webView field shadows the
     * fragment's and refers to the latest pop-up window.
     */
    private class ChromeClient extends FullscreenVideoHelper {
        private WebView webView;

        public ChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Builds a pop-up WebView that fills the container and shares this client, so nested
            // pop-ups and close requests come back here. It is handed over through the
            // WebViewTransport in resultMsg, and sending the message completes the open; returning
            // true reports that a window was created.
            webView = new WebView(getActivity());
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new SafeWebViewClient());
            webView.setWebChromeClient(this);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(true);
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(webView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Removes the child WebView that asked to close.
            container.removeView(window);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }
    }

    @Override
    protected FullscreenVideoHelper getEtViewHost() {
        // Null until setupWebView has run.
        return chromeClient;
    }

    @Override
    protected WebBridge createEtViewController() {
        // The bridge is stored in webBridge, which enables onSwipeLeft and the refresh after
        // login. Through the listener the page can close itself, which goes home, or set the
        // action bar title.
        WebBridge2 bridge2 = new WebBridge2(webView);
        bridge2.setListener(new WebBridge2.NavigationListener() {
            @Override
            public void close() {
                goHome();
            }

            @Override
            public void setTitle(String title) {
                pageTitle = title;
                setActionBarTitle(pageTitle);
            }
        });
        webBridge = bridge2;
        return bridge2;
    }

    /**
     * 回首頁
     */
    private void goHome() {
        // Tries to open the news list through FeatureRouter; when that reports nothing opened,
        // MainActivity is started instead.
        boolean openSomething = FeatureRouter.INSTANCE.selectByFeatureType(getActivity(), FeatureRouter.FeatureType.NEWS_LIST);
        if (!openSomething) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public String getTrackingName() {
        return "m";
    }

    @Override
    public boolean onSwipeRight() {
        // Right swipes are not handled here and always return false.
        return false;
    }
}
