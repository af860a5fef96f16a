/*
 * Runs a news page whose content is shown in a WebView inside a hosting activity, and handles the
 * network APIs, bookmarks, cover ads, login and audio playback around it. onCreate builds every
 * API client and the bookmark presenter from ProviderRegistry. It takes the toolbar, popup manager
 * and player from the activity when the activity implements the matching interfaces, and it
 * subscribes to cover ads. The JavaScript bridge is attached in onViewCreated only if a subclass
 * has already set webView. Link clicks are routed through shouldOverrideUrl, login and
 * file-chooser results come back through onActivityResult, and news, comment-count and bookmark
 * results reach subclasses through overridable hooks.
 */
package net.lantetix.phone.mainpages.news;

import com.google.android.gms.analytics.HitBuilders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;


import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.NewsContentActivity;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.logging.WebViewJavascriptKt;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.helper.LoginResultHandler;
import net.lantetix.phone.mainpages.coverad.CoverAdActivity;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.ErrorDialogBuilder;
import net.lantetix.phone.modules.deeplink.DeepLinkLauncher;
import net.lantetix.phone.modules.deeplink.DeepLinkUtil;
import net.lantetix.phone.modules.UserDialogs.LoginPromptDialog;
import net.lantetix.phone.modules.UserDialogs.MessageDialog;
import net.lantetix.phone.modules.UserDialogs.TripleButtonListener;
import net.lantetix.phone.mvp.contract.MemberBookmarkSource;
import net.lantetix.phone.mvp.repository.BookmarkPresenter;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.AudioBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBeanKt;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkNewsBean;
import net.lantetix.phone.mvp.data.bean.MemberXTempCodeBean;
import net.lantetix.phone.mvp.data.bean.NewsContentBean;
import net.lantetix.phone.mvp.data.bean.NewsItemBean;
import net.lantetix.phone.mvp.data.responsevo.AudioMapperKt;
import net.lantetix.phone.mvp.data.responsevo.AudioRespVo;
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo;
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo;
import net.lantetix.phone.mvp.data.responsevo.NewsContentRespVo;
import net.lantetix.phone.mvp.model.BookmarkRepository;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.ApiException;
import net.lantetix.phone.mvp.model.api.CommonFeatureApi;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.MemberBookmarkApi;
import net.lantetix.phone.mvp.model.api.MiscApi;
import net.lantetix.phone.mvp.model.api.NewsApi;
import net.lantetix.phone.mvp.model.api.NewsApi2;
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.PlaybackView;
import net.lantetix.phone.mvp.view.etview.FullscreenVideoHelper;
import net.lantetix.phone.mvp.view.etview.MemberPageBridge;
import net.lantetix.phone.mvp.view.etview.WebBridge;
import net.lantetix.phone.mvp.viewmodel.AdViewModel;
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory;
import net.lantetix.phone.mvp.viewmodel.impl.CoverAdViewModel;
import net.lantetix.phone.util.PromotionFilter;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.CountryHelper;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.bar.ProgressController;

/**
 * Implements Handler.Callback so that messages posted to handler arrive in handleMessage.
 * Subclasses must supply the log tag and the fullscreen video helper.
 */
public abstract class NewsContentBaseFragment extends Fragment implements Handler.Callback{
    /**
     * Filled from getLogTag() in onAttach, which runs before onCreate, so every API client built
     * in onCreate receives it.
     */
    protected String logTag;

    /** 是否有廣告 */
    private boolean adEnabled;

    /** 廣告 */
    protected AdBean coverAd;

    /** 廣告位置請留意popupManager.setShown的COVER_AD */
    protected PopupManager adSlot;

    protected String categoryName;

    /**
     * Created in onCreate as a CoverAdViewModel scoped to this fragment; its banner ad LiveData
     * feeds checkCoverAd.
     */
    protected AdViewModel coverAdViewModel;

    /** ET_View 與js溝通的介面 */
    private WebBridge jsBridge;

    protected String subtitle;

    protected boolean pageLoading;

    /** 頁面是否走過onDestroyView */
    protected boolean destroyed;

    /**
     * Set by subclasses. loadUrl, callJs, onResume and onPause check it for null before use, and
     * onDestroyView destroys it.
     */
    protected WebView webView;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment; its messages go to handleMessage.
     */
    protected Handler handler = new Handler(this);

    /** 網路api */
    protected IEtRetrofitApi api;

    /** 網路api */
    private NewsApi2 newsContentApi;

    /** 網路api */
    private ActionReporter newsCountApi;

    /** 網路api */
    private MemberApi tempCodeApi;

    /** 網路api */
    private MemberBookmarkSource bookmarkRepo = null;

    /** 網路api */
    private MiscApi commentCountApi;

    /** 網路資源管理 */
    private CompositeCall requestManager;

    /**
     * One dialog slot for the whole fragment. Each dialog helper passes the previous dialog to a
     * dismiss call before replacing it, and onPause dismisses the dialog and clears the slot.
     */
    private AlertDialog alertDialog;

    /**
     * Kept so that a new bookmark toast can cancel the previous one instead of queueing behind it.
     */
    private Toast toast;

    /**
     * Gets the first look at every result in onActivityResult; its listener forwards bookmark add
     * or remove requests to toggleBookmark.
     */
    private LoginResultHandler activityResultHelper;

    /**
     * Current bookmark-status read; it is replaced on every loadBookmarkStatus call.
     */
    private io.reactivex.disposables.Disposable bookmarkLoadSubscription = null;

    /**
     * Current add or remove request; it is disposed before the next toggle so that only the latest
     * request reports back.
     */
    private io.reactivex.disposables.Disposable bookmarkUpdateSubscription = null;

    /**
     * Disposed in onDestroy when set.
     */
    private io.reactivex.disposables.Disposable pageSubscription = null;

    /**
     * Built in onCreate around an RxJava CompositeDisposable and this fragment's lifecycle; it
     * collects the temp-code and bookmark subscriptions.
     */
    private EtCompositeDisposable disposables;

    protected IEtMemberX memberProvider;

    /**
     * Set only when the host activity implements PlaybackView.
     */
    protected PlaybackView audioPlayerView;

    private HaveReadDao haveReadDao;

    /**
     * Taken from a ComponentProvider host in onCreate and cleared in onDestroy.
     */
    protected ProgressController toolbar;

    /**
     * Short.MIN_VALUE marks a page that is not a news item; loadNewsContent sends no request in
     * that case.
     */
    protected short newsKind;

    protected short sourceKind;

    /**
     * A value of zero or less counts as no id in hasNewsId; zero alone also makes loadNewsContent
     * skip the request.
     */
    protected long newsId;

    protected boolean pendingRefresh;

    protected String menuJson = "";

    protected long subMenuId = 0;

    /**
     * Controls playNewsAudio, blocks type 4 cover ads and is forwarded to news pages opened from
     * links.
     */
    protected boolean supportsVoicePlayer;

    protected boolean backToPrevious;

    /**
     * Position handed to playAudioAt when audio playback starts.
     */
    protected long playPosition;

    public static class NewsParams {
        public short kind;

        public long id;
    }

    protected String extraText = "";

    /** dmp參數 */
    protected IEtDmpClient configProvider = ProviderRegistry.INSTANCE.getDmpClient();

    /** 此頁是否允許書籤 */
    protected boolean isBookmarkable() {
        // Bookmark loading and toggling return early unless a subclass overrides this method to
        // return true.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logTag = getLogTag();
    }

    protected abstract FullscreenVideoHelper getEtViewHost();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
        haveReadDao = ProviderRegistry.INSTANCE.getDataBase().haveReadDao();
        memberProvider = ProviderRegistry.INSTANCE.getMemberX();
        // Every client receives logTag, so onAttach must have run first; all the clients share the
        // same Retrofit api and app configuration.
        tempCodeApi = new RemoteMemberXApi(logTag, api, apiConfigProvider, memberProvider);
        commentCountApi = new CommonFeatureApi(logTag, api, apiConfigProvider);
        newsContentApi = new NewsApi(logTag, api, apiConfigProvider);
        // Tracks in-flight Retrofit calls so that onPause can cancel the comment count by its tag
        // and onDestroy can cancel everything.
        requestManager = new CompositeCall();
        newsCountApi = new HitApiClient(logTag, api,apiConfigProvider);
        MemberBookmarkApi bookmarkApi = new MemberBookmarkApi(logTag, memberProvider, api, apiConfigProvider);
        BookmarkRepository repository = new BookmarkRepository( logTag, ProviderRegistry.INSTANCE.getDataBase(), memberProvider);
        // Bookmark reads and writes go through this presenter, which is given both the remote
        // bookmark API and the local database repository.
        bookmarkRepo = new BookmarkPresenter( logTag, bookmarkApi, repository);

        disposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), getLifecycle());

        activityResultHelper = new LoginResultHandler(memberProvider);
        // The listener routes bookmark requests from the login helper into toggleBookmark, so they
        // pass the same isBookmarkable and pending-request checks as a direct click.
        activityResultHelper.setListener(new LoginResultHandler.LoginResultListener() {
            @Override
            public void onNewsBookmarkRequested(boolean add) {
                toggleBookmark(add);
            }
        });

        FragmentActivity contextActivity = getActivity();
        // The toolbar and the ad popup manager exist only when the host implements
        // ComponentProvider; otherwise toolbar and adSlot stay null.
        if (contextActivity instanceof ComponentProvider){
            ComponentProvider provider = (ComponentProvider)contextActivity;
            toolbar = provider.getProgress();
            adSlot = provider.getPopupManager();
        }

        if (contextActivity instanceof PlaybackView) {
            audioPlayerView = (PlaybackView) contextActivity;
        }
        // getArguments() must be non-null here; cover ads default to enabled when the flag is
        // absent.
        adEnabled = getArguments().getBoolean("net.lantetix.ETStarCN.AdEnable", true);
        // The factory gets a new empty Bundle, so the view model starts without any of this
        // fragment's arguments.
        coverAdViewModel = ViewModelProviders.of(this,
                new BundleViewModelFactory(contextActivity.getApplication(), new Bundle(), logTag))
                .get(CoverAdViewModel.class);
        // Observed with this fragment as lifecycle owner, so ad updates arrive only while the
        // fragment is at least started and stop after it is destroyed.
        coverAdViewModel.getBannerAd().observe(this, new Observer<AdBean>() {
            @Override
            public void onChanged(AdBean newValue) {
                checkCoverAd(newValue);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared each time a view is built, so loadUrl and callJs work again after the view is
        // recreated.
        destroyed = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cover ads are requested as soon as the view exists; updateCoverAdTypes itself returns
        // early while the page is not the visible one.
        updateCoverAdTypes();

        if (webView != null) {
            // createEtViewController may be overridden to supply a different bridge; the one built
            // here is the one onDestroyView removes and releases.
            jsBridge = createEtViewController();
            addJsInterface(jsBridge);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as handled; each branch that cannot use the result turns this off so that the
        // result reaches the superclass.
        boolean handled = true;
        Logger.logDebug(logTag, "[onActivityResult] ");
        // The login helper gets the first chance at the result. 4101 is the request code
        // startLogin uses, so after a login the member code is pushed to the page and the bookmark
        // state is read again.
        if (!activityResultHelper.handleLoginResult(requestCode)) {
            if (requestCode == 4101) {
                if (memberProvider.isLoggedIn()) {
                    requestMemberCode();
                    loadBookmarkStatus();
                }
            }
            else if (requestCode == 4105) {
                FullscreenVideoHelper fullscreenVideoHelper = getEtViewHost();
                if (fullscreenVideoHelper != null){
                    Uri[] result;
                    if (fullscreenVideoHelper.hasPendingCallback()) {
                        result = parseResultUris(resultCode, data);
                    } else {
                        result = new Uri[]{data != null && resultCode == Activity.RESULT_OK ? data.getData() : null};
                    }
                    // The helper decides whether the result was used; false passes it on to the
                    // superclass.
                    handled = fullscreenVideoHelper.deliverResult(result);
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 檔案選擇結果: 單一檔案(data string)優先於ClipData中的多個檔案 */
    private Uri[] parseResultUris(int resultCode, Intent data) {
        // Returns null when the pick was cancelled or carried no data. ClipData items are read
        // first, but a non-null data string then replaces them: a result with two clip items and a
        // data string yields one URI.
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                uris = new Uri[]{Uri.parse(dataString)};
            }
        }
        return uris;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            // WebView.onResume and onPause pause and resume the WebView's extra processing
            // together with the fragment.
            webView.onResume();
        }

        // The bookmark state is read again on every resume so that bookmarkBean picks up any
        // change made while the page was paused.
        loadBookmarkStatus();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the same tag as loadFbCommentCount, so a pending count request does not complete
        // into a paused page.
        requestManager.cancel("fb_comment_count");

        if (webView != null) {
            webView.onPause();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Set before teardown so that callJs and loadUrl do nothing from here on, including when
        // async callbacks arrive late.
        destroyed = true;

        super.onDestroyView();
        // The JavaScript interface is removed and released before the WebView itself is detached
        // and destroyed.
        if (jsBridge != null) {
            webView.removeJavascriptInterface(jsBridge.getInterfaceName());
            jsBridge.release();
            jsBridge = null;
        }

        if (webView != null) {
            // CommonUtils.replaceView is called with null first; then loading stops and the
            // WebView is destroyed, and it must not be used afterwards.
            CommonUtils.replaceView(webView, null);
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        toolbar = null;
        // Remaining network calls are cancelled here rather than in onDestroyView, so a content
        // request can still finish while the view is gone; hooks like onNewsContentLoaded may run
        // with destroyed set to true.
        requestManager.cancelAll();
        if (pageSubscription != null) {
            pageSubscription.dispose();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 2000 is handled, by moving the WebView back one page; a message that
        // arrives while the activity is missing or finishing is reported as unhandled.
        boolean handled = false;
        FragmentActivity contextActivity = getActivity();
        if (contextActivity != null && !contextActivity.isFinishing()) {
            switch (msg.what) {
                case 2000:
                    webView.goBack();
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * @return 若Fragment未附著於Activity, 回傳null.
     */
    public NewsContentBaseFragment.UrlLoadState shouldOverrideUrl(UrlLoadState pageState, WebView view, String url) {
        FragmentActivity contextActivity = getActivity();
        if (contextActivity == null || contextActivity.isFinishing()) {
            Logger.logWarn(logTag, "[handleShouldOverrideUrlLoading] WebView, not attached to Activity");
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
        pageState.setFlags(true, true);
        if (EtAppController.INSTANCE.isEtScheme(resourceProvider, scheme)) {
            // Host and path are joined with no separator: an app-scheme URL with host login and
            // path /request gives login/request.
            if ("login/request".equals(uri.getHost() + uri.getPath())) {
                Logger.logDebug(logTag, "[handleShouldOverrideUrlLoading][Login]", url);
                pageState.setFlags(true, false);
                onLoginRequired(url);
            } else if (DeepLinkUtil.isDeepLink(contextActivity, uri)) {
                // Handles deep link
                Logger.logDebug(logTag, "[handleShouldOverrideUrlLoading][Deep Link]", url);
                DeepLinkLauncher dll = new DeepLinkLauncher();
                dll.launch(contextActivity, Uri.parse(url));
            } else {
                // 交給webView
                pageState.reset();
            }

        } else if ("news".equals(scheme)) {
            Logger.logDebug(logTag, "news", "://");
            pageState.setFlags(true, false);
            openNewsContent(contextActivity, url);

        } else if ("market".equals(scheme)) {
            ActivityLauncher.openGooglePlayApp(contextActivity, url);

        } else if ("intent".equals(scheme)) {
            Logger.logDebug(logTag, "[handleShouldOverrideUrlLoading][", "intent", "://]", url);
            ActivityLauncher.handleIntentScheme(contextActivity, url);

        } else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
            Logger.logDebug(logTag, "[handleShouldOverrideUrlLoading][Play] ");
            ActivityLauncher.openGooglePlayWeb(contextActivity, url);

        } else if (url.startsWith("fb://profile")) {
            Logger.logDebug(logTag, "[handleShouldOverrideUrlLoading][", "fb://profile", "] 連線到粉絲團:", url);
            ActivityLauncher.openFbClub(contextActivity, url);

        } else {
            pageState.reset();
        }
        return pageState;
    }

    /**
     * 使用者點news連結後, 啟動NewsContentActivity
     */
    private void openNewsContent(Activity activity, String url) {
        // Parse failures give kind 0 and id 0, and the page is still opened with those values.
        NewsParams params = parseNewsParams(url);
        Bundle bundle = getArguments();
        Intent intent = new Intent(activity, NewsContentActivity.class);
        // 11 is only an initial capacity hint for the Bundle.
        final Bundle args = new Bundle(11);
        args.putString("m1_title",
                activity.getResources().getString(R.string.recommend_reading));
        args.putShort("kind", params.kind);
        args.putLong("net.lantetix.ETStarCN.Id", params.id);
        args.putString("m2_title", categoryName);
        // getArguments() must be non-null; the search origin and the back-to-previous bundle are
        // copied from this page's arguments.
        args.putBoolean("key_is_from_search", bundle.getBoolean("key_is_from_search", false));
        args.putBoolean("net.lantetix.ETStarCN.SupportVoicePlayer", supportsVoicePlayer);
        args.putString("m1_json", menuJson);
        args.putLong("net.lantetix.ETStarCN.SubMenuId", subMenuId);
        // Audio never auto-plays on a page reached through a link.
        args.putBoolean("key_auto_play_audio", false);
        args.putBundle("key_back_to_previous_bundle", bundle.getBundle("key_back_to_previous_bundle"));
        intent.putExtras(args);
        // Started from the activity rather than the fragment, so the result for 4097 goes to the
        // activity's onActivityResult.
        activity.startActivityForResult(intent, 4097);
    }

    /**
     * host為新聞種類, 第一個path segment為新聞id
     */
    private NewsParams parseNewsParams(String url) {
        NewsParams params = new NewsParams();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        List<String> segmentList = uri.getPathSegments();
        try {
            params.kind = Short.valueOf(host);
            if (segmentList.size() > 0) {
                params.id = Long.valueOf(segmentList.get(0));
            }
        } catch (NumberFormatException e) {
            Logger.logInfo(logTag, e, "getNewsParams, ");
        }
        return params;
    }

    /**
     * If the webView does not show the original ad URL, goes back in its history to that URL;
     * if the URL is not in the history, leaves the page.
     */
    protected final void closeBlankPageIfAdUrlNotMatch(Activity activity) {
        if (activity == null) {
            return;
        }
        String intentURL = activity.getIntent()
                .getStringExtra("key_ori_ad_url");
        if (intentURL == null) {
            return;
        } else if (intentURL.equals(webView.getUrl())) {
            return;
        }
        // Works on a copy of the history. The loop scans every entry from oldest to newest and
        // jumps to the first entry whose URL equals the original ad URL.
        WebBackForwardList list = webView.copyBackForwardList();
        int steps = 0;
        if (list != null) {
            steps = list.getSize();
        } else {
            return;
        }
        int i = 0;
        for (i = 0; i < steps; i++) {
            // Converts an absolute history index into a relative step: with current index 3, entry
            // 1 gives offset -2 and entry 5 gives +2.
            int offset = i - list.getCurrentIndex();
            if (webView.canGoBackOrForward(offset)) {
                WebHistoryItem item = list.getItemAtIndex(i);
                if (intentURL.equals(item.getUrl())) {
                    webView.goBackOrForward(offset);
                    Logger.logDebug(logTag, "[closeBlankPageIfAdUrlNotMatch] back to " + item.getUrl());
                    break;
                }
            }
        }
        // i reaches steps only when the loop ends without a match, including an empty history,
        // since break leaves i smaller; the page is then left through the activity's back
        // handling.
        if (i == steps) {
            if (!activity.isFinishing()) {
                activity.onBackPressed();
                Logger.logDebug(logTag, "[closeBlankPageIfAdUrlNotMatch] back to previous");
            }
        }
    }

    /**
     * webView來的登入需求, 不同webView會有不同作法.
     */
    protected void onLoginRequired(String url) {
        // A logged-in user gets a fresh temp code pushed to the page; anyone else sees the login
        // prompt, whose OK button starts login with request code 4101.
        if (memberProvider.isLoggedIn()) {
            requestMemberCode();
        } else {
            showLoginDialog();
        }
    }

    private void requestMemberCode() {
        // The activity is captured when the request starts and checked again before the error
        // toast. Results are observed on the main thread because callJs touches the WebView.
        final FragmentActivity activity = getActivity();
        disposables.add(tempCodeApi.getTempCode()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<MemberXTempCodeBean>() {
                    @Override
                    public void accept(MemberXTempCodeBean memberXTempCodeBean) {
                        Logger.logDebug(logTag, "getTempCode() success -> ", memberXTempCodeBean.getTempCode());
                        // Sends the user id and the temp code to the page's push_member_code
                        // function; callJs drops the call if the view is already destroyed.
                        callJs("push_member_code", memberProvider.getFixedBean().getUserId(), memberXTempCodeBean.getTempCode());
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.logDebug(logTag, "getTempCode() error -> ", throwable.toString());
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, getString(R.string.error_occurred_msg_try_it_later), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    protected void loadNewsContent() {
        if (getActivity() == null) {
            return;
        }
        // For a page that is not a news item, the hook is called at once with no response and
        // false, the same arguments a failed request produces.
        if (newsKind == Short.MIN_VALUE || newsId == 0) {
            Logger.logDebug(logTag, "postContentRequest, not news");
            onNewsContentLoaded(null, false);
        } else {
            // The region code from CountryHelper is sent with every content request.
            String regionCode = CountryHelper.INSTANCE.getChinaCountryCode();
            newsContentApi.loadNewsContent(newsId, newsKind, regionCode, requestManager,
                    new retrofit2.Callback<NewsContentRespVo>() {
                        @Override
                        public void onResponse(retrofit2.Call<NewsContentRespVo> call, retrofit2.Response<NewsContentRespVo> response) {
                            // The second argument is true only here; Retrofit's body() is null for
                            // unsuccessful HTTP responses, so the hook can receive null together
                            // with true.
                            onNewsContentLoaded(response.body(), true);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<NewsContentRespVo> call, Throwable t) {
                            onNewsContentLoaded(null, false);
                        }
                    });
        }
    }

    /**
     * Subclasses override this to render content; resp is null on failure, when there is no news
     * item, or when the server answers with an unsuccessful HTTP response.
     */
    protected void onNewsContentLoaded(NewsContentRespVo resp, boolean isCached) {}

    @SuppressLint("JavascriptInterface")
    private void addJsInterface(WebBridge controller) {
        if (controller != null){
            // Exposed to page JavaScript under the bridge's own interface name, the same name
            // onDestroyView removes.
            webView.addJavascriptInterface(controller, controller.getInterfaceName());
        }
    }

    protected WebBridge createEtViewController(){
        // The default bridge lets the page close the hosting activity or ask for member info,
        // which runs requestMemberCode.
        MemberPageBridge bridge = new MemberPageBridge();
        bridge.setListener(new MemberPageBridge.PageEventListener() {
            @Override
            public void onWebviewClosed() {
                Logger.logVerbose(logTag, "[onCloseWebView]");
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onMemberInfoRequested() {
                Logger.logVerbose(logTag, "[onRequestMemberInfo]");
                requestMemberCode();
            }
        });
        return bridge;
    }

    protected void loadFbCommentCount(NewsContentBean content) {
        // Requested only while resumed, to match onPause, which cancels the fb_comment_count tag.
        if (!isResumed() || content == null) {
            return;
        }
        String fbUrl = UrlBuilder.buildFbGraphUrl(content.getUrl());
        if (fbUrl == null) {
            // When no Graph URL can be built from the news URL, the hook gets two nulls without a
            // request being made.
            onFbCommentCount(null, null);
        } else {
            commentCountApi.loadFbCommentCount(fbUrl, "fb_comment_count", requestManager, new retrofit2.Callback<FbCommentCountRespVo>() {
                @Override
                public void onResponse(retrofit2.Call<FbCommentCountRespVo> call, retrofit2.Response<FbCommentCountRespVo> response) {
                    onFbCommentCount(response.body(), null);
                }

                @Override
                public void onFailure(retrofit2.Call<FbCommentCountRespVo> call, Throwable t) {
                    onFbCommentCount(null, t);
                }
            });
        }
    }

    /**
     * Subclasses override this; resp is null on failure or when no URL was available, and
     * throwable is set only when the request failed.
     */
    protected void onFbCommentCount(FbCommentCountRespVo resp, Throwable throwable) {}

    /**
     * @return 是否已交給webView載入
     */
    protected final boolean loadUrl(String url) {
        // After onDestroyView the WebView is gone, so the URL is refused and false tells the
        // caller nothing was loaded.
        if (destroyed) {
            return false;
        }
        if (webView != null) {
            webView.loadUrl(url);
            return true;
        }
        return false;
    }

    protected final void callJs(String fncName, Object... params) {
        // Silently ignored after onDestroyView or when the page has no WebView.
        if (destroyed) {
            return;
        }
        if (webView != null) {
            WebViewJavascriptKt.callJavascript(this.webView, fncName, params);
        }
    }

    protected void showUnavailableDialog() {
        FragmentActivity contextActivity = getActivity();
        // Nothing is shown while the fragment has no activity or is detached.
        if (contextActivity == null || isDetached()) {
            return;
        }
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getResources().getString(R.string.dlg_title_error));
        dialog.setMessage(getResources().getString(R.string.dlg_alert_msg_unavailable_news));
        dialog.setButtons(getResources().getString(R.string.dlg_btn_ok), null, null);

        CommonUtils.dismissDialog(alertDialog);
        alertDialog = dialog.createDialog(contextActivity);
        alertDialog.show();
    }

    protected void sendNewsHit(NewsContentBean content) {
        // Counted only for the visible page with a nonzero content id and news id. Kind 1 reports
        // through reportRating and kind 5 through reportProgress, both passing the content's own
        // kind. Any other kind sends nothing but still saves history.
        if (getUserVisibleHint() && content != null && content.getId() != 0L && newsId != 0L) {
            if (newsKind == 1) {
                newsCountApi.reportRating(newsId, content.getNewskind());
            } else if (newsKind == 5) {
                newsCountApi.reportProgress(newsId, content.getNewskind());
            }
            // History is stored with page type 1, this page's news id and the source kind.
            saveBrowseHistory((short) 1, newsId, sourceKind);
        }
    }

    /**
     * Mutable result of shouldOverrideUrl: the caller passes one in and reads it back. Because it
     * is an inner class, each instance is tied to a fragment instance.
     */
    public class UrlLoadState {
        private boolean active;
        public boolean intercepted;
        public boolean openExternal;

        public void setFlags(boolean handleTriggered, boolean openExternal) {
            // active separates a decision made by shouldOverrideUrl from the reset state, in which
            // all three flags are false.
            this.active = true;
            this.intercepted = handleTriggered;
            this.openExternal = openExternal;
        }

        public void reset() {
            this.active = false;
            this.intercepted = false;
            this.openExternal = false;
        }

        public boolean isActive() {
            return active;
        }
    }

    protected void setActionBarTitle(String title) {
        FragmentActivity contextActivity = getActivity();
        // Does nothing when the host is not a ComponentProvider.
        if (contextActivity instanceof ComponentProvider) {
            ((ComponentProvider)contextActivity).getHeader().setTitle(title);
        }
    }

    protected void saveBrowseHistory(short pageType, long pageId, short sn) {
        HaveReadBean haveReadBean = new HaveReadBean(pageType, pageId, sn);
        // The insert runs on the io scheduler with no result or error handler, and the returned
        // Disposable is not kept.
        haveReadDao.insert(HaveReadBeanKt.toHaveReadEntity(haveReadBean)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    protected void playNewsAudio(NewsContentBean content) {
        // audioPlayerView is set only when the host implements PlaybackView, so
        // supportsVoicePlayer should be true only for such hosts.
        if (!supportsVoicePlayer) {
            return;
        }
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (content == null) {
            return;
        }
        // Starts from the mapping of an empty response so that every other field keeps its
        // default, then fills in the id, kind, media URL, title and cover from the content.
        AudioBean audioBean = AudioMapperKt.toAudioBean(new AudioRespVo());
        audioBean.setId(content.getId());
        audioBean.setType(newsKind);
        audioBean.setMediaUrl(content.getMediaUrl());
        audioBean.setTitle(content.getTitle());
        audioBean.setCoverUrl(content.getPicture());
        audioPlayerView.playAudioAt(audioBean, playPosition);
    }

    /**
     * 依可顯示的廣告種類(1, 4)向ViewModel請求廣告
     */
    protected void updateCoverAdTypes() {
        if (!getUserVisibleHint()) {
            return;
        }
        // Type 1 needs only the promotion filter. Type 4 also needs ads enabled, a positive news
        // id and no voice player. For example, a page with audio support, or with newsId 0, asks
        // for [1] at most.
        List<Integer> adTypes = new ArrayList<>(2);
        if (PromotionFilter.INSTANCE.shouldShowPromotion(adSlot, 1, getTrackingName())) {
            adTypes.add(Integer.valueOf(1));
        }
        if (PromotionFilter.INSTANCE.shouldShowPromotion(adSlot, 4, getTrackingName()) && adEnabled && hasNewsId() && !supportsVoicePlayer) {
            adTypes.add(Integer.valueOf(4));
            // Type 4 is recorded as shown when it is requested; checkCoverAd records type 1 only
            // when that ad is actually displayed.
            coverAdViewModel.recordAdShown(4);
        }
        // The request is sent even when the list is empty.
        coverAdViewModel.requestCoverAds(adTypes);
    }

    private void checkCoverAd(AdBean ad) {
        if (ad == null) {
            return;
        }
        // Ads that arrive while the page is not the visible one are dropped.
        if (!getUserVisibleHint()) {
            return;
        }
        // The promotion filter is checked again for the delivered ad's own type.
        if (PromotionFilter.INSTANCE.shouldShowPromotion(adSlot, ad.getAdType(), getTrackingName())) {
            int adType = ad.getAdType();
            boolean showAd;
            if (adType == 1) {
                coverAdViewModel.recordAdShown(adType);
                showAd = true;
            } else {
                // Type 4 also needs a positive news id; ads of any other type are never shown
                // here.
                showAd = adType == 4 && hasNewsId();
            }
            if (showAd) {
                Logger.logDebug(logTag, "[checkCoverAd] showAd");
                // Marks the COVER_AD popup as shown on adSlot before the ad activity is launched
                // from the hosting activity with request code 4096.
                adSlot.setShown(PopupManager.PopupType.COVER_AD, true);
                Activity activity = getActivity();
                Intent intent = new Intent(activity, CoverAdActivity.class);
                intent.putExtra("key_cover_ad", ad);
                activity.startActivityForResult(intent, 4096);
                // The type 4 record is reset after any ad is shown, including a type 1 ad.
                coverAdViewModel.resetAdRecord(4);
            }
        }
    }

    /**
     * 重新讀取此新聞的收藏狀態
     */
    protected final void loadBookmarkStatus() {
        if (!isBookmarkable()) {
            return;
        }
        disposables.remove(bookmarkLoadSubscription); // 先停用舊的
        // newsId and newsKind are read at this moment, so they must be set before this method
        // runs.
        bookmarkLoadSubscription = bookmarkRepo.getNewsBookmark(newsId, newsKind)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<MemberXBookmarkNewsBean>() {
                    @Override
                    public void accept(MemberXBookmarkNewsBean memberXBookmarkNewsBean) throws Exception {
                        setBookmarkNews(memberXBookmarkNewsBean);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed read clears bookmarkBean, which makes a later remove do
                        // nothing.
                        setBookmarkNews(null);
                    }
                })
        ;
        disposables.add(bookmarkLoadSubscription);
    }

    /**
     * 加入或移除收藏, 會先取消進行中的請求
     */
    protected final void toggleBookmark(boolean shouldAdd) {
        if (!isBookmarkable()) {
            return;
        }
        // Disposing the previous request keeps its callbacks from running, so only the latest
        // toggle reports back.
        if (bookmarkUpdateSubscription != null) {
            bookmarkUpdateSubscription.dispose();
        }
        if (shouldAdd) {
            Logger.logDebug(logTag, "Add bookmark");
            // Adding needs getNewsItem(), which returns null in this class, so adds happen only in
            // subclasses that override it.
            NewsItemBean newsItem = getNewsItem();
            if (newsItem != null) {
                // The hook gets true while the request is out and false once it ends, whether it
                // succeeded or failed.
                onBookmarkStatusChanged(true);
                long timeMs = DateTimeHelper.nowMillis();
                bookmarkUpdateSubscription = bookmarkRepo.addNewsBookmark(newsItem, timeMs)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<MemberXBookmarkNewsBean>() {
                            @Override
                            public void accept(MemberXBookmarkNewsBean memberXBookmarkNewsBean) throws Exception {
                                onBookmarkStatusChanged(false);
                                // The returned bean becomes bookmarkBean through
                                // showBookmarkToast, which gives a later remove its favorite id.
                                showBookmarkToast(true, memberXBookmarkNewsBean);
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onBookmarkStatusChanged(false);
                                // 4107 and 4108 are the same codes onBookmarkClicked uses for add
                                // and remove when the user is logged out.
                                handleBookmarkError(4107, throwable);
                            }
                        });
                disposables.add(bookmarkUpdateSubscription);
            }
        } else {
            Logger.logDebug(logTag, "Remove bookmark");
            // Removing needs the bean from an earlier load or add, because its favorite id
            // identifies the entry.
            if (bookmarkBean != null) {
                onBookmarkStatusChanged(true);
                bookmarkUpdateSubscription = bookmarkRepo.deleteBookmark(EtAppController.INSTANCE.getBookmarkNewsCampaign(), bookmarkBean.getFavoriteId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<MemberXBaseRespVo>() {
                            @Override
                            public void accept(MemberXBaseRespVo memberXBaseRespVo) throws Exception {
                                onBookmarkStatusChanged(false);
                                // Passing null clears bookmarkBean after the removal.
                                showBookmarkToast(false, null);
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onBookmarkStatusChanged(false);
                                handleBookmarkError(4108, throwable);
                            }
                        });
                disposables.add(bookmarkUpdateSubscription);
            }
        }
    }

    /**
     * Subclasses override this to show progress; it gets true when a bookmark request starts and
     * false when it ends.
     */
    protected void onBookmarkStatusChanged(boolean waiting) { }

    protected NewsItemBean getNewsItem() {
        // Subclasses must override this for bookmark adds to do anything.
        return null;
    }

    private void showBookmarkToast(boolean isAdded, MemberXBookmarkNewsBean data) {
        // Returns before bookmarkBean is updated when detached, so a success that arrives after
        // detach leaves the old value in place.
        Activity act = getActivity();
        if (act == null || isDetached()) {
            return;
        }
        setBookmarkNews(data);
        // The previous toast is cancelled so that quick repeated toggles show only the newest
        // message.
        if (toast != null) {
            toast.cancel();
        }
        if (isAdded) {
            toast = Toast.makeText(act, act.getResources().getString(R.string.collected),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(act, act.getResources().getString(R.string.cancelled_collection),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void handleBookmarkError(int rcode, Throwable t) {
        // API errors get the login prompt dialog for the given request code; any other throwable
        // shows its own message.
        if (t instanceof ApiException.ApiError) {
            showErrorDialog(rcode);
        } else {
            showMessageDialog(t.getMessage());
        }
    }

    protected final void showErrorDialog(int rcode) {
        // Shown only while the fragment is at least RESUMED; otherwise the error is dropped
        // without a dialog.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            LoginPromptDialog dlg = new LoginPromptDialog();
            // The dialog is built with this fragment, so it can route its action back here with
            // the request code.
            alertDialog = dlg.createDialogForFragment(this, rcode);
            alertDialog.show();
        }
    }

    private void showMessageDialog(String message) {
        // Like showErrorDialog, the dialog is shown only while the fragment is at least RESUMED.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            ErrorDialogBuilder errDlg = new ErrorDialogBuilder(message);
            alertDialog = errDlg.createDialog(getActivity());
            alertDialog.show();
        }
    }

    protected final boolean hasNewsId() {
        // Negative ids count as absent, just like zero.
        return newsId > 0;
    }
    private void showLoginDialog() {
        final Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        MessageDialog dlg = new MessageDialog();
        dlg.setTitle(activity.getResources().getString(R.string.wv_dlg_request_login_title));
        dlg.setMessage(activity.getResources().getString(R.string.wv_dlg_request_login_msg));
        // OK starts login, Later only logs an analytics event, and no neutral button is given.
        dlg.setButtons(
                activity.getResources().getString(R.string.dlg_btn_ok),
                activity.getResources().getString(R.string.dlg_btn_later),
                null);
        dlg.setListener(new TripleButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                startLogin();
            }

            @Override
            public void onNegative(DialogInterface dialog, int which) {
                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_activity_skip_login))
                        .build());
            }

            @Override
            public void onNeutral(DialogInterface dialog, int which) {
                // ignored
            }
        });
        // Any earlier dialog is dismissed before the login prompt takes the shared slot.
        CommonUtils.dismissDialog(alertDialog);
        alertDialog = dlg.createDialog(activity);
        alertDialog.show();
    }

    protected void startLogin() {
        // Started from the fragment rather than the activity, so 4101 comes back to this
        // fragment's onActivityResult, which refreshes the member code and the bookmark state.
        Intent intent = IntentFactory.createMemberIntent(getActivity(), 0);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        startActivityForResult(intent, 4101);
        Analytics2.logParams(new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getString(R.string.ga_action_activity_login))
                .build());
    }

    /** 收藏用 */
    protected MemberXBookmarkNewsBean bookmarkBean = null;

    protected void setBookmarkNews(MemberXBookmarkNewsBean newsBookmark) {
        // Set by bookmark reads and by add or remove results; a null value means removing a
        // bookmark does nothing.
        this.bookmarkBean = newsBookmark;
    }

    protected void onBookmarkClicked(boolean isBookmarked) {
        // Logged-out users get the login prompt with 4107 for add or 4108 for remove. The
        // LoginResultHandler listener set in onCreate forwards its bookmark requests to
        // toggleBookmark.
        if (memberProvider.isLoggedIn()) {
            toggleBookmark(isBookmarked);
        } else {
            showErrorDialog(isBookmarked ? 4107 : 4108);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change from a pager reaches the hook after the superclass has stored the
        // new hint.
        onUserVisibleChanged(isVisibleToUser);
    }

    /**
     * Called each time the page is shown to or hidden from the user inside a pager.
     */
    public void onUserVisibleChanged(boolean isVisible) {
    }

    /**
     * Loads the news content again.
     */
    public void onReload() {
        // Goes through the same checks as the first load, so a page without an activity or without
        // a news item gets the same results.
        loadNewsContent();
    }

    protected abstract String getLogTag();

    public String getTrackingName() {
        // Name passed to PromotionFilter for every cover-ad check; subclasses override it to
        // identify the page.
        return "unknown";
    }
}
