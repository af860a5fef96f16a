/*
 * Base fragment for a RecyclerView list page that adds ad loading and analytics to an adapter
 * supplied by a subclass. Arguments are read once and give the tab, the list type and the paging
 * mode. onCreate then builds the API clients, the adapter and the cover-ad view model. Lifecycle
 * and visibility callbacks request cover and flip ads, pause or resume the adapter's ads, and
 * cancel pending flip requests. Three RunOnce gates send the screen view, the list-ad impression
 * URLs and the list-ad events for visible rows, each at most once until a reload or a hide resets
 * it. Broadcasts from the host activity re-run the gates on return to the foreground and scroll
 * the list to the top.
 */
package net.lantetix.phone.mainpages;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.database.IdReader;
import net.lantetix.phone.database.IdWriter;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.mainpages.coverad.CoverAdActivity;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.ConfigBean;
import net.lantetix.phone.mvp.data.bean.TabBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.data.responsevo.AdBeanMapperKt;
import net.lantetix.phone.mvp.data.responsevo.AdListRespVo;
import net.lantetix.phone.mvp.data.responsevo.TabMenuMapper;
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.AdApi;
import net.lantetix.phone.mvp.model.api.AdApiModelImpl;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.viewmodel.AdViewModel;
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory;
import net.lantetix.phone.mvp.viewmodel.impl.CoverAdViewModel;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.PromotionFilter;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.bar.RefreshObserver;
import net.lantetix.phone.widget.bar.Toggleable;
import net.lantetix.phone.widget.divider.StatefulAdapter;

/**
 * Subclasses supply the adapter through createAdapter, assign recyclerView and progressBar, and
 * decide when to call loadListAds. List ads land in listAds and are pushed to the view through
 * refreshListAds. Flip ads land in flipAds and are signalled through onFlipAdsChanged. The class
 * implements IdWriter so a parent fragment can push read ids back into readRecord.
 */
public abstract class AbstractAdListFragment<VIEW extends RecyclerView, ADAPTER extends StatefulAdapter> extends Fragment implements IdWriter {
    /**
     * Runs a task until the task reports success, then ignores further run calls until reset. A
     * task that returns false is tried again on the next run.
     */
    public static class RunOnce {
        public interface Task {
            boolean perform();
        }

        private Task task;
        private boolean done = false;

        public RunOnce(Task task) {
            this.task = task;
        }

        /**
         * Example: perform returns false on the first run and true on the second, so the third run
         * does nothing. After reset, the next run calls perform again.
         */
        public void run() {
            if (done) return;
            if (task.perform()) {
                done = true;
            }
        }

        public void reset() {
            done = false;
        }
    }

    /**
     * Shared empty result that toAdBeans returns for a missing or unmappable response, so the
     * handlers never set listAds or flipAds to null.
     */
    private static final ArrayList<AdBean> EMPTY_ADS = new ArrayList<>(1);
    private final String pvTag = AppUtils.INSTANCE.joinTags("page_view_list_ad", hashCode());
    /**
     * Built during construction, while position is still 0; readArguments rebuilds it with the
     * real position.
     */
    protected String logTag = String.format("%s_%s", getClass().getSimpleName(), this.position);
    protected int position;
    protected TabBean tab;
    protected ConfigBean config;
    protected String listType;
    protected ADAPTER adapter;
    protected VIEW recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected ProgressBar progressBar;
    private WarningPageView warningPage;
    protected String pageTitle;
    protected int focusIndex;
    protected boolean viewPagerMode;
    private short categoryType;
    protected ReadStatusTracker readRecord;
    protected int launchType;

    private boolean argsLoaded;
    private boolean singleList;

    private PopupManager adDisplayManager;
    private AdViewModel coverAdViewModel;
    private ActionReporter impressionApi;
    private AdApi adListApi;
    private CompositeCall requestTracker;

    protected boolean listAdEnabled;
    protected boolean flipAdEnabled;
    protected List<AdBean> listAds;
    protected List<AdBean> flipAds;

    protected String listAdTag;
    protected String flipAdTag;

    protected IEtDmpClient dataProvider = ProviderRegistry.INSTANCE.getDmpClient();

    /**
     * Starts true, so a fragment whose visibility hint is never set, as outside a pager, counts as
     * visible for every check that reads getUserVisibleHint.
     */
    protected boolean userVisible = true;

    protected boolean coverAdShown = false;
    private Toggleable pageAdHost;

    /**
     * Fires for each row that is attached or detached. Only attaches on a visible page log the
     * list-ad event for that row's adapter position, and only when canDisplayAds does not veto it.
     * The listener is registered only when listAdEnabled.
     */
    private RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View child) {
            handleAttachChange(child, true);
        }

        @Override
        public void onChildViewDetachedFromWindow(View child) {
            handleAttachChange(child, false);
        }

        private void handleAttachChange(View child, boolean isAttach) {
            FragmentActivity activity = getActivity();
            if (canDisplayAds(activity)) return;

            if (getUserVisibleHint()) {
                int position = recyclerView.getChildAdapterPosition(child);
                if (isAttach) {
                    trackListAdClick(position);
                }
            }
        }
    };

    /**
     * Registered in onCreate for EventIds.foregroundEvents. Events are dropped once the fragment
     * has no activity, because the handlers reach into the activity and the recycler view.
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                Logger.logWarn(logTag,"[onReceive], not attached to activity! ");
                return;
            } else {
                handleBroadcast(context, intent);
            }
        }
    };

    private void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug(logTag, "[onReceiveBroadcast], receive event ", action);
        // Returning to the foreground runs the three gates again, but any gate already done since
        // its last reset stays silent. A visible page therefore reports again only what an earlier
        // attempt could not finish.
        if ("event_id_into_foreground".equals(action)) {
            if (getUserVisibleHint()) {
                foregroundAdGate.run();
                gaEventGate.run();
                impressionGate.run();
            }
        } else if ("event_id_go_to_top".equals(action)) {
            // Scroll-to-top acts only on the page the user sees and is skipped when the adapter is
            // empty.
            if (userVisible && isResumed()) {
                if (adapter.getItemCount() > 0) {
                    scrollToPosition(0);
                }
            }
        }
    }

    /**
     * visibleItemCount is a fixed 15 and is not measured from the layout. With a layout manager
     * that is not a LinearLayoutManager, only the smooth scroll runs.
     */
    private void scrollToPosition(int targetIndex) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = 15;
        if (layoutManager instanceof LinearLayoutManager) {
            int topIndex = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // When the target is more than 15 items from the first visible index,
            // scrollToPosition() first jumps to the index 15 items from the target on the current
            // side, so smoothScrollToPosition() covers at most 15 items. For top 100 and target 0:
            // scrollToPosition(15), then smoothScrollToPosition(0). Within 15 items, only
            // smoothScrollToPosition() runs.
            if (targetIndex < topIndex - visibleItemCount) {
                recyclerView.scrollToPosition(targetIndex + visibleItemCount);
            } else if (targetIndex > topIndex + visibleItemCount) {
                recyclerView.scrollToPosition(targetIndex - visibleItemCount);
            }
        }
        recyclerView.smoothScrollToPosition(targetIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readArguments must come first, because logTag, position, tab and listType used below all
        // come from the arguments. setUserVisibleHint may already have loaded them, in which case
        // this call returns at once.
        readArguments();

        IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();

        ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
        impressionApi = new HitApiClient(logTag, retrofitApi, apiConfigProvider);

        requestTracker = new CompositeCall();

        adListApi = new AdApiModelImpl(logTag, retrofitApi, apiConfigProvider);

        // Each tag combines the ad kind, the position and hashCode, so this fragment's requests
        // can be told apart in requestTracker; cancelFlipRequest cancels by flipAdTag.
        listAdTag = AppUtils.INSTANCE.joinTags("ad_list", position, hashCode());
        flipAdTag = AppUtils.INSTANCE.joinTags("ad_flip", position, hashCode());

        Logger.logDebug(logTag, "[onCreate]: focus index: ", focusIndex, ", pos: ", position, ", url= ", tab.getUrl());

        // The list type alone decides which ad kinds this page fetches. When the matching flag is
        // false, loadListAds and loadFlipAds clear their lists instead of requesting them.
        listAdEnabled = ChannelConfig.topicCodes.contains(listType);
        flipAdEnabled = ChannelConfig.bannerCodes.contains(listType);

        config = apiConfigProvider.getConfig();

        // Both host interfaces are optional. Without ComponentProvider, adDisplayManager stays
        // null, which canDisplayAds treats as no popup blocking tracking.
        FragmentActivity hostActivity = getActivity();
        if (hostActivity instanceof ComponentProvider) {
            adDisplayManager = ((ComponentProvider) hostActivity).getPopupManager();
        }

        if (hostActivity instanceof Toggleable) {
            pageAdHost = (Toggleable) hostActivity;
        }

        // initAdapter needs categoryType and the parent fragment's stored ids, and
        // initCoverAdViewModel needs tab, so both run after readArguments.
        initAdapter();
        initCoverAdViewModel();

        LocalBroadcastHelper.register(hostActivity, EventIds.foregroundEvents, adReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses must assign recyclerView before calling this method, because it is
        // dereferenced here whenever list ads are enabled.
        if (listAdEnabled) {
            recyclerView.addOnChildAttachStateChangeListener(scrollListener);
        }

        refreshLayout = view.findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorAccent));
            // A pull to refresh logs the reload event and restarts the adapter load with the gates
            // re-armed. It also asks a RefreshObserver parent fragment to refresh.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    trackReloadClick();
                    reloadAds();
                    refreshHostAds();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // In a pager, only the visible page loads cover and flip ads on resume. Hidden pages load
        // them when setUserVisibleHint(true) arrives while the fragment is resumed.
        if (viewPagerMode) {
            if (getUserVisibleHint()) {
                loadAllAds();
            }
        } else {
            Logger.logDebug(logTag, "[onResume] fragment move to visible, load cover/flip ads " + position);
            loadAllAds();
        }

        if (adapter != null) {
            if (getUserVisibleHint()) {
                adapter.resumeAds();
            }
            // The spinner follows the adapter's load state: shown while loading, hidden otherwise,
            // and a cancelled load is restarted through reloadAds.
            if (adapter.getLoadState().isProgressing()) {
                setProgressVisible(true);
            } else if (adapter.getLoadState().isCancel()) {
                Logger.logDebug(logTag, "[onResume] reload data: " + position);
                reloadAds();
            } else {
                setProgressVisible(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            //If cover shows, do not pause list ad
            if (!adDisplayManager.isShown(PopupManager.PopupType.COVER_AD)) {
                adapter.pauseAds();
            }
            adapter.refreshLoadState();
        }

        // Tells the host activity that the page ad area is inactive whenever this page pauses; the
        // same happens when the page becomes hidden.
        if (pageAdHost != null) {
            pageAdHost.setActive(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is created in onCreate and kept until onDestroy releases it, so only the
        // view side is torn down here. With recyclerView null, canDisplayAds skips every gate and
        // row-attach check until a new view is set.
        if (recyclerView != null) {
            if (listAdEnabled) {
                recyclerView.removeOnChildAttachStateChangeListener(scrollListener);
            }
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (warningPage != null) {
            warningPage.setButtonClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // The adapter belongs to the fragment rather than the view, so it is released here and
            // not in onDestroyView.
            adapter.release();
        }

        // Pairs with the register call in onCreate(Bundle) for the same events and receiver.
        LocalBroadcastHelper.unregister(getActivity(), EventIds.foregroundEvents, adReceiver);
        // Cancels every request either load method registered with requestTracker.
        requestTracker.cancelAll();

        // Drops the read ids held for this fragment; a new instance takes stored ids from the
        // parent IdReader in initAdapter.
        readRecord.clearReadIds();
    }

    /**
     * Returns the field set by setUserVisibleHint instead of the Fragment default, so every
     * visibility check in this class goes through userVisible.
     */
    @Override
    public boolean getUserVisibleHint() {
        return userVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // readArguments may run here before onCreate(Bundle); argsLoaded keeps it to one read.
        userVisible = isVisibleToUser;
        readArguments();
        // On becoming visible, gaEventGate and impressionGate run at once. Foreground tracking,
        // cover and flip loading and ad resumption wait for a resumed fragment, and onResume
        // handles them otherwise.
        if (isVisibleToUser) {
            gaEventGate.run();
            impressionGate.run();
            if (isResumed()) {
                foregroundAdGate.run();
                loadAllAds();
                if (adapter != null) {
                    adapter.resumeAds();
                }
            }

        } else {
            // Hiding cancels the pending flip request and resets all three gates, so the next show
            // reports again. It also refreshes the adapter state and turns off the host's page ad
            // area.
            cancelFlipRequest();
            foregroundAdGate.reset();
            gaEventGate.reset();
            impressionGate.reset();
            if (adapter != null) {
                adapter.refreshLoadState();
            }
            if (pageAdHost != null) {
                pageAdHost.setActive(false);
            }
        }

        Logger.logDebug(logTag, "[setUserVisibleHint] pos:", position, ", visible: ", isVisibleToUser);
    }

    /**
     * Default page name passed to PromotionFilter; subclasses can override it to get page-specific
     * promotion rules.
     */
    public String getPageName() {
        return "unknown";
    }

    // returns true when ad tracking has to be skipped for now
    private boolean canDisplayAds(Activity activity) {
        if (activity == null || activity.isFinishing() || recyclerView == null || !getUserVisibleHint())
            return true;

        if (adDisplayManager == null) return false;

        // Example: with a PUSH popup shown and the fragment resumed, tracking proceeds (false).
        // The same popup while not resumed, or any other popup type, makes isAnyShown return true,
        // and tracking is skipped.
        if (isResumed()) {
            if (adDisplayManager.isShown(PopupManager.PopupType.PUSH)
                    || adDisplayManager.isShown(PopupManager.PopupType.DEEP_LINK)
                    || adDisplayManager.isShown(PopupManager.PopupType.SHOWCASE_VIEW)
                    )
                return false;
        }

        return adDisplayManager.isAnyShown(PopupManager.PopupType.values());
    }

    /**
     * Logs the list-ad event for every row currently on screen. It counts as done only once the
     * adapter has finished loading, so a run before data arrives is retried on the next foreground
     * broadcast or show.
     */
    protected RunOnce foregroundAdGate = new RunOnce(new RunOnce.Task() {
        // the task perform only if every condition is true
        @Override
        public boolean perform() {
            FragmentActivity activity = getActivity();
            if (canDisplayAds(activity)) return false;

            if (hasItems()) {
                final int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    final int position = recyclerView.getChildAdapterPosition(child);
                    trackListAdClick(position);
                }
                return true;
            } else {
                // will not been performed
                return false;
            }
        }
    });

    /**
     * A parent fragment that implements RefreshObserver is refreshed along with this list; other
     * parents are left alone.
     */
    protected final void refreshHostAds() {
        Fragment parent = getParentFragment();
        if (parent instanceof RefreshObserver) {
            RefreshObserver refreshHost = (RefreshObserver) parent;
            refreshHost.refresh();
        }
    }

    /**
     * Re-arms the screen and impression gates before restarting the load, so the reloaded page is
     * reported again. foregroundAdGate is not reset here.
     */
    protected final void reloadAds() {
        gaEventGate.reset();
        impressionGate.reset();
        if (adapter != null) {
            adapter.startLoad();
        }
    }

    protected final void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * The label joins the page title, the tab title and the list-type name through
     * GaUtil.joinNonEmpty.
     */
    private void trackReloadClick() {
        String listName = GaUtil.getMenuTypeName(listType);
        String channelName = tab.getTitle();
        String label = GaUtil.joinNonEmpty(pageTitle, channelName, listName);
        Analytics2.logParams(new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getContext().getResources().getString(R.string.ga_action_reload_list))
                .setLabel(label)
                .build());
    }

    /**
     * The parent IdReader is queried with database type 1 and this page's category, the same pair
     * writeIds accepts. A null result leaves the tracker empty.
     */
    private void initAdapter() {
        readRecord = new ReadStatusTracker();
        categoryType = getTabType();
        Fragment parent = getParentFragment();
        if (parent instanceof IdReader) {
            IdReader idProvider = (IdReader) parent;
            List<Long> storedIds = idProvider.readIds((short) 1, categoryType);
            if (storedIds != null) {
                readRecord.setReadIds(storedIds, true);
            }
        }

        adapter = createAdapter();
        adapter.setName(listType);
        adapter.setDataSource(readRecord);
    }

    /**
     * Called once from onCreate. The returned adapter is named after listType and reads its read
     * state from readRecord.
     */
    protected abstract ADAPTER createAdapter();

    /**
     * Subclasses override this; a value of 5 makes gaEventGate send getUserId() instead of
     * getDmpId().
     */
    protected short getTabType() {
        return 1;
    }

    private void initCoverAdViewModel() {
        BundleViewModelFactory factory = new BundleViewModelFactory(getActivity().getApplication(), new Bundle(1), logTag);
        // The view model is scoped to this fragment, so each page keeps its own cover-ad state.
        coverAdViewModel = ViewModelProviders.of(this, factory).get(CoverAdViewModel.class);

        if (tab != null) {
            coverAdViewModel.setAdEnabled(true);
            coverAdViewModel.setAd2Data(tab.getAd2Code(), tab.getAd2Time());
        }

        coverAdViewModel.getBannerAd().observe(this, new Observer<AdBean>() {
            @Override
            public void onChanged(AdBean adData) {
                showCoverAd(adData);
            }
        });

        // The count value acts as a progress state. A value of 1 means a cover ad is showing, so
        // the spinner is shown; 2 means it has ended, so the spinner is hidden; other values
        // change nothing.
        coverAdViewModel.getCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer progressState) {
                if (progressState == 1) {
                    coverAdShown = true;
                    setProgressVisible(true);
                } else if (progressState == 2) {
                    coverAdShown = false;
                    setProgressVisible(false);
                }
            }
        });
    }

    /**
     * Runs once per instance, whether reached from setUserVisibleHint or onCreate. Missing keys
     * fall back to 0, false or null.
     */
    private void readArguments() {
        if (argsLoaded) return;

        final Bundle argsData = getArguments();
        if (argsData != null) {
            tab = argsData.getParcelable("net.lantetix.ETStarCN.TabBean");
            position = argsData.getInt("m2_position", 0);
            logTag = String.format("%s_%s", getClass().getSimpleName(), this.position);

            listType = argsData.getString("m1_type");
            pageTitle = argsData.getString("m1_title");
            focusIndex = argsData.getInt("net.lantetix.ETStarCN.FocusIndex", 0);
            viewPagerMode = argsData.getBoolean("is_view_pager", false);
            launchType = argsData.getInt("key_launch_type");
            singleList = argsData.getBoolean("net.lantetix.ETStarCN.SingleList");
        }

        // A missing tab argument is replaced by one mapped from an empty TabRespVo, so the tab
        // calls in onCreate do not meet null.
        if (tab == null) {
            tab = TabMenuMapper.toTabBean(new TabMenuRespVo.TabRespVo());
            Logger.logWarn(logTag, "tabMedia is null!!!!");
        }

        argsLoaded = true;
    }

    /**
     * Subclasses call this with their inflated view; the warning page's button restarts the load.
     */
    protected void initWarningPage(View view) {
        warningPage = view.findViewById(R.id.warning_page);
        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override
            public void onButtonClick(WarningPageView.PageState state) {
                reloadAds();
            }
        });
    }

    /**
     * Uses GONE, so the hidden warning page takes no layout space, unlike the progress bar.
     */
    protected void setWarningPageVisible(boolean isVisible) {
        if (warningPage == null) return;

        warningPage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * True only after the adapter reports a ready load state; foregroundAdGate waits on this.
     */
    protected final boolean hasItems() {
        return adapter != null && adapter.getLoadState().isReady();
    }

    protected final List<AdBean> getFlipAds() {
        return flipAds;
    }

    /**
     * Launches the cover ad only for the visible page, and only when PromotionFilter allows the ad
     * type for this page. Type 3 is also skipped while the host's Toggleable is checked.
     */
    protected void showCoverAd(AdBean coverAd) {
        if (coverAd == null) return;

        if (!getUserVisibleHint()) return;

        final int adType = coverAd.getAdType();
        String pageName = getPageName();

        if (!PromotionFilter.INSTANCE.shouldShowPromotion(adDisplayManager, adType, pageName)) return;

        if (adType == 3) {
            if (pageAdHost.isChecked()) return;
        }

        // select ad position
        coverAdViewModel.recordAdShown(adType);

        // COVER_AD is marked shown before the activity starts, so a following onPause leaves list
        // ads playing. The host's startActivityForResult is used, so the result of request 4096
        // goes to the host activity, not this fragment.
        adDisplayManager.setShown(PopupManager.PopupType.COVER_AD, true);
        Activity hostActivity = getActivity();
        Intent coverAdIntent = new Intent(hostActivity, CoverAdActivity.class);
        coverAdIntent.putExtra("key_cover_ad", coverAd);
        hostActivity.startActivityForResult(coverAdIntent, 4096);
    }

    protected final void loadListAds() {
        // A tab id equal to Integer.MIN_VALUE counts as no id; the list ads are then cleared
        // instead of requested. A missing getActivity(), a null body or a failed call also yields
        // an empty list.
        if (listAdEnabled && tab.getId() != Integer.MIN_VALUE) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                handleListAds(null);
                return;
            }
            adListApi.loadAdList(listAdTag, "list", tab.getId(), requestTracker, new Callback<AdListRespVo>() {
                @Override
                public void onResponse(Call<AdListRespVo> call, Response<AdListRespVo> response) {
                    if (response.body() == null) {
                        handleListAds(null);
                    } else {
                        handleListAds(response.body());
                    }

                }

                @Override
                public void onFailure(Call<AdListRespVo> call, Throwable t) {
                    handleListAds(null);
                }
            });
        } else {
            // make the list ad empty
            handleListAds(null);
        }
    }

    /**
     * Stores the mapped ads, lets the subclass redraw them, then tries impressionGate now that its
     * ad list has arrived. toAdBeans never returns null, so the gate runs after every response,
     * empty ones included, and the gate itself refuses an empty list.
     */
    private void handleListAds(AdListRespVo ads) {
        List<AdBean> isPreviousEmpty = toAdBeans(ads);
        listAds = toAdBeans(ads);
        refreshListAds();
        if (isPreviousEmpty != null) {
            impressionGate.run();
            Logger.logDebug(logTag, listAdTag, ", [handleListAdsResponse] list ad count: ", isPreviousEmpty.size());
        }
    }

    /**
     * Maps the response through AdBeanMapperKt.toAdBeans; a null response or a null mapping both
     * give the shared EMPTY_ADS.
     */
    private List<AdBean> toAdBeans(AdListRespVo adRespVo) {
        List<AdBean> adListData = (adRespVo != null) ? AdBeanMapperKt.toAdBeans(adRespVo) : null;
        return (adListData != null) ? adListData : EMPTY_ADS;
    }

    protected final void loadFlipAds() {
        long menu2Id = tab.getId();
        // Same rules as loadListAds: disabled, no tab id, a missing getActivity(), a null body or a
        // failure all produce an empty flip list.
        if (flipAdEnabled && menu2Id != Integer.MIN_VALUE) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                handleFlipAds(null);
                return;
            }
            adListApi.loadAdList(flipAdTag, "flip", menu2Id, requestTracker, new Callback<AdListRespVo>() {
                @Override
                public void onResponse(Call<AdListRespVo> call, Response<AdListRespVo> response) {
                    if (response.body() == null) {
                        handleFlipAds(null);
                    } else {
                        handleFlipAds(response.body());
                    }

                }

                @Override
                public void onFailure(Call<AdListRespVo> call, Throwable t) {
                    handleFlipAds(null);
                }
            });
        } else {
            //make the flip ad empty
            handleFlipAds(null);
        }
    }

    private void handleFlipAds(AdListRespVo ads) {
        List<AdBean> newFlipAds = toAdBeans(ads);
        // flipAds is replaced before onFlipAdsChanged runs, so getFlipAds() inside that callback
        // returns the new list.
        List<AdBean> oldFlipAds = flipAds;
        flipAds = newFlipAds;
        // Example: old [A, B] and new [A, C] differ at index 1, so onFlipAdsChanged fires. Two
        // empty results compare equal at size 0, and no callback fires.
        if (isAdListChanged(oldFlipAds, newFlipAds)) {
            onFlipAdsChanged();
        }
    }

    protected void onFlipAdsChanged() {
        // A callback when loaded flip ads are changed
    }

    /**
     * INVISIBLE keeps the bar's layout space, and the visibility is set only when it actually
     * changes.
     */
    protected final void setProgressVisible(boolean visible) {
        if (progressBar == null) return;

        final int value = visible ? View.VISIBLE : View.INVISIBLE;
        if (progressBar.getVisibility() != value) {
            progressBar.setVisibility(value);
        }
    }

    /**
     * compare two ad list by each object
     *
     * @return true if two list are not equal
     */
    private boolean isAdListChanged(List<AdBean> oldAds, List<AdBean> newAds) {
        // Null matches only null. Otherwise two lists match when they have the same size and are
        // equal element by element in order, so a reordering counts as a change.
        if (oldAds == null) return (newAds != null);
        if (newAds == null) return true;

        if (oldAds.size() != newAds.size()) return true;

        final int listSize = oldAds.size();
        for (int i = 0; i < listSize; i++) {
            AdBean oldAd = oldAds.get(i);
            AdBean newAd = newAds.get(i);
            if (!oldAd.equals(newAd)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called after each list-ad response, once listAds has been replaced; subclasses put listAds
     * into the view.
     */
    protected abstract void refreshListAds();


    /**
     * Loads cover and flip ads only; list ads come from loadListAds.
     */
    private void loadAllAds() {
        updateCoverAdTypes();
        loadFlipAds();
    }

    private void cancelFlipRequest() {
        if (requestTracker != null) {
            requestTracker.cancel(flipAdTag);
        }
    }

    /**
     * Asks the view model for type 1 and type 3 cover ads, keeping each only if PromotionFilter
     * allows it for this page. Type 3 also requires the host's Toggleable to be unchecked. An
     * empty list is sent when neither type qualifies.
     */
    private void updateCoverAdTypes() {
        if (!getUserVisibleHint()) return;

        List<Integer> adTypes = new ArrayList<>(2);
        if (PromotionFilter.INSTANCE.shouldShowPromotion(adDisplayManager, 1, getPageName())) {
            adTypes.add(1);
        }
        if (PromotionFilter.INSTANCE.shouldShowPromotion(adDisplayManager, 3, getPageName()) && !pageAdHost.isChecked()) {
            adTypes.add(3);
        }
        coverAdViewModel.requestCoverAds(adTypes);
    }

    /**
     * Counts as done only once the adapter has items. It then logs the screen view and sends the
     * tab to the DMP client as a category.
     */
    protected RunOnce gaEventGate = new RunOnce(new RunOnce.Task() {
        @Override
        public boolean perform() {
            Activity activity = getActivity();
            if (canDisplayAds(activity)) return false;

            if (adapter != null && adapter.getItemCount() > 0) {
                String channelName = (tab != null) ? tab.getTitle() : null;
                // A single-list page names the screen after how it was launched: launchType 1 adds
                // the push label, 2 adds the latest-news label, and any other value adds no
                // prefix.
                if (singleList) {
                    String launchLabel = null;
                    if (launchType == 1) {
                        launchLabel = activity.getResources().getString(R.string.ga_action_push);
                    } else if (launchType == 2) {
                        launchLabel = activity.getResources().getString(R.string.ga_action_latest_news);
                    }
                    String label = activity.getResources().getString(R.string.ga_label_single_news_list);
                    Analytics2.logScreen(GaUtil.joinNonEmpty(launchLabel, label, channelName));
                } else {
                    String listName = GaUtil.getMenuTypeName(listType);
                    Analytics2.logScreen(GaUtil.joinNonEmpty(pageTitle, channelName, listName));
                }


                // For list types "a" and "i", the impression client's pending hits are cleared
                // when the screen is reported.
                if ("a".equals(listType) || "i".equals(listType)) {
                    impressionApi.clearPending();
                }

                // With no tab, the category is sent with id 0 and a null name.
                long Id = (tab != null) ? tab.getId() : 0;
                String tabName = (tab != null) ? tab.getTitle() : null;

                String userId = (getTabType() == 5) ? dataProvider.getUserId() : dataProvider.getDmpId();
                DmpReqVo.Page.Category category = new DmpReqVo.Page.Category();
                category.setId(Id);
                category.setName(tabName);
                dataProvider.sendCategory(userId, category);
                return true;
            } else {
                // will not been performed
                return false;
            }
        }

    });

    /**
     * Reports each list ad's non-empty impression URL once per arming. An empty or unloaded list
     * leaves the gate unfinished so handleListAds can retry it, while a list whose URLs are all
     * empty still counts as done.
     */
    protected RunOnce impressionGate = new RunOnce(new RunOnce.Task() {
        @Override
        public boolean perform() {
            FragmentActivity activity = getActivity();
            if (canDisplayAds(activity)) return false;

            if (listAds == null || listAds.size() == 0) return false;

            int size = listAds.size();
            for (int i = 0; i < size; i++) {
                AdBean ad = listAds.get(i);
                String pvCountUrl = ad.getImpressionUrl();
                if (!TextUtils.isEmpty(pvCountUrl)) {
                    Logger.logInfo(logTag, pvTag, "[hitListAdPV] index: ", ad.getPosition(), ", url: ", pvCountUrl);
                    impressionApi.reportShare(pvCountUrl);
                }
            }
            return true;
        }
    });

    /**
     * Logs one analytics event for the first list ad whose position equals the adapter position,
     * with the ad's link URL as the label. Rows that hold no ad log nothing, and nothing is logged
     * before listAds is loaded.
     */
    private void trackListAdClick(int position) {
        if (listAds == null) return;

        String listName = GaUtil.joinNonEmpty(pageTitle,
                tab != null ? tab.getTitle() : null,
                getString(R.string.ga_action_list_ad));

        for (AdBean ad : listAds) {
            if (ad == null || ad.getPosition() != position) continue;

            String linkUrl = ad.getLinkUrl();
            Analytics2.logParams(new HitBuilders.EventBuilder()
                    .setCategory("android")
                    .setAction(listName)
                    .setLabel(linkUrl)
                    .build());
            break;
        }
    }

    /**
     * Only database type 1 with this page's own category is accepted, the pair used when reading
     * ids in initAdapter; other writes are ignored.
     */
    @Override
    public void writeIds(short dbType, short category, List<Long> readIds) {
        if (dbType == 1 && category == categoryType) {
            readRecord.setReadIds(readIds, true);
        }
    }
}
