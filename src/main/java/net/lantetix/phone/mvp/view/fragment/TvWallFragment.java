/*
 * Shows a vertical list of TV-wall covers, each holding a list of videos, and plays the current
 * cover's video inline in one shared EtVideoPlayer. TvWallPresenterImpl loads the data and calls
 * back through the TvWallView methods such as showCovers, showCoverVideos and updateCover.
 * VideoViewFollower moves the player along the RecyclerView and reports a change of cover
 * (onLayoutChanged), a change of video inside a cover (onScrollChanged) and fullscreen switches.
 * Two play counts share the autoPlayPending flag: a progress-tick count in onProgressChanged and a
 * five-second delayed count in handler message 2. Taps open the list player, live streaming or
 * subcategory screens, all with request code 4103, and their result restores the player position
 * and view-count state.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes.PlayerEvent;
import net.lantetix.phone.chatroom.ChatroomConnector;
import net.lantetix.phone.chatroom.ChatroomTypes;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.ReceiverHelper;
import net.lantetix.phone.helper.LoginResultHandler;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.modules.PlayerPvTracker.PlayerState;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ITvWallPresenter;
import net.lantetix.phone.mvp.presenter.impl.TvWallPresenterImpl;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.activity.EtLiveStreamingActivity;
import net.lantetix.phone.mvp.view.activity.SubcategoryActivity;
import net.lantetix.phone.mvp.view.adapter.TvWallMasterAdapter;
import net.lantetix.phone.mvp.view.adapter.TvWallMasterAdapter.TvWallActionListener;
import net.lantetix.phone.mvp.view.etview.EtVideoFrameView;
import net.lantetix.phone.mvp.view.etview.EtVideoPlayer;
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ComponentCallback;
import net.lantetix.phone.mvp.view.etview.VideoViewFollower;
import net.lantetix.phone.mvp.view.etview.VideoViewHost;
import net.lantetix.phone.mvp.view.TvWallView;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.bar.Refreshable;
import net.lantetix.phone.widget.bar.SelectBarController;
import net.lantetix.phone.widget.bar.SettingsPanel;
import net.lantetix.phone.widget.bar.TabBar;
import net.lantetix.phone.widget.bar.TabContainer;
import net.lantetix.phone.widget.bar.Swipeable;
import net.lantetix.phone.widget.divider.DataAdapter.OnItemClickListener;
import net.lantetix.phone.widget.divider.PositionSnapHelper;

/**
 * The fragment itself is the listener it registers on the player, the playback controller, the
 * adapter's live state and the AppBarLayout, so those callbacks all land in this one instance and
 * share its fields.
 */
public class TvWallFragment extends BaseFragment implements net.lantetix.phone.mvp.view.etview.VideoViewHost.FullscreenListener,
        net.lantetix.phone.mvp.view.etview.ProgramInfoView.LiveStateListener, TvWallView, Swipeable,
        AppBarLayout.OnOffsetChangedListener, net.lantetix.phone.mvp.view.etview.VideoPlaybackView.PlaybackCallback {
    private static final String LOG_TAG = "ac";
    /**
     * Delay used by scheduleAutoPlayCount before handler message 2 runs the timed play count.
     */
    private final long autoPlayDelayMs = 5000L;
    private final int VERTICAL_ORIENTATION = 1;
    private final int STATE_PLAYING = 2;
    private final int STATE_IDLE = 0;
    /**
     * Used in onLayoutChanged to skip saving a video position when there was no previous cover.
     */
    private final int NO_POSITION = -1;
    /**
     * Latest offset from onOffsetChanged. By AppBarLayout's convention 0 means fully expanded and
     * negative values mean partly or fully collapsed.
     */
    private int appBarOffset;
    /**
     * Set from onPlayerBound's containerPosition. The local variables of the same name in
     * onConfigurationChanged and onActivityResult shadow it.
     */
    private int currentPosition;
    /**
     * Snapshot of appBarOffset taken in onPause and on entering fullscreen. -1 means there is no
     * snapshot; leaving fullscreen resets it to -1 when it expands the bar.
     */
    private int lastAppBarOffset = -1;
    /**
     * Last state reported to onPlayerStateChanged. STATE_PLAYING (2) gates the play counts.
     */
    private int playerState = 4;
    /**
     * Counts onProgressChanged calls made while playing. The progress play count fires when it
     * reaches 5, and it is reset on pause, on a change of cover or video, and on any player state
     * other than 2 or 5.
     */
    private int progressTicks = 0;
    private AppBarLayout appBarLayout;
    private AlertDialog loginDialog;
    private ChatroomConnector chatRoomManager;
    private ConnectivityState connectivityState;
    private IEtMemberX memberX;
    private PlayerPvTracker<VideoBean> pvTracker;
    /**
     * Created in onCreate and handed to the adapter as its adult-mask monitor, so the adapter
     * observes this instance.
     */
    private RefreshGate refreshGate;
    private ReadStatusTracker readHistory;
    /**
     * Filled by showSubcategories. Titles of covers are looked up here when opening the
     * subcategory or player screens.
     */
    private ProgramIndex programIndex;
    private ITvWallPresenter presenter;
    private PositionSnapHelper scrollHelper;
    private RecyclerView recyclerView;
    private LoginResultHandler loginResultHelper;
    private TabBar toolbarTitle;
    private TabContainer navigationHost;
    private SelectBarController selectBar;
    private Refreshable pageNavigator;
    private TextView remindText;
    private Button refreshButton;
    private EtVideoPlayer videoPlayer;
    private TvWallMasterAdapter channelAdapter;
    private VideoViewHost playbackController;
    /**
     * True while the current video has not yet been counted by either counting path. It starts
     * true so the first video can be counted.
     */
    private boolean autoPlayPending = true;
    /**
     * Stays false until onPlayerReady sees playWhenReady, and requestParentRefresh does nothing
     * before then. No code here sets it back to false.
     */
    private boolean autoRefreshAllowed;
    private boolean loggedIn;
    private TvWallActionListener coverClickListener;
    private OnItemClickListener itemClickListener;
    private ComponentCallback playerComponentListener;
    /**
     * Assigned in the instance initializer below, which runs before onCreate, so it is already set
     * when the presenter receives it.
     */
    private Handler uiHandler;

    public TvWallFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ComponentProvider and the parent fragment must
        // implement Refreshable; otherwise these casts throw ClassCastException.
        final FragmentActivity activity = getActivity();
        ComponentProvider hostHolder = (ComponentProvider) activity;
        navigationHost = hostHolder.getTabContainer();
        selectBar = hostHolder.getSelectBar();
        toolbarTitle = hostHolder.getHeader();
        pageNavigator = (Refreshable) getParentFragment();
        connectivityState = ProviderRegistry.INSTANCE.getConnectivityState();
        final IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        final ApiConfigProvider appData = ProviderRegistry.INSTANCE.getAppData();
        memberX = ProviderRegistry.INSTANCE.getMemberX();
        final PopupManager popupManager = hostHolder.getPopupManager();

        loginResultHelper = new LoginResultHandler();
        loginResultHelper.setListener(new LoginResultHandler.LoginResultListener() {

            @Override
            public void onVideoBookmarkRequested(boolean save) {
                if (videoPlayer == null) {
                    return;
                }
                videoPlayer.setBookmarked(save);
            }
        });
        // The presenter gets the view, the API, the app data, preferences, the database and the
        // popup manager. It is built before the adapter wiring so that later callbacks can reach
        // it.
        presenter = new TvWallPresenterImpl(this, retrofitApi, appData, ProviderRegistry.INSTANCE.getPreference(),
                ProviderRegistry.INSTANCE.getDataBase(), popupManager);
        presenter.onProviderData(connectivityState);
        // uiHandler is already non-null here because the handler initializer block runs at
        // construction time, before onCreate.
        presenter.attachHandler(uiHandler);
        chatRoomManager = new ChatroomConnector(retrofitApi, appData, memberX);
        readHistory = new ReadStatusTracker();
        refreshGate = new RefreshGate();
        programIndex = new ProgramIndex();
        // The adapter receives two shared models (ProgramIndex, ReadStatusTracker), the refresh
        // gate and three listeners. The two click listeners come from the listener initializer
        // block further down.
        channelAdapter = new TvWallMasterAdapter();
        channelAdapter.setActionListener(coverClickListener);
        channelAdapter.setOnItemClickListener(itemClickListener);
        channelAdapter.setLiveStateListener(this);
        channelAdapter.setAdultMaskMonitor(refreshGate);
        channelAdapter.setSubcategoryModel(programIndex);
        channelAdapter.setHaveReadModel(readHistory);
        videoPlayer = new EtVideoPlayer(activity);
        // The preroll flag is set again in onLayoutChanged and onScrollChanged each time the
        // player switches video.
        videoPlayer.setPrerollAd(true);
        // The value the player reports through this callback is passed to showLoginDialog as the
        // message resource id of the login prompt.
        videoPlayer.setLoginCallback(new net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                showLoginDialog(progress);
            }
        });
        // The player's own view-count tracker. Its state is sent to every launched player screen
        // and restored from their results in onActivityResult.
        pvTracker = videoPlayer.getPvTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list, the floating refresh button and the reminder text. The adapter is set
        // last, after the warning page is configured.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_channel, container, false);
        final Activity activity = getActivity();
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        scrollHelper = new PositionSnapHelper();
        // The same snap helper is handed to VideoViewFollower as its position controller, so it
        // must exist before initPlaybackController runs in onViewCreated.
        scrollHelper.attachToRecyclerView(recyclerView);
        remindText = (TextView) root.findViewById(R.id.remind_message_text);
        refreshButton = (Button) root.findViewById(R.id.floating_refresh_btn);
        refreshButton.setText(activity.getResources().getString(R.string.tv_wall_refresh));
        // A tap reloads the first page through onActionDone.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onActionDone();
            }
        });
        setupViews(root);
        // Presets the empty page art and texts. updateListVisibility later chooses between the
        // Empty and Reload states and whether the page is shown.
        setWarningPage(WarningPageView.PageState.Empty, R.drawable.ic_empty_pic, R.string.no_program, R.string.see_other_videos);
        recyclerView.setAdapter(channelAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreate because the follower needs recyclerView and
        // scrollHelper, which onCreateView creates.
        initPlaybackController();
        chatRoomManager.setResultListener(new ChatroomConnector.ResultListener() {
            @Override
            public void onResult(ChatroomTypes.ConnectionStatus status) {
                Logger.logDebug(LOG_TAG, "[setResult] chatroom connect result: ", status);
            }
        });
        // Chat messages arrive through setTag and are shown as danmaku on the inline player. They
        // are dropped while there is no player.
        chatRoomManager.setMessageView(new SettingsPanel() {
            @Override
            public void setTag(String tag) {
                if (videoPlayer == null) {
                    return;
                }
                videoPlayer.sendDanmaku(tag);
            }

            @Override
            public boolean isLoggedIn() {
                return true;
            }

            @Override
            public boolean applyFlag(boolean liveMode) {
                return false;
            }
        });
    }

    private void initPlaybackController() {
        final Activity activity = getActivity();
        // The app bar belongs to the activity's layout, not to this fragment's. The offset
        // listener added here is removed in onDestroyView.
        appBarLayout = (AppBarLayout) activity.findViewById(R.id.et_app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        // The follower connects the player, the list, the app bar and the snap helper, and reports
        // back through this fragment's FullscreenListener methods.
        playbackController = new VideoViewFollower.Builder()
                .setPlayer(videoPlayer)
                .setRecyclerView(recyclerView)
                .setAppBarLayout(appBarLayout)
                .setPositionController(scrollHelper)
                .setListener(this)
                .build();
        playbackController.attachActivity(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until onViewCreated has run initPlaybackController.
        if (playbackController == null) {
            return;
        }
        playbackController.onConfigChanged(newConfig);
        // Posted so the check runs on a later pass of the main looper, after the controller has
        // handled the new configuration.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final int currentPosition = playbackController.getPosition();
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Only acts when the playing cover is the adapter's last item and that item is not
                // the last visible one. Example: 8 items, playing position 7, last visible 6, so
                // the list scrolls 5000 px down; RecyclerView stops the scroll at the end of its
                // content.
                if (currentPosition != channelAdapter.getItemCount() - 1) {
                    return;
                }
                if (currentPosition == lastPosition) {
                    return;
                }
                recyclerView.scrollBy(0, 5000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login state is read on every resume and used by onPlayerReady.
        loggedIn = ProviderRegistry.INSTANCE.getMemberX().isLoggedIn();
        // Order matters: the presenter resumes first, then the player is started if the fragment
        // is resumed, then the controller gets its listener back. Ticking starts after that.
        navigationHost.refresh();
        presenter.onResume();
        resumePlayerIfVisible();
        if (playbackController != null) {
            playbackController.setFullscreenListener(this);
            playbackController.onResume();
        }
        // Restarts the once-per-second tick (message 1) that onPause stopped.
        setProgressTicking(true);
        if (videoPlayer != null) {
            videoPlayer.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // Keeps the app bar position at pause time for the fullscreen exit logic in
        // onStateChanged.
        lastAppBarOffset = appBarOffset;
        if (playbackController != null) {
            playbackController.onPause();
        }
        videoPlayer.onPause();
        setProgressTicking(false);
        // Pausing resets both play counts, so the same video is counted again after resume. Any
        // pending delayed count (message 2) is dropped.
        autoPlayPending = true;
        progressTicks = 0;
        uiHandler.removeMessages(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
        videoPlayer.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter releases the item views, while the adapter itself is kept until
        // onDestroy. removeCallbacksAndMessages(null) clears every pending message, the tick and
        // the reminder included.
        recyclerView.setAdapter(null);
        uiHandler.removeCallbacksAndMessages(null);
        appBarLayout.removeOnOffsetChangedListener(this);
        // Clears the presenter's playing video while the view is gone.
        presenter.setPlayingVideo(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any login prompt still showing is dismissed before the player and the models are
        // released.
        CommonUtils.dismissDialog(loginDialog);
        presenter.onDestroy();
        channelAdapter.release();
        videoPlayer.onDestroy();
        readHistory.clearReadIds();
    }

    @Override
    public void hideRefreshButton() {
        refreshButton.setVisibility(View.GONE);
    }

    @Override
    public void showCovers(List<TvWallCoverBean> covers) {
        // The steps run in order: swap the data, pick the page, tell the presenter, then post the
        // player binding. Posting lets the list lay out the new items before the cover view is
        // looked up.
        channelAdapter.swapData(covers);
        updateListVisibility();
        presenter.onCoversLoaded(covers);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // findViewById returns the first descendant with this id, which is the cover view
                // of the first laid-out item. That view becomes the player's host.
                View coverToPlay = recyclerView.findViewById(R.id.et_video_cover);
                playbackController.setCustomView(coverToPlay);
                playbackController.onResume();
            }
        });
    }

    @Override
    public void showEmpty() {
        // Passes an empty list where showLoadError passes null. updateListVisibility then picks
        // the page from the count the adapter reports for each.
        channelAdapter.swapData(new ArrayList<TvWallCoverBean>(1));
        updateListVisibility();
        presenter.onCoversLoaded(null);
    }

    @Override
    public void showLoadError() {
        channelAdapter.swapData(null);
        updateListVisibility();
        presenter.onCoversLoaded(null);
    }

    @Override
    public void onActionDone() {
        // Guards against calls from the refresh button before onCreate has built the presenter.
        if (presenter == null) {
            return;
        }
        presenter.loadFirstPage();
    }

    private void updateListVisibility() {
        int size = channelAdapter.getItemCount();
        // A count of -1 shows the reload page and 0 shows the empty page. Only a positive count
        // shows the list and the player. onDataLoaded runs in every case.
        if (size == -1) {
            recyclerView.setVisibility(View.INVISIBLE);
            videoPlayer.setVisibility(View.INVISIBLE);
            showWarningPage(WarningPageView.PageState.Reload, View.VISIBLE);
        } else if (size == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            videoPlayer.setVisibility(View.INVISIBLE);
            showWarningPage(WarningPageView.PageState.Empty, View.VISIBLE);
        } else {
            showWarningPage(WarningPageView.PageState.Reload, View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.VISIBLE);
            // showContent and showWarningPage come from BaseFragment. The player is shown together
            // with the list and is hidden on both warning pages.
            showContent();
        }
        onDataLoaded();
    }

    @Override
    public void showCoverVideo(long coverId, VideoBean targetVideo, boolean showVideoDetail) {
        // Finds the cover by id, swaps the updated video into that cover's own list by matching
        // video id, and then hands the list to showCoverVideos. Nothing happens if either the
        // cover or the video is not found. Only the first match of each is used.
        List<VideoBean> videos = null;
        int itemCount = channelAdapter.getItemCount();
        for (int i = 0; i < itemCount; i += 1) {
            TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(i);
            if (cover == null) {
                continue;
            }
            if (cover.getMid() != coverId) {
                continue;
            }

            videos = cover.getVideoList();
            break;
        }

        if (videos != null) {
            int videoSize = videos.size();
            for (int i = 0; i < videoSize; i += 1) {
                VideoBean video = videos.get(i);
                if (video == null) {
                    continue;
                }
                if (video.getId() != targetVideo.getId()) {
                    continue;
                }
                // The replacement goes into the cover's own list before showCoverVideos copies it,
                // so the adapter's data already holds the updated video.
                videos.set(i, targetVideo);
                showCoverVideos(coverId, (ArrayList<VideoBean>) videos, showVideoDetail);
                break;
            }
        }
    }

    @Override
    public void showCoverVideos(long coverId,
                                ArrayList<VideoBean> videos,
                                boolean showVideoDetail) {

        int count = channelAdapter.getItemCount();
        for (int i = 0; i < count; i += 1) {
            TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(i);
            if (cover == null) {
                continue;
            }
            if (cover.getMid() != coverId) {
                continue;
            }

            // Marks the cover as having its sub list. Once this flag is set, onCoverClick and
            // onCoverRecycled ignore the cover. The list is copied, so later changes to the
            // caller's list do not reach the cover.
            cover.setRequestSubList(true);
            cover.setVideoList(new ArrayList<VideoBean>(videos));

            // The payload 1 or 0 asks the adapter for a partial rebind of this item. Its meaning
            // is decided by the adapter.
            if (showVideoDetail) {
                channelAdapter.notifyItemChanged(i, Integer.valueOf(1));
            } else {
                channelAdapter.notifyItemChanged(i, Integer.valueOf(0));
            }

            // Only the cover at the controller's position drives the player. Any other matching
            // cover is just rebound.
            if (playbackController.getPosition() != i) {
                break;
            }

            // The player restarts the new list at index 0. Playback resumes only when the detail
            // is requested.
            videoPlayer.setVideoList(videos, 0);
            if (showVideoDetail) {
                resumePlayerIfVisible();
            }
            break;
        }
    }

    @Override
    public void showCover(long coverId) {
        // Called when the presenter fails to load a cover's sub list: the id is logged and the
        // player shows the default failure text as its title.
        Logger.logWarn(LOG_TAG, "[onSubListError] error id: ", coverId);
        videoPlayer.showTitle(getString(R.string.dlg_msg_live_video_fail_error_default));
    }

    @Override
    public void requestParentRefresh() {
        // Ignored until the first onPlayerReady with playWhenReady has set autoRefreshAllowed.
        if (!autoRefreshAllowed) {
            return;
        }
        pageNavigator.onRefresh();
    }

    @Override
    public void showRefreshButton() {
        refreshButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTitle(String title) {
        toolbarTitle.setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the player untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The login helper consumes its own request codes first, so the later switch only sees
        // other codes.
        if (loginResultHelper.handleLoginResult(requestCode)) {
            return;
        }

        switch (requestCode) {
            // 4103 is shared by the list player, live streaming and subcategory launches, and all
            // three results are handled the same way here.
            case 4103:
                if (videoPlayer == null) {
                    return;
                }
                // Restore the position the player screen stopped at
                long startPosition = data.getLongExtra("net.lantetix.ETStarCN.ContinuePlayPosition", 0L);
                // Index of the video inside the cover that the returned screen ended on. With no
                // extra it defaults to 0.
                int videoPosition = data.getIntExtra("net.lantetix.ETStarCN.MediaPosition", 0);
                int currentPosition = playbackController.getPosition();
                // findViewByPosition returns null when the item is not laid out. The position
                // restore is then skipped, but the view-count state is still restored.
                EtVideoFrameView frameView = (EtVideoFrameView) recyclerView.getLayoutManager().findViewByPosition(currentPosition);
                if (frameView != null) {
                    frameView.setCurrentVideoPosition(videoPosition);
                    frameView.putVideoPosition(videoPosition, startPosition);
                }
                // The tracker is restored only when the result carries its state and the current
                // cover exists. findVideo returns null for an index outside the cover's list, and
                // that null is passed to the tracker as is.
                PlayerState playerState = data.getParcelableExtra("net.lantetix.ETStarCN.PvTrackerInfo");
                if (playerState == null) {
                    return;
                }

                TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(currentPosition);
                if (cover == null) {
                    return;
                }
                VideoBean video = findVideo(cover, videoPosition);
                pvTracker.setCurrentVideo(video);
                pvTracker.setPlayerState(playerState);
                break;
        }
    }

    private void showLiveReminder(final TvWallCoverBean cover) {
        final Activity activity = getActivity();
        // No reminder is shown without an activity, after detach, or while the player is
        // fullscreen.
        if (activity == null || isDetached() || playbackController.isFullscreen()) {
            return;
        }
        Logger.logDebug(LOG_TAG, "[onShowLiveReminder] " + cover.getTitle());
        // The text fades from fully opaque to transparent over 5 s and is hidden when the fade
        // ends. A tap stops the fade, hides the text and jumps to the cover.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(5000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                remindText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The reminder string is a format with one argument, the cover title.
        String reminder = String.format(activity.getResources().getString(R.string.tv_wall_live_reminder), cover.getTitle());
        remindText.setText(reminder);
        remindText.startAnimation(alphaAnimation);
        remindText.setVisibility(View.VISIBLE);
        remindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindText.clearAnimation();
                remindText.setVisibility(View.GONE);
                scrollToCover(cover);
            }
        });
    }

    @Override
    public void updateCover(int index, boolean smoothMode) {
        Logger.logDebug(LOG_TAG, "[scrollToPosition] " + index);
        // smoothMode animates the scroll. Otherwise the list jumps straight to the index.
        if (smoothMode) {
            recyclerView.smoothScrollToPosition(index);
        } else {
            recyclerView.scrollToPosition(index);
        }
        // The controller's position is updated together with the scroll, so the follower treats
        // index as the playing cover.
        if (playbackController != null) {
            playbackController.setPosition(index);
        }
    }

    @Override
    public void enterChatRoom(String channelId) {
        chatRoomManager.enter(getContext(), channelId);
    }

    @Override
    public void leaveChatRoom() {
        chatRoomManager.leave();
    }

    @Override
    public boolean handleBackPressed() {
        // Without a controller this returns false and leaves back handling to the caller.
        if (playbackController != null) {
            return playbackController.handleBackPressed();
        }
        return false;
    }

    @Override
    public boolean onSwipeLeft() {
        // A left swipe is handled exactly like back.
        return handleBackPressed();
    }

    @Override
    protected ArrayList<String> getExtraItems() {
        ArrayList<String> actions = super.getExtraItems();
        if (actions == null) {
            actions = new ArrayList<>();
        }
        // Connectivity actions are added to the superclass list so onBroadcastReceived sees
        // CONNECTIVITY_CHANGE.
        actions.addAll(Arrays.asList(ReceiverHelper.CONNECTIVITY_ACTIONS));
        return actions;
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // Connectivity changes go to the presenter, which receives the raw intent.
            presenter.onConnectivityChanged(intent);

        } else if ("event_id_go_to_top".equals(action)) {
            // Go-to-top passes the whole cover list and the playing position to the presenter. It
            // is skipped when the list is empty.
            if (channelAdapter.getItemCount() > 0) {
                presenter.onGoToTop(channelAdapter.getItems(), playbackController.getPosition());
            }

        } else {
            super.onBroadcastReceived(context, intent);
        }
    }

    private void scrollToCover(TvWallCoverBean cover) {
        List<TvWallCoverBean> list = channelAdapter.getItems();
        if (list == null || list.isEmpty()) {
            return;
        }

        int count = list.size();
        for (int i = 0; i < count; i += 1) {
            TvWallCoverBean info = list.get(i);
            // The id comes from the cover being searched for. Long.equals makes list entries with
            // a null id simply not match, and a null search id stops at the null check.
            Long cid = cover.getMid();
            if (cid == null || !cid.equals(info.getMid())) {
                continue;
            }
            // Jumps without animation and also moves the controller to that cover.
            updateCover(i, false);
            break;
        }
    }

    @Override
    protected void sendScreenView() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Marks the channels mode as selected in the select bar before logging the screen event.
        selectBar.setSelected(TvWallHostFragment.Mode.CHANNELS.ordinal());
        String label = String.format("%s/%s",
                activity.getResources().getString(R.string.ga_tv_wall),
                activity.getResources().getString(R.string.ga_channel));
        Map<String, String> event = new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getString(R.string.ga_action_tvwall_goto_video))
                .setLabel(label)
                .build();
        Analytics2.logParams(event);
    }

    private String buildTrackLabel(TvWallCoverBean cover, VideoBean video) {
        // Label format: cover title, video id and video title, separated by slashes.
        return String.format("%s/%s/%s",
                cover.getTitle(),
                video.getId(),
                video.getTitle());
    }

    private String buildVideoTrackLabel(VideoBean video) {
        IEtStringRes provider = ProviderRegistry.INSTANCE.getStringRes();
        // Label format: the tv-wall name twice, then the video type name from GaUtil.
        return String.format("%s/%s/%s",
                provider.getString(R.string.ga_tv_wall),
                provider.getString(R.string.ga_tv_wall),
                GaUtil.getVideoTypeName(video.getVideoType()));

    }

    private void trackVideoEvent(short videoType, String label, PlayerEvent event) {
        // The event action depends on both the video type and the player event.
        String action = GaUtil.getVideoEventName(videoType, event);
        Map<String, String> eventBuilder = new HitBuilders.EventBuilder().setCategory("android").setAction(action).setLabel(label).build();
        Analytics2.logParams(eventBuilder);
    }

    private void playVideoInList(TvWallCoverBean cover,
                                 VideoBean selectedVideo,
                                 int itemPosition) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A cover with no videos opens nothing.
        if (cover.getVideoList().size() == 0) {
            return;
        }

        short videoType = selectedVideo.getVideoType();
        String trackLabel = buildVideoTrackLabel(selectedVideo);
        // The current track position is passed on so the list player continues where the inline
        // player was.
        long continuePlayPosition = videoPlayer.getTrackStartPosition();

        List<VideoBean> videoList = cover.getVideoList();
        SubcategoryBean categoryBean = programIndex.findProgramByTitle(cover.getTitle());
        Intent playerIntent = ActivityLauncher.buildVideoListIntent(activity,
                videoList,
                itemPosition,
                getString(R.string.ga_tv_wall),
                categoryBean,
                trackLabel,
                1,
                continuePlayPosition);
        // Hands the view-count state to the player screen. It comes back under the same extra key
        // and is restored in onActivityResult.
        playerIntent.putExtra("net.lantetix.ETStarCN.PvTrackerInfo", pvTracker.getPlayerState());
        startActivityForResult(playerIntent, 4103);
        String label = buildTrackLabel(cover, selectedVideo);
        trackVideoEvent(videoType, label, PlayerEvent.VIDEO_TITLE);
    }

    private void openLiveStreaming(TvWallCoverBean cover,
                                   VideoBean selectedVideo,
                                   short videoType,
                                   boolean goToChatRoom) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String trackLabel = buildVideoTrackLabel(selectedVideo);
        SubcategoryBean categoryBean = programIndex.findProgramByTitle(cover.getTitle());
        Intent liveIntent = new Intent(activity, EtLiveStreamingActivity.class);
        liveIntent.putExtra("net.lantetix.ETStarCN.Id", selectedVideo.getId());
        liveIntent.putExtra("net.lantetix.ETStarCN.DataBean", selectedVideo);
        liveIntent.putExtra("net.lantetix.ETStarCN.ChatRoom", goToChatRoom);
        liveIntent.putExtra("net.lantetix.ETStarCN.Category", getString(R.string.ga_tv_wall));
        liveIntent.putExtra("net.lantetix.ETStarCN.SubcategoryBean", categoryBean);
        liveIntent.putExtra("net.lantetix.ETStarCN.GaScreenName", trackLabel);
        liveIntent.putExtra("net.lantetix.ETStarCN.VideoType", videoType);
        liveIntent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
        liveIntent.putExtra("net.lantetix.ETStarCN.ScreenMode", -1);
        liveIntent.putExtra("net.lantetix.ETStarCN.PvTrackerInfo", pvTracker.getPlayerState());
        // Only video type 2 gets a continue position; the other types start from the beginning.
        if (videoType == 2) {
            liveIntent.putExtra("net.lantetix.ETStarCN.ContinuePlayPosition", videoPlayer.getTrackStartPosition());
        }
        startActivityForResult(liveIntent, 4103);
    }

    @Override
    protected void setupDmpPage() {
        Context context = getContext();
        // dmpPage is inherited from BaseFragment. Only the category name is set here.
        DmpReqVo.Page.Category category = new DmpReqVo.Page.Category();
        category.setName(context.getResources().getString(R.string.ga_tv_wall));
        dmpPage.setCategory(category);
    }

    @Override
    protected void trackPageView() {
        Bundle args = getArguments();
        // Launch type 3 logs the screen under the deep-link header. Missing arguments count as
        // type 0 and use the tv-wall header.
        int launchType = args == null ? 0 : args.getInt("key_launch_type");
        IEtStringRes provider = ProviderRegistry.INSTANCE.getStringRes();
        String header =
                (launchType == 3)
                        ? provider.getString(R.string.ga_screen_member_deep_link)
                        : provider.getString(R.string.ga_tv_wall);
        String label = String.format("%s/%s", header, getString(R.string.ga_tv_wall));
        Analytics2.logScreen(label);
    }

    private void trackPlay(String tag, TvWallCoverBean cover, VideoBean video) {
        IEtStringRes provider = ProviderRegistry.INSTANCE.getStringRes();
        // Seven-part label: the tv-wall name twice, the tag, the type name, the cover title, the
        // video id and the video title.
        String label = String.format("%s/%s/%s/%s/%s/%s/%s",
                provider.getString(R.string.ga_tv_wall),
                provider.getString(R.string.ga_tv_wall),
                tag,
                GaUtil.getVideoTypeName(video.getVideoType()),
                cover.getTitle(),
                video.getId(),
                video.getTitle());
        Analytics2.logScreen(label);
    }

    @Override
    public void showCoverDetail(boolean autoPlay, TvWallCoverBean cover, VideoBean video) {
        IEtStringRes provider = ProviderRegistry.INSTANCE.getStringRes();
        // autoPlay selects the after-five-seconds tag used by handler message 2, and false selects
        // the play-and-count tag.
        String tag = provider.getString(
                autoPlay ? R.string.ga_screen_count_after_5_secs : R.string.ga_screen_play_and_count);
        trackPlay(tag, cover, video);
    }

    @Override
    public String getScreenId() {
        return "l";
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (videoPlayer == null) {
            return;
        }

        // Showing restarts playback only when the fragment is resumed. Hiding pauses the player,
        // but autoPlayPending and progressTicks are not reset.
        if (visible) {
            resumePlayerIfVisible();
            videoPlayer.setVisibility(View.VISIBLE);
        } else {
            videoPlayer.setVisibility(View.INVISIBLE);
            videoPlayer.onPause();
        }
    }

    @Override
    public void onLayoutChanged(int previousCover,
                                int previousVideo,
                                int currentCover) {
        // A new cover starts both play counts again and restarts the tick chain.
        autoPlayPending = true;
        progressTicks = 0;
        setProgressTicking(true);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The outgoing cover's frame view stores the current track position under previousVideo,
        // so returning to that cover resumes there. Nothing is stored when the view is off screen
        // or when previousCover is -1.
        EtVideoFrameView frameView = (EtVideoFrameView) layoutManager.findViewByPosition(previousCover);
        if (frameView != null && previousCover != NO_POSITION) {
            frameView.putVideoPosition(previousVideo, videoPlayer.getTrackStartPosition());
        }
        // The player is hidden and stopped before it is reconfigured for the new cover.
        videoPlayer.setVisibility(View.INVISIBLE);
        videoPlayer.onStop();

        TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(currentCover);
        if (cover == null) {
            return;
        }

        // The controller's content view now belongs to the new cover. Its remembered video index
        // is used, and the index stays 0 when there is no content view.
        frameView = (EtVideoFrameView) playbackController.getContentView();
        int targetVideoIndex = 0;
        if (frameView != null) {
            targetVideoIndex = frameView.getCurrentVideoPosition();
        }
        // The preroll flag, callbacks, program name and playlist are all applied after stopPlayer(),
        // which keeps the player configured for the new cover.
        videoPlayer.stopPlayer();
        videoPlayer.setPrerollAd(true);
        videoPlayer.setPlaybackCallback(this);
        videoPlayer.setComponentCallback(playerComponentListener);
        videoPlayer.setProgramName(cover.getTitle());
        videoPlayer.setVideoList(cover.getVideoList(), targetVideoIndex);
        // Both the start position and the non-auto play count depend on the frame view. With no
        // view, playback starts from the player's default position and no play count is sent.
        if (frameView != null) {
            long startPosition = frameView.getVideoPosition(targetVideoIndex);
            videoPlayer.setTrackStartPosition(startPosition);
            presenter.countPlay(false, cover, targetVideoIndex);
        }
    }

    /**
     * previousCover and currentCover are used below as video indices inside the current cover's
     * frame view. The cover itself comes from playbackController.getPosition().
     */
    @Override
    public void onScrollChanged(int previousCover, int currentCover) {
        // Called when the user moves between videos of the same cover. Both indices refer to
        // videos, as the note above says.
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        autoPlayPending = true;
        progressTicks = 0;
        // The track position is read before setPlaybackPosition so the outgoing video's position can be saved
        // under its own index.
        long endPosition = videoPlayer.getTrackStartPosition();
        EtVideoFrameView frameView = (EtVideoFrameView) playbackController.getContentView();
        if (frameView != null) {
            // Order matters: the outgoing video's position is stored first, then the new index is
            // recorded, and the player is moved to the new index at its saved position.
            frameView.putVideoPosition(previousCover, endPosition);
            frameView.setCurrentVideoPosition(currentCover);
            videoPlayer.setPrerollAd(true);
            videoPlayer.setPlaybackPosition(currentCover, frameView.getVideoPosition(currentCover));
        }
        // The cover comes from the controller's position, not from the arguments. The play is
        // counted as non-auto.
        presenter.countPlay(false, (TvWallCoverBean) channelAdapter.getItem(playbackController.getPosition()), currentCover);
        presenter.onVideoSwitched();

        // Moving forward logs the next event and moving back logs the previous event. Equal
        // indices log nothing.
        if (currentCover > previousCover) {
            Analytics2.logEvent(activity.getString(R.string.ga_tv_wall_list_next), null);
        } else if (currentCover < previousCover) {
            Analytics2.logEvent(activity.getString(R.string.ga_tv_wall_list_prev), null);
        }
    }

    @Override
    public void onStateChanged(boolean fullscreen) {
        if (videoPlayer == null) {
            return;
        }
        Activity activity = getActivity();
        // Requires a MainPageActivity host whose layout contains the drawer and the refresh
        // layout. The casts throw otherwise.
        ComponentProvider hostHolder = (ComponentProvider) activity;
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
        if (fullscreen) {
            videoPlayer.enterFullscreenLayout();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The offset is stored before the app bar collapses, so the exit branch knows whether
            // the bar was fully expanded before fullscreen.
            lastAppBarOffset = appBarOffset;
            appBarLayout.setExpanded(false);
            // Pins the toolbar, hides the bottom navigator and the list, and locks swipe-refresh
            // and the drawer, so gestures cannot move the page behind the fullscreen player.
            setAppBarScrollEnabled(false);
            ((MainPageActivity) activity).getBottomNavigator().hide();
            recyclerView.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            selectBar.setExpanded(false);
            if (getView() != null) {
                getView().requestFocus();
            }
        } else {
            videoPlayer.exitFullscreenLayout();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The bar is expanded again if it was fully expanded at the snapshot or is at offset 0
            // now. Example: snapshot -120 and current -120 keep it collapsed, while a snapshot of
            // 0 expands it and resets the snapshot to -1.
            if (lastAppBarOffset == 0 || appBarOffset == 0) {
                lastAppBarOffset = -1;
                appBarLayout.setExpanded(true);
            } else {
                appBarLayout.setExpanded(false);
            }
            setAppBarScrollEnabled(true);
            ((MainPageActivity) activity).getBottomNavigator().show();
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            selectBar.setExpanded(true);
        }

        // The landscape or portrait event is logged only when the current cover and its current
        // video can be resolved.
        TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(playbackController.getPosition());
        if (cover == null) {
            return;
        }
        VideoBean video = findVideo(cover, playbackController.getPagePosition());
        if (video == null) {
            return;
        }
        short videoType = video.getVideoType();
        String label = buildTrackLabel(cover, video);
        PlayerEvent event = fullscreen ? PlayerEvent.LANDSCAPE : PlayerEvent.PORTRAIT;
        trackVideoEvent(videoType, label, event);
    }

    private void autoPlayCurrent() {
        TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(playbackController.getPosition());
        int position = playbackController.getPagePosition();
        // Returns when there is no cover or the page index is outside the cover's video list.
        if (cover == null || position >= cover.getVideoList().size()) {
            return;
        }
        VideoBean video = cover.getVideoList().get(position);
        // Only type 0 videos are marked as read.
        if (video.getVideoType() != 0) {
            return;
        }

        // markVideoRead is called only when addReadId returns false.
        if (readHistory.addReadId((Long) video.getId(), false)) {
            return;
        }
        presenter.markVideoRead(video);
    }

    @Override
    public void onPlayerReady(boolean playWhenReady) {
        // The first ready-to-play callback allows requestParentRefresh. Guests connected but not
        // on Wi-Fi also trigger a parent refresh right away.
        if (playWhenReady) {
            autoRefreshAllowed = true;
            if (!loggedIn && connectivityState.isConnected() && !connectivityState.isWifi()) {
                pageNavigator.onRefresh();
            }
            autoPlayCurrent();
        }
    }

    @Override
    public void onPlaybackEnded() {
        // The next play of the same video starts from position 0.
        videoPlayer.setTrackStartPosition(0L);
    }

    @Override
    public void onPlayerStateChanged(int oldState, int state) {
        playerState = state;
        // State 5 clears the presenter's playing video, and STATE_PLAYING reports the current
        // cover and page to the presenter. Any other state resets the tick count and drops the
        // pending delayed count.
        if (state == 5) {
            presenter.setPlayingVideo(null);
        } else if (state == STATE_PLAYING) {
            TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(playbackController.getPosition());
            presenter.onVideoReady(cover, playbackController.getPagePosition());
        } else {
            progressTicks = 0;
            uiHandler.removeMessages(2);
        }
    }

    @Override
    public void onPlaylistEnded() {
        // Advances to the next cover when a cover's playlist ends. Example: 10 covers playing
        // index 9 gives next 10, which is not below 10, so more covers are loaded only if the last
        // cover's time is not today. Otherwise, and when not fullscreen, the list scrolls smoothly
        // to the next cover.
        int currentPosition = playbackController.getPosition();
        int lastPosition = channelAdapter.getItemCount();
        if (lastPosition <= 0) {
            return;
        }
        int nextPosition = currentPosition + 1;
        Logger.logDebug(LOG_TAG, "[onPlayListEnd] nextPosition: ", nextPosition);
        if (nextPosition >= lastPosition) {
            TvWallCoverBean lastCover = (TvWallCoverBean) channelAdapter.getItem(lastPosition - 1);
            if (lastCover != null && !DateUtils.isToday(lastCover.getTime())) {
                presenter.loadMoreCovers();
            }
            return;
        }
        // In fullscreen the player stays on the finished cover.
        if (playbackController.isFullscreen()) {
            return;
        }
        updateCover(nextPosition, true);
    }

    @Override
    public void onProgressChanged(float progress) {
        // This is the progress-based play count, which runs alongside the timed one in message 2.
        // autoPlayPending is shared by both, so whichever fires first clears it and the other then
        // does nothing. onPause, onLayoutChanged, onScrollChanged and onPlayerBound set it
        // again.
        if (!autoPlayPending) {
            return;
        }
        // progressTicks rises only on calls made while playing. After five such calls, the next
        // call counts the play whatever the state is, and clears autoPlayPending.
        if (progressTicks == 5) {
            Log.d(LOG_TAG, "onPlayerProgressChanged: !");
            int position = playbackController.getPosition();
            presenter.countPlay(true, (TvWallCoverBean) channelAdapter.getItem(position), playbackController.getPagePosition());
            autoPlayPending = false;
        } else if (playerState == STATE_PLAYING) {
            progressTicks += 1;
        }
    }

    @Override
    public void onPlaybackError(int errorCode) {
        Logger.logError(LOG_TAG, "[onPlaybackError]: " + errorCode);
    }

    @Override
    public void onPlayerBound(int containerPosition, VideoBean video) {
        // Binding a video to a cover re-enables counting and tells the frame view which container
        // position it is preparing.
        autoPlayPending = true;
        EtVideoFrameView frameView = (EtVideoFrameView) playbackController.getContentView();
        if (frameView != null) {
            frameView.setPrepareData(containerPosition);
        }
        currentPosition = containerPosition;
        presenter.setPlayingVideo(video);

        // If the player is already playing, the read mark is applied now, because onPlayerReady
        // may not fire again for this binding.
        if (videoPlayer.isPlaying()) {
            autoPlayCurrent();
        }
    }

    @Override
    public void onPlaylistReload(int containerPosition, VideoBean video) {
        // A reload request is treated as a click on the video of the current cover, so it goes
        // through presenter.playVideoWithAutoplay with autoplay on.
        int currentCover = playbackController.getPosition();
        TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(currentCover);
        coverClickListener.onVideoClick(cover, video);
    }

    private void onChatButtonClick(TvWallCoverBean data, VideoBean selectedVideo) {
        Logger.logDebug(LOG_TAG, "[clickChatButton]");
        short videoType = selectedVideo.getVideoType();
        // Opens the live screen straight into the chat room, then logs the go-to-chat event.
        openLiveStreaming(data, selectedVideo, videoType, true);
        String label = buildTrackLabel(data, selectedVideo);
        trackVideoEvent(videoType, label, PlayerEvent.GO_TO_CHAT_ROOM);
    }

    private void onVideoTitleClick(TvWallCoverBean data, VideoBean selectedVideo, int itemPosition) {
        Logger.logDebug(LOG_TAG, "[clickVideoTitle]");
        short videoType = selectedVideo.getVideoType();
        // Type 0 opens the list player, and types 1 and 2 open the live screen and log the title
        // event. Other types do nothing.
        switch (videoType) {
            case 0:
                playVideoInList(data, selectedVideo, itemPosition);
                break;

            case 1:
            case 2:
                openLiveStreaming(data, selectedVideo, videoType, false);
                String label = buildTrackLabel(data, selectedVideo);
                trackVideoEvent(videoType, label, PlayerEvent.VIDEO_TITLE);
                break;
        }
    }

    private void onProgramTitleClick(TvWallCoverBean data) {
        Logger.logDebug(LOG_TAG, "[clickProgramTitle]");
        // Titles with no matching program are logged and ignored.
        if (programIndex == null) {
            return;
        }
        final SubcategoryBean subcategoryBean = programIndex.findProgramByTitle(data.getTitle());
        if (subcategoryBean == null) {
            Logger.logWarn(LOG_TAG, "no such program");
            return;
        }
        Activity activity = getActivity();
        Map<String, String> eventBuilder = new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(activity.getResources().getString(R.string.ga_action_tvwall_goto_video))
                .setLabel(subcategoryBean.getTitle())
                .build();
        Analytics2.logParams(eventBuilder);

        String gaCategory = activity.getResources().getString(R.string.ga_tv_wall);
        // The subcategory screen gets the program and the tv-wall name as both analytics names.
        Bundle args =
                SubcategoryActivity.Builder.Companion
                        .newBuilder()
                        .setBean(subcategoryBean)
                        .setGaNames(gaCategory, gaCategory)
                        .build();

        Intent subcategoryIntent = new Intent(activity, SubcategoryActivity.class);
        subcategoryIntent.putExtras(args);
        startActivityForResult(subcategoryIntent, 4103);
    }

    // Lets the toolbar scroll away with the list (scroll|enterAlways) or pins it
    private void setAppBarScrollEnabled(boolean enabled) {
        // The first child of the app bar is taken as the toolbar. Flags of 0 pin it in place.
        View toolbar = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(enabled ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0);
        toolbar.setLayoutParams(params);
    }

    // Starts or stops the once-per-second tick of the current frame view
    private void setProgressTicking(boolean ticking) {
        // Any queued tick is removed first, so at most one tick chain is running.
        uiHandler.removeMessages(1);
        if (ticking) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    private VideoBean findVideo(TvWallCoverBean cover, int currentPosition) {
        List<VideoBean> videoList = cover.getVideoList();
        // Returns null for a missing or empty list and for an index outside 0 to size-1.
        if (videoList == null || videoList.size() == 0) {
            return null;
        }
        if (currentPosition < 0 || currentPosition >= videoList.size()) {
            return null;
        }

        return videoList.get(currentPosition);
    }

    @Override
    public void onLiveStateChanged() {
        resumePlayerIfVisible();
    }

    @Override
    public boolean onSwipeRight() {
        return false;
    }

    @Override
    public void showIds(ArrayList<Long> ids) {
        Logger.logDebug(LOG_TAG, "[onHaveReadLoaded]");
        readHistory.setReadIds(ids, false);
    }

    @Override
    public void setLoading(boolean loading) {
        // Each call, with either argument, disables the refresh gate and notifies its observers.
        refreshGate.disable();
    }

    @Override
    public void showSubcategories(ArrayList<SubcategoryBean> subcategories) {
        // Replaces the programs and notifies observers, such as the adapter, that the titles
        // changed.
        programIndex.setPrograms(subcategories);
    }

    private void resumePlayerIfVisible() {
        // Playback starts only while the fragment is resumed, so calls from data callbacks in the
        // background do not start the player.
        if (isResumed()) {
            videoPlayer.startPlayback();
        }
    }

    @Override
    public void scheduleAutoPlayCount() {
        // Repeated calls queue separate messages. autoPlayPending ensures only the first one that
        // finds the video playing logs the timed count.
        uiHandler.sendEmptyMessageDelayed(2, autoPlayDelayMs);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarOffset = verticalOffset;
    }

    private void showLoginDialog(int msgId) {
        CommonUtils.dismissDialog(loginDialog);
        // Any earlier prompt is dismissed first, so only one login dialog is shown at a time.
        loginDialog = new UserDialogs.LoginPromptDialog().createDialogForFragment(this, msgId);
        loginDialog.show();
    }

    /**
     * Observable switch shared with the adapter. Once disabled it stays disabled, because nothing
     * here enables it again. While enabled, canRefresh returns the presenter's loading flag.
     */
    public class RefreshGate extends Observable {
        private boolean enabled = true;

        public void disable() {
            enabled = false;
            setChanged();
            // setChanged must come before notifyObservers, or Observable would skip the
            // notification. Observers receive Boolean false.
            notifyObservers(false);
        }

        public boolean canRefresh() {
            if (!enabled) {
                return false;
            }
            return presenter.isLoading();
        }
    }

    /**
     * Observable holder of the program list. Lookups compare titles ignoring case and return the
     * first match.
     */
    public class ProgramIndex extends Observable {
        private ArrayList<SubcategoryBean> programs;

        public void setPrograms(ArrayList<SubcategoryBean> programs) {
            this.programs = programs;
            setChanged();
            notifyObservers();
        }

        public SubcategoryBean findProgramByTitle(CharSequence title) {
            // A null title, a null list or an empty list returns null.
            if (title == null) {
                return null;
            }
            if (programs == null || programs.isEmpty()) {
                return null;
            }

            String target = title.toString();
            SubcategoryBean program;
            String name;
            for (SubcategoryBean category : programs) {
                name = category.getTitle();
                // equalsIgnoreCase returns false for a null program title, so such entries are
                // skipped.
                if (target.equalsIgnoreCase(name)) {
                    program = category;
                    return program;
                }
            }
            return null;
        }

        public boolean hasProgramTitle(CharSequence title) {
            return findProgramByTitle(title) != null;
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    // handler
    //
    ////////////////////////////////////////////////////////////////
    {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        // Message 3000 carries the cover to remind about in obj.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // once-per-second tick
                    case 1:
                        // The next tick is queued before the null check, so the chain keeps
                        // running even before the controller exists.
                        sendEmptyMessageDelayed(1, 1000L);
                        if (playbackController == null) {
                            return;
                        }
                        EtVideoFrameView frameView = (EtVideoFrameView) playbackController.getContentView();
                        if (frameView != null) {
                            frameView.pauseLive();
                        }
                        break;

                    // delayed play count while still playing
                    case 2:
                        // The timed count needs the video to still be playing and not yet counted.
                        // The page index is bounds-checked against the cover's list.
                        if (playerState != STATE_PLAYING) {
                            return;
                        }
                        if (!autoPlayPending) {
                            return;
                        }
                        TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(playbackController.getPosition());
                        int targetVideoIndex = playbackController.getPagePosition();
                        if (cover == null || targetVideoIndex >= cover.getVideoList().size()) {
                            return;
                        }
                        VideoBean video = cover.getVideoList().get(targetVideoIndex);
                        showCoverDetail(true, cover, video);
                        autoPlayPending = false;
                        break;

                    // live program reminder
                    case 3000:
                        showLiveReminder((TvWallCoverBean) msg.obj);
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }
    ////////////////////////////////////////////////////////////////
    //
    // listener
    //
    ////////////////////////////////////////////////////////////////
    {
        // This initializer also runs before onCreate, so setActionListener and
        // setOnItemClickListener receive these listeners rather than null.
        // playerComponentListener is ready the same way for onLayoutChanged.
        coverClickListener = new net.lantetix.phone.mvp.view.adapter.TvWallMasterAdapter.TvWallActionListener() {
            @Override
            public void onCoverClick(TvWallCoverBean cover) {
                // Covers already showing their sub list are ignored. Otherwise the cover's first
                // video is played with autoplay off.
                if (cover == null || cover.isRequestSubList()) {
                    return;
                }
                VideoBean video = cover.getVideoList().get(0);
                presenter.playVideoWithAutoplay(cover, video, false);
            }

            @Override
            public void onVideoClick(TvWallCoverBean cover, VideoBean video) {
                if (cover == null || video == null) {
                    return;
                }
                // An explicit video click plays that video with autoplay on.
                presenter.playVideoWithAutoplay(cover, video, true);
            }

            @Override
            public void onCoverRecycled(TvWallCoverBean cover) {
                // A recycled cover that has not loaded its sub list asks the presenter to play its
                // first video through playVideo.
                if (cover == null || cover.isRequestSubList()) {
                    return;
                }
                VideoBean video = cover.getVideoList().get(0);
                presenter.playVideo(cover, video);
            }
        };

        itemClickListener = new net.lantetix.phone.widget.divider.DataAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                if (getActivity() == null) {
                    return;
                }
                if (isDetached()) {
                    return;
                }

                int id = itemView.getId();
                // The video index comes from the playing cover's frame view, even when the tap is
                // on another item. It is checked against the tapped cover's list before use.
                EtVideoFrameView frameView = (EtVideoFrameView) playbackController.getContentView();
                int videoPosition = (frameView == null) ? 0 : frameView.getCurrentVideoPosition();
                TvWallCoverBean cover = (TvWallCoverBean) channelAdapter.getItem(position);
                if (cover == null) {
                    return;
                }
                List<VideoBean> videoList = cover.getVideoList();
                if (videoPosition >= videoList.size()) {
                    Logger.logWarn(LOG_TAG, "[onClick] videoPosition: ", videoPosition);
                    return;
                }
                VideoBean selectedVideo = videoList.get(videoPosition);
                // The id of the tapped view chooses the action: the chat button, the video title
                // or the program title. Other ids do nothing.
                if (id == R.id.tv_chat_button) {
                    onChatButtonClick(cover, selectedVideo);

                } else if (id == R.id.tv_video_title) {
                    onVideoTitleClick(cover, selectedVideo, videoPosition);

                } else if (id == R.id.tv_program_title) {
                    onProgramTitleClick(cover);
                }
            }
        };

        playerComponentListener = new net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ComponentCallback() {
            @Override
            public boolean onControlClick(net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType type) {
                boolean dragEnabled = false;
                // Returns true for most control types. DANMAKU is true only for logged-in members,
                // and types not listed return false.
                if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.PLAY
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.SEEK_BAR
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.FULLSCREEN
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.SOUND
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.IMAGE) {
                    dragEnabled = true;
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.DANMAKU) {
                    dragEnabled = memberX.isLoggedIn();
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.SHARE
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.ADULT
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.BOOKMARK
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.LIVE_STATUS
                        || type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.ERROR_MSG) {
                    dragEnabled = true;
                }
                return dragEnabled;
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public boolean onControlItemClick(net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType type, VideoBean which) {
                return false;
            }

            @Override
            public boolean onControlLongPress(net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType type) {
                boolean result = false;
                // The fullscreen state comes from the controller when there is one. Otherwise it
                // falls back to whether the device is in landscape.
                if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.FULLSCREEN) {
                    if (playbackController != null) {
                        result = playbackController.isFullscreen();
                    } else {
                        Configuration configuration = getActivity().getResources().getConfiguration();
                        result = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
                    }
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.SOUND) {
                    // The sound and danmaku states are read from the presenter's settings.
                    result = presenter.isSoundEnabled();
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.DANMAKU) {
                    result = presenter.isDanmakuEnabled();
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.ADULT) {
                    result = presenter.isLoading();
                }
                return result;
            }

            @Override
            public void onControlVisibilityChanged(net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType type, boolean visible) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // For FULLSCREEN, visible true exits fullscreen and false enters it. Sound,
                // danmaku and adult changes are stored through the presenter.
                if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.FULLSCREEN) {
                    if (playbackController != null) {
                        if (visible) {
                            playbackController.exitFullscreen();
                        } else {
                            playbackController.enterFullscreen();
                        }
                    }
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.SOUND) {
                    presenter.setSoundEnabled(visible);
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.DANMAKU) {
                    presenter.setDanmakuEnabled(visible);
                } else if (type == net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType.ADULT) {
                    presenter.setAdultEnabled(visible);
                }
            }
        };
    }
}
