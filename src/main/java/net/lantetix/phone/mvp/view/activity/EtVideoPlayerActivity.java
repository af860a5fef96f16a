/*
 * Runs a video detail screen. It connects a presenter to the view callbacks this activity
 * implements, and turns those callbacks into changes to the player, a web view, the pager tabs and
 * dialogs, plus analytics logs. Start-up reads the playlist, index, saved position and tracker
 * state from the launching Intent and hands them to the presenter before play() is called. Each
 * new video tears down the previous VideoAdsController or WebView, and two player listeners feed
 * state changes and errors back to the presenter. On exit, the position, playlist index and
 * tracker state are written back to the same Intent as the result.
 */
package net.lantetix.phone.mvp.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.Timeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.modules.SafeWebViewClient;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.ConfigBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.model.BookmarkRepository;
import net.lantetix.phone.mvp.model.ImaPrerollController;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MemberBookmarkApi;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IVideoPlayerPresenter;
import net.lantetix.phone.mvp.presenter.impl.VideoPlayerPresenterImpl;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.repository.BookmarkPresenter;
import net.lantetix.phone.mvp.view.VideoDetailView;
import net.lantetix.phone.mvp.view.adapter.RelatedVideoAdapter;
import net.lantetix.phone.mvp.view.etview.EtLottieToggleView;
import net.lantetix.phone.mvp.view.etview.PopupWebView;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.video.VideoSources;
import net.lantetix.phone.video.layer.controller.VideoLayerController;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.video.modules.VideoAdsController;
import net.lantetix.phone.video.modules.VideoItem;
import net.lantetix.phone.widget.AnimatedImageViewTarget;
import net.lantetix.phone.widget.BaseTextView;
import net.lantetix.phone.widget.CircularPrefixView;
import net.lantetix.phone.widget.ProgramIntroView;
import net.lantetix.phone.widget.ProgramTagLayout;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.EmptyStateView;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;

/**
 * Fields below are filled in onCreate, initTaggedVideos and initObservable, and later callbacks
 * such as onDestroy, setLoading and the tag search methods dereference them without null checks.
 */
public class EtVideoPlayerActivity extends BaseVideoActivity implements VideoDetailView, VideoLayerController.ControllerListener {

    private static final String TAG = "EtVideoPlayerActivity";

    /**
     * Created in onCreate with this activity as its view. Most user actions and player state
     * changes are forwarded to it, and it drives the show and set callbacks further down.
     */
    private IVideoPlayerPresenter presenter;

    /**
     * Player for the current video. It is null before the first showVideoDetail, after
     * showEmptyDetail, and while showVideoWithTitle shows a web page instead, so every use checks
     * for null.
     */
    private VideoAdsController videoPlayerModule;

    // current state
    private String categoryName;
    /**
     * Taken from the Intent's subcategory and replaced by showSubcategory. It feeds the tracker
     * page name, the video item, analytics labels and the tag prefix.
     */
    private String programTitle;
    /**
     * Base analytics screen name, used whenever no tag search is active.
     */
    private String gaScreenName;
    /**
     * Built by doTagSearch as program/video/tag/ and placed before a tapped tagged video's title
     * in its event label. If no current video was known when the search started, the previous
     * value is kept.
     */
    private String gaTagPrefix;

    /**
     * One data model shared by the presenter and by both the tagged and related video adapters.
     */
    private ReadStatusTracker listLoadListener;

    private RelativeLayout rootLayout;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelatedVideoAdapter taggedVideoAdapter;
    private PlayerPagerAdapter pagerAdapter;

    /**
     * Overlay that lists tag search results. setShared and the fullscreen switches show or hide
     * it.
     */
    private EmptyStateView tagSearchView;

    private ImageButton backButton;
    private ProgressBar fbLoginProgressBar;
    /**
     * One flag per page type, indexed 0 for related videos and 1 for comments, so each tab's
     * screen view is logged once per video. showVideoPreview resets them.
     */
    private final boolean[] tabLoadedFlags = new boolean[2];
    private View adultContainer;
    private View adultComponentContainer;
    private ImageView coverImageView;
    /**
     * Kept so that showTitle can clear the previous Glide request before starting a new one.
     */
    private AnimatedImageViewTarget<ImageView, Drawable> coverImageTarget;
    private ImageLoader glideManager;
    private ProgramIntroView programIntroView;

    private View subcategoryFollowView;
    private CircularPrefixView avatarView;
    private BaseTextView subcategoryTitleView;
    private EtLottieToggleView followButton;
    /**
     * Tags tapped in the intro start a tag search. doTagSearch ignores them while a search is
     * already active.
     */
    private final ProgramTagLayout.TagClickListener tagClickListener = new ProgramTagLayout.TagClickListener() {
        @Override
        public void onTagClick(CharSequence tag) {
            doTagSearch(tag);
        }
    };


    private AlertDialog adultDialog;
    /**
     * Last error dialog shown. It is dismissed on pause and before a replacement is created, so
     * only one is open at a time.
     */
    private AlertDialog errorDialog;
    private View playerParent;
    private FrameLayout videoFrame;

    private PlayerPvTracker<VideoItem> pvTracker;
    private VideoItem currentVideo;
    /**
     * Set when the user retries from the error dialog or taps the thumb action. showVideoDetail
     * resets it to 0 when that same video id arrives.
     */
    private long lastSelectedVideoId = 0;
    /**
     * Read from the Intent. It makes the first showIndexes open the comment page and is then
     * cleared, so later index updates open related videos.
     */
    private boolean isIntoComment;
    private boolean isFromSearch;
    /**
     * Written in onPause from the player and consumed, then cleared, in onResume.
     */
    private boolean wasPlayingOnPause;

    /**
     * Retry count for content errors on the current stream. It goes back to 0 in showCount and
     * when either listener reports state 3.
     */
    private int retryCount = 0;
    /**
     * True from a retry request until onFavorite runs. Content errors that arrive in between are
     * ignored.
     */
    private boolean isRetrying = false;
    /**
     * Position to resume at, taken from the Intent, with -1 meaning none. The first content state
     * 2 callback seeks to it and sets it to -1; handleBackPress passes it back if it was never
     * used.
     */
    private long continuePosition;

    private CharSequence tagSearchKeyword;
    private boolean tagSearchActive;
    private boolean introTracked;
    // orientation changes are only reported while the content (not the ad) is playing
    private boolean shouldReportOrientation = true;
    private ActionReporter videoApi;
    private ApiConfigProvider sessionProvider;
    /**
     * True when the Intent asks to open straight into a tag search. showIndexes performs that
     * search once and clears this flag.
     */
    private boolean showTagSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_video_details);

        // initialize MVP components
        ProviderRegistry providerRegistry = ProviderRegistry.INSTANCE;
        IEtRetrofitApi etApi = providerRegistry.getRetrofitApi();
        sessionProvider = providerRegistry.getAppData();
        EtDataBase db = providerRegistry.getDataBase();
        IEtPreference prefHolder = providerRegistry.getPreference();
        // Turns the network warning on again each time this screen is created.
        prefHolder.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true);
        IEtStringRes stringHolder = providerRegistry.getStringRes();

        glideManager = ImageLoader.Companion.forContext(this);
        ImaPrerollController imaController = new ImaPrerollController(TAG);
        videoApi = new HitApiClient(TAG, etApi, sessionProvider);
        MemberBookmarkApi bookmarkApi = new MemberBookmarkApi(TAG, memberX, etApi, sessionProvider);
        BookmarkRepository repository = new BookmarkRepository(TAG, db, memberX);
        // Bookmark work goes through a presenter built on both the member API client and the local
        // database repository, and is handed to the player presenter.
        BookmarkPresenter bookmarkPresenter = new BookmarkPresenter(TAG, bookmarkApi, repository);
        presenter = new VideoPlayerPresenterImpl(this, etApi, sessionProvider, imaController, stringHolder, db, prefHolder, bookmarkPresenter);
        listLoadListener = new ReadStatusTracker();

        rootLayout = findViewById(R.id.video_root);
        // videoContainer and progressBar are inherited fields that the base class uses.
        videoContainer = findViewById(R.id.player_parent);
        videoFrame = findViewById(R.id.video_frame);
        progressBar = findViewById(R.id.progress_bar);
        coverImageView = findViewById(R.id.video_cover);
        backButton = findViewById(R.id.back_btn);
        fbLoginProgressBar = findViewById(R.id.fb_login_progress_bar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBack();
            }
        });

        programIntroView = findViewById(R.id.intro_root);
        programIntroView.setTagClickListener(tagClickListener);

        // Only clicks log an expand or collapse event. Every expand change, including programmatic
        // ones, may log the intro screen through trackIntroExpanded, which does that at most once
        // per video.
        programIntroView.setViewExpandedListener(new ProgramIntroView.ExpandListener() {
            @Override
            public void onExpandChanged(boolean expanded, boolean isClick) {
                if (currentVideo == null) {
                    return;
                }

                if (isClick) {
                    String label = GaUtil.joinNonEmpty(programTitle, currentVideo.getId(), currentVideo.getTitle());
                    if (expanded) {
                        Analytics2.logEvent(getString(R.string.ga_video_intro_expand), label);
                    } else {
                        Analytics2.logEvent(getString(R.string.ga_video_intro_collapse), label);
                    }
                }
                trackIntroExpanded();
            }
        });

        // These create tagSearchView and followButton, which onDestroy later dereferences without
        // checks.
        initTaggedVideos();
        initObservable();

        pagerAdapter = new PlayerPagerAdapter();
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With at most two pages, a limit of 2 keeps both pages attached, so the comment web view
        // survives switching to the related page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.video_player_tab_bar_background));
        // Tab labels come from the pager adapter's getPageTitle, so title changes need
        // notifyDataSetChanged to show up.
        tabLayout.setupWithViewPager(viewPager);

        adultContainer = findViewById(R.id.adult_container);
        adultComponentContainer = findViewById(R.id.adult_component_container);
        findViewById(R.id.adult_positive_btn).setOnClickListener(adultButtonListener);
        findViewById(R.id.adult_negative_btn).setOnClickListener(adultButtonListener);

        appBarLayout = findViewById(R.id.appbar_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        // A drag callback that always returns true lets the app bar be dragged by touch in every
        // case.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return true;
            }
        });
        layoutParams.setBehavior(behavior);

        Intent intent = getIntent();
        Serializable medias = intent.getSerializableExtra("net.lantetix.ETStarCN.MediaList");
        // 0 means no jump target; together with a missing list it makes onCreate close the screen.
        long jumpId = intent.getLongExtra("key_jump_item_id", 0);
        isFromSearch = intent.getBooleanExtra("key_is_from_search", false);
        gaScreenName = intent.getStringExtra("net.lantetix.ETStarCN.GaScreenName");
        SubcategoryBean subcategory = intent.getParcelableExtra("net.lantetix.ETStarCN.SubcategoryBean");
        categoryName = intent.getStringExtra("net.lantetix.ETStarCN.Category");
        CharSequence tag = intent.getStringExtra("net.lantetix.ETStarCN.ShowTagSearch");
        // A non-empty tag extra means a tag search should start once the page list is known (see
        // showIndexes).
        showTagSearch = !TextUtils.isEmpty(tag);

        // -1 when the caller gave no resume position.
        continuePosition = intent.getLongExtra("net.lantetix.ETStarCN.ContinuePlayPosition", -1L);
        int mediaIndex = intent.getIntExtra("net.lantetix.ETStarCN.MediaPosition", 0);
        ArrayList<VideoBean> list = (ArrayList<VideoBean>) medias;
        PlayerPvTracker.PlayerState playerState = intent.getParcelableExtra("net.lantetix.ETStarCN.PvTrackerInfo");
        isIntoComment = intent.getBooleanExtra("net.lantetix.ETStarCN.IsIntoComment", false);
        if (subcategory != null) {
            programTitle = subcategory.getTitle();
        }

        ConfigBean config = ProviderRegistry.INSTANCE.getAppData().getConfig();
        // Native player support counts as enabled only when a config exists and reports it. The
        // result is passed to presenter.setFullscreen.
        boolean nativePlayerEnabled = config != null && config.isNativePlayerEnabled();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityState state = ProviderRegistry.INSTANCE.getConnectivityState();

        pvTracker = new PlayerPvTracker<>();
        pvTracker.setPageName(programTitle);

        // When the caller passed both a list and saved tracker state, the tracker continues from
        // the video at mediaIndex with that state instead of starting fresh.
        if (list != null && playerState != null) {
            VideoBean bean = list.get(mediaIndex);
            VideoItem videoItem = VideoSources.createVideoObject(bean, null);
            pvTracker.setCurrentVideo(videoItem);
            pvTracker.setPlayerState(playerState);
        }

        // All presenter configuration, including services, connectivity, handler, index, jump id,
        // playlist and subcategory, happens before play() at the end of onCreate.
        presenter.setWifiManager(wifiManager);
        presenter.setTelephonyManager(telephonyManager);
        presenter.onProviderData(state);
        presenter.setHandler(new Handler());
        presenter.setFullscreen(nativePlayerEnabled);
        presenter.onPlayerStateChanged(listLoadListener);
        if (showTagSearch) {
            presenter.release();
        }
        presenter.seekToIndex(mediaIndex);
        presenter.seekTo(jumpId);
        presenter.setPlaylist(list);
        presenter.setSubcategory(subcategory);

        // With no usable list and no jump id there is nothing to play, so the screen logs a
        // warning and finishes without calling play().
        if ((medias == null || !(medias instanceof ArrayList)) && jumpId == 0) {
            RuntimeException exception = new RuntimeException("JIRA#512, no list");
            com.crashlytics.android.Crashlytics.logException(exception);
            Logger.logWarn(TAG, "[onCreate] JIRA#512: " + exception);
            finish();
            return;
        }
        // Playback starts here, and the intro always begins collapsed.
        presenter.play();
        programIntroView.setExpand(false);
    }

    // lifecycle events

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // showCount and showErrorDialog return early while paused2 is true.
        paused2 = false;
        // The flag is read and cleared before presenter.onResume(), so a value from an earlier
        // pause never carries over. hideLoading runs only if the video was playing when the
        // activity paused.
        boolean wasPlaying = wasPlayingOnPause;
        wasPlayingOnPause = false;
        presenter.onResume();
        if (wasPlaying) {
            presenter.hideLoading();
        }
        // The comment web view was paused in onPause, so it is resumed here.
        pagerAdapter.resumeCommentWeb();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Set before anything else so that callbacks arriving during the pause are ignored.
        paused2 = true;
        // With no player, the flag keeps the false left by the last onResume.
        if (videoPlayerModule != null) {
            wasPlayingOnPause = videoPlayerModule.isPlaying();
        }
        pagerAdapter.pauseCommentWeb();
        presenter.onPause();

        // Error dialogs are not kept across a pause; showErrorDialog also refuses to show one while
        // paused.
        CommonUtils.dismissDialog(errorDialog);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The comment web view lives in the pager adapter, so it is destroyed through it.
        pagerAdapter.destroyCommentWeb();
        presenter.onDestroy();

        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        // Detaches the anonymous listeners that refer back to this activity from the long-lived
        // views.
        tagSearchView.setReloadButtonClickListener(null);
        followButton.setListener(null);
    }

    // UI callbacks

    @Override
    protected void onActionBack() {
        // true means the press was used up, by closing a pop-up window or leaving fullscreen.
        // Otherwise the result Intent has already been set and the base class goes back.
        if (!handleBackPress(true)) {
            super.onActionBack();
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        // Screens opened from search navigate up to SearchPageActivity rather than the declared
        // parent.
        if (isFromSearch) {
            return new Intent(this, SearchPageActivity.class);
        }
        return super.getParentActivityIntent();
    }

    @Override
    public void onBackPressed() {
        // The system back key passes false, so an open tag search is closed instead of leaving the
        // screen.
        if (!handleBackPress(false)) {
            super.onBackPressed();
        }
    }

    private void initObservable() {
        subcategoryFollowView = findViewById(R.id.subcategory_follow);
        avatarView = findViewById(R.id.avatar);
        subcategoryTitleView = findViewById(R.id.subcategory_title);
        followButton = findViewById(R.id.follow_btn);
        boolean hasCampaignApi = EtAppController.INSTANCE.hasCampaignApi(ProviderRegistry.INSTANCE.getAppData());
        // The follow button is shown, and gets a listener, only when the app data has a campaign
        // API.
        if (hasCampaignApi) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setListener(new EtLottieToggleView.DefaultToggleListener() {
                @Override
                public boolean shouldToggle(boolean toggle) {
                    // Logged-in members send the toggle to the presenter. Others trigger setCount
                    // with 4111 when following or 4112 when unfollowing.
                    if (memberX.isLoggedIn()) {
                        presenter.setMuted(toggle);
                    } else {
                        int event = toggle ? 4111 : 4112;
                        setCount(event);
                    }

                    // Label is the subcategory title with the intro string appended directly, with
                    // no separator.
                    String label = String.format("%s%s", subcategoryTitleView.getText(), getString(R.string.ga_video_intro));

                    if (toggle) {
                        Analytics2.logEvent(getString(R.string.ga_action_video_bookmark), label);
                    } else {
                        Analytics2.logEvent(getString(R.string.ga_action_video_bookmark_cancel), label);
                    }

                    // Returning false leaves the button unchanged. Its toggled state changes only
                    // when setLoading calls setToggled.
                    return false;
                }
            });
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the press was used up. The order matters: an open pop-up window closes
     * first, then fullscreen is left, and only after that does the press either close the tag
     * search or set the result and allow leaving.
     */
    private boolean handleBackPress(boolean fromBackButton) {
        if (commentChromeClient != null && commentChromeClient.isWindowOpen()) {
            commentChromeClient.launchChooser();
            return true;
        }

        if (isFullScreen()) {
            // With a player, fullscreen is left through its control layer. Otherwise, as with a
            // web-loaded video, the activity switches back to portrait itself.
            if (videoPlayerModule != null) {
                videoPlayerModule.getContentPlayer().getControlLayer().setFullScreen(false);
            } else {
                exitFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }

        // The back button always leaves. The system back key leaves only when no tag search is
        // open.
        if (fromBackButton || !tagSearchActive) {
            Intent intent = getIntent();

            // A resume position that was never applied is passed on. If it is 0 or less, the
            // player's current position is used. For example, an unused 5000 is returned as 5000,
            // while -1 is replaced by the player's position.
            long finalPosition = continuePosition;
            if (videoPlayerModule != null && finalPosition <= 0) {
                finalPosition = videoPlayerModule.getContentPlayer().getCurrentPosition();
            }

            intent.putExtra("net.lantetix.ETStarCN.ContinuePlayPosition", finalPosition);
            intent.putExtra("net.lantetix.ETStarCN.MediaPosition", presenter.getPlaybackPosition());
            intent.putExtra("net.lantetix.ETStarCN.PvTrackerInfo", pvTracker.getPlayerState());
            // The caller gets the launching Intent itself, updated in place, with RESULT_OK.
            setResult(RESULT_OK, intent);
            return false;
        } else {
            tagSearchView.close();
            return true;
        }
    }

    /**
     * Web view used instead of the player by showVideoWithTitle. It is null at all other times.
     */
    private WebView webView;

    @Override
    public void showVideoDetail(VideoBean videoBean, String contentUrl, String adTag, boolean hasNext, boolean hasPrevious) {
        // The new item carries the navigation flags and the tag search state, so the player
        // controls start out matching the screen.
        currentVideo = VideoSources.createVideoObject(videoBean, contentUrl);
        currentVideo.setHasNext(hasNext);
        currentVideo.setHasPrevious(hasPrevious);
        currentVideo.setTagSearching(tagSearchActive);
        // Clears the pending selection once the selected video has arrived.
        if (lastSelectedVideoId == videoBean.getId()) {
            lastSelectedVideoId = 0;
        }
        currentVideo.setProgramTitle(programTitle);
        // Releases any previous player or web view first, so only the new one is attached to
        // videoFrame.
        showEmptyDetail();
        // Listeners are bound in the same set that showEmptyDetail later unbinds: control
        // listener, video provider and both state listeners.
        videoPlayerModule = new VideoAdsController(this, videoFrame, currentVideo, adTag);
        videoPlayerModule.setControlListener(this);
        videoPlayerModule.setVideoProvider(this);
        videoPlayerModule.bindStateListeners(contentListener, playbackListener);
        videoPlayerModule.getContentPlayer().getControlLayer().setNavigationListener(layerListener);
        videoPlayerModule.setPvTracker(pvTracker);
        // The cover image is shown while casting and hidden again when the cast session ends.
        videoPlayerModule.setCastListener(new ExoVideoPlayer.CastListener() {
            @Override
            public void onCastConnected() {
                if (coverImageView != null) {
                    coverImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCastDisconnected() {
                if (coverImageView != null) {
                    coverImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The tracker is updated only after the player is set up, so tracker events refer to the
        // new item.
        pvTracker.setCurrentVideo(currentVideo);

        presenter.preloadVideo(videoBean);
    }

    /**
     * Shows a video by loading the given string as a URL into a new WebView inside videoFrame,
     * with JavaScript and DOM storage on. The view stays invisible until onFavorite makes it
     * visible.
     */
    @Override
    public void showVideoWithTitle(VideoBean videoBean, String title) {
        showEmptyDetail();

        webView = new WebView(this);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        // Web fullscreen requests are handled by putting the supplied view into videoFrame in
        // landscape and keeping its callback in the activity field customViewCallback.
        final WebChromeClient webViewClient = new WebChromeClient() {
            private View fullscreenView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // A request that arrives while a custom view is already held only hides the
                // existing one instead of stacking a second view.
                if (customViewCallback != null) {
                    Logger.logDebug(TAG, "[onShowCustomView] custom view was shown");
                    hideCustomView();
                } else {
                    Logger.logDebug(TAG, "[onShowCustomView] enter fullscreen");
                    enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    videoFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    fullscreenView = view;
                    fullscreenView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(view.getContext(), android.R.color.black));
                    customViewCallback = callback;
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                hideCustomView();

                // fullscreenView is set only for the request that entered fullscreen, so only that
                // one restores portrait and removes the view.
                if (fullscreenView != null) {
                    Logger.logDebug(TAG, "[onHideCustomView] leave fullscreen");
                    // exitFullScreen also calls hideCustomView, so the callback is notified at
                    // most once before the view is removed.
                    exitFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoFrame.removeView(fullscreenView);
                    fullscreenView = null;
                }
            }
        };
        webView.setWebChromeClient(webViewClient);
        videoFrame.addView(webView);
        webView.loadUrl(title);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the page set from the presenter's indexes. Only 0 (related videos) and 1 (comments,
     * count starting at 0) are recognised, and the SparseArray keeps keys in ascending order, so
     * page positions follow type.
     */
    @Override
    public void showIndexes(List<Integer> indexes) {
        SparseArray<String> pageTitles = new SparseArray<>(2);
        for (Integer i : indexes) {
            if (i == 0) {
                pageTitles.put(0,
                        getString(R.string.program_related_video));
            } else if (i == 1) {
                pageTitles.put(1,
                        getString(R.string.footer_button_comment_with_count, "0"));
            }
        }

        pagerAdapter.setPageTitles(pageTitles);
        pagerAdapter.notifyDataSetChanged();

        int pageCount = pagerAdapter.getCount();
        // Only keys 0 and 1 are ever added, so a count of 2 means both pages exist and only then
        // are tabs shown.
        if (pageCount >= 2) {
            tabLayout.setVisibility(View.VISIBLE);

            int currentPage = 0;
            // Outside a tag search, the pager opens on comments when the Intent asked for it
            // (once), and otherwise on related videos. For example, indexes [0,1] with
            // isIntoComment true give lookType 1, which matches position 1.
            if (!tagSearchActive && !showTagSearch) {
                int lookType;
                if (isIntoComment) {
                    isIntoComment = false;
                    lookType = 1;
                } else {
                    lookType = 0;
                }
                for (int i = 0; i < pageCount; i++) {
                    if (lookType == pagerAdapter.getPageType(i)) {
                        currentPage = i;
                        break;
                    }
                }
            }
            viewPager.setCurrentItem(currentPage);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // A tag requested by the Intent is searched only after the pages exist. Removing the extra
        // and the flag keeps it from running again.
        if (showTagSearch) {
            showTagSearch = false;
            Intent intent = getIntent();
            CharSequence tag = intent.getCharSequenceExtra("net.lantetix.ETStarCN.ShowTagSearch");
            intent.removeExtra("net.lantetix.ETStarCN.ShowTagSearch");
            doTagSearch(tag);
        }
    }

    /**
     * Loads the cover image from the given URL with Glide's memory and disk caches bypassed, while
     * an empty URL clears the image. The previous target is cleared first, so an older request is
     * cancelled before the new one starts.
     */
    @Override
    public void showTitle(String url) {
        glideManager.clear(coverImageTarget);
        if (TextUtils.isEmpty(url)) {
            coverImageView.setImageDrawable(null);
        } else {
            coverImageTarget = new AnimatedImageViewTarget<ImageView, Drawable>(coverImageView) {
                @Override
                public void setResource(Drawable resource) {
                    setDrawable((Drawable) resource);
                }

                public void setDrawable(Drawable resource) {
                    coverImageView.setImageDrawable(resource);
                }
            };

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .centerCrop();
            glideManager.load(url)
                    .apply(options)
                    .into(coverImageTarget);
        }
    }

    @Override
    public void showVideo(final VideoBean videoBean) {
        programIntroView.setTitle(videoBean.getTitle());
        programIntroView.setTags(videoBean.getTags());
        programIntroView.setDescription(videoBean.getDescription());
    }

    @Override
    public void showSubcategory(final SubcategoryBean subcategory) {
        // A null subcategory hides the whole follow row.
        if (subcategory == null) {
            subcategoryFollowView.setVisibility(View.GONE);
            return;
        }

        // Later analytics labels and the tracker page name use this updated title.
        programTitle = subcategory.getTitle();
        pvTracker.setPageName(programTitle);
        subcategoryFollowView.setVisibility(View.VISIBLE);
        subcategoryTitleView.setText(subcategory.getTitle());
        // When the load fails, the avatar shows the circle drawable with the subcategory title as its
        // prefix.
        glideManager.load(subcategory.getIcon())
                .into(new AnimatedImageViewTarget<ImageView, Drawable>(avatarView) {
                    @Override
                    public void setResource(Drawable resource) {
                        setDrawable((Drawable) resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        avatarView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(EtVideoPlayerActivity.this, R.drawable.bg_subcategory_circle));
                        avatarView.setPrefix(subcategory.getTitle());
                    }

                    public void setDrawable(Drawable resource) {
                        avatarView.setImageDrawable(resource);
                    }
                });
    }

    @Override
    public void setLoading(boolean loading) {
        // Sets the follow button's toggled state. The follow listener itself never changes it.
        followButton.setToggled(loading);
    }

    @Override
    public void showRelatedVideos(VideoBean currentVideo, ArrayList<VideoBean> data) {
        // Stores the current video for the pager, swaps the related list, and reloads comments if
        // the comment page is already built.
        pagerAdapter.setCurrentVideo(currentVideo);
        pagerAdapter.setRelatedVideos(data);
        pagerAdapter.loadCommentUrl();
    }

    @Override
    public void showCount(int event) {
        // Ignored while paused or finishing. Otherwise it resets the retries, shows the thumb
        // action, hides progress and passes the event code to the player.
        if (paused2 || isFinishing()) {
            return;
        }

        retryCount = 0;
        showAdOverlay(true);
        setProgressVisible(false);
        if (videoPlayerModule != null) {
            videoPlayerModule.setPlayerState(event);
        }
    }

    @Override
    public void onFavorite() {
        // Ends a pending retry so later content errors are handled again, then starts the player
        // or reveals the web view.
        isRetrying = false;
        if (videoPlayerModule != null) {
            videoPlayerModule.play();
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaybackStarted() {
        // Resumes whichever surface exists, the player or the web view. clearVideo below pauses
        // the same pair.
        if (videoPlayerModule != null) {
            videoPlayerModule.resume();
        }
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void clearVideo() {
        if (videoPlayerModule != null) {
            videoPlayerModule.pause();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void showEmptyDetail() {
        // Tears the player down in the reverse order of showVideoDetail: pause, detach listeners
        // and provider, release, then drop the reference. The web view is detached through
        // CommonUtils.replaceView before it is destroyed.
        if (videoPlayerModule != null) {
            videoPlayerModule.pause();
            videoPlayerModule.setControlListener(null);
            videoPlayerModule.unbindStateListeners(contentListener, playbackListener);
            videoPlayerModule.setVideoProvider(null);
            videoPlayerModule.release();
            videoPlayerModule = null;
        }
        if (webView != null) {
            CommonUtils.replaceView(webView, null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Shows or hides the control layer's thumb action. Tapping it records the current video id and
     * pauses through the presenter.
     */
    private void showAdOverlay(boolean visible) {
        if (videoPlayerModule != null) {
            if (visible) {
                videoPlayerModule.getContentPlayer().getControlLayer().showThumbAction(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentVideo != null) {
                            lastSelectedVideoId = currentVideo.getVideoId();
                        }
                        presenter.pause();
                    }
                });
            } else {
                videoPlayerModule.getContentPlayer().getControlLayer().showThumbAction(false, null);
            }
        }
    }

    /**
     * Second state listener bound in showVideoDetail, logged as AD on error. Any state change from
     * it clears shouldReportOrientation until the content listener sets it again.
     */
    private ExoVideoPlayer.PlayerEventListener playbackListener = new ExoVideoPlayer.PlayerEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            shouldReportOrientation = false;
            switch (playbackState) {
                // State 2 shows progress. State 3 calls presenter.onNext, hides progress and
                // resets the retry count.
                case 2:
                    setProgressVisible(true);
                    break;
                case 3:
                    presenter.onNext();
                    setProgressVisible(false);
                    retryCount = 0;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(int errorType) {
            Logger.logWarn(TAG, "[onError] AD = " + errorType);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // do nothing
        }

        @Override
        public void onTracksChanged() {
            // do nothing
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // do nothing
        }
    };

    /**
     * Hides the pager and tag overlay, hides the keyboard through trackPageView, logs LANDSCAPE
     * only when orientation reporting is on, and switches controls to landscape sizes.
     */
    @Override
    public void enterFullScreen(int orientation) {
        super.enterFullScreen(orientation);

        if (pagerAdapter != null) {
            pagerAdapter.trackPageView();
        }
        if (shouldReportOrientation) {
            pvTracker.sendEvent(PlayerEventCodes.PlayerEvent.LANDSCAPE, null);
        }
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        tagSearchView.hide(false);
        applyControllerSizes(true);
    }

    @Override
    public void exitFullScreen(int orientation) {
        // Restores the pager, shows the tag overlay again only during a search, ends any web
        // custom view and switches back to portrait sizes.
        super.exitFullScreen(orientation);

        if (shouldReportOrientation) {
            pvTracker.sendEvent(PlayerEventCodes.PlayerEvent.PORTRAIT, null);
        }
        if (viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);
        }
        if (tagSearchActive) {
            tagSearchView.show(false);
        } else {
            tagSearchView.hide(false);
        }
        hideCustomView();

        applyControllerSizes(false);
    }

    @Override
    public void showErrorDialog(boolean canPlayNext, boolean unavailable) {
        // Skipped while paused or finishing, in line with onPause dismissing any open dialog.
        if (paused2 || isFinishing()) {
            return;
        }

        // true for unavailable gives the unavailable message, otherwise the retry message.
        String errorMessage = unavailable
                ? getResources().getString(R.string.dlg_msg_unavailable_video)
                : getResources().getString(R.string.dlg_msg_video_retry);

        UserDialogs.MessageDialog dialog = new UserDialogs.MessageDialog();
        dialog.setTitle(getResources().getString(R.string.dlg_title_error));
        dialog.setMessage(errorMessage);
        // The third button label is null when canPlayNext is false.
        dialog.setButtons(
                getResources().getString(R.string.dlg_btn_positive_continue_retry),
                getResources().getString(R.string.back_to_list),
                canPlayNext ? getResources().getString(R.string.dlg_btn_play_next) : null);
        dialog.setListener(new UserDialogs.TripleButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog, int id) {
                // Retry records the current id and then calls play(). Back leaves the screen. The
                // third button calls presenter.resume().
                if (currentVideo != null) {
                    lastSelectedVideoId = currentVideo.getVideoId();
                }
                presenter.play();
            }

            @Override
            public void onNegative(DialogInterface dialog, int id) {
                onActionBack();
            }

            @Override
            public void onNeutral(DialogInterface dialog, int id) {
                presenter.resume();
            }
        });

        CommonUtils.dismissDialog(errorDialog);
        errorDialog = dialog.createDialog(this);
        errorDialog.show();
    }

    /**
     * Chooses landscape or portrait dimensions for the back button and the adult component
     * container.
     */
    private void applyControllerSizes(boolean isFullscreen) {
        Resources res = getResources();
        int controlSize;
        int adultComponentHeight;
        int adultComponentWidth;
        if (isFullscreen) {
            controlSize = res.getDimensionPixelSize(R.dimen.video_controller_button_size_land);
            adultComponentHeight = res.getDimensionPixelSize(R.dimen.player_adult_component_height_land);
            adultComponentWidth = res.getDimensionPixelSize(R.dimen.player_adult_component_width_land);
        } else {
            controlSize = res.getDimensionPixelSize(R.dimen.video_controller_button_size);
            adultComponentHeight = res.getDimensionPixelSize(R.dimen.player_adult_component_height);
            adultComponentWidth = res.getDimensionPixelSize(R.dimen.player_adult_component_width);
        }

        setViewSize(backButton, controlSize, controlSize);
        setViewSize(adultComponentContainer, adultComponentHeight, adultComponentWidth);
    }

    /**
     * Null targets are skipped. Note that height is the second parameter and width the third.
     */
    private void setViewSize(View target, int height, int width) {
        if (target != null) {
            ViewGroup.LayoutParams params = target.getLayoutParams();
            params.height = height;
            params.width = width;
        }
    }

    /**
     * State listener for the content stream. Every state change switches orientation reporting
     * back on.
     */
    private final ExoVideoPlayer.PlayerEventListener contentListener = new ExoVideoPlayer.PlayerEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (isFinishing()) {
                return;
            }
            shouldReportOrientation = true;
            switch (playbackState) {
                // A pending resume position is applied once on state 2 and then set to -1, so
                // later state 2 callbacks do not seek again. For example, 42000 seeks to 42000 and
                // becomes -1.
                case 2:
                    setProgressVisible(true);
                    if (continuePosition > 0) {
                        Logger.logDebug(TAG, "[onStateChanged] recover current position, seek to ", continuePosition);
                        videoPlayerModule.getContentPlayer().seekTo(continuePosition);
                        continuePosition = -1L;
                    }
                    break;
                // State 3 also calls presenter.onPrevious when playWhenReady is set.
                case 3:
                    presenter.onNext();
                    setProgressVisible(false);
                    retryCount = 0;
                    if (playWhenReady) {
                        presenter.onPrevious();
                    }
                    break;
                case 4:
                    // In state 4 playback only moves on through presenter.resume() when no tag
                    // search is active and playWhenReady is set.
                    if (tagSearchActive) {
                        // do nothing
                    } else if (playWhenReady) {
                        presenter.resume();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(int errorType) {
            Logger.logWarn(TAG, "[onError] CONTENT = " + errorType);

            // Content errors are handled in three ways. While a retry is pending (isRetrying),
            // every further error is skipped until onFavorite clears the flag. Types 9, 4 and 6 go
            // straight to the overlay with no retry. Any other type is retried through
            // presenter.showError() up to two times. For example, the first error sets retryCount
            // to 1, the second sets it to 2, and the third calls showCount.
            if (isRetrying) {
                Logger.logDebug(TAG, "Video is handing errors and reloading, skip this message");
                return;
            }
            switch (errorType) {
                case 9:
                case 4:
                case 6:
                    showCount(errorType);
                    return;
            }
            if (retryCount < 2) {//retry 2 times
                retryCount++;
                isRetrying = true;
                presenter.showError();
                Logger.logDebug(TAG, "Streaming cannot be initialized, try to resume immediately: " + retryCount);
            } else {
                showCount(errorType);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // do nothing
        }

        @Override
        public void onTracksChanged() {
            // do nothing
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // do nothing
        }
    };

    /**
     * Next and previous from the control layer map to presenter.onSeekForward and onSeekBackward.
     */
    private final VideoLayerController.NavigationListener layerListener = new VideoLayerController.NavigationListener() {
        @Override
        public void onNext() {
            presenter.onSeekForward();
        }

        @Override
        public void onPrevious() {
            presenter.onSeekBackward();
        }
    };

    /**
     * Notifies the web fullscreen callback at most once. Clearing the field turns later calls into
     * no-ops.
     */
    private void hideCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * Resets per-video tracking so the tabs and intro are logged again for this video. It then
     * sends the DMP item, tries the intro and current tab screens, and reports a view through the
     * API.
     */
    @Override
    public void showVideoPreview(VideoBean videoBean) {
        Arrays.fill(tabLoadedFlags, false);
        introTracked = false;
        trackVideoDmp(videoBean);
        trackIntroExpanded();
        trackTabSelected();
        videoApi.reportView(videoBean.getId());
    }

    /**
     * Builds a DMP item from the bean and sends it under the path video/<id>; for example, id 123
     * gives video/123. A null bean sends nothing.
     */
    public void trackVideoDmp(VideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        final DmpReqVo.Page.Item item = new DmpReqVo.Page.Item();
        item.setId(videoBean.getId());
        item.setName(videoBean.getTitle());
        item.setCategoryIdList(categoryName);
        item.setPublishDate(dataProvider.getDmpPage(videoBean.getDate()));
        dataProvider.sendItem(videoBean.getTitle(), String.format("video/%s", videoBean.getId()), item);
    }

    /**
     * Logs the intro screen at most once per video, only while the intro is expanded and the pager
     * knows the current video. The screen name switches to the tag search name while a search is
     * open.
     */
    private void trackIntroExpanded() {
        if (introTracked) {
            return;
        }

        if (!programIntroView.isExpanded()) {
            return;
        }

        VideoBean videoBean = pagerAdapter.getCurrentVideo();
        if (videoBean == null) {
            return;
        }
        String screen = tagSearchActive
                ? GaUtil.joinNonEmpty(getString(R.string.ga_video_tag_searching), getString(R.string.ga_video_type_video))
                : gaScreenName;
        Analytics2.logScreen(GaUtil.joinNonEmpty(
                screen,
                getString(R.string.ga_video_intro),
                videoBean.getId(),
                videoBean.getTitle()));
        introTracked = true;
    }

    /**
     * Logs each page type once per video. The type is the pager's key at the current position, and
     * anything outside 0..1, including -1 for no page, is ignored.
     */
    private void trackTabSelected() {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }

        VideoBean videoBean = pagerAdapter.getCurrentVideo();
        if (videoBean == null) {
            return;
        }

        int position = viewPager.getCurrentItem();
        int tabType = pagerAdapter.getPageType(position);
        if (tabType < 0 || tabType >= tabLoadedFlags.length) {
            return;
        }

        if (tabLoadedFlags[tabType]) {
            return;
        }
        tabLoadedFlags[tabType] = true;

        String tabName = null;
        // The related tab also sends a DMP category view, while the comment tab only logs the
        // screen.
        if (tabType == 0) {
            final DmpReqVo.Page.Category category = new DmpReqVo.Page.Category();
            category.setName(getResources().getString(R.string.program_related_video));
            dataProvider.sendCategoryView(category);
            tabName = getString(R.string.program_related_video);
        } else if (tabType == 1) {
            tabName = getResources().getString(R.string.program_comment_board);
        }
        if (tabName != null) {
            String screen = tagSearchActive
                    ? GaUtil.joinNonEmpty(getString(R.string.ga_video_tag_searching), getString(R.string.ga_video_type_video))
                    : gaScreenName;
            Analytics2.logScreen(GaUtil.joinNonEmpty(
                    screen,
                    tabName,
                    videoBean.getId(),
                    videoBean.getTitle()));
        }
    }

    @Override
    public void showStatus(PlayerEventCodes.PlayerEvent event, String param) {
        pvTracker.sendEvent(event, param);
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        // Shows the adult container when true, changing visibility only when it differs.
        int visibility = isFavorite ? View.VISIBLE : View.GONE;
        if (visibility != adultContainer.getVisibility()) {
            adultContainer.setVisibility(visibility);
        }
    }

    @Override
    public void onShare() {
        // Logs the tag search screen as tag-search-name/keyword when a keyword exists.
        Logger.logDebug(TAG, "[onTaggedVideosLoaded] ", tagSearchKeyword);
        if (!TextUtils.isEmpty(tagSearchKeyword)) {
            Analytics2.logScreen(String.format("%s/%s",
                    getString(R.string.ga_video_tag_searching),
                    tagSearchKeyword));
        }
    }

    /**
     * Binds the results, sets the warning page state from the adapter's item count, and hides the
     * progress indicator.
     */
    @Override
    public void showVideos(ArrayList<VideoBean> data) {
        Logger.logDebug(TAG, "[onTaggedVideosUpdate] ", tagSearchKeyword, ", ", data != null ? data.size() : null);
        bindTaggedVideos(data);
        // State 1 marks a non-empty result and state 2 an empty one.
        if (taggedVideoAdapter.getItemCount() > 0) {
            tagSearchView.setWarningPageState(1);
        } else if (taggedVideoAdapter.getItemCount() == 0) {
            tagSearchView.setWarningPageState(2);
        } else {
            tagSearchView.setWarningPageState(3);
        }
        tagSearchView.setProgressVisible(false);
    }

    private void bindTaggedVideos(ArrayList<VideoBean> data) {
        // Tapping a tagged video asks the presenter to switch to it and logs an event labelled
        // gaTagPrefix plus its title.
        taggedVideoAdapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.logDebug(TAG, "[bindTaggedVideos] ", tagSearchKeyword);
                VideoBean videoBean = taggedVideoAdapter.getVideo(position);
                if (videoBean != null) {
                    presenter.onVideoChanged(videoBean);

                    Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android")
                            .setAction(getString(R.string.ga_video_tag_searching))
                            .setLabel(gaTagPrefix + videoBean.getTitle())
                            .build());
                }
            }
        });
        taggedVideoAdapter.setDataModel(listLoadListener);
        taggedVideoAdapter.swapData(data);
    }

    /**
     * Reverses bindTaggedVideos, so the adapter drops its data and listener when the overlay
     * closes.
     */
    private void unbindTaggedVideos() {
        Logger.logDebug(TAG, "[unbindTaggedVideos] ", tagSearchKeyword);
        taggedVideoAdapter.setOnItemClickListener(null);
        taggedVideoAdapter.setDataModel(null);
        taggedVideoAdapter.swapData(null);
    }

    @Override
    protected void onConnectivityChanged(Context context, Intent intent) {
        presenter.handleIntent(intent);
    }

    /**
     * The negative button leaves the screen. The positive button opens the choice dialog unless
     * one is already showing, passing the previous instance to createAdultChoiceDialog.
     */
    private final View.OnClickListener adultButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.adult_negative_btn:
                    onActionBack();
                    break;
                case R.id.adult_positive_btn:
                    if (adultDialog != null && adultDialog.isShowing()) {
                        break;
                    }

                    adultDialog = CommonUtils.createAdultChoiceDialog(EtVideoPlayerActivity.this, adultDialog, adultDialogListener);
                    adultDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    private final UserDialogs.AdultChoiceListener adultDialogListener = new UserDialogs.AdultChoiceListener() {

        @Override
        public void onTurnOff(DialogInterface dialog, int which) {
            // Turning the mask off broadcasts the close event locally, tagged with this activity's
            // hash code, and then asks the presenter to show loading.
            Intent intent = new Intent("event_id_close_adult_mask");
            LocalBroadcastHelper.sendBroadcast(EtVideoPlayerActivity.this, intent, EtVideoPlayerActivity.this.hashCode());
            presenter.showLoading();
        }

        @Override
        public void onRemindLater(DialogInterface dialog, int which) {
            presenter.showLoading();
        }
    };

    @Override
    protected UserDialogs.TripleButtonListener createConfirmListener(final boolean showNext) {
        // Only the positive button acts, and only when showNext is true; it calls
        // presenter.showError().
        return new UserDialogs.TripleButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                if (showNext) {
                    presenter.showError();
                }
            }

            @Override
            public void onNegative(DialogInterface dialog, int which) {
                // do nothing
            }

            @Override
            public void onNeutral(DialogInterface dialog, int which) {
                // do nothing
            }
        };
    }

    @Override
    public void setShared(boolean isShared) {
        // true shows the overlay with the current keyword, while false hides it and unbinds the
        // results.
        if (isShared) {
            tagSearchView.setSearchTag(tagSearchKeyword);
            tagSearchView.show(true);
        } else {
            tagSearchView.hide(true);
            unbindTaggedVideos();
        }
    }

    @Override
    public void showPageIndex(int newCount) {
        // Puts the new count into the comment tab title, for example 12. updatePageTitle ignores
        // it when there is no comment page, and notifyDataSetChanged refreshes the tab text.
        pagerAdapter.updatePageTitle(
                1,
                getString(R.string.footer_button_comment_with_count, String.valueOf(newCount)));
        pagerAdapter.notifyDataSetChanged();
    }

    private void initTaggedVideos() {
        taggedVideoAdapter = new RelatedVideoAdapter(ImageLoader.Companion.forContext(this));
        tagSearchView = findViewById(R.id.tagged_video_container);
        tagSearchView.setListAdapter(taggedVideoAdapter);
        tagSearchView.setEmptyText(R.string.search_no_results);
        tagSearchView.setErrorText(R.string.something_error);
        // State 1 starts the overlay in the same state doTagSearch and a non-empty result use.
        tagSearchView.setWarningPageState(1);
        tagSearchView.setCloseButtonClickListener(tagCloseListener);
        tagSearchView.setReloadButtonClickListener(tagReloadListener);
    }

    @Override
    public void setControlsState(int state) {
        // state is a View visibility constant applied to the back button, set only when it
        // changes.
        if (backButton != null && backButton.getVisibility() != state) {
            backButton.setVisibility(state);
        }
    }

    @Override
    public void setLiked(boolean isCollected) {
        if (videoPlayerModule != null) {
            videoPlayerModule.getContentPlayer().getControlLayer().setBookmarked(isCollected);
        }
    }

    @Override
    public void onBookmarkChanged(VideoItem videoItem, boolean bookmarked) {
        // Logged-in members send the bookmark through the presenter, and others trigger setCount
        // with 4109 or 4110. In both cases an event is logged with program, wall name, id and
        // title joined by slashes.
        if (memberX.isLoggedIn()) {
            presenter.setAutoplay(bookmarked);
        } else {
            int event = bookmarked ? 4109 : 4110;
            setCount(event);
        }

        String title = String.format("%s/%s/%s/%s",
                programTitle, getString(R.string.bobuting_tvwall),
                videoItem.getId(), videoItem.getTitle());

        if (bookmarked) {
            Analytics2.logEvent(getString(R.string.ga_bookmark_video_save), title);
        } else {
            Analytics2.logEvent(getString(R.string.ga_bookmark_video_cancel), title);
        }
    }

    /**
     * Called by the base class. It routes the follow request to the same presenter method the
     * follow button uses.
     */
    @Override
    protected void requestSubcategoryFollowed(boolean followed) {
        presenter.setMuted(followed);
    }

    @Override
    protected void requestVideoBookmarked(boolean bookmarked) {
        presenter.setAutoplay(bookmarked);
    }

    private final View.OnClickListener tagCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the flag lets doTagSearch accept a new tag and turns the content listener's
            // state 4 handling back on.
            tagSearchActive = false;
            presenter.closeTagSearch();
            // GA
            Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android")
                    .setAction(getString(R.string.ga_video_tag_searching_for_close))
                    .build());

            if (videoPlayerModule != null) {
                videoPlayerModule.getContentPlayer().getControlLayer().setTagSearching(false);
            }
        }
    };

    private final WarningPageView.OnButtonClickListener tagReloadListener = new WarningPageView.OnButtonClickListener() {
        @Override
        public void onButtonClick(WarningPageView.PageState state) {
            // Reload repeats the search with the stored keyword.
            presenter.setTitle(tagSearchKeyword);
        }
    };

    /**
     * At most one search runs at a time, and empty tags are ignored. It sets the flag and keyword,
     * builds the label prefix, shows progress, asks the presenter for results and tells the
     * control layer.
     */
    private void doTagSearch(CharSequence tag) {
        if (tagSearchActive || TextUtils.isEmpty(tag)) {
            return;
        }
        Logger.logDebug(TAG, "[doTagSearch] ", tag);
        tagSearchActive = true;
        tagSearchKeyword = tag;
        VideoBean videoBean = pagerAdapter.getCurrentVideo();
        if (videoBean != null) {
            gaTagPrefix = String.format("%s/%s/%s/", programTitle, videoBean.getTitle(), tag);
        }

        tagSearchView.setProgressVisible(true);
        tagSearchView.setWarningPageState(1);
        presenter.setTitle(tagSearchKeyword);
        if (videoPlayerModule != null) {
            videoPlayerModule.getContentPlayer().getControlLayer().setTagSearching(true);
        }
    }

    @Override
    protected String getBackTargetType() {
        return "k";
    }

    /**
     * Page set defined by pageTitles2: each key is a page type and each value a tab title.
     * Position i maps to the i-th key in ascending order, so getCount is the array size.
     */
    private class PlayerPagerAdapter extends android.support.v4.view.PagerAdapter {
        private WebView commentWebView;
        private SparseArray<String> pageTitles2 = new SparseArray<>(2);
        private ArrayList<VideoBean> relatedVideos;
        private RelatedVideoAdapter relatedAdapter;
        private ProgressBar webProgressBar;
        private VideoBean currentVideo;
        /**
         * true after a title change, so that the next notifyDataSetChanged recreates the pages. It
         * is cleared once that call returns.
         */
        private boolean pageNeedsRefresh;

        void resumeCommentWeb() {
            if (commentWebView != null) {
                commentWebView.onResume();
            }
        }

        void pauseCommentWeb() {
            if (commentWebView != null) {
                commentWebView.onPause();
            }
        }

        void destroyCommentWeb() {
            if (commentWebView != null) {
                commentWebView.destroy();
                commentWebView = null;
            }
        }

        void trackPageView() {
            ViewUtils.hideKeyboard(EtVideoPlayerActivity.this);
        }

        public void setPageTitles(SparseArray<String> pageTitles) {
            // Marks the pages for recreation only when the new array differs from the current one.
            if (CommonUtils.areObjectsDifferent(pageTitles, this.pageTitles2)) {
                pageNeedsRefresh = true;
            }
            this.pageTitles2 = pageTitles;
        }

        public void updatePageTitle(int type, String title) {
            // Types not already present are ignored, so a count update cannot add a comment page.
            if (pageTitles2 == null || pageTitles2.indexOfKey(type) < 0) {
                return;
            }
            if (CommonUtils.areObjectsDifferent(pageTitles2.get(type), title)) {
                pageNeedsRefresh = true;
            }
            pageTitles2.put(type, title);
        }

        public VideoBean getCurrentVideo() {
            return currentVideo;
        }

        public void setCurrentVideo(VideoBean currentVideo) {
            this.currentVideo = currentVideo;
        }

        public int getPageType(int position) {
            // -1 for positions past the end of the title array.
            return pageTitles2 != null && position < pageTitles2.size()
                    ? pageTitles2.keyAt(position) : -1;
        }

        public void setRelatedVideos(ArrayList<VideoBean> related) {
            // Stores the list so a page inflated later receives it in initRelatedList, and swaps
            // it in now if the list already exists.
            this.relatedVideos = related;
            if (relatedAdapter != null) {
                relatedAdapter.swapData(related);
            }
        }

        @Override
        public int getCount() {
            return pageTitles2.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = ViewUtils.getContext(container);
            int type = getPageType(position);

            View rootView = null;
            if (type == 0) {
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_program_related_video, container, false);
                RecyclerView list = rootView.findViewById(R.id.related_video_list);
                initRelatedList(context, list);
            } else if (type == 1) {
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_program_fb_comment, container, false);
                commentWebView = rootView.findViewById(R.id.et_wv);
                webProgressBar = rootView.findViewById(R.id.et_wv_progress_bar);

                initCommentWebView();
            }
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Releases the comment web view only when the page being destroyed is the one holding
            // it.
            if (commentWebView != null && ((View) object).findViewById(R.id.et_wv) == commentWebView) {
                destroyCommentWeb();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // super asks getItemPosition about each page while pageNeedsRefresh is still true, so
            // changed pages are recreated before the flag is cleared.
            super.notifyDataSetChanged();
            pageNeedsRefresh = false;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 asks the pager to recreate the page after its titles changed
            return pageNeedsRefresh ? -2 : super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getCount() == 0 ? null : pageTitles2.valueAt(position);
        }

        /**
         * Sets up the comment page. It uses a PopupWebView chrome client whose pop-up windows
         * pause the player and hide the tabs, a client that toggles webProgressBar, JavaScript,
         * DOM storage and multiple windows, and cookies including third-party ones. It then loads
         * the comment URL.
         */
        private void initCommentWebView() {
            SafeWebViewClient fbLoginClient = new SafeWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // fbLoginProgressBar belongs to the activity and tracks pages loaded inside
                    // the pop-up window.
                    setProgressVisible(fbLoginProgressBar, true);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    setProgressVisible(fbLoginProgressBar, false);
                    super.onPageFinished(view, url);
                }
            };
            commentChromeClient = new PopupWebView(EtVideoPlayerActivity.this, rootLayout, fbLoginClient) {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    if (videoPlayerModule != null) {
                        videoPlayerModule.pause();
                    }
                    tabLayout.setVisibility(View.INVISIBLE);
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }

                @Override
                public void launchChooser() {
                    if (videoPlayerModule != null) {
                        videoPlayerModule.resume();
                    }
                    setProgressVisible(fbLoginProgressBar, false);
                    tabLayout.setVisibility(View.VISIBLE);
                    super.launchChooser();
                }
            };
            commentChromeClient.setInsertIndex(rootLayout.getChildCount() - 1);

            commentWebView.setWebChromeClient(commentChromeClient);

            commentWebView.setWebViewClient(new SafeWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    setProgressVisible(webProgressBar, true);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    setProgressVisible(webProgressBar, false);
                    super.onPageFinished(view, url);
                }
            });

            WebSettings mCommentWebSettings = commentWebView.getSettings();
            mCommentWebSettings.setDomStorageEnabled(true);
            mCommentWebSettings.setJavaScriptEnabled(true);
            mCommentWebSettings.setSupportMultipleWindows(true);

            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                cookieManager.setAcceptCookie(true);

                int sdkInt = Build.VERSION.SDK_INT;
                // setAcceptThirdPartyCookies exists only from API 21, so older devices keep just
                // the general cookie setting.
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(commentWebView, true);
                }
            }

            loadCommentUrl();
        }

        private void setProgressVisible(ProgressBar progress, boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (visibility != progress.getVisibility()) {
                progress.setVisibility(visibility);
            }
        }

        /**
         * Tapping a related video asks the presenter to play it, sends RELATED_VIDEOS and expands
         * the app bar. The list is filled from relatedVideos stored earlier.
         */
        private void initRelatedList(Context context, RecyclerView relateVideoList) {
            relatedAdapter = new RelatedVideoAdapter(ImageLoader.Companion.forContext(context));
            relatedAdapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    VideoBean videoBean = relatedAdapter.getVideo(position);
                    if (videoBean != null) {
                        presenter.playVideo(videoBean);
                        pvTracker.sendEvent(PlayerEventCodes.PlayerEvent.RELATED_VIDEOS, null);
                    }
                    appBarLayout.setExpanded(true);
                }
            });
            relatedAdapter.setDataModel(listLoadListener);
            setRelatedVideos(relatedVideos);

            SpacingDecoration decoration = new SpacingDecoration();
            decoration.setItemMargins(getResources()
                    .getDimensionPixelSize(R.dimen.list_edge_spacing));
            decoration.setBottomSpacing(context.getResources().getDimensionPixelSize(R.dimen.list_item_spacing));
            decoration.setDivider(android.support.v4.content.ContextCompat.getColor(EtVideoPlayerActivity.this, R.color.item_divider));
            relateVideoList.addItemDecoration(decoration);

            // Orientation 1 is vertical, with no reversed layout.
            relateVideoList.setLayoutManager(new LinearLayoutManager(context, 1, false));
            relateVideoList.setAdapter(relatedAdapter);
        }

        /**
         * Needs a comment page, its web view and a current video. It reloads only when the built
         * URL differs from the loaded one, ignoring case, and clears history first so back
         * navigation does not return to the previous video's comments.
         */
        private void loadCommentUrl() {
            if (pageTitles2.get(1) == null
                    || commentWebView == null
                    || currentVideo == null) {
                return;
            }

            String videoShareUrl = currentVideo.getShareLink();
            String url = UrlBuilder.buildFbCommentUrl(sessionProvider, videoShareUrl);
            if (!url.equalsIgnoreCase(commentWebView.getUrl())) {
                commentWebView.clearHistory();
                commentWebView.loadUrl(url);
            }
        }
    }

    /**
     * Callback from the web view's fullscreen request. hideCustomView notifies and clears it, and
     * a non-null value marks a custom view as shown.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }

        // Each selection may log the tab's screen once per video. Selecting the comment page also
        // notifies the presenter.
        @Override
        public void onPageSelected(int position) {
            Logger.logDebug(TAG, "[onPageSelected] " + position);
            trackTabSelected();

            int type = pagerAdapter.getPageType(position);
            if (type == 1) {
                presenter.onCommentPageSelected();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }
    };

    /**
     * Null until the comment page is first inflated. handleBackPress checks it for an open pop-up
     * window.
     */
    private PopupWebView commentChromeClient;
}
