/*
 * Loads the live-stream list over the network, turns the reply into grouped adapter items, and
 * marks the items the user has saved reminders for before handing them to the view. Each load is
 * driven by the state field. loadFirstPage only starts when no request is in progress, the reply
 * handler only acts while the state is still PROGRESSING, and cancelLoading moves the state to
 * CANCEL so a late reply is ignored. A successful reply is split into three groups (live now,
 * starting later today, starting after midnight), sorted, tagged with section headers, and then
 * combined with the reminder rows read from the event DAO on an IO thread. Reminder inserts and
 * deletes go through the same DAO, and their subscriptions are kept in one composite that
 * onDestroy disposes.
 */
package net.lantetix.phone.mvp.presenter.impl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import net.lantetix.phone.database.dao.EventDao;
import net.lantetix.phone.database.bookmark.EventEntity;
import net.lantetix.phone.database.bookmark.EventEntityKt;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.mainpages.live.LiveAdapter;
import net.lantetix.phone.mvp.data.bean.LiveBean;
import net.lantetix.phone.mvp.data.bean.LiveListBean;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;
import net.lantetix.phone.mvp.data.bean.LiveReminderBeanKt;
import net.lantetix.phone.mvp.data.responsevo.LiveListMapper;
import net.lantetix.phone.mvp.data.responsevo.LiveListRespVo;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IListBasePresenter;
import net.lantetix.phone.mvp.presenter.ILiveListPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.view.MainPageView;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * 這個Presenter用來處理直播列表，包括http request、parsing、list的排序，以及list在view上的landing
 */

public class LiveListPresenterImpl implements ILiveListPresenter {

    private static final String TAG = "LiveListPresenterImpl";

    private MediaApi liveListApi;
    private ActionReporter trackingApi;
    private MainPageView view;
    private CompositeCall requestCanceller;
    /**
     * Drives the load cycle: PROGRESSING blocks new loads and gates reply handling, while DONE,
     * EMPTY, ERROR and CANCEL let the next loadFirstPage start.
     */
    private IListBasePresenter.LoadState state = IListBasePresenter.LoadState.DEFAULT;
    /**
     * Tag under which the list request is registered with requestCanceller, so cancelLoading
     * cancels exactly that request.
     */
    private String pageKey;
    private EventDao favoriteDao;
    private EtCompositeDisposable disposables;
    /**
     * Subscription of the latest favourites query, held apart so a reload can take the previous
     * one out of disposables before adding its own.
     */
    private Disposable favoriteDisposable = null;
    private PopupManager adPolicy;


    public LiveListPresenterImpl(MainPageView view, IEtRetrofitApi apiService, ApiConfigProvider apiConfigProvider, EventDao favoriteDao, PopupManager adPolicy) {
        this.view = view;
        this.favoriteDao = favoriteDao;
        // Both API wrappers share the same Retrofit service and config; liveListApi fetches the
        // list, and trackingApi is only used to flush reports in setTagId.
        liveListApi = new BobutingApi("LiveListPresenterImpl", apiService, apiConfigProvider);
        trackingApi = new HitApiClient("LiveListPresenterImpl", apiService, apiConfigProvider);
        this.requestCanceller = new CompositeCall();
        this.disposables = new EtCompositeDisposable(new CompositeDisposable(), null);
        this.adPolicy = adPolicy;
        pageKey = AppUtils.INSTANCE.joinTags("live_list");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Every resume asks for a reload; if a request is still PROGRESSING the call does nothing.
        loadFirstPage();
    }

    @Override
    public void onPause() {
        // 如果封面廣告還在上面，就不取消request
        if (!adPolicy.isShown(PopupManager.PopupType.COVER_AD)) {
            // Cancelling sets the state to CANCEL, so any reply arriving later is discarded by
            // onLiveListResponse.
            cancelLoading();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Cancels first so the refresh indicator is switched off and a reply that is still in
        // flight is ignored, then drops all DAO subscriptions.
        cancelLoading();
        disposables.dispose();
    }

    @Override
    public void loadFirstPage() {
        if (state != IListBasePresenter.LoadState.PROGRESSING) {
            state = IListBasePresenter.LoadState.PROGRESSING;
            view.setRefreshing(true);
            // A network failure and a reply without a body both reach onLiveListResponse as null,
            // which updateState turns into ERROR.
            liveListApi.loadLiveList(pageKey, requestCanceller, new Callback<LiveListRespVo>() {
                @Override
                public void onResponse(Call<LiveListRespVo> call, Response<LiveListRespVo> response) {
                    onLiveListResponse(response.body());
                }

                @Override
                public void onFailure(Call<LiveListRespVo> call, Throwable t) {
                    onLiveListResponse(null);
                }
            });
        }
    }

    private void onLiveListResponse(LiveListRespVo responseVo) {
        //確認在request還沒取消前才進行下列動作
        if (state == IListBasePresenter.LoadState.PROGRESSING) {
            LiveListBean liveList = null;

            if (responseVo != null) {
                liveList = LiveListMapper.toLiveList(responseVo);
            }

            // The state must be updated first because dispatchToView picks its branch from the new
            // state.
            updateState(liveList);
            dispatchToView(liveList);
        }
    }

    /**
     * Null input, or a return code other than "ok" in any letter case, gives ERROR; "ok" with an
     * empty sub-menu gives EMPTY; anything else gives DONE.
     */
    private void updateState(LiveListBean liveList) {
        if (liveList == null) {
            this.state = IListBasePresenter.LoadState.ERROR;
        } else if ("ok".equalsIgnoreCase(liveList.getReturnCode())) {
            if (liveList.getSubMenu().size() == 0) {
                this.state = IListBasePresenter.LoadState.EMPTY;
            } else {
                this.state = IListBasePresenter.LoadState.DONE;
            }
        } else {
            this.state = IListBasePresenter.LoadState.ERROR;
        }
    }

    private void dispatchToView(LiveListBean liveList) {
        if (state == IListBasePresenter.LoadState.DONE) {
            List<LiveBean> subMenu = liveList.getSubMenu();
            // For DONE the tabs only reach the view after the asynchronous favourites query, so
            // the refresh indicator below is switched off before the list appears.
            bindFavorites(buildAdapterList(subMenu), subMenu);
        } else if (state == IListBasePresenter.LoadState.EMPTY) {
            view.onScrollTop();
        } else if (state == IListBasePresenter.LoadState.ERROR) {
            view.showEmpty();
        }

        view.setRefreshing(false);
    }

    private void bindFavorites(final ArrayList<LiveAdapter.LiveItem> items, final List<LiveBean> liveBeans) {
        // Takes the previous query's subscription out of the composite so that only the newest one
        // is tracked there.
        disposables.remove(favoriteDisposable);
        favoriteDisposable = favoriteDao.queryAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<EventEntity>>() {
                @Override
                public void accept(List<EventEntity> entities) throws Exception {
                    showSections(EventEntityKt.toEventList(entities), items, liveBeans);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // If reading reminders fails, the list is still shown, just with no item
                    // marked.
                    showSections(new ArrayList<LiveReminderBean>(), items, liveBeans);
                }
            });

        disposables.add(favoriteDisposable);
    }

    private void showSections(List<LiveReminderBean> reminders, ArrayList<LiveAdapter.LiveItem> items, List<LiveBean> liveBeans) {
        // update modified adapterList & push to view
        final ArrayList<LiveAdapter.LiveItem> modifiedAdapter = markFavoriteItems(reminders, items);

        view.showTabs(modifiedAdapter);

        Logger.logDebug(TAG, "=== original live list starts here ===");
        // The unsorted sub-menu beans are passed to the view alongside the built items.
        view.showLives(TAG, liveBeans, "origin");
        Logger.logDebug(TAG, "=== original live list ends here ===");
    }

    private ArrayList<LiveAdapter.LiveItem> markFavoriteItems(List<LiveReminderBean> reminders, ArrayList<LiveAdapter.LiveItem> items) {
        // Collects the reminder ids, then flags each item whose id is among them; items are
        // changed in place and the same list is returned, and flags are only ever set, never
        // cleared.
        List<Long> ids = new ArrayList<>(reminders.size());
        for (LiveReminderBean reminder : reminders) {
            ids.add(reminder.getId());
        }

        for (LiveAdapter.LiveItem item : items) {
            if (ids.contains(item.getId())) {
                item.setRemindChecked(true);
            }
        }
        return items;
    }

    private ArrayList<LiveAdapter.LiveItem> buildAdapterList(List<LiveBean> liveList) {
        // Only beans with type above 0 are bucketed by time; other types and beans that have
        // already ended are dropped.
        long currentTime = System.currentTimeMillis();
        int listTotal = liveList.size();
        ArrayList<LiveBean> tempLive = new ArrayList<>(listTotal);
        ArrayList<LiveBean> tempNotStart = new ArrayList<>(listTotal);
        ArrayList<LiveBean> tempStartTomorrow = new ArrayList<>(listTotal);

        // tomorrowTime is the local midnight that starts the next day: at 15:00 on the 10th it is
        // 00:00 on the 11th.
        Calendar tomorrowCal = new GregorianCalendar();
        tomorrowCal.set(Calendar.HOUR_OF_DAY, 0);
        tomorrowCal.set(Calendar.MINUTE, 0);
        tomorrowCal.set(Calendar.SECOND, 0);
        tomorrowCal.set(Calendar.MILLISECOND, 0);
        tomorrowCal.add(Calendar.DATE, 1);
        long tomorrowTime = tomorrowCal.getTimeInMillis();

        for (int i = 0; i < listTotal; i++) {
            LiveBean liveBean = liveList.get(i);
            if (liveBean.getType() > 0) {
                // Checked first, so a bean starting after that midnight lands in the tomorrow
                // bucket whatever its end time; a start exactly at midnight is not strictly
                // greater and falls through to the not-started check.
                if (liveBean.getStartTime() > tomorrowTime) {
                    tempStartTomorrow.add(liveBean);
                } else if (liveBean.getStartTime() <= currentTime && currentTime <= liveBean.getEndTime()) {
                    tempLive.add(liveBean);
                } else if (currentTime < liveBean.getStartTime()) {
                    tempNotStart.add(liveBean);
                }
            } else {
                Logger.logDebug(TAG, "[processLiveList] unsupported type: ", liveBean.getType(), ", ", liveBean.getTitle());
            }
        }

        sortLiveLists(tempLive, tempNotStart, tempStartTomorrow);

        Logger.logDebug(TAG, "[createAdapterList] not start: ", tempNotStart.size(), ", live: ", tempLive.size());

        //製作adapter用的item list
        ArrayList<LiveAdapter.LiveItem> adapterList = new ArrayList<>(listTotal);
        // Status codes are 1 for live, 3 for starting later today and 4 for tomorrow or later;
        // live and later-today rows use the large layout, tomorrow rows the small one.
        addSectionItems(adapterList, tempLive, tempNotStart, tempStartTomorrow);
        fixSectionHeaders(adapterList);

        return adapterList;
    }

    private void addSectionItems(ArrayList<LiveAdapter.LiveItem> adapterList, ArrayList<LiveBean> tempLive, ArrayList<LiveBean> tempNotStart, ArrayList<LiveBean> tempStartTomorrow) {
        if (tempLive.size() > 0){
            addItemsOfType(adapterList, tempLive, 1, DataAdapter.ItemType.ITEM_TYPE_LARGE_VIDEO);
        }

        if (tempNotStart.size() > 0) {
            addItemsOfType(adapterList, tempNotStart, 3, DataAdapter.ItemType.ITEM_TYPE_LARGE_VIDEO);
        }

        if (tempStartTomorrow.size() > 0) {
            addItemsOfType(adapterList, tempStartTomorrow, 4, DataAdapter.ItemType.ITEM_TYPE_SMALL_VIDEO);
        }
    }

    private void fixSectionHeaders(ArrayList<LiveAdapter.LiveItem> adapterList) {
        if (adapterList != null && adapterList.size() > 0) {
            // lastType starts at 0, which none of the statuses assigned here equals, so the first
            // item always gets a label. For example, statuses 1,1,3,4,4 give labels
            // yes,no,yes,yes,no: one per section, because items arrive grouped by status.
            int lastType = 0;
            for (LiveAdapter.LiveItem item : adapterList) {
                int type = item.getStatus();
                item.setHasLabel(lastType != type);

                switch (type) {
                    case 1:
                    case 2:
                        item.setSelected(true);
                        break;
                    case 3:
                    case 4:
                        item.setSelected(false);
                        break;
                }

                lastType = item.getStatus();
            }
        }
    }

    private void sortLiveLists(ArrayList<LiveBean> tempLive, ArrayList<LiveBean> tempNotStart, ArrayList<LiveBean> tempStartTomorrow) {
        // Each bucket is sorted by LiveBean's own ordering; lists with 0 or 1 elements are left as
        // they are.
        if (tempLive.size() > 1) {
            Collections.sort(tempLive);
        }

        if (tempNotStart.size() > 1) {
            Collections.sort(tempNotStart);
        }

        if (tempStartTomorrow.size() > 1) {
            Collections.sort(tempStartTomorrow);
        }
    }

    private void addItemsOfType(ArrayList<LiveAdapter.LiveItem> adapterList, ArrayList<LiveBean> originList, int type, DataAdapter.ItemType itemType) {
        for (LiveBean liveBean : originList) {
            addItem(adapterList, liveBean, type, itemType);
        }
    }

    private void addItem(ArrayList<LiveAdapter.LiveItem> adapterList, LiveBean liveBean, int type, DataAdapter.ItemType itemType) {
        LiveAdapter.LiveItem liveItem = new LiveAdapter.LiveItem(liveBean);
        liveItem.setStatus(type);
        // The view type is the enum ordinal, so reordering DataAdapter.ItemType changes the
        // numbers the adapter receives.
        liveItem.setViewType(itemType.ordinal());
        adapterList.add(liveItem);
    }

    @Override
    public void setTagId(String keyword){
        // Logs the screen name for analytics, then pushes any queued tracking reports.
        Analytics2.logScreen(keyword);
        trackingApi.flushReports();
    }

    public void cancelLoading() {
        // Only acts on a request in progress; in any other state it leaves the state and the
        // indicator alone, so calling it twice has no further effect.
        if (this.state == IListBasePresenter.LoadState.PROGRESSING) {
            this.state = IListBasePresenter.LoadState.CANCEL;
            requestCanceller.cancel(pageKey);
            view.setRefreshing(false);
        }
    }

    @Override
    public long getVisibleVideoId(List<LiveAdapter.LiveItem> existingItems) {
        // Returns the start time, in milliseconds, of the first not-yet-started live bean in
        // sorted order, or 0 when the list is null or holds no such bean; the result is a time,
        // not an id.
        long nextLiveStartTime = 0;
        if (existingItems != null) {
            // 抓下一個直播時間
            long now = System.currentTimeMillis();
            int size = existingItems.size();
            ArrayList<LiveBean> liveList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                LiveAdapter.LiveItem item = existingItems.get(i); // 順著list的順序得到live bean
                LiveBean liveBean = item.getLiveBean();
                if (liveBean != null && liveBean.getType() > 0 && liveBean.getStartTime() > now) { //是直播且時間還沒到
                    // The flag is set on the bean held by the view's item and stays set after this
                    // method returns.
                    liveBean.setSortByStartTime(true);
                    liveList.add(liveBean);
                }
            }
            if (liveList.size() > 0) { // 如果有還沒開始的直播
                Collections.sort(liveList); //照時間排序
                nextLiveStartTime = liveList.get(0).getStartTime();
            }
        } else {
            Logger.logDebug(TAG, "[updateNextLiveTime] list is null!");
        }

        return nextLiveStartTime;
    }

    @Override
    public void addLiveReminder(final LiveReminderBean reminder) {
        // Inserts on an IO thread, then on the main thread tells the view to show the header as
        // reminded; the subscription stays in disposables until onDestroy.
        disposables.add(favoriteDao.insert(LiveReminderBeanKt.toLiveReminderEntity(reminder))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<EventEntity>() {
                @Override
                public void accept(EventEntity eventEntity) throws Exception {
                    view.showHeader(true, reminder);
                }
            }));
    }

    @Override
    public void removeLiveReminder(final LiveReminderBean reminder) {
        // Deletes the entity converted from the reminder and, on success, has the view show the
        // header as not reminded.
        disposables.add(favoriteDao.deleteArray(new EventEntity[]{LiveReminderBeanKt.toLiveReminderEntity(reminder)})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<EventEntity>>() {
                @Override
                public void accept(List<EventEntity> entities) throws Exception {
                    view.showHeader(false, reminder);
                }
            }));
    }
}
