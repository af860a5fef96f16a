/*
 * Shows a news article or a plain web link in a WebView, with a footer bar from the hosting
 * activity for bookmarking, sharing and commenting, an adult-content mask, and analytics
 * reporting. onCreate reads the arguments. A deep-link URL is handed to DeepLinkLauncher and the
 * activity finishes; any other URL starts the content request, while onCreateView builds the
 * WebView, footer and mask and onActivityCreated loads the URL. When the base class delivers
 * content through onNewsContentLoaded, the footer is enabled, the mask and footer visibility are
 * recomputed and a page view is reported. The WebView page callbacks send the title-dependent
 * events, and one-shot flags keep them from repeating because a title can arrive before or after
 * the content. Link clicks go through shouldOverrideUrl, which loads each URL in place, blocks it,
 * reopens it in a new web activity or hands it to another app.
 */
package net.lantetix.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.mainpages.news.NewsContentBaseFragment;
import net.lantetix.phone.modules.AdultPage;
import net.lantetix.phone.modules.SafeWebViewClient;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.modules.deeplink.DeepLinkLauncher;
import net.lantetix.phone.modules.deeplink.DeepLinkUtil;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean;
import net.lantetix.phone.mvp.data.bean.NewsContentBean;
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo;
import net.lantetix.phone.mvp.data.responsevo.NewsContentMapper;
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.MessageView;
import net.lantetix.phone.mvp.view.etview.FullscreenVideoHelper;
import net.lantetix.phone.mvp.view.etview.PopupWebView;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.widget.WebFooterBar;

/**
 * 頁面類型: 網頁
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsWebFragment extends NewsContentBaseFragment implements MessageView {

    private ProgressBar progressBar;

    /**
     * Looked up in onCreateView from the hosting activity's layout rather than this fragment's, so
     * it is null before that method runs.
     */
    private WebFooterBar footerBar;
    private AlertDialog adultDialog;
    private AdultPage adultMask;

    /**
     * One-shot guards: gaSent for the screen view in sendGaEvents, linkGaSent for the link event
     * in sendLinkGaEvent, so each is logged at most once however many page callbacks fire.
     */
    private boolean gaSent;
    private boolean linkGaSent;
    /**
     * Selects the nested-scroll layout, collapses the toolbar, and makes http(s) link clicks open
     * in a new web activity instead of this WebView.
     */
    private boolean nestedScroll;
    /**
     * When true the footer is kept GONE and isBookmarkable returns false; setFooterEnabled and
     * dismissAdultMask leave the footer alone.
     */
    private boolean hideFooter;
    private boolean bookmarked = false;
    /**
     * Set when the comment page is opened so that the next setCommentCount call does not touch the
     * footer.
     */
    private boolean commentCountPending = false;
    /**
     * parentNewsKind and parentId stand in for the page's own kind and id in the screen-view label
     * when newsId is 0.
     */
    private int parentNewsKind;
    private int commentCount = 0;
    private long parentId;
    /**
     * Title passed in the arguments; getTitle prefers it over the content title and the web page
     * title.
     */
    private String title;
    private String gaType;
    private String gaLinkEvent;
    private ProgressDialog loadingDialog;

    /**
     * Null until onNewsContentLoaded runs; after a failed load it holds a bean built from an empty
     * response, so it is non-null after any response.
     */
    private NewsContentBean newsContent;

    /**
     * Also returned by getEtViewHost as this page's FullscreenVideoHelper.
     */
    private PopupWebView chromeClient;
    /**
     * Combined with the content's adult flag in updateFooterVisibility to decide whether the mask
     * applies.
     */
    private IEtPreference adultRules;
    /**
     * Passed to UrlBuilder.isBlockedUrl in shouldOverrideUrl.
     */
    private ApiConfigProvider deepLinkRules;

    /**
     * Set by parseNewsParams and consumed in doUpdateVisitedHistory.
     */
    private boolean clearHistoryPending = false;

    private WebFooterBar.OnButtonClickListener footerClickListener = new WebFooterBar.OnButtonClickListener() {
        @Override
        public void onButtonClick(View v) {
            // The footer belongs to the activity, so a click can arrive while this fragment is
            // detached; such clicks, and clicks before any content response, are ignored.
            if (getActivity() == null) {
                Logger.logWarn(logTag, "[onButtonClick] mFooterClickListener, not attached to Activity");
                return;
            }

            if (newsContent == null) {
                return;
            }

            // One label (kind, id, title of the loaded content) is shared by the events of all
            // three buttons.
            String gaValue = GaUtil.joinNonEmpty(newsContent.getNewskind(), newsContent.getId(), newsContent.getTitle());
            switch (v.getId()) {
                case R.id.et_web_btn_bookmark:
                    // Short.MIN_VALUE is the default when the kind argument is absent and 0 when
                    // the id is absent, so a page opened without both, or with no title from any
                    // source, cannot be bookmarked.
                    if (newsKind == Short.MIN_VALUE || newsId == 0 || TextUtils.isEmpty(getTitle())) {
                        Logger.logWarn(logTag, "[Bookmark] illegal params, kind: ", newsKind, "id: ", newsId, ", title: ", getTitle());
                        return;
                    } else {
                        // Toggles against the last known state; bookmarked is written only in
                        // setBookmarkNews.
                        boolean bookmark = !bookmarked;
                        onBookmarkClicked(bookmark);

                        final String category =
                                bookmark ? String.format("%s%s", getString(R.string.ga_screen_news), getString(R.string.ga_label_add_fav))
                                        : String.format("%s%s", getString(R.string.ga_screen_news), getString(R.string.ga_label_remove_fav));
                        Analytics2.logEvent(category, gaValue);
                    }
                    break;

                case R.id.et_web_btn_share:
                    // Share and comment both use the content URL; setFooterEnabled disables these
                    // two buttons when that URL is empty.
                    String shareUrl = newsContent.getUrl();
                    String shareDesc = getTitle();
                    ActivityLauncher.shareContent(getActivity(), shareUrl, shareDesc);
                    Analytics2.logEvent(String.format("%s%s", getString(R.string.ga_screen_news), getString(R.string.ga_label_share)), gaValue);
                    break;

                case R.id.et_web_btn_comment:
                    String commentUrl = newsContent.getUrl();
                    String webTitle = getTitle();
                    ActivityLauncher.openCommentPage(getActivity(), commentUrl, webTitle, newsId, newsContent.getNewskind());
                    // Shows 0 and marks the count pending, so the next setCommentCount call is
                    // skipped instead of restoring the stored count.
                    setCommentCount(true, 0);

                    String gaLabel = String.format("%s%s", getString(R.string.ga_screen_news), getString(R.string.ga_label_comment));
                    Analytics2.logEvent(gaLabel, gaValue);
                    break;
            }
        }
    };
    /**
     * Hides this page's mask when another page dismisses its own; both the temporary and the
     * permanent close events are handled the same way.
     */
    private BroadcastReceiver closeAdultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                Logger.logWarn(logTag, "[onReceive] not attached to activity! ");
                return;
            }

            // The adult dialogs below pass this fragment's hashCode when broadcasting and hide
            // their own mask directly, so an event stamped with that hash is skipped here; a
            // missing extra reads as 0.
            int hash = intent.getIntExtra("key_hash_code", 0);
            if (hash == NewsWebFragment.this.hashCode()) {
                return;
            }

            String action = intent.getAction();
            Logger.logDebug(logTag, "[onReceive], receive event ", action, ", ", NewsWebFragment.this.hashCode());

            if ("event_id_close_adult_mask".equals(action) || "event_id_close_adult_mask_temporarily".equals(action)) {
                dismissAdultMask();
            }
        }
    };

    @Override
    protected String getLogTag() {
        return NewsWebFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: the deep-link check, sourceKind, the history entry and the content
        // request all use the fields it fills.
        readArguments();

        Logger.logDebug(logTag, "[onCreate] URL: ", subtitle);

        Activity context = getActivity();

        // 處理 deep-link
        if (!TextUtils.isEmpty(subtitle)) {
            Uri uri = Uri.parse(subtitle);
            // A deep-link URL is launched and the activity finished, so none of the setup below
            // runs: no receiver, no history entry, no content request.
            if (DeepLinkUtil.isDeepLink(context, uri)) {
                DeepLinkLauncher deepLinkLauncher = new DeepLinkLauncher();
                deepLinkLauncher.launch(context, uri);
                context.finish();
                return;
            }
        }

        adultRules = ProviderRegistry.INSTANCE.getPreference();
        deepLinkRules = ProviderRegistry.INSTANCE.getAppData();
        memberProvider = ProviderRegistry.INSTANCE.getMemberX();

        // Kinds missing from channelWeights map to 0.
        sourceKind = ChannelConfig.channelWeights.get(newsKind, Short.valueOf((short) 0)).shortValue();

        // 廣播事件處理器
        LocalBroadcastHelper.register(context, EventIds.adultMaskTemporaryEvents, closeAdultReceiver);

        // 新增歷史紀錄
        saveBrowseHistory((short) 1, newsId, sourceKind);

        // The response arrives through onNewsContentLoaded, possibly before onCreateView, which is
        // why setFooterEnabled and updateFooterVisibility tolerate a missing footer or mask.
        loadNewsContent();
    }

    private void readArguments() {
        // Without arguments every field keeps its default and subtitle is not set, so
        // onActivityCreated loads nothing.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        subtitle = args.getString("net.lantetix.ETStarCN.Url");
        title = args.getString("title");
        gaType = args.getString("ga_type");
        gaLinkEvent = args.getString("ga_link_event", "");
        newsId = args.getLong("net.lantetix.ETStarCN.Id");
        parentId = args.getLong("net.lantetix.ETStarCN.ParentId"); // 取得從上一層頁面傳入的 NewsId
        parentNewsKind = args.getInt("net.lantetix.ETStarCN.ParentNewsKind");
        nestedScroll = args.getBoolean("nested_scroll");
        hideFooter = args.getBoolean("key_hide_footer", false);
        // Short.MIN_VALUE marks a missing kind; the bookmark button checks for it.
        newsKind = args.getShort("kind", Short.MIN_VALUE);
        // Defaults to true, so an adult page starts masked until dismissAdultMask clears it.
        pageLoading = args.getBoolean("net.lantetix.ETStarCN.ShouldShowAdultTips", true);
        supportsVoicePlayer = args.getBoolean("net.lantetix.ETStarCN.SupportVoicePlayer", false);
        playPosition = args.getLong("net.lantetix.ETStarCN.ContinuePlayPosition", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Activity context = getActivity();
        // If inflation failed the activity is finished with an error toast, and an empty
        // placeholder view is returned.
        RelativeLayout layout = (RelativeLayout) inflateLayout(inflater, container);
        if (layout == null) {
            Toast.makeText(context, R.string.wv_error, Toast.LENGTH_SHORT).show();
            context.finish();
            return new View(context);
        }

        // 設置 progress bar
        progressBar = layout.findViewById(R.id.et_wv_progress_bar);

        // 設置WebView
        webView = layout.findViewById(R.id.et_wv);
        // Runs after progressBar is assigned because it hands the bar to the chrome client.
        setupWebView(layout);

        // 設置footer bar
        footerBar = context.findViewById(R.id.web_footer_bar);
        // The footer comes from the activity, so it may already show an earlier state; listener
        // and enabled state are set here for this page.
        footerBar.setOnButtonClickListener(footerClickListener);

        if (hideFooter) {
            Logger.logDebug(logTag, "[onCreateView] hide footer");
            footerBar.setVisibility(View.GONE);
        } else {
            // Buttons stay disabled until content arrives, unless the response came in before the
            // view was created.
            setFooterEnabled(newsContent != null);
        }

        // set adult mask
        setupAdultMask(context, layout);

        // Runs after setupAdultMask so the mask exists when its visibility is computed.
        updateFooterVisibility();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no URL nothing is loaded; onReload later finishes the activity in that case.
        if (TextUtils.isEmpty(subtitle)) {
            return;
        }

        Logger.logInfo(logTag, AppUtils.INSTANCE.webRequestTag("[onActivityCreated]"), ", url: ", subtitle);
        loadUrl(subtitle);
        loadFbCommentCount(newsContent);
    }

    private void setupWebView(final ViewGroup layout) {
        // The chrome client gets the layout, and the progress bar set just below, to show page
        // progress.
        chromeClient = new PopupWebView(getActivity(), layout);
        chromeClient.setProgressBar(progressBar);
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Both callbacks call showTitleAndSendGaEvents because the page title may only be known
                // after one of them. The gaSent and linkGaSent flags keep the events from being
                // sent twice.
                showTitleAndSendGaEvents();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showTitleAndSendGaEvents();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An active state from shouldOverrideUrl decides the result through its
                // intercepted flag, and openExternal also triggers closeBlankPageIfAdUrlNotMatch;
                // a null or inactive state falls back to SafeWebViewClient's default.
                Logger.logDebug(logTag, AppUtils.INSTANCE.webRequestTag("[shouldOverrideUrlLoading] "), view.getUrl(), ", ", url);

                boolean load;
                UrlLoadState status = new UrlLoadState();
                status = shouldOverrideUrl(status, view, url);
                if (status != null && status.isActive()) {
                    load = status.intercepted;
                    if (status.openExternal) {
                        closeBlankPageIfAdUrlNotMatch(getActivity());
                    }
                } else {
                    load = super.shouldOverrideUrlLoading(view, url);
                }
                return load;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Clearing here, after the new URL has been recorded, rather than when loadUrl is
                // called, removes the earlier pages so the back key cannot return to them.
                super.doUpdateVisitedHistory(view, url, isReload);

                // 網址更新, 清除 history
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }
            }
        });

        // 在當前的webview 按返回鍵，退回上一個瀏覽的Url
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the WebView can go back, both DOWN and UP are consumed so the activity
                // never sees this back press; the handler message is sent only on UP, once per
                // press.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handler.sendEmptyMessage(2000);
                    }
                    return true;
                }

                return false;
            }
        });

        // With JavaScript window opening and multiple-window support enabled, window.open requests
        // reach the chrome client set above.
        final WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // setAcceptThirdPartyCookies exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    public UrlLoadState shouldOverrideUrl(UrlLoadState status, WebView view, String url) {
        Activity context = getActivity();
        if (context == null) {
            Logger.logWarn(logTag, "[shouldOverrideUrlLoading] WebView, not attached to Activity");
            return null;
        }

        status = super.shouldOverrideUrl(status, view, url);
        if (status != null && !status.isActive()) {
            Logger.logDebug(logTag, "[handleShouldOverrideUrlLoading] " + url);
            status.setFlags(true, true);

            if (UrlBuilder.isBlockedUrl(deepLinkRules, url)) {
                status.reset();

            } else if (UrlBuilder.isHttpUrl(url)) {
                if (nestedScroll) {
                    ActivityLauncher.openWebView(context, null, url, context.getIntent().getStringExtra("key_ori_ad_url"));
                    context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    status.reset();
                }

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // If no app handles the scheme the error is only logged and the state keeps
                    // the flags set above.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logError(logTag, "[shouldOverrideUrlLoading] ", e.getMessage());
                }
            }
        }

        return status;
    }

    @Override
    protected void onNewsContentLoaded(NewsContentRespVo resp, boolean isRequesting) {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        // A successful response enables the footer, recomputes mask and footer visibility, and
        // starts audio and the comment-count request for the new content.
        if (resp != null) {
            Logger.logDebug(logTag, "[handleContentResponse] 成功");

            newsContent = NewsContentMapper.toNewsContentBean(resp);

            setFooterEnabled(true);
            updateFooterVisibility();

            playNewsAudio(newsContent);
            loadFbCommentCount(newsContent);
        } else {
            Logger.logError(logTag, "[handleContentResponse] 失敗");

            // A failed load still yields a non-null bean, so getTitle falls through to the
            // argument or web title instead of the content title.
            newsContent = NewsContentMapper.toNewsContentBean(new NewsContentRespVo());

            setFooterEnabled(false);
            // The unavailable dialog is shown only when isRequesting is set.
            if (isRequesting) {
                showUnavailableDialog();
            }
        }
        // Title and page-view reporting run after both success and failure.
        setActionBarTitle(getTitle());
        reportPageView();
    }

    /**
     * Called from both page callbacks; the guards inside sendGaEvents and sendLinkGaEvent keep
     * repeated calls harmless.
     */
    private void showTitleAndSendGaEvents() {
        if (newsContent != null) {
            setActionBarTitle(getTitle());
            sendGaEvents();
        }
        sendLinkGaEvent();
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);

        // Reapplies the stored count, subject to the pending skip in setCommentCount.
        setCommentCount(false, commentCount);
    }

    @Override
    public void parseNewsParams(String url) {
        // History is cleared only when loadUrl reports that it actually started a load.
        boolean load = loadUrl(url);
        if (load) {
            clearHistoryPending = true;
        }
    }

    /**
     * Returns null when inflation throws; the error is logged and reported, and onCreateView
     * handles the null.
     */
    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        int resource;
        View root = null;
        if (nestedScroll) {
            resource = R.layout.fragment_nested_wv_page;
        } else {
            resource = R.layout.fragment_wv_page;
        }

        try { // 設定webview layout
            root = inflater.inflate(resource, container, false);
        } catch (Exception e) {
            Logger.logDebug(logTag, e, "[inflateLayout] mNestedScroll: ", nestedScroll);
            BeaconReporter.INSTANCE.logError(e);
        }

        return root;
    }

    /**
     * A page without a news id (newsId 0) is reported to DMP by URL, otherwise by news id.
     */
    private void reportPageView() {
        sendGaEvents();

        if (newsId == 0) {
            reportDmpUrl();
        } else {
            reportDmpNews();
        }

        sendNewsHit(newsContent);
    }

    /**
     * Sends the screen view once, after both content and a non-empty title exist.
     */
    private void sendGaEvents() {
        if (gaSent || newsContent == null) {
            return;
        }

        String title = getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // Set before the id check below, so a later callback does not retry even if that check
        // returns early.
        gaSent = true;

        long id = newsId;
        int kind = newsContent.getNewskind();
        // For example newsId 0, parentId 123, parentNewsKind 5 and title "Rain" give the label
        // joinNonEmpty(gaType, 5, 123, "Rain").
        if (newsId == 0) {
            id = parentId;
            kind = parentNewsKind;
        } else {
            if (newsContent.getId() == 0) {
                return;
            }
        }

        final String sLabelPageView = GaUtil.joinNonEmpty(gaType, kind, id, title);
        Analytics2.logScreen(sLabelPageView);

        // 針對Member x 的deep link字串補上kind, id, title
        if (getString(R.string.ga_screen_member_deep_link).equals(gaType) || getString(R.string.deeplink_referer_blinkfeed).equals(gaType)) {
            String deepLinkLabel = GaUtil.joinNonEmpty(kind, id, title);
            Analytics2.logEvent(gaType, deepLinkLabel);
        }
    }

    private void setFooterEnabled(boolean available) {
        // The per-button overrides must follow setButtonsEnabled, which would otherwise re-enable
        // them. For example an empty content URL with available true leaves only the bookmark
        // button enabled.
        if (!hideFooter && footerBar != null) {
            footerBar.setButtonsEnabled(available);

            // 當 newsContent 的 url 為空值, 強制停用分享及評論兩個按鈕
            if (newsContent != null && TextUtils.isEmpty(newsContent.getUrl())) {
                footerBar.setButtonEnabled(WebFooterBar.FooterButton.SHARE, false);
                footerBar.setButtonEnabled(WebFooterBar.FooterButton.COMMENT, false);
            }
        }
    }

    private void setupAdultMask(Activity context, final View root) {
        adultMask = new AdultPage(context);
        adultMask.attachToView(root);
        // Accepting opens the adult choice dialog; declining backs out of the page.
        adultMask.setListener(new AdultPage.AdultPageListener() {
            @Override
            public void onPositiveClick() {
                Activity context = getActivity();
                if (context == null || context.isFinishing()) { // sanity check
                    return;
                }
                adultDialog = CommonUtils.createAdultChoiceDialog(context, adultDialog, new UserDialogs.AdultChoiceListener() {
                    @Override
                    public void onRemindLater(DialogInterface dialog, int which) {
                        Activity context = getActivity();
                        if (context == null || context.isFinishing()) { // sanity check
                            return;
                        }
                        // Both choices broadcast to other open pages and hide this page's mask
                        // directly; they differ only in the action name.
                        Intent intent = new Intent("event_id_close_adult_mask_temporarily");
                        LocalBroadcastHelper.sendBroadcast(context, intent, NewsWebFragment.this.hashCode());
                        dismissAdultMask();
                    }

                    @Override
                    public void onTurnOff(DialogInterface dialog, int which) {
                        Activity context = getActivity();
                        if (context == null || context.isFinishing()) { // sanity check
                            return;
                        }
                        Intent intent = new Intent("event_id_close_adult_mask");
                        LocalBroadcastHelper.sendBroadcast(context, intent, NewsWebFragment.this.hashCode());
                        dismissAdultMask();
                    }
                });
                adultDialog.show();
            }

            @Override
            public void onNegativeClick() {
                Activity context = getActivity();
                if (context == null || context.isFinishing()) { // sanity check
                    return;
                }
                context.onBackPressed();
            }
        });
    }

    private void dismissAdultMask() {
        // Clearing pageLoading keeps the mask hidden on every later updateFooterVisibility call.
        pageLoading = false;
        setAdultMaskVisible(false);
        if (!hideFooter && footerBar != null) {
            footerBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新成人遮罩及 footer tool bar 的顯示狀態
     */
    private void updateFooterVisibility() {
        // The mask is shown only when the content is adult under adultRules and pageLoading is
        // still true; no content yet means no mask. The footer is GONE while the mask is visible,
        // shown otherwise unless hideFooter, and the bookmark state is then reloaded.
        Activity context = getActivity();
        if (context == null) { // sanity check
            return;
        }

        if (adultMask != null) {
            boolean isAdult = (newsContent != null) ? CommonUtils.isEnabledWithFlag(adultRules, newsContent.isAdult()) : false;
            setAdultMaskVisible(isAdult && pageLoading);
        }

        if (nestedScroll && toolbar != null) {
            toolbar.setCollapsed(true);
        }

        if (footerBar != null) {
            if (adultMask != null && adultMask.isVisible()) {
                footerBar.setVisibility(View.GONE);
            } else if (!hideFooter) {
                footerBar.setVisibility(View.VISIBLE);
            }
        }

        loadBookmarkStatus();
    }

    @Override
    protected void setBookmarkNews(MemberXBookmarkNewsBean bean) {
        // The base class stores the bean in bookmarkBean; a null bean means not bookmarked, and
        // the footer icon and the toggle state follow it.
        super.setBookmarkNews(bean);

        boolean exist = bookmarkBean != null;
        footerBar.setBookmark(exist);
        bookmarked = exist;
    }

    private void setAdultMaskVisible(boolean visible) {
        if (adultMask != null) {
            int rVal = View.GONE;
            if (visible) {
                rVal = View.VISIBLE;
            }
            adultMask.setVisibilityState(rVal);
        }
    }

    @Override
    public void onReload() {
        super.onReload();

        if (TextUtils.isEmpty(subtitle)) {
            Activity context = getActivity();
            if (context != null && !context.isFinishing()) {
                Toast.makeText(context, R.string.wv_data_error, Toast.LENGTH_SHORT).show();
                Logger.logError(logTag, "URL is null or empty. => " + subtitle);
                context.finish();
            } else {
                Logger.logError(logTag, "Activity is null or finishing.");
            }
            return;
        }

        playNewsAudio(newsContent);
    }

    @Override
    public void onDestroyView() {
        // Dismisses and drops the adult dialog so it does not outlive the view that opened it.
        super.onDestroyView();
        if (adultDialog != null) {
            if (adultDialog.isShowing()) {
                adultDialog.dismiss();
            }
            adultDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastHelper.unregister(getActivity(), EventIds.adultMaskTemporaryEvents, closeAdultReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean isBookmarkable() {
        // Bookmarking needs a visible footer to show and toggle the state.
        return footerBar != null && !hideFooter;
    }

    @Override
    protected NewsItemBean getNewsItem() {
        // Before content arrives a placeholder item with kind 0, id 0 and empty strings is
        // returned.
        if (newsContent == null) {
            return new NewsItemBean((short) 0, 0, "", "", false, false, 0);
        }
        return new NewsItemBean(newsKind, newsId, newsContent.getTitle(), newsContent.getPicture(), false, newsContent.isAdult(), newsContent.getDate());
    }

    @Override
    protected void onBookmarkStatusChanged(boolean loading) {
        // The dialog is created lazily on first use and reused after; it cannot be cancelled by
        // the user.
        if (loadingDialog == null) {
            createLoadingDialog();
        }

        if (loading) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(getActivity(), R.style.EtAlertDialogTheme);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.progress_loading2));
    }

    private String getWebTitle() {
        return (webView != null) ? webView.getTitle() : null;
    }

    /**
     * 取得標題, 依序為傳入的標題、新聞標題及網頁標題
     *
     * @return 標題
     */
    private String getTitle() {
        String title = this.title;
        // TextUtils.isEmpty treats null and "" alike, so an empty argument title falls through to
        // the next source.
        if (TextUtils.isEmpty(title) && newsContent != null) {
            title = newsContent.getTitle();
        }

        if (TextUtils.isEmpty(title)) {
            title = getWebTitle();
        }

        return title;
    }

    private void reportDmpNews() {
        // Skipped until content with a non-zero id exists; the page is sent as "news/" plus
        // newsId, for example "news/42".
        if (newsContent == null || newsContent.getId() == 0) return;

        Activity context = getActivity();
        if (context == null) return;

        String tab = gaType;
        int kind = newsContent.getNewskind();
        // A kind of Integer.MIN_VALUE leaves the category as gaType; any other kind is sent as its
        // decimal string.
        if (kind != Integer.MIN_VALUE) {
            tab = String.valueOf(kind);
        }
        String pageTitle = getTitle();
        DmpReqVo.Page.Item item = new DmpReqVo.Page.Item();
        item.setId(newsId);
        item.setName(pageTitle);
        item.setCategoryIdList(tab);
        configProvider.sendItem(pageTitle, String.format("news/%s", newsId), item);
    }

    private void reportDmpUrl() {
        // Link pages have no news id, so the item carries only name and category and is keyed by
        // the page URL.
        Activity context = getActivity();
        if (context == null) return;

        String tab = gaType;
        String pageTitle = getTitle();
        DmpReqVo.Page.Item item = new DmpReqVo.Page.Item();
        item.setName(pageTitle);
        item.setCategoryIdList(tab);
        configProvider.updateItem(pageTitle, subtitle, item);
    }

    /**
     * Logs a link event once, and only for pages without a news id, using the WebView's title. For
     * example gaLinkEvent "banner" and title "Sale" send "banner/Sale"; an empty gaLinkEvent sends
     * just "Sale".
     */
    private void sendLinkGaEvent() {
        // sanity test
        if (webView == null) {
            return;
        }

        if (linkGaSent || hasNewsId()) {
            return;
        }

        Activity context = getActivity();
        if (context == null) { // sanity check
            return;
        }

        String pageTitle = webView.getTitle();
        if (!TextUtils.isEmpty(pageTitle)) {
            if (TextUtils.isEmpty(gaLinkEvent)) {
                Analytics2.logEvent(getString(R.string.ga_link), pageTitle);
            } else {
                Analytics2.logEvent(getString(R.string.ga_link), gaLinkEvent + "/" + pageTitle);
            }
            linkGaSent = true;
        }
    }

    @Override
    protected FullscreenVideoHelper getEtViewHost() {
        return chromeClient;
    }

    @Override
    protected void onFbCommentCount(FbCommentCountRespVo resp, Throwable throwable) {
        // A failed request or a response without share data shows 0.
        if (resp == null || throwable != null || resp.getShare() == null) {
            commentCount = 0;
        } else {
            commentCount = resp.getShare().getCommentCount();
        }
        setCommentCount(false, commentCount);
    }

    /**
     * Does nothing when detached. If a pending mark is set, this call only clears it and leaves
     * the footer unchanged; then the mark is set from this call's pending argument. For example a
     * comment click shows 0 and marks pending, a following onUserVisibleChanged with 7 is skipped,
     * and the next onFbCommentCount then shows its count.
     */
    private void setCommentCount(boolean pending, int count) {
        if (!isAdded()) {
            return;
        }

        if (commentCountPending) {
            commentCountPending = false;

        } else {
            footerBar.setCommentCount(count);
        }
        commentCountPending = pending;
    }
}
