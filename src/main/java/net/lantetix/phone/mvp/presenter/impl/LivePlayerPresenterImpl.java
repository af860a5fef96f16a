/*
 * Presenter for a live-video screen. It works out which event and video to show, fetches the video
 * record, and then either shows an error, asks for adult-content confirmation, or starts the
 * stream with an optional preroll URL, reporting each outcome to the LiveView. Retrofit callbacks
 * and RxJava subscriptions all write into shared fields such as video, subcategory, bookmark,
 * errorShown and adultWarningShown, which later calls read back. So onProviderData and
 * setPlayerDataSink must run before togglePlay, onResume, onStop and onDestroy, which use those
 * collaborators without null checks. togglePlay starts the load and fetches the subcategory list
 * once. onResume re-reads the network-warning preference, may prompt about mobile data, and
 * restores read ids from the local database. onDestroy cancels every tracked call and disposes
 * every subscription.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.content.Intent;
import android.net.NetworkInfo;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.mvp.contract.MemberBookmarkSource;
import net.lantetix.phone.mvp.data.bean.MemberXBookmarkSubcategoryBean;
import net.lantetix.phone.mvp.data.bean.NELiveInfoBean;
import net.lantetix.phone.mvp.data.bean.NEParticipantBean;
import net.lantetix.phone.mvp.data.bean.SubcategoryBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo;
import net.lantetix.phone.mvp.data.responsevo.MemberXBaseRespVo;
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoConverter;
import net.lantetix.phone.mvp.data.responsevo.NELiveInfoRespVo;
import net.lantetix.phone.mvp.data.responsevo.SearchTaggedVideosRespVo;
import net.lantetix.phone.mvp.data.responsevo.SubcategoryTabMapper;
import net.lantetix.phone.mvp.data.responsevo.TaggedVideoMapper;
import net.lantetix.phone.mvp.data.responsevo.VideoBeanMapper;
import net.lantetix.phone.mvp.model.LiveParticipantsHelper;
import net.lantetix.phone.mvp.model.PrerollController;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.model.SearchApi;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.ApiException;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.EventApi;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.api.NewsEventApi;
import net.lantetix.phone.mvp.model.api.SearchModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.ILivePlayerPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.LiveView;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.VideoSources;
import net.lantetix.phone.video.modules.VideoItem;

/**
 * This is the live video player's presenter implementation. It implements the Mvp pattern.
 */

public class LivePlayerPresenterImpl implements ILivePlayerPresenter, ConnectivityState.ConnectivityListener {

    private static final String LOG_TAG = "LivePlayerPresenterImpl";

    // init
    private short videoType;
    /**
     * Set by seekTo. It is both the id sent with the video request and the key used to pick this
     * stream's entry from the live event list.
     */
    private long liveId;
    /**
     * Zero means no event is known yet, so release loads the live event list first. It is replaced
     * only when findLiveInfo finds a matching entry.
     */
    private long eventId;

    // view
    private LiveView view;

    // dependencies
    private IEtPreference preferenceHolder;
    private IEtStringRes resourceProvider;
    private ConnectivityState connectivityState;
    private ReadStatusTracker dataSink;
    private PrerollController prerollController;
    private SearchApi searchApi;
    private ActionReporter subcategoryApi;
    private MediaApi videoApi;
    private NewsEventApi liveEventApi;
    private MemberBookmarkSource bookmarkApi;
    /**
     * Holds the RxJava subscriptions so onDestroy can dispose all of them in one call.
     */
    private EtCompositeDisposable disposables;
    private HaveReadDao videoDao;
    /**
     * Tracks Retrofit calls so they can be cancelled by tag, as showControls does for the search,
     * or all at once in onDestroy.
     */
    private CompositeCall compositeCall;

    // parameters and statuses
    private boolean refreshing;
    /**
     * Mirrors the preference isVideoPlayerShouldShowNetworkWarning. While true, checkAutoPlay and
     * onConnectivityChanged skip the mobile-data prompt.
     */
    private boolean notificationsEnabled;
    /**
     * Set by the first onRetry, so the adult-content prompt appears at most once per presenter.
     */
    private boolean adultWarningShown;
    private VideoItem playbackInfo;
    /**
     * Stays empty until loadSubcategories succeeds. Being empty is the only sign that the list has
     * not been loaded yet.
     */
    private List<SubcategoryBean> subcategories;
    /**
     * Either given through setSubcategory or resolved from the video's first tag. Once it is
     * non-null, applySubcategory no longer looks it up again.
     */
    private SubcategoryBean subcategory;
    private boolean campaignEnabled;
    /**
     * The last bookmark record returned by the server. Its favoriteId is needed to delete the
     * bookmark, so setMuted(false) does nothing while this is null.
     */
    private MemberXBookmarkSubcategoryBean bookmark;
    /**
     * Each request has its own handle so that a new request can remove and replace the previous
     * one.
     */
    private Disposable subscriptionDisposable;
    private Disposable bookmarkDisposable;
    private Disposable dbDisposable;

    private VideoBean video;
    /**
     * The hashCode is part of the tag so cancelling it only affects this presenter's search.
     */
    private final String searchRequestTag;
    private LiveParticipantsHelper liveParticipants;

    /**
     * Makes stopPlayback call consumeCount at most once per presenter.
     */
    private boolean viewTracked = false;
    /**
     * Latch for showError, cleared at the start of every loadVideoByType.
     */
    private boolean errorShown;

    /**
     * eventId is unboxed into a long field, so a null argument would throw NullPointerException.
     */
    public LivePlayerPresenterImpl(LiveView view, IEtRetrofitApi api,
            ApiConfigProvider apiConfig, IEtPreference preferenceHolder,
            IEtStringRes resourceProvider, EtDataBase database,
            PrerollController prerollController, MemberBookmarkSource bookmarkApi,
            Long eventId) {
        subcategories = new ArrayList<>(1);
        subcategory = null;
        // Read only once, so later changes to the campaign API are not seen by this presenter.
        campaignEnabled = EtAppController.INSTANCE.hasCampaignApi(ProviderRegistry.INSTANCE.getAppData());

        dbDisposable = null;
        bookmarkDisposable = null;
        subscriptionDisposable = null;
        this.view = view;
        this.preferenceHolder = preferenceHolder;
        this.resourceProvider = resourceProvider;
        this.prerollController = prerollController;
        this.bookmarkApi = bookmarkApi;

        subcategoryApi = new HitApiClient("LivePlayerPresenterImpl", api, apiConfig);
        videoApi = new BobutingApi("LivePlayerPresenterImpl", api, apiConfig);
        searchApi = new SearchModel("LivePlayerPresenterImpl", api, apiConfig);
        liveEventApi = new EventApi("LivePlayerPresenterImpl", api, apiConfig, preferenceHolder.getEventPreference());
        videoDao = database.haveReadDao();
        compositeCall = new CompositeCall();
        disposables = new EtCompositeDisposable(new CompositeDisposable(), null);

        notificationsEnabled = this.preferenceHolder.getAppPreference().isVideoPlayerShouldShowNetworkWarning();
        this.eventId = eventId;
        searchRequestTag = AppUtils.INSTANCE.joinTags(
                "search_videos_by_tag", hashCode());
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void togglePlay() {
        // Storing true here makes the next onResume read notificationsEnabled as true, so
        // checkAutoPlay returns before checking the network.
        preferenceHolder.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true);
        // Requires connectivityState, which onProviderData must already have supplied.
        connectivityState.addListener(this);
        // Despite its name, release starts the video load, going through the event list first when
        // eventId is zero.
        release();
        loadSubcategories();
    }

    @Override
    public void onResume() {
        // When an event is known, the participant helper refreshes its event data. This does
        // nothing until onPlayerStatusChanged has supplied a helper.
        if (eventId != 0L)
            hideControls();
        notificationsEnabled = preferenceHolder.getAppPreference().isVideoPlayerShouldShowNetworkWarning();

        view.onPlaybackStarted();
        // If an error has already been shown, the loading indicator is only hidden and the
        // mobile-data check is skipped.
        if (errorShown)
            view.hideLoading();
        else
            checkAutoPlay();
        // Requires setPlayerDataSink to have been called, because the query result is written into
        // dataSink.
        loadDatabaseVideos();
    }

    @Override
    public void onPause() {
        view.hideLive();
    }

    @Override
    public void onStop() {
        connectivityState.removeListener(this);
    }

    @Override
    public void onDestroy() {
        view.showEmptyLive();
        // Disposing subscriptions and cancelling calls before clearing read ids stops a late
        // database emission from filling the cleared ids again.
        disposables.dispose();
        compositeCall.cancelAll();
        dataSink.clearReadIds();

        // A helper exists only if onPlayerStatusChanged delivered one.
        if (liveParticipants != null)
            liveParticipants.unbindObservers();
    }

    // ============================== Connectivity ==============================

    @Override
    public void handleIntent(Intent intent) {
        // Connectivity events can arrive before onProviderData has supplied the state, so a null
        // state is skipped.
        if (connectivityState != null)
            connectivityState.handleConnectivityChange(intent);
    }

    @Override
    public void onProviderData(ConnectivityState connectivityState) {
        this.connectivityState = connectivityState;
    }

    @Override
    public void onConnectivityChanged(NetworkInfo.State state, int networkType, int previousNetworkType) {
        // When the mobile-loading preference is on, network changes never trigger the prompt.
        if (preferenceHolder.getAppPreference().isContentMobileLoading())
            return;

        // Fires only on a change into networkType 1 from a different type, and only while the
        // warning flag is false. For example, previous 0, new 1 and CONNECTED prompts, while 1 to
        // 1 does not.
        if (state == NetworkInfo.State.CONNECTED && 1 == networkType && 1 != previousNetworkType && !notificationsEnabled) {
            updateNotifications(false);
        }
    }

    // ============================== Video ==============================

    @Override
    public void setFullscreen(boolean full) {
        // The flag changes how onVideoLoaded handles a failure or an ended live.
        refreshing = full;
    }

    @Override
    public void seekTo(long id) {
        liveId = id;
    }

    @Override
    public void setQuality(short type) {
        videoType = type;
    }

    @Override
    public void release() {
        // On either branch the work ends in loadVideoByType, because both loadLiveEvent callbacks
        // call it.
        if (eventId == 0L)
            loadLiveEvent();
        else
            loadVideoByType();
    }

    private void loadVideoByType() {
        // Clearing errorShown and video lets showError fire again for this attempt and stops stale
        // data from reaching onRetry or stopPlayback.
        errorShown = false;
        video = null;
        switch (videoType) {
            case 1:
            case 2:
                view.onPageStart();
                fetchVideo();
                break;

            default:
                // For an unsupported type, video stays null, so buildPlaybackInfo and stopPlayback
                // have nothing to work with.
                Logger.logError(LOG_TAG, "[getInfo] unsupported video type: ", videoType);
                view.hideLoading();
                break;
        }
    }

    /**
     * @param videoBean the live information
     * @return true if the current time is past the end time
     */
    private boolean isLiveTimeOver(VideoBean videoBean) {
        long now = System.currentTimeMillis();
        // A strict comparison: with endTime 1000, now 1001 counts as over but now 1000 does not.
        boolean over = now > videoBean.getEndTime();
        Logger.logDebug(LOG_TAG, "[checkLiveTimeOver] ", over, ", ", now, ", ", videoBean.getEndTime());
        return over;
    }

    private void showError() {
        // Repeated failures update the view only once until the next loadVideoByType.
        if (errorShown) return;
        errorShown = true;
        view.onPageEnd();
        view.hideLoading();
    }

    private void fetchVideo() {
        // The call is registered in compositeCall, so onDestroy cancels it. Both outcomes go to
        // onVideoLoaded.
        videoApi.loadFrBo005(liveId, "bobuting_005", compositeCall, new Callback<FrBoBuTing005RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing005RespVo> call, Response<FrBoBuTing005RespVo> response) {
                // Retrofit returns a null body for an unsuccessful HTTP status, so that case takes
                // the same path as a network failure.
                onVideoLoaded(response.body(), null);
            }

            @Override
            public void onFailure(Call<FrBoBuTing005RespVo> call, Throwable t) {
                onVideoLoaded(null, t);
            }
        });
    }

    private void onVideoLoaded(FrBoBuTing005RespVo vo, Throwable t) {
        // A failure during refreshing ends in onLiveStart rather than the error state.
        if (vo == null || t != null) {
            if (refreshing)
                view.onLiveStart();
            else
                showError();
            return;
        }

        video = VideoBeanMapper.toVideoBean(vo);
        // With refreshing true and a live that has already ended, the player view is skipped and
        // onLiveStart is called.
        if (refreshing && isLiveTimeOver(video))
            view.onLiveStart();
        else {
            updateVideoView();
            view.onPageEnd();
            // setFollowing(true) shows the adult prompt and waits for the user to confirm through
            // onRetry. Otherwise playback starts right away.
            if (shouldShowAdultWarning(video))
                view.setFollowing(true);
            else
                onRetry();
        }
    }

    private boolean shouldShowAdultWarning(VideoBean video) {
        // All three conditions must hold: not yet confirmed, adult content, and the content-rating
        // reminder preference on.
        return !adultWarningShown && video.isAdult() && preferenceHolder.getAppPreference().isContentRatingRemind();
    }

    @Override
    public void onRetry() {
        // Marks the adult prompt as handled before building playback, so a later onVideoLoaded
        // will not prompt again.
        adultWarningShown = true;
        view.setFollowing(false);

        playbackInfo = buildPlaybackInfo();
        if (playbackInfo != null && video != null) {
            // The preroll URL is looked up by the video's id, videoType and type, the same key
            // stopPlayback passes to consumeCount.
            final String prerollUrl = prerollController.getPrerollUrl(video.getId(), video.getVideoType(), video.getType());
            view.showStream(playbackInfo, prerollUrl);
        } else
            showError();
    }

    @Override
    public void setTitle(CharSequence text) {
        view.setRefreshing(true);
        // Tagged with searchRequestTag so showControls can cancel only this search.
        searchApi.searchTaggedVideos(text, searchRequestTag, compositeCall, new Callback<SearchTaggedVideosRespVo>() {
            @Override
            public void onResponse(Call<SearchTaggedVideosRespVo> call, Response<SearchTaggedVideosRespVo> response) {
                onSearchResult(response.body(), null);
            }

            @Override
            public void onFailure(Call<SearchTaggedVideosRespVo> call, Throwable t) {
                onSearchResult(null, t);
            }
        });
    }

    private void onSearchResult(SearchTaggedVideosRespVo respVo, Throwable t) {
        // On failure the view gets null and onLiveEnd is not called.
        if (t != null || respVo == null) {
            view.showVideos(null);
            return;
        }

        List<VideoBean> videos = TaggedVideoMapper.toVideoBeans(respVo);
        // keepVideoContents runs on the list before it reaches the view.
        VideoSources.keepVideoContents(videos);
        view.showVideos(videos);
        view.onLiveEnd();
    }

    @Override
    public void showControls() {
        // Cancels only the tagged search. The video, event and subcategory calls keep running.
        compositeCall.cancel(searchRequestTag);
        view.setRefreshing(false);
    }

    @Override
    public void setPlayerDataSink(ReadStatusTracker tracker) {
        dataSink = tracker;
    }

    private VideoItem buildPlaybackInfo() {
        if (video == null)
            return null;

        final String playUrl = VideoSources.getSupportPlayUrl(video);
        if (video.hasCopyright() && playUrl == null)
            return null;

        // The stream type comes from both the video's type and the chosen URL.
        final int streamType = VideoSources.getStreamingType(video.getType(), playUrl);
        VideoItem videoItem = new VideoItem(playUrl, streamType, video.getShareLink());
        videoItem.setSubtitle(video.getTitle());
        videoItem.setTimeRange(video.getStartTime(), video.getEndTime());
        videoItem.setVideoId(video.getId());
        videoItem.setVideoType(video.getVideoType());
        videoItem.setAdult(video.isAdult());
        videoItem.setPosition(video.getDate());
        videoItem.setImageUrl(video.getImg());
        if (!video.hasCopyright())
            videoItem.setDescription(video.getCopyrightMessage());
        return videoItem;
    }

    private void updateVideoView() {
        if (video == null)
            return;

        List<HaveReadEntity> videos = new ArrayList<>(2);
        // Only videos whose videoType is 1 can count as upcoming.
        boolean upcoming = video.getVideoType() == 1 && isUpcoming(video);

        view.showShare(video.getImg());
        view.showLiveVideo(video, upcoming);
        // Applying the subcategory here covers a list that loaded before the video. The
        // loadSubcategories callback covers the opposite order.
        applySubcategory(video);

        // The view shows the room only when canJoinRoom allows it. Otherwise it shows loading.
        if (canJoinRoom(video, upcoming))
            view.showLiveUrl(video.getRoomId());
        else
            view.showLoading();
    }

    private boolean canJoinRoom(VideoBean video, boolean upcoming) {
        // Joining needs a video that is not upcoming, a room type listed in
        // ChannelConfig.liveHouseTags, and a non-empty room id.
        return  !upcoming
                && ChannelConfig.liveHouseTags.contains(video.getRoomType())
                && !TextUtils.isEmpty(video.getRoomId());
    }

    @Override
    public void startPlayback() {
        subcategoryApi.flushReports();
    }

    @Override
    public void setSubcategory(SubcategoryBean subcategory) {
        this.subcategory = subcategory;
    }

    @Override
    public void stopPlayback() {
        // Does nothing before a video has loaded, so an early call does not use up the one-time
        // count.
        if (video == null)
            return;

        if (!viewTracked) {
            viewTracked = true;
            prerollController.consumeCount(video.getId(), video.getVideoType(), video.getType());
        }
    }

    /**
     * Returns whether the video is upcoming.
     *
     * @param video The video data.
     * @return Returns true if the start time is more than 5 minutes from now.
     */
    private boolean isUpcoming(VideoBean video) {
        if (video != null) {
            // Example: with startTime 1,000,000 the limit is 700,000. Now 699,999 gives true and
            // now 700,000 gives false. A null video gives false.
            long timeLimit = video.getStartTime() - 300000L;
            long now = System.currentTimeMillis();
            if (now < timeLimit)
                return true;
        }
        return false;
    }

    private void updateNotifications(boolean autoState) {
        // The view decides from autoState: true comes from checkAutoPlay and false from a network
        // change. Only a true answer is stored in the preference, so later loads skip the prompt.
        notificationsEnabled = view.checkState(autoState);
        if (notificationsEnabled)
            preferenceHolder.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true);

    }

    /**
     * Removing the previous subscription first stops repeated onResume calls from stacking
     * queries. The query runs on the io scheduler and its result replaces the read ids in dataSink
     * on the main thread.
     */
    private void loadDatabaseVideos() {
        // clear old
        disposables.remove(dbDisposable);

        // query new
        dbDisposable = videoDao
                .queryByCidAndType((short) 2, (short) 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<HaveReadEntity>>() {
                    @Override
                    public void accept(List<HaveReadEntity> entities) throws Exception {
                        dataSink.setReadIds(HaveReadEntityKt.toIdList(entities), true);
                    }
                });
        disposables.add(dbDisposable);
    }

    private boolean checkAutoPlay() {
        final boolean syncing = preferenceHolder.getAppPreference().isContentMobileLoading();
        // The network is not checked when the warning flag is already set or mobile loading is on.
        if (notificationsEnabled || syncing)
            return false;

        // The state is synced before it is read, so the check uses the current connection rather
        // than the last broadcast.
        connectivityState.syncState();
        if (connectivityState.isConnected() && !connectivityState.isWifi())
            updateNotifications(true);
        return notificationsEnabled;
    }

    // ============================== Subscription ==============================
    /**
     * Loads the bookmark status of the subcategory.
     *
     * @param subcategory The subcategory data.
     */
    private void loadBookmarkStatus(SubcategoryBean subcategory) {
        // With no subcategory the view is simply set to the not-live state, without a request.
        if (subcategory == null)
            view.setLive(false);
        else {
            // clear old
            disposables.remove(bookmarkDisposable);
            // load new
            bookmarkDisposable = bookmarkApi.getSubcategory(subcategory.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<MemberXBookmarkSubcategoryBean>() {
                                @Override
                                public void accept(MemberXBookmarkSubcategoryBean result) throws Exception {
                                    // Storing the result is what later lets setMuted(false) delete
                                    // the bookmark.
                                    bookmark = result;
                                    view.setLive(true);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failed lookup leaves any earlier bookmark value in place.
                                    view.setLive(false);
                                }
                            }
                    );
            disposables.add(bookmarkDisposable);
        }
    }

    /**
     * Loads subcategories list from network.
     */
    private void loadSubcategories() {
        // only load once
        if (!subcategories.isEmpty())
            return;
        // A failed request leaves the list empty, so the next togglePlay tries again.
        videoApi.loadFrBo003("bobuting_003",
                compositeCall,
                new Callback<FrBoBuTing003RespVo>() {
                    @Override
                    public void onResponse(Call<FrBoBuTing003RespVo> call, Response<FrBoBuTing003RespVo> response) {
                        FrBoBuTing003RespVo respVo = response.body();
                        if (respVo != null) {
                            List<FrBoBuTing003RespVo.Item> items = respVo.getTabs();
                            if (items != null) {
                                subcategories = SubcategoryTabMapper.toSubcategoryBeansFromItems(items);
                                // The video may already be loaded when the list arrives. If it is
                                // still null, updateVideoView applies the subcategory later.
                                applySubcategory(video);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FrBoBuTing003RespVo> call, Throwable throwable) {
                        Logger.logWarn(LOG_TAG, "[getAllSubcategories][onFailure]");
                    }
                }
        );
    }

    private void applySubcategory(VideoBean video) {
        // Nothing happens unless campaignEnabled is set and a video is present. The video's tag
        // list is assumed non-null.
        if (video != null && campaignEnabled) {
            List<String> tags = video.getTags();
            if (!tags.isEmpty()) {
                // Only the first tag is used. Example: tags ["News", "Live"] with a list entry
                // titled "News" selects that entry, shows it, and loads its bookmark status.
                String title = tags.get(0);
                if (TextUtils.isEmpty(title))
                    return;

                // A subcategory chosen earlier, whether given or found, is kept even if the
                // video's tags are different.
                if (subcategory == null)
                    subcategory = findSubcategory(title);

                if (subcategory != null) {
                    view.showSubcategory(subcategory, true);
                    loadBookmarkStatus(subcategory);
                }
            }
        }
    }

    private SubcategoryBean findSubcategory(String title) {
        if (subcategories != null) {
            for (SubcategoryBean subcategory : subcategories) {
                // An exact, case-sensitive match. The first entry that matches wins.
                if (title.equals(subcategory.getTitle()))
                    return subcategory;
            }
        }
        return null;
    }

    @Override
    public void setMuted(boolean subscribe) {
        // Without a subcategory there is nothing to add or remove.
        if (subcategory == null)
            return;

        // Any in-flight change is cancelled before the campaign check, so only the newest request
        // can update the bookmark state.
        disposables.remove(subscriptionDisposable);
        if (subscriptionDisposable != null)
            subscriptionDisposable.dispose();

        if (!campaignEnabled)
            return;

        if (subscribe) {
            view.showToast(resourceProvider.getString(R.string.progress_loading2));
            final long now = DateTimeHelper.nowMillis();
            // The new bookmark records the subcategory's first-video update time and the current
            // time.
            subscriptionDisposable = bookmarkApi.addSubcategoryBookmark(subcategory.getId(), subcategory.getFirstVideoUpdateTime(), now)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<MemberXBookmarkSubcategoryBean>() {
                                @Override
                                public void accept(MemberXBookmarkSubcategoryBean result) throws Exception {
                                    view.onPageEnd();
                                    bookmark = result;
                                    view.setLive(true);
                                    view.showWarning(resourceProvider.getString(R.string.subscription));
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    view.onPageEnd();
                                    // Add and delete failures pass different codes to
                                    // onSubscriptionError.
                                    onSubscriptionError(4111, throwable);
                                }
                            }
                    );
            disposables.add(subscriptionDisposable);
        } else if (bookmark != null) {
            view.showToast(resourceProvider.getString(R.string.progress_loading2));
            subscriptionDisposable = bookmarkApi.deleteBookmark(EtAppController.INSTANCE.getBookmarkSubcategoryCampaign(), bookmark.getFavoriteId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<MemberXBaseRespVo>() {
                                @Override
                                public void accept(MemberXBaseRespVo result) throws Exception {
                                    view.onPageEnd();
                                    bookmark = null;
                                    view.setLive(false);
                                    view.showWarning(resourceProvider.getString(R.string.cancelled_subscription));
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    view.onPageEnd();
                                    onSubscriptionError(4112, throwable);
                                }
                            }
                    );
            disposables.add(subscriptionDisposable);
        }
    }

    private void onSubscriptionError(int code, Throwable throwable) {
        // An API error is reported through setCount with the given code. Any other throwable shows
        // its message.
        if (throwable instanceof ApiException.ApiError) {
            view.setCount(code);
        } else {
            view.showMessage(throwable.getMessage());
        }
        // Reloads the server's bookmark state after a failure so the view matches it.
        loadBookmarkStatus(subcategory);
    }

    // ============================== Event ==============================

    private void loadLiveEvent() {
        // Every path, success, null body or failure, ends in loadVideoByType. If no entry matches,
        // eventId stays zero and the next release loads the event list again.
        liveEventApi.loadLiveInfos(compositeCall, new Callback<List<NELiveInfoRespVo>>() {
            @Override
            public void onResponse(Call<List<NELiveInfoRespVo>> call, Response<List<NELiveInfoRespVo>> response) {
                List<NELiveInfoRespVo> respVoList = response.body();
                if (respVoList != null) {
                    List<NELiveInfoBean> videos = NELiveInfoConverter.convertLiveInfoList(respVoList);
                    NELiveInfoBean liveInfo = findLiveInfo(videos);
                    if (liveInfo != null)
                        eventId = liveInfo.getEventId();
                    view.showLiveInfo(liveInfo);
                } else
                    view.showLiveInfo(null);

                loadVideoByType();
            }

            @Override
            public void onFailure(Call<List<NELiveInfoRespVo>> call, Throwable throwable) {
                Logger.logError(LOG_TAG, "[getEventLiveInfo][onFailure]: ", throwable.getMessage());
                view.showLiveInfo(null);
                loadVideoByType();
            }
        });
    }

    private NELiveInfoBean findLiveInfo(List<NELiveInfoBean> liveInfos) {
        if (liveInfos == null || liveInfos.size() == 0)
            return null;

        for (NELiveInfoBean liveInfo : liveInfos) {
            // Matches on liveId as set by seekTo. The first match is returned.
            if (liveId == liveInfo.getLiveId())
                return liveInfo;
        }
        return null;
    }

    // ============================== Controller ==============================
    @Override
    public void onPlayerStatusChanged(LiveParticipantsHelper liveParticipantsHelper) {
        // A null helper is ignored. A non-null one becomes the target of every later participant
        // call.
        if (liveParticipantsHelper != null){
            liveParticipants = liveParticipantsHelper;
            liveParticipants.bindObservers();
        }
    }

    @Override
    public void hideControls() {
        // The participant calls below do nothing until a helper has been supplied.
        if (liveParticipants!=null)
            liveParticipants.refreshEvent();
    }

    @Override
    public List<NEParticipantBean> filterParticipants(List<NEParticipantBean> participants) {
        // Without a helper this returns null rather than the input list.
        return liveParticipants == null ? null : liveParticipants.filterParticipants(participants);
    }
    @Override
    public void refreshParticipants() {
        if (liveParticipants!=null)
            liveParticipants.refreshParticipants();
    }

    @Override
    public void refreshBookmarks() {
        if (liveParticipants!=null)
            liveParticipants.refreshBookmarks();
    }

    @Override
    public void onParticipantSelected(NEParticipantBean participant) {
        if (liveParticipants != null)
            liveParticipants.addParticipant(participant);
    }

    @Override
    public void refreshStatus() {
        if (liveParticipants != null)
            liveParticipants.loadNextPage();
    }
}
