/*
 * Drives a video player view through a playlist using a small state machine: IDLE, PREPARED, PLAY,
 * PAUSE, STOP and RELEASED. Lifecycle callbacks, user commands and player events never change
 * state directly. They post StateJumper runnables to the supplied Handler, and each runnable walks
 * one edge at a time through nextState and calls the matching performOn* step, which talks to the
 * view. Failures are kept in errorCode; onPlaybackError either restarts up to twice through
 * postRestart or reports the error and stops. The presenter also picks preroll ad URIs, adds and
 * removes bookmarks through Rx calls, loads scrub-preview thumbnails and reports play progress.
 * setHandler must be called first, because every jump is silently dropped while the handler is
 * null.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import io.reactivex.functions.Consumer;

import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.helper.WifiChecker;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.PlayerPvTracker;
import net.lantetix.phone.mvp.contract.ThumbnailCache;
import net.lantetix.phone.mvp.contract.MemberBookmarkSource;
import net.lantetix.phone.mvp.repository.VideoThumbnailRepository;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo;
import net.lantetix.phone.mvp.model.PlaybackProgressTracker;
import net.lantetix.phone.mvp.model.PrerollAdModel;
import net.lantetix.phone.mvp.model.PrerollController;
import net.lantetix.phone.mvp.model.ProgressTracker;
import net.lantetix.phone.mvp.model.ThumbnailLoader;
import net.lantetix.phone.mvp.model.ThumbnailModel;
import net.lantetix.phone.mvp.model.VideoRecordStore;
import net.lantetix.phone.mvp.model.api.ApiException;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.VideoPlayerPresenter;
import net.lantetix.phone.mvp.presenter.VideoPlayerView.PlaybackMode;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.VideoPlayerView;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.VideoSources;

/**
 * Bookmark results arrive on the Android main thread through observeOn. State transitions run on
 * whatever looper the supplied Handler belongs to.
 */
public class PlaylistPresenter implements VideoPlayerPresenter {
    /**
     * Read once from hashCode() in the constructor and only appended to log lines, so logs from
     * several presenters can be told apart.
     */
    private int instanceHash;
    private VideoPlayerView view;
    private static final String logTag = "b";

    /**
     * Builds every collaborator from the injected API, config and loaders, then registers a
     * play-state listener on the view.
     */
    public PlaylistPresenter(VideoPlayerView view, IEtRetrofitApi api, ApiConfigProvider config, IEtPreference provider,
                              IEtStringRes stringProvider, final PrerollController prerollController, ImageLoader imageLoader,
                              MemberBookmarkSource bookmarkRepository) {
        this.view = view;
        memberProvider = provider;
        this.stringProvider = stringProvider;
        this.bookmarkRepository = bookmarkRepository;
        requestManager = new CompositeCall();
        disposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), null);

        // This resolver is handed only to the thumbnail repository below.
        BobutingApi thumbResolver = new BobutingApi(logTag, api, config);
        progressTracker = new PlaybackProgressTracker(logTag, new HitApiClient(logTag, api, config));
        // ads
        videoRecordStore = new PrerollAdModel(logTag, prerollController);
        thumbnailCache = new VideoThumbnailRepository(logTag, imageLoader, new ThumbnailModel(logTag, imageLoader), thumbResolver);

        // Of all player events, only VIDEO_PLAYING is forwarded, and it makes the progress tracker
        // report the playing video's id and type.
        view.setPlayStateListener(new PlayerPvTracker.PlayStateListener() {
            @Override
            public void onPlayerEvent(PlayerEventCodes.PlayerEvent stateCode, short videoType, long videoId) {
                if (stateCode == PlayerEventCodes.PlayerEvent.VIDEO_PLAYING) {
                    progressTracker.reportState(logTag, videoId, videoType);
                }
            }
        });

        instanceHash = hashCode();
    }

    /**
     * The video last applied by applyPlayUrl. It is replaced only when the id differs, which also
     * clears reported, so removeRecord runs once per new video.
     */
    private VideoBean currentVideo;
    /**
     * Written only by changeState, so the view hears about every transition.
     */
    private int playerState = PlayerStates.IDLE;

    /**
     * The numeric order matters: nextState compares targets with '>', so for example target > PLAY
     * means STOP or RELEASED.
     */
    private static class PlayerStates {
        public static final int IDLE = 0, PREPARED = 1, PLAY = 2, PAUSE = 3, STOP = 4, RELEASED = 5;
    }

    /**
     * The list is stored as given. Positions outside it are allowed, and getVideo then returns
     * null.
     */
    private List<VideoBean> playlist;
    private int position = 0;
    /**
     * Counts automatic restarts for the current error. onPlaybackError stops retrying at 2. It is
     * reset by a successful ready state, by a prepare that is not part of a retry, and by user
     * commands.
     */
    private int retryCount = 0;
    /**
     * Whether videoRecordStore.removeRecord has already run for currentVideo.
     */
    private boolean reported;
    /**
     * Position at the last ready state that was not an ad. An ended event advances the list only
     * when this equals position, so an ended event from an older item does nothing.
     */
    private int lastPlayedPosition = 0;
    // 1: idle, 2: buffering, 3: ready, 4: ended
    private int playbackState = 1;
    /**
     * The same callback instance is given to view.loadAd and view.destroyAdsLoader. onPlay and
     * onResume hide the controls and show the ad decoration; the other callbacks only log.
     */
    private VideoAdPlayer.VideoAdPlayerCallback adPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            Logger.logDebug(logTag, "[Ad onPlay]");
            view.setControlsVisible(false);
            view.showAdDecor(true);
        }

        @Override
        public void onVolumeChanged(int i) {
            Logger.logDebug(logTag, "[Ad onVolumeChanged]");
        }

        @Override
        public void onPause() {
            Logger.logDebug(logTag, "[Ad onPause]");
        }

        @Override
        public void onResume() {
            Logger.logDebug(logTag, "[Ad onResume]");
            view.setControlsVisible(false);
            view.showAdDecor(true);
        }

        @Override
        public void onEnded() {
            Logger.logDebug(logTag, "[Ad onEnded]");
        }

        @Override
        public void onError() {
            Logger.logDebug(logTag, "[Ad onError]");
        }
    };

    @Override
    public void setVideoList(List<VideoBean> medias, int startIndex) {
        // Compares the video that was selected before with the one selected in the new list, then
        // picks one transition. For example, with 3 old items playing index 1 and a new list whose
        // startIndex item differs, the result is restart: PLAY with restart walks
        // PLAY→PAUSE→STOP→PREPARED→PLAY.
        int oldCount = getCount();
        // current is looked up with the old position in the old list, so this must happen before
        // playlist is replaced.
        VideoBean current = getVideo(position), first = null, selected = null;
        int newCount = 0;
        if (medias != null) {
            newCount = medias.size();
            if (newCount > 0) {
                first = medias.get(0);
            }
            // selected stays null when startIndex is at or past the end of the new list, so the
            // comparison below treats it as a different video.
            if (newCount > startIndex) {
                selected = medias.get(startIndex);
            }
        }
        playlist = medias;

        boolean reprepare = false, first_enter = false, restart = false, keepPause = false, stop = false;

        if (oldCount == 0) {
            if (newCount > 0) {
                first_enter = true;
            }
        } else if (newCount == 0) {
            stop = true;
        } else if ((current == null || !current.equals(selected)) && first == null) {
            stop = true;
        } else if ((current == null || !current.equals(selected)) && first != null) {
            // When the selection changes, what happens depends on the current state. Stopped or
            // paused stays paused after reloading, playing restarts, prepared re-prepares, and
            // IDLE or RELEASED is left alone.
            switch (playerState) {
                case PlayerStates.STOP:// stop state includes complete
                case PlayerStates.PAUSE: {
                    keepPause = true;
                    break;
                }
                case PlayerStates.PLAY: {
                    restart = true;
                    break;
                }
                case PlayerStates.PREPARED: {
                    reprepare = true;
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (retrying) {
            restart = true;
        }

        if (first_enter) {
            Logger.logDebug(logTag, "[setPlaylist] count: ", oldCount, " -> ", newCount, ", pos: ", startIndex, ", first enter ", instanceHash);
            setCurrentPosition(startIndex, false);
            // From IDLE, a non-restart PLAY jump walks IDLE→PREPARED→PLAY.
            jumpToState(PlayerStates.PLAY, false);
        } else if (reprepare) {
            Logger.logDebug(logTag, "[setPlaylist] count: ", oldCount, " -> ", newCount, ", start pos: ", position, " -> ", startIndex, ", reprepare player ", instanceHash);
            setCurrentPosition(startIndex, false);
            // From PREPARED with restart, nextState goes PREPARED→STOP→PREPARED, which loads the
            // new position.
            jumpToState(PlayerStates.PREPARED, true);
        } else if (restart) {
            Logger.logDebug(logTag, "[setPlaylist] count: ", oldCount, " -> ", newCount, ", start pos: ", position, " -> ", startIndex, ", restart player ", instanceHash);
            setCurrentPosition(startIndex, false);
            jumpToState(PlayerStates.PLAY, true);
        } else if (keepPause) {
            Logger.logDebug(logTag, "[setPlaylist] count: ", oldCount, " -> ", newCount, ", start pos: ", position, " -> ", startIndex, ", keep pause after restart ", instanceHash);
            setCurrentPosition(startIndex, false);
            // From PAUSE, a restart goes PAUSE→STOP→PREPARED and then stops at PAUSE. From STOP it
            // goes STOP→PREPARED→PAUSE.
            jumpToState(PlayerStates.PAUSE, true);
        } else if (stop) {
            Logger.logDebug(logTag, "[setPlaylist] count: ", oldCount, " -> ", newCount, ", start pos: ", position, " -> ", startIndex, ", stopping player ", instanceHash);
            setCurrentPosition(startIndex, false);
            // The position is still updated, even for an empty list, and getVideo then returns
            // null for it.
            jumpToState(PlayerStates.STOP, false);
        } else {
            Logger.logDebug(logTag, "[setPlaylist] count: ", oldCount, " -> ", newCount, ", start pos: ", position, " -> ", startIndex, ", focus no change ", instanceHash);
        }

        // The previous and next buttons are refreshed on every call, including when nothing
        // changed.
        view.setPreviousNextAvailable(hasPrevious(), hasNext());
        view.updatePlayButtons();
    }

    /**
     * The argument is used as a playlist index. notify=true makes onStartPositionChanged restart
     * playback at that index.
     */
    @Override
    public void setStartPosition(int progress) {
        setCurrentPosition(progress, true);
    }

    /**
     * Callers inside the state machine and setVideoList pass notify=false, so that changing the
     * position does not post another jump.
     */
    private void setCurrentPosition(int newPosition, boolean notify) {
        int oldPosition = position;
        position = newPosition;
        if (notify) {
            onStartPositionChanged(oldPosition, newPosition);
        }
    }

    private boolean userRequested;
    private EtCompositeDisposable disposables;

    private void setUserRequested(boolean userRequested) {
        this.userRequested = userRequested;
    }

    /**
     * Ignored while IDLE, because setVideoList's first-entry path starts playback, and also
     * ignored with no list. Otherwise it posts a PLAY restart at the new position.
     */
    private void onStartPositionChanged(int oldPosition, int newPosition) {
        if (playerState == PlayerStates.IDLE) {
            return;
        }
        if (playlist == null) {
            return;
        }
        int size = playlist.size();
        if (size == 0) {
            return;
        }
        if (oldPosition < 0 && oldPosition >= playlist.size()) {
            return;
        }
        Logger.logDebug(logTag, "[onStartPositionChanged] count: ", size, ", position: ", oldPosition, " -> ", newPosition, ", pos: ", position, ", ", instanceHash);

        jumpToState(PlayerStates.PLAY, true);
        view.setPreviousNextAvailable(hasPrevious(), hasNext());
        view.updatePlayButtons();
    }

    @Override
    public void setTelephonyManager(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void setWifiManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    public void setHandler(Handler handler) {
        // Every state change, retry and thumbnail step is posted to this handler. performOnDestroy
        // sets it back to null.
        this.handler = handler;
    }

    /**
     * bookmarkDisposable tracks the query for the current bookmark state; collectDisposable tracks
     * a pending add or remove.
     */
    private io.reactivex.disposables.Disposable bookmarkDisposable;
    private io.reactivex.disposables.Disposable collectDisposable;
    /**
     * Non-null means the current video is bookmarked. Its favorite id is what removeBookmark
     * deletes.
     */
    private MemberXBookmarkVideoBean bookmarkBean;
    /**
     * Used only by onDestroy, to cancel all outstanding calls.
     */
    private CompositeCall requestManager;

    /**
     * Run on every stop. It drops the pending query and the local bean, but unlike setBookmarkBean
     * it does not update the view's bookmark button.
     */
    private void clearBookmark() {
        disposables.remove(bookmarkDisposable);
        bookmarkBean = null;
    }

    /**
     * Replaces any pending add or remove and shows a loading dialog. The request runs on the io
     * scheduler and the result comes back on the main thread. On success the returned bean is
     * stored and a toast is shown; on failure code 4109 goes to handleBookmarkError.
     */
    private void addBookmark() {
        VideoBean video = getVideo(position);
        if (video == null) {
            return;
        }

        disposables.remove(collectDisposable);
        view.showLoadingDialog(true);
        long addTime = DateTimeHelper.nowMillis();
        collectDisposable = bookmarkRepository.addVideoBookmark(video, addTime).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBookmarkVideoBean>() {
                    @Override
                    public void accept(MemberXBookmarkVideoBean videoMark) throws Exception {
                        view.showLoadingDialog(false);
                        setBookmarkBean(videoMark);
                        view.showToast(stringProvider.getString(R.string.collected));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showLoadingDialog(false);
                        handleBookmarkError(4109, throwable);
                    }
                });
        // Registered so that onDestroy, or the next add or remove, can cancel it.
        disposables.add(collectDisposable);
    }

    /**
     * Does nothing when no bookmark is known. Otherwise it deletes by the app's campaign channel
     * and the stored favorite id, and on failure passes code 4110.
     */
    private void removeBookmark() {
        if (bookmarkBean == null) {
            return;
        }

        disposables.remove(collectDisposable);
        view.showLoadingDialog(true);

        String channel = EtAppController.INSTANCE.getBookmarkVideoCampaign();
        collectDisposable = bookmarkRepository.deleteBookmark(channel, bookmarkBean.getFavoriteId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBaseRespVo>() {
                    @Override
                    public void accept(MemberXBaseRespVo respVo) throws Exception {
                        view.showLoadingDialog(false);
                        setBookmarkBean(null);
                        view.showToast(stringProvider.getString(R.string.cancelled_collection));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showLoadingDialog(false);
                        handleBookmarkError(4110, throwable);
                    }
                });
        disposables.add(collectDisposable);
    }

    private void setBookmarkBean(MemberXBookmarkVideoBean bookmarkBean) {
        this.bookmarkBean = bookmarkBean;
        // The view's bookmark button follows whether a bookmark exists.
        view.showBookmarkState(this.bookmarkBean != null);
    }

    /**
     * An ApiError makes the view ask for login, passing along the request's code. Any other
     * failure shows the throwable's message in a dialog.
     */
    private void handleBookmarkError(int code, Throwable error) {
        if (error instanceof ApiException.ApiError) {
            view.requestLogin(code);
        } else {
            view.showErrorDialog(error.getMessage());
        }
    }

    /**
     * Both flags are read later by isNetworkAllowed.
     */
    @Override
    public void setLiveMode(boolean allowMobile, boolean wifiOnly) {
        this.allowMobile = allowMobile;
        this.wifiOnly = wifiOnly;
    }

    /**
     * prepareSkipped makes canAutoPlay false until the next prepare or play() clears it.
     */
    @Override
    public void pauseForAdultGate() {
        prepareSkipped = true;
    }

    /**
     * The flag decides in updateAdUri whether the current ad URI is reused or a fresh one is built
     * from the video's key.
     */
    @Override
    public void setPrerollAd(boolean fullscreen) {
        videoRecordStore.setAutoPlay(fullscreen);
    }

    @Override
    public void restartVideo() {
        // Re-sends the current index with notify, which posts a PLAY restart at the same position.
        setStartPosition(position);
    }

    @Override
    public void onStart() {
        // From IDLE, nextState drops the restart flag, giving IDLE→PREPARED. From PAUSE the
        // restart goes through STOP before preparing again.
        jumpToState(PlayerStates.PREPARED, true);
    }

    @Override
    public void onResume() {
        jumpToState(PlayerStates.PLAY, false);
    }

    @Override
    public void onPause() {
        jumpToState(PlayerStates.PAUSE, false);
    }

    /**
     * Removing every pending callback and message also throws away any queued StateJumper before
     * STOP is posted.
     */
    @Override
    public void onStop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        jumpToState(PlayerStates.STOP, false);
    }

    /**
     * The RELEASED jump is only posted, but network calls, bookmark subscriptions and thumbnails
     * are released right away. From PLAY the posted jump walks PLAY→PAUSE→STOP→RELEASED.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        jumpToState(PlayerStates.RELEASED, false);

        requestManager.cancelAll();
        disposables.remove(bookmarkDisposable);
        disposables.remove(collectDisposable);
        thumbnailCache.recycle();
    }

    /**
     * A pending retry is consumed here; otherwise the retry count starts over. errorCode 6, set by
     * performOnDestroy, is never cleared here, so a destroyed player is never prepared again. A
     * missing video sets error 1, and the next PLAY step reports it.
     */
    private void performOnPrepare() {
        changeState(PlayerStates.PREPARED);
        if (retrying) {
            retrying = false;
        } else {
            retryCount = 0;
        }
        prepareSkipped = false;
        playStartTime = -1;
        if (errorCode == 6) {
            Logger.logWarn(logTag, "[performOnPrepare] player is destroyed, pos: " + position);
        } else {
            errorCode = 0;
            playbackState = 1;

            VideoBean video = getVideo(position);
            if (video == null) {
                Logger.logWarn(logTag, "[performOnPrepare] no available video, pos: " + position);
                errorCode = 1;
            } else {
                internalPlayerPrepare(position);
                view.onPlayerBound(position, video);
            }
        }
    }

    /**
     * Errors found during prepare are reported only now, when PLAY is entered. In order, the
     * checks are: no video gives 1, outside the playable window gives 5, auto-play allowed starts
     * the player, and anything else falls back to a posted PAUSE.
     */
    private void performOnPlay() {
        changeState(PlayerStates.PLAY);
        if (errorCode != 0) {
            onPlaybackError(errorCode);
        } else {
            VideoBean video = getVideo(position);
            if (video == null) {
                onPlaybackError(1);
            } else if (!isPlayableNow()) {
                onPlaybackError(5);
            } else if (canAutoPlay()) {
                // The loading indicator is shown only for a direct stream. hasUrl is false when
                // only a web URL exists.
                if (hasUrl) {
                    view.showPlayerLoading(true);
                }
                view.startPlayer();
            } else {
                jumpToState(PlayerStates.PAUSE, false);
            }
        }
        view.updatePlayButtons();
    }

    /**
     * resumeAfterError is true when this pause is a step toward another target or part of a
     * restart. The loading indicator and the user's play request then survive, so playback can
     * continue after the restart.
     */
    private void performOnPause() {
        changeState(PlayerStates.PAUSE);
        if (!resumeAfterError) {
            userRequested = false;
            view.showPlayerLoading(false);
        }
        view.pausePlayer();
        view.setControlsVisible(true);
        playStartTime = -1;
    }

    /**
     * Stopping also resets progress tracking, tears down the ad loader and forgets the bookmark
     * state. The userRequested and loading rule is the same as in performOnPause.
     */
    private void performOnStop() {
        changeState(PlayerStates.STOP);
        progressTracker.reset();
        if (!resumeAfterError) {
            userRequested = false;
            view.showPlayerLoading(false);
        }
        view.stopPlayer();
        clearAd();
        playStartTime = -1;
        clearBookmark();
    }

    /**
     * errorCode 6 blocks all later prepares. Clearing the handler makes every later jump, retry or
     * thumbnail step a no-op.
     */
    private void performOnDestroy() {
        changeState(PlayerStates.RELEASED);
        errorCode = 6;
        clearAd();
        view.destroyPlayer();
        telephonyManager = null;
        wifiManager = null;
        handler = null;
    }

    /**
     * With no earlier item, error 10 is reported straight away and nothing else happens.
     */
    @Override
    public void playPrevious() {
        VideoBean video = getVideo(position - 1);
        if (video == null) {
            onPlaybackError(10);
            return;
        }

        view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.PREV_VIDEO, video.getTitle());
        userRequested = true;
        resetPlaybackState();
        view.showPlayerLoading(true);
        // Posts a restarting PLAY jump whose seek target is applied when PREPARED is entered.
        // forceRestart marks the play as user-requested, so network policy does not block it.
        postPrepare(true, position - 1);
    }

    @Override
    public void play() {
        VideoBean video = getVideo(position);
        if (video == null) {
            onPlaybackError(10);
            return;
        }

        // A list-end error (4) still counts as a plain PLAY for the event; any other error is sent
        // as RETRY.
        if (errorCode == 0 || errorCode == 4) {
            view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.PLAY);
        } else {
            view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.RETRY);
        }

        prepareSkipped = false;
        userRequested = true;

        boolean hasError = errorCode != 0;
        // Reloads when there is an error and the video is live or a replay, or when the error is 9
        // or 1. For example, error 5 on a type 0 video does not reload; it is re-prepared through
        // postPrepare(true, position) instead.
        boolean reloadPlaylist = hasError && (isPlayable(video) || errorCode == 9 || errorCode == 1);

        resetPlaybackState();
        view.showAdultGate(video);
        view.showPlayerLoading(true);

        if (reloadPlaylist) {
            Logger.logDebug(logTag, "[userStartVideo] reload playlist");
            // Here the state machine is only moved to STOP, and the view is asked to reload. The
            // later setVideoList call with retrying set performs the restart.
            postRestart();
            view.onPlaylistReload(position, video);
        } else {
            // Without an error this is a non-restart PLAY jump, so from PAUSE it goes straight to
            // PLAY.
            postPrepare(hasError, position);
        }
    }

    @Override
    public void playNext() {
        VideoBean video = getVideo(position + 1);// next of current position, not lastPlayedPosition
        if (video == null) {
            onPlaybackError(10);
            return;
        }

        view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.NEXT_VIDEO, video.getTitle());
        userRequested = true;
        resetPlaybackState();
        view.showPlayerLoading(true);
        postPrepare(true, position + 1);
    }

    /**
     * Skips to the next item. If there is none, error 4 ends the list through onPlaylistEnded.
     */
    @Override
    public void rejectAdultContent() {
        VideoBean video = getVideo(position + 1);// next of current position, not lastPlayedPosition
        if (video == null) {
            onPlaybackError(4);
        } else {
            userRequested = true;
            resetPlaybackState();
            view.showPlayerLoading(true);
            postPrepare(true, position + 1);
        }
    }

    @Override
    public void pause() {
        view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.PAUSE);
        // Clearing the user request means canAutoPlay depends on network policy again.
        userRequested = false;
        jumpToState(PlayerStates.PAUSE, false);
    }

    @Override
    public void share() {
        VideoBean video = getVideo(position);
        if (video != null) {
            // 1: live, 2: replay of a live
            switch (video.getVideoType()) {
                case 1:
                case 2: {
                    view.shareVideo(video, true);
                    break;
                }
                default: {
                    view.shareVideo(video, false);
                    break;
                }
            }
        }
    }

    @Override
    public void updateBookmark(boolean muted) {
        // true adds a bookmark for the current video; false removes the known one.
        if (muted) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // The first argument to the view is always true; only the second one follows the caller.
        view.setFullscreen(true, fullscreen);
        view.setControlsVisible(true);
    }

    /**
     * errorCode 6 is kept, so a user command can never revive a destroyed player.
     */
    private void resetPlaybackState() {
        if (errorCode != 6) {
            errorCode = 0;
        }
        retryCount = 0;
        retrying = false;
    }

    private void reportErrorState() {
        if (errorCode == 4) {
            Logger.logDebug(logTag, "[reportErrorState] list end, count: ", getCount(), ", pos: ", position);
            view.onPlaylistEnded();
        } else {
            if (errorCode == 9) {
                VideoBean video = getVideo(position);
                if (video != null) {
                    view.showTitle(video.getCopyrightMessage());
                }
            } else {
                PlaybackMode videoMode = resolveVideoMode();
                if (videoMode == PlaybackMode.PREVIEW || videoMode == PlaybackMode.FINISH) {
                    view.showTitle((String) null);
                } else {
                    view.showTitle(ProviderRegistry.INSTANCE.getStringRes().getString(R.string.dlg_msg_live_video_fail_error_default));
                }
            }
            view.onPlaybackError(errorCode);
        }
        jumpToState(PlayerStates.STOP, false);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState, boolean isPlayingAd) {
        Logger.logDebug(logTag, "[onPlaybackStateChanged] ", playWhenReady, ", ", playbackState, ", isPlayingAd: ", isPlayingAd);
        // The raw value is kept because resolveVideoMode reads it for live videos.
        this.playbackState = playbackState;
        switch (playbackState) {
            case 2: {
                if (playWhenReady) {
                    view.showPlayerLoading(true);
                }
                break;
            }
            // Ended. For example, with position 2 of 5 and autoplay allowed, jumpToStateAt(PLAY,
            // true, 3) walks PLAY→PAUSE→STOP→PREPARED (position becomes 3)→PLAY. On the last item,
            // error 4 ends the list.
            case 4: {
                if (lastPlayedPosition == position && playWhenReady) {
                    if (hasNext()) {
                        if (canAutoPlay()) {
                            jumpToStateAt(PlayerStates.PLAY, true, position + 1);
                        } else {
                            jumpToState(PlayerStates.PAUSE, false);
                        }
                    } else {
                        onPlaybackError(4);
                    }
                }
                break;
            }
            case 3: {
                updatePlayState(playWhenReady, isPlayingAd);
                break;
            }
            default: {
                break;
            }
        }
    }

    private int errorCode;

    @Override
    public void onPlaybackError(int errorCode) {
        this.errorCode = errorCode;
        view.showAdDecor(false);

        // The play time is flushed before reporting, so time spent playing up to the error is
        // still sent.
        updatePlaybackInfo();
        setProgressPaused(true);
        Logger.logWarn(logTag, "[onPlaybackError] error received: " + errorCode);
        switch (errorCode) {
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
                reportErrorState();
                break;
            default: {
                // retry at most twice before reporting the error
                if (isPlayableNow() && retryCount < 2) {
                    if (!retrying) {
                        ++retryCount;
                        retrying = true;
                        Logger.logWarn(logTag, "[onPlaybackError] try to restart immediately, retry: " + retryCount);
                        postRestart();
                        view.onPlaylistReload(position, getVideo(position));
                    }
                } else {
                    reportErrorState();
                }
                break;
            }
        }
    }

    private boolean retrying;

    /**
     * Acts only while a retry is pending. Setting retryCount to 2 makes onPlaybackError report the
     * error instead of retrying again. The user request and loading indicator are then cleared.
     */
    @Override
    public void reload() {
        if (!retrying) {
            return;
        }
        retryCount = 2;
        onPlaybackError(errorCode);
        resumeAfterError = false;
        userRequested = false;
        view.showPlayerLoading(false);
    }

    @Override
    public void onRepeatModeChanged(int reason) {
        Logger.logDebug(logTag, "[onPositionDiscontinuity] reason: ", reason);
        // Reason 3 is treated as the player being ready and playing content rather than an ad.
        if (reason == 3) {
            playbackState = 3;
            updatePlayState(true, false);
        }
    }

    /**
     * The first time playback is intended for currentVideo, its record is removed from
     * videoRecordStore. For content only, it records lastPlayedPosition, resets retries, restores
     * controls, clears the title and starts the play-time clock.
     */
    private void updatePlayState(boolean playWhenReady, boolean isPlayingAd) {
        view.showPlayerLoading(false);

        if (playWhenReady && !reported) {
            videoRecordStore.removeRecord(currentVideo);
            reported = true;
        }

        if (!isPlayingAd) {
            lastPlayedPosition = position;
            retryCount = 0;
            view.setControlsVisible(true);
            view.showAdDecor(false);
            view.showTitle((String) null);
            updatePlaybackInfo();
            if (playWhenReady) {
                view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.VIDEO_PLAYING);
                playStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * getPercent returns a milestone or null. 0 sends START_PLAY, 100 sends COMPLETE_PLAY with
     * 1.0, and any other value is sent as progress.
     */
    @Override
    public void trackProgress(float percent, float seconds) {
        if (currentVideo == null) {
            return;
        }

        progressTracker.reportProgress(logTag, currentVideo.getId(), percent, seconds);

        Long eventCode = progressTracker.getPercent(percent, seconds);
        if (eventCode != null) {
            if (eventCode == 0) {
                view.sendPlayerEvent(PlayerEventCodes.PlayerEvent.START_PLAY);
            } else if (eventCode == 100) {
                view.sendGaProgressEvent(currentVideo, PlayerEventCodes.PlayerEvent.COMPLETE_PLAY, 1.0F);
            } else {
                view.sendPlayProgress(eventCode);
            }
        }
    }

    private void changeState(int target) {
        int oldState = playerState;
        playerState = target;
        view.onPlayerStateChanged(oldState, target);
    }

    /**
     * The jump is posted rather than run inline. A jump asked for from inside a performOn* step
     * therefore runs only after the current chain finishes.
     */
    private void jumpToState(int targetState, boolean forceRestart) {
        if (handler != null) {
            handler.post(new StateJumper(targetState, forceRestart, false));
        }
    }

    private void jumpToStateAt(int targetState, boolean restart, int startIndex) {
        StateJumper jumper = new StateJumper(targetState, restart, false);
        jumper.setSeekTarget(startIndex);
        if (handler != null) {
            handler.post(jumper);
        }
    }

    /**
     * An immediate STOP target makes resumeAfterError true, so the loading indicator and user
     * request are kept across the stop.
     */
    private void postRestart() {
        if (handler != null) {
            handler.post(new StateJumper(PlayerStates.STOP, false, true));
        }
    }

    /**
     * One posted transition request. run() keeps taking single edges until canJumpTo says to stop
     * or no edge moves. nextState clears restart in IDLE, PREPARED, STOP and RELEASED, so a
     * restart passes through at most one cycle.
     */
    private class StateJumper implements Runnable {
        private int targetState;
        private boolean restart, immediate;
        private int seekTarget = -1;
        /**
         * When set and the target is PLAY, each step marks the play as user-requested, so
         * canAutoPlay allows starting whatever the network policy is.
         */
        private boolean forceRestart = false;

        public StateJumper(int targetState, boolean restart, boolean immediate) {
            this.targetState = targetState;
            this.restart = restart;
            this.immediate = immediate;
        }

        public void setForceRestart(boolean forceRestart) {
            this.forceRestart = forceRestart;
        }

        public void setSeekTarget(int seekTarget) {
            this.seekTarget = seekTarget;
        }

        @Override
        public void run() {
            // A released presenter ignores any jumps that were still queued.
            if (playerState == PlayerStates.RELEASED) {
                Logger.logDebug(logTag, "[PlayerStateJumper] player was destroyed, skip jump target: ", targetState, ", restart: ", restart);
            } else {
                Logger.logDebug(logTag, "[PlayerStateJumper] current: ", playerState, ", target: ", targetState, ", restart: ", restart);

                StringBuilder trace = new StringBuilder(40);
                trace.append("[PlayerStateJumper] ").append(targetState).append(", ").append(playerState);
                boolean moved = true;
                while (moved) {
                    moved = jumpStep(targetState);
                    if (moved) {
                        trace.append(" -> ").append(playerState);
                    }
                }
                Logger.logDebug(logTag, trace.toString());
            }
        }

        /**
         * true means stop. That is the case when released, when already at the target and not
         * restarting, or when a non-restart PLAY arrives while a retry is pending.
         */
        private boolean canJumpTo(int targetState) {
            int current = playerState;
            return current == PlayerStates.RELEASED || (!restart && (current == targetState || (targetState == PlayerStates.PLAY && retrying)));
        }

        private boolean jumpStep(int target) {
            if (canJumpTo(target)) {
                return false;
            }
            int current = playerState;
            int next = nextState(target);
            // A restart forces a step even when nextState would not move.
            if (current != next || restart) {
                // onStop is true when this step is only on the way to another target, or is part
                // of a restart.
                boolean onStop = target != next || restart;
                resumeAfterError = immediate || onStop;
                // The seek is applied on entry to PREPARED, so performOnPrepare loads the new
                // index.
                if (next == PlayerStates.PREPARED && seekTarget >= 0) {
                    setCurrentPosition(seekTarget, false);
                }
                if (forceRestart && target == PlayerStates.PLAY) {
                    setUserRequested(true);
                }
                switch (next) {
                    case PlayerStates.PREPARED: {
                        performOnPrepare();
                        break;
                    }
                    case PlayerStates.PLAY: {
                        performOnPlay();
                        break;
                    }
                    case PlayerStates.PAUSE: {
                        performOnPause();
                        break;
                    }
                    case PlayerStates.STOP: {
                        performOnStop();
                        break;
                    }
                    case PlayerStates.RELEASED: {
                        performOnDestroy();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Returns one edge. IDLE goes to PREPARED for any higher target. PREPARED targeting
         * PREPARED goes to STOP, so a re-prepare cycles through STOP. PLAY can only go to PAUSE.
         * PAUSE goes to STOP or PLAY. STOP goes to PREPARED or RELEASED. For example, from PAUSE a
         * non-restart PREPARED target does not move.
         */
        private int nextState(int target) {
            int next = playerState;
            switch (playerState) {
                case PlayerStates.IDLE: {
                    if (target == PlayerStates.RELEASED) {
                        next = PlayerStates.RELEASED;
                    } else if (target > PlayerStates.IDLE) {
                        next = PlayerStates.PREPARED;
                    }
                    restart = false;
                    break;
                }
                case PlayerStates.PREPARED: {
                    if (target == PlayerStates.PLAY) {
                        next = PlayerStates.PLAY;
                    } else if (target == PlayerStates.PAUSE) {
                        next = PlayerStates.PAUSE;
                    } else if (target == PlayerStates.STOP || target == PlayerStates.RELEASED) {
                        next = PlayerStates.STOP;
                    } else if (target == PlayerStates.PREPARED) {
                        next = PlayerStates.STOP;
                    }
                    restart = false;
                    break;
                }
                case PlayerStates.PLAY: {
                    if (restart || target > PlayerStates.PLAY) {
                        next = PlayerStates.PAUSE;
                    }
                    break;
                }
                case PlayerStates.PAUSE: {
                    if (restart || target > PlayerStates.PAUSE) {
                        next = PlayerStates.STOP;
                    } else if (target == PlayerStates.PLAY) {
                        next = PlayerStates.PLAY;
                    }
                    break;
                }
                case PlayerStates.STOP: {
                    if (restart || target == PlayerStates.PLAY || target == PlayerStates.PAUSE || target == PlayerStates.PREPARED) {
                        next = PlayerStates.PREPARED;
                    } else if (target == PlayerStates.RELEASED) {
                        next = PlayerStates.RELEASED;
                    }
                    restart = false;
                    break;
                }
                case PlayerStates.RELEASED: {
                    restart = false;
                    break;
                }
            }
            return next;
        }
    }

    private boolean resumeAfterError;
    private Handler handler;

    /**
     * The direct play URL is preferred. hasUrl turns false only when a web URL is found instead.
     * With neither URL, playUrl stays null, hasUrl stays true, and verifyPlayUrl reports 1.
     */
    private void internalPlayerPrepare(int pos) {
        VideoBean video = getVideo(pos);
        if (video == null) {
            Logger.logWarn(logTag, "[internalPlayerPrepare] no available video, pos: " + pos);
            errorCode = 1;
        } else {
            position = pos;
            hasUrl = true;
            String playUrl = VideoSources.getSupportPlayUrl(video);
            if (playUrl == null) {
                playUrl = VideoSources.getSupportWebUrl(video);
                if (playUrl != null) {
                    hasUrl = false;
                }
            }
            applyPlayUrl(video, playUrl);
        }
    }

    /**
     * The argument sets the restart flag, while the forced user request is always on. The jump is
     * immediate, so resumeAfterError holds through each step.
     */
    private void postPrepare(boolean forceRestart, int pos) {
        if (handler != null) {
            StateJumper jumper = new StateJumper(PlayerStates.PLAY, forceRestart, true);
            jumper.setSeekTarget(pos);
            jumper.setForceRestart(true);
            handler.post(jumper);
        }
    }

    /**
     * -1 means play time is not being measured.
     */
    private long playStartTime;
    private boolean prepareSkipped;
    private ProgressTracker progressTracker;
    private WifiManager wifiManager;
    private boolean allowMobile;
    private boolean wifiOnly;
    private TelephonyManager telephonyManager;
    /**
     * true for a direct stream, and also when no URL was found at all. false selects remote
     * controls in applyPlayUrl.
     */
    private boolean hasUrl;
    private Uri adUri;
    private IEtPreference memberProvider;
    private VideoRecordStore videoRecordStore;
    private IEtStringRes stringProvider;
    private MemberBookmarkSource bookmarkRepository;

    /**
     * The view's info, adult gate and controls are refreshed even when verification fails. The
     * error is then kept for performOnPlay. The player is started here only if the state is
     * already PLAY; normally performOnPlay starts it.
     */
    private void applyPlayUrl(VideoBean video, String playUrl) {
        int videoError = verifyPlayUrl(video, playUrl);
        boolean isSuccessful = videoError == 0;
        if (isSuccessful) {
            int playingContentType = VideoSources.getStreamingType(video.getType(), playUrl);
            Long currentId;
            if (currentVideo != null) {
                currentId = currentVideo.getId();
            } else {
                currentId = null;
            }
            if (currentId == null || !currentId.equals(video.getId())) {
                currentVideo = video;
                reported = false;
            }
            updateAdUri(video);
            view.onInitPlayer(hasUrl, video, playUrl, playingContentType);
        }
        if (hasUrl) {
            view.showVideoInfo(video);
            view.showAdultGate(video);
            view.setPlaybackMode(resolveVideoMode());
            view.updateControls(video, hasPrevious(), hasNext());
        } else {
            view.showVideoInfo(video);
            view.showAdultGate(video);
            view.updateRemoteControls(video, hasPrevious(), hasNext());
        }

        if (isSuccessful) {
            view.preparePlayer();
            if (playerState == PlayerStates.PLAY && canAutoPlay()) {
                view.startPlayer();
            }
        } else {
            errorCode = videoError;
        }
    }

    private int verifyPlayUrl(VideoBean video, String playUrl) {
        int errorCode = 0;
        if (video.hasCopyright()) {
            if (TextUtils.isEmpty(playUrl)) {
                errorCode = 1;
            }
        } else {
            errorCode = 9;
        }
        if (errorCode != 0) {
            Logger.logWarn(logTag, "[verifyPlayUrl] pos: ", position, ", has copyright: ", video.hasCopyright(), ", url: ", playUrl);
        }
        return errorCode;
    }

    /**
     * Web-only videos get no ad. With auto-play, a direct stream keeps the current ad URI;
     * otherwise the URI comes from the store's key, and an empty key means no ad. The ad loader is
     * rebuilt only when the URI changes.
     */
    private void updateAdUri(VideoBean video) {

        videoRecordStore.markWatched(video);
        Uri newUri = null;
        String adParameter;

        if (hasUrl) {
            if (videoRecordStore.isAutoPlay()) {
                newUri = adUri;
            } else {
                adParameter = videoRecordStore.getVideoKey(video);
                if (adParameter.length() > 0) {
                    newUri = Uri.parse(adParameter);
                }
            }
        }

        if (newUri == null) {
            clearAd();
        } else if (!newUri.equals(adUri)) {
            clearAd();
            view.loadAd(newUri, adPlayerCallback);
        }
        adUri = newUri;
    }

    private void clearAd() {
        view.destroyAdsLoader(adPlayerCallback);
        adUri = null;
    }

    private void updatePlaybackInfo() {
        view.setPlaybackMode(resolveVideoMode());
        view.updatePlayButtons();
    }

    /**
     * Live videos (type 1) use the player state first: ready gives LIVING and ended gives FINISH.
     * Otherwise the schedule decides. For example, with start 1000, end 2000 and now 900, the mode
     * is PREVIEW. Unknown types stay DEFAULT.
     */
    private PlaybackMode resolveVideoMode() {
        PlaybackMode mode = PlaybackMode.DEFAULT;
        VideoBean video = getVideo(position);
        if (video != null) {
            switch (video.getVideoType()) {
                case 0: {
                    mode = PlaybackMode.DEFAULT;
                    break;
                }
                case 2: {
                    mode = PlaybackMode.REPEAT;
                    break;
                }
                case 1: {
                    if (playbackState == 3) {
                        mode = PlaybackMode.LIVING;
                    } else if (playbackState == 4) {
                        mode = PlaybackMode.FINISH;
                    } else {
                        long now = System.currentTimeMillis();
                        long startTime = video.getStartTime();
                        long endTime = video.getEndTime();
                        if (now >= endTime) {
                            mode = PlaybackMode.FINISH;
                        } else if (now < startTime) {
                            mode = PlaybackMode.PREVIEW;
                        } else {
                            mode = PlaybackMode.LIVING;
                        }
                    }
                    break;
                }
            }
        }
        return mode;
    }

    /**
     * Web-only videos and explicit user requests always pass; other cases go through network
     * policy.
     */
    private boolean canAutoPlay() {
        if (prepareSkipped) {
            return false;
        }
        return !hasUrl || userRequested || isNetworkAllowed();
    }

    /**
     * Blocked only when Wi-Fi-only is set, the mobile-loading preference is off and Wi-Fi is not
     * connected. In every other case allowMobile alone decides.
     */
    private boolean isNetworkAllowed() {
        if (wifiOnly && !memberProvider.getAppPreference().isContentMobileLoading() && !WifiChecker.isWifiConnected(wifiManager)) {
            return false;
        } else {
            return allowMobile;
        }
    }

    private boolean hasNext() {
        return position + 1 < getCount();
    }

    private boolean hasPrevious() {
        return position > 0;
    }

    /**
     * Range-checked lookup that returns null for a negative index, a missing list or an index past
     * the end.
     */
    private VideoBean getVideo(int pos) {
        return pos >= 0 && playlist != null && pos < playlist.size() ? playlist.get(pos) : null;
    }

    /**
     * Only types 1 and 2 count here; play() uses it to decide whether to reload.
     */
    private static boolean isPlayable(VideoBean video) {
        return video != null &&
                (video.getVideoType() == 1 || video.getVideoType() == 2);
    }

    private boolean isPlayableNow() {
        VideoBean video = getVideo(position);
        if (video == null) {
            return false;
        }
        switch (video.getVideoType()) {
            case 2:
            case 0: {
                return true;
            }
            case 1: {
                // live video is playable from five minutes before its start
                long now = System.currentTimeMillis();
                long startTime = video.getStartTime();
                long endTime = video.getEndTime();
                // Example: start 600000 and end 900000 make the video playable for 300000 < now <
                // 900000.
                return now > startTime - 5 * 60 * 1000 && now < endTime;
            }
            default: {
                return false;
            }
        }
    }

    private int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    /**
     * Elapsed time is counted in whole seconds. It is sent when the flag is true and at least 1 s
     * has passed, or at 15 s or more, and the clock then restarts at now. For example, 7 s with
     * false sends nothing, while 16 s sends 16.
     */
    @Override
    public void setProgressPaused(boolean resume) {
        if (playStartTime == -1) {
            return;
        }
        long now = System.currentTimeMillis();
        long time = (now - playStartTime) / 1000;
        if ((resume && time != 0) || time >= 15) {
            view.sendGaProgressEvent(currentVideo, PlayerEventCodes.PlayerEvent.PLAY_TIME, time);
            playStartTime = now;
        }
    }

    /**
     * Once thumbnail info is loaded, preview is enabled and the thumbnail at the last requested
     * position is loaded.
     */
    private final ThumbnailLoader.ThumbnailListener thumbInfoCallback = new ThumbnailLoader.ThumbnailListener() {
        @Override
        public void onLoaded() {
            Logger.logDebug(logTag, "[OnThumbInfoCallback][onInfoUpdate]");
            view.enablePreview();
            thumbnailCache.loadThumbnail(thumbPosition, thumbProgressCallback);
        }

        @Override
        public void onFailed() {
            Logger.logDebug(logTag, "[OnThumbInfoCallback][onInfoError]");
            view.dismissPreview();
        }
    };
    /**
     * Each progress report posts a load for index progress+1, which chains loads for as long as
     * the cache keeps reporting. The chain stops once the handler is null.
     */
    private final ThumbnailLoader.ProgressListener thumbProgressCallback = new ThumbnailLoader.ProgressListener() {
        @Override
        public void onProgress(final long total, final long progress) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailCache.loadThumbnail(progress + 1, thumbProgressCallback);
                    }
                });
            }
        }
    };
    /**
     * The position last asked for by getPreviewFrame, so the info callback can load it.
     */
    private int thumbPosition;
    private final ThumbnailCache thumbnailCache;

    @Override
    public void loadPreview(String title) {
        thumbnailCache.loadThumbnailInfo(title, thumbInfoCallback);
    }

    @Override
    public void clearPreview() {
        thumbnailCache.clearCache();
    }

    /**
     * Enables preview only if thumbnail info arrived before the player was prepared.
     */
    @Override
    public void onPlayerPrepared() {
        if (thumbnailCache.isThumbnailInfoLoaded()) {
            view.enablePreview();
        }
    }

    /**
     * Starts a load for the position and returns whatever the cache holds for it at this moment.
     */
    @Override
    public Bitmap getPreviewFrame(int position) {
        Logger.logDebug(logTag, "[getVideoThumbnail] " + position);
        thumbPosition = position;
        thumbnailCache.loadThumbnail(thumbPosition, thumbProgressCallback);
        return thumbnailCache.getThumbnail(position);
    }

    /**
     * Replaces any pending query. A failed query is treated as not bookmarked.
     */
    @Override
    public void loadBookmarkState() {
        VideoBean video = getVideo(position);
        if (video == null) {
            return;
        }

        disposables.remove(bookmarkDisposable);
        bookmarkDisposable = bookmarkRepository.getVideoBookmark(video.getId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBookmarkVideoBean>() {
                    @Override
                    public void accept(MemberXBookmarkVideoBean videoMark) throws Exception {
                        setBookmarkBean(videoMark);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setBookmarkBean(null);
                    }
                });
        disposables.add(bookmarkDisposable);
    }
}
