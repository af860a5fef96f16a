package net.lantetix.phone.mvp.view.activity;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.Timeline;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.chatroom.ChatroomContainerView;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.chatroom.ChatroomLoginView;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.DanmakuManager;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.NEInfoBean;
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean;
import net.lantetix.phone.mvp.data.bean.NEParticipantBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.model.BookmarkRepository;
import net.lantetix.phone.mvp.model.EventPresenter;
import net.lantetix.phone.mvp.model.ImaPrerollController;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MemberBookmarkApi;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ILivePlayerPresenter;
import net.lantetix.phone.mvp.presenter.impl.LivePlayerPresenterImpl;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.repository.BookmarkPresenter;
import net.lantetix.phone.mvp.view.LiveView;
import net.lantetix.phone.mvp.view.adapter.RelatedVideoAdapter;
import net.lantetix.phone.mvp.view.etview.EtLottieToggleView;
import net.lantetix.phone.mvp.view.etview.EventLiveStreamingView;
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory;
import net.lantetix.phone.mvp.viewmodel.IEventBookmarkViewModel;
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel;
import net.lantetix.phone.mvp.viewmodel.IEventParticipantViewModel;
import net.lantetix.phone.mvp.viewmodel.impl.EventBookmarkViewModel;
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel;
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantViewModel;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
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

public class EtLiveStreamingActivity extends EventVoteActivity
  implements ChatroomLoginView.LoginCallback, LiveView, VideoLayerController.ControllerListener
{
  /**
   * stateCallbackActive is written by both player listeners and decides whether full-screen
   * changes send tracker events. errorRecovering stays true from an automatic recovery until the
   * next showStream, and onPlayerError ignores errors while it is set. tagSearching guards against
   * a second tag search while one is open.
   */
  private boolean stateCallbackActive = true, tagSearching, eventMode, chatroomEnabled, errorRecovering = false, isLiveVideo = false;
  private String gaScreenName, category, videoTitle, searchPath;
  private CharSequence searchTag;
  /**
   * continuePlayPosition is -1 when the extra is absent. A positive value is sought to on the
   * first buffering state and then reset to -1. handleExit writes it back to the result intent.
   */
  private long liveId, continuePlayPosition;
  private AlertDialog adultDialog;
  private IEventMainViewModel eventMainViewModel;
  private IEventParticipantViewModel eventParticipantViewModel;
  private IEventBookmarkViewModel eventBookmarkViewModel;
  private ILivePlayerPresenter presenter;
  private IEtPreference preference;
  private IEtMemberX loginProvider;
  private ImageLoader imageLoader;
  private RelatedVideoAdapter videoListAdapter;
  /**
   * Tracks the page views and player events of the current video and is handed to each new
   * VideoAdsController. Its player state comes in through the intent and goes back out through the
   * result.
   */
  private PlayerPvTracker<VideoItem> videoPageTracker;
  private FrameLayout videoFrame;
  private ImageButton backButton;
  private SubcategoryBean subcategory;
  private ReadStatusTracker liveModel;
  /**
   * Starts as the launch extra, default 1, which selects full screen in onCreate. showStream
   * overwrites it with each stream's type.
   */
  private short videoType;
  /** Indicates whether the player has been started */
  private boolean playerStarted = false;
  /**
   * Counts consecutive automatic recoveries from player errors. It is reset on the ready state and
   * in showPlayerState.
   */
  private int errorRetryCount = 0;

  private BaseTextView subcategoryTitleView;
  private CircularPrefixView avatarView;
  private View subcategoryFollowView;
  private ProgramIntroView programIntroView;
  private EmptyStateView taggedVideoContainer;
  private RelativeLayout mainInfoContainer;
  private View mainInfoView;
  private ChatroomContainerView chatroomView;
  private EtLottieToggleView followButton;
  private ImageView videoCoverView;

  /**
   * Null until the first showStream and null again after showEmptyLive. Code that can run without
   * a player checks it first.
   */
  private VideoAdsController videoPlayerModule;
  private EventLiveStreamingView eventLiveView;
  private ActionReporter participantApi;

  /**
   * Created only by setDanmakuEnabled(true) and released by setDanmakuEnabled(false) or onDestroy.
   * Whether it is non-null is also the answer of isLoggedIn and applyFlag.
   */
  private DanmakuManager danmakuController;
  private View adultContainer, adultComponentContainer;

  /**
   * Reads the extras, builds the providers and the presenter, and enters event mode when an event
   * id is present. The activity finishes early when the live id is 0; otherwise it ends by asking
   * the presenter to start playing.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_live_details);

    // Fetch content information
    Intent intent = getIntent();
    gaScreenName = intent.getStringExtra("net.lantetix.ETStarCN.GaScreenName");
    subcategory = intent.getParcelableExtra("net.lantetix.ETStarCN.SubcategoryBean");
    videoType = intent.getShortExtra("net.lantetix.ETStarCN.VideoType", (short) 1);
    liveId = intent.getLongExtra("net.lantetix.ETStarCN.Id", 0);
    chatroomEnabled = intent.getBooleanExtra("net.lantetix.ETStarCN.ChatRoom", false);
    category = intent.getStringExtra("net.lantetix.ETStarCN.Category");
    // -1 marks that no resume position was passed, because a positive value triggers a seek on
    // first buffering.
    continuePlayPosition = intent.getLongExtra("net.lantetix.ETStarCN.ContinuePlayPosition", -1);
    int launchType = intent.getIntExtra("key_launch_type", 0);
    // Non-null only when the launching screen put a tracker state into the intent. It changes how
    // the tracker below compares videos.
    final PlayerPvTracker.PlayerState preTrackerInfo = intent.getParcelableExtra("net.lantetix.ETStarCN.PvTrackerInfo");

    // Initialize views
    initPlayerViews();
    initTaggedVideos();
    initFollowViews();

    liveModel = new ReadStatusTracker();
    preference = ProviderRegistry.INSTANCE.getPreference();
    loginProvider = ProviderRegistry.INSTANCE.getMemberX();
    final IEtRetrofitApi api = ProviderRegistry.INSTANCE.getRetrofitApi();
    final ConnectivityState connectivityState = ProviderRegistry.INSTANCE.getConnectivityState();
    final EtDataBase dataBase = ProviderRegistry.INSTANCE.getDataBase();
    final ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
    final IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
    final ImaPrerollController prerollController = new ImaPrerollController("EtLiveStreamingActivity");
    MemberBookmarkApi bookmarkApi = new MemberBookmarkApi("EtLiveStreamingActivity", loginProvider, api, apiConfigProvider);
    BookmarkRepository repository = new BookmarkRepository("EtLiveStreamingActivity", dataBase, loginProvider);
    BookmarkPresenter bookmarkPresenter = new BookmarkPresenter("EtLiveStreamingActivity", bookmarkApi, repository);
    // With a carried-over tracker state, a video counts as the same one whenever its id equals
    // liveId, and previous is ignored. For example, with liveId 42 a next item with id 42 matches
    // even when previous is null. Without such a state the default comparison applies.
    videoPageTracker = new PlayerPvTracker<VideoItem>() {
      @Override
      public boolean isSameVideo(net.lantetix.phone.video.modules.VideoItem previous, net.lantetix.phone.video.modules.VideoItem next) {
        if (preTrackerInfo == null) {
          return super.isSameVideo(previous, next);
        }
        return next != null && liveId == next.getId();
      }
    };
    // The subcategory title names the tracked page; it stays null when the intent carries no
    // subcategory.
    String directoryName = subcategory != null ? subcategory.getTitle() : null;
    videoPageTracker.setPageName(directoryName);
    if(preTrackerInfo != null) {
      videoPageTracker.setPlayerState(preTrackerInfo);
    }

    // An event id of 0 means the screen starts outside event mode; showLiveInfo can still switch
    // it on later.
    long eventId = 0;
    Bundle bundle = intent.getExtras();
    if(bundle != null) {
      eventId = bundle.getLong("net.lantetix.ETStarCN.EventId", 0);
    }
    // The activity is passed as the presenter's view, so the presenter reports results through the
    // LiveView methods below.
    presenter = new LivePlayerPresenterImpl(
        this,
        api,
        apiConfigProvider,
        preference,
        resourceProvider,
        dataBase,
        prerollController,
        bookmarkPresenter,
        eventId
    );
    // The id, the video type and the connectivity state are all handed over before togglePlay at
    // the end of onCreate.
    presenter.seekTo(liveId);
    presenter.setQuality(videoType);
    presenter.onProviderData(connectivityState);
    // Full screen is chosen only for video type 1 with launch type 1, 2 or 3. For example, type 1
    // with launch type 2 gives true, while the default launch type 0 gives false.
    boolean isFullScreen = videoType == 1
        && (
              launchType == 2
              || launchType == 1
            ||launchType == 3
           );
    Logger.logDebug("EtLiveStreamingActivity", "launch type: ", launchType, ", id: ", liveId, ", check time: ", isFullScreen);
    presenter.setFullscreen(isFullScreen);
    presenter.setPlayerDataSink(liveModel);
    presenter.setSubcategory(subcategory);

    imageLoader = ImageLoader.Companion.forContext(this);


    // initObservable sets the listener on eventLiveView before initViewModels starts observing
    // data. setEventVisible then replaces the normal info view with the event view.
    if(eventId != 0) {
      eventMode = true;
      initObservable();
      initViewModels(bundle);
      setEventVisible(true);
    }

    // A missing id extra leaves liveId at 0, which is logged as a non-fatal exception, and the
    // screen closes before any playback request. The presenter and views already exist at this
    // point, so the onDestroy that the platform still calls finds its fields set.
    if (liveId == 0) {
      RuntimeException shouldNotHappened = new RuntimeException("JIRA#504, no live id, key = net.lantetix.ETStarCN.Id");
      Crashlytics.logException(shouldNotHappened);
      Logger.logWarn("EtLiveStreamingActivity", "[onCreate] JIRA#504: " + shouldNotHappened);
      finish();
      return;
    }
    presenter.togglePlay();
  }

  /**
   * Does nothing for a null bundle, so the three view models and participantApi stay null outside
   * event mode. ViewModelProviders.get returns the instance held in this activity's store and uses
   * the factory only on first creation.
   */
  private void initViewModels(Bundle bundle) {
    if(bundle != null) {
      BundleViewModelFactory factory = new BundleViewModelFactory(getApplication(), bundle, "EtLiveStreamingActivity");
      eventMainViewModel = ViewModelProviders.of(this, factory).get(EventMainViewModel.class);
      eventParticipantViewModel = ViewModelProviders.of(this, factory).get(EventParticipantViewModel.class);
      eventBookmarkViewModel = ViewModelProviders.of(this, factory).get(EventBookmarkViewModel.class);

      // participantApi is created only here. The observers below use it only after this
      // assignment.
      participantApi = new HitApiClient("EtLiveStreamingActivity", ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData());
      // The presenter receives an EventPresenter that bundles the three view models, eventLiveView
      // and this activity.
      presenter.onPlayerStatusChanged(
          new EventPresenter("EtLiveStreamingActivity", eventMainViewModel, eventParticipantViewModel, eventBookmarkViewModel, eventLiveView, this));
      presenter.hideControls();

      // Both observers are bound to this activity's lifecycle and are removed again in onDestroy.
      // Each change first tracks the current screen, then clears pending hits when the matching
      // tab shows a non-empty list.
      eventParticipantViewModel.getParticipants().observe(this, new Observer<List<NEParticipantBean>>() {
        @Override
        public void onChanged(List<NEParticipantBean> data) {
          trackCurrentScreen();
          loadRankParticipants();
        }
      });
      eventBookmarkViewModel.getBookmarkedParticipants().observe(this, new Observer<List<NEParticipantBean>>() {
        @Override
        public void onChanged(List<NEParticipantBean> data) {
          trackCurrentScreen();
          loadBookmarkParticipants();
        }
      });
    }
  }

  private void initObservable() {
    eventLiveView.setListener(new EventLiveStreamingView.Listener() {
      @Override
      public void onRankSelected(int id) {
        // The rank tabs refresh the participants and the bookmark tab the bookmarks. Other ids
        // only trigger screen tracking.
        switch(id) {
          case R.id.ids_rank:
          case R.id.votes_rank:
            presenter.refreshParticipants();
            break;
          case R.id.bookmark_btn:
            presenter.refreshBookmarks();
            break;
        }
        trackCurrentScreen();
      }

      @Override
      public void onVoteClick(NEParticipantBean bean) {
        presenter.onParticipantSelected(bean);
      }

      @Override
      public void onParticipantClick(NEParticipantBean bean) {
        // The share subject is built from the participant's title. The event title falls back to
        // an empty string when the event info has not arrived yet.
        String shareSubject = getString(R.string.share_event_participant_to, bean.getTitle());
        ActivityLauncher.shareContent(EtLiveStreamingActivity.this, bean.getShareLink(), shareSubject);

        NEInfoBean info = eventMainViewModel.getEventInfo().getValue();
        String eventTitle = info != null? info.getTitle() : "";
        // With event title "Gala", participant id 7 and title "Amy", the label is
        // "Gala/<participant list label>/7/Amy".
        String sharePath = String.format(
            "%s/%s/%s/%s",
            eventTitle,
            getString(R.string.ga_event_participant_list),
            bean.getId(),
            bean.getTitle()
        );
        Analytics2.logEvent(getString(R.string.ga_event_participant_share), sharePath);
      }

      @Override
      public void onParticipantsLoaded(List<NEParticipantBean> list) {
        presenter.filterParticipants(list);
      }

      // The rank tabs refresh the status as well as the participants, and the bookmark tab
      // refreshes bookmarks. Other ids do nothing, and unlike onRankSelected no screen is tracked.
      @Override
      public void onReload(int id) {
        switch(id) {
          case R.id.ids_rank:
          case R.id.votes_rank:
            presenter.refreshStatus();
            presenter.refreshParticipants();
            break;
          case R.id.bookmark_btn:
            presenter.refreshBookmarks();
            break;
        }
      }
    });
  }

  /**
   * Exactly one of eventLiveView and mainInfoView is visible after this call.
   */
  private void setEventVisible(boolean isEvent) {
    if (isEvent) {
      eventLiveView.setVisibility(View.VISIBLE);
      mainInfoView.setVisibility(View.GONE);
    }
    else {
      eventLiveView.setVisibility(View.GONE);
      mainInfoView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    presenter.onStart();
  }

  /**
   * The chatroom reconnects and the comment overlay resumes before the presenter is told about the
   * resume.
   */
  @Override
  protected void onResume() {
    super.onResume();
    resumeChatroom();
    if(danmakuController != null) {
      danmakuController.resume();
    }
    presenter.onResume();
  }

  /**
   * The presenter is paused first, then the chatroom disconnects. The shared dialog field from the
   * base class is dismissed, and the overlay pauses.
   */
  @Override
  protected void onPause() {
    super.onPause();
    presenter.onPause();
    pauseChatroom();
    CommonUtils.dismissDialog(dialog);
    if(danmakuController != null) {
      danmakuController.pause();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    presenter.onStop();
  }

  /**
   * Releases the overlay and clears listeners that point back at this activity. The view models
   * are checked for null because they exist only in event mode.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.onDestroy();

    imageLoader.clear(videoCoverView);
    if(danmakuController != null) {
      danmakuController.release();
      danmakuController = null;
    }

    taggedVideoContainer.setReloadButtonClickListener(null);
    followButton.setListener(null);
    eventLiveView.setListener(null);
    if(eventParticipantViewModel != null) {
      eventParticipantViewModel.getParticipants().removeObservers(this);
    }
    if(eventBookmarkViewModel != null) {
      eventBookmarkViewModel.getBookmarkedParticipants().removeObservers(this);
    }
  }

  @Override
  public void onPlaybackStarted() {
    if(videoPlayerModule != null) {
      videoPlayerModule.resume();
    }
  }

  @Override
  public void hideLive() {
    if(videoPlayerModule != null) {
      videoPlayerModule.pause();
    }
  }

  /**
   * Detaches the control, provider, settings and state listeners before releasing the player, then
   * nulls the field so later calls skip it. showStream calls this first, which keeps a single
   * player alive.
   */
  @Override
  public void showEmptyLive() {
    if(videoPlayerModule != null) {
      videoPlayerModule.pause();
      videoPlayerModule.setControlListener(null);
      videoPlayerModule.setVideoProvider(null);
      videoPlayerModule.unbindStateListeners(playerEventListener, playerStateListener);
      videoPlayerModule.setPlayerSettings(null);
      videoPlayerModule.release();
      videoPlayerModule = null;
    }
  }

  /**
   * The follow button is shown only when the app data reports a campaign API; otherwise it is
   * hidden and gets no listener.
   */
  private void initFollowViews()
  {
    subcategoryFollowView = findViewById(R.id.subcategory_follow);

    avatarView = findViewById(R.id.avatar);
    subcategoryTitleView = findViewById(R.id.subcategory_title);

    followButton = findViewById(R.id.follow_btn);
    if((EtAppController.INSTANCE.hasCampaignApi(ProviderRegistry.INSTANCE.getAppData()))) {
      followButton.setVisibility(View.VISIBLE);
      followButton.setListener(new EtLottieToggleView.DefaultToggleListener() {
        // Always returns false, so the view never flips itself; its toggled state is set later
        // through setLive. A logged-in user's choice goes to presenter.setMuted. Otherwise
        // setCount receives 4111 for a toggle on and 4112 for a toggle off.
        @Override
        public boolean shouldToggle(boolean isToggled) {
          if(loginProvider.isLoggedIn()) {
            presenter.setMuted(isToggled);
          }
          else {
            int requestCode = isToggled ? 4111 : 4112;
            setCount(requestCode);
          }
          // The screen label is the subcategory title text followed directly by the video intro
          // string, with no separator.
          String screenName = String.format(
              "%s%s",
              subcategoryTitleView.getText(),
              getString(R.string.ga_video_intro)
          );
          if (isToggled) {
            Analytics2.logEvent(getString(R.string.ga_action_video_bookmark), screenName);
          }
          else {
            Analytics2.logEvent(getString(R.string.ga_action_video_bookmark_cancel), screenName);
          }

          return false;
        }
      });
    }
    else {
      followButton.setVisibility(View.GONE);
    }
  }

  /**
   * A null or empty URL clears any pending load and removes the cover. Otherwise the image is
   * loaded with center crop, bypassing Glide's memory and disk caches.
   */
  @Override
  public void showShare(String coverUrl) {
    if(TextUtils.isEmpty(coverUrl)) {
      imageLoader.clear(videoCoverView);
      videoCoverView.setImageDrawable(null);
    }
    else {
      com.bumptech.glide.request.RequestOptions options = (new com.bumptech.glide.request.RequestOptions()).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop();
      imageLoader.load(coverUrl).apply(options).into(videoCoverView);
    }
  }

  /**
   * Ignored while finishing. The stored isLiveVideo flag later decides in showStream whether state
   * 5 is shown instead of playing. videoTitle enables screen tracking, which returns early while
   * it is null.
   */
  @Override
  public void showLiveVideo(VideoBean video, boolean isLiveVideo) {
    if(isFinishing()) {
      return;
    }

    this.isLiveVideo = isLiveVideo;

    videoTitle = video.getTitle();

    programIntroView.setTitle(video.getTitle());
    programIntroView.setTags(video.getTags());
    programIntroView.setDescription(video.getDescription());
  }

  /**
   * When isVisible is false, the row is hidden and data is not read at all.
   */
  @Override
  public void showSubcategory(final SubcategoryBean data, boolean isVisible) {
    if(!isVisible) {
      subcategoryFollowView.setVisibility(View.GONE);
      return;
    }

    subcategoryFollowView.setVisibility(View.VISIBLE);
    subcategoryTitleView.setText(data.getTitle());

    // load the subcategory avatar
    imageLoader.load(data.getImg()).into(new AnimatedImageViewTarget<ImageView, Drawable>(avatarView) {
      @Override
      public void setResource(Drawable res) {
        setDrawable((Drawable) res);
      }

      // If the avatar fails to load, a circle background is shown with the subcategory title as
      // its prefix.
      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        avatarView.setImageDrawable(ContextCompat.getDrawable(EtLiveStreamingActivity.this,
            R.drawable.bg_subcategory_circle));
        avatarView.setPrefix(data.getTitle());
      }

      public void setDrawable(Drawable drawable) {
        avatarView.setImageDrawable(drawable);
      }
    });
  }

  /**
   * Only sets the follow button's toggled state; no listener call is made here.
   */
  @Override
  public void setLive(boolean isLive) {
    followButton.setToggled(isLive);
  }

  /**
   * The first call creates the chatroom. Later calls disconnect the old room before the new room
   * id is set. resumeChatroom reconnects it, and the comment overlay is enabled each time.
   */
  @Override
  public void showLiveUrl(String url) {
    if(isFinishing()) {
      return;
    }

    if(chatroomView == null) {
      initChatroom();
    }
    else {
      chatroomView.disconnect();
    }

    chatroomView.setVisibility(View.VISIBLE);
    chatroomView.setRoomId(url);
    // The go-to-vote button is shown only in event mode.
    chatroomView.setShowGoToVoteButton(eventMode);
    resumeChatroom();

    setDanmakuEnabled(true);
  }

  /**
   * Hides and disconnects the chatroom and disables the overlay. Before any chatroom exists it
   * returns early, leaving the overlay untouched.
   */
  @Override
  public void showLoading() {
    if(isFinishing()) {
      return;
    }

    if(chatroomView == null) {
      return;
    }

    chatroomView.disconnect();
    chatroomView.setVisibility(View.GONE);

    setDanmakuEnabled(false);
  }

  /**
   * Replaces the player for a new stream. It tracks the screen and sends the item report, tears
   * down the old player, builds and wires the new one, then picks how to start.
   */
  @Override
  public void showStream(VideoItem video, String url) {
    videoType = video.getVideoType();
    // Clearing the flag lets errors from the new player reach the retry logic again.
    errorRecovering = false;

    trackAndReport();

    // release the previous player before creating a new one
    showEmptyLive();
    videoPlayerModule = new VideoAdsController(this, videoFrame, video, url);
    videoPlayerModule.setControlListener(this);
    videoPlayerModule.setVideoProvider(this);
    videoPlayerModule.setPlayerSettings(this);
    videoPlayerModule.getContentPlayer().addListener(playerEventListener);
    videoPlayerModule.setPvTracker(videoPageTracker);
    // The cover image is shown while casting and made invisible again when casting ends.
    videoPlayerModule.setCastListener(new ExoVideoPlayer.CastListener() {
      @Override
      public void onCastConnected() {
        if(videoCoverView != null) {
          videoCoverView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onCastDisconnected() {
        if(videoCoverView != null) {
          videoCoverView.setVisibility(View.INVISIBLE);
        }
      }
    });
    videoPageTracker.setCurrentVideo(video);

    // playerStateListener is bound only when a URL was given; without one, only
    // playerEventListener is bound.
    if(url != null) {
      videoPlayerModule.bindStateListeners(playerEventListener, playerStateListener);
    }
    else {
      videoPlayerModule.bindStateListeners(playerEventListener, null);
    }

    // A non-empty description shows state 9 and a live video shows state 5; both show the retry
    // action instead of playing. Only otherwise does the player start at once.
    if(!TextUtils.isEmpty(video.getDescription())) {
      showPlayerState(9);
    }
    else if(isLiveVideo) {
      showPlayerState(5);
    }
    else {
      videoPlayerModule.play();
    }

    // startPlayback is called once per activity instance, on the first stream only.
    if(!playerStarted) {
      playerStarted = true;
      presenter.startPlayback();
    }
  }

  /**
   * Only the positive button acts, and only when retry is true, by calling presenter.release().
   */
  @Override
  protected UserDialogs.TripleButtonListener createConfirmListener(final boolean retry) {
    return new UserDialogs.TripleButtonListener() {
      @Override
      public void onPositive(DialogInterface dialog, int which) {
        if(retry) {
          presenter.release();
        }
      }

      @Override
      public void onNegative(DialogInterface dialog, int which) {

      }

      @Override
      public void onNeutral(DialogInterface dialog, int which) {

      }
    };
  }

  /**
   * Skipped while paused2 is set or the activity is finishing. It shows an error dialog where the
   * positive button calls presenter.release() and the negative button closes the screen. Any
   * previous dialog in the shared field is dismissed first, so one dialog shows at a time.
   */
  @Override
  public void hideLoading() {
    if(paused2 || isFinishing()) {
      return;
    }

    UserDialogs.MessageDialog dialog = new UserDialogs.MessageDialog();
    dialog.setTitle(getResources().getString(R.string.dlg_title_error));
    dialog.setMessage(getResources().getString(R.string.dlg_msg_video_retry));
    dialog.setButtons(
        getResources().getString(R.string.dlg_btn_positive_continue_retry),
        getResources().getString(R.string.back_to_list), null);
    dialog.setListener(new UserDialogs.TripleButtonListener() {
      @Override
      public void onPositive(DialogInterface dialog, int which) {
        presenter.release();
      }

      @Override
      public void onNegative(DialogInterface dialog, int which) {
        finish();
      }

      @Override
      public void onNeutral(DialogInterface dialog, int which) {

      }
    });

    CommonUtils.dismissDialog(this.dialog);
    this.dialog = dialog.createDialog(this);
    this.dialog.show();
  }

  /**
   * Shows a non-cancelable live-is-over message. Dismissing it in any way, including the confirm
   * button, runs onActionBack.
   */
  @Override
  public void onLiveStart() {
    if(paused2 || isFinishing()) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.dlg_msg_live_is_over)
        .setCancelable(false)
        .setPositiveButton(R.string.dlg_btn_confirm, null);
    CommonUtils.dismissDialog(this.dialog);
    this.dialog = builder.create();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        onActionBack();
      }
    });
    dialog.show();
  }

  /**
   * Shows or hides adultContainer. It returns early when the visibility would not change.
   */
  @Override
  public void setFollowing(boolean isFollowing) {
    int visibility = isFollowing ? View.VISIBLE : View.GONE;
    if(visibility == adultContainer.getVisibility()) {
      return;
    }

    adultContainer.setVisibility(visibility);
  }

  @Override
  protected String getBackTargetType() {
    return "j";
  }

  /**
   * Back-action and back-key handling differ only in the flag, which matters when a tag search is
   * open.
   */
  @Override
  protected void onActionBack() {
    if(!handleExit(true)) {
      super.onActionBack();
    }
  }

  @Override
  public void onBackPressed() {
    if(!handleExit(false)) {
      super.onBackPressed();
    }
  }

  /**
   * Connectivity broadcasts are forwarded unchanged to the presenter.
   */
  @Override
  protected void onConnectivityChanged(Context context, Intent intent) {
    presenter.handleIntent(intent);
  }

  @Override
  public void onBookmarkChanged(VideoItem itemData, boolean isBookmarked) {

  }

  /**
   * videoContainer and progressBar are fields inherited from the base class. Both adult buttons
   * share one listener that switches on the view id.
   */
  private void initPlayerViews()
  {
    videoContainer = findViewById(R.id.player_parent);

    videoCoverView = findViewById(R.id.video_cover);

    videoFrame = findViewById(R.id.video_frame);
    progressBar = findViewById(R.id.progress_bar);

    programIntroView = findViewById(R.id.intro_root);
    programIntroView.setTagClickListener(tagClickListener);

    mainInfoContainer = findViewById(R.id.main_info_container);
    mainInfoView = findViewById(R.id.main_info);
    eventLiveView = findViewById(R.id.event_live_view);

    backButton = findViewById(R.id.back_btn);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onActionBack();
      }
    });

    adultContainer = findViewById(R.id.adult_container);
    adultComponentContainer = findViewById(R.id.adult_component_container);
    findViewById(R.id.adult_positive_btn).setOnClickListener(adultMaskClickListener);
    findViewById(R.id.adult_negative_btn).setOnClickListener(adultMaskClickListener);
  }

  /**
   * The tag-search list starts in warning page state 1 with its close and reload listeners
   * attached.
   */
  private void initTaggedVideos()
  {
    taggedVideoContainer = findViewById(R.id.tagged_video_container);

    videoListAdapter = new RelatedVideoAdapter(ImageLoader.Companion.forContext(this));
    taggedVideoContainer.setListAdapter(videoListAdapter);
    taggedVideoContainer.setEmptyText(R.string.search_no_results);
    taggedVideoContainer.setErrorText(R.string.something_error);
    taggedVideoContainer.setWarningPageState(1);
    taggedVideoContainer.setCloseButtonClickListener(tagSearchCloseListener);
    taggedVideoContainer.setReloadButtonClickListener(tagSearchReloadListener);
  }

  /**
   * Adds the chatroom as a full-size child aligned to the bottom of mainInfoContainer. The bottom
   * margin of the main info and event views is set to the chatroom header height.
   */
  private void initChatroom()
  {
    chatroomView = new ChatroomContainerView(this);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    );
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    mainInfoContainer.addView(chatroomView, params);

    final View mainInfo = findViewById(R.id.main_info);
    final Resources resources = getResources();
    int margin = resources.getDimensionPixelSize(R.dimen.chatroom_header_height_large);
    ((RelativeLayout.LayoutParams) mainInfo.getLayoutParams()).bottomMargin = margin;
    if(eventLiveView != null) {
      ((RelativeLayout.LayoutParams) eventLiveView.getLayoutParams()).bottomMargin = margin;
    }

    chatroomView.setLoginCallback(this);
    // Every expand change tracks the screen, but analytics events are logged only for manual
    // changes.
    chatroomView.setViewExpandedListener(new ChatroomContainerView.ViewExpandedListener() {
      @Override
      public void onExpandChanged(boolean isExpanded, boolean isManual) {
        trackCurrentScreen();
        if(isManual) {
          String action = isExpanded
              ? getString(R.string.ga_live_chatroom_expand)
              : getString(R.string.ga_live_chatroom_collapse);
          // With subcategory "News", liveId 42 and title "Show", the label is "News/42/Show". A
          // null subcategory yields "null/42/Show", because String.format prints null as "null".
          String label = String.format(
              "%s/%s/%s",
              subcategory != null ? subcategory.getTitle() : null,
              liveId,
              videoTitle
          );
          Analytics2.logEvent(action, label);
        }
      }
    });
    // The initial expanded state comes from the launch extra and is passed with false as its
    // second argument.
    chatroomView.setExpanded(chatroomEnabled, false);
  }

  /**
   * @param isCalledByBack whether the call comes from the back action; when false and a
   *                       tag search is shown, the tag search panel is closed instead.
   * @return true for consuming the event internally, caller cannot continue
   *         processing, and otherwise for allowing the event propagates.
   */
  private boolean handleExit(boolean isCalledByBack) {
    // In full screen, a present player is only unmuted and nothing else happens. In the second
    // branch, a positive continuePlayPosition that has not been used yet is kept; otherwise the
    // player's current position is written. For example, -1 with the player at 30000 writes 30000,
    // and -1 without a player writes -1.
    boolean isConsumed = true;

    // In full screen, the event is always consumed. Without a player, portrait exitFullScreen is
    // called instead.
    if(isFullScreen()) {
      if(videoPlayerModule != null) {
        videoPlayerModule.getContentPlayer().setMuted(false);
      }
      else {
        exitFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
    else if(isCalledByBack || !tagSearching) {
      // determine play position
      long playPosition = continuePlayPosition;
      if(videoPlayerModule != null && continuePlayPosition <= 0) {
        playPosition = videoPlayerModule.getContentPlayer().getCurrentPosition();
      }

      // fill info back to intent
      Intent intent = getIntent();
      intent.putExtra("net.lantetix.ETStarCN.ContinuePlayPosition", playPosition);
      intent.putExtra("net.lantetix.ETStarCN.MediaPosition", 0);
      intent.putExtra("net.lantetix.ETStarCN.PvTrackerInfo", videoPageTracker.getPlayerState());

      // -1 is Activity.RESULT_OK. Returning false lets the caller run the default back handling,
      // which finishes the screen.
      setResult(-1, intent);
      isConsumed = false;
    }
    else {
      // Reached only from the back key with a tag search open, where the panel is closed and the
      // event is consumed.
      taggedVideoContainer.close();
    }

    return isConsumed;
  }

  /**
   * Enabling is skipped when an overlay already exists. A new overlay is shown only in full screen
   * with the preference switched on, and is otherwise created enabled but hidden. Disabling makes
   * the view invisible and releases the manager.
   */
  private void setDanmakuEnabled(boolean enable)
  {
    if(enable) {
      if(danmakuController == null) {
        DanmakuView danmakuView = findViewById(R.id.danmaku_view);
        danmakuView.setVisibility(View.VISIBLE);
        danmakuController = new DanmakuManager(danmakuView);
        danmakuController.prepare();

        danmakuController.setEnabled(true);
        if(isFullScreen() && preference.getAppPreference().isDanmakuSwitchOn()) {
          danmakuController.show();
        }
        else {
          danmakuController.hide();
        }
      }
    }
    else {
      if(danmakuController != null) {
        findViewById(R.id.danmaku_view).setVisibility(View.INVISIBLE);
        danmakuController.release();
        danmakuController = null;
      }
    }
  }

  /**
   * Callers reach this with a player present: showStream calls it after creating one, and the
   * player error listener calls it while its player exists. The retry action is shown, progress is
   * hidden and the retry count starts over.
   */
  private void showPlayerState(int stateCode) {
    setErrorRetryVisible(true);
    setProgressVisible(false);
    videoPlayerModule.setPlayerState(stateCode);
    errorRetryCount = 0;
  }

  /**
   * The retry action calls presenter.release() and sends a RETRY event to the tracker. Without a
   * player, nothing happens.
   */
  private void setErrorRetryVisible(boolean isVisible)
  {
    if(videoPlayerModule != null) {
      if(isVisible) {
        videoPlayerModule.getContentPlayer().getControlLayer()
          .showThumbAction(
              true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  presenter.release();
                  videoPageTracker.sendEvent(PlayerEventCodes.PlayerEvent.RETRY, null);
                }
              }
          );
      }
      else {
        videoPlayerModule.getContentPlayer().getControlLayer().showThumbAction(false, null);
      }
    }
  }

  /**
   * Returns whether the comment overlay currently exists.
   */
  @Override
  public boolean isLoggedIn() {
    return danmakuController != null;
  }

  /**
   * Adds the text to the comment overlay; it is dropped when no overlay exists.
   */
  @Override
  public void setTag(String tag) {
    if(danmakuController != null) {
      danmakuController.addMessage(tag);
    }
  }

  /**
   * Returns false without an overlay. Otherwise it shows or hides the overlay and returns true.
   */
  @Override
  public boolean applyFlag(boolean isActive) {
    if(danmakuController == null) {
      return false;
    }

    if(isActive) {
      danmakuController.show();
    }
    else {
      danmakuController.hide();
    }

    return true;
  }

  /**
   * LANDSCAPE is sent only when playerEventListener fired last. The info area and tag list are
   * hidden, the keyboard is closed when a chatroom exists, and controls take their landscape
   * sizes.
   */
  @Override
  public void enterFullScreen(int orientation) {
    super.enterFullScreen(orientation);
    if(stateCallbackActive) {
      videoPageTracker.sendEvent(PlayerEventCodes.PlayerEvent.LANDSCAPE, null);
    }

    mainInfoContainer.setVisibility(View.GONE);
    if(chatroomView != null) {
      ViewUtils.hideKeyboard(this);
    }
    taggedVideoContainer.hide(false);
    resizeControls(true);
  }

  /**
   * The tag list reappears only if a tag search is still open; controls return to portrait sizes.
   */
  @Override
  public void exitFullScreen(int orientation) {
    super.exitFullScreen(orientation);
    if(stateCallbackActive) {
      videoPageTracker.sendEvent(PlayerEventCodes.PlayerEvent.PORTRAIT, null);
    }

    mainInfoContainer.setVisibility(View.VISIBLE);
    if(tagSearching) {
      taggedVideoContainer.show(false);
    }
    else {
      taggedVideoContainer.hide(false);
    }
    resizeControls(false);
  }

  /**
   * Goes to the same presenter call as a logged-in toggle of the follow button.
   */
  @Override
  protected void requestSubcategoryFollowed(boolean isFollowing) {
    presenter.setMuted(isFollowing);
  }

  /**
   * True shows the list labelled with the current search tag. False hides it and detaches the
   * adapter's listener, data model and data.
   */
  @Override
  public void setRefreshing(boolean isRefreshing) {
    if(isRefreshing) {
      taggedVideoContainer.setSearchTag(searchTag);
      taggedVideoContainer.show(true);
    }
    else {
      taggedVideoContainer.hide(true);
      clearTagSearch();
    }
  }

  /**
   * A null bean leaves eventMode as it was, which may already be true from onCreate. A non-null
   * bean enters event mode with a fresh bundle holding its event id and also installs the vote
   * hook.
   */
  @Override
  public void showLiveInfo(NELiveInfoBean bean) {
    boolean isEventMode = bean != null;
    if(isEventMode) {
      eventMode = true;
      long eventId = bean.getEventId();
      Bundle bundle = new Bundle();
      bundle.putLong("net.lantetix.ETStarCN.EventId", eventId);
      initObservable();
      initViewModels(bundle);
      initVoteHook(eventId, true);
    }
    setEventVisible(eventMode);
  }

  /**
   * Landscape and portrait dimension sets differ; the back button stays square and the adult panel
   * gets its own height and width.
   */
  private void resizeControls(boolean isFullScreen) {
    int buttonSize;
    int adultContainerHeight;
    int adultComponentWidth;
    if(isFullScreen) {
      buttonSize = getResources().getDimensionPixelSize(R.dimen.video_controller_button_size_land);
      adultContainerHeight = getResources().getDimensionPixelSize(R.dimen.player_adult_component_height_land);
      adultComponentWidth = getResources().getDimensionPixelSize(R.dimen.player_adult_component_width_land);
    }
    else {
      buttonSize = getResources().getDimensionPixelSize(R.dimen.video_controller_button_size);
      adultContainerHeight = getResources().getDimensionPixelSize(R.dimen.player_adult_component_height);
      adultComponentWidth = getResources().getDimensionPixelSize(R.dimen.player_adult_component_width);
    }
    setViewSize(backButton, buttonSize, buttonSize);
    setViewSize(adultComponentContainer, adultContainerHeight, adultComponentWidth);
  }

  /**
   * Arguments are height then width. The view's existing LayoutParams object is changed in place,
   * and a null view is skipped.
   */
  private void setViewSize(View view, int height, int width) {
    if(view != null) {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.height = height;
      params.width = width;
    }
  }

  /**
   * Reports the current live item; for liveId 42 the path is "live/42".
   */
  private void sendDmpReport() {
    // send DMP report
    DmpReqVo.Page.Item pageItem = new DmpReqVo.Page.Item();
    pageItem.setId(liveId);
    pageItem.setName(videoTitle);
    pageItem.setCategoryIdList(category);
    dataProvider.sendItem(videoTitle, String.format("live/%s", liveId), pageItem);
  }

  /**
   * Priority order: an expanded chatroom, then the focused event tab when its list is non-empty,
   * then a visible program intro. Integer.MIN_VALUE marks that nothing qualifies.
   */
  private void trackCurrentScreen() {
    // nothing to track before the video title is known
    if(videoTitle == null) {
      return;
    }

    int cur = Integer.MIN_VALUE;
    // chatroom takes first priority
    if(chatroomView != null && chatroomView.isExpanded()) {
      cur = R.string.ga_live_chatroom;
    }
    else if(eventLiveView.getVisibility() == View.VISIBLE) {
      int selected = eventLiveView.getFocusRadioItem();
      switch(selected) {
        case R.id.bookmark_btn:
        {
          List<NEParticipantBean> beans = eventBookmarkViewModel.getBookmarkedParticipants().getValue();
          cur = beans != null && beans.size() > 0? R.string.ga_event_bookmark_list : Integer.MIN_VALUE;
          break;
        }
        case R.id.ids_rank:
        case R.id.votes_rank:
        {
          List<NEParticipantBean> beans = eventParticipantViewModel.getParticipants().getValue();
          cur = beans != null && beans.size() > 0? R.string.ga_event_participant_list : Integer.MIN_VALUE;
          break;
        }
      }
    }
    else if(programIntroView.getVisibility() == View.VISIBLE) {
      cur = R.string.ga_video_intro;
    }

    if(cur != Integer.MIN_VALUE) {
      // log each screen only once, then mark it as logged
      if(!trackedScreens.get(cur)) {
        // Each string resource is logged once per activity instance. For example, expanding the
        // chatroom twice logs the chatroom screen only the first time.
        String screenName = GaUtil.joinNonEmpty(gaScreenName, getString(cur), liveId, videoTitle);
        Analytics2.logScreen(screenName);
        trackedScreens.put(cur, true);
      }
    }
  }

  private void trackAndReport() {
    trackCurrentScreen();
    sendDmpReport();
  }

  /**
   * Pending participant hits are cleared only when a rank tab is focused and the participant list
   * is non-empty.
   */
  private void loadRankParticipants() {
    int selected = eventLiveView.getFocusRadioItem();
    switch(selected) {
      case R.id.ids_rank:
      case R.id.votes_rank: {
        List<NEParticipantBean> beans = eventParticipantViewModel.getParticipants().getValue();
        if(beans != null && beans.size() > 0) {
          participantApi.clearPending();
        }
      }
    }
  }

  /**
   * The bookmark counterpart: it acts only when the bookmark tab is focused and the bookmark list
   * is non-empty.
   */
  private void loadBookmarkParticipants() {
    int selected = eventLiveView.getFocusRadioItem();
    switch(selected) {
      case R.id.bookmark_btn: {
        List<NEParticipantBean> beans = eventBookmarkViewModel.getBookmarkedParticipants().getValue();
        if (beans != null && beans.size() > 0) {
          participantApi.clearPending();
        }
      }
    }
  }

  /**
   * The back button's visibility is changed only when it differs from the requested one.
   */
  @Override
  public void setControlsState(int visibility) {
    if(backButton != null && backButton.getVisibility() != visibility) {
      backButton.setVisibility(visibility);
    }
  }

  private void resumeChatroom() {
    if(chatroomView != null) {
      chatroomView.connect();
    }
  }

  private void pauseChatroom() {
    if(chatroomView != null) {
      chatroomView.disconnect();
    }
  }

  @Override
  public void onLoginClick() {
    startActivity(IntentFactory.createMemberIntent(this, 0));
    Analytics2.logParams(
        new HitBuilders.EventBuilder().setCategory("android")
            .setAction(getString(R.string.ga_action_chatroom_login))
            .build()
    );
  }

  /**
   * Logs the tag-search screen only while a search tag is set.
   */
  @Override
  public void onLiveEnd() {
    Logger.logDebug("EtLiveStreamingActivity", "[onTaggedVideosLoaded] ", searchTag);
    if(!TextUtils.isEmpty(searchTag)) {
      // log tag searching screen
      String screenName = String.format(
          "%s/%s",
          getString(R.string.ga_video_tag_searching), searchTag);
      Analytics2.logScreen(screenName);
    }
  }

  /**
   * A non-empty adapter selects warning state 1 and an empty one state 2; progress is hidden in
   * both cases.
   */
  @Override
  public void showVideos(List<VideoBean> videos) {
    Logger.logDebug("EtLiveStreamingActivity", "[onTaggedVideosUpdate] ", searchTag, ", ", videos != null? videos.size() : null);
    bindTaggedVideos(videos);
    if(videoListAdapter.getItemCount() > 0) {
      taggedVideoContainer.setWarningPageState(1);
    }
    else if(videoListAdapter.getItemCount() == 0) {
      taggedVideoContainer.setWarningPageState(2);
    }
    else {
      taggedVideoContainer.setWarningPageState(3);
    }
    taggedVideoContainer.setProgressVisible(false);
  }

  /**
   * Rebinds the click listener on every result. A click logs the item, opens the video player with
   * the tag-search extras, and finishes this screen.
   */
  private void bindTaggedVideos(List<VideoBean> videos) {
    videoListAdapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        Logger.logDebug("EtLiveStreamingActivity", "[bindTaggedVideos] ", searchTag);
        VideoBean item = videoListAdapter.getVideo(position);
        if(item != null) {
          // log tag searching item
          Analytics2.logParams(
              new HitBuilders.EventBuilder().setCategory("android")
                  .setAction(getString(R.string.ga_video_tag_searching))
                  .setLabel(searchPath + item.getTitle())
                  .build()
          );
          // launch video page
          String screenName = String.format(
              "%s/%s",
              getString(R.string.ga_video_tag_searching),
              getString(R.string.ga_video_type_video)
          );
          Intent intent = ActivityLauncher.buildVideoPlayerIntent(
              EtLiveStreamingActivity.this, 0, item.getId());
          intent.putExtra("net.lantetix.ETStarCN.GaScreenName", screenName);
          intent.putExtra("net.lantetix.ETStarCN.GaLabel", screenName);
          intent.putExtra("net.lantetix.ETStarCN.ShowTagSearch", searchTag);
          intent.putExtra(
              "net.lantetix.ETStarCN.ActionBackToPrevious",
              true
          );
            startActivity(intent);
            finish();
        }
      }
    });
    videoListAdapter.setDataModel(liveModel);
    videoListAdapter.swapData(videos);
  }

  /**
   * Undoes bindTaggedVideos so the adapter holds no listener, model or data.
   */
  private void clearTagSearch() {
    videoListAdapter.setOnItemClickListener(null);
    videoListAdapter.setDataModel(null);
    videoListAdapter.swapData(null);
  }

  /**
   * Listener for the main live stream player.
   */
  private ExoVideoPlayer.PlayerEventListener playerEventListener = new ExoVideoPlayer.PlayerEventListener() {
    // On buffering, a positive continuePlayPosition is sought to once and then set to -1, so later
    // buffering does not seek again. On ready, playback stops being reported as starting, the
    // retry action and progress are hidden, and the retry count resets.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Both listeners write this flag, so whichever fired last decides whether enterFullScreen
      // and exitFullScreen report LANDSCAPE or PORTRAIT.
      stateCallbackActive = true;
      switch(playbackState) {
        case 2: // buffering
          setProgressVisible(true);
          if(continuePlayPosition > 0) {
            Logger.logDebug("EtLiveStreamingActivity",
                "[onStateChanged] recover current position, seek to ",
                continuePlayPosition);
            videoPlayerModule.getContentPlayer().seekTo(continuePlayPosition);
            continuePlayPosition = -1;
          }
          break;
        case 3: // ready
          presenter.stopPlayback();
          setErrorRetryVisible(false);
          setProgressVisible(false);
          errorRetryCount = 0;
          break;
      }
    }

    @Override
    public void onPlayerError(int error) {
      if(errorRecovering) {
        Logger.logDebug("EtLiveStreamingActivity", "Live is handing errors and reloading, skip this message");
      }
      else {
        Logger.logDebug("EtLiveStreamingActivity", "Live activity error received, error: " + error);
        // Error code 5 shows its state at once and bypasses the retry count.
        if(error == 5){
          showPlayerState(error);
        }
        else {
          // At most two automatic recoveries per failure streak. With a fresh count, the first and
          // second errors each call presenter.release(); the third shows the error state. The
          // count returns to 0 on the ready state and in showPlayerState().
          if(errorRetryCount < 2) {
            errorRetryCount++;
            errorRecovering = true;
            Logger.logDebug("EtLiveStreamingActivity", "Streaming cannot be initialized, try to resume immediately: " + errorRetryCount);
            presenter.release();
          }
          else {
            showPlayerState(error);
          }
        }

      }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
  };

  private ExoVideoPlayer.PlayerEventListener playerStateListener = new ExoVideoPlayer.PlayerEventListener() {
    // Clears stateCallbackActive, which mutes tracker events on full-screen changes until
    // playerEventListener fires again. Unlike the main listener, it never seeks or retries.
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      stateCallbackActive = false;
      switch(playbackState) {
        case 3: // ready
          presenter.stopPlayback();
          setProgressVisible(false);
          break;
        case 2: // buffering
          setProgressVisible(true);
          break;
      }
    }

    @Override
    public void onPlayerError(int error) {
      setProgressVisible(false);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
  };

  /**
   * Click listeners for adult mask component
   */
  private View.OnClickListener adultMaskClickListener = new View.OnClickListener()
  {
    // The negative button leaves the screen. The positive button opens the choice dialog only when
    // none is showing, and passes the previous dialog to the factory.
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.adult_negative_btn:
          onActionBack();
          break;
        case R.id.adult_positive_btn: {
          if(!(adultDialog != null && adultDialog.isShowing())) {
            adultDialog = CommonUtils.createAdultChoiceDialog(EtLiveStreamingActivity.this, adultDialog, adultDialogListener);
            adultDialog.show();
          }
          break;
        }
      }
    }
  };

  /**
   * Click listener for adult confirm dialog
   */
  private UserDialogs.AdultChoiceListener adultDialogListener = new UserDialogs.AdultChoiceListener() {
    // Turning the mask off sends a local broadcast tagged with this activity's hash code before
    // retrying; reminding later only retries.
    @Override
    public void onTurnOff(DialogInterface dialog, int which) {
      Intent adultChangeIntent = new Intent("event_id_close_adult_mask");
      LocalBroadcastHelper.sendBroadcast(EtLiveStreamingActivity.this, adultChangeIntent, EtLiveStreamingActivity.this.hashCode());
      presenter.onRetry();
    }

    @Override
    public void onRemindLater(DialogInterface dialog, int which) {
      presenter.onRetry();
    }
  };

  /**
   * Tag click listeners for tag search
   */
  private ProgramTagLayout.TagClickListener tagClickListener = new ProgramTagLayout.TagClickListener() {
    // Clicks are ignored while a search is open or for an empty tag. With subcategory "News",
    // title "Show" and tag "dance", searchPath becomes "News/Show/dance/". The results are then
    // requested through presenter.setTitle.
    @Override
    public void onTagClick(CharSequence tag) {
      if(tagSearching) {
        return;
      }

      if(TextUtils.isEmpty(tag)) {
        return;
      }

      // search for videos tagged with the clicked tag
      String subcategory = EtLiveStreamingActivity.this.subcategory != null ? EtLiveStreamingActivity.this.subcategory.getTitle() : null;
      Logger.logDebug("EtLiveStreamingActivity", "[onTagClick] ", tag);
      tagSearching = true;
      searchTag = tag;
      searchPath = String.format("%s/%s/%s/", subcategory, videoTitle, tag);
      taggedVideoContainer.setProgressVisible(true);
      taggedVideoContainer.setWarningPageState(1);
      presenter.setTitle(tag);
    }
  };
  private View.OnClickListener tagSearchCloseListener = new View.OnClickListener() {
    // Ends the search state so new tag clicks are accepted again, and logs the close action.
    @Override
    public void onClick(View v) {
      tagSearching = false;
      presenter.showControls();
      Analytics2.logParams(
          new HitBuilders.EventBuilder().setCategory("android")
              .setAction(getString(R.string.ga_video_tag_searching_for_close))
              .build()
      );
    }
  };
  private WarningPageView.OnButtonClickListener tagSearchReloadListener = new WarningPageView.OnButtonClickListener() {
    @Override
    public void onButtonClick(WarningPageView.PageState state) {
      // Repeats the request for the tag of the current search.
      presenter.setTitle(searchTag);
    }
  };

  /**
   * Keyed by string resource id. Missing keys read as false, so each screen is untracked until
   * trackCurrentScreen marks it.
   */
  private SparseBooleanArray trackedScreens = new SparseBooleanArray();
}
