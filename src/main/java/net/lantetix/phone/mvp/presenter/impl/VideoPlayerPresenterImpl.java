/*
 * Drives a video detail screen over a playlist. It holds the list, the current index, and a map
 * from index to the id of each entry whose full details have been fetched. Showing an entry
 * follows a cycle: bindVideo calls fetchVideoInfo, which calls updateVideoInfo, which may call
 * fetchRelatedByTag and then finishLoadingVideo, which calls bindVideo again. Once the map has an
 * entry for the index, reloadCurrentVideo and prepareAndStartVideo choose a native or web URL.
 * Network calls share one CompositeCall under string tags so lifecycle methods can cancel them,
 * and Rx subscriptions for read marks and bookmarks share one composite disposable. The view,
 * connectivity state, read tracker and handler come in through setters and must be set before the
 * lifecycle methods that use them.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes.PlayerEvent;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.helper.WifiChecker;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.contract.MemberBookmarkSource;
import net.lantetix.phone.mvp.data.bean.HaveReadBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBeanKt;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkVideoBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.responsevo.FbCommentCountRespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo;
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo;
import net.lantetix.phone.mvp.data.responsevo.SearchTaggedVideosRespVo;
import net.lantetix.phone.mvp.data.responsevo.SubcategoryMapper2;
import net.lantetix.phone.mvp.data.responsevo.TaggedVideoMapper;
import net.lantetix.phone.mvp.data.responsevo.VideoBeanMapper;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.model.PrerollController;
import net.lantetix.phone.mvp.model.SearchApi;
import net.lantetix.phone.mvp.model.api.ApiException.ApiError;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.CommonFeatureApi;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.api.MiscApi;
import net.lantetix.phone.mvp.model.api.SearchModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IVideoPlayerPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.VideoDetailView;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.video.VideoSources;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as a connectivity listener, registered on the ConnectivityState from onStart until
 * onStop.
 */
public class VideoPlayerPresenterImpl
        implements IVideoPlayerPresenter, ConnectivityState.ConnectivityListener {

    private final String searchRequestTag;
    /**
     * Only fetchRelatedByTag uses this tag, and onPause never cancels it; only cancelAll in
     * onDestroy reaches it.
     */
    private final String relatedSearchRequestTag;

    private VideoDetailView playerView;
    private MediaApi videoInfoApi;
    private SearchApi tagSearchApi;
    private MiscApi commentCountApi;
    /**
     * setPlaylist may store the caller's own list object here, so later inserts in updateVideoInfo
     * and onRelatedByTagResult change that same list.
     */
    private ArrayList<VideoBean> videoList = new ArrayList<>(1);
    /**
     * Maps a list index to the id of the video whose details were loaded there. A non-null entry
     * at the current index lets bindVideo start playback, and tells onResume and onPause that no
     * detail request is outstanding.
     */
    private SparseArray<Long> videoIdByPosition = new SparseArray<>();
    /**
     * Results of the title search in setTitle, with the current video placed first; getRelatedCopy
     * gives the view a copy without the current video.
     */
    private List<VideoBean> relatedVideos = new ArrayList<>(1);
    /**
     * Filled by loadSubcategories; while it stays empty, every call to play requests it again.
     */
    private List<SubcategoryBean> subcategories = new ArrayList<>(1);
    /**
     * Either set from outside by setSubcategory, or derived by matchSubcategory from the first tag
     * of the shown video.
     */
    private SubcategoryBean currentSubcategory = null;
    private int currentPosition;
    /**
     * Used only when the playlist is empty, as the id whose details play and showError fetch.
     */
    private long videoId;
    private Handler handler;
    private ConnectivityState dataProvider;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    /**
     * Set only by release, and nothing here clears it. Once true, isPlaybackBlocked skips its
     * cellular check and returns false, and onConnectivityChanged no longer prompts.
     */
    private boolean playbackLocked = false;
    private PrerollController streamUrlProvider;
    /**
     * Makes onNext report consumption at most once per prepared video; prepareAndStartVideo resets
     * it to false.
     */
    private boolean videoRequested;
    /**
     * When false, prepareAndStartVideo never asks for a native URL and goes straight to the web
     * URL.
     */
    private boolean nativePlayback;
    private ReadStatusTracker memberFavorites;
    private HaveReadDao bookmarkDao;
    private EtCompositeDisposable disposables;
    private io.reactivex.disposables.Disposable databaseDisposable = null;
    private io.reactivex.disposables.Disposable subcategoryDisposable = null;
    private io.reactivex.disposables.Disposable subcategoryBookmarkDisposable = null;
    private io.reactivex.disposables.Disposable videoBookmarkDisposable = null;
    private io.reactivex.disposables.Disposable videoBookmarkActionDisposable = null;
    private IEtStringRes stringProvider;
    private MemberXBookmarkSubcategoryBean subcategoryBookmark;
    private MemberXBookmarkVideoBean videoBookmark;
    private IEtPreference settingsProvider;
    /**
     * Posted by hideLoading and removed in onPause. It makes the same view call that
     * prepareAndStartVideo makes for a playable video.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playerView.onFavorite();
        }
    };
    /**
     * Set in onPause when the current entry has no loaded details, so onResume knows it must
     * refetch them.
     */
    private boolean resumePending;
    private boolean subcategorySelected;
    private MemberBookmarkSource bookmarkService;
    /**
     * Set once by showLoading and never cleared. From then on isAdultRestricted returns false for
     * every video.
     */
    private boolean adultBypassed;
    private CompositeCall requestManager;
    /**
     * When true, updateVideoInfo runs a related-by-tag search before binding the video;
     * finishLoadingVideo clears it.
     */
    private boolean relatedPending;
    /**
     * Set by onVideoChanged so that onRelatedByTagResult rebuilds the whole list around the search
     * results instead of appending to it.
     */
    private boolean replacingRelated;

    /**
     * Stores the collaborators and builds the three API helpers on the same retrofit API and
     * config. Each later call passes requestManager along with a tag string, and the cancel calls
     * in this class use those same tags.
     */
    public VideoPlayerPresenterImpl(VideoDetailView videoDetailView,
                                    IEtRetrofitApi retrofitApi,
                                    ApiConfigProvider apiConfigProvider,
                                    PrerollController streamUrlProvider,
                                    IEtStringRes stringProvider,
                                    EtDataBase dataBase,
                                    IEtPreference settingsProvider,
                                    MemberBookmarkSource bookmarkService) {
        playerView = videoDetailView;
        this.streamUrlProvider = streamUrlProvider;
        this.stringProvider = stringProvider;
        bookmarkDao = dataBase.haveReadDao();
        this.settingsProvider = settingsProvider;
        this.bookmarkService = bookmarkService;

        requestManager = new CompositeCall();
        videoInfoApi = new BobutingApi("VideoPlayerPresenterImpl", retrofitApi, apiConfigProvider);
        tagSearchApi = new SearchModel("VideoPlayerPresenterImpl", retrofitApi, apiConfigProvider);
        commentCountApi = new CommonFeatureApi("VideoPlayerPresenterImpl", retrofitApi, apiConfigProvider);
        // Every Rx subscription made here is added to this composite, so onDestroy can dispose
        // them all at once.
        disposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), null);
        // Both tags include hashCode() and differ from each other, so closeTagSearch can cancel the
        // title search without cancelling the related-video search.
        searchRequestTag = AppUtils.INSTANCE.joinTags("search_videos_by_tag", hashCode());
        relatedSearchRequestTag = AppUtils.INSTANCE
                .joinTags("search_videos_by_tag", "2", hashCode());
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        // onProviderData must have been called first, because dataProvider is used without a null
        // check.
        dataProvider.addListener(this);
    }

    /**
     * If the current index already has loaded details, this re-checks cellular state, refreshes
     * the comment count and tells the view playback started. Otherwise it refetches only when
     * onPause marked a fetch as pending: the current entry's id if the list has entries, else the
     * bare videoId. Read marks are reloaded on every resume.
     */
    @Override
    public void onResume() {
        if (videoIdByPosition.get(currentPosition) != null) {
            // The result is ignored; the call is made for its cellular prompt.
            isPlaybackBlocked();
            onCommentPageSelected();
            playerView.onPlaybackStarted();
        } else if (resumePending) {
            if (getVideoCount() > 0) {
                VideoBean currentVideo = getVideoAt(currentPosition);
                if (currentVideo == null) {
                    // The list has entries but the index is past its end, so there is nothing to
                    // fetch.
                    playerView.showErrorDialog(hasNext(), true);
                } else {
                    fetchVideoInfo(currentPosition, currentVideo.getId());
                }
            } else if (videoId > 0) {
                fetchVideoInfo(currentPosition, videoId);
            }
        }
        // Cleared here so a pending refetch runs only on the first resume after a pause.
        resumePending = false;
        loadFavorites();
    }

    @Override
    public void onPause() {
        // These cancel in-flight detail and comment-count requests. A cancelled detail request
        // leaves no map entry, which is why resumePending is set next.
        requestManager.cancel("bobuting_005");
        requestManager.cancel("fb_comment_count");
        if (videoIdByPosition.get(currentPosition) == null) {
            resumePending = true;
        }
        playerView.clearVideo();
        playerView.onPageEnd();
        if (handler != null) {
            // Drops any delayed playRunnable that hideLoading posted and that has not run yet.
            handler.removeCallbacks(playRunnable);
        }
    }

    @Override
    public int getPlaybackPosition() {
        return currentPosition;
    }

    @Override
    public void onStop() {
        dataProvider.removeListener(this);
    }

    @Override
    public void onDestroy() {
        requestManager.cancelAll();
        disposables.dispose();
        playerView.showEmptyDetail();
        wifiManager = null;
        telephonyManager = null;
        // memberFavorites must have been set through onPlayerStateChanged, because it is used here
        // without a check.
        memberFavorites.clearReadIds();
    }

    /**
     * A null or empty argument clears the list already held, in place, instead of storing the
     * argument. Either way every loaded-details entry is forgotten, so each video is fetched again
     * when it is bound. For example, after a three-item list, setPlaylist(null) leaves the same
     * list object with zero items.
     */
    @Override
    public void setPlaylist(ArrayList<VideoBean> videoList) {
        if (videoList == null || videoList.size() == 0) {
            this.videoList.clear();
        } else {
            this.videoList = videoList;
        }
        videoIdByPosition.clear();
    }

    /**
     * This only stores the index; play uses it, and checkPosition resets it to 0 if it is out of
     * range.
     */
    @Override
    public void seekToIndex(int position) {
        currentPosition = position;
    }

    /**
     * This only stores the id; play and showError use it while the playlist is empty.
     */
    @Override
    public void seekTo(long videoId) {
        this.videoId = videoId;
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
    public void onProviderData(ConnectivityState provider) {
        // Must be called before onStart, onResume or any detail fetch, because those use the
        // provider without a null check.
        dataProvider = provider;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (dataProvider != null) {
            dataProvider.handleConnectivityChange(intent);
        }
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setFullscreen(boolean nativePlayback) {
        // Read by prepareAndStartVideo to decide whether to try a native URL before the web URL.
        this.nativePlayback = nativePlayback;
    }

    @Override
    public void onPlayerStateChanged(ReadStatusTracker favoriteHelper) {
        // The tracker used by onPrevious, loadFavorites and onDestroy, all of which use it without
        // a null check.
        memberFavorites = favoriteHelper;
    }

    @Override
    public void release() {
        // Sets playbackLocked permanently; see that field for its effects.
        playbackLocked = true;
    }

    @Override
    public void setSubcategory(SubcategoryBean subcategory) {
        currentSubcategory = subcategory;
        subcategorySelected = currentSubcategory != null;
    }

    /**
     * Clamps the index and makes sure subcategories are loaded, then picks one of three paths. If
     * the list has a valid entry, it is bound right away. If the list is empty but videoId is
     * positive, the details are fetched at index 0. Otherwise the view shows an error. For
     * example, a one-item list sets relatedPending, so the tag search runs before playback; a
     * five-item list binds directly.
     */
    @Override
    public void play() {
        checkPosition();
        loadSubcategories();
        Logger.logDebug("VideoPlayerPresenterImpl", "[prepare] count: ", getVideoCount(), ", vid: ", videoId);
        if (getVideoCount() > 0) {
            VideoBean video = getVideoAt(currentPosition);
            if (video == null) {
                Logger.logWarn("VideoPlayerPresenterImpl", "[prepare] no media, pos: " + currentPosition);
                playerView.showErrorDialog(hasNext(), true);
            } else {
                // Related videos are searched only when the list holds just this one video, so a
                // longer list is not padded further.
                relatedPending = 1 == getVideoCount();
                bindVideo(currentPosition, video);
                playerView.showVideoPreview(video);
            }
        } else if (videoId > 0) {
            // With no list, the fetched video becomes index 0, and the related search fills in the
            // rest of the list.
            relatedPending = true;
            fetchVideoInfo(currentPosition, videoId);
        } else {
            Logger.logWarn("VideoPlayerPresenterImpl", "[prepare] no available list or vid");
            playerView.showErrorDialog(hasNext(), true);
        }
    }

    /**
     * Clears the view, shows the retry status and forgets the loaded details at the current index,
     * so the play call below fetches them again.
     */
    @Override
    public void pause() {
        playerView.showEmptyDetail();
        playerView.showStatus(PlayerEvent.RETRY, null);
        videoIdByPosition.remove(currentPosition);
        play();
    }

    /**
     * Precondition: the current index must hold a video, because prepareAndStartVideo dereferences
     * it. This runs from bindVideo once details are loaded and the video is not held back, and
     * from showLoading.
     */
    public void reloadCurrentVideo() {
        playerView.setFavorite(false);
        onCommentPageSelected();
        VideoBean video = getVideoAt(currentPosition);
        prepareAndStartVideo(currentPosition, video);
    }

    /**
     * Moves one entry forward. At the end of the list it only clears the video, and the index
     * stays where it was.
     */
    @Override
    public void resume() {
        int nextPosition = currentPosition + 1;
        VideoBean nextVideoBean = getVideoAt(nextPosition);
        if (nextVideoBean == null) {
            Logger.logDebug("VideoPlayerPresenterImpl",
                    "[startNextVideo] no next position ", nextPosition, ", list count is ", getVideoCount());
            playerView.clearVideo();
        } else {
            playerView.showEmptyDetail();
            Logger.logDebug("VideoPlayerPresenterImpl", "[startNextVideo] ", currentPosition, " -> ", nextPosition);
            currentPosition = nextPosition;
            bindVideo(currentPosition, nextVideoBean);
            playerView.showVideoPreview(nextVideoBean);
        }
    }

    @Override
    public void onSeekForward() {
        // The status uses the next title before resume moves the index, so it names the video
        // about to be shown.
        VideoBean next = getVideoAt(currentPosition + 1);
        if (next != null) {
            playerView.showStatus(PlayerEvent.NEXT_VIDEO, next.getTitle());
        }
        resume();
    }

    /**
     * Moves one entry back. At index 0, getVideoAt(-1) returns null, so the method only clears the
     * video.
     */
    public void startPreviousVideo() {
        int previousPosi = currentPosition - 1;
        VideoBean previousVideoBean = getVideoAt(previousPosi);
        if (previousVideoBean == null) {
            Logger.logDebug("VideoPlayerPresenterImpl",
                    "[startPreviousVideo] no previous position ", previousPosi, ", list count is ",
                    getVideoCount());
            playerView.clearVideo();
        } else {
            playerView.showEmptyDetail();
            Logger.logDebug("VideoPlayerPresenterImpl", "[startPreviousVideo] ", currentPosition, " -> ",
                    previousPosi);
            currentPosition = previousPosi;
            bindVideo(currentPosition, previousVideoBean);
            playerView.showVideoPreview(previousVideoBean);
        }
    }

    @Override
    public void onSeekBackward() {
        VideoBean previous = getVideoAt(currentPosition - 1);
        if (previous != null) {
            playerView.showStatus(PlayerEvent.PREV_VIDEO, previous.getTitle());
        }
        startPreviousVideo();
    }

    @Override
    public void showLoading() {
        adultBypassed = true;
        reloadCurrentVideo();
    }

    /**
     * Finds the target's index with indexOf, which relies on VideoBean equality. A video not in
     * the list is only logged, and the view stays emptied.
     */
    @Override
    public void playVideo(VideoBean video) {
        if (video == null) {
            Logger.logDebug("VideoPlayerPresenterImpl", "[startRelatedVideo] no related data, list count is ",
                    getVideoCount());
            playerView.clearVideo();
        } else {
            playerView.showEmptyDetail();
            int relatedPosi = videoList.indexOf(video);
            if (relatedPosi == -1) {
                Logger.logWarn("VideoPlayerPresenterImpl", "[startRelatedVideo] no such video in list, id: ",
                        video.getId(), ", ", video.getTitle());
            } else {
                Logger.logDebug("VideoPlayerPresenterImpl", "[startRelatedVideo] ",
                        currentPosition, " -> ", relatedPosi);
                currentPosition = relatedPosi;
                bindVideo(currentPosition, video);
                playerView.showVideoPreview(video);
            }
        }
    }

    /**
     * Turns the given video into a single-id start: index 0, the video's id, an emptied list. With
     * the list empty, play fetches the details and, because relatedPending is set, runs the tag
     * search. replacingRelated then makes that search rebuild the list around this video.
     */
    @Override
    public void onVideoChanged(VideoBean video) {
        subcategorySelected = false;
        replacingRelated = true;
        playerView.showEmptyDetail();
        seekToIndex(0);
        seekTo(video.getId());
        setPlaylist((ArrayList<VideoBean>) null);
        play();
    }

    @Override
    public void hideLoading() {
        // The delayed start happens only when Wi-Fi is connected and a handler was supplied.
        if (handler != null && WifiChecker.isWifiConnected(wifiManager)) {
            handler.postDelayed(playRunnable, 500L);
        }
    }

    /**
     * Reports consumption for the current video once; further calls return early until
     * prepareAndStartVideo resets videoRequested.
     */
    @Override
    public void onNext() {
        if (videoRequested) {
            return;
        }
        VideoBean currentVideo = getVideoAt(currentPosition);
        if (currentVideo != null) {
            videoRequested = true;
            streamUrlProvider.consumeCount(
                    currentVideo.getId(), currentVideo.getVideoType(), currentVideo.getType());
        }
    }

    /**
     * Pushes title, video, list and related views first, then either requests details or starts
     * playback. The first call for an index fetches details, and updateVideoInfo calls this method
     * again once they arrive. On the second pass the map entry exists, so playback starts, or the
     * view is told the video is held back by its rating.
     */
    private void bindVideo(int position, VideoBean video) {
        updateShareActions(video);
        playerView.showTitle(video.getImg());
        playerView.showVideo(video);
        playerView.showRelatedVideos(video, getOtherVideos(video));
        playerView.showVideos(getRelatedCopy(video));
        updateSubcategory(video);
        if (videoIdByPosition.get(position) == null) {
            fetchVideoInfo(position, video.getId());
        } else {
            if (isAdultRestricted(video)) {
                playerView.setFavorite(true);
            } else {
                reloadCurrentVideo();
            }
        }
    }

    private boolean isAdultRestricted(VideoBean video) {
        // All three must hold: no bypass yet, the video is adult-rated, and the preference to
        // remind about content rating is on.
        return !adultBypassed && video.isAdult() && settingsProvider.getAppPreference().isContentRatingRemind();
    }

    /**
     * Stores fetched details. If the index has no entry (for example an empty list at index 0),
     * the data is inserted there. If the entry has the same id, it is replaced. If the ids differ,
     * the list is left alone, but the new id is still recorded for that index.
     */
    private void updateVideoInfo(int position, VideoBean newData) {
        VideoBean video = getVideoAt(position);
        if (video == null) {
            videoList.add(position, newData);
        } else if (Long.valueOf(video.getId()).equals(newData.getId())) {
            videoList.set(position, newData);
        }
        videoIdByPosition.put(position, newData.getId());
        Logger.logDebug("VideoPlayerPresenterImpl", "[updateVideoInfo] update pos: ",
                position, ", current: ", currentPosition);
        // When a related search is pending, binding is left to finishLoadingVideo, which binds at
        // the current index; otherwise this binds only if the user is still on this index.
        if (relatedPending) {
            fetchRelatedByTag(newData);
        } else if (currentPosition == position) {
            bindVideo(position, newData);
        }
    }

    /**
     * A retry: it fetches the current entry's id, or the bare videoId when the list is empty. It
     * shows an error dialog when neither gives a positive id.
     */
    @Override
    public void showError() {
        long videoId = 0;
        if (getVideoCount() > 0) {
            VideoBean media = getVideoAt(currentPosition);
            if (media != null) {
                videoId = media.getId();
            }
        } else if (this.videoId > 0) {
            videoId = this.videoId;
        }
        if (videoId > 0) {
            fetchVideoInfo(currentPosition, videoId);
        } else {
            playerView.showErrorDialog(hasNext(), true);
        }
    }

    /**
     * Does nothing while isPlaybackBlocked reports true. onPageStart and onPageEnd bracket the
     * request on both the success and failure paths. The tag matches the one onPause cancels.
     */
    private void fetchVideoInfo(final int position, long id) {
        if (isPlaybackBlocked()) {
            return;
        }
        Logger.logDebug("VideoPlayerPresenterImpl", "[getVideoInfo] pos: ", position, ", vId: ", id);
        playerView.onPageStart();
        videoInfoApi.loadFrBo005(id, "bobuting_005", requestManager, new Callback<FrBoBuTing005RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing005RespVo> call, Response<FrBoBuTing005RespVo> response) {
                FrBoBuTing005RespVo result = response.body();
                VideoBean video = VideoBeanMapper.toVideoBean(result);
                updateVideoInfo(position, video);
                playerView.onPageEnd();
            }

            @Override
            public void onFailure(Call<FrBoBuTing005RespVo> call, Throwable t) {
                // The false second argument differs from the true passed on the local no-video
                // paths.
                playerView.showErrorDialog(hasNext(), false);
                playerView.onPageEnd();
            }
        });
    }

    /**
     * Records the current video as read in the tracker. When addReadId returns false, a read
     * entity is also inserted on the io scheduler; that subscription is not added to disposables.
     * prepareAndStartVideo calls this for web playback.
     */
    @Override
    public void onPrevious() {
        VideoBean currentVideo = getVideoAt(currentPosition);
        if (currentVideo == null) {
            return;
        }
        boolean updateLocal = memberFavorites.addReadId(currentVideo.getId(), true);
        if (!updateLocal) {
            // Only the current video's id comes from the data; the two short codes are fixed.
            HaveReadBean read = new HaveReadBean((short) 2, currentVideo.getId(), (short) 1);
            bookmarkDao.insert(HaveReadBeanKt.toHaveReadEntity(read))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }
    }

    /**
     * Searches videos by the given text. The results go to onTaggedVideosResult, which replaces
     * relatedVideos. setShared(true) here is undone by closeTagSearch.
     */
    @Override
    public void setTitle(CharSequence text) {
        playerView.setShared(true);
        tagSearchApi.searchTaggedVideos(text, searchRequestTag, requestManager, new Callback<SearchTaggedVideosRespVo>() {
            @Override
            public void onResponse(Call<SearchTaggedVideosRespVo> call, Response<SearchTaggedVideosRespVo> response) {
                onTaggedVideosResult(response.body(), null);
            }

            @Override
            public void onFailure(Call<SearchTaggedVideosRespVo> call, Throwable t) {
                onTaggedVideosResult(null, t);
            }
        });
    }

    /**
     * On success the current video is taken out of the results and put at index 0. For example,
     * results [A, B, C] with B current become [B, A, C], and the view then receives [A, C]. On any
     * failure or a null body, the list is emptied and the view gets null.
     */
    private void onTaggedVideosResult(SearchTaggedVideosRespVo result, Throwable throwable) {
        if (throwable == null && result != null) {
            List<VideoBean> videoBeans = TaggedVideoMapper.toVideoBeans(result);
            VideoSources.keepVideoContents(videoBeans);
            VideoBean currentVideo = getVideoAt(currentPosition);
            removeVideoFromList(videoBeans, currentVideo);
            videoBeans.add(0, currentVideo);
            relatedVideos = videoBeans;
            playerView.showVideos(getRelatedCopy(currentVideo));
            playerView.onShare();
        } else {
            relatedVideos.clear();
            playerView.showVideos((ArrayList<VideoBean>) null);
        }
    }

    /**
     * Clears the results, cancels only the title search (not the related search), and resets the
     * shared state on the view.
     */
    @Override
    public void closeTagSearch() {
        relatedVideos.clear();
        requestManager.cancel(searchRequestTag);
        playerView.setShared(false);
    }

    @Override
    public void onCommentPageSelected() {
        VideoBean currentVideo = getVideoAt(currentPosition);
        // No request is made for a video with an empty share link, so the previous count stays on
        // screen.
        if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getShareLink())) {
            fetchCommentCount(currentVideo.getShareLink());
        }
    }

    /**
     * Cancels any earlier count request first, so only the latest video's count reaches the view.
     * If no request URL can be built from the share link, the view gets 0 without a network call.
     */
    private void fetchCommentCount(String videoUrl) {
        requestManager.cancel("fb_comment_count");
        String commentUrl = UrlBuilder.buildFbGraphUrl(videoUrl);
        if (commentUrl == null) {
            onCommentCountResult(null, null);
        } else {
            commentCountApi.loadFbCommentCount(commentUrl, "fb_comment_count", requestManager, new Callback<FbCommentCountRespVo>() {
                @Override
                public void onResponse(Call<FbCommentCountRespVo> call, Response<FbCommentCountRespVo> response) {
                    onCommentCountResult(response.body(), null);
                }

                @Override
                public void onFailure(Call<FbCommentCountRespVo> call, Throwable t) {
                    onCommentCountResult(null, t);
                }
            });
        }
    }

    private void onCommentCountResult(FbCommentCountRespVo result, Throwable throwable) {
        // An error, a null body or a missing share object all show 0 instead of leaving the old
        // count.
        if (throwable == null && result != null && result.getShare() != null) {
            playerView.showPageIndex(result.getShare().getCommentCount().intValue());
        } else {
            playerView.showPageIndex(0);
        }
    }

    /**
     * Searches using only the first tag. A video with no tags skips the search and finishes
     * loading right away, so playback still starts.
     */
    private void fetchRelatedByTag(final VideoBean video) {
        List<String> tags = video.getTags();
        if (tags.size() == 0) {
            Logger.logWarn("VideoPlayerPresenterImpl", "[queryRelatedVideosByTag] no available tag");
            finishLoadingVideo(currentPosition, video);
        } else {
            String tag = tags.get(0);
            Logger.logDebug("VideoPlayerPresenterImpl", "[queryRelatedVideosByTag] tag: ", tag);
            tagSearchApi.searchTaggedVideos(tag, relatedSearchRequestTag, requestManager, new Callback<SearchTaggedVideosRespVo>() {
                @Override
                public void onResponse(Call<SearchTaggedVideosRespVo> call, Response<SearchTaggedVideosRespVo> response) {
                    onRelatedByTagResult(response.body(), null, video);
                }

                @Override
                public void onFailure(Call<SearchTaggedVideosRespVo> call, Throwable t) {
                    onRelatedByTagResult(null, t, video);
                }
            });

        }
    }

    /**
     * This local list shadows the relatedVideos field. If the search finds this video and
     * replacingRelated is set, the results [X, V, Y] become the whole list: the fetched V stands
     * in at index 1, the map holds only index 1, and the index moves to 1. Otherwise V is dropped
     * from the results, and the rest is appended after the existing [V], giving [V, X, Y] at index
     * 0. A failed or empty search leaves the list unchanged.
     */
    private void onRelatedByTagResult(SearchTaggedVideosRespVo result, Throwable throwable, VideoBean video) {
        if (throwable == null && result != null) {
            List<VideoBean> relatedVideos = TaggedVideoMapper.toVideoBeans(result);
            int relatedCount = relatedVideos.size();
            if (relatedCount > 0) {
                VideoSources.keepVideoContents(relatedVideos);
                int videoIndex = indexOfVideoId(video.getId(), relatedVideos);
                int newPosi = videoIndex;
                if (videoIndex != -1) {
                    if (replacingRelated) {
                        // The list still holds the fetched video at the current index (0 after
                        // onVideoChanged), so that object replaces the search's copy.
                        relatedVideos.set(newPosi, videoList.get(currentPosition));
                        videoList.clear();
                        videoIdByPosition.clear();
                        videoIdByPosition.put(newPosi, video.getId());
                        seekToIndex(newPosi);
                    } else {
                        relatedVideos.remove(relatedVideos.get(videoIndex));
                    }
                }
                videoList.addAll(relatedVideos);
            }
        }
        // Runs on every outcome, so a failed search never stops playback.
        finishLoadingVideo(currentPosition, video);
    }

    private void finishLoadingVideo(int videoNode, VideoBean video) {
        // The flags are cleared before bindVideo, so any later updateVideoInfo call binds directly
        // instead of searching again.
        relatedPending = false;
        replacingRelated = false;
        bindVideo(videoNode, video);
        playerView.showVideoPreview(video);
    }

    /**
     * Returns the index of the first bean with this id, or -1; ids are compared, not object
     * equality.
     */
    private int indexOfVideoId(long videoId, List<VideoBean> videoBeans) {
        int index = -1;
        int size = videoBeans.size();
        for (int idx = 0; idx < size; idx++) {
            VideoBean otherVideo = videoBeans.get(idx);
            if (videoId == otherVideo.getId()) {
                index = idx;
                break;
            }
        }
        return index;
    }

    private void prepareAndStartVideo(int videoNode, VideoBean currentVideoBean) {
        videoRequested = false;
        String playUrl = null;
        if (nativePlayback) {
            playUrl = VideoSources.getSupportPlayUrl(currentVideoBean);
        }
        // fall back to the web player only when no native url is available
        boolean isWebPlayback = false;
        if (playUrl == null) {
            playUrl = VideoSources.getSupportWebUrl(currentVideoBean);
            isWebPlayback = playUrl != null;
        }
        // Cleared so that a delete in setAutoplay cannot target the bookmark of the previous video
        // before preloadVideo reloads it.
        videoBookmark = null;
        short videoType = currentVideoBean.getType();
        boolean noPlayableVideo = playUrl == null;
        String preroll = null;
        if (isWebPlayback) {
            playerView.showVideoWithTitle(currentVideoBean, playUrl);
            onPrevious();
        } else {
            preroll = streamUrlProvider.getPrerollUrl(
                    currentVideoBean.getId(), currentVideoBean.getVideoType(), videoType);
            playerView.showVideoDetail(
                    currentVideoBean, playUrl, preroll, hasNext(), hasPrevious());
        }
        if (!currentVideoBean.hasCopyright()) {
            Logger.logWarn("VideoPlayerPresenterImpl", "[prepareAndStartVideo] no copyright for this video, pos: ",
                    videoNode, ", type: ", (int) videoType, ", is native: ", !isWebPlayback);
            playerView.showCount(9);
        } else if (noPlayableVideo) {
            Logger.logWarn("VideoPlayerPresenterImpl", "[prepareAndStartVideo] no videoUrl, pos: ",
                    videoNode, ", type: ", (int) videoType, ", is native: ", !isWebPlayback);
            playerView.showCount(1);
        } else {
            playerView.onFavorite();
        }
    }

    /**
     * Any out-of-range index becomes 0; with an empty list, 0 >= 0 also counts as invalid and is
     * reset to 0.
     */
    private void checkPosition() {
        boolean invalid = currentPosition < 0 || currentPosition >= getVideoCount();
        if (invalid) {
            Logger.logWarn("VideoPlayerPresenterImpl", "[checkPosition] invalid position ", currentPosition,
                    ", list count is ", getVideoCount());
            currentPosition = 0;
        }
    }

    private void updateShareActions(VideoBean currentVideoBean) {
        // Action 0 is offered only when the list has two or more videos, and action 1 only when
        // there is a share link, so the list may be empty.
        List<Integer> actions = new ArrayList<>(2);
        if (getVideoCount() >= 2) {
            actions.add(0);
        }
        if (!TextUtils.isEmpty(currentVideoBean.getShareLink())) {
            actions.add(1);
        }
        playerView.showIndexes(actions);
    }

    /**
     * Returns null for a negative index or one past the end, and callers treat null as no such
     * entry.
     */
    private VideoBean getVideoAt(int position) {
        if (position < 0) {
            return null;
        }
        return videoList != null && videoList.size() > position
                ? videoList.get(position) : null;
    }

    private int getVideoCount() {
        return videoList != null ? videoList.size() : 0;
    }

    /**
     * A shallow copy with this video removed by equality; it is null, not empty, when the list has
     * no videos.
     */
    private ArrayList<VideoBean> getOtherVideos(VideoBean videoBean) {
        ArrayList<VideoBean> otherVideos = null;
        if (getVideoCount() > 0) {
            //noinspection unchecked
            otherVideos = (ArrayList<VideoBean>) videoList.clone();
            otherVideos.remove(videoBean);
        }
        return otherVideos;
    }

    /**
     * Copies the results so that removing the current video does not change the field; it is null
     * when there are no results.
     */
    private ArrayList<VideoBean> getRelatedCopy(VideoBean currentVideoBean) {
        //noinspection unchecked
        ArrayList<VideoBean> relatedVideosCopy =
                relatedVideos.size() > 0 ? (ArrayList<VideoBean>) new ArrayList<>(relatedVideos).clone() : null;
        if (relatedVideosCopy != null) {
            removeVideoFromList(relatedVideosCopy, currentVideoBean);
        }
        return relatedVideosCopy;
    }

    private void removeVideoFromList(List<VideoBean> videoBeans, VideoBean currentVideoBean) {
        // Removes the first bean with the same id. The break right after remove stops the for-each
        // loop, which would otherwise throw on its next step over the changed list.
        if (currentVideoBean != null && videoBeans.size() > 0) {
            long currentVideoId = currentVideoBean.getId();
            for (VideoBean videoBean : videoBeans) {
                if (videoBean.getId() == currentVideoId) {
                    videoBeans.remove(videoBean);
                    break;
                }
            }
        }
    }

    private boolean hasPrevious() {
        return currentPosition > 0;
    }

    private boolean hasNext() {
        // For example, index 2 in a three-item list gives 3 < 3, which is false.
        return currentPosition + 1 < getVideoCount();
    }

    @Override
    public void onConnectivityChanged(NetworkInfo.State networkState, int currentType, int previousType) {
        // With this preference on, network changes trigger no prompt at all.
        boolean muteCellular = settingsProvider.getAppPreference().isContentMobileLoading();
        if (muteCellular) {
            return;
        }
        boolean connected = NetworkInfo.State.CONNECTED == networkState;
        // Prompts only when the connection is up, the new type is 1, the previous type was not 1,
        // and playback is not locked.
        if (connected && 1 == currentType
                && 1 != previousType
                && !playbackLocked) {
            promptMobileDataPlayback(false);
        }
    }

    /**
     * While the preference flag is false, asks the view with checkState; a true answer sets the
     * flag, after which this method does nothing.
     */
    private void promptMobileDataPlayback(boolean userInitiated) {
        boolean notified = settingsProvider.getAppPreference().isVideoPlayerShouldShowNetworkWarning();
        if (!notified) {
            boolean alreadyShown = playerView.checkState(userInitiated);
            if (alreadyShown) {
                settingsProvider.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true);
            }
        }
    }

    /**
     * When not locked and the preference is off, this refreshes the connectivity state and prompts
     * if a connection is up that is not Wi-Fi. If locked, or the preference is on, it returns
     * false without checking.
     */
    private boolean isPlaybackBlocked() {
        boolean muteCellular = settingsProvider.getAppPreference().isContentMobileLoading();
        if (!playbackLocked && !muteCellular) {
            dataProvider.syncState();
            boolean cellularConnected = dataProvider.isConnected() && !dataProvider.isWifi();
            if (cellularConnected) {
                promptMobileDataPlayback(true);
            }
            // the prompt may have locked playback meanwhile
            return playbackLocked;
        }
        return false;
    }

    /**
     * Replaces any earlier read-mark query with a new one run on io and delivered on the main
     * thread. A query error passes null to the tracker.
     */
    private void loadFavorites() {
        disposables.remove(databaseDisposable);
        databaseDisposable = bookmarkDao.queryByCidAndType((short) 2, (short) 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<HaveReadEntity>>() {
                               @Override
                               public void accept(List<HaveReadEntity> haveReadEntities) throws Exception {
                                   memberFavorites.setReadIds(
                                           HaveReadEntityKt.toIdList(haveReadEntities), true);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                memberFavorites.setReadIds(null, true);
                            }
                        });
        disposables.add(databaseDisposable);
    }

    /**
     * A null subcategory only sets the view's loading flag to false. Otherwise any earlier query
     * is replaced, and the flag becomes true with the bookmark stored, or false on error.
     */
    private void updateSubcategoryBookmark(SubcategoryBean subcategoryBean) {
        if (subcategoryBean == null) {
            playerView.setLoading(false);
        } else {
            disposables.remove(subcategoryDisposable);
            subcategoryDisposable = bookmarkService
                    .getSubcategory(subcategoryBean.getId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MemberXBookmarkSubcategoryBean>() {
                                   @Override
                                   public void accept(MemberXBookmarkSubcategoryBean bookmarkSubcategoryBean) throws Exception {
                                       subcategoryBookmark = bookmarkSubcategoryBean;
                                       playerView.setLoading(true);
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    playerView.setLoading(false);
                                }
                            });
            disposables.add(subcategoryDisposable);
        }
    }

    @Override
    public void preloadVideo(VideoBean video) {
        disposables.remove(videoBookmarkDisposable);
        videoBookmarkDisposable = bookmarkService.getVideoBookmark(video.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXBookmarkVideoBean>() {
                    @Override
                    public void accept(MemberXBookmarkVideoBean bean) throws Exception {
                        videoBookmark = bean;
                        playerView.setLiked(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        playerView.setLiked(false);
                    }
                });
        disposables.add(videoBookmarkDisposable);
    }

    /**
     * Requests the list only while it is empty. A failure leaves it empty, so the next play tries
     * again.
     */
    private void loadSubcategories() {
        if (!subcategories.isEmpty()) {
            return;
        }
        videoInfoApi.loadFrBo003("bobuting_003", requestManager, new Callback<FrBoBuTing003RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing003RespVo> call, Response<FrBoBuTing003RespVo> response) {
                FrBoBuTing003RespVo respVo = response.body();
                if (respVo != null) {
                    List<FrBoBuTing003RespVo.Item> items = respVo.getTabs();
                    if (items != null) {
                        subcategories = SubcategoryMapper2.toSubcategoryBeansFromItems(items);
                        // The video may already have been bound before this list arrived, so its
                        // subcategory is matched again now.
                        updateSubcategory(getVideoAt(currentPosition));
                    }
                }
            }

            @Override
            public void onFailure(Call<FrBoBuTing003RespVo> call, Throwable t) {
                Logger.logWarn("VideoPlayerPresenterImpl", "[getAllSubcategories][onFailure]");
            }
        });
    }

    /**
     * The view and bookmark state are refreshed only when matchSubcategory reports a change or an
     * explicit selection.
     */
    private void updateSubcategory(VideoBean video) {
        if (matchSubcategory(video)) {
            playerView.showSubcategory(currentSubcategory);
            updateSubcategoryBookmark(currentSubcategory);
        }
    }

    /**
     * Returns true, and keeps currentSubcategory as is, when a subcategory was set explicitly or
     * the video is null. Otherwise it looks up the first non-empty tag by title. For example, tag
     * "X" matching a subcategory titled "X" while none is current returns true and stores it; with
     * no subcategories loaded, a null result equal to the current null returns false.
     */
    private boolean matchSubcategory(VideoBean video) {
        boolean changed;
        if (subcategorySelected || video == null) {
            changed = true;
        } else {
            SubcategoryBean newSubcategory = null;
            List<String> tags = video.getTags();
            if (!tags.isEmpty() && !TextUtils.isEmpty(tags.get(0))) {
                newSubcategory = findSubcategoryByTitle(tags.get(0));
            }
            changed = CommonUtils.areObjectsDifferent(newSubcategory, currentSubcategory);
            if (changed) {
                currentSubcategory = newSubcategory;
            }
        }
        return changed;
    }

    /**
     * An exact, case-sensitive title match; the first match wins.
     */
    private SubcategoryBean findSubcategoryByTitle(String title) {
        SubcategoryBean match = null;
        if (subcategories != null) {
            for (SubcategoryBean subcategoryBean : subcategories) {
                if (title.equals(subcategoryBean.getTitle())) {
                    match = subcategoryBean;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Toggles the current subcategory's bookmark, and does nothing without a current subcategory.
     * Any in-flight action is disposed first. The method stops if campaign APIs are unavailable.
     * true adds the bookmark with the first video's update time and the current time; false
     * deletes it only when one is known. Errors go through showBookmarkError, which queries the
     * bookmark again.
     */
    @Override
    public void setMuted(boolean muted) {
        if (currentSubcategory != null) {
            if (subcategoryBookmarkDisposable != null) {
                subcategoryBookmarkDisposable.dispose();
                disposables.remove(subcategoryBookmarkDisposable);
            }
            if (!EtAppController.INSTANCE.hasCampaignApi(ProviderRegistry.INSTANCE.getAppData())) {
                return;
            }
            if (muted) {
                playerView.showToast(stringProvider.getString(R.string.progress_loading2));
                long now = DateTimeHelper.nowMillis();
                subcategoryBookmarkDisposable = bookmarkService
                        .addSubcategoryBookmark(currentSubcategory.getId(), currentSubcategory.getFirstVideoUpdateTime(), now)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<MemberXBookmarkSubcategoryBean>() {
                                       @Override
                                       public void accept(MemberXBookmarkSubcategoryBean bookmarkSubcategoryBean) throws Exception {
                                           playerView.onPageEnd();
                                           subcategoryBookmark = bookmarkSubcategoryBean;
                                           playerView.setLoading(true);
                                           playerView.showWarning(
                                                   stringProvider.getString(R.string.subscription));
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        playerView.onPageEnd();
                                        showBookmarkError(4111, throwable);
                                    }
                                });
                disposables.add(subcategoryBookmarkDisposable);
            } else if (subcategoryBookmark != null) {
                playerView.showToast(stringProvider.getString(R.string.progress_loading2));
                subcategoryBookmarkDisposable = bookmarkService
                        .deleteBookmark(
                                EtAppController.INSTANCE.getBookmarkSubcategoryCampaign(),
                                subcategoryBookmark.getFavoriteId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<MemberXBaseRespVo>() {
                               @Override
                               public void accept(MemberXBaseRespVo bookmarkSubcategoryBean) throws Exception {
                                   playerView.onPageEnd();
                                   subcategoryBookmark = null;
                                   playerView.setLoading(false);
                                   playerView.showWarning(
                                           stringProvider.getString(R.string.cancelled_subscription));
                               }
                           },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        playerView.onPageEnd();
                                        showBookmarkError(4112, throwable);
                                    }
                                });
                disposables.add(subcategoryBookmarkDisposable);
            }
        }
    }

    /**
     * API errors pass this action code to the view; other errors show their message. The bookmark
     * is queried again afterwards, so the view shows the server's state instead of the failed
     * toggle.
     */
    private void showBookmarkError(int action, Throwable throwable) {
        if (throwable instanceof ApiError) {
            playerView.setCount(action);
        } else {
            playerView.showMessage(throwable.getMessage());
        }
        updateSubcategoryBookmark(currentSubcategory);
    }

    /**
     * Passing true bookmarks the current video with the current time; passing false removes it
     * only when videoBookmark is known. As with the subcategory action, these subscriptions are
     * also added to disposables.
     */
    @Override
    public void setAutoplay(boolean play) {
        // Does nothing when the current index holds no video.
        VideoBean currentVideo = getVideoAt(getPlaybackPosition());
        if (currentVideo == null) {
            return;
        }
        // Disposing the previous action keeps its result from landing after the new one.
        if (videoBookmarkActionDisposable != null) {
            videoBookmarkActionDisposable.dispose();
        }
        if (play) {
            playerView.showToast(stringProvider.getString(R.string.progress_loading2));
            long time = DateTimeHelper.nowMillis();
            videoBookmarkActionDisposable = bookmarkService
                    .addVideoBookmark(currentVideo, time)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MemberXBookmarkVideoBean>() {
                        @Override
                        public void accept(MemberXBookmarkVideoBean memberXBookmarkVideoBean) throws Exception {
                            playerView.onPageEnd();
                            videoBookmark = memberXBookmarkVideoBean;
                            playerView.setLiked(true);
                            playerView.showWarning(
                                    stringProvider.getString(R.string.collected));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            playerView.onPageEnd();
                            showVideoBookmarkError(4109, throwable);
                        }
                    });
            disposables.add(videoBookmarkActionDisposable);
        } else if (videoBookmark != null) {
            playerView.showToast(stringProvider.getString(R.string.progress_loading2));
            videoBookmarkActionDisposable = bookmarkService
                    .deleteBookmark(
                            EtAppController.INSTANCE.getBookmarkVideoCampaign(),
                            videoBookmark.getFavoriteId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MemberXBaseRespVo>() {
                        @Override
                        public void accept(MemberXBaseRespVo bookmarkSubcategoryBean) throws Exception {
                            playerView.onPageEnd();
                            videoBookmark = null;
                            playerView.setLiked(false);
                            playerView.showWarning(
                                    stringProvider.getString(R.string.cancelled_collection));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            playerView.onPageEnd();
                            showVideoBookmarkError(4110, throwable);
                        }
                    });
            disposables.add(videoBookmarkActionDisposable);
        }
    }

    /**
     * Same handling as showBookmarkError, but the re-query reloads the current video's bookmark
     * through preloadVideo.
     */
    private void showVideoBookmarkError(int action, Throwable throwable) {
        if (throwable instanceof ApiError) {
            playerView.setCount(action);
        } else {
            playerView.showMessage(throwable.getMessage());
        }
        preloadVideo(getVideoAt(getPlaybackPosition()));
    }
}
