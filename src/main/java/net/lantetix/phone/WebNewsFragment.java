/*
 * Shows one news article in a WebView, either as a standalone screen or as one page of the
 * activity's ViewPager, where a page may hold a cover ad instead of news. onCreate reads the
 * arguments into fields and registers a local broadcast receiver. onCreateView inflates and binds
 * the views, sets up the adult mask and the activity-owned footer bar, configures the WebView and
 * calls loadWebUrl. loadWebUrl starts loading at most once per instance, keyed on subtitle, and
 * only for an ad page, a visible page, or a page that the pager activity told to preload through
 * update. Loaded content arrives in onNewsContentLoaded, which refreshes the footer, comment
 * count, audio and analytics. The visible flag gates most footer and tracking work, so only the
 * page the user sees drives the shared footer.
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
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.helper.WebViewFontHelper;
import net.lantetix.phone.mainpages.news.NewsContentBaseFragment;
import net.lantetix.phone.modules.AdultPage;
import net.lantetix.phone.modules.SafeWebViewClient;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.mvp.data.bean.AudioBean;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean;
import net.lantetix.phone.mvp.data.bean.NewsContentBean;
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo;
import net.lantetix.phone.mvp.data.responsevo.NewsContentMapper;
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo;
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsMapperKt;
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsRespVo;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.etview.AudioNewsView;
import net.lantetix.phone.mvp.view.etview.FullscreenVideoHelper;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.CountryHelper;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ShowcaseHelper;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.widget.WebFooterBar;
import net.lantetix.phone.widget.bar.IndexListener;

/**
 * 網頁新聞的 Fragment
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebNewsFragment extends NewsContentBaseFragment implements Observer {

    /**
     * Found on the activity rather than on this page's root, so pages in the same activity reach
     * the same bar. It is null when the activity has no such view, and every use checks for that.
     */
    private WebFooterBar footerBar;
    /**
     * Created only for pages without a cover ad. On ad pages it stays null, and
     * setAdultMaskVisible then does nothing.
     */
    private AdultPage adultMask;
    private IEtPreference settingsManager;
    private ApiConfigProvider urlConfig;

    /**
     * Passed back into createAdultChoiceDialog on each positive click of the mask, and cleared in
     * onPause.
     */
    private AlertDialog adultDialog;
    /**
     * Created lazily on the first onBookmarkStatusChanged call and reused after that.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Null until onNewsContentLoaded runs. A failed response replaces it with a bean mapped from
     * an empty response object, so later code sees a non-null bean.
     */
    private NewsContentBean newsContent;
    /**
     * Last count from onFbCommentCount, or 0 after an error. setUserVisibleHint replays it into
     * the footer each time the visibility hint changes.
     */
    private int commentCount = 0;
    // view pager 位置
    private int position = Integer.MIN_VALUE;
    /**
     * Created in setupWebView and returned from getEtViewHost, so it is null before onCreateView.
     */
    private FullscreenVideoHelper chromeClient;

    /**
     * Added on top of the root layout's own top padding. A value of 0 leaves the padding
     * untouched.
     */
    private int contentTopPadding;
    /**
     * Mirrors whether a bookmark bean is present, as recorded in setBookmarkNews. The footer's
     * bookmark button requests the opposite of this value.
     */
    private boolean isBookmarked = false;
    /**
     * Decides which updateFooter call does any work, and whether this page sets the action bar
     * title.
     */
    private boolean isViewPager = false;
    /**
     * Decides, together with pageLoading, whether the adult mask covers the page. It is recomputed
     * in updateFooter from the loaded content or the list item, and is always false for cover ads.
     */
    private boolean showAdultMask = false;
    /**
     * Set by update when the pager announces a different position. It lets a page that is not
     * visible build and load its news URL ahead of time.
     */
    private boolean preloadNotified = false;
    /**
     * Starts as true, so a standalone page that never receives setUserVisibleHint still counts as
     * visible.
     */
    private boolean visible = true;
    /**
     * Set after the comment page opens. The next setCommentCount call on a visible page skips the
     * footer and clears the flag, so the 0 shown on opening is kept once.
     */
    private boolean commentCountPending = false;

    /**
     * Looked up on the activity. A null value means this fragment is shown on its own screen, not
     * inside a pager.
     */
    private ViewPager viewPager;
    /**
     * These neighbour fields default to empty strings, so onPageFinished can call equals and
     * length on them without null checks.
     */
    private String previousUrl;
    private String previousTitle;
    private String nextUrl;

    private String nextTitle;
    /**
     * listName and gaScreenName choose which screen-name form trackNewsScreen builds.
     */
    private String listName;
    private String gaScreenName;
    /**
     * True when the activity's intent carries key_ori_ad_url. In that case getNewsTitle takes the
     * WebView's title instead of the content title.
     */
    private boolean hasOriginalAdUrl = false;
    /**
     * Read with no default, so it is 0 when absent. The value 5 selects the bookmark-list label in
     * trackNewsScreen.
     */
    private int launchType;
    /**
     * When arguments exist this is either the passed item or an empty bean. With no arguments it
     * stays null.
     */
    private TrimmedNewsBean newsItem;

    /**
     * Serves the footer's share, bookmark and comment buttons for this page. Clicks are ignored
     * while the page is detached or before any content (real or fallback) is set.
     */
    private WebFooterBar.OnButtonClickListener footerListener = new WebFooterBar.OnButtonClickListener() {
        @Override
        public void onButtonClick(View view) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity == null) {
                Logger.logWarn(logTag, "WebFooterBar, not attached to Activity");
                return;
            }
            if (newsContent == null) {
                return;
            }
            // A single label is joined from kind, id and title and reused for whichever button was
            // pressed.
            String gaLabel = GaUtil.joinNonEmpty(newsContent.getNewskind(), newsContent.getId(),
                    newsContent.getTitle());
            switch (view.getId()) {
                case R.id.et_web_btn_share:
                    ActivityLauncher.shareContent(activity, newsContent.getUrl(),
                            newsContent.getTitle());
                    // ga
                    Analytics2.logEvent(String.format("%s%s", getString(R.string.ga_screen_news),
                            getString(R.string.ga_label_share)), gaLabel);
                    break;

                case R.id.et_web_btn_bookmark:
                    // Refuses to bookmark while the kind is still at its Short.MIN_VALUE default,
                    // the id is 0, or no title can be found from any source.
                    if (newsKind == Short.MIN_VALUE || newsId == 0
                            || TextUtils.isEmpty(getNewsTitle())) {
                        Logger.logWarn(logTag, "[Bookmark] illegal params, kind: ", newsKind,
                                "id: ", newsId, ", title: ", getNewsTitle());
                        return;
                    }
                    // isBookmarked is not written here; setBookmarkNews is the place that records
                    // the state.
                    boolean newState = !isBookmarked;
                    onBookmarkClicked(newState);
                    // ga
                    int resIdEvent = newState ? R.string.ga_label_add_fav
                            : R.string.ga_label_remove_fav;
                    Analytics2.logEvent(String.format("%s%s", getString(R.string.ga_screen_news),
                            getString(resIdEvent)), gaLabel);
                    break;

                case R.id.et_web_btn_comment:
                    ActivityLauncher.openCommentPage(activity, newsContent.getUrl(),
                            newsContent.getTitle(), newsId, newsContent.getNewskind());

                    // 開啟頁面時，就將留言數設為 0
                    setCommentCount(true, 0);
                    // ga
                    Analytics2.logEvent(String.format("%s%s", getString(R.string.ga_screen_news),
                            getString(R.string.ga_label_comment)), gaLabel);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Keeps pages in step: when one page closes its adult mask or the font scale changes, the
     * others react as well.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                Logger.logWarn(logTag, "[onReceive], not attached to activity! ");
                return;
            }

            // Compared with this instance's hashCode, which this class passes to
            // LocalBroadcastHelper.sendBroadcast, so a page ignores its own broadcasts.
            int sourceHashCode = intent.getIntExtra("key_hash_code", 0);
            int currentHashCode = WebNewsFragment.this.hashCode();
            if (sourceHashCode == currentHashCode) {
                return; // 自己送出來的，不處理
            }

            String action = intent.getAction();
            Logger.logDebug(logTag, "[onReceive], receive event ", action, ", ", currentHashCode);

            // Both close events, permanent and temporary, clear pageLoading and hide the mask.
            // Unlike hideAdultMask, this path does not touch the footer's visibility.
            if ("event_id_close_adult_mask".equals(action) ||
                    "event_id_close_adult_mask_temporarily".equals(action)) {
                pageLoading = false;
                setAdultMaskVisible(false);
            } else if ("event_id_font_scale_changed".equals(action) && coverAd == null && webView != null) {
                // Ad pages load their link as is, without the app font size.
                int fontScale = WebViewFontHelper.computeFontSize(settingsManager);
                WebViewFontHelper.applyFontSize(webView, fontScale);
            }
        }
    };

    /** 通知載入超時 */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Posted 2000 ms after a visible news page starts loading. onPageFinished removes it,
            // so it only fires when loading takes longer, and the activity then still hears this
            // position.
            Logger.logDebug(logTag, "web loading timeout!!! " + position);
            notifyOffScreenPreload();
        }
    };

    /** 處理左右滑動頁面時的事件監聽 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (webView == null) {
                return;
            }
            // Pauses this WebView when another page is selected and resumes it when its own
            // position is selected again.
            if (WebNewsFragment.this.position != position) {
                webView.onPause();
            } else {
                webView.onResume();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private AudioNewsView.AudioCallback audioListener = new AudioNewsView.AudioCallback() {
        @Override
        public void onAudioReady(AudioBean data) {
            // backToPrevious is true when a non-zero continue position was passed. Setting
            // pendingRefresh at the end makes later calls return here unless something else clears
            // it.
            if (!supportsVoicePlayer || backToPrevious || pendingRefresh) {
                return;
            }
            if (newsContent == null) {
                return;
            }

            // extraText is only added to the screen name when it equals the recommend_reading
            // string.
            if (getResources().getString(R.string.recommend_reading).equals(extraText)) {
                Analytics2.logScreen(
                        GaUtil.joinNonEmpty(
                                getString(R.string.voice_news),
                                extraText, categoryName,
                                getString(R.string.ga_screen_news),
                                newsContent.getNewskind(),
                                newsId,
                                getNewsTitle()
                        ));
            } else {
                Analytics2.logScreen(
                        GaUtil.joinNonEmpty(
                                getString(R.string.voice_news),
                                categoryName,
                                getString(R.string.ga_screen_news),
                                newsContent.getNewskind(),
                                newsId,
                                getNewsTitle()
                        ));
            }
            // Logs the start of playback as a playing event at speed 1.
            onAudioReadyAtSpeed(data, PlayerEventCodes.PlayerEvent.VIDEO_PLAYING, 1f);
            pendingRefresh = true;
        }

        @Override
        public void onAudioReadyWithCallback(AudioBean data, PlayerEventCodes.PlayerEvent eventName) {
            if (newsContent == null) {
                return;
            }
            String gaLabel = GaUtil.joinNonEmpty(newsContent.getNewskind(),
                    newsContent.getId(), newsContent.getTitle());
            // Uses the same fixed type code as the other two audio callbacks to name the event.
            String logEventName =
                    GaUtil.getVideoEventName((short) 100, eventName);

            Analytics2.logEvent(logEventName, gaLabel);
        }

        @Override
        public void onAudioReadyAtSpeed(AudioBean data, PlayerEventCodes.PlayerEvent eventName, float audio_speed) {
            if (newsContent == null) {
                return;
            }
            // The one code serves both as the custom metric index and as the id passed to
            // logParamsById.
            int eventCode =
                    PlayerEventCodes.getEventCode((short) 100, eventName);
            String gaLabel = GaUtil.joinNonEmpty(newsContent.getNewskind(), newsContent.getId(),
                    newsContent.getTitle());
            String labelName =
                    GaUtil.getVideoEventName((short) 100, eventName);

            com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
            builder.setCategory("android");
            builder.setAction(labelName);
            builder.setLabel(gaLabel);

            // The metric carries the playback speed, and dimensions 1 to 3 carry the news id, the
            // title and the type name.
            builder.setCustomMetric(eventCode, audio_speed);
            builder.setCustomDimension(1, String.valueOf(newsContent.getId()));
            builder.setCustomDimension(2, newsContent.getTitle());
            builder.setCustomDimension(3, GaUtil.getVideoTypeName((short) 100));
            Analytics2.logParamsById(eventCode, builder.build());
        }
    };

    @Override
    protected String getLogTag() {
        return WebNewsFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsManager = ProviderRegistry.INSTANCE.getPreference();
        urlConfig = ProviderRegistry.INSTANCE.getAppData();

        // Must run before the code below, which reads categoryName and subMenuId and depends on
        // playPosition having been set.
        readArguments();

        Logger.logVerbose(logTag, "[onCreate] sub menu title: ", categoryName, ", id: ", subMenuId);

        // getActivity is used here without a null check, so this relies on the fragment being
        // attached during onCreate.
        hasOriginalAdUrl = !TextUtils.isEmpty(getActivity().getIntent().getStringExtra
                ("key_ori_ad_url"));

        if (audioPlayerView != null) {
            audioPlayerView.setPlayerListener(audioListener);
        }

        // Any non-zero continue position marks a return to earlier playback, and onAudioReady then
        // skips its screen log.
        backToPrevious = playPosition != 0;
        // This registration is paired with the unregister in onDestroy(). Without it the receiver outlives
        // the fragment.
        LocalBroadcastHelper
                .register(getActivity(), EventIds.adultMaskAndFontEvents, shareReceiver);
    }

    /**
     * Each value has a default when its key is missing. If there are no arguments at all, nothing
     * is set: position stays Integer.MIN_VALUE and newsItem stays null.
     */
    private void readArguments() {
        Bundle extras = getArguments();
        if (extras != null) {
            position = extras.getInt("position", 0);
            isViewPager = extras.getBoolean("is_view_pager", false);
            newsId = extras.getLong("net.lantetix.ETStarCN.Id", 0);
            newsKind = extras.getShort("kind", Short.MIN_VALUE);
            categoryName = extras.getString("m2_title");

            subMenuId = extras.getLong("net.lantetix.ETStarCN.SubMenuId", 0);
            contentTopPadding = extras.getInt("extra_content_top_padding", 0);
            // pageLoading defaults to true. It stays true until a mask close clears it, and while
            // it is true a page flagged as adult shows the mask.
            pageLoading = extras.getBoolean("net.lantetix.ETStarCN.ShouldShowAdultTips", true);

            extraText = extras.getString("m1_title", "");
            menuJson = extras.getString("m1_json", "");

            listName = extras.getString("net.lantetix.ETStarCN.ListName");
            gaScreenName = extras.getString("net.lantetix.ETStarCN.GaScreenName");

            if (TextUtils.isEmpty(categoryName)) {
                categoryName = getString(R.string.sub_menu);
            }

            // Looks up a weight for this kind, using 0 when absent. setUserVisibleHint passes it
            // to saveBrowseHistory.
            sourceKind = ChannelConfig.channelWeights.get(newsKind, (short) 0);

            newsItem = extras.getParcelable("key_news_item");
            if (newsItem != null) {
                coverAd = newsItem.getAdBean();

                // The mask only applies to non-ad items for which isEnabledWithFlag holds for the
                // item's adult flag.
                showAdultMask = coverAd == null
                        && CommonUtils.isEnabledWithFlag(settingsManager, newsItem.isAdult());
            } else {
                newsItem = TrimmedNewsMapperKt.toTrimmedNewsBean(new TrimmedNewsRespVo());
            }

            previousUrl = extras.getString("key_previous_url", "");
            previousTitle = extras.getString("key_previous_title", "");
            nextUrl = extras.getString("key_next_url", "");
            nextTitle = extras.getString("key_next_title", "");
            supportsVoicePlayer = extras.getBoolean("net.lantetix.ETStarCN.SupportVoicePlayer", false);
            playPosition = extras.getLong("net.lantetix.ETStarCN.ContinuePlayPosition", 0);

            launchType = extras.getInt("key_launch_type");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Activity activity = getActivity();
        // Ad pages use fragment_wv_page and news pages use fragment_nested_wv_page.
        RelativeLayout root = (RelativeLayout) inflateLayout(inflater, container);
        // inflateLayout catches inflation errors and returns null. The fragment then closes the
        // page and returns an empty view.
        if (root == null) {
            Toast.makeText(activity, R.string.wv_error, Toast.LENGTH_SHORT).show();
            activity.finish();
            return new View(activity);
        }

        bindViews(activity, root);

        if (contentTopPadding != 0) {
            // For example, an existing top padding of 16 px plus a contentTopPadding of 48 px
            // gives 64 px, with the other sides unchanged.
            int paddingTop = root.getPaddingTop() + contentTopPadding;
            root.setPadding(root.getPaddingLeft(), paddingTop, root.getPaddingRight(), root.getPaddingBottom());
        }

        // The mask is shown only when the page is adult-flagged and pageLoading is still true.
        if (coverAd == null) {
            initAdultMask(activity, root);
            setAdultMaskVisible(showAdultMask && pageLoading);
        }

        viewPager = (ViewPager) activity.findViewById(R.id.et_view_pager);
        if (viewPager != null) {
            // In pager mode the footer listener is attached by updateFooter(true). That call
            // returns early unless this page is visible, so a hidden page does not take over the
            // shared bar.
            updateFooter(true);
        } else {
            // 單頁的可以在 onCreateView 就設置監聽
            footerBar.setOnButtonClickListener(footerListener);
        }

        // The WebView clients and the JavaScript and storage settings have to be in place before
        // loadWebUrl issues the first load.
        setupWebView();

        loadWebUrl(activity);
        return root;
    }

    private void setupWebView() {
        chromeClient = new FullscreenVideoHelper(getActivity());
        chromeClient.setProgressBar(progressBar);
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                Logger.logDebug(logTag, AppUtils.INSTANCE.webRequestTag("[shouldOverrideUrlLoading] "),
                        view.getUrl(), ", ", uri);
                // shouldOverrideUrl returns null when the activity is gone. An inactive or null
                // state defers to the superclass's default handling.
                UrlLoadState loadState = new UrlLoadState();
                loadState = shouldOverrideUrl(loadState, view, uri);
                boolean handled;
                if (loadState != null && loadState.isActive()) {
                    handled = loadState.intercepted;
                    // When the state marks an external open, closeBlankPageIfAdUrlNotMatch is
                    // called after the link is handled.
                    if (loadState.openExternal) {
                        closeBlankPageIfAdUrlNotMatch(getActivity());
                    }
                } else {
                    handled = super.shouldOverrideUrlLoading(view, uri);
                }
                return handled;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The title can be updated as soon as the page first becomes visible, before it
                // has fully finished loading.
                trackPageView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 上一頁 下一頁載入完成時呼叫 js 方法
                Logger.logVerbose(logTag, "上下：" + previousUrl + " " + nextUrl);
                // Neighbour links are skipped when both URLs are equal, which includes both being
                // empty. For example, with previous "a" and next "", only setPrevNews is called.
                if (!previousUrl.equals(nextUrl)) {
                    if (previousUrl.length() > 0) {
                        Logger.logVerbose(logTag, "上下：previous title: " + previousTitle);
                        callJs("setPrevNews", previousUrl, previousTitle);
                    }
                    if (nextUrl.length() > 0) {
                        Logger.logVerbose(logTag, "上下：next title: " + nextTitle);
                        callJs("setNextNews", nextUrl, nextTitle);
                    }
                }
                // Finishing the load cancels the timeout and reports this position to the activity
                // when the page is visible.
                notifyOffScreenPreload();
                trackPageView();
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back with WebView history is consumed on both key down and key up, but message
                // 2000 is only sent on up. Without history the key falls through to the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        handler.sendEmptyMessage(2000);
                    }
                    return true;
                }
                return false;
            }
        });

        final WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gesture showcase appears once for a visible pager news page without the voice
        // player, until the preference records it as shown.
        if (isViewPager && getUserVisibleHint() && coverAd == null) {
            if (!supportsVoicePlayer) {
                android.support.v4.app.FragmentActivity activity = getActivity();
                if (!settingsManager.getAppPreference().isShowcaseViewNewsGesture()) {
                    new ShowcaseHelper().showShowcase(activity,
                            "key_showcase_view_news_gesture");
                }
            }
        }

        if (viewPager != null) {
            // Removed again in onDestroyView(). Without that, the pager keeps calling a destroyed page.
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // newsContent may still be null at this point, because content normally arrives later in
        // onNewsContentLoaded.
        playNewsAudio(newsContent);
    }

    /**
     * Only standalone pages set the action bar title. Pager pages leave it alone.
     */
    private void trackPageView() {
        if (!isViewPager && newsContent != null) {
            setActionBarTitle(getNewsTitle());
        }
    }

    @Override
    public UrlLoadState shouldOverrideUrl(UrlLoadState loadState, WebView view, String url) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.logWarn(logTag, "[handleShouldOverrideUrlLoading] WebView, not attached to Activity");
            return null;
        }

        // On an ad page every link is marked handled and opened as an ad link, with the current
        // page URL passed along.
        if (coverAd != null) {
            loadState.setFlags(true, true);
            ActivityLauncher.openAdLink(activity, url, webView.getUrl());
        } else {
            // The superclass gets the first say. Its null or active result is returned unchanged,
            // and only an inactive state falls through to the checks below.
            loadState = super.shouldOverrideUrl(loadState, view, url);
            if (loadState == null || loadState.isActive()) {
                return loadState;
            }
            loadState.setFlags(true, true);

            final Uri uri = Uri.parse(url);
            if ("show".equals(uri.getScheme())) {
                loadState.setFlags(true, false);

                final List<String> paths = uri.getPathSegments();
                if (paths.size() >= 2 && viewPager != null) {
                    int index = Integer.parseInt(paths.get(1));
                    viewPager.setCurrentItem(index);
                }
            } else if (UrlBuilder.isBlockedUrl(urlConfig, url)) {
                Logger.logDebug(logTag, "[News] Load shouldOverrideUrlLoading, url: ", url);
                loadState.setFlags(true, false);
                loadUrl(url);
            } else if (UrlBuilder.isHttpUrl(url)) {
                Logger.logDebug(logTag, "[http/https] Load shouldOverrideUrlLoading, url: ", url);
                ActivityLauncher.openWebView(activity, null, url,
                        activity.getIntent().getStringExtra("key_ori_ad_url"));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                Logger.logDebug(logTag, "Load shouldOverrideUrlLoading, url: ", url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logError(logTag, "[shouldOverrideUrlLoading] ", e.getMessage());
                }
            }
        }
        return loadState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the comment count on every resume, for example after returning from the
        // comment page, where the pending flag swallows the first result.
        loadFbCommentCount(newsContent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the choice dialog so it is not left showing while the fragment is paused.
        if (adultDialog != null) {
            if (adultDialog.isShowing()) {
                adultDialog.dismiss();
            }
            // The reference is dropped after dismissal, so the next positive click passes null to
            // createAdultChoiceDialog.
            adultDialog = null;
        }
    }

    private View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        int layoutRes = coverAd != null ? R.layout.fragment_wv_page : R.layout.fragment_nested_wv_page;

        View root = null;
        // Any inflation exception is logged and reported, and null is returned to onCreateView.
        try {
            root = inflater.inflate(layoutRes, container, false);
        } catch (Exception e) {
            Logger.logDebug(logTag, e, new Object[]{"[inflateLayout] has Ad: ", (coverAd != null)});
            BeaconReporter.INSTANCE.logError(e);
        }
        return root;
    }

    private void bindViews(Activity activity, View root) {
        webView = (WebView) root.findViewById(R.id.et_wv);

        progressBar = (ProgressBar) root.findViewById(R.id.et_wv_progress_bar);

        // The footer is looked up on the activity, unlike the other views here, which come from
        // this page's root.
        footerBar = (WebFooterBar) activity.findViewById(R.id.web_footer_bar);
    }

    /**
     * The mask's negative choice leaves via back. The positive choice opens a dialog whose two
     * answers both broadcast the close to other pages, tagged with this instance's hash code, and
     * then hide the mask here.
     */
    private void initAdultMask(Activity activity, View root) {
        adultMask = new AdultPage(activity);
        adultMask.attachToView(root);
        adultMask.setListener(new AdultPage.AdultPageListener() {
            @Override
            public void onNegativeClick() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.onBackPressed();
            }

            @Override
            public void onPositiveClick() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                adultDialog = CommonUtils
                        .createAdultChoiceDialog(activity, adultDialog, new UserDialogs.AdultChoiceListener() {
                            @Override
                            public void onRemindLater(DialogInterface dialog, int which) {
                                Activity activity = getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                LocalBroadcastHelper.sendBroadcast(activity,
                                        new Intent("event_id_close_adult_mask_temporarily"),
                                        WebNewsFragment.this.hashCode());
                                hideAdultMask();
                            }

                            @Override
                            public void onTurnOff(DialogInterface dialog, int which) {
                                Activity activity = getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                LocalBroadcastHelper.sendBroadcast(activity,
                                        new Intent("event_id_close_adult_mask"),
                                        WebNewsFragment.this.hashCode());
                                hideAdultMask();
                            }
                        });
                adultDialog.show();
            }
        });
    }

    private void hideAdultMask() {
        // Acts only when the mask applies to this page, and shows the footer again, which
        // updateFooter hides while the mask is up.
        if (showAdultMask && coverAd == null) {
            pageLoading = false;
            setAdultMaskVisible(false);
            if (footerBar != null) {
                footerBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateFooter(boolean forViewPager) {
        if (getActivity() == null) {
            return;
        }

        // onCreateView and setUserVisibleHint pass true, and onNewsContentLoaded passes false. A
        // pager page is therefore refreshed on visibility changes, a standalone page on content
        // arrival, and a hidden page never.
        if (isViewPager != forViewPager || !getUserVisibleHint()) {
            return;
        }
        if (forViewPager && viewPager == null) {
            return;
        }

        // Adult priority: cover ads never mask, and the loaded content's flag wins over the list
        // item's. newsItem is never null here, because readArguments falls back to an empty
        // bean.
        if (coverAd != null) {
            showAdultMask = false;
        } else if (newsContent != null) {
            showAdultMask =
                    CommonUtils.isEnabledWithFlag(settingsManager, newsContent.isAdult());
        } else {
            showAdultMask = CommonUtils.isEnabledWithFlag(settingsManager, newsItem.isAdult());
        }

        // Recomputed on each call, so a page can gain or lose the mask once its content reports a
        // different adult flag.
        setAdultMaskVisible(showAdultMask && pageLoading);

        if (footerBar != null) {
            // The listener is set again each time, so clicks on the shared bar go to whichever
            // page is currently visible.
            footerBar.setOnButtonClickListener(footerListener);

            if (coverAd != null) {
                if (toolbar != null) {
                    toolbar.setMenuVisible(false);
                }
                // 廣告要藏起來
                footerBar.setVisibility(View.GONE);
            } else {
                if (toolbar != null) {
                    toolbar.setMenuVisible(true);
                }
                // The footer stays hidden while the mask covers the page, and comes back through
                // hideAdultMask.
                if (adultMask != null && adultMask.isVisible()) {
                    footerBar.setVisibility(View.GONE);
                } else {
                    footerBar.setVisibility(View.VISIBLE);
                }

                // 檢查書籤狀態
                loadBookmarkStatus();
            }
        }
    }

    @Override
    protected boolean isBookmarkable() {
        // Ad pages and screens without a footer bar never take part in bookmarking.
        return coverAd == null && footerBar != null;
    }

    @Override
    protected void setBookmarkNews(MemberXBookmarkNewsBean bookmarkBean) {
        super.setBookmarkNews(bookmarkBean);
        // The bookmark state is derived from the bean that the base class now holds. The bar is
        // only redrawn for the visible page, but the flag is recorded whenever a bar exists.
        boolean isBookmarked = this.bookmarkBean != null;
        if (footerBar != null) {
            if (getUserVisibleHint()) {
                footerBar.setBookmark(isBookmarked);
            }
            this.isBookmarked = isBookmarked;
        }
    }

    @Override
    protected NewsItemBean getNewsItem() {
        // Before content loads, the item is built with isAdult false, no picture and date 0.
        boolean isAdult = newsContent != null ? newsContent.isAdult() : false;
        return new NewsItemBean(newsKind, newsId, getNewsTitle(), getNewsPicture(), false, isAdult, getNewsDate());
    }

    private String getNewsTitle() {
        // Fallback order: content title, then list item title, then WebView title. For example,
        // with empty content and item titles, the page's title tag is used. When an original ad
        // URL is present, only the WebView title is used.
        String newsTitle;
        if (hasOriginalAdUrl) {
            newsTitle = getWebTitle();
        } else {
            newsTitle = newsContent != null ? newsContent.getTitle() : null;
            if (TextUtils.isEmpty(newsTitle) && newsItem != null) {
                newsTitle = newsItem.getTitle();
            }
            if (TextUtils.isEmpty(newsTitle)) {
                newsTitle = getWebTitle();
            }
        }
        return newsTitle;
    }

    private String getWebTitle() {
        return webView != null ? webView.getTitle() : null;
    }

    /**
     * Returns 0 before content loads. That 0 is also what the DMP publish date is computed from.
     */
    private long getNewsDate() {
        return newsContent != null ? newsContent.getDate() : 0L;
    }

    private String getNewsPicture() {
        return newsContent != null ? newsContent.getPicture() : null;
    }

    @Override
    protected void onNewsContentLoaded(NewsContentRespVo responseVo, boolean refresh) {
        // A null response keeps a non-null empty bean, so the footer and tracking code below still
        // run. The unavailable dialog only appears on a refresh.
        if (responseVo != null) {
            Logger.logDebug(logTag, "[handleContentResponse] 成功");
            newsContent = NewsContentMapper.toNewsContentBean(responseVo);
            // Passes false, so only a standalone page reacts here. Pager pages refresh their
            // footer through setUserVisibleHint.
            updateFooter(false);
            loadFbCommentCount(newsContent);
            playNewsAudio(newsContent);
        } else {
            Logger.logError(logTag, "[handleContentResponse] 失敗");
            newsContent = NewsContentMapper.toNewsContentBean(new NewsContentRespVo());

            if (refresh) {
                showUnavailableDialog();
            }
        }
        updateFooterButtons();
        trackNewsView();
        if (!isViewPager) {
            setActionBarTitle(getNewsTitle());
        }
    }

    @Override
    protected FullscreenVideoHelper getEtViewHost() {
        return chromeClient;
    }

    private void updateFooterButtons() {
        if (footerBar == null) {
            return;
        }

        if (newsContent != null && getUserVisibleHint()) {
            // All buttons depend on a non-zero content id. Share and comment are also disabled
            // when the URL is empty, so a failed load with id 0 leaves every button disabled.
            boolean isEnabled = newsContent.getId() != 0;

            footerBar.setButtonsEnabled(isEnabled);

            if (TextUtils.isEmpty(newsContent.getUrl())) {
                footerBar.setButtonEnabled(WebFooterBar.FooterButton.SHARE, false);
                footerBar.setButtonEnabled(WebFooterBar.FooterButton.COMMENT, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, with the same event list and receiver.
        LocalBroadcastHelper.unregister(getActivity(), EventIds.adultMaskAndFontEvents, shareReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    private void trackNewsView() {
        trackNewsScreen();

        // News pages send a DMP item by news id, while ad pages update one keyed by the ad's link
        // URL.
        if (coverAd == null) {
            sendDmpNews();
        } else {
            updateDmpItem(coverAd.getLinkUrl());
        }

        // 使用者閱讀新聞歷程
        sendNewsHit(newsContent);
    }

    private void trackNewsScreen() {
        // Only the visible page logs a screen, and a news page also needs a non-zero id and a
        // title.
        if (newsContent == null || !getUserVisibleHint()) {
            return;
        }

        if (coverAd == null) {
            if (newsContent.getId() == 0) {
                return;
            }

            String newsTitle = getNewsTitle();
            if (TextUtils.isEmpty(newsTitle)) {
                return; // title是空的不用送google analytics
            }
            // ga
            Activity activity = getActivity();
            String gaMsg;
            // The bookmark-list label is checked first. After it come an explicit GA screen name,
            // then the menu path without a list name, then the path with one.
            if (launchType == 5) {
                gaMsg = GaUtil.joinNonEmpty(
                        getString(R.string.ga_bookmark_list),
                        getString(R.string.type_news),
                        newsContent.getNewskind(),
                        newsId,
                        newsTitle);
            } else if (!TextUtils.isEmpty(gaScreenName)) {
                gaMsg = GaUtil.joinNonEmpty(gaScreenName,
                        newsContent.getNewskind(), newsId, newsTitle);
            } else if (TextUtils.isEmpty(listName)) {
                gaMsg = GaUtil.joinNonEmpty(extraText, categoryName,
                        activity.getResources().getString(R.string.ga_screen_news),
                        newsContent.getNewskind(), newsId, newsTitle);
            } else {
                gaMsg = GaUtil.joinNonEmpty(extraText, categoryName, listName,
                        activity.getResources().getString(R.string.ga_screen_news),
                        newsContent.getNewskind(), newsId, newsTitle);
            }
            Analytics2.logScreen(gaMsg);
        } else {
            // An ad page logs a flip-ad event with the ad link as the label instead of a screen.
            String gaMsg = GaUtil.joinNonEmpty(extraText, categoryName,
                    getString(R.string.ga_action_flip_ad));
            Analytics2.logEvent(gaMsg, coverAd.getLinkUrl());
        }
    }

    private void sendDmpNews() {
        if (newsContent == null || !getUserVisibleHint()) {
            return;
        }

        if (newsContent.getId() == 0) {
            return;
        }

        String category = categoryName;
        int mainCategoryId = newsContent.getNewskind();
        // Builds the category from kind and subcategory. For example, kind 3 with subcategory 12
        // gives "3_12", subcategory Integer.MIN_VALUE gives "3", and kind Integer.MIN_VALUE keeps
        // categoryName.
        if (mainCategoryId != Integer.MIN_VALUE) {
            int subCategoryId = newsContent.getSubcategoryId();
            if (subCategoryId != Integer.MIN_VALUE) {
                category = String.format("%d_%d", mainCategoryId, subCategoryId);
            } else {
                category = String.valueOf(mainCategoryId);
            }
        }

        // 記錄新聞資料 for DMP
        String newsTitle = getNewsTitle();
        // Kind 5 uses the user id as the page category, and every other kind uses the DMP id.
        String pageCategory = newsKind == 5 ? configProvider.getUserId() : configProvider.getDmpId();
        // For example, news id 12345 gives the href "news/12345".
        String href = String.format("news/%s", newsId);
        DmpReqVo.Page.Item item = new DmpReqVo.Page.Item();
        item.setId(newsId);
        item.setName(newsTitle);
        item.setCategoryIdList(category);
        item.setPublishDate(configProvider.getDmpPage(getNewsDate()));
        configProvider.sendItemWithCategory(pageCategory, newsTitle, href, item);
    }

    private void updateDmpItem(String loadUrl) {
        // Unlike sendDmpNews, this item gets no id and no visibility check, and uses categoryName
        // as it stands.
        String newsTitle = getNewsTitle();
        DmpReqVo.Page.Item item = new DmpReqVo.Page.Item();
        item.setName(newsTitle);
        item.setCategoryIdList(categoryName);
        item.setPublishDate(configProvider.getDmpPage(getNewsDate()));
        configProvider.updateItem(newsTitle, loadUrl, item);
    }

    @Override
    public boolean getUserVisibleHint() {
        return visible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // visible is stored before the attach check, so getUserVisibleHint() is correct even while detached.
        visible = isVisibleToUser;

        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Replays the stored count when visibility changes. A pending flag left by the comment
        // button swallows this replay once.
        setCommentCount(false, commentCount);
        updateFooter(true);
        updateFooterButtons();
        trackNewsView();

        if (isViewPager) {
            // Runs on every hint change, visible or not, but only for pager pages. Ad views are
            // refreshed only once the view exists.
            saveBrowseHistory((short) 1, newsId, sourceKind);
            if (getView() != null) {
                updateCoverAdTypes();
            }
        }
        // Becoming visible lets a news page that has not loaded yet start loading now.
        loadWebUrl(activity);
    }

    private void loadWebUrl(Activity activity) {
        // Does nothing before the view is built or after the page leaves, because onCreateView and
        // setUserVisibleHint can both call it early or late.
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }
        if (webView == null) {
            return;
        }

        boolean hasCoverAd = coverAd != null;
        boolean visibleToUser = getUserVisibleHint();
        String loadUrl = null;
        if (hasCoverAd) {
            // 此 fragment 是廣告頁
            loadUrl = coverAd.getLinkUrl();
        } else if (preloadNotified || visibleToUser) {
            int fontScale = WebViewFontHelper.computeFontSize(settingsManager);
            String china = CountryHelper.INSTANCE.getChinaCountryCode();
            loadUrl = UrlBuilder.buildNewsUrl(urlConfig, newsKind, newsId, fontScale,
                    "a", subMenuId, china);
        }

        if (loadUrl == null) {
            return;
        }

        // subtitle holds the first URL loaded. Once it is set, later calls skip loading and only
        // notify the activity.
        boolean needLoad = subtitle == null;
        // subtitle 用於標記已經載入過
        if (needLoad) {
            subtitle = loadUrl;
            loadNewsContent();

            Logger.logInfo(logTag, AppUtils.INSTANCE.webRequestTag("[loadWebUrl]"), ", pos: ", position, ", is flip ad: ", hasCoverAd, ", url: ", loadUrl);
            loadUrl(loadUrl);

            if (visibleToUser) {
                if (hasCoverAd) {
                    notifyOffScreenPreload();
                } else {
                    // Re-arms the 2000 ms timeout so only one is pending. A visible ad page
                    // notifies at once instead.
                    handler.removeCallbacks(loadTimeoutTask);
                    handler.postDelayed(loadTimeoutTask, 2000);
                }
            }
        } else {
            notifyOffScreenPreload();
        }
    }

    /**
     * 接收通知更新預載 view pager 內容
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only the pager's ContentObservable with an Integer position different from this page's
        // own position triggers a preload. Notices for this page's own position are ignored.
        if (observable instanceof NewsContentPagerActivity.ContentObservable &&
                data instanceof Integer && (int) data != position) {
            Logger.logDebug(getClass().getSimpleName(), "[update] preload, notify pos: ", data, ", current pos:", position);
            preloadNotified = true;
            loadWebUrl(getActivity());
        }
    }

    private void notifyOffScreenPreload() {
        // The timeout is always cancelled, but the activity only hears this position when the page
        // is visible and the activity implements IndexListener.
        handler.removeCallbacks(loadTimeoutTask);

        if (getUserVisibleHint()) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity instanceof IndexListener) {
                Logger.logDebug(logTag, "[notifyOffScreenPreload] " + position);
                ((IndexListener) activity).onIndexSelected(position);
            }
        }
    }

    @Override
    protected void onBookmarkStatusChanged(boolean processing) {
        // The dialog is created on first use, so a dismiss can arrive before any show without a
        // null dialog.
        if (progressDialog == null) {
            createProgressDialog();
        }
        if (processing) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.EtAlertDialogTheme);
        // Not cancelable, so the bookmark request has to finish before the user can interact
        // again.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_loading2));
    }

    /**
     * visible 成人遮罩
     *
     * @param visible true 是顯示, false 相反
     */
    private void setAdultMaskVisible(boolean visible) {
        if (adultMask != null) {
            // GONE rather than INVISIBLE, so a hidden mask takes up no space.
            int visibility = visible ? View.VISIBLE : View.GONE;
            adultMask.setVisibilityState(visibility);
        }
    }

    @Override
    protected void onFbCommentCount(FbCommentCountRespVo responseVo, Throwable error) {
        // A failed call, a null response or a missing share block all count as 0 comments.
        if (error != null || responseVo == null || responseVo.getShare() == null) {
            commentCount = 0;
        } else {
            commentCount = responseVo.getShare().getCommentCount();
        }
        setCommentCount(false, commentCount);
    }

    private void setCommentCount(boolean pending, int commentCount) {
        // Hidden pages ignore the call entirely, including the pending flag. Otherwise a pending
        // flag from before is consumed by skipping this update, and the new pending value replaces
        // it.
        if (getUserVisibleHint()) {
            if (commentCountPending) {
                // pending 狀態不 setCommentCount，清除 pending 狀態
                commentCountPending = false;
            } else if (footerBar != null) {
                footerBar.setCommentCount(commentCount);
            }
            commentCountPending = pending;
        }
    }
}
