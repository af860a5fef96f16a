/*
 * Hosts video playback inside one FrameLayout that stacks a player surface, a cover image, an ad
 * layer, a danmaku overlay, an adult-content gate and a touch controller, and drives them for a
 * presenter in an MVP setup. Button taps, seek-bar drags and player callbacks are forwarded to the
 * presenter. The presenter calls back into the view methods to swap players, refresh controls,
 * show dialogs and report progress. One Handler, shared with the presenter, runs a one-second
 * progress loop and the delayed messages that fade or re-apply the controller. The hosting page is
 * asked through a ComponentCallback which controls are enabled and what state they are in, and is
 * told about toggles, while playback results go to a PlaybackCallback. Players are created on
 * first use and cached, and players, ad loaders, the cast listener and cover images are released
 * in destroyPlayer(), destroyAdsLoader() and onDestroy().
 */
package net.lantetix.phone.mvp.view.etview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.MediaRouteButton;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Timeline;

import java.util.List;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.modules.DanmakuManager;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.ErrorDialogBuilder;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.BookmarkRepository;
import net.lantetix.phone.mvp.model.ImaPrerollController;
import net.lantetix.phone.mvp.model.api.MemberBookmarkApi;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.VideoPlayerPresenter;
import net.lantetix.phone.mvp.presenter.VideoPlayerView.PlaybackMode;
import net.lantetix.phone.mvp.presenter.impl.PlaylistPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.repository.BookmarkPresenter;
import net.lantetix.phone.mvp.view.VideoPlayerView;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.video.VideoSources;
import net.lantetix.phone.widget.VideoPreviewView;

/**
 * Serves both as the presenter-facing VideoPlayerView and as a VideoPlaybackView for the page. The
 * page callbacks may be null before they are set and after onDestroy(), so most methods check them
 * before use.
 */
public class EtVideoPlayer extends FrameLayout implements VideoPlayerView, VideoPlaybackView {

  // for debugging
  private static final String TAG = "EtVideoPlayer";

  // handler messages
  private static final int MSG_FADE_OUT = 1;
  /**
   * MSG_UPDATE_PROGRESS drives a self-rescheduling one-second loop. MSG_FADE_OUT hides the
   * controller. MSG_DISPOSE re-applies the current controllerShown value without scheduling a
   * fade. sendDelayedMessage() removes a pending message with the same code first, so at most one
   * of each is queued.
   */
  private static final int MSG_UPDATE_PROGRESS = 2;
  private static final int MSG_DISPOSE = 3;

  // MVP presenter
  private VideoPlayerPresenter presenter;

  // ui components
  private ImageView coverImage;
  private View shutter;
  private FrameLayout displayContainer;
  private FrameLayout adUiContainer;
  private View controllerRoot;
  private View topChrome;
  private View bottomChrome;
  private ProgressBar loadingProgress;
  private ImageButton backButton;
  private ImageButton bookmarkButton;
  private ImageButton shareButton;
  private ImageButton soundButton;
  private ImageButton fullscreenButton;
  private ImageButton danmakuButton;
  private MediaRouteButton mediaRouteButton;
  private ImageButton previousButton;
  private ImageButton centerButton;
  private ImageButton nextButton;
  private TextView statusText;
  private ImageView liveStatusImage;
  private View adultContainer;
  private View adultComponent;
  private LinearLayout seekBarContainer;
  private TextView currentTimeText;
  private SeekBar seekBar;
  private TextView durationText;

  // for handling events
  private Handler handler;

  // for gating adult content
  private AlertDialog adultDialog;
  /**
   * Both dialog choices report a value to the page under ControlType.ADULT and then resume
   * playback: turning the gate off reports false and remind-later reports true. canShowAdultGate()
   * later asks the page for the ADULT state through onControlLongPress().
   */
  private UserDialogs.AdultChoiceListener dialogListener = new UserDialogs.AdultChoiceListener() {
    @Override
    public void onTurnOff(DialogInterface dialog, int which) {
      componentCallback.onControlVisibilityChanged(ControlType.ADULT, false);
      presenter.play();
    }

    @Override
    public void onRemindLater(DialogInterface dialog, int which) {
      componentCallback.onControlVisibilityChanged(ControlType.ADULT, true);
      presenter.play();
    }
  };

  // for communicating with the top level page
  private PlaybackCallback playbackCallback;
  /**
   * onControlClick(type) is read here as whether the page enables a control, and
   * onControlLongPress(type) as that control's current on or off state. Null before
   * setComponentCallback() and after onDestroy().
   */
  private ComponentCallback componentCallback;

  // for updating bookmark button
  private IEtMemberX loginProvider;
  /**
   * Receives the event code from requestLogin(). Without it, a bookmark tap by a logged-out user
   * only logs the analytics event.
   */
  private ProgressListener loginCallback;

  // for collecting and tracking pv
  private String programName;
  /**
   * Assigned only in init(). It holds the current VideoBean set in onInitPlayer(), which the
   * bookmark click reads for its analytics path, and it receives every event sent through
   * sendPlayerEvent() and sendPlayProgress().
   */
  private PlayerPvTracker<VideoBean> pvTracker;
  // The tracker holds its listeners weakly, so this view keeps the one it was given.
  private PlayerPvTracker.PlayStateListener playStateListener;

  // for Cast events
  private com.google.android.gms.cast.framework.CastContext castContext;

  // holding players and configs
  private VideoPlayer player;
  /**
   * player is the active one of these two cached instances, picked by selectPlayer(); it is null
   * until the first onInitPlayer() and again after destroyPlayer(). The texture player serves
   * native videos, and it is created on first use and kept until destroyPlayer().
   */
  private VideoPlayer texturePlayer;
  private VideoPlayer surfacePlayer;
  /**
   * Set when the user starts playback through the center button or startPlayback(). While it is
   * set, showController() keeps the controller hidden, clears the flag and posts MSG_DISPOSE.
   */
  private boolean userClickStart;
  /**
   * The last visibility applied by showController(). A touch on the display flips it, and
   * updatePlayButtons() and updateLiveStatus() read it.
   */
  private boolean controllerShown;
  /**
   * Decided per video in updateControls(), where videoType 1 gives false. updateRemoteControls()
   * and onDestroy() force it false. While it is false the seek listener ignores drags and the
   * progress loop skips updateProgress().
   */
  private boolean seekable;
  /**
   * Cached from the current VideoBean. canBookmark() and updateDanmakuButton() compare it with 1
   * and 2.
   */
  private int videoType;
  /**
   * Progress fraction from the previous loop tick. It is handed to presenter.trackProgress()
   * together with the new value, and onProgressChanged() fires only when the two differ.
   */
  private float lastProgress;
  /**
   * True between onStartTrackingTouch() and onStopTrackingTouch() of a seekable drag. It prevents
   * the fade-out from being scheduled, and together with adPlaying it keeps updateProgress() from
   * moving the thumb.
   */
  private boolean tracking;
  /**
   * Set in onInitPlayer() only for a native player whose video type is 0. While set, dragging
   * shows preview frames in previewView and the seek happens when the drag ends. Otherwise every
   * drag step seeks at once.
   */
  private boolean adPlaying;

  /**
   * onDestroy() sets this to null, so destroyPlayer() and showVideoInfo() check it before use. It
   * is volatile, so a read on another thread sees that null.
   */
  private volatile ImageLoader imageLoader;

  // for supporting IMA
  private com.google.android.exoplayer2.ext.ima.ImaAdsLoader imaAdsLoader;
  /**
   * The last AdsManager delivered to adsLoadedListener. destroyAdsLoader() removes adEventListener
   * from it and clears both fields.
   */
  private AdsManager adsManager = null;
  /**
   * Attaches an event listener to each loaded AdsManager. The listener is kept in a field so
   * destroyAdsLoader() can remove it.
   */
  private AdsLoader.AdsLoadedListener adsLoadedListener = new AdsLoader.AdsLoadedListener() {
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsLoadedEvent) {
      // A new AdEventListener is created for each loaded manager and stored in adEventListener,
      // replacing any earlier one. destroyAdsLoader() can therefore remove only the most recent
      // listener.
      adsManager = adsLoadedEvent.getAdsManager();
      if (adsManager != null) {
        adEventListener = new AdEvent.AdEventListener() {
          @Override
          public void onAdEvent(AdEvent adsEvent) {

            Map<String, String> adData = adsEvent.getAdData();
            // The match is on the map's values, not its keys: any ad-data entry whose value equals
            // adLoadError triggers the fallback. Preroll is switched off before restartVideo(), so
            // the restart runs with preroll ads disabled.
            if (adData != null && adData.containsValue("adLoadError")) {

              Logger.logError(TAG, "[onAdEvent]: adLoadError: restart current video without Ads");
              for (Map.Entry<String, String> entry : adsEvent.getAdData().entrySet()) {
                Logger.logError(TAG, "[onAdEvent]:   " + entry.getKey() + ": " + entry.getValue());
              }
              presenter.setPrerollAd(false);
              presenter.restartVideo();
            }
          }
        };

        adsManager.addAdEventListener(adEventListener);
      }
    }
  };
  /**
   * Null until an AdsManager loads and again after destroyAdsLoader().
   */
  private AdEvent.AdEventListener adEventListener = null;

  /**
   * Kept so that showToast() can cancel the previous toast before it shows the next one.
   */
  private Toast toast;

  // for cast events
  private com.google.android.gms.cast.framework.CastStateListener castListener = new com.google.android.gms.cast.framework.CastStateListener() {
    @Override
    public void onCastStateChanged(int castState) {
      // Cast state 1 hides the media route button, and every other state value shows it. The
      // listener is registered in inflateViews() only when a CastContext exists, and it is removed
      // in destroyPlayer().
      if (castState == 1) {
        mediaRouteButton.setVisibility(INVISIBLE);
      } else {
        mediaRouteButton.setVisibility(VISIBLE);
      }
    }
  };

  /**
   * Created by the first showLoadingDialog() call and reused after that.
   */
  private ProgressDialog loadingDialog;

  // configs that can be set from outside
  private AlertDialog errorDialog;
  /**
   * When false, the progress loop stops feeding presenter.trackProgress(). The PlaybackCallback
   * still receives onProgressChanged().
   */
  private boolean pvHitEnabled = true;
  /**
   * The mute state updateSoundButton() applies when the page disables the SOUND control. It starts
   * true, so in that case the player is muted unless setDefaultMute(false) is called first.
   */
  private boolean defaultMute = true;
  /**
   * Passed to setKeepScreenOn() only when startPlayer() starts a player that is not playing.
   * pausePlayer() sets keep-screen-on to false whenever a player exists.
   */
  private boolean screenOn = true;

  // configs and objects for videos
  private int previewWidth;
  /**
   * previewWidth and previewHeight stay 0 until setupPreview() gets non-zero sizes. onMeasure()
   * keeps calling setupPreview() while either one is 0, and previewView exists only after that
   * succeeds.
   */
  private int previewHeight;
  /**
   * Stored here and applied to the player picked in the next onInitPlayer(), so a change does not
   * touch the player already set up.
   */
  private int repeatMode = 0;
  private VideoPreviewView previewView;
  /**
   * Optional parent whose touch interception is blocked while the seek bar is being dragged.
   */
  private EtSwipeRefreshLayout swipeRefreshLayout;

  /**
   * Each constructor calls init() after its super constructor, so the views, handler and presenter
   * are built during construction.
   */
  public EtVideoPlayer(Context context) {
    super(context);
    init(context);
  }

  public EtVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public EtVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public EtVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  /**
   * 初始化影音播放器用的變數
   */
  public void init(Context context) {

    // Views are inflated first because initDanmaku() looks up the danmaku view. The Handler is
    // built before the presenter, so presenter.setHandler() receives a non-null handler.
    inflateViews(context);

    initDanmaku();

    initHandler();

    // Created here, before any click can reach the bookmark branch that reads the current video
    // from it.
    pvTracker = new PlayerPvTracker<>();

    imageLoader = ImageLoader.Companion.forContext(context);

    // 透過 ProviderRegistry 取得需要用到的 Provider
    ProviderRegistry providerRegistry = ProviderRegistry.INSTANCE;
    loginProvider = providerRegistry.getMemberX();
    IEtRetrofitApi retrofitApiProvider = providerRegistry.getRetrofitApi();
    ApiConfigProvider apiConfigProvider = providerRegistry.getAppData();
    // The bookmark chain is built bottom-up. The API client and the local repository both use the
    // login provider, and BookmarkPresenter combines them for the PlaylistPresenter.
    MemberBookmarkApi memberBookmarkApi = new MemberBookmarkApi(TAG, loginProvider, retrofitApiProvider, apiConfigProvider);
    BookmarkRepository bookmarkRepository = new BookmarkRepository(TAG, providerRegistry.getDataBase(), loginProvider);
    BookmarkPresenter bookmarkPresenter = new BookmarkPresenter(TAG, memberBookmarkApi, bookmarkRepository);
    presenter = new PlaylistPresenter(
            this, retrofitApiProvider, apiConfigProvider, providerRegistry.getPreference(), providerRegistry.getStringRes(),
            new ImaPrerollController(TAG),
            imageLoader,
            bookmarkPresenter
    );
    // The presenter shares this view's Handler and gets the Wi-Fi and telephony services. The
    // Wi-Fi service is taken from the application context.
    presenter.setHandler(handler);
    presenter.setWifiManager((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    presenter.setTelephonyManager((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
  }

  // 設定影音播放器按鈕的動作
  @SuppressLint("ClickableViewAccessibility")
  private void inflateViews(Context context) {
    // Inflates the container layout into this FrameLayout itself, so the findViewById() calls
    // below search the inflated children.
    inflate(context, R.layout.video_player_container, this);

    coverImage = (ImageView) findViewById(R.id.cover);
    shutter = findViewById(R.id.shutter);
    displayContainer = (FrameLayout) findViewById(R.id.display_container);
    adUiContainer = (FrameLayout) findViewById(R.id.ad_ui_container);
    controllerRoot = findViewById(R.id.controller_root);
    topChrome = findViewById(R.id.top_chrome);
    bottomChrome = findViewById(R.id.bottom_chrome);
    loadingProgress = (ProgressBar) findViewById(R.id.progress_bar);
    backButton = (ImageButton) findViewById(R.id.back_btn);
    bookmarkButton = (ImageButton) findViewById(R.id.bookmark_btn);
    shareButton = (ImageButton) findViewById(R.id.share_btn);
    soundButton = (ImageButton) findViewById(R.id.sound_btn);
    fullscreenButton = (ImageButton) findViewById(R.id.fullscreen_btn);
    danmakuButton = (ImageButton) findViewById(R.id.danmaku_btn);
    mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
    // getCastContext() can return null. In that case no cast listener is registered and the media
    // route button keeps the visibility set in its layout.
    castContext = net.lantetix.phone.util.CastUtil.INSTANCE.getCastContext(context);
    if (castContext != null) {
      castContext.addCastStateListener(castListener);
    }
    previousButton = (ImageButton) findViewById(R.id.previous_btn);
    centerButton = (ImageButton) findViewById(R.id.center_btn);
    nextButton = (ImageButton) findViewById(R.id.next_btn);
    seekBarContainer = (LinearLayout) findViewById(R.id.seekbar_container);
    currentTimeText = (TextView) findViewById(R.id.time_current);
    seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
    durationText = (TextView) findViewById(R.id.time_duration);
    liveStatusImage = (ImageView) findViewById(R.id.live_status);
    statusText = (TextView) findViewById(R.id.status_text);

    previousButton.setOnClickListener(clickListener);
    centerButton.setOnClickListener(clickListener);
    nextButton.setOnClickListener(clickListener);

    adultContainer = findViewById(R.id.adult_container);
    // Stays hidden until showAdultGate() finds an adult video with the gate enabled.
    adultContainer.setVisibility(INVISIBLE);
    adultComponent = findViewById(R.id.adult_component_container);
    // Opens the adult choice dialog unless one is already showing. The previous dialog instance is
    // passed to createAdultChoiceDialog().
    findViewById(R.id.adult_positive_btn).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (adultDialog == null || !adultDialog.isShowing()) {
          adultDialog = CommonUtils.createAdultChoiceDialog(getContext(), adultDialog, dialogListener);
          adultDialog.show();
        }
      }
    });
    findViewById(R.id.adult_negative_btn).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.rejectAdultContent();
      }
    });

    // ACTION_DOWN on the video area flips the controller and asks for auto-hide. Returning false
    // leaves the rest of the gesture to other handlers.
    displayContainer.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          showController(!controllerShown, true);
        }
        return false;
      }
    });

    backButton.setOnClickListener(clickListener);
    shareButton.setOnClickListener(clickListener);
    bookmarkButton.setOnClickListener(clickListener);
    soundButton.setOnClickListener(clickListener);
    danmakuButton.setOnClickListener(clickListener);
    fullscreenButton.setOnClickListener(clickListener);
    // Previous and next start INVISIBLE, so they keep their layout space. Center, seek bar and
    // fullscreen start GONE until updatePlayButtons(), updateProgress() and
    // updateFullscreenButton() show them.
    previousButton.setVisibility(INVISIBLE);
    centerButton.setVisibility(GONE);
    nextButton.setVisibility(INVISIBLE);
    setSeekBarVisibility(GONE);
    // The seek bar works in thousandths of the duration: a value of 250 maps to a quarter of the
    // video in both the seek listener and updateProgress().
    seekBar.setMax(1000);
    seekBar.setOnSeekBarChangeListener(seekListener);
    // Moves the preview with the finger only during a preview drag. Returning false lets the
    // SeekBar still handle the touch.
    seekBar.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (adPlaying && tracking) {
          updatePreviewPosition(event);
        }
        return false;
      }
    });
    // The DEFAULT mode is stored as the level of the live status drawable. updatePlayButtons(),
    // showPlayerLoading() and updateLiveStatus() read it back from there.
    setPlaybackMode(PlaybackMode.DEFAULT);
    liveStatusImage.setVisibility(INVISIBLE);
    fullscreenButton.setVisibility(GONE);
    initCast(context);
  }

  /**
   * Places previewView above the bottom chrome and centres it on the seek bar thumb, clamped to
   * this view's width. With previewWidth 300 and a width of 1080, a thumb centre of 100 gives -50
   * and clamps to 0. A centre of 1000 reaches 1150, which passes 1080, so x becomes 780. Other
   * actions hide the preview without forcing, so a GONE preview stays GONE.
   */
  private void updatePreviewPosition(MotionEvent event) {
    float videoPreviewMarginBottom = getResources().getDimension(R.dimen.video_preview_margin_bottom);
    // The y position is the view height minus the bottom chrome, the preview height and a margin,
    // which puts the preview just above the controls.
    float videoPreviewTranslationY = getMeasuredHeight() - bottomChrome.getMeasuredHeight() - previewHeight - videoPreviewMarginBottom;
    previewView.setY(videoPreviewTranslationY);
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
      if (previewView != null) {
        // previewWidth / 2 is integer division before the float assignment, so an odd width of 301
        // gives 150.
        float widthHalf = previewWidth / 2;
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        Rect bounds = seekBar.getThumb().getBounds();
        // The thumb bounds are relative to the SeekBar, so the SeekBar's screen x is added to get
        // the thumb centre in screen coordinates.
        float thumbCenterX = bounds.left + (bounds.right - bounds.left) / 2 + location[0];
        float translateX = thumbCenterX - widthHalf;
        if (translateX <= 0) {
          translateX = 0;
        } else if (thumbCenterX + widthHalf >= getMeasuredWidth()) {
          translateX = getMeasuredWidth() - previewWidth;
        }
        previewView.setX(translateX);
        setPreviewVisibility(false, VISIBLE);
      }
    } else {
      setPreviewVisibility(false, INVISIBLE);
    }
  }

  /**
   * Prepares the danmaku manager with setUseThread(true) and starts it hidden.
   * updateDanmakuButton() shows it only in fullscreen for video types 1 and 2.
   */
  private void initDanmaku() {
    DanmakuView danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
    danmakuView.setVisibility(VISIBLE);
    danmakuController = new DanmakuManager(danmakuView);
    danmakuController.prepare();
    danmakuController.setUseThread(true);
    setDanmakuRunning(false);
  }

  /**
   * The Handler takes no Looper argument, so it binds to the looper of the thread that runs
   * init(). Every message, including the view updates, is handled on that thread.
   */
  private void initHandler() {

    // handle events
    handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {

        switch (msg.what) {
          case MSG_UPDATE_PROGRESS:
            if (seekable) {
              // updateProgress() returns 0 for a remote or absent player and for an unknown
              // duration. Nothing is tracked or reported in those cases.
              float progress = updateProgress();
              if (progress > 0) {
                // report playback progress for pv tracking
                if (pvHitEnabled) {
                  // The old value is passed before lastProgress is overwritten, so the presenter
                  // sees the step from the previous fraction to the new one.
                  presenter.trackProgress(progress, lastProgress);
                }

                // only update if progress changed
                if (lastProgress != progress && playbackCallback != null) {
                  playbackCallback.onProgressChanged(progress);
                }

                lastProgress = progress;
              }
            }

            // The loop stops once playback stops. Player state changes and onStopTrackingTouch()
            // restart it. destroyPlayer() cancels this message before clearing player.
            if (player.isPlaying()) {

              presenter.setProgressPaused(false);

              sendDelayedMessage(MSG_UPDATE_PROGRESS, 1000L /* 1 second */);
            }
            break;

          case MSG_FADE_OUT:
            showController(false, false);
            break;

          case MSG_DISPOSE:
            showController(controllerShown, false);
            break;

          default:
            Logger.logWarn(TAG, "[handleMessage] unknown msg: " + msg.what);
            break;
        }

        return false;
      }
    });
  }

  // 設定影音播放器按鈕的動作
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      // Every controller button shares this listener, and it dispatches on the view id.
      switch (v.getId()) {
        case R.id.back_btn:
          componentCallback.onBackPressed();
          break;

        case R.id.bookmark_btn:

          // The new bookmark state is the opposite of the button's selected state. A logged-out
          // user goes through requestLogin() with one of two event codes instead. The analytics
          // event below is logged in both cases.
          boolean nowSave = !v.isSelected();

          if (loginProvider.isLoggedIn()) {

            presenter.updateBookmark(nowSave);

          } else {
            // 沒登入的話，記錄到後逾動作
            int eventCode = nowSave ? 4109 : 4110;
            requestLogin(eventCode);
          }

          // 設定是否送GA以記錄點下按鈕這件事
          VideoBean videoBean = null;
          if (pvTracker != null) {
            videoBean = pvTracker.getCurrentVideo();

            if (videoBean != null) {
              Resources res = getResources();
              // The path joins program name, a fixed string resource, video id and title with
              // slashes, for example Show/<resource>/123/Title. Until setProgramName() is called,
              // String.format writes the text null in the first part.
              String path = String.format("%s/%s/%s/%s", programName, res.getString(R.string.bobuting_tvwall), videoBean.getId(), videoBean.getTitle());
              if (nowSave) {
                Analytics2.logEvent(res.getString(R.string.ga_bookmark_video_save), path);
              } else {
                Analytics2.logEvent(res.getString(R.string.ga_bookmark_video_cancel), path);
              }
            }
          }
          break;
        case R.id.share_btn:
          presenter.share();

          sendPlayerEvent(PlayerEventCodes.PlayerEvent.SHARE);
          break;

        case R.id.sound_btn:
          // toggle sound config
          if (isSoundOn()) {
            updateSoundButton(false, true);
            sendPlayerEvent(PlayerEventCodes.PlayerEvent.SOUND_OFF);
          } else {
            updateSoundButton(true, true);
            sendPlayerEvent(PlayerEventCodes.PlayerEvent.SOUND_ON);
          }
          break;

        case R.id.danmaku_btn:
          // The current danmaku state is read from the page through onControlLongPress(DANMAKU)
          // and inverted. The result drives the button and is reported back to the page.
          boolean isDanmakuOn = !componentCallback.onControlLongPress(ControlType.DANMAKU);
          danmakuButton.setSelected(isDanmakuOn);
          componentCallback.onControlVisibilityChanged(ControlType.DANMAKU, isDanmakuOn);

          if (isDanmakuOn) {
            sendPlayerEvent(PlayerEventCodes.PlayerEvent.DANMAKU_ON);
          } else {
            sendPlayerEvent(PlayerEventCodes.PlayerEvent.DANMAKU_OFF);
          }

          break;

        case R.id.fullscreen_btn:
          // Fullscreen is only requested from the presenter here; this listener does not change
          // the layout itself.
          if (isFullscreen()) {

            presenter.setFullscreen(false);

            sendPlayerEvent(PlayerEventCodes.PlayerEvent.EXIT_FULL_SCREEN);

          } else {
            presenter.setFullscreen(true);

            sendPlayerEvent(PlayerEventCodes.PlayerEvent.FULL_SCREEN);
          }

          break;

        case R.id.previous_btn:
          presenter.playPrevious();
          break;

        // Pressing play sets userClickStart, which skips the controller refresh after the switch
        // so the controls do not cover the video that just started. Pausing clears the flag, so
        // the controller is shown.
        case R.id.center_btn:
          // toggle player state

          if (isPlaying()) {

            userClickStart = false;

            presenter.pause();

          } else {

            userClickStart = true;

            presenter.play();
          }

          break;
        case R.id.next_btn:
          presenter.playNext();
          break;
      }

      // show the controller again unless the user just started playback
      if (!userClickStart) {
        showController(true, true);
      }
    }
  };

  /**
   * Handles drags only while the current video is seekable. For a duration of 120000 and a thumb
   * value of 250, the target is 120000 * 250 / 1000 = 30000.
   */
  private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      if (!fromUser || !seekable) {
        return;
      }

      // Multiplying before dividing keeps the long arithmetic exact. The frame index passed to
      // getPreviewFrame() is the target divided by 1000, which is 30 for 30000.
      long newPosition = (player.getDuration() * progress) / 1000L;
      // In preview mode only the thumbnail and its time label change; the real seek waits for
      // onStopTrackingTouch().
      if (adPlaying) {
        Bitmap previewImage = presenter.getPreviewFrame((int) (newPosition / 1000));
        previewView.setImageBitmap(previewImage);
        previewView.setText(DateTimeHelper.formatDuration(newPosition, true));
      } else {
        player.seekTo(newPosition);

        currentTimeText.setText(DateTimeHelper.formatDuration(newPosition, true));
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
      if (!seekable) {
        return;
      }

      // Ignore parent layout scroll event.
      if (swipeRefreshLayout != null) {
        swipeRefreshLayout.disallowInterceptTouchEvent(true);
      }

      tracking = true;

      // In preview mode the controller is hidden so it does not cover the preview, and
      // updateBottomChrome() keeps the seek bar up while dragging. Otherwise the controller stays
      // up without a fade, and the progress loop stops so it does not move the thumb under the
      // finger.
      if (adPlaying) {
        showController(false, false);
      } else {
        showController(true, false);
        cancelMessage(MSG_UPDATE_PROGRESS);
      }

      // Progress tracking is paused for the drag. The progress loop sets it back to false on its
      // next tick while the player is playing.
      presenter.setProgressPaused(true);
      sendPlayerEvent(PlayerEventCodes.PlayerEvent.SEEK);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
      if (!seekable) {
        return;
      }

      if (swipeRefreshLayout != null) {
        swipeRefreshLayout.disallowInterceptTouchEvent(false);
      }

      tracking = false;

      // Shows the controller with auto-hide. In preview mode the preview is hidden and the seek to
      // the final thumb position happens here; otherwise the progress loop restarts at once.
      showController(true, true);
      if (adPlaying) {
        setPreviewVisibility(false, INVISIBLE);
        long newPosition = (player.getDuration() * bar.getProgress()) / 1000L;
        player.seekTo(newPosition);
        currentTimeText.setText(DateTimeHelper.formatDuration(newPosition, true));
      } else {
        sendDelayedMessage(MSG_UPDATE_PROGRESS, 0);
      }
    }
  };
  /**
   * State changes and errors are ignored unless the active player is native. Repeat-mode changes
   * are forwarded for any player.
   */
  private ExoVideoPlayer.PlayerEventListener playerListener = new ExoVideoPlayer.PlayerEventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      if (!isNativePlayer()) {
        return;
      }

      // The presenter hears of the change first. States 2 and 3 then restart the progress loop at
      // once. State 3 also runs togglePlayback() and reports readiness, and state 4 reports the
      // end of playback.
      presenter.onPlayerStateChanged(playWhenReady, playbackState, player.isAdShowing());

      if (playbackState == 2) {
        sendDelayedMessage(MSG_UPDATE_PROGRESS, 0);

      } else if (playbackState == 3) {
        sendDelayedMessage(MSG_UPDATE_PROGRESS, 0);

        // sync state between cast session and player
        togglePlayback();

        if (playbackCallback != null) {
          playbackCallback.onPlayerReady(playWhenReady);
        }

      } else if (playbackState == 4) {

        if (playbackCallback != null) {
          playbackCallback.onPlaybackEnded();
        }
      }
    }

    @Override
    public void onPlayerError(int error) {
      if (isNativePlayer()) {

        presenter.onPlaybackError(error);
      }
    }

    @Override
    public void onTracksChanged() {

    }

    @Override
    public void onRepeatModeChanged(int mode) {
      presenter.onRepeatModeChanged(mode);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

  };

  private void initCast(Context context) {
  }

  // MVP methods

  @Override
  public void onPrepare() {

    // Lifecycle calls are forwarded with shifted names: onPrepare goes to presenter.onStart and
    // onStart goes to presenter.onResume. Pause, stop and destroy map one to one.
    presenter.onStart();
  }

  @Override
  public void onStart() {
    presenter.onResume();
  }

  @Override
  public void onPause() {
    presenter.onPause();
  }

  @Override
  public void onStop() {
    presenter.onStop();
  }

  @Override
  public void onDestroy() {
    // After the presenter is destroyed, seeking is disabled, the cover request is cleared, and the
    // loader and both page callbacks are dropped. Players, handler messages and the cast listener
    // are released separately by destroyPlayer().
    presenter.onDestroy();

    seekable = false;
    imageLoader.clear(coverImage);
    imageLoader = null;
    playbackCallback = null;
    componentCallback = null;
  }

  @Override
  public void setPlaybackCallback(PlaybackCallback callback) {
    playbackCallback = callback;
  }

  /**
   * Also seeks to 0 within the track, which only takes effect if a native player is already
   * active.
   */
  public void setStartPosition(int startPosition) {
    presenter.setStartPosition(startPosition);

    setTrackStartPosition(0L);
  }

  public void setPlaybackPosition(int startPosition, long trackStartPosition) {
    presenter.setStartPosition(startPosition);

    setTrackStartPosition(trackStartPosition);
  }

  @Override
  public void setVideoList(List<VideoBean> videoList, int startPosition) {
    presenter.setVideoList(videoList, startPosition);
  }

  public void setRepeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
  }

  @Override
  public void setLiveMode(boolean liveMode, boolean canFullscreen) {
    presenter.setLiveMode(liveMode, canFullscreen);
  }

  public void setPrerollAd(boolean showAd) {

    presenter.setPrerollAd(showAd);
  }

  /**
   * Both layout helpers pass false as the sync flag, so the FULLSCREEN state is not reported back
   * to the page.
   */
  public void enterFullscreenLayout() {
    setFullscreen(false, true);
  }

  public void exitFullscreenLayout() {
    setFullscreen(false, false);
  }

  public void setPvHitEnabled(boolean pvHitEnabled) {
    this.pvHitEnabled = pvHitEnabled;
  }

  public void setProgramName(String programName) {
    this.programName = programName;
  }

  private DanmakuManager danmakuController;

  @Override
  public void setComponentCallback(ComponentCallback componentCallback) {
    this.componentCallback = componentCallback;
  }

  public void setDefaultMute(boolean defaultMute) {
    this.defaultMute = defaultMute;
  }

  /**
   * 尺寸確定後建立拖曳預覽的 view
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The preview needs the measured size, so setup is retried on each measure pass until both
    // preview sizes are non-zero. After that, previewView is not rebuilt.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (previewWidth == 0 || previewHeight == 0) {
      setupPreview();
    }
  }

  public long getTrackStartPosition() {
    // -1 means no native player is active.
    return isNativePlayer() ? player.getContentPosition() : -1L;
  }

  public void setTrackStartPosition(long trackStartPosition) {
    if (isNativePlayer()) {
      player.seekTo(trackStartPosition);
    }
  }

  /**
   * Re-applies one control from the page's current state without reporting it back, because the
   * sync flags are false. SHARE passes an empty link, which hides the share button, and ADULT is
   * left as it is.
   */
  public void applyControlState(ControlType type) {
    if (type == ControlType.FULLSCREEN) {
      boolean fullscreen = isFullscreen();
      updateFullscreenButton(fullscreen, false);
    } else if (type == ControlType.SOUND) {
      boolean soundVisible = isSoundOn();
      updateSoundButton(soundVisible, false);
    } else if (type == ControlType.BACK) {
      updateBackButton();
    } else if (type == ControlType.DANMAKU) {
      boolean fullscreen = isFullscreen();
      updateDanmakuButton(fullscreen, false);
    } else if (type == ControlType.ADULT) {
      // do nothing
    } else if (type == ControlType.SHARE) {
      updateShareButton("");
    }
  }

  @Override
  public void setVisibility(int visibility) {
    // Repeated calls with an unchanged value skip super.setVisibility().
    int oldVisibility = getVisibility();
    if (visibility != oldVisibility) {
      super.setVisibility(visibility);
    }
  }

  /**
   * Shows the live status icon unless the video is playing with the controller hidden or the mode is default.
   */
  private void updateLiveStatus() {
    boolean isPlaying = isPlaying();
    if (componentCallback != null && componentCallback.onControlClick(ControlType.LIVE_STATUS)) {
      boolean tamperToVisible = isPlaying && !userClickStart && !controllerShown;
      boolean tamperToHide = liveStatusImage.getDrawable().getLevel() == PlaybackMode.DEFAULT.ordinal();
      int visible = tamperToVisible || tamperToHide ? View.VISIBLE : View.GONE;
      liveStatusImage.setVisibility(visible == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    } else {
      liveStatusImage.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onInitPlayer(boolean isNativePlayer, VideoBean videoBean, String videoUrl, int streamingType) {

    // Sets up the player for one VideoBean. The tracker is pointed at the video, the native or web
    // player is picked and attached, and the ad and video source are set. Cast connection changes
    // are wired to togglePlayback(), and preview frames are loaded or cleared.
    Logger.logDebug(TAG, "[onInitPlayer] native: ", isNativePlayer, ", streaming type: ", streamingType, ", showAd: ", imaAdsLoader != null);

    // The tracker is pointed at the new video before the player is touched; the bookmark analytics
    // path reads it back from there.
    if (pvTracker != null) {
      pvTracker.setCurrentVideo(videoBean);
      pvTracker.setPageName(programName);
    }

    player = selectPlayer(isNativePlayer);
    player.setRepeatMode(repeatMode);
    player.playAd(videoBean.getId(), videoBean.getVideoType(), videoUrl, streamingType);
    player.setComponentCallback(componentCallback);

    player.onStop();
    player.setVideo(VideoSources.createVideoObject(videoBean, videoUrl));

    // A new cast listener is passed on every init. Both connect and disconnect call
    // togglePlayback().
    player.setCastSessionListener(new ExoVideoPlayer.CastListener() {

      @Override
      public void onCastConnected() {

        togglePlayback();
      }

      @Override
      public void onCastDisconnected() {

        togglePlayback();
      }
    });

    if (isNativePlayer) {

      // adPlaying is true only for a native player with video type 0. It decides whether preview
      // frames are loaded from the video URL or cleared, so web players always clear them.
      adPlaying = videoBean.getVideoType() == 0;

    } else {

      adPlaying = false;
    }

    if (adPlaying) {

      presenter.loadPreview(videoUrl);

    } else {

      presenter.clearPreview();
    }
  }

  @Override
  public void preparePlayer() {
    // player can be null if this runs before onInitPlayer(). The presenter is still notified and
    // danmaku resumes either way.
    Logger.logDebug(TAG, "[onPreparePlayer] ");

    if (player != null) {
      player.onPrepare();
    }

    presenter.onPlayerPrepared();

    danmakuController.resume();
  }

  @Override
  public void startPlayer() {
    Logger.logDebug(TAG, "[onStartPlayer] ");

    // Resumes only a player that is not already playing (onStart); a non-native player also gets pause().
    if (player != null && !player.isPlaying()) {
      // Keep-screen-on follows setScreenOn() only here.
      setKeepScreenOn(screenOn);
      player.onStart();

      if (!isNativePlayer()) {
        player.pause();
      }
    }

    danmakuController.resume();
  }

  @Override
  public void pausePlayer() {
    Logger.logDebug(TAG, "[onPausePlayer] ");

    // Stops any IMA ad, clears keep-screen-on, and pauses the player and danmaku. It also stops
    // the progress loop, marks tracking paused and dismisses an open adult choice dialog.
    if (imaAdsLoader != null) {
      imaAdsLoader.stopAd();
    }

    if (player != null) {
      setKeepScreenOn(false);
      player.onPause();
    }

    danmakuController.pause();
    cancelMessage(MSG_UPDATE_PROGRESS);

    presenter.setProgressPaused(true);

    CommonUtils.dismissDialog(adultDialog);
  }

  @Override
  public void stopPlayer() {
    Logger.logDebug(TAG, "[onStopPlayer] ");

    if (imaAdsLoader != null) {
      imaAdsLoader.stopAd();
    }

    if (player != null) {
      player.onStop();
      player.play();
    }

    // The preview bitmap is dropped and the preview is forced GONE. Non-forced calls leave it GONE
    // until enablePreview() forces it back to INVISIBLE.
    if (previewView != null) {
      previewView.setImageBitmap(null);
      setPreviewVisibility(true, GONE);
    }

    cancelMessage(MSG_UPDATE_PROGRESS);

    presenter.setProgressPaused(true);
  }

  @Override
  public void destroyPlayer() {
    Logger.logDebug(TAG, "[onDestroyPlayer] ");

    if (imageLoader != null) {
      imageLoader.clear(coverImage);
    }

    // All pending messages are cancelled first. Callbacks are then detached from the active player
    // before its reference is dropped, and each cached player is destroyed and set to null, so
    // selectPlayer() builds new ones next time.
    cancelMessage(MSG_UPDATE_PROGRESS);
    cancelMessage(MSG_FADE_OUT);
    cancelMessage(MSG_DISPOSE);

    if (player != null) {
      player.setComponentCallback(null);
      player.setPlaybackListener(null);
      player = null;
    }

    danmakuController.release();

    if (texturePlayer != null) {
      texturePlayer.onDestroy();
      texturePlayer = null;
    }

    if (surfacePlayer != null) {
      surfacePlayer.onDestroy();
      surfacePlayer = null;
    }

    // Removes the listener that inflateViews() registered when a CastContext existed.
    if (castContext != null) {
      castContext.removeCastStateListener(castListener);
    }
  }

  /**
   * Builds a new ImaAdsLoader for the ad tag, with the IMA SDK language taken from
   * DateTimeHelper.LOCALE_TAIWAN. This class hands the loader to a player only in selectPlayer(),
   * so it reaches a player only if loadAd() runs before the next onInitPlayer().
   */
  @Override
  public void loadAd(Uri adTagUri, VideoAdPlayer.VideoAdPlayerCallback callback) {
    ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
    imaSdkSettings.setLanguage(DateTimeHelper.LOCALE_TAIWAN.toString());
    imaAdsLoader = new com.google.android.exoplayer2.ext.ima.ImaAdsLoader.Builder(getContext())
        .setImaSdkSettings(imaSdkSettings)
        .buildForAdTag(adTagUri);

    // The same callback has to be passed to destroyAdsLoader() for it to be removed.
    imaAdsLoader.addCallback(callback);

    // getAdsLoader() may return null, in which case no loaded listener is attached.
    AdsLoader adsLoader = imaAdsLoader.getAdsLoader();
    if (adsLoader != null) {
      adsLoader.addAdsLoadedListener(adsLoadedListener);
    }

    Logger.logDebug(TAG, "[onPrepareAdsLoader] hashCode: ", imaAdsLoader.hashCode(), ", adTagUri: ", adTagUri);
  }

  @Override
  public void destroyAdsLoader(VideoAdPlayer.VideoAdPlayerCallback callback) {
    // A second call is harmless: it finds imaAdsLoader null and returns.
    if (imaAdsLoader == null) {
      Logger.logDebug(TAG, "[onDestroyAdsLoader] imaAdsLoader already destroyed");
      return;
    }

    Logger.logDebug(TAG, "[onDestroyAdsLoader] hashCode: ", imaAdsLoader.hashCode());

    // Teardown runs in the reverse order of setup: stop the ad, detach the event and loaded
    // listeners, remove the callback, release the loader, then clear all three fields.
    imaAdsLoader.stopAd();
    if (adsManager != null && adEventListener != null) {
      adsManager.removeAdEventListener(adEventListener);
    }

    AdsLoader adsLoader = imaAdsLoader.getAdsLoader();
    if (adsLoader != null) {
      adsLoader.removeAdsLoadedListener(adsLoadedListener);
    }

    imaAdsLoader.removeCallback(callback);
    imaAdsLoader.release();
    imaAdsLoader = null;
    adsManager = null;
    adEventListener = null;
  }

  /**
   * Refreshes every control for a local video. The seek bar is hidden here and comes back from
   * updateProgress() once a positive duration is known.
   */
  @Override
  public void updateControls(VideoBean videoBean, boolean hasPrevious, boolean hasNext) {
    videoType = videoBean.getVideoType();
    updateSoundButton(isSoundOn(), false);
    updateBackButton();
    updateFullscreenButton(isFullscreen(), false);
    updateShareButton(videoBean.getShareLink());
    setPreviousNextAvailable(hasPrevious, hasNext);
    updatePlayButtons();
    showTitle(null);
    setSeekBarVisibility(GONE);

    // Type 1 is not seekable and type 2 is, and both may show danmaku in fullscreen. Any other
    // type is seekable and hides danmaku entirely.
    switch (videoType) {
      case 1:
        seekable = false;
        updateDanmakuButton(isFullscreen(), false);
        break;

      case 2:
        seekable = true;
        updateDanmakuButton(isFullscreen(), false);
        break;

      default:
        seekable = true;
        danmakuButton.setVisibility(GONE);
        danmakuController.hide();
        break;
    }

    // The bookmark button is first shown unselected, then the presenter is asked to load the
    // stored state. showBookmarkState() applies a known state after re-checking canBookmark().
    if (canBookmark()) {
      updateBookmarkButton(true, false);
      presenter.loadBookmarkState();
    } else {
      updateBookmarkButton(false, false);
    }
  }

  /**
   * Remote playback gets no seek bar, bookmark or bottom chrome. Only share, back and the play
   * buttons are refreshed.
   */
  @Override
  public void updateRemoteControls(VideoBean videoBean, boolean hasPrevious, boolean hasNext) {
    seekable = false;
    videoType = videoBean.getVideoType();
    setSeekBarVisibility(GONE);
    updateShareButton(videoBean.getShareLink());
    updateBookmarkButton(false, false);
    updateBackButton();
    setPreviousNextAvailable(hasPrevious, hasNext);
    updatePlayButtons();
    bottomChrome.setVisibility(INVISIBLE);
    showTitle(null);
  }

  @Override
  public void onPlaybackError(int errorCode) {

    Logger.logDebug(TAG, "[onPlaybackError] " + errorCode);

    // The player is stopped before the error code is reported to the page.
    if (player != null) {
      player.onStop();
    }

    if (playbackCallback != null) {
      playbackCallback.onPlaybackError(errorCode);
    }
  }

  @Override
  public void onPlaylistEnded() {

    Logger.logDebug(TAG, "[onPlaylistEnded] ");

    if (playbackCallback != null) {
      playbackCallback.onPlaylistEnded();
    }
  }

  @Override
  public void onPlayerBound(int index, VideoBean videoBean) {

    Logger.logDebug(TAG, "[onPlayerBound] ", index, ", ", videoBean.getTitle());

    // An adult video pauses for the gate only when the page has the ADULT control both enabled and
    // turned on, which is the same test showAdultGate() uses.
    if (videoBean.isAdult() && canShowAdultGate()) {

      presenter.pauseForAdultGate();
    }

    if (playbackCallback != null) {

      playbackCallback.onPlayerBound(index, videoBean);
    }
  }

  @Override
  public void onPlaylistReload(int index, VideoBean videoBean) {

    Logger.logDebug(TAG, "[onPlaylistReload] ", index, ", ", videoBean.getTitle());

    if (playbackCallback != null) {

      playbackCallback.onPlaylistReload(index, videoBean);
    }
  }

  @Override
  public void onPlayerStateChanged(int oldState, int newState) {

    Logger.logDebug(TAG, "[onPlayerStateChanged] ", oldState, ", ", newState);

    if (playbackCallback != null) {

      playbackCallback.onPlayerStateChanged(oldState, newState);
    }
  }

  @Override
  public void enablePreview() {
    setPreviewVisibility(true, INVISIBLE);
  }

  @Override
  public void dismissPreview() {
    setPreviewVisibility(true, GONE);
  }

  @Override
  public void setControlsVisible(boolean isVisible) {

    // Showing asks for auto-hide while playing. Hiding also cancels any pending fade or dispose
    // message through showController().
    if (isVisible) {
      showController(true, true);
    } else {
      showController(false, false);
    }
  }

  @Override
  public void updatePlayButtons() {

    Logger.logDebug(TAG, "[onUpdatePlayButtons] isUserClickStart: ", userClickStart, ", isControllerShown: ", controllerShown);

    // Buttons are shown only when the page enables PLAY, the stored mode is neither PREVIEW nor
    // FINISH, the user did not just start playback and the player is not remote.
    if (componentCallback != null
        && componentCallback.onControlClick(ControlType.PLAY)) {

      // The mode is read from the live status drawable level, where setPlaybackMode() stores its
      // ordinal.
      int level = liveStatusImage.getDrawable().getLevel();

      boolean canShowButton = level != PlaybackMode.PREVIEW.ordinal()
          && level != PlaybackMode.FINISH.ordinal()
          && !userClickStart
          && !isRemotePlayer();
      if (canShowButton) {

        // While paused, the center button stays visible even with the controller hidden; while
        // playing, it follows the controller.
        centerButton.setVisibility(controllerShown || !isPlaying() ? VISIBLE : GONE);

        // A non-null tag, set by setPreviousNextAvailable(), marks a previous or next item as available.
        previousButton.setVisibility(controllerShown && previousButton.getTag() != null ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(controllerShown && nextButton.getTag() != null ? View.VISIBLE : View.INVISIBLE);

        // update drawable
        centerButton.setSelected(!isPlaying());

      } else {
        centerButton.setVisibility(GONE);
        previousButton.setVisibility(INVISIBLE);
        nextButton.setVisibility(INVISIBLE);
      }
    } else {
      centerButton.setVisibility(GONE);
      previousButton.setVisibility(INVISIBLE);
      nextButton.setVisibility(INVISIBLE);
    }
  }

  @Override
  public void setPreviousNextAvailable(boolean showPrevious, boolean showNext) {

    if (showPrevious) {
      previousButton.setTag(true);
    } else {
      previousButton.setTag(null);
    }

    if (showNext) {
      nextButton.setTag(true);
    } else {
      nextButton.setTag(null);
    }
  }

  public void setScreenOn(boolean screenOn) {
    this.screenOn = screenOn;
  }

  private void setMute(boolean isMute) {
    if (player != null) {

      player.setMute(isMute);
    }
  }

  private void setDanmakuRunning(boolean isShow) {

    if (isShow) {
      danmakuController.show();
    } else {
      danmakuController.hide();
    }
  }

  private void updateSeekBarVisibility() {
    // The seek bar is shown only when the page enables SEEK_BAR.
    if (componentCallback != null && componentCallback.onControlClick(ControlType.SEEK_BAR)) {
      setSeekBarVisibility(VISIBLE);
    } else {
      setSeekBarVisibility(GONE);
    }
  }

  /**
   * The bottom shadow is drawn only while the seek bar is visible.
   */
  private void setSeekBarVisibility(int visibility) {

    seekBarContainer.setVisibility(visibility);

    if (visibility == VISIBLE) {
      bottomChrome.setBackgroundResource(R.drawable.bottom_shadow);

    } else {
      bottomChrome.setBackground(null);
    }
  }

  /**
   * When the page enables SOUND, the player's mute follows the requested state, and the page is
   * told about it when the sync flag is set. When SOUND is disabled, the button is hidden and the
   * player falls back to defaultMute.
   */
  private void updateSoundButton(boolean soundOn, boolean syncToTopLevelPage) {
    if (componentCallback != null
        && componentCallback.onControlClick(ControlType.SOUND)) {

      setMute(!soundOn);

      soundButton.setSelected(soundOn);
      if (syncToTopLevelPage) {
        componentCallback.onControlVisibilityChanged(ControlType.SOUND, soundOn);
      }

      soundButton.setVisibility(View.VISIBLE);
    } else {

      setMute(defaultMute);

      soundButton.setVisibility(View.GONE);
    }
  }

  private void updateBackButton() {
    if (componentCallback != null
        && componentCallback.onControlClick(ControlType.BACK)) {
      backButton.setVisibility(View.VISIBLE);
    } else {
      backButton.setVisibility(View.GONE);
    }
  }

  /**
   * The share button needs both the page's SHARE control and a non-empty link. An empty or null
   * link hides it.
   */
  private void updateShareButton(String shareUrl) {

    if (componentCallback != null
        && componentCallback.onControlClick(ControlType.SHARE)) {

      if (TextUtils.isEmpty(shareUrl)) {

        shareButton.setVisibility(View.GONE);
      } else {

        shareButton.setVisibility(View.VISIBLE);
      }

    } else {

      shareButton.setVisibility(View.GONE);
    }
  }

  /**
   * A hidden bookmark button is INVISIBLE rather than GONE, so its space is kept. Its selected
   * state is only updated while it is shown.
   */
  private void updateBookmarkButton(boolean showBookmarkButton, boolean bookmarked) {
    if (showBookmarkButton) {

      bookmarkButton.setSelected(bookmarked);

      bookmarkButton.setVisibility(View.VISIBLE);
    } else {
      bookmarkButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Video type 1 never shows the bookmark button, whatever the page allows.
   */
  private boolean canBookmark() {
    return componentCallback != null
        && componentCallback.onControlClick(ControlType.BOOKMARK)
        && videoType != 1;
  }

  @Override
  public void showBookmarkState(boolean bookmarked) {

    boolean showBookmarkButton = canBookmark();

    updateBookmarkButton(showBookmarkButton, bookmarked);
  }

  /**
   * The button is selected while not in fullscreen. The page is told the fullscreen value only
   * when the sync flag is set.
   */
  private void updateFullscreenButton(boolean fullscreen, boolean syncToTopLevelPage) {
    if (componentCallback != null
        && componentCallback.onControlClick(ControlType.FULLSCREEN)) {
      fullscreenButton.setSelected(!fullscreen);
      if (syncToTopLevelPage) {
        componentCallback.onControlVisibilityChanged(ControlType.FULLSCREEN, fullscreen);
      }
      fullscreenButton.setVisibility(View.VISIBLE);
    } else {
      fullscreenButton.setVisibility(View.GONE);
    }
  }

  /**
   * Chrome, status text, play buttons and live status are updated from controllerShown. Pending
   * fade and dispose messages are then cancelled and at most one is rescheduled. With show true, a
   * shown controller fades after 3 seconds, but only while playing and not dragging. If the user
   * just started playback, the controller stays hidden, userClickStart is cleared, and MSG_DISPOSE
   * re-runs this method 3 seconds later without a fade.
   */
  private void showController(boolean showController, boolean show) {
    Logger.logDebug(TAG, "[onShowController] show: ", showController, ", shouldDelayIfPlaying: ", show);

    boolean isPlaying = isPlaying();

    // the controller stays hidden right after the user started playback
    this.controllerShown = showController && !userClickStart;

    boolean canShowSubtitle = controllerShown;
    // A remote player hides the status text and the bottom chrome whatever controllerShown is.
    if (isRemotePlayer()) {
      statusText.setVisibility(INVISIBLE);
      bottomChrome.setVisibility(INVISIBLE);

    } else {
      if (isPlaying) {

        canShowSubtitle = controllerShown;
        statusText.setVisibility(canShowSubtitle ? VISIBLE : INVISIBLE);
      } else {

        statusText.setVisibility(VISIBLE);
      }
      updateBottomChrome(controllerShown);
    }

    updatePlayButtons();

    topChrome.setVisibility(controllerShown ? VISIBLE : INVISIBLE);

    updateLiveStatus();

    // Cancelling both messages first means each call replaces any earlier timing.
    cancelMessage(MSG_FADE_OUT);
    cancelMessage(MSG_DISPOSE);

    if (controllerShown && show && isPlaying && !tracking) {
      // hide the controller later while playing
      sendDelayedMessage(MSG_FADE_OUT, 3000L);
    }

    if (userClickStart) {

      userClickStart = false;

      sendDelayedMessage(MSG_DISPOSE, 3000L);
    }
  }

  /**
   * If the controller is hidden during a preview drag, the bottom chrome stays up so the seek bar
   * remains usable, and only the sound and fullscreen buttons are hidden.
   */
  private void updateBottomChrome(boolean controllerShown) {
    if (controllerShown) {
      boolean isSoundVisible = isSoundOn();
      updateSoundButton(isSoundVisible, false);
      boolean isFullscreen = isFullscreen();
      updateFullscreenButton(isFullscreen, false);

      bottomChrome.setVisibility(View.VISIBLE);
    } else {
      if (adPlaying && tracking) {
        soundButton.setVisibility(INVISIBLE);
        fullscreenButton.setVisibility(INVISIBLE);

      } else {

        bottomChrome.setVisibility(INVISIBLE);
      }
    }
  }

  public void sendDanmaku(String content) {
    danmakuController.send(content);
  }

  @Override
  public void showPlayerLoading(boolean show) {

    Logger.logDebug(TAG, "[onShowPlayerLoading] ", show);

    boolean forceHide = false;

    // The stored mode comes from the drawable level, and FINISH suppresses the spinner as well as
    // PREVIEW.
    int level = liveStatusImage.getDrawable().getLevel();
    if (level == PlaybackMode.PREVIEW.ordinal()
        || level == PlaybackMode.FINISH.ordinal()) {

      // never show loading in preview mode
      forceHide = true;
    }

    loadingProgress.setVisibility(show && !forceHide ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void setPlaybackMode(PlaybackMode playbackMode) {
    // The ordinal is stored as the image level, and that level is the only record of the mode in
    // this view.
    liveStatusImage.setImageLevel(playbackMode.ordinal());
  }

  /**
   * 在告示牌上 show 出 videoBean 的 cover img
   */
  @Override
  public void showVideoInfo(VideoBean videoBean) {
    // The cover is cleared first so an earlier video's image does not linger. When the page
    // disables IMAGE, the cover is hidden. A missing path shows a plain background colour.
    // Otherwise Glide loads a centre-cropped image with a tenth-size thumbnail first, and this is
    // skipped once onDestroy() has set the loader to null.
    boolean visible = componentCallback != null
        && componentCallback.onControlClick(ControlType.IMAGE);
    coverImage.setImageDrawable(null);

    if (visible) {

      String imagePath = videoBean.getImg();
      if (TextUtils.isEmpty(imagePath)) {

        Logger.logWarn(TAG, "[showCover] no cover path, ", videoBean.getId(), ", ", videoBean.getTitle());

        coverImage.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.player_cover_background));
      } else {
        if (imageLoader != null) {
          com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
              .placeholder(R.color.player_cover_background)
              .centerCrop();
          imageLoader.load(imagePath).thumbnail(.1f).apply(options).into(coverImage);
        }
      }
    }

    int coverVisibility = visible ? VISIBLE : GONE;
    if (coverImage.getVisibility() != coverVisibility) {
      coverImage.setVisibility(coverVisibility);
    }
  }

  @Override
  public void showAdDecor(boolean visible) {
    Logger.logDebug(TAG, "[onShowAdDecor] visible: ", visible);

    // The shutter and the ad UI container are toggled together, and each only when its visibility
    // differs.
    int visibility = visible ? VISIBLE : GONE;
    if (shutter.getVisibility() != visibility) {
      shutter.setVisibility(visibility);
    }
    if (adUiContainer.getVisibility() != visibility) {
      adUiContainer.setVisibility(visibility);
    }
  }

  /**
   * 當影片為成人影片時，顯示成人確認畫面
   */
  @Override
  public void showAdultGate(VideoBean videoBean) {
    // A null video, a non-adult video or a disabled gate all hide the gate.
    final int visible = (videoBean != null && videoBean.isAdult() && canShowAdultGate()) ? View.VISIBLE : View.GONE;
    adultContainer.setVisibility(visible);
  }

  private boolean canShowAdultGate() {
    return componentCallback != null
        && componentCallback.onControlClick(ControlType.ADULT)
        && componentCallback.onControlLongPress(ControlType.ADULT);
  }

  @Override
  public void showTitle(String videoTitle) {
    // With no page callback the status text is still updated. A title also gives the controller
    // root a background colour, and an empty title removes both.
    boolean showSubtitle = componentCallback == null
        || componentCallback.onControlClick(ControlType.ERROR_MSG);

    if (showSubtitle) {

      if (TextUtils.isEmpty(videoTitle)) {

        statusText.setText(null);
        controllerRoot.setBackground(null);
      } else {

        statusText.setText(videoTitle);
        controllerRoot.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.player_status_background));
      }
    }
  }

  @Override
  public void setFullscreen(boolean syncToTopLevelPage, boolean isFullscreen) {

    // Does nothing until the page callback is set. The danmaku button is refreshed and reported to
    // the page, then the fullscreen button is refreshed, reporting only when syncToTopLevelPage is
    // set, and then the control sizes are applied.
    if (componentCallback == null) {
      return;
    }

    updateDanmakuButton(isFullscreen, true);

    if (!isFullscreen && player != null) {
      player.release();
    }

    updateFullscreenButton(isFullscreen, syncToTopLevelPage);

    updateLayoutSizes(isFullscreen);

  }

  /**
   * Extends the seek bar's touch area vertically to the bottom chrome's top and bottom through a
   * TouchDelegate on this view's grandparent. It then sizes the preview: if getMaxSize returns
   * 1080 and getMinSize returns 608, the preview is 399 by 231 after truncation. A zero size
   * returns before previewView is created, so onMeasure() tries again.
   */
  private void setupPreview() {
    Rect seekBarRect = new Rect();
    seekBar.setEnabled(true);
    seekBar.getHitRect(seekBarRect);
    seekBarRect.top = bottomChrome.getTop();
    seekBarRect.bottom = bottomChrome.getBottom();
    TouchDelegate touchDelegate = new TouchDelegate(seekBarRect, seekBar);
    if (getParent() != null) {
      ViewParent parent = getParent().getParent();
      if (parent instanceof View) {
        ((View) parent).setTouchDelegate(touchDelegate);
      }
    }

    previewWidth = (int) (ViewUtils.getMaxSize(this) * .37f);
    previewHeight = (int) (ViewUtils.getMinSize(this) * .38f);
    if (previewHeight == 0 || previewWidth == 0) {
      return;
    }
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(previewWidth, previewHeight);
    previewView = new VideoPreviewView(getContext());
    addView(previewView, params);
    setPreviewVisibility(true, GONE);
  }

  /**
   * Stops the local player while casting, otherwise starts it.
   */
  private void togglePlayback() {
    if (isNativePlayer() && player.isAdShowing()) {
      player.onStop();
    } else {
      player.pause();
    }
  }

  @Override
  public void shareVideo(VideoBean videoBean, boolean isLive) {

    // If fullscreen, the button is first updated and false is reported to the page before sharing.
    if (isFullscreen()) {
      updateFullscreenButton(false, true);
    }

    // onControlItemClick() returning true means the page has already handled the share.
    if (componentCallback == null
        || !componentCallback.onControlItemClick(ControlType.SHARE, videoBean)) {
      // Otherwise the view shares the link and title itself through
      // ActivityLauncher.shareContent().
      ActivityLauncher.shareContent(ViewUtils.getActivity(this), videoBean.getShareLink(), videoBean.getTitle());
    }
  }

  @Override
  public void sendPlayProgress(Long progress) {
    // The tracker forwards the progress value as a PLAY_PROGRESS event.
    if (pvTracker != null) {
      pvTracker.sendEvent(PlayerEventCodes.PlayerEvent.PLAY_PROGRESS, progress);
    }
  }

  @Override
  public void sendPlayerEvent(PlayerEventCodes.PlayerEvent playerEvent, String data) {
    if (pvTracker != null) {
      pvTracker.sendEvent(playerEvent, data);
    }
  }

  @Override
  public void sendGaProgressEvent(VideoBean videoBean, PlayerEventCodes.PlayerEvent playerEvent, float progress) {
    if (pvTracker != null) {
      pvTracker.sendGaCustomEvent(playerEvent, progress, null);
    }
  }

  @Override
  public void sendPlayerEvent(PlayerEventCodes.PlayerEvent playerEvent) {
    if (pvTracker != null) {
      pvTracker.sendEvent(playerEvent, null);
    }
  }

  public PlayerPvTracker<VideoBean> getPvTracker() {
    return pvTracker;
  }

  /**
   * Mirrors the center button: starting sets userClickStart so the next showController() keeps the
   * controls hidden, and pausing clears it.
   */
  public void startPlayback() {
    userClickStart = true;
    presenter.play();
  }

  public void pausePlayback() {
    userClickStart = false;
    presenter.pause();
  }

  @Override
  public void setPlayStateListener(PlayerPvTracker.PlayStateListener playStateListener) {
    this.playStateListener = playStateListener;
    // The tracker keeps this listener as well as the field above.
    pvTracker.addListener(playStateListener);
  }

  public void setSwipeRefreshLayout(EtSwipeRefreshLayout swipeRefreshLayout) {
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  /**
   * Created from the hosting Activity on first use and not cancelable by the user. Later calls
   * only show or dismiss it.
   */
  @Override
  public void showLoadingDialog(boolean loading) {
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
    Activity activity = ViewUtils.getActivity(this);
    loadingDialog = new ProgressDialog(activity, R.style.EtAlertDialogTheme);
    loadingDialog.setCancelable(false);
    loadingDialog.setMessage(getResources().getString(R.string.progress_loading2));
  }

  @Override
  public void showToast(String subtitleContent) {
    // Cancelling the previous toast lets a new message replace it at once instead of queuing
    // behind it.
    if (toast != null) {
      toast.cancel();
    }

    toast = Toast.makeText(getContext(), subtitleContent, Toast.LENGTH_SHORT);
    toast.show();
  }

  @Override
  public void requestLogin(int eventCode) {
    if (loginCallback != null) {
      loginCallback.onProgress(eventCode);
    }
  }

  @Override
  public void showErrorDialog(String message) {

    // Any earlier error dialog is dismissed, so only one is shown at a time.
    CommonUtils.dismissDialog(errorDialog);

    Activity activity = ViewUtils.getActivity(this);
    errorDialog = new ErrorDialogBuilder(message).createDialog(activity);
    errorDialog.show();
  }

  @Override
  public View getRoot() {
    return this;
  }

  /**
   * Uses the landscape dimension set in fullscreen and the normal set otherwise, and writes the
   * sizes into each control's layout params. The top and bottom bars get width -1, which is
   * ViewGroup.LayoutParams.MATCH_PARENT.
   */
  private void updateLayoutSizes(boolean isFullscreen) {

    Context context2 = getContext();
    int barHeight;
    int centerSize;
    int buttonSize;
    int adultComponentHeight;
    int adultComponentWidth;

    if (isFullscreen) {

      barHeight = context2.getResources().getDimensionPixelSize(R.dimen.video_controller_top_bottom_bar_height_land);
      centerSize = context2.getResources().getDimensionPixelSize(R.dimen.video_controller_center_button_size_land);
      buttonSize = context2.getResources().getDimensionPixelSize(R.dimen.video_controller_button_size_land);
      adultComponentHeight = context2.getResources().getDimensionPixelSize(R.dimen.player_adult_component_height_land);
      adultComponentWidth = context2.getResources().getDimensionPixelSize(R.dimen.player_adult_component_width_land);
    } else {

      barHeight = context2.getResources().getDimensionPixelSize(R.dimen.video_controller_top_bottom_bar_height);
      centerSize = context2.getResources().getDimensionPixelSize(R.dimen.video_controller_center_button_size);
      buttonSize = context2.getResources().getDimensionPixelSize(R.dimen.video_controller_button_size);
      adultComponentHeight = context2.getResources().getDimensionPixelSize(R.dimen.player_adult_component_height);
      adultComponentWidth = context2.getResources().getDimensionPixelSize(R.dimen.player_adult_component_width);
    }

    setViewSize(topChrome, barHeight, -1);
    setViewSize(bottomChrome, barHeight, -1);
    setViewSize(previousButton, centerSize, centerSize);
    setViewSize(centerButton, centerSize, centerSize);
    setViewSize(nextButton, centerSize, centerSize);
    setViewSize(backButton, buttonSize, buttonSize);
    setViewSize(bookmarkButton, buttonSize, buttonSize);
    setViewSize(shareButton, buttonSize, buttonSize);
    setViewSize(soundButton, buttonSize, buttonSize);
    setViewSize(danmakuButton, buttonSize, buttonSize);
    setViewSize(fullscreenButton, buttonSize, buttonSize);
    setViewSize(adultComponent, adultComponentHeight, adultComponentWidth);
  }

  /**
   * Arguments are height then width. The existing LayoutParams object is edited in place, and a
   * null view is skipped.
   */
  private void setViewSize(View view, int height, int width) {
    if (view != null) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = height;
      layoutParams.width = width;
    }
  }

  /**
   * The button appears only in fullscreen, for video types 1 and 2, when the page enables DANMAKU.
   * Its on state comes from the page and is reported back when isUpdatingLayoutSize is set. The
   * overlay runs only while the button is visible and on, so leaving fullscreen hides it.
   */
  private void updateDanmakuButton(boolean isFullscreen, boolean isUpdatingLayoutSize) {

    View playerControlSound = danmakuButton;
    boolean isShow;
    boolean showDanmakuButton = isFullscreen
        && (videoType == 1 || videoType == 2)
        && componentCallback != null
        && componentCallback.onControlClick(ControlType.DANMAKU);
    if (showDanmakuButton) {
      isShow = componentCallback.onControlLongPress(ControlType.DANMAKU);
      danmakuButton.setSelected(isShow);
      if (isUpdatingLayoutSize) {
        componentCallback.onControlVisibilityChanged(ControlType.DANMAKU, isShow);
      }
    } else {
      isShow = false;
    }
    playerControlSound.setVisibility(showDanmakuButton ? VISIBLE : GONE);

    setDanmakuRunning(isShow);
  }

  /**
   * Removing first makes each code a single pending timer: posting MSG_FADE_OUT twice restarts the
   * 3-second countdown instead of queuing two messages.
   */
  private void sendDelayedMessage(int handleMessage, long delayMillis) {
    if (handler != null) {
      handler.removeMessages(handleMessage);
      handler.sendEmptyMessageDelayed(handleMessage, delayMillis);
    }
  }

  private void cancelMessage(int message) {
    if (handler != null) {

      handler.removeMessages(message);
    }
  }

  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  /**
   * Position 45000 of 180000 gives 0.25 and a thumb value of 250. A buffer percentage of 40 sets
   * the secondary progress to 400 on the same 0 to 1000 scale. A non-positive duration hides the
   * seek bar and leaves the progress at 0. The time labels are updated whenever a local player
   * exists.
   */
  private float updateProgress() {
    long duration;
    long position;
    float progress = 0;

    if (player == null || isRemotePlayer()) {
      return progress;
    }

    position = player.getContentPosition();
    duration = player.getDuration();

    if (duration > 0) {
      progress = position / (float) duration;
      int pos = (int) (1000 * progress);

      // During a preview drag the thumb follows the finger, so the loop does not move it.
      if (!adPlaying || !tracking) {
        seekBar.setProgress(pos);
      }

      // A known duration shows the seek bar only if the page enables SEEK_BAR.
      updateSeekBarVisibility();
    } else {

      setSeekBarVisibility(GONE);
    }

    int percent = player.getBufferPercentage();
    seekBar.setSecondaryProgress(percent * 10);

    currentTimeText.setText(DateTimeHelper.formatDuration(position, true));
    durationText.setText(DateTimeHelper.formatDuration(duration, true));

    return progress;
  }

  public void reload() {
    presenter.reload();
  }

  public void setBookmarked(boolean isBookmarked) {
    presenter.updateBookmark(isBookmarked);
  }

  public void loadBookmarkState() {
    presenter.loadBookmarkState();
  }

  public void setLoginCallback(ProgressListener loginCallback) {
    this.loginCallback = loginCallback;
  }

  /**
   * Selects the native or the web player.
   */
  private VideoPlayer selectPlayer(boolean isNativePlayer) {
    // The outgoing player has its playback listener and ads loader detached before another player
    // is attached.
    if (player != null) {

      // detach the previous player
      player.setPlaybackListener(null);
      player.setImaAdsLoader(null);
    }

    VideoPlayer newPlayer;
    if (isNativePlayer) {

      // Native videos use the cached VideoTexturePlayer and all others the cached EtWebView, each
      // created on first use.
      if (texturePlayer == null) {

        texturePlayer = new VideoTexturePlayer(ViewUtils.getContext(this));
      }

      newPlayer = texturePlayer;

    } else {

      if (surfacePlayer == null) {

        surfacePlayer = new EtWebView(ViewUtils.getContext(this));
      }

      newPlayer = surfacePlayer;
    }

    // The chosen player's view replaces whatever is in the display container. The player then
    // receives the shared listener, the ad container and the current imaAdsLoader, which may be
    // null.
    attachPlayerView(newPlayer.getView());
    newPlayer.setPlaybackListener(playerListener);
    newPlayer.setAdUiContainer(adUiContainer);
    newPlayer.setImaAdsLoader(imaAdsLoader);

    return newPlayer;
  }

  /**
   * Only the first child of the display container is treated as the player view. Attaching the
   * same view again is a no-op.
   */
  private void attachPlayerView(View view) {
    View child = displayContainer.getChildAt(0);
    if (child != null) {
      if (child == view) {
        // Do nothing if player is already attached
        return;
      }
      displayContainer.removeView(child);
    }
    displayContainer.addView(view);
  }

  /**
   * Player type 1 is what this view treats as native and type 2 as remote; a null player is
   * neither.
   */
  private boolean isNativePlayer() {
    return player != null &&
        player.getPlayerType() == 1;
  }

  public boolean isRemotePlayer() {
    return player != null &&
        player.getPlayerType() == 2;
  }

  /**
   * Read from the page through onControlLongPress(FULLSCREEN), and false when no callback is set.
   */
  private boolean isFullscreen() {
    return componentCallback != null
        && componentCallback.onControlLongPress(ControlType.FULLSCREEN);
  }

  /**
   * True only when the page both enables SOUND and reports it on.
   */
  private boolean isSoundOn() {
    return componentCallback != null
        && componentCallback.onControlClick(ControlType.SOUND)
        && componentCallback.onControlLongPress(ControlType.SOUND);
  }

  /**
   * previewView is null until setupPreview() succeeds, so earlier calls do nothing.
   */
  private void setPreviewVisibility(boolean force, int visibility) {
    if (previewView != null) {
      // Without force, a preview that is GONE stays GONE. A forced call such as enablePreview() has
      // to make it showable again.
      if (!(force || previewView.getVisibility() != GONE)) {
        return;
      }
      previewView.setVisibility(visibility);
    }
  }
}
