/*
 * Drives a TV-wall screen. It loads the master cover list (bobuting_007), a subcategory list
 * (bobuting_003), and for each cover either one video's detail (bobuting_005) or its sub list
 * (bobuting_008), and passes each result to TvWallView. Every request is registered in
 * requestManager under a string tag, so lifecycle and playback methods can cancel it by rebuilding
 * that tag. The shared fields loadState, masterPosition, lastRoomId and timer carry state between
 * callbacks. onProviderData must run before onStart or onResume, and attachHandler must run before
 * any path that reaches cancelReminders. Live reminders are Timer tasks that post message 3000 to
 * that handler.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.data.bean.HaveReadBean;
import net.lantetix.phone.mvp.data.bean.HaveReadBeanKt;
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing003RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing005RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing007RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrBoBuTing008RespVo;
import net.lantetix.phone.mvp.data.responsevo.SubcategoryMapper2;
import net.lantetix.phone.mvp.data.responsevo.TvWallCoverMapper;
import net.lantetix.phone.mvp.data.responsevo.TvWallVideoMapper;
import net.lantetix.phone.mvp.data.responsevo.VideoBeanMapper;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IListBasePresenter;
import net.lantetix.phone.mvp.presenter.IListBasePresenter.LoadState;
import net.lantetix.phone.mvp.presenter.ITvWallPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ConnectivityState;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.view.TvWallView;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * Also listens for connectivity changes on the ConnectivityState it is given: it registers in
 * onStart and unregisters in onStop.
 */
public class TvWallPresenterImpl implements ITvWallPresenter, ConnectivityState.ConnectivityListener {
    private static final String TAG = "TvWallPresenterImpl";
    private TvWallView view;
    private MediaApi tvWallApi;
    /**
     * Goes from DEFAULT to PROGRESSING in loadFirstPage. It then becomes DONE, EMPTY or ERROR in
     * onMasterListLoaded, or CANCEL in cancelMasterList. While it is PROGRESSING, loadFirstPage
     * will not start a second master request.
     */
    private IListBasePresenter.LoadState loadState = LoadState.DEFAULT;
    /**
     * Stays null until onProviderData. onStart and onResume dereference it without a check; only
     * onConnectivityChanged(Intent) guards against null.
     */
    private ConnectivityState provider;
    /**
     * Set by attachHandler. It receives the reminder messages, and cancelReminders calls
     * removeMessages on it, so it must be attached before onPause, onDestroy or onCoversLoaded
     * runs.
     */
    private Handler handler;
    private ActionReporter videoApi;
    private IEtPreference configProvider;
    /**
     * Starts true. setAdultEnabled clears it and no code here sets it back; isLoading reads it.
     */
    private boolean adAllowed = true;
    /**
     * Current subscription to the read-video query; subscribeLocalVideos replaces it on each
     * onResume.
     */
    private Disposable dbDisposable = null;
    private HaveReadDao videoDao;
    /**
     * Holds pending Retrofit calls keyed by tag strings such as bobuting_007 or a tag joined with
     * a cover id. cancel(tag) targets one tag and cancelAll targets all of them.
     */
    private CompositeCall requestManager;
    private EtCompositeDisposable disposables;
    private PopupManager adConfig;
    /** current position */
    private int masterPosition;
    /**
     * Made anew in each non-empty onCoversLoaded call after the old one is cancelled, because a
     * cancelled Timer accepts no more tasks.
     */
    private Timer timer;
    /**
     * Chat room id last entered through the view, or null when none; setPlayingVideo compares
     * against it.
     */
    private String lastRoomId;

    /**
     * Builds both API clients over the same retrofit and config. provider and handler are not set
     * here and arrive later through onProviderData and attachHandler.
     */
    public TvWallPresenterImpl(TvWallView view, IEtRetrofitApi retrofit, ApiConfigProvider config, IEtPreference prefHolder,
                               EtDataBase db, PopupManager adConfig) {
        this.view = view;
        this.configProvider = prefHolder;
        videoApi = new HitApiClient(TAG, retrofit, config);
        tvWallApi = new BobutingApi(TAG, retrofit, config);
        videoDao = db.haveReadDao();
        requestManager = new CompositeCall();
        disposables = new EtCompositeDisposable(new CompositeDisposable(), null);
        this.adConfig = adConfig;
    }

    @Override
    public void onStart() {
        // Registers first, so the state change pushed by syncState reaches this listener.
        provider.addListener(this);
        provider.syncState();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
        // Reloads the covers and subcategories and resubscribes to read ids on every resume, not
        // only the first one.
        loadFirstPage();
        subscribeLocalVideos();
        // When the mobile-loading preference is off and the device is connected but not on wifi,
        // showTvWallTip may ask the parent to refresh.
        if (!configProvider.getAppPreference().isContentMobileLoading()) {
            provider.syncState();
            if (provider.isConnected() && !provider.isWifi()) {
                showTvWallTip();
            }
        }
    }

    @Override
    public void onPause() {
        // While the cover ad popup is shown, the master and subcategory requests are left running.
        // Reminders are cancelled in both cases.
        if (!adConfig.isShown(PopupManager.PopupType.COVER_AD)) {
            cancelMasterList();
            requestManager.cancel("bobuting_003");
        }
        cancelReminders();
    }

    @Override
    public void onStop() {
        provider.removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Cancels every tagged request and disposes all subscriptions before dropping the timer
        // and handler references.
        requestManager.cancelAll();
        disposables.dispose();
        cancelReminders();
        timer = null;
        handler = null;
    }

    @Override
    public void loadFirstPage() {
        // A second call during a pending load does not restart it, but the subcategory request
        // below is still reissued.
        if (loadState != LoadState.PROGRESSING) {
            loadState = LoadState.PROGRESSING;
            view.setRefreshing(true);
            view.hideRefreshButton();
            loadMasterList(true);
        }
        loadBannerList();
    }

    /**
     * Acts only during a pending initial load. Setting CANCEL makes loadMasterList's callbacks
     * ignore the late reply, and the next loadFirstPage can start again because CANCEL is not
     * PROGRESSING.
     */
    public void cancelMasterList() {
        if (loadState == LoadState.PROGRESSING) {
            loadState = LoadState.CANCEL;
            Logger.logDebug(TAG, "[cancelMasterList] cancel ", "bobuting_007");
            // This tag is shared with loadMoreCovers, so a pending load-more request is cancelled
            // too.
            requestManager.cancel("bobuting_007");
            view.setRefreshing(false);
        }
    }

    @Override
    public void playVideoWithAutoplay(TvWallCoverBean bean, VideoBean video, boolean autoPlay) {
        final long castId = bean.getMid();
        short type = video.getVideoType();
        // Autoplay or video type 1 or 2 fetches one video's detail by id. Any other type fetches
        // the cover's sub list from its url; for example, type 3 with autoPlay false goes to
        // loadSubList.
        if (autoPlay || type == 1 || type == 2) {
            loadVideoDetail(castId, video.getId(), autoPlay);
        } else {
            loadSubList(castId, bean.getUrl());
        }
    }

    private void loadVideoDetail(final long castId, long videoId, final boolean autoPlay) {
        // Joining the request name with castId gives each cover its own tag; playVideo rebuilds
        // the same tags to cancel these requests.
        String tag = AppUtils.INSTANCE.joinTags("bobuting_005", castId);
        tvWallApi.loadFrBo005(videoId, tag, requestManager, new Callback<FrBoBuTing005RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing005RespVo> call, Response<FrBoBuTing005RespVo> response) {
                onVideoDetailLoaded(response.body(), null, castId, autoPlay);
            }

            @Override
            public void onFailure(Call<FrBoBuTing005RespVo> call, Throwable t) {
                onVideoDetailLoaded(null, t, castId, autoPlay);
            }
        });
    }

    private void onVideoDetailLoaded(FrBoBuTing005RespVo vo, Throwable error, long castId, boolean autoPlay) {
        // A failure or a null body falls back to showing the plain cover.
        if (error != null || vo == null) {
            view.showCover(castId);
        } else {
            VideoBean video = VideoBeanMapper.toVideoBean(vo);
            view.showCoverVideo(castId, video, autoPlay);
        }
    }

    private void loadSubList(final long castId, String suburl) {
        String tag = AppUtils.INSTANCE.joinTags("bobuting_008", castId);
        tvWallApi.loadFrBo008(suburl, tag, requestManager, new Callback<FrBoBuTing008RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing008RespVo> call, Response<FrBoBuTing008RespVo> response) {
                onSubListLoaded(response.body(), null, castId);
            }

            @Override
            public void onFailure(Call<FrBoBuTing008RespVo> call, Throwable t) {
                onSubListLoaded(null, t, castId);
            }
        });
    }

    private void onSubListLoaded(FrBoBuTing008RespVo vo, Throwable error, long castId) {
        List<VideoBean> videoList = null;
        if (vo != null && error == null) {
            videoList = TvWallVideoMapper.toVideoBeans(vo);
        }
        // videoList stays null on failure, on a null body, or if the mapper returns null. An empty
        // mapped list still goes to showCoverVideos, not showCover.
        if (videoList != null) {
            ArrayList<VideoBean> videos = new ArrayList<>(videoList);
            view.showCoverVideos(castId, videos, false);
        } else {
            view.showCover(castId);
        }
    }

    /**
     * This rebuilds the tag of the pending 005 or 008 request for this cover and cancels it. For
     * types other than 1 and 2 both tags are cancelled, since an autoplay request uses 005.
     */
    @Override
    public void playVideo(TvWallCoverBean bean, VideoBean video) {
        final long castId = bean.getMid();
        short type = video.getVideoType();
        String tag;
        if (type == 1 || type == 2) {
            tag = AppUtils.INSTANCE.joinTags("bobuting_005", castId);
            requestManager.cancel(tag);
        } else {
            tag = AppUtils.INSTANCE.joinTags("bobuting_008", castId);
            requestManager.cancel(tag);
            requestManager.cancel(AppUtils.INSTANCE.joinTags("bobuting_005", castId));
        }
        // For types other than 1 and 2, only the bobuting_008 tag is logged, although both tags
        // were cancelled.
        Logger.logDebug(TAG, "[cancelSubList] cancel ", tag);
    }

    private void onMasterListLoaded(FrBoBuTing007RespVo vo, Throwable error) {
        // A null master list counts as ERROR and an empty one as EMPTY; only a non-empty list
        // reaches DONE.
        if (error == null && vo != null) {
            List<FrBoBuTing007RespVo.Item> items = vo.getMasterList();
            if (items == null) {
                loadState = LoadState.ERROR;
            } else if (items.isEmpty()) {
                loadState = LoadState.EMPTY;
            } else {
                loadState = LoadState.DONE;
            }
        } else {
            loadState = LoadState.ERROR;
        }

        if (loadState == LoadState.DONE) {
            // Starts a new reporting session before the new covers are shown.
            onVideoSwitched();
            List<TvWallCoverBean> list = toCoverBeans(vo.getMasterList());
            view.showCovers(list);
            // Example: if the previous position was 0 and the covers now place the current time at
            // index 2, updateCover(2, false) runs. If the position is unchanged, nothing is
            // scrolled.
            int prePosition = masterPosition;
            masterPosition = findCurrentPosition(list);
            Logger.logDebug(TAG, "[onMasterListLoaded] pre position: " + prePosition + ", new position" + masterPosition);
            if (prePosition != masterPosition) {
                view.updateCover(masterPosition, false);
            }
            // The list is non-empty here, because DONE requires a non-empty master list, and
            // findCurrentPosition returns an index within it.
            trackShowcaseClick(list.get(masterPosition));

        } else {
            if (loadState == LoadState.ERROR) {
                view.showLoadError();
                masterPosition = 0;
            } else if (loadState == LoadState.EMPTY) {
                view.showEmpty();
                masterPosition = 0;
            }
        }
        // Refreshing stops in every outcome, including ERROR and EMPTY.
        view.setRefreshing(false);
    }

    @Override
    public void onProviderData(ConnectivityState state) {
        provider = state;
    }

    @Override
    public void attachHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void loadMoreCovers() {
        // Loads with init false: loadState and the shown list are untouched, and a non-empty reply
        // only reveals the refresh button.
        loadMasterList(false);
    }

    /**
     * With init set, a response is only applied while loadState is still PROGRESSING, so a reply
     * that arrives after cancelMasterList set CANCEL is dropped. Without init, the response only
     * signals showRefreshButton for a non-empty list, and failures are ignored.
     */
    private void loadMasterList(final boolean init) {
        tvWallApi.loadFrBo007("bobuting_007", requestManager, new Callback<FrBoBuTing007RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing007RespVo> call, Response<FrBoBuTing007RespVo> response) {
                FrBoBuTing007RespVo vo = response.body();
                if (init) {
                    if (loadState == LoadState.PROGRESSING) {
                        onMasterListLoaded(vo, null);
                    }
                } else {
                    if (vo != null && vo.getMasterList() != null && !vo.getMasterList().isEmpty()) {
                        view.showRefreshButton();
                    }
                }
            }

            @Override
            public void onFailure(Call<FrBoBuTing007RespVo> call, Throwable t) {
                // Failures of a load-more request are dropped, and so are failures that arrive
                // after a cancel.
                if (init && loadState == LoadState.PROGRESSING) {
                    onMasterListLoaded(null, t);
                }
            }
        });
    }

    @Override
    public void onConnectivityChanged(Intent intent) {
        // The intent arrives as a system broadcast and may come before onProviderData, so it is
        // ignored while provider is null.
        if (provider != null) {
            provider.handleConnectivityChange(intent);
        }
    }

    @Override
    public void setSoundEnabled(boolean loading) {
        configProvider.getAppPreference().setBobutingSoundEffectOn(loading);
    }

    @Override
    public boolean isSoundEnabled() {
        return configProvider.getAppPreference().isBobutingSoundEffectOn();
    }

    @Override
    public void setDanmakuEnabled(boolean refreshing) {
        configProvider.getAppPreference().setDanmakuSwitchOn(refreshing);
    }

    @Override
    public boolean isDanmakuEnabled() {
        return configProvider.getAppPreference().isDanmakuSwitchOn();
    }

    @Override
    public void setAdultEnabled(boolean editMode) {
        // The argument only reaches view.setLoading; adAllowed is cleared on every call.
        adAllowed = false;
        view.setLoading(editMode);
    }

    @Override
    public boolean isLoading() {
        // True only while setAdultEnabled has never been called and the content-rating-remind
        // preference is on.
        return adAllowed && configProvider.getAppPreference().isContentRatingRemind();
    }

    @Override
    public void onConnectivityChanged(NetworkInfo.State state, int oldType, int newType) {
        Logger.logDebug(TAG, "state: ", state, ", previous: ",
                oldType, ", current: ", newType);
        // Example: state CONNECTED with oldType 1 and newType 0 shows the tip. A change from any
        // other old type, or a change to type 1, does not.
        if (state == NetworkInfo.State.CONNECTED && 1 == oldType && 1 != newType) {
            showTvWallTip();
        }
    }

    /**
     * Maps each item in order to one cover bean and tags it with the ITEM_TYPE_TV_WALL ordinal,
     * which the adapter uses to pick its layout.
     */
    private List<TvWallCoverBean> toCoverBeans(List<FrBoBuTing007RespVo.Item> items) {
        List<TvWallCoverBean> list = new ArrayList<>(items.size());
        TvWallCoverBean bean;
        for (FrBoBuTing007RespVo.Item e : items) {
            bean = TvWallCoverMapper.toTvWallCoverBean(e);
            bean.setItemType(DataAdapter.ItemType.ITEM_TYPE_TV_WALL.ordinal());
            list.add(bean);
        }
        return list;
    }

    @Override
    public void onCoversLoaded(List<TvWallCoverBean> covers) {
        // Drops old reminders first, so reloading the same covers replaces reminders instead of
        // adding duplicates. An empty or null list leaves none scheduled.
        cancelReminders();
        if (covers == null || covers.isEmpty()) {
            return;
        }
        timer = new Timer(TAG);

        long now = DateTimeHelper.nowMillis();
        for (TvWallCoverBean cover : covers) {
            List<VideoBean> videos = cover.getVideoList();
            if (videos.isEmpty()) {
                continue;
            }
            // Only the first video of each cover is checked. If it is type 1 and its start time is
            // later than now, a reminder fires at that start time.
            VideoBean latest = videos.get(0);
            if (latest.getVideoType() == 1 && latest.getStartTime() > now) {
                scheduleLiveReminder(cover, latest.getStartTime());
            }
        }
    }

    @Override
    public void countPlay(boolean show, TvWallCoverBean bean, int position) {
        // Out-of-range positions do nothing. With show true the detail is always shown; otherwise
        // a type 1 video is shown only while isLiveNow holds, and other types always are.
        if (bean != null && bean.getVideoList().size() > position) {
            Logger.logDebug(TAG, "checkGAScreen: ", bean.getVideoList().size(), ", ", position);
            VideoBean video = bean.getVideoList().get(position);
            if (show) {
                view.showCoverDetail(true, bean, video);
            } else if (video.getVideoType() != 1 || isLiveNow(video)) {
                view.showCoverDetail(false, bean, video);
            }
        }
    }

    @Override
    public void onVideoSwitched() {
        videoApi.startSession();
    }

    /**
     * scheduleAutoPlayCount is triggered only for a type 1 video that is live at this moment.
     */
    @Override
    public void onVideoReady(TvWallCoverBean bean, int position) {
        if (bean != null && bean.getVideoList().size() > position) {
            VideoBean video = bean.getVideoList().get(position);
            if (video.getVideoType() == 1 && isLiveNow(video)) {
                view.scheduleAutoPlayCount();
            }
        }
    }

    private void showTvWallTip() {
        // After the first call sets the preference to true, later calls do nothing until something
        // else clears it.
        if (!configProvider.getAppPreference().isVideoPlayerShouldShowNetworkWarning()) {
            view.requestParentRefresh();
            configProvider.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true);
        }
    }

    /**
     * Uses a half-open window. Example: with start 100 and end 200, now 100 is live and now 200 is
     * not. A null video is not live.
     */
    private boolean isLiveNow(VideoBean video) {
        if (video != null) {
            long startTime = video.getStartTime();
            long endTime = video.getEndTime();
            long now = DateTimeHelper.nowMillis();
            return startTime <= now && now < endTime;
        } else {
            return false;
        }
    }

    private void scheduleLiveReminder(final TvWallCoverBean cover, long startTime) {
        try {
            // The task runs on the Timer's own thread. Posting through the handler delivers the
            // cover on the handler's looper thread instead.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message m = new Message();
                    // live reminder message, removed again in cancelReminders()
                    m.what = 3000;
                    m.obj = cover;
                    handler.sendMessage(m);
                }
            }, new Date(startTime));
        } catch (IllegalStateException e) {
            Logger.logError(TAG, "[addLiveReminderTask] ", e);
        }

    }

    /**
     * Cancelling the timer drops its pending tasks. removeMessages also clears reminders that were
     * already posted but not yet handled.
     */
    private void cancelReminders() {
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(3000);
    }

    /**
     * Uses the first video's type, or 0 for an empty list: type 0 picks the plain key and any
     * other type picks the chat key. The title is shown only while the stored boolean under that
     * key is false, and it counts as false when absent.
     */
    private void trackShowcaseClick(TvWallCoverBean cover) {
        List<VideoBean> videoList = cover.getVideoList();
        short videoType = 0;
        VideoBean bean = null;
        if (videoList.size() > 0) {
            bean = videoList.get(0);
        }
        videoType = (bean == null ? videoType : bean.getVideoType());
        String tag;
        if (videoType == 0) {
            tag = "key_showcase_view_tv_wall_click";
        } else {
            tag = "key_showcase_view_tv_wall_click_chat";
        }
        boolean show = configProvider.getAppPreference().getPreference().getBoolean(tag, false);
        if (!show) {
            view.showTitle(tag);
        }
    }

    private void subscribeLocalVideos() {
        // Takes the previous subscription out of disposables before subscribing again, so repeated
        // resumes keep only one query tracked.
        disposables.remove(dbDisposable);
        // Uses the same two short values as markVideoRead, so this query covers the records that
        // method inserts. It runs on the io scheduler and delivers id lists on the main thread.
        dbDisposable = videoDao.queryByCidAndType((short) 2, (short) 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<HaveReadEntity>>() {
                    @Override
                    public void accept(List<HaveReadEntity> haveReadEntities) throws Exception {
                        view.showIds(HaveReadEntityKt.toIdList(haveReadEntities));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a query error the view receives a null list instead of ids.
                        view.showIds((ArrayList) null);
                    }
                });
        disposables.add(dbDisposable);
    }

    @Override
    public void markVideoRead(VideoBean bean) {
        // The insert runs on the io scheduler with no result or error handler, so its outcome is
        // not observed here.
        HaveReadBean haveReadBean = new HaveReadBean((short) 2, bean.getId(),
                (short) 1);
        videoDao.insert(HaveReadBeanKt.toHaveReadEntity(haveReadBean))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Room transitions: none to a room enters its chat room; a room to none calls leaveChatRoom; room
     * A to room B does both, in that order; the same room does nothing. lastRoomId is updated
     * every time, including to null.
     */
    @Override
    public void setPlayingVideo(VideoBean bean) {
        String roomId = resolveRoomId(bean);
        if (roomId == null) {
            if (lastRoomId != null) {
                view.leaveChatRoom();
            }
        } else {
            if (lastRoomId == null) {
                view.enterChatRoom(roomId);
            } else {
                if (!lastRoomId.equals(roomId)) {
                    view.leaveChatRoom();
                    view.enterChatRoom(roomId);
                }
            }
        }
        lastRoomId = roomId;
    }

    @Override
    public void onGoToTop(List<TvWallCoverBean> covers, int selection) {
        // Uses the same rule as onMasterListLoaded but animates: updateCover gets true, and only
        // when the computed position differs from the caller's selection.
        int position = findCurrentPosition(covers);
        if (position != selection) {
            view.updateCover(position, true);
        }
    }

    /**
     * Returns a room id only for video types 1 and 2 whose room type is listed in
     * ChannelConfig.liveHouseTags and whose room id is non-empty; every other case returns null.
     */
    private String resolveRoomId(VideoBean bean) {
        if (bean == null) {
            return null;
        }
        short videoType = bean.getVideoType();
        if (videoType != 1 && videoType != 2) {
            return null;
        }
        String tagId = bean.getRoomType();
        if (!ChannelConfig.liveHouseTags.contains(tagId)) {
            return null;
        }
        String roomId = bean.getRoomId();
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }
        return roomId;
    }

    /**
     * Scans from the start and stops at the first cover whose time is after now, returning the
     * last index passed; null entries are skipped. Example: times 10, 20, 30 with now 25 give 1.
     * An empty list, or one whose first time is in the future, gives 0.
     */
    private int findCurrentPosition(List<TvWallCoverBean> covers) {
        long now = DateTimeHelper.nowMillis();
        int selection = 0;
        int i = 0;
        int size = covers.size();
        TvWallCoverBean bean;
        while (i < size) {
            bean = covers.get(i);
            if (bean != null) {
                long time = bean.getTime();
                if (time > now) {
                    break;
                }
                selection = i;
            }
            i++;
        }
        return selection;
    }

    private void loadBannerList() {
        // Cancels any earlier subcategory request so at most one is pending. An empty result or a
        // failure leaves the shown subcategories as they are.
        requestManager.cancel("bobuting_003");
        tvWallApi.loadFrBo003("bobuting_003", requestManager, new Callback<FrBoBuTing003RespVo>() {
            @Override
            public void onResponse(Call<FrBoBuTing003RespVo> call, Response<FrBoBuTing003RespVo> response) {
                FrBoBuTing003RespVo vo = response.body();
                if (vo != null) {
                    List list = SubcategoryMapper2.toSubcategoryBeans(vo);
                    if (list.size() > 0) {
                        view.showSubcategories(new ArrayList<>(list));
                    }
                }
            }

            @Override
            public void onFailure(Call<FrBoBuTing003RespVo> call, Throwable t) {
                // do nothing
            }
        });
    }
}
