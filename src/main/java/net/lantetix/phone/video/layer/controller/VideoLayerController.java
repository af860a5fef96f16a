/*
 * Runs the on-screen control layer for one video. It builds the layer views, shows the controls
 * and hides them again after a timeout, moves the seek bar once a second from the playback module,
 * and turns button taps into player calls, saved preferences and tracking events. A Handler
 * carries two messages: one hides the controls after a delay, and one refreshes progress and
 * schedules itself again while the module reports it is playing. Player state comes in through a
 * listener added by bindEventRegistry. Orientation comes from the current video provider's
 * detector, and cast state comes from the cast context. The click and seek handlers call the
 * playback module with no null check, so bindPlaybackControl must run before the user can touch
 * the controls. release removes the registrations and drops the handler.
 */
package net.lantetix.phone.video.layer.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastStateListener;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.model.ProgressTracker;
import net.lantetix.phone.mvp.model.PlaybackProgressTracker;
import net.lantetix.phone.mvp.model.ThumbnailLoader;
import net.lantetix.phone.mvp.model.ThumbnailModel;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.VideoPlayerView;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.repository.VideoThumbnailRepository;
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.video.modules.OrientationDetector;
import net.lantetix.phone.video.modules.VideoItem;
import net.lantetix.phone.video.modules.VideoModule;
import net.lantetix.phone.widget.VideoPreviewView;
import net.lantetix.phone.widget.bar.SettingsPanel;
import net.lantetix.phone.widget.bar.VideoProvider;
import net.lantetix.phone.widget.bar.VideoSelectionListener;

/**
 * Registers with the video provider's orientation detector so that control sizes follow the device
 * between landscape and portrait.
 */
public class VideoLayerController implements OrientationDetector.OrientationListener {
    private static final String TAG = "b";
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    /**
     * The seek bar works in thousandths of the duration. For example, progress 250 on a 120000 ms
     * video maps to 30000 ms.
     */
    private static final int SEEK_BAR_MAX = 1000;
    /**
     * Delay in milliseconds before MSG_HIDE_CONTROLS hides the controls. showControls(true) sets
     * it only while playing and not seeking.
     */
    private static final long CONTROLLER_TIMEOUT = 3000L;
    private VideoPlaybackView.ControlListener controlListener;
    private SettingsPanel playerSettings;
    private LayerViews layerViews;
    private IEtPreference settingsProvider;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this controller.
     * release sets the field to null, and after that scheduleMessage and cancelMessage do nothing.
     */
    private Handler handler = new ControllerHandler();
    /**
     * Set when the player reports state 4. togglePlayback then rewinds to 0 before playing again,
     * and updatePlayButton shows the FINISH level in every mode except REPEAT.
     */
    private boolean hasEnded = false;
    private boolean controlsVisible;
    /**
     * Mirrors playWhenReady from player events and is also set by the center button, so it can
     * differ from playbackControl.isPlaying(), which the progress loop and
     * updatePlayButtonSelected query instead.
     */
    private boolean isPlaying;
    /**
     * -1 means no ready-and-playing event has been seen yet. Until one arrives, reportPlayTime
     * reports nothing.
     */
    private long lastPlayTime = -1;
    /**
     * False after disableSeekBar. Seek bar callbacks and progress updates are then skipped, and
     * the seek thumb is fully transparent.
     */
    private boolean interactive;
    /**
     * True for video type 0. Such a video seeks only when the drag ends and shows a thumbnail
     * preview during the drag; other types seek on every change.
     */
    private boolean isVod;
    private boolean isSeeking;
    /**
     * Set by showThumbAction. The next togglePlayback only starts playback and clears the flag,
     * whatever the requested state.
     */
    private boolean thumbPending = false;
    private PlayerPvTracker<VideoItem> eventDispatcher;
    // The dispatcher holds its listeners weakly, so this controller keeps its own.
    private PlayerPvTracker.PlayStateListener playStateListener;
    /**
     * The fraction reported on the previous progress tick. It is passed to the tracker together
     * with the new fraction, and it changes only when the new fraction is above zero.
     */
    private float lastProgress;
    private VideoSelectionListener controllerEvents;
    private final VideoItem videoInfo;
    private ProgressTracker playRecordPresenter;
    private IEtMemberX dataProvider;
    private VideoProvider videoProvider;
    private VideoPreviewView previewView;
    private com.google.android.gms.cast.framework.CastContext castContext;
    /**
     * Both preview sizes stay zero until attachPreviewTask runs, and updatePreviewPosition uses
     * them to place the preview.
     */
    private int previewHeight = 0;
    private int previewWidth = 0;

    /**
     * Called by the previous and next buttons. Only one listener is held, and a null listener
     * makes those taps only show the controls.
     */
    public interface NavigationListener {
        void onNext();

        void onPrevious();
    }

    /**
     * Receives bookmark toggles, and receives View.VISIBLE or View.INVISIBLE each time the
     * controls are shown or hidden, even for a selected video whose layer stays hidden.
     */
    public interface ControllerListener {

        void onBookmarkChanged(VideoItem item, boolean isBookmarked);

        void setControlsState(int state);
    }

    private ControllerListener controllerListener;
    private NavigationListener navigationListener;

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    private VideoModule playbackControl;
    private VideoThumbnailRepository thumbPresenter;
    /**
     * Adds the seek preview to the grandparent of the layer's root view. Its size is 37% of
     * ViewUtils.getMaxSize and 38% of getMinSize of the root; for example, 1920 and 1080 give 710
     * by 410 after truncation.
     */
    private Runnable attachPreviewTask = new Runnable() {
        @Override
        public void run() {
            ViewGroup videoLayout = (ViewGroup) layerViews.rootView;
            ViewGroup appLayout = (ViewGroup) videoLayout.getParent().getParent();
            if (appLayout != null) {
                previewWidth = (int) (ViewUtils.getMaxSize(videoLayout) * 0.37f);
                previewHeight = (int) (ViewUtils.getMinSize(videoLayout) * 0.38f);

                final ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(previewWidth, previewHeight);

                previewView = new VideoPreviewView(io.privobex.android.sdk.base.credential.Credentials.getContext());
                appLayout.addView(previewView, p);
                // The preview starts GONE. setPreviewVisibility changes a GONE preview only when
                // its show argument is true, which happens once thumbnail info has loaded or
                // failed.
                previewView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Without a listener the full-screen button is GONE. Control sizes are reapplied to match
     * whatever full-screen state the new listener reports.
     */
    public void setControlListener(VideoPlaybackView.ControlListener controlListener) {
        this.controlListener = controlListener;
        updateFullScreenLayout();
        if (controlListener != null) {
            applyControlSizes(controlListener.isFullScreen());
        }
    }

    /**
     * Rules: no listener means GONE; an active VOD drag means INVISIBLE, so the slot keeps its
     * space; otherwise VISIBLE.
     */
    private void updateFullScreenLayout() {
        if (controlListener == null) {
            layerViews.fullScreenButton.setVisibility(View.GONE);
        } else if (isVod && isSeeking) {
            layerViews.fullScreenButton.setVisibility(View.INVISIBLE);
        } else {
            layerViews.fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves this controller's orientation registration from the old provider's detector to the new
     * one. A null provider only unregisters. Passing the same provider again removes the listener
     * and adds it back.
     */
    public void setVideoProvider(VideoProvider provider) {
        if (provider != null) {
            if (videoProvider != null) {
                OrientationDetector old = videoProvider.getOrientationDetector();
                if (old != null) {
                    old.removeListener(VideoLayerController.this);
                }
            }
            OrientationDetector detector = provider.getOrientationDetector();
            if (detector != null) {
                detector.addListener(VideoLayerController.this);
            }
        } else {
            if (videoProvider != null) {
                OrientationDetector detector = videoProvider.getOrientationDetector();
                if (detector != null) {
                    detector.removeListener(VideoLayerController.this);
                }
            }
        }
        videoProvider = provider;
    }

    public void setPlayerSettings(SettingsPanel settings) {
        playerSettings = settings;
    }

    /**
     * Creates the progress and thumbnail helpers, starts the thumbnail info request, and builds
     * the views. It then listens for cast state if a cast context is available. The preview and
     * progress work posted here runs later on the handler.
     */
    public VideoLayerController(Context context, IEtRetrofitApi etApi, ApiConfigProvider configProvider, IEtPreference settingsProvider, VideoItem item, IEtMemberX dataProvider) {
        this.settingsProvider = settingsProvider;
        videoInfo = item;
        this.dataProvider = dataProvider;
        playRecordPresenter = new PlaybackProgressTracker(TAG, new HitApiClient(TAG, etApi, configProvider));
        interactive = true;
        isPlaying = false;
        // Type 0 is handled as VOD. initViews also hides the bookmark button for type 1.
        isVod = (videoInfo.getVideoType() == 0);
        ImageLoader imageLoader = ImageLoader.Companion.forContext(context);
        thumbPresenter = new VideoThumbnailRepository(TAG, imageLoader, new ThumbnailModel(TAG, imageLoader), new BobutingApi(TAG, etApi, configProvider));
        // The result arrives at thumbCallback, which starts the chain of thumbnail loads.
        thumbPresenter.loadThumbnailInfo(item.getUrl(), thumbCallback);
        initViews(context);
        castContext = net.lantetix.phone.util.CastUtil.INSTANCE.getCastContext(context);
        if (castContext != null) {
            castContext.addCastStateListener(castCallback);
        }
    }

    /**
     * Applies the mute state from the sound button, which initViews set from the saved preference.
     * Selected means sound on, so the module is muted when the button is not selected.
     */
    public void bindPlaybackControl(VideoModule playbackControl) {
        this.playbackControl = playbackControl;
        this.playbackControl.setMuted(!layerViews.soundButton.isSelected());
        this.playbackControl.setCastListener(new ExoVideoPlayer.CastListener() {
            @Override
            public void onCastConnected() {
                // The layers are hidden while casting and shown again when the cast session ends.
                VideoLayerController.this.playbackControl.hideLayers();
            }

            @Override
            public void onCastDisconnected() {
                VideoLayerController.this.playbackControl.showLayers();
            }
        });
    }

    /**
     * Points the dispatcher at this video. Only VIDEO_PLAYING events are passed on to the progress
     * tracker's reportState, with the event's duration and progress.
     */
    public void bindEventDispatcher(PlayerPvTracker<VideoItem> dispatcher) {
        this.eventDispatcher = dispatcher;
        this.eventDispatcher.setCurrentVideo(videoInfo);
        dispatcher.addListener(playStateListener = new PlayerPvTracker.PlayStateListener() {
            @Override
            public void onPlayerEvent(PlayerEventCodes.PlayerEvent event, short progress, long duration) {
                if (event == PlayerEventCodes.PlayerEvent.VIDEO_PLAYING) {
                    playRecordPresenter.reportState(TAG, duration, progress);
                }
            }
        });
    }

    /**
     * Any orientation other than 0 or 8 gets the portrait sizes. This only resizes controls; it
     * does not call setFullScreen.
     */
    @Override
    public void onOrientationStabilized(int orientation) {
        // 0 and 8 are the landscape orientations
        if (orientation != 0 && orientation != 8) {
            applyControlSizes(false);
        } else {
            applyControlSizes(true);
        }
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    /**
     * The status image is hidden in DEFAULT mode, follows controlsVisible while playing, and
     * otherwise is shown at the level of the mode's ordinal. For example, in PREVIEW mode after
     * the video ended it shows the FINISH level; in REPEAT mode it keeps the REPEAT level.
     */
    private void updatePlayButton() {
        VideoPlayerView.PlaybackMode playButtonMode = videoInfo.getPlaybackStatus();

        if (playButtonMode == VideoPlayerView.PlaybackMode.DEFAULT) {
            layerViews.statusImage.setVisibility(View.INVISIBLE);
        } else if (isPlaying()) {
            layerViews.statusImage.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            layerViews.statusImage.setVisibility(View.VISIBLE);
            if (VideoPlayerView.PlaybackMode.REPEAT == playButtonMode || !hasEnded) {
                layerViews.statusImage.setImageLevel(playButtonMode.ordinal());
            } else {
                layerViews.statusImage.setImageLevel(VideoPlayerView.PlaybackMode.FINISH.ordinal());
            }
        }
    }

    /**
     * On success it requests thumbnails from the seek bar's current progress and moves the preview
     * from GONE to INVISIBLE so drags can show it. On failure the preview is forced GONE, and
     * later calls with show false leave it that way.
     */
    private ThumbnailLoader.ThumbnailListener thumbCallback = new ThumbnailLoader.ThumbnailListener() {
        @Override
        public void onLoaded() {
            Logger.logDebug(TAG, "[OnThumbInfoCallback][onInfoUpdate]");
            thumbPresenter.loadThumbnail(layerViews.seekBar.getProgress(), thumbProgressCallback);
            setPreviewVisibility(true, View.INVISIBLE);
        }

        @Override
        public void onFailed() {
            Logger.logDebug(TAG, "[OnThumbInfoCallback][onInfoError]");
            setPreviewVisibility(true, View.GONE);
        }
    };
    /**
     * Each progress callback posts a request for the next index, progress + 1, so thumbnails load
     * one after another. Each follow-up request starts from the handler's thread.
     */
    private ThumbnailLoader.ProgressListener thumbProgressCallback = new ThumbnailLoader.ProgressListener() {
        @Override
        public void onProgress(final long duration, final long progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thumbPresenter.loadThumbnail(progress + 1, thumbProgressCallback);
                }
            });
        }
    };

    /**
     * The cast button is INVISIBLE in state 1 and VISIBLE in every other state.
     */
    private CastStateListener castCallback = new CastStateListener() {
        @Override
        public void onCastStateChanged(int state) {
            if (state == 1){
                layerViews.castButton.setVisibility(View.INVISIBLE);
            }else {
                layerViews.castButton.setVisibility(View.VISIBLE);
            }
        }
    };
    private ExoVideoPlayer.PlayerEventListener playerListener = new ExoVideoPlayer.PlayerEventListener() {
        @Override
        public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged() {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Follows playWhenReady even while buffering, so the auto-hide check in showControls
            // treats buffering-while-wanting-to-play as playing.
            isPlaying = playWhenReady;
            // playback states: 2 buffering, 3 ready, 4 ended
            showControls(playbackState != 2);

            // Play time is tracked only for a video that is not selected. A ready-and-playing
            // state sends VIDEO_PLAYING and starts a new timing window; a ready-and-paused state
            // flushes the time gathered so far.
            if (playbackState == 4) {
                hasEnded = true;
            } else if (playbackState == 3 && !videoInfo.isSelected()) {
                if (playWhenReady) {
                    dispatchEvent(PlayerEventCodes.PlayerEvent.VIDEO_PLAYING, null);
                    lastPlayTime = System.currentTimeMillis();
                } else {
                    reportPlayTime(true);
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        // An error clears isPlaying before showControls, so no auto-hide timer is set and the
        // controls stay up. Any gathered play time is flushed.
        @Override
        public void onPlayerError(int errorCode) {
            isPlaying = false;
            showControls(true);

            if (!videoInfo.isSelected()) {
                reportPlayTime(true);
            }
        }
    };
    /**
     * Each tap first shows the controls, which restarts the hide timer and the progress loop
     * before the button's own action runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showControls(true);
            switch (view.getId()) {
                case R.id.next_btn:
                    if (navigationListener != null) {
                        navigationListener.onNext();
                    }
                    break;
                case R.id.bookmark_btn:
                    if (controllerListener != null) {
                        // The requested state is the opposite of the button's current selection.
                        // The button itself changes only when setBookmarked is called.
                        boolean isBookmarked = !layerViews.bookmarkButton.isSelected();
                        controllerListener.onBookmarkChanged(videoInfo, isBookmarked);
                    }
                    break;
                case R.id.center_btn:
                    togglePlaybackFromCenter();
                    break;
                case R.id.previous_btn:
                    if (navigationListener != null) {
                        navigationListener.onPrevious();
                    }
                    break;
                case R.id.sound_btn:
                    // A selected sound button means sound is on. Each toggle updates the module,
                    // the button, the saved preference and the tracking event, in that order.
                    if (layerViews.soundButton.isSelected()) {
                        playbackControl.setMuted(true);
                        layerViews.soundButton.setSelected(false);
                        settingsProvider.getAppPreference().setVideoPlayerSoundEffectOn(false);
                        dispatchEvent(PlayerEventCodes.PlayerEvent.SOUND_OFF, null);
                    } else {
                        playbackControl.setMuted(false);
                        layerViews.soundButton.setSelected(true);
                        settingsProvider.getAppPreference().setVideoPlayerSoundEffectOn(true);
                        dispatchEvent(PlayerEventCodes.PlayerEvent.SOUND_ON, null);
                    }
                    break;
                case R.id.danmaku_btn:
                    // The preference is written first. syncDanmakuState then updates the button
                    // only if the settings panel accepts the new flag, while the event always
                    // reports the requested state.
                    boolean isOn = !layerViews.danmakuButton.isSelected();
                    settingsProvider.getAppPreference().setDanmakuSwitchOn(isOn);
                    syncDanmakuState(isOn, true);
                    if (isOn) {
                        dispatchEvent(PlayerEventCodes.PlayerEvent.DANMAKU_ON, null);
                    } else {
                        dispatchEvent(PlayerEventCodes.PlayerEvent.DANMAKU_OFF, null);
                    }
                    break;
                // Does nothing without a listener. The event is chosen from the listener's state
                // after the switch. If setFullScreen returned early because no provider is set,
                // the event reports the unchanged state.
                case R.id.fullscreen_btn:
                    if (controlListener == null) {
                        return;
                    }
                    setFullScreen(!controlListener.isFullScreen());
                    showControls(true);
                    PlayerEventCodes.PlayerEvent fullScreenEvent;
                    if (controlListener.isFullScreen()) {
                        fullScreenEvent = PlayerEventCodes.PlayerEvent.FULL_SCREEN;
                    } else {
                        fullScreenEvent = PlayerEventCodes.PlayerEvent.EXIT_FULL_SCREEN;
                    }
                    dispatchEvent(fullScreenEvent, null);
                    break;
                case R.id.share_btn:
                    // Full screen is left before the share screen opens.
                    setFullScreen(false);
                    ActivityLauncher.shareContent(ViewUtils.getActivity(layerViews.shareButton),
                            videoInfo.getShareLink(),
                            videoInfo.getSubtitle());
                    dispatchEvent(PlayerEventCodes.PlayerEvent.SHARE, null);
                    break;
            }
        }
    };


    /**
     * Runs on the Looper of the thread that built the controller. It handles only the hide and
     * progress messages; other ids are ignored.
     */
    private class ControllerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    hideControls();
                    break;
                case MSG_UPDATE_PROGRESS:
                    // A zero fraction, from no duration yet or position 0, is neither reported nor
                    // stored in lastProgress.
                    if (interactive) {
                        float progress = updateProgress();
                        if (progress > 0) {
                            reportProgress(progress);
                            lastProgress = progress;
                        }
                    }
                    // The progress loop reschedules itself every second only while
                    // isPlaying() returns true. Once it stops, only showControls or
                    // onStopTrackingTouch start it again.
                    if (playbackControl.isPlaying()) {
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                        // While playing, this flushes play time once at least 15 seconds have
                        // built up. For example, 16 seconds since lastPlayTime sends 16.
                        reportPlayTime(false);
                    }
                    break;
            }
        }
    }

    /**
     * Every tick is sent to the tracker first. The percentage from getPercent then picks the
     * event: null sends nothing, 0 sends START_PLAY, 100 sends COMPLETE_PLAY with value 1, and any
     * other value sends PLAY_PROGRESS carrying it.
     */
    private void reportProgress(float progress) {
        playRecordPresenter.reportProgress(TAG, videoInfo.getVideoId(), progress, lastProgress);
        Long playProgress = playRecordPresenter.getPercent(progress, lastProgress);
        if (playProgress == null) {
            return;
        } else if (playProgress == 0) {
            dispatchEvent(PlayerEventCodes.PlayerEvent.START_PLAY, null);
        } else if (playProgress == 100) {
            dispatchProgressEvent(PlayerEventCodes.PlayerEvent.COMPLETE_PLAY, 1);
        } else {
            dispatchEvent(PlayerEventCodes.PlayerEvent.PLAY_PROGRESS, playProgress);
        }
    }

    /**
     * A View can have only one parent, and addView throws IllegalStateException otherwise. So the
     * layer is removed from its current parent before it is added to the new one.
     */
    public void attachTo(ViewGroup videoLayout) {
        if (layerViews.rootView != null) {
            ViewParent currentParent = layerViews.rootView.getParent();
            if (currentParent != null) {
                ((ViewGroup) currentParent).removeView(layerViews.rootView);
            }
            videoLayout.addView(layerViews.rootView);
        }
    }

    public void detachFrom(ViewGroup videoLayout) {
        if (layerViews.rootView != null) {
            videoLayout.removeView(layerViews.rootView);
        }
    }

    /**
     * Sets up every button from the video's data and saved preferences, wires the seek bar, posts
     * the preview attachment, and ends by showing the controls.
     */
    private void initViews(Context context) {
        layerViews = new LayerViews(context, videoInfo.getVideoType());
        layerViews.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls(true);
                }
            }
        });
        updatePlayButton();

        // With an empty share link, the button is GONE and gets no click listener.
        if (TextUtils.isEmpty(videoInfo.getShareLink())) {
            layerViews.shareButton.setVisibility(View.GONE);
        } else {
            layerViews.shareButton.setVisibility(View.VISIBLE);
            layerViews.shareButton.setOnClickListener(clickListener);
        }

        if (videoInfo.getVideoType() == 1) {
            layerViews.bookmarkButton.setVisibility(View.GONE);
        } else {
            layerViews.bookmarkButton.setVisibility(View.VISIBLE);
            layerViews.bookmarkButton.setOnClickListener(clickListener);
        }

        // A non-null tag marks previous or next as available. updateControlVisibility shows a
        // navigation button only when its tag is set, and setTagSearching refreshes the tags
        // later.
        if (videoInfo.hasPrevious()) {
            layerViews.previousButton.setTag(true);
        }
        layerViews.previousButton.setOnClickListener(clickListener);
        if (videoInfo.hasNext()) {
            layerViews.nextButton.setTag(true);
        }
        layerViews.nextButton.setOnClickListener(clickListener);

        layerViews.playButton.setOnClickListener(clickListener);
        updateControlVisibility(true);

        boolean isSoundOn = settingsProvider.getAppPreference().isVideoPlayerSoundEffectOn();
        layerViews.soundButton.setSelected(isSoundOn);
        layerViews.soundButton.setOnClickListener(clickListener);
        layerViews.fullScreenButton.setOnClickListener(clickListener);

        boolean isDanmakuOn = settingsProvider.getAppPreference().isDanmakuSwitchOn();
        layerViews.danmakuButton.setSelected(isDanmakuOn);
        layerViews.danmakuButton.setOnClickListener(clickListener);

        layerViews.seekBar.setMax(SEEK_BAR_MAX);
        // Posted rather than run directly, so the preview is added on a later handler turn and not
        // during construction.
        handler.post(attachPreviewTask);
        // The touch listener only moves the preview during a VOD drag. It always returns false, so
        // the seek bar still handles the touch.
        layerViews.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isVod || !isSeeking) {
                    return false;
                }
                updatePreviewPosition(event);
                return false;
            }
        });
        layerViews.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made by code, such as setProgress from updateProgress, and every
                // change while not interactive.
                if (!fromUser || !interactive) {
                    return;
                }
                long duration = playbackControl.getDuration();
                // Multiplying before dividing keeps precision in long arithmetic. For example,
                // duration 600000 ms at progress 250 gives 150000 ms.
                long position = duration * progress / SEEK_BAR_MAX;
                // VOD only updates the preview image and time text and leaves the real seek for
                // onStopTrackingTouch. Other types seek on every change.
                if (isVod) {
                    thumbPresenter.loadThumbnail(progress, thumbProgressCallback);
                    // The preview bitmap is looked up by position in whole seconds; for example,
                    // 150000 ms gives index 150.
                    Bitmap bitmap = thumbPresenter.getThumbnail((int) (position / 1000));
                    previewView.setImageBitmap(bitmap);
                    String timeString = DateTimeHelper.formatDuration(position, true);
                    previewView.setText(timeString);
                } else {
                    playbackControl.seekTo(position);
                    if (layerViews.positionText != null) {
                        layerViews.positionText.setText(DateTimeHelper.formatDuration(position, true));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!interactive) {
                    return;
                }
                // isSeeking must be set before hideControls. That way setSideButtonsVisible keeps
                // the bottom bar with the seek bar visible and hides only the sound and
                // full-screen buttons.
                isSeeking = true;
                if (isVod) {
                    hideControls();
                } else {
                    // showControls(false) cancels any pending hide and schedules a progress tick.
                    // Cancelling that tick right after stops the loop from moving the thumb under
                    // the user's finger.
                    showControls(false);
                    cancelMessage(MSG_UPDATE_PROGRESS);
                }
                // Play time up to the seek point is flushed before the SEEK event is sent.
                reportPlayTime(true);
                dispatchEvent(PlayerEventCodes.PlayerEvent.SEEK, null);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!interactive) {
                    return;
                }
                // Clearing isSeeking before showControls lets the hide timer start again and
                // restores the side buttons.
                isSeeking = false;
                updatePlayButtonSelected();
                showControls(true);
                if (isVod) {
                    // Hides the preview without making it GONE, then seeks once to the final thumb
                    // position.
                    setPreviewVisibility(false, View.INVISIBLE);
                    long duration = playbackControl.getDuration();
                    long position = duration * seekBar.getProgress() / SEEK_BAR_MAX;
                    playbackControl.seekTo(position);
                    if (layerViews.positionText != null) {
                        layerViews.positionText.setText(DateTimeHelper.formatDuration(position, true));
                    }
                } else {
                    // Restarts the progress loop, which was cancelled when the drag began.
                    scheduleMessage(MSG_UPDATE_PROGRESS, 0);
                }
            }
        });
        layerViews.errorText.setVisibility(View.INVISIBLE);
        setupPlayerOverlay(context);
        showControls(true);
    }

    /**
     * Player state reaches playerListener only after this call, and release removes that listener
     * again.
     */
    public void bindEventRegistry(VideoSelectionListener events) {
        controllerEvents = events;
        controllerEvents.addListener(playerListener);
    }

    /**
     * hasPrevious and hasNext are read again after the flag changes. The tags and visibility are
     * refreshed together, and a button shows only while the controls are visible.
     */
    public void setTagSearching(boolean tagSearching) {
        videoInfo.setTagSearching(tagSearching);
        if (videoInfo.hasPrevious()) {
            layerViews.previousButton.setTag(true);
            layerViews.previousButton.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            layerViews.previousButton.setTag(null);
            layerViews.previousButton.setVisibility(View.INVISIBLE);
        }

        if (videoInfo.hasNext()) {
            layerViews.nextButton.setTag(true);
            layerViews.nextButton.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            layerViews.nextButton.setTag(null);
            layerViews.nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the level that updatePlayButton last set on the status image, so its drawable must be
     * a LevelListDrawable. A PREVIEW or FINISH level, or a selected video, hides play and both
     * navigation buttons.
     */
    private void updateControlVisibility(boolean visible) {
        int mode = ((LevelListDrawable) layerViews.statusImage.getDrawable()).getLevel();
        if (mode == VideoPlayerView.PlaybackMode.PREVIEW.ordinal() || mode == VideoPlayerView.PlaybackMode.FINISH.ordinal() || videoInfo.isSelected()) {
            layerViews.playButton.setVisibility(View.GONE);
            layerViews.previousButton.setVisibility(View.INVISIBLE);
            layerViews.nextButton.setVisibility(View.INVISIBLE);
        } else {

            // The play button disappears only when hiding while playing. A paused video keeps it
            // on screen, and its selected state marks not playing.
            layerViews.playButton.setVisibility((!visible && isPlaying()) ? View.INVISIBLE : View.VISIBLE);
            layerViews.previousButton.setVisibility((visible && layerViews.previousButton.getTag() != null) ? View.VISIBLE : View.INVISIBLE);
            layerViews.nextButton.setVisibility((visible && layerViews.nextButton.getTag() != null) ? View.VISIBLE : View.INVISIBLE);

            layerViews.playButton.setSelected(!isPlaying());
        }
    }

    /**
     * A non-null listener replaces the play button's click listener for good. thumbPending makes
     * the next togglePlayback only start playback.
     */
    public void showThumbAction(boolean show, View.OnClickListener clickListener) {
        updateControlVisibility(true);
        if (show) {
            layerViews.playButton.setSelected(true);
            if (clickListener != null) {
                layerViews.playButton.setOnClickListener(clickListener);
            }
        }
        thumbPending = show;
    }

    public void enableSeekBar() {
        interactive = true;
        updateThumbAlpha();
    }

    public void disableSeekBar() {
        interactive = false;
        updateThumbAlpha();
    }

    public void setBookmarked(boolean isBookmarked) {
        layerViews.bookmarkButton.setSelected(isBookmarked);
    }

    /**
     * The preview sits above the bottom bar by the margin dimension, and it is centred on the seek
     * thumb but clamped to the layout. For example, with width 710, a thumb centre at 200 gives x
     * 0; at 1800 in a 1920 layout it gives 1210; at 1000 it gives 645.
     */
    private void updatePreviewPosition(MotionEvent event) {
        ViewGroup videoLayout = (ViewGroup) layerViews.rootView;
        View barContainer = layerViews.bottomBar;
        SeekBar seekBar = layerViews.seekBar;
        if (videoLayout == null || barContainer == null) {
            return;
        }
        float margin = videoLayout.getContext().getResources().getDimension(R.dimen.video_preview_margin_bottom);
        float y = videoLayout.getMeasuredHeight() - barContainer.getMeasuredHeight() - previewHeight - margin;
        previewView.setY(y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (previewView != null && previewView.getVisibility() != View.GONE) {
                    float middle = previewWidth / 2;
                    int[] location = new int[2];
                    seekBar.getLocationOnScreen(location);
                    Rect rect = seekBar.getThumb().getBounds();
                    float progress = rect.left + (rect.right - rect.left) / 2 + location[0];
                    float start = progress - middle;
                    float x;
                    if (start <= 0) {
                        x = 0;
                    } else if (progress + middle >= videoLayout.getMeasuredWidth()) {
                        x = videoLayout.getMeasuredWidth() - previewWidth;
                    } else {
                        x = start;
                    }
                    previewView.setX(x);
                    setPreviewVisibility(false, View.VISIBLE);
                }
                break;
            // Any other action, such as lifting the finger or a cancel, hides the preview but
            // leaves it INVISIBLE rather than GONE.
            default:
                setPreviewVisibility(false, View.INVISIBLE);
                break;
        }
    }

    /**
     * Picks the landscape or portrait dimensions. The bars get width -1, which is
     * ViewGroup.LayoutParams.MATCH_PARENT. The full-screen button is selected when not in full
     * screen.
     */
    private void applyControlSizes(boolean fullScreen) {
        Context ctx = ViewUtils.getContext(layerViews.rootView);
        int barSize;
        int iconButtonSize;
        int buttonSize;
        if (fullScreen) {
            barSize = ctx.getResources().getDimensionPixelSize(R.dimen.video_controller_top_bottom_bar_height_land);
            iconButtonSize = ctx.getResources().getDimensionPixelSize(R.dimen.video_controller_center_button_size_land);
            buttonSize = ctx.getResources().getDimensionPixelSize(R.dimen.video_controller_button_size_land);
        } else {
            barSize = ctx.getResources().getDimensionPixelSize(R.dimen.video_controller_top_bottom_bar_height);
            iconButtonSize = ctx.getResources().getDimensionPixelSize(R.dimen.video_controller_center_button_size);
            buttonSize = ctx.getResources().getDimensionPixelSize(R.dimen.video_controller_button_size);
        }
        setViewSize(layerViews.topBar, barSize, -1);
        setViewSize(layerViews.bottomBar, barSize, -1);
        setViewSize(layerViews.previousButton, iconButtonSize, iconButtonSize);
        setViewSize(layerViews.playButton, iconButtonSize, iconButtonSize);
        setViewSize(layerViews.nextButton, iconButtonSize, iconButtonSize);
        setViewSize(layerViews.shareButton, buttonSize, buttonSize);
        setViewSize(layerViews.bookmarkButton, buttonSize, buttonSize);
        setViewSize(layerViews.soundButton, buttonSize, buttonSize);
        setViewSize(layerViews.danmakuButton, buttonSize, buttonSize);
        setViewSize(layerViews.fullScreenButton, buttonSize, buttonSize);
        layerViews.fullScreenButton.setSelected(!fullScreen);
        // Danmaku appears only in full screen for a logged-in panel user. Leaving full screen
        // turns it off in the panel but keeps the button's selection, so the user's choice is
        // restored next time.
        if (fullScreen) {
            boolean loggedIn = false;
            if (playerSettings != null) {
                loggedIn = playerSettings.isLoggedIn();
            }
            layerViews.danmakuButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
            syncDanmakuState(layerViews.danmakuButton.isSelected(), false);
        } else {
            layerViews.danmakuButton.setVisibility(View.GONE);
            syncDanmakuState(false, false);
        }
    }

    /**
     * Changes the existing layout params directly, without setLayoutParams or requestLayout, so
     * new sizes show at the next layout pass. A null view is skipped.
     */
    private void setViewSize(View view, int height, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = height;
        p.width = width;
    }

    /**
     * Nothing happens without a settings panel. The button follows the value only when
     * updateButton is true and applyFlag returns true.
     */
    private void syncDanmakuState(boolean value, boolean updateButton) {
        if (playerSettings != null) {
            if (playerSettings.applyFlag(value) && updateButton) {
                layerViews.danmakuButton.setSelected(value);
            }
        }
    }

    /**
     * The listener is told first in every case. A selected video hides the whole layer; otherwise
     * the root stays visible, and the top bar and side buttons are hidden while the status image
     * is updated.
     */
    public void hideControls() {
        if (controllerListener != null) {
            controllerListener.setControlsState(View.INVISIBLE);
        }

        if (videoInfo.isSelected()) {
            layerViews.rootView.setVisibility(View.INVISIBLE);
        } else {
            layerViews.rootView.setVisibility(View.VISIBLE);
            layerViews.topBar.setVisibility(View.INVISIBLE);
            setSideButtonsVisible(false);
            updateControlVisibility(false);

            controlsVisible = false;
            updatePlayButton();
        }

    }

    /**
     * For a video that is not selected, this restarts the progress loop at once. It sets the
     * auto-hide timer only when force is true, playing and not seeking, and otherwise cancels any
     * pending hide so the controls stay.
     */
    public void showControls(boolean force) {
        if (controllerListener != null) {
            controllerListener.setControlsState(View.VISIBLE);
        }
        if (videoInfo.isSelected()) {
            layerViews.rootView.setVisibility(View.INVISIBLE);
        } else {
            scheduleMessage(MSG_UPDATE_PROGRESS, 0);
            layerViews.rootView.setVisibility(View.VISIBLE);
            layerViews.topBar.setVisibility(View.VISIBLE);
            setSideButtonsVisible(true);

            updateControlVisibility(true);
            if (force && isPlaying && !isSeeking) {
                scheduleMessage(MSG_HIDE_CONTROLS, CONTROLLER_TIMEOUT);
            } else {
                cancelMessage(MSG_HIDE_CONTROLS);
            }

            controlsVisible = true;
            updatePlayButton();
        }
    }

    /**
     * Hiding during a VOD drag keeps the bottom bar and seek bar and hides only the sound and
     * full-screen buttons. Any other hide removes the whole bottom bar.
     */
    private void setSideButtonsVisible(boolean visible) {
        if (visible) {
            layerViews.soundButton.setVisibility(View.VISIBLE);
            updateFullScreenLayout();
            layerViews.bottomBar.setVisibility(View.VISIBLE);
        } else if (isVod && isSeeking) {
            layerViews.soundButton.setVisibility(View.INVISIBLE);
            updateFullScreenLayout();
        } else {
            layerViews.bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removing before sending keeps at most one message per id pending, so the new delay replaces
     * the old one.
     */
    private void scheduleMessage(int msgID, long delayMs) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(msgID);
        handler.sendEmptyMessageDelayed(msgID, delayMs);
    }

    private void cancelMessage(int msgID) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(msgID);
    }

    public void hideTopBar() {
        layerViews.topBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs both a provider and a control listener. Entering passes the detector's rotation, or 0
     * without a detector; leaving always requests portrait.
     */
    public void setFullScreen(boolean fullScreen) {
        if (videoProvider == null || controlListener == null) {
            return;
        }
        if (fullScreen) {
            OrientationDetector detector = videoProvider.getOrientationDetector();
            int rot = 0;
            if (detector != null) {
                rot = detector.getRotation();
            }
            controlListener.enterFullScreen(rot);
        } else {
            controlListener.exitFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        applyControlSizes(fullScreen);
    }

    /**
     * A pending thumbnail action wins over the requested state. After the video ended, play
     * rewinds to 0 without a PLAY event. Pausing sends PAUSE. The play button then follows the
     * module's real state.
     */
    private void togglePlayback(boolean toPlay) {
        if (thumbPending) {
            playbackControl.startPlayback();
            thumbPending = false;
        } else if (toPlay) {
            if (hasEnded) {
                playbackControl.seekTo(0);
                playbackControl.startPlayback();
                hasEnded = false;
            } else {
                playbackControl.startPlayback();
                dispatchEvent(PlayerEventCodes.PlayerEvent.PLAY, null);
            }
        } else {
            playbackControl.pausePlayer();
            dispatchEvent(PlayerEventCodes.PlayerEvent.PAUSE, null);
        }
        updatePlayButtonSelected();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    private void togglePlaybackFromCenter() {
        // The new state is the opposite of isPlaying(). It is stored before togglePlayback
        // and showControls so the auto-hide check sees it.
        isPlaying = !playbackControl.isPlaying();
        togglePlayback(isPlaying);
        showControls(true);
    }

    /**
     * Codes 1 and 200 become 9 when the video has a description. Code 9 shows that description,
     * and 0 clears the message. Any other code shows the default string unless the mode is PREVIEW
     * or FINISH. For example, 200 with a description shows the description, and 200 without one
     * shows the default string.
     */
    public void setErrorState(int errorCode) {
        if ((errorCode == 1 || errorCode == 200)
                && !TextUtils.isEmpty(videoInfo.getDescription())) {
            Logger.logDebug(TAG, "[setErrorState] ", errorCode, " -> ", 9, ", ", videoInfo.getDescription());
            errorCode = 9;
        }

        String message;

        switch (errorCode) {
            case 9:
                // the video's own error message
                message = videoInfo.getDescription();
                break;
            case 0:
                message = null;
                break;
            default:
                VideoPlayerView.PlaybackMode mode = videoInfo.getPlaybackStatus();
                if (mode == VideoPlayerView.PlaybackMode.PREVIEW || mode == VideoPlayerView.PlaybackMode.FINISH) {
                    message = null;
                } else {
                    message = ProviderRegistry.INSTANCE.getStringRes().getString(R.string.dlg_msg_live_video_fail_error_default);
                }
                break;
        }
        showErrorMessage(message);
    }

    /**
     * A message gives the layer a status background color. Null clears both the text and the
     * background.
     */
    private void showErrorMessage(String description) {
        if (description != null) {
            layerViews.errorText.setVisibility(View.VISIBLE);
            layerViews.errorText.setText(description);
            layerViews.rootView.setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(layerViews.rootView.getContext(), R.color.player_status_background));
        } else {
            layerViews.errorText.setVisibility(View.INVISIBLE);
            layerViews.rootView.setBackground(null);
        }
    }

    /**
     * mutate gives this seek bar its own thumb drawable state, so the alpha change does not reach
     * other views that share the drawable.
     */
    private void updateThumbAlpha() {
        if (layerViews.seekBar != null) {
            if (interactive) {
                layerViews.seekBar.getThumb().mutate().setAlpha(255);
            } else {
                layerViews.seekBar.getThumb().mutate().setAlpha(0);
            }
        }
    }

    /**
     * Asks the playback module rather than the isPlaying field. A selected play button marks not
     * playing.
     */
    private void updatePlayButtonSelected() {
        if (playbackControl.isPlaying()) {
            layerViews.playButton.setSelected(false);
        } else {
            layerViews.playButton.setSelected(true);
        }
    }

    /**
     * For example, position 30000 and duration 120000 give 0.25 and seek position 250. The
     * buffered percentage of 0 to 100 is scaled by 10 to fit the 1000-step bar. With no duration,
     * or no seek bar, the result is 0.
     */
    private float updateProgress() {
        long position = playbackControl.getCurrentPosition();
        long duration = playbackControl.getDuration();
        float progress = 0;
        if (layerViews.seekBar != null) {
            if (duration > 0) {
                progress = position / (float) duration;
                int pos = (int) (progress * SEEK_BAR_MAX);
                // During a VOD drag the thumb is not moved, so the user's chosen position stays
                // under the finger.
                if (!isVod || !isSeeking) {
                    layerViews.seekBar.setProgress(pos);
                }
                layerViews.progressContainer.setVisibility(View.VISIBLE);
            } else {
                layerViews.progressContainer.setVisibility(View.INVISIBLE);
            }
            int percent = playbackControl.getBufferedPercentage();
            layerViews.seekBar.setSecondaryProgress(percent * 10);
        }

        if (layerViews.positionText != null) {
            layerViews.positionText.setText(DateTimeHelper.formatDuration(position, true));
        }
        if (layerViews.durationText != null) {
            layerViews.durationText.setText(DateTimeHelper.formatDuration(duration, true));
        }
        return progress;
    }

    /**
     * Removes the cast, player and orientation listeners and recycles thumbnails. It then drops
     * all handler messages and the handler itself, so later schedule and cancel calls do nothing.
     */
    public void release() {
        if (castContext != null) {
            castContext.removeCastStateListener(castCallback);
        }
        thumbPresenter.recycle();
        if (controllerEvents != null) {
            controllerEvents.removeListener(playerListener);
            controllerEvents = null;
        }
        if (videoProvider != null) {
            OrientationDetector detector = videoProvider.getOrientationDetector();
            if (detector != null) {
                detector.removeListener(VideoLayerController.this);
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(attachPreviewTask);
            handler = null;
        }
    }

    /**
     * Does nothing until bindEventDispatcher has run; action carries an optional number, such as a
     * percentage or seconds.
     */
    private void dispatchEvent(PlayerEventCodes.PlayerEvent event, Long action) {
        if (eventDispatcher != null) {
            eventDispatcher.sendEvent(event, action);
        }
    }

    private void dispatchProgressEvent(PlayerEventCodes.PlayerEvent event, float progress) {
        if (eventDispatcher != null) {
            eventDispatcher.sendGaCustomEvent(event, progress, null);
        }
    }

    /**
     * Counts whole seconds since lastPlayTime. A forced call sends any non-zero count; otherwise
     * at least 15 seconds must have passed. For example, 7900 ms sends 7 only when forced, and the
     * 900 ms remainder is not carried into the next window.
     */
    private void reportPlayTime(boolean force) {
        if (lastPlayTime == -1) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        long reportTime = (timeNow - lastPlayTime) / 1000;
        if ((force && reportTime != 0) || reportTime >= 15) {
            dispatchEvent(PlayerEventCodes.PlayerEvent.PLAY_TIME, reportTime);
            lastPlayTime = timeNow;
        }
    }

    /**
     * With show true the given mode is applied even to a GONE preview. With show false only a
     * preview that is not GONE changes, so a failed thumbnail load keeps it hidden.
     */
    private void setPreviewVisibility(boolean show, int hiddenMode) {
        if (previewView != null) {
            if (show || previewView.getVisibility() != View.GONE) {
                previewView.setVisibility(hiddenMode);
            }
        }
    }

    private void setupPlayerOverlay(Context context) {

    }

}
