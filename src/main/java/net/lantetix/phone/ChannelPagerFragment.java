/*
 * Hosts the second-level tabs of one menu in a ViewPager and keeps the pager, the tab indicator
 * and a tab-settings panel in step. Tab data comes from a menu request; when any tab is flagged
 * on-top, the list passes through ChannelOrderManager, which reports back through the Observer
 * callback, and otherwise it goes straight into a new TabPagerAdapter. For the main news menu it
 * also loads a marquee of real-time items and a navigation web view. Have-read id lists are read
 * from the local database on each resume and pushed to child fragments that implement IdWriter.
 * The settings panel must be opened before it can be closed, because closeChSubscription compares
 * against the snapshot that openChSubscription records.
 */
package net.lantetix.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.database.IdReader;
import net.lantetix.phone.database.IdWriter;
import net.lantetix.phone.database.bookmark.HaveReadEntity;
import net.lantetix.phone.database.bookmark.HaveReadEntityKt;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.FavoriteMemberHelper;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.mainpages.ChSubscriptionAdapter;
import net.lantetix.phone.mainpages.albums.AlbumListFragment;
import net.lantetix.phone.mainpages.channel.ChannelOrderManager;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.contract.MemberRepo;
import net.lantetix.phone.mvp.repository.MemberRepository;
import net.lantetix.phone.mvp.data.bean.LauncherBean;
import net.lantetix.phone.mvp.data.bean.MemberXChannelSubscriptionBean;
import net.lantetix.phone.mvp.data.bean.MenuBean;
import net.lantetix.phone.mvp.data.bean.RealTimeBean;
import net.lantetix.phone.mvp.data.bean.RealTimeBeanMapper;
import net.lantetix.phone.mvp.data.bean.SingleChannelBean;
import net.lantetix.phone.mvp.data.bean.TabBean;
import net.lantetix.phone.mvp.data.bean.TabMenuBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.data.responsevo.MenuMapper;
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo;
import net.lantetix.phone.mvp.data.responsevo.TabMenuMapper;
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo;
import net.lantetix.phone.mvp.model.api.AppApiClient;
import net.lantetix.phone.mvp.model.api.ConfigApi;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.MenuApi;
import net.lantetix.phone.mvp.model.api.MenuApi2;
import net.lantetix.phone.mvp.model.api.RealTimeApi;
import net.lantetix.phone.mvp.model.api.RealTimeModel;
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi;
import net.lantetix.phone.mvp.model.api.WeatherApi;
import net.lantetix.phone.mvp.model.api.WeatherApiModel;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.adapter.MarqueeAdapter;
import net.lantetix.phone.mvp.view.etview.MarqueeRecyclerView;
import net.lantetix.phone.mvp.view.fragment.VideoNewsFragment;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.FeatureRouter;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.ChSubscriptionView;
import net.lantetix.phone.widget.HeightAnimator;
import net.lantetix.phone.widget.NaviView;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.BottomNavigator;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.MenuNavigator;
import net.lantetix.phone.widget.bar.MessageView;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.bar.ProgressController;
import net.lantetix.phone.widget.bar.RefreshObserver;
import net.lantetix.phone.widget.bar.SingleChannelSource;
import net.lantetix.phone.widget.bar.TabBar;
import net.lantetix.phone.widget.bar.TabContainer;
import net.lantetix.phone.widget.bar.Attachable;
import net.lantetix.phone.widget.bar.Swipeable;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.PositionSnapHelper;

/**
 * Displays the channel tabs of a menu in a view pager.
 */

public class ChannelPagerFragment extends android.support.v4.app.Fragment implements Observer, IdReader, RefreshObserver, SingleChannelSource, Attachable, Swipeable
{

    private static final String TAG = "e";
    // ---- Fields for arguments
    private long menuId;
    private String menuType;
    private String menuTitle;
    private String menuJson;
    // UI helpers
    private TabBar toolbarController;
    private TabContainer tabIndicator;
    private BottomNavigator sliderController;
    private ProgressController pagingController;
    private MessageView loadingController;
    // UI components
    private View tabContent;
    private MarqueeRecyclerView realTimeList;
    private RelativeLayout naviContainer;
    private NaviView naviView;
    ViewPager pager;
    private ChSubscriptionView tabSettingsView;
    private HeightAnimator tabSettingsHelper;
    private WarningPageView warningPage;
    // Helpers
    private HaveReadDao localDatabase;
    private EtCompositeDisposable lifecycleDisposables;
    private EtCompositeDisposable dbDisposables;
    private IEtMemberX channelProvider;
    private IEtPreference userProvider;
    private ApiConfigProvider menuProvider;
    /**
     * Joining "tab" with this instance's hashCode gives each fragment its own tag for the tab-menu
     * request.
     */
    private final String requestTag = AppUtils.INSTANCE.joinTags("tab", hashCode());
    private CompositeCall requestCache;
    // API layer
    private ConfigApi tabMenuApi;
    private MemberApi tabSubscriptionApi;
    private MenuApi2 naviEventApi;
    private RealTimeApi realTimeApi;
    private WeatherApi weatherApi;
    /**
     * Built once by channelObservable and then returned to every caller; its success step stores
     * the result in weatherChannel.
     */
    private io.reactivex.Single<SingleChannelBean> weatherObservable;
    // Presentation layer
    private MemberRepo subscriptionPresenter;
    // Data store
    TabPagerAdapter pagerAdapter;
    private io.reactivex.disposables.Disposable weatherDisposable;
    private io.reactivex.disposables.Disposable realTimeDisposable;
    private ArrayList<TabBean> tabList;
    /**
     * Set when a fresh tab menu arrives, so the next rebuildPagerAdapter searches the list for the
     * tab flagged isFocus instead of reusing focusIndex.
     */
    private boolean needsFocusLookup;
    /**
     * Index of the tab to select. rebuildPagerAdapter and closeChSubscription clamp it into range,
     * and every page created by getItem receives the value current at that time.
     */
    int focusIndex = 0;
    private int launchType;
    private PopupManager tabStateRegistry;
    private int tabVersion;
    private ChannelOrderManager channelListManager;
    /**
     * Records a channel-list change that arrived while the fragment was not resumed, so that
     * onResume can apply it.
     */
    private boolean pendingUpdate;
    private MenuBean naviMenu;
    /**
     * Have-read id lists keyed by type, for every cid other than 2. A key holds null when its
     * database query failed.
     */
    private SparseArray<ArrayList<Long>> readListsPrimary = new SparseArray<>(2);
    /**
     * Have-read id lists keyed by type, for cid 2 only.
     */
    private SparseArray<ArrayList<Long>> readListsSecondary = new SparseArray<>(1);
    private ChSubscriptionAdapter subscriptionAdapter;
    private long focusTabId;
    /**
     * Raw channel-id string captured when the settings panel opens. closeChSubscription compares
     * it with the stored value to decide whether the pager must be rebuilt.
     */
    private String subscriptionKey;
    private SingleChannelBean weatherChannel;
    /**
     * Turned on by applyTabs when a tab is on top and never turned off here. It enables the
     * settings panel and selects the ChannelOrderManager path.
     */
    private boolean hasOnTopTab = false;
    private IEtDmpClient dmpTracker = ProviderRegistry.INSTANCE.getDmpClient();

    // skips the deep-link reset for the first page selection
    private boolean skipNextPageEvent = true;

    /**
     * putAll runs after the four fixed keys, so entries in the extra bundle with the same keys
     * replace them. It is also the only way the real-time item and launch type that onCreate reads
     * get into the arguments.
     */
    public static ChannelPagerFragment newInstance(long menuId, String menuType, String menuTitle,
                                                   String menuJson, Bundle bundle)
    {
        ChannelPagerFragment fragment = new ChannelPagerFragment();

        Bundle args = new Bundle(4);
        args.putLong("net.lantetix.ETStarCN.MenuId", menuId);
        args.putString("m1_type", menuType);
        args.putString("m1_title", menuTitle);
        args.putString("m1_json", menuJson);
        args.putAll(bundle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Serves IdReader queries from the in-memory lists. It returns null for a cid and type whose
     * list has not loaded yet or failed to load.
     */
    @Override
    public List readIds(short cid, short type)
    {
        return getReadList(cid, type);
    }

    /**
     * Order matters here: the providers are fetched before the API objects that take them, and the
     * host activity is cast to ComponentProvider, so a host that does not implement it fails here.
     * The receiver registered below is removed only in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // setup component requirements
        IEtRetrofitApi globalApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        localDatabase = ProviderRegistry.INSTANCE.getDataBase().haveReadDao();
        userProvider = ProviderRegistry.INSTANCE.getPreference();
        menuProvider = ProviderRegistry.INSTANCE.getAppData();
        channelProvider = ProviderRegistry.INSTANCE.getMemberX();
        // setup request management
        realTimeApi = new RealTimeModel(TAG, globalApi, userProvider, menuProvider);
        tabSubscriptionApi = new RemoteMemberXApi(TAG, globalApi, menuProvider, channelProvider);
        subscriptionPresenter = new MemberRepository(TAG, tabSubscriptionApi, channelProvider, userProvider);
        naviEventApi = new MenuApi(TAG, globalApi, menuProvider);
        tabMenuApi = new AppApiClient(TAG, globalApi, menuProvider);
        // setup repo for weather menu.
        weatherApi = new WeatherApiModel(TAG, globalApi, menuProvider);
        // setup request cache
        requestCache = new CompositeCall();
        // Both containers are tied to the lifecycle. Database queries go in a separate container
        // so onPause can drop them without touching network work.
        lifecycleDisposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), getLifecycle());
        dbDisposables = new EtCompositeDisposable(new io.reactivex.disposables.CompositeDisposable(), getLifecycle());
        final Activity activity = getActivity();
        ComponentProvider provider = (ComponentProvider) activity;
        // UI helper
        toolbarController = provider.getHeader();
        tabIndicator = provider.getTabContainer();
        sliderController = provider.getBottomNavigator();
        pagingController = provider.getProgress();
        loadingController = provider.getMessageView();
        // restore arguments
        RealTimeBean realTimeItem = null;
        final Bundle b = getArguments();
        if (b != null) {
            menuId = b.getLong("net.lantetix.ETStarCN.MenuId");
            menuType = b.getString("m1_type");
            menuTitle = b.getString("m1_title");
            menuJson = b.getString("m1_json");
            realTimeItem = b.getParcelable("net.lantetix.ETStarCN.RealTimeData");
            launchType = b.getInt("key_launch_type");
        }
        // register event bus
        LocalBroadcastHelper.register(activity, EventIds.settingsTabEvents, eventReceiver);

        tabStateRegistry = provider.getPopupManager();

        subscriptionAdapter = new ChSubscriptionAdapter(ImageLoader.Companion.forFragment(this));
        subscriptionAdapter.setOnItemClickListener(itemClickListener);
        subscriptionAdapter.setOnItemLongClickListener(tabSettingsClickListener);

        // update navigation bar for current fragment
        LocalBroadcastHelper.sendBroadcast(activity, new Intent("event_id_update_navi_event"), hashCode());

        // A real-time item passed in the arguments is launched at once, before any view exists.
        if (realTimeItem != null) {
            launchByRealTimeBean(realTimeItem, activity);
        }
    }

    /**
     * The pager and settings panel are set up before the first requests are made, because the tab
     * response path writes into the pager and indicator.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.fragment_channel_pager, container, false);

        // customize layout for specific menuType
        if ("a".equalsIgnoreCase(menuType)) {
            v.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.news_list_content_background));
        }

        // find components
        tabContent = v.findViewById(R.id.index_tab_content);
        realTimeList = (MarqueeRecyclerView) v.findViewById(R.id.real_time_text);
        // The marquee scrolls horizontally, and the snap helper lines items up after each scroll.
        realTimeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        PositionSnapHelper snapHelper = new PositionSnapHelper();
        snapHelper.attachToRecyclerView(realTimeList);
        naviContainer = (RelativeLayout) v.findViewById(R.id.navi_container);
        // setup child UI components
        setupTabPager(v);
        setupTabSettings(v);
        // initialize content
        refreshTabs();
        refresh();
        setupWarningPage(v);

        if ("a".equalsIgnoreCase(menuType)) {
            subscribeWeather();
        }

        return v;
    }

    /**
     * The subscription action first calls setChSubscriptionMode(true), which saves the edited
     * lists if edit mode was off, and then closes the panel while keeping the previously focused
     * tab.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.et_action_ch_subscription:
                setChSubscriptionMode(true);
                closeChSubscription(new int[0]);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The page-selected listener closes the deep-link popup, except for the first selection after
     * a rebuild, which skipNextPageEvent lets through.
     */
    private void setupTabPager(View v)
    {
        ChannelPagerFragment.this.pager = (ViewPager) v.findViewById(R.id.news_tab_pager);
        // closes the deep-link popup on page changes after the first one
        ChannelPagerFragment.this.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                Activity activity = ChannelPagerFragment.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (pagerAdapter == null) {
                    return;
                }

                CharSequence tabTitle = pagerAdapter.getPageTitle(position);
                Logger.logDebug(TAG, "[onPageSelected] ", menuTitle, "/", tabTitle);

                // The first event after a rebuild comes from the programmatic selectTab, not the
                // user, so it only clears the flag.
                if (skipNextPageEvent) {
                    skipNextPageEvent = false;
                } else {
                    tabStateRegistry.setShown(PopupManager.PopupType.DEEP_LINK, false);
                }
            }
        });
    }

    /**
     * The panel starts INVISIBLE rather than GONE. HeightAnimator then expands and collapses it
     * when the panel opens and closes.
     */
    private void setupTabSettings(View v)
    {
        tabSettingsView = (ChSubscriptionView) v.findViewById(R.id.et_tab_settings);
        tabSettingsView.setVisibility(View.INVISIBLE);
        tabSettingsView.setAdapter(subscriptionAdapter);
        // A mode change from the view is passed through setChSubscriptionMode; when the new value
        // is true, the current member is also recorded as finished in FavoriteMemberHelper.
        tabSettingsView.setModeChangeListener(new ChSubscriptionView.ModeChangeListener() {
            @Override
            public void onModeChanged(boolean value)
            {
                setChSubscriptionMode(value);

                if (value) {
                    FavoriteMemberHelper.addCurrentMemberToFinished();
                }
            }
        });
        // setup animation
        tabSettingsHelper = new HeightAnimator(tabSettingsView);
    }

    /**
     * Add a new navigation view for current page.
     */
    private void addNaviView()
    {
        if (naviContainer == null) {
            return;
        }
        if (naviView == null) {
            try {
                naviView = new NaviView(getContext());
            } catch (Exception e1) {
                Logger.logDebug(TAG, e1, "[addNaviView]");
                BeaconReporter.INSTANCE.logError(e1);
                return;
            }
            naviView.setId(R.id.navi_view);
            naviView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Activity activity = ChannelPagerFragment.this.getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // A click acts only while resumed and after a menu has been received; it logs
                    // the menu title and navigates with that MenuBean.
                    if (ChannelPagerFragment.this.isResumed() && naviMenu != null) {
                        String trackAction = ChannelPagerFragment.this.getString(R.string.ga_action_navi_webview);
                        Analytics2.logEvent(trackAction, naviMenu.getTitle());
                        ((MenuNavigator) activity).navigate(-1, naviMenu, null, false);
                    }
                }
            });
            // lay out components
            RelativeLayout.LayoutParams naviLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            naviContainer.addView(naviView, naviLp);
        }
    }

    /**
     * Replaces the adapter instead of notifying the old one, so every page is rebuilt from the
     * current tabList. Example: tabs [A, B(focus), C] after a fresh response give focusIndex 1. A
     * stale index of 5 on a 3-tab list falls back to 0.
     */
    private void rebuildPagerAdapter()
    {
        final int count = tabList != null ? tabList.size() : 0;
        if (needsFocusLookup) {
            int index;
            for (index = 0; index < count; index++) {
                TabBean item = tabList.get(index);
                if (item.isFocus()) {
                    focusIndex = index;
                    Logger.logDebug(TAG, requestTag, ", [makePagerAdapter] focus index found: ", index);
                    break;
                }
            }
            needsFocusLookup = false;
        }
        if (focusIndex < 0 || focusIndex >= count) {
            focusIndex = 0;
            Logger.logWarn(TAG, "[makePagerAdapter] invalid focus index, reset to 0");
        }

        pagerAdapter = new TabPagerAdapter(ChannelPagerFragment.this.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        if (tabIndicator != null) {
            tabIndicator.setViewPager(pager);
        }
        // In the usual ViewPager behaviour, selecting item 0 on a newly set adapter fires no
        // page-selected event. The flag is therefore cleared here so that the user's first real
        // page change still closes the popup.
        if (focusIndex == 0) {
            skipNextPageEvent = false;
        }
        selectTab(focusIndex);
    }

    /**
     * Items of type "i", "j", "k" and "m" get a label prefixed with a type-specific string; any
     * other type is logged with its title alone.
     */
    private void trackRealTimeGa(RealTimeBean m)
    {
        String realTimeType = m.getType();
        String content = m.getTitle();
        String realTimeLabel = content;
        if ("i".equals(realTimeType)) {
            realTimeLabel = GaUtil.joinNonEmpty(getString(R.string.ga_screen_album), content);
        } else if ("j".equals(realTimeType)) {
            realTimeLabel = GaUtil.joinNonEmpty(getString(R.string.ga_live), content);
        } else if ("k".equals(realTimeType)) {
            realTimeLabel = GaUtil.joinNonEmpty(getString(R.string.ga_screen_video_content), content);
        } else if ("m".equals(realTimeType)) {
            realTimeLabel = GaUtil.joinNonEmpty(getString(R.string.ga_menu_type_m), content);
        }

        Analytics2.logParams(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_latest_news))
                        .setLabel(realTimeLabel)
                        .build()
        );
    }

    /**
     * Menu type "i" needs only cid 1, type 2. Type "j" loads nothing. Every other type loads cid 1
     * with types 1 and 5, and cid 2 with type 1.
     */
    private void loadReadLists()
    {
        if ("i".equals(menuType)) {
            loadReadList((short) 1, (short) 2);
        } else if (!"j".equals(menuType)) {
            loadReadList((short) 1, (short) 1);
            loadReadList((short) 1, (short) 5);
            loadReadList((short) 2, (short) 1);
        }
    }

    /**
     * The query runs on the io scheduler and reports on the main thread. A failed query reports a
     * null list.
     */
    private void loadReadList(final short cid, final short type)
    {
        io.reactivex.disposables.Disposable getIds = localDatabase.queryByCidAndType(cid, type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<HaveReadEntity>>() {
                    @Override
                    public void accept(List<HaveReadEntity> data) throws Exception
                    {
                        ArrayList<Long> arrayList = HaveReadEntityKt.toIdList(data);
                        onReadListLoaded(arrayList, cid, type);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception
                    {
                        onReadListLoaded(null, cid, type);
                    }
                });
        // Kept in dbDisposables so onPause can cancel it. onResume starts a new query each time.
        dbDisposables.add(getIds);
    }

    /**
     * Results that arrive once the activity is gone or finishing are dropped. A null list still
     * replaces any earlier list for the key but is not sent to child fragments.
     */
    private void onReadListLoaded(ArrayList<Long> readIds, short cid, short type)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (cid == 2) {
            readListsSecondary.put(type, readIds);
        } else {
            readListsPrimary.put(type, readIds);
        }

        if (readIds != null) {
            Logger.logDebug(TAG, "have-read, cid: ", cid, ", type: ", type, ", size: ", readIds.size());
            notifyChildDataChanged(cid, type, readIds);
        } else {
            Logger.logWarn(TAG, "have-read, no list, cid: ", cid, ", type: ", type);
        }
    }

    /**
     * Sends the ids to every child fragment currently in the child FragmentManager that implements
     * IdWriter; other fragments are skipped.
     */
    private void notifyChildDataChanged(short cid, short type, ArrayList<Long> ids)
    {
        Logger.logDebug(TAG, "notifyChildDataChanged: " + type);
        final List<android.support.v4.app.Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment fragment : fragments) {
                if (fragment instanceof IdWriter) {
                    IdWriter iw = (IdWriter) fragment;
                    iw.writeIds(cid, type, ids);
                }
            }
        }
    }

    /**
     * isSubscriptionEnabled decides whether the server subscription list is fetched before the tab
     * menu; in either case postTabRequest issues the tab request.
     */
    private void refreshTabs()
    {
        if (isSubscriptionEnabled()) {
            requestSubscriptionList();
        } else {
            postTabRequest();
        }
    }

    /**
     * An empty menuJson is turned at once into a failed response, so the error page path runs
     * without a network call.
     */
    private void postTabRequest()
    {
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (TextUtils.isEmpty(menuJson)) {
            onTabResponse(null, new Throwable("[postTabRequest] no url!!"));
        } else {
            loadingController.showError();
            // execute request
            tabMenuApi.loadTabMenu(menuJson, requestTag, requestCache, new retrofit2.Callback<TabMenuRespVo>() {
                @Override
                public void onResponse(retrofit2.Call<TabMenuRespVo> call, retrofit2.Response<TabMenuRespVo> response)
                {
                    onTabResponse(response.body(), null);
                }

                @Override
                public void onFailure(retrofit2.Call<TabMenuRespVo> call, Throwable t)
                {
                    onTabResponse(null, t);
                }
            });
        }
    }

    /**
     * Any earlier weather subscription is removed before a new one is made. The success handler is
     * empty because channelObservable stores the result itself.
     */
    private void subscribeWeather()
    {
        if (getActivity() == null || isDetached()) {
            return;
        }
        lifecycleDisposables.remove(weatherDisposable);
        weatherDisposable = channelObservable()
                .subscribe(new io.reactivex.functions.Consumer<SingleChannelBean>() {
                    @Override
                    public void accept(SingleChannelBean item) { }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error)
                    {
                        Logger.logWarn(TAG, "Weather news feed get fail: ", error.getMessage());
                    }
                });
        lifecycleDisposables.add(weatherDisposable);
    }

    /**
     * Exposes the weather channel to SingleChannelSource callers; every caller gets the same
     * Single instance.
     */
    @Override
    public io.reactivex.Single<SingleChannelBean> channelObservable()
    {
        if (weatherObservable == null) {
            weatherObservable = weatherApi.fetchWeatherChannel()
                    .doOnSuccess(new io.reactivex.functions.Consumer<SingleChannelBean>() {
                        @Override
                        public void accept(SingleChannelBean singleChannelBean)
                        {
                            weatherChannel = singleChannelBean;
                        }
                    });
        }
        return weatherObservable;
    }

    /**
     * On success, tabVersion is recorded and a focus lookup is requested before the tabs are
     * applied. On failure or an empty body, the warning page is shown and tabList becomes an empty
     * list, so the adapter count is 0.
     */
    private void onTabResponse(TabMenuRespVo data, Throwable error)
    {
        if (getActivity() == null || isDetached()) {
            return;
        }

        loadingController.hideError();
        if (error == null && data != null) {
            // show contents
            setWarningVisible(false);
            TabMenuBean tabMenu = TabMenuMapper.toTabMenuBean(data);
            tabVersion = tabMenu.getTabVer();
            needsFocusLookup = true;
            applyTabs((ArrayList<TabBean>) tabMenu.getSubMenu());
            updateTabSettingsButton();
        } else {
            // display error page
            setWarningVisible(true);
            tabList = new ArrayList<>(1);
        }
    }

    // ---- Api

    private void requestSubscriptionList()
    {
        if (getActivity() == null || isDetached()) {
            return;
        }
        io.reactivex.disposables.Disposable subscription = subscriptionPresenter.getSubscriptions()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<MemberXChannelSubscriptionBean>() {
                    @Override
                    public void accept(MemberXChannelSubscriptionBean result) throws Exception
                    {
                        onSubscriptionDone();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e1)
                    {
                        onSubscriptionDone();
                    }
                });
        lifecycleDisposables.add(subscription);
    }

    private void onSubscriptionDone()
    {
        if (getActivity() == null || isDetached()) {
            return;
        }
        postTabRequest();
    }

    /**
     * Sends the visible and hidden channel order to the server. Nothing is done with the result or
     * with an error.
     */
    private void saveSubscriptionOrder(ArrayList<Long> order, ArrayList<Long> skipSub)
    {
        if (getActivity() == null || isDetached()) {
            return;
        }
        io.reactivex.disposables.Disposable update = tabSubscriptionApi.updateSubscriptions(order, skipSub)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
        lifecycleDisposables.add(update);
    }

    /**
     * An empty or null list leaves an empty tabList and builds no adapter. With on-top tabs, the
     * list goes to ChannelOrderManager and the pager is rebuilt later through update and
     * doUpdateChList. Without them, the deduplicated list is applied directly.
     */
    private void applyTabs(ArrayList<TabBean> tabs)
    {
        // Refresh header for tabs
        final Activity activity = getActivity();
        if (activity == null || isDetached()) { return; }
        if (tabIndicator == null) {
            return;
        }

        if (tabs == null || tabs.size() == 0) {
            tabList = new ArrayList<>(1);
            return;
        }

        // remove tabs with same id or remove tabs whose id=0.
        tabs = removeDuplicateTabs(tabs);

        // Only the main news menu checks for on-top tabs and may show a coach mark for the tab
        // count.
        if (AccountUtils.isMainNewsMenu(menuId)) {
            int tabCount = tabs.size();
            // find has onTop tab or not
            for (final TabBean tab : tabs) {
                if (tab.isOnTop()) {
                    hasOnTopTab = true;
                    break;
                }
            }
            String tabCoachMarkKey = getShowcaseKey(hasOnTopTab, tabCount);
            if (tabCoachMarkKey != null) {
                ((ComponentProvider) activity).getMessageCallback().showMessage(tabCoachMarkKey);
            }
        }
        if (hasOnTopTab) {
            if (channelListManager == null) {
                channelListManager = ChannelOrderManager.getInstance();
                channelListManager.addObserver(this);
            }
            TabStatus status = getTabState(tabVersion);
            // The indicator shows the refreshing state unless the stored count marks this tab
            // version as already seen.
            tabIndicator.setRefreshing(status != TabStatus.OLD);
            channelListManager.updateServerChList(userProvider, tabs);
        } else {
            Logger.logDebug(TAG, "[updateServerChList] no onTop tab so hide tab settings");
            tabList = tabs;
            tabIndicator.refresh();
            rebuildPagerAdapter();
        }
    }

    /**
     * Keeps the first tab for each id and drops tabs whose id is 0. Each dropped tab is logged as
     * an exception. Example: ids [5, 0, 5, 7] become [5, 7].
     */
    private ArrayList<TabBean> removeDuplicateTabs(List<TabBean> tabList)
    {
        ArrayList<TabBean> newTabList = new ArrayList<>(tabList.size());
        LongSparseArray<String> tempTabIdList = new LongSparseArray<>(tabList.size());
        for (TabBean tabBean : tabList) {
            long tabId = tabBean.getId();
            // check whether tab id is valid or not
            if (tabId == 0) {
                String errorInfomation = String.format("Wrong tab id=%s, name=%s", tabId, tabBean.getTitle());
                Exception exception = new Exception(errorInfomation);
                Logger.logException(exception);
                Logger.logWarn(TAG, "[verifyAndRemoveDuplicateTab] ", errorInfomation);
                continue;
            }
            // check whether duplicated tab id was existed
            if (tempTabIdList.get(tabId) != null) {
                String errorInfomation = String.format("Duplicated tab id=%s, name=%s with name=%s", tabId,
                        tabBean.getTitle(), tempTabIdList.get(tabId));
                Exception exception = new Exception(errorInfomation);
                Logger.logException(exception);
                Logger.logWarn(TAG, "[verifyAndRemoveDuplicateTab] ", errorInfomation);
                continue;
            }
            tempTabIdList.put(tabId, tabBean.getTitle());
            newTabList.add(tabBean);
        }
        tempTabIdList.clear();
        return newTabList;
    }

    /**
     * Only the main news menu gets a coach-mark key. While the favourite-button showcase has not
     * been seen, the favourite key wins when a tab is on top and both member checks pass.
     * Otherwise the list-button key is used when there is more than one tab and that showcase is
     * unseen. The gesture key is the fallback when nothing else applied and it is unseen.
     */
    private String getShowcaseKey(boolean hasOnTop, int tabCount)
    {
        String key = null;
        if (AccountUtils.isMainNewsMenu(menuId)) {
            if (!userProvider.getAppPreference().isShowcaseViewListButtonFav()) {
                if (hasOnTop && FavoriteMemberHelper.isFinished()
                        && FavoriteMemberHelper.isCurrentMemberFinished()) {
                    key = "key_showcase_view_list_button_fav";
                } else if (tabCount > 1 && !userProvider.getAppPreference().isShowcaseViewListButton()) {
                    key = "key_showcase_view_list_button";
                }
            }
            if (key == null && !userProvider.getAppPreference().isShowcaseViewListGesture()) {
                key = "key_showcase_view_list_gesture";
            }
        }
        return key;
    }

    /**
     * Only notifications from the ChannelOrderManager this fragment registered with are handled;
     * other Observables are ignored.
     */
    @Override
    public void update(Observable observable, Object o)
    {
        // Observe any change on the channel list
        Logger.logDebug(TAG, "[update] Observer update");
        // Changes that arrive while isResumed() is false are held in pendingUpdate and applied by onResume.
        if (observable == channelListManager) {
            if (isResumed()) {
                doUpdateChList();
            } else {
                Logger.logDebug(TAG, "[update] Pending update");
                pendingUpdate = true;
            }
        }
    }

    /**
     * The pager is rebuilt only when the sorted tab ids differ from tabList, which keeps the
     * current page when nothing moved. The settings adapter is refreshed when either the visible
     * or the hidden list changed.
     */
    private void doUpdateChList()
    {
        Logger.logDebug(TAG, "[doUpdateChList]");

        boolean isTabListChanged = false;
        final ArrayList<TabBean> newTabList = channelListManager.getSortedList();
        // if there are difference between tabList and newTabList, then update the tab menu.
        isTabListChanged = isTabListChanged(tabList, newTabList);
        if (isTabListChanged) {
            Logger.logDebug(TAG, "[doUpdateChList] Observer updates tab menu");
            tabList = newTabList;
            rebuildPagerAdapter();
        }

        if (subscriptionAdapter != null) {
            final ArrayList<TabBean> newHiddenList = channelListManager.getHiddenList();
            // update the tab settings list if the tabs or the hidden tabs changed.
            if (isTabListChanged || isTabListChanged(subscriptionAdapter.getHiddenTabs(), newHiddenList)) {
                Logger.logDebug(TAG, "[doUpdateChList] Observer updates channel subscription adapter");
                updateTabSettingsAdapter(newTabList, newHiddenList);
            }
        }
    }

    /**
     * Compares by id and position only, so a renamed tab counts as unchanged. Two null lists are
     * equal. Example: [1, 2, 3] against [1, 3, 2] is a change at index 1.
     */
    private boolean isTabListChanged(ArrayList<TabBean> oldTabList, ArrayList<TabBean> newTabList)
    {
        Logger.logDebug(TAG, "[diffChList]");

        if (oldTabList == null) {
            return newTabList != null;
        }

        if (newTabList == null) {
            return true;
        }
        // Make sure the tab lists are in the same order (and length)
        int tabCount = oldTabList.size();
        if (tabCount != newTabList.size()) {
            return true;
        }
        for (int index = 0; index < tabCount; index++) {
            final TabBean item = oldTabList.get(index);
            final TabBean newItem = newTabList.get(index);
            if (item.getId() != newItem.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored count of -1 means this menu's tabs were never viewed (NEW). Otherwise, a stored 3
     * against tabVersion 5 gives UPDATED, and a stored 5 or more gives OLD.
     */
    private TabStatus getTabState(int tabVersion)
    {
        final int version = userProvider.getAppPreference().getCountFor(menuId);
        if (version == -1) {
            return TabStatus.NEW;
        }
        return version >= tabVersion ? TabStatus.OLD : TabStatus.UPDATED;
    }

    /**
     * Matches by id and returns the first match, or null for a null list or no match.
     */
    private TabBean findTabById(ArrayList<TabBean> list, long tabId)
    {
        if (list == null) { return null; }
        for (TabBean bean : list) {
            if (bean.getId() == tabId) {
                return bean;
            }
        }
        return null;
    }

    /**
     * With on-top tabs, the indicator is shown whenever the settings panel is closed. Without
     * them, it is shown only when the pager has more than one page. Showing it also resets it to
     * page 0.
     */
    private void updateTabSettingsButton()
    {
        if (tabIndicator == null) {
            return;
        }
        // Manage tab settings UI
        boolean hasIndexTabs = hasOnTopTab ? !isChSubscriptionOpen() :
                pagerAdapter != null && pagerAdapter.getCount() > 1;
        if (hasIndexTabs) {
            tabIndicator.setCurrentPage(0);
            tabIndicator.show();
        } else {
            tabIndicator.hide();
        }
    }

    /**
     * RefreshObserver entry point. Only the main news menu has content to refresh here: the
     * navigation menu and the real-time marquee.
     */
    @Override
    public void refresh()
    {
        final Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        if (AccountUtils.isMainNewsMenu(menuId)) {
            requestNaviMenu();
            postRealTimeRequest();
        }
    }

    // ---- UI contents ----
    private void postRealTimeRequest()
    {
        if (getContext() == null) {
            Logger.logError(TAG, "[postRealTimeRequest] no content ...");
            return;
        }
        lifecycleDisposables.remove(realTimeDisposable);
        realTimeDisposable = realTimeApi.fetchRealTimeItems()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<RealTimeBean>>() {
                    @Override
                    public void accept(List<RealTimeBean> list)
                    {
                        showRealTimeList(list);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error)
                    {
                        showRealTimeList(null);
                    }
                });
        lifecycleDisposables.add(realTimeDisposable);
    }

    /**
     * An empty or missing list hides the marquee. Otherwise a new adapter is created on each call
     * and scrolling starts from the middle item, for example position 5 of 10.
     */
    private void showRealTimeList(final List<RealTimeBean> list)
    {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            realTimeList.setVisibility(View.GONE);
        } else {
            final MarqueeAdapter adapter = new MarqueeAdapter(ImageLoader.Companion.forFragment(this));
            adapter.swapData(list);
            final DataAdapter.OnItemClickListener listener = new DataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position)
                {
                    final RealTimeBean m = list.get(position);
                    launchByRealTimeBean(m, activity);
                }
            };
            adapter.setOnItemClickListener(listener);
            realTimeList.setAdapter(adapter);
            realTimeList.scrollToPosition(adapter.getItemCount() >> 1);
            realTimeList.start();
            realTimeList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item types that FeatureRouter maps to UNKNOWN are logged and not opened. Other items are
     * reported to analytics and the DMP tracker before routing.
     */
    private void launchByRealTimeBean(RealTimeBean realTimeBean, Activity activity)
    {
        LauncherBean realTimeItem = RealTimeBeanMapper.toRealTimeItem(realTimeBean);
        realTimeItem.setLabel(menuJson);

        FeatureRouter.FeatureType type = realTimeItem.getFeatureType();
        if (type == FeatureRouter.FeatureType.UNKNOWN) {
            Logger.logError(TAG, "launchByRealTimeBean: Type is not supported! RealTime type=", realTimeBean.getType());
            return;
        }

        // For type "j", a label joined from three strings is stored on the launch item through
        // setImage, but only when the join returns non-null.
        if (realTimeBean.getType().equals("j")) {
            String latest = activity.getResources().getString(R.string.ga_action_latest_news);
            String live = activity.getResources().getString(R.string.ga_live);
            String LiveGaString = activity.getResources()
                    .getString(R.string.ga_video_type_live);
            String liveLabel = GaUtil.joinNonEmpty(latest, live, LiveGaString);
            if (liveLabel != null) {
                realTimeItem.setImage(liveLabel);
            }
        }
        // track GA event
        trackRealTimeGa(realTimeBean);
        // Dmp tracker
        DmpReqVo.Page.Category page = new DmpReqVo.Page.Category();
        page.setName(activity.getResources().getString(R.string.dmp_latest_news));
        dmpTracker.sendCategoryView(page);

        FeatureRouter.INSTANCE.select(activity, null, realTimeItem);
    }

    // ---- Navigation bar and Event ----

    /**
     * Format a request to fetch navi view url.
     */
    public void requestNaviMenu()
    {
        if (requestCache.isRunning("navi_webview")) {
            return;
        }
        naviEventApi.loadSubMenu("navi_webview", requestCache, new retrofit2.Callback<MenuRespVo>() {
            @Override
            public void onResponse(retrofit2.Call<MenuRespVo> call, retrofit2.Response<MenuRespVo> response)
            {
                onNaviMenuResponse(response.body());
            }

            @Override
            public void onFailure(retrofit2.Call<MenuRespVo> call, Throwable t)
            {
                onNaviMenuResponse((MenuRespVo) null);
            }
        });
    }

    /**
     * A missing body, a failed call or a menu flagged not shown all hide the container and clear
     * the view's URL. The view reloads only when the new menu differs from the previous one.
     */
    private void onNaviMenuResponse(MenuRespVo respVo)
    {
        MenuBean menu = respVo != null ? MenuMapper.toMenu(respVo) : null;
        // check tag available
        if (menu != null && !menu.isMenuShow()) {
            menu = null;
        }
        if (menu != null) {
            addNaviView();
        }
        // Display or hide navi view
        if (menu != null && naviView != null) {
            MenuBean oldNaviMenu = this.naviMenu;
            this.naviMenu = menu;
            // refresh new url if necessary
            if (CommonUtils.areObjectsDifferent(oldNaviMenu, naviMenu)) {
                naviView.load(naviMenu);
            }
            naviContainer.setVisibility(View.VISIBLE);
        } else {
            naviContainer.setVisibility(View.GONE);
            if (naviView != null) {
                naviView.clearUrl();
            }
        }
    }

    /**
     * Format a request to fetch navi event url.
     */
    private void requestNaviEvent()
    {
        // setup request
        requestCache.cancel("navi_event");
        // send request
        naviEventApi.loadMenu("navi_event", requestCache, new retrofit2.Callback<MenuRespVo>() {
            @Override
            public void onResponse(retrofit2.Call<MenuRespVo> call, retrofit2.Response<MenuRespVo> response)
            {
                onNaviEventResponse(response.body());
            }

            @Override
            public void onFailure(retrofit2.Call<MenuRespVo> call, Throwable t)
            {
                onNaviEventResponse((MenuRespVo) null);
            }
        });
    }

    /**
     * The provider's menu is updated even when the fragment has already left its activity,
     * including to null on failure; only the broadcast needs an activity.
     */
    private void onNaviEventResponse(MenuRespVo respVo)
    {

        MenuBean menu = respVo != null ? MenuMapper.toMenu(respVo) : null;
        // update naviMenu in provider
        menuProvider.setMenu(menu);

        // broadcast to show new menu
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        // The hashCode goes with the broadcast; eventReceiver ignores intents whose key_hash_code
        // equals this fragment's hashCode.
        LocalBroadcastHelper.sendBroadcast(activity, new Intent("event_id_update_navi_event"), hashCode());

    }

    // ---- Fragment lifecycle interface ----

    @Override
    public void onResume()
    {
        super.onResume();
        // verify and update tab menu
        if (pendingUpdate) {
            doUpdateChList();
            pendingUpdate = false;
        }

        tabIndicator.setListType(TabContainer.ListType.NEWS_LIST);
        updateTabSettingsButton();
        // load have-read lists
        loadReadLists();
        realTimeList.start();
        // navi view
        if (naviView != null) {
            naviView.onResume();
        }
        // request navi view url
        if (AccountUtils.isMainNewsMenu(menuId)) {
            requestNaviMenu();
            requestNaviEvent();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        realTimeList.stop();
        if (naviView != null) {
            naviView.onPause();
        }
        // Cancels only database queries; network work continues until onDestroyView.
        dbDisposables.clear();
    }

    /**
     * Cancels all Rx work and network calls, then releases the marquee adapter and navigation view
     * so no callback touches views that are gone. It also marks the subscription popup as not
     * shown.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancel all requests on the buffer
        lifecycleDisposables.clear();
        dbDisposables.clear();
        requestCache.cancelAll();

        // stop timers
        realTimeList.stop();
        // clear adapter
        RecyclerView.Adapter adapter = realTimeList.getAdapter();
        if (adapter != null) {
            ((MarqueeAdapter) adapter).release();
            realTimeList.setAdapter(null);
        }
        // navi view
        if (naviView != null) {
            naviView.destroy();
            naviView = null;
        }

        warningPage.setButtonClickListener(null);

        getActivity().invalidateOptionsMenu();

        tabStateRegistry.setShown(PopupManager.PopupType.CHANNEL_SUBSCRIPTION, false);

    }

    /**
     * The observer and broadcast receiver were added outside the view lifecycle, so they are
     * removed here rather than in onDestroyView.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (channelListManager != null) {
            channelListManager.deleteObserver(this);
            channelListManager = null;
        }
        LocalBroadcastHelper.unregister(getActivity(), EventIds.settingsTabEvents, eventReceiver);
    }

    // ---- Involved components

    private void setupWarningPage(View v)
    {
        warningPage = (WarningPageView) v.findViewById(R.id.warning_page);
        warningPage.setUiMode(0);
        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override
            public void onButtonClick(WarningPageView.PageState state)
            {
                if (isResumed()) {
                    // Reload tabs
                    refreshTabs();
                    refresh();
                }
            }
        });
    }

    /**
     * The paging controller is unmuted while the warning is visible and muted while it is hidden.
     */
    private void setWarningVisible(boolean isVisible)
    {
        if (warningPage == null) { return; }

        int p = isVisible ? View.VISIBLE : View.GONE;
        warningPage.setVisibility(p);

        if (pagingController != null) {
            pagingController.setMuted(!isVisible);
        }
    }

    /**
     * Selects the clicked tab and closes the tab settings.
     */
    private DataAdapter.OnItemClickListener itemClickListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position)
        {
            closeChSubscription(new int[]{position});
        }
    };

    /**
     * Leaves the edit mode of the tab settings.
     */
    private DataAdapter.OnItemLongClickListener tabSettingsClickListener = new DataAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position)
        {
            setChSubscriptionMode(false);
        }
    };

    /**
     * Broadcast receiver that handle specific event.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        // Events carrying this fragment's own hashCode are ignored. A back press is handled only
        // with on-top tabs and an adapter: in edit mode it closes the panel, and otherwise it
        // calls setChSubscriptionMode(true).
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ChannelPagerFragment.this.isDetached()) {
                return;
            }
            final Activity activity = ChannelPagerFragment.this.getActivity();
            if (activity == null) {
                Logger.logWarn(TAG, "[onReceive], not attached to activity! ");
                return;
            }

            // check if we need to handle this event
            final int transaction = intent.getIntExtra("key_hash_code", 0);
            final int itemHash = ChannelPagerFragment.this.hashCode();
            if (transaction == itemHash) {
                // Skip events sent by this fragment
                return;
            }
            // general process for identified event
            String action = intent.getAction();
            Logger.logDebug(TAG, "[onReceive], receive event ", action, ", ", itemHash);

            // handle specific event
            if ("event_id_click_tab_settings".equals(action)) {
                openChSubscription();
            } else if ("event_id_on_back_pressed".equals(action) && hasOnTopTab && subscriptionAdapter != null) {
                if (subscriptionAdapter.isEditMode()) {
                    closeChSubscription(new int[0]);
                } else {
                    setChSubscriptionMode(true);
                }
            }
        }
    };

    /**
     * Builds the settings list as visible tabs, then one separator bean with id 0, then hidden
     * tabs. Example: visible [A(on top), B] and hidden [C] give [A:ONTOP, B:DISPLAYED, separator,
     * C:HIDDEN]. The type is written onto the passed beans themselves.
     */
    private void updateTabSettingsAdapter(ArrayList<TabBean> indexTabs, ArrayList<TabBean> name)
    {
        ArrayList<TabBean> tabs = new ArrayList<>();
        if (indexTabs != null) {
            for (TabBean tabBean : indexTabs) {
                if (tabBean.isOnTop()) {
                    tabBean.setTabSettingsType(DataAdapter.ItemType.ITEM_TYPE_CH_ONTOP.ordinal());
                } else {
                    tabBean.setTabSettingsType(DataAdapter.ItemType.ITEM_TYPE_CH_DISPLAYED.ordinal());
                }
            }
            tabs.addAll(indexTabs);
        }
        // separator hidden tabs from displaying tabs
        TabBean empty = new TabBean(0, "", false, false, "", "", "", "", 0, "", 0, 0, false, false, false);
        empty.setTabSettingsType(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR.ordinal());
        tabs.add(empty);
        if (name != null) {
            for (TabBean tabBean : name) {
                tabBean.setTabSettingsType(DataAdapter.ItemType.ITEM_TYPE_CH_HIDDEN.ordinal());
            }
            tabs.addAll(name);
        }
        subscriptionAdapter.setTabs(menuId, tabs);
    }

    /**
     * Open state lives in the shared PopupManager, so other components reading it see the same
     * value.
     */
    private boolean isChSubscriptionOpen()
    {
        return tabStateRegistry.isShown(PopupManager.PopupType.CHANNEL_SUBSCRIPTION);
    }

    /**
     * Does nothing without a pager tab to anchor on or when the panel is already open. It then
     * snapshots the focused tab id and stored channel order, and records this tabVersion as seen,
     * so later getTabState calls return OLD.
     */
    private void openChSubscription()
    {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        if (pager == null || pagerAdapter == null) {
            return;
        }
        int pos = pager.getCurrentItem();
        final TabBean tabBean = pagerAdapter.getTabBean(pos);
        if (tabBean == null) {
            return;
        }
        if (isChSubscriptionOpen()) {
            return;
        }
        Logger.logDebug(TAG, "openChSubscription...");
        tabStateRegistry.setShown(PopupManager.PopupType.CHANNEL_SUBSCRIPTION, true);
        // remember the current tab and channel order
        focusTabId = tabBean.getId();
        subscriptionKey = ChannelOrderManager.ChannelStore.loadRawIds(userProvider, menuId, true);
        // Always set as viewed
        userProvider.getAppPreference().setCountFor(menuId, tabVersion);

        pagingController.setMuted(false);
        tabIndicator.setRefreshing(false);

        // manage other components
        tabContent.setVisibility(View.INVISIBLE);
        // Remembers whether the slider was empty before the refresh, so closeChSubscription can
        // return it to that state.
        savedSubscriptionState = sliderController.isEmpty();
        sliderController.refresh();

        toolbarController.setTitle(getString(R.string.ch_subscription_title));
        toolbarController.setVisible(false);
        updateTabSettingsButton();
        tabSettingsHelper.expand();

        broadcastSubscriptionMode(activity, true);

        // GA tracking
        TabStatus status = getTabState(tabVersion);
        String ga, label;
        switch (status) {
            case NEW:
                ga = activity.getString(R.string.ga_action_tab_settings_open);
                label = activity.getString(R.string.ga_label_tab_settings_new);

                break;
            case OLD:
            case UPDATED:
                ga = activity.getString(R.string.ga_action_tab_settings_open);
                label = activity.getString(R.string.ga_label_tab_settings_old);

                break;
            default:
                ga = null;
                label = null;
        }
        Analytics2.logParams(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(ga)
                        .setLabel(label)
                        .build()
        );
    }

    /**
     * With no argument, the previously focused tab is kept by looking up its id in the new list,
     * and 0 is used if it has gone. With an argument, that position is selected. The pager is
     * rebuilt only when the stored channel order differs from the snapshot taken at open;
     * otherwise it just selects the tab.
     */
    private void closeChSubscription(int... selectTarget)
    {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        if (!isChSubscriptionOpen()) {
            return;
        }
        Logger.logDebug(TAG, "closeChSubscription...");
        tabStateRegistry.setShown(PopupManager.PopupType.CHANNEL_SUBSCRIPTION, false);
        // refresh tab if necessary
        if (subscriptionAdapter != null) {
            tabList = subscriptionAdapter.getSubscribedTabs();
        }
        if (selectTarget.length == 0) { // keep the previously focused tab
            focusIndex = tabList.indexOf(findTabById(tabList, focusTabId));
        } else { // select the given tab
            focusIndex = selectTarget[0];
        }
        if (focusIndex < 0 || focusIndex >= tabList.size()) {
            focusIndex = 0;
        }
        String rawIds = ChannelOrderManager.ChannelStore.loadRawIds(userProvider, menuId, true);
        if (rawIds != null && !rawIds.equals(subscriptionKey)) {
            rebuildPagerAdapter();
        } else {
            selectTab(focusIndex);
        }

        pagingController.setMuted(true);

        // manage other components
        tabContent.setVisibility(View.VISIBLE);
        // Restores the slider only when its emptiness differs from the open-time state: clearing
        // it if it was empty, refreshing it otherwise.
        if (savedSubscriptionState != sliderController.isEmpty()) {
            if (savedSubscriptionState) {
                sliderController.clearItems();
            } else {
                sliderController.refresh();
            }
        }
        toolbarController.setTitle(menuTitle);
        toolbarController.setVisible(true);

        updateTabSettingsButton();
        tabSettingsHelper.collapse();
        broadcastSubscriptionMode(activity, false);

        // GA tracking
        Analytics2.logEvent(getString(R.string.ga_action_tab_settings_close), null);
        // track the displayed tabs
        if (tabList != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < tabList.size(); i++) {
                builder.append(tabList.get(i).getTitle());
                if (i == tabList.size() - 1) {
                    builder.append(" ");
                } else {
                    builder.append(",");
                }
            }
            Analytics2.logEvent(getString(R.string.ga_action_tab_settings_list), builder.toString());
        }
    }

    private void broadcastSubscriptionMode(Activity activity, boolean isOpen)
    {
        Intent intent = new Intent("event_id_ch_subscription_mode_changed");
        intent.putExtra("is_ch_subscription_opened", isOpen);
        LocalBroadcastHelper.sendBroadcast(activity, intent, hashCode());
    }

    /**
     * Slider emptiness captured in openChSubscription and compared again in closeChSubscription.
     */
    private boolean savedSubscriptionState;

    /**
     * Switches page with a smooth scroll. Before the pager exists, it does nothing.
     */
    private void selectTab(int index)
    {
        if (pager != null) {
            pager.setCurrentItem(index, true);
        }
    }

    /**
     * Works only with on-top tabs, a live activity and a settings view, and does nothing when the
     * adapter is already in the requested mode. Passing true writes the adapter's visible and
     * hidden lists to ChannelOrderManager, which later reports back through update, logs the
     * titles, and may send the order to the server.
     */
    private void setChSubscriptionMode(boolean isEditMode)
    {
        if (!hasOnTopTab) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (tabSettingsView == null || subscriptionAdapter == null) {
            return;
        }
        if (isEditMode == subscriptionAdapter.isEditMode()) {
            return;
        }
        tabSettingsView.setEditMode(isEditMode);
        if (isEditMode) {
            ArrayList<TabBean> subscList = subscriptionAdapter.getSubscribedTabs();
            ArrayList<TabBean> hiddenList = subscriptionAdapter.getHiddenTabs();
            channelListManager.updateChannelSubscription(userProvider, subscList, hiddenList);
            // track the subscribed tabs
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < subscList.size(); i++) {
                builder.append(subscList.get(i).getTitle());
                if (i == subscList.size() - 1) {
                    builder.append(" ");
                } else {
                    builder.append(",");
                }
            }
            Analytics2.logEvent(getString(R.string.ga_action_tab_settings_list), builder.toString());
            // update server channel subscription order
            if (isSubscriptionEnabled()) {
                ArrayList<Long> subIds = ChannelOrderManager.ChannelStore.loadIds(userProvider, menuId, true);
                ArrayList<Long> hiddenIds = ChannelOrderManager.ChannelStore.loadIds(userProvider, menuId, false);
                saveSubscriptionOrder(subIds, hiddenIds);
            }
        }
    }

    /**
     * Lists for cid 2 come from readListsSecondary; every other cid reads readListsPrimary, keyed
     * by type.
     */
    public ArrayList<Long> getReadList(short cid, short type)
    {
        if (cid == 2) {
            return readListsSecondary.get(type);
        }
        return readListsPrimary.get(type);
    }

    /**
     * True only when the settings panel is closed and the provider holds a menu that is flagged
     * shown and passes the visible-menu check.
     */
    @Override
    public boolean isAttached()
    {
        boolean isValid = false;
        final MenuBean menu = menuProvider.getMenu();
        if (!isChSubscriptionOpen() && menu != null) {
            if (menu.isMenuShow()) {
                isValid = EtAppController.INSTANCE.isVisibleMenu(menu.getType(), ProviderRegistry.INSTANCE.getAppData());
            }
        }
        return isValid;
    }

    @Override
    public SingleChannelBean getChannel()
    {
        return weatherChannel;
    }

    /**
     * Delegates to the page last set as primary by the adapter, and returns false when there is
     * none or it is not Swipeable.
     */
    @Override
    public boolean onSwipeLeft()
    {
        boolean result = false;
        if (pagerAdapter != null) {
            final android.support.v4.app.Fragment fr = pagerAdapter.getPrimaryFragment();
            if (fr instanceof Swipeable) {
                result = ((Swipeable) fr).onSwipeLeft();
            }
        }
        return result;
    }

    private boolean isSubscriptionEnabled()
    {
        return false;
    }

    @Override
    public boolean onSwipeRight()
    {
        return false;
    }

    // ---- TabPagerAdapter

    public class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
    {
        private android.support.v4.app.Fragment currentFragment = null;

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Video tabs get a VideoNewsFragment built from a SingleChannelBean of the tab's fields.
         * Other tabs get an AlbumListFragment for menu type "i" and a ChannelFragment otherwise,
         * each with the menu arguments, the tab position and the focus index at creation time.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position)
        {
            Logger.logDebug(TAG, "[getItem] ", position, ". mFocusIndex: ", focusIndex);

            android.support.v4.app.Fragment fragment;
            final TabBean tab = tabList.get(position);
            final Bundle args;
            // check to see if we are making a video news tab.
            if (tab.isVideo()) {

                args = VideoNewsFragment.ArgsBuilder
                        .create(new SingleChannelBean(tab.getId(), tab.getTitle(), tab.getUrl(), tab.getAd1Code(), tab
                                .getAd2Code(), tab.getAd2Time(), tab.getAd3Code()))
                        .setM1Title(menuTitle)
                        .setM2Title(tab.getTitle())
                        .setMenuId(menuId)
                        .setMenuJson(menuJson)
                        .setTab(tab)
                        .setLaunchType(launchType)
                        .setFullscreenType(R.id.drawer_content)
                        .setPagerId(pager.getId())
                        .setTab(tab)
                        .build();
                fragment = new VideoNewsFragment();

            } else { // all non video tab here.
                args = new Bundle(10);
                args.putParcelable("net.lantetix.ETStarCN.TabBean", tab);
                args.putString("m1_type", menuType);
                args.putString("m1_title", menuTitle);
                args.putInt("m2_position", position);
                args.putBoolean("is_view_pager", true);
                args.putInt("net.lantetix.ETStarCN.FocusIndex", focusIndex);
                args.putInt("key_launch_type", launchType);
                args.putString("m1_json", menuJson);
                args.putLong("net.lantetix.ETStarCN.MenuId", menuId);
                args.putBoolean("net.lantetix.ETStarCN.IsMainNews", AccountUtils.isMainNewsMenu(menuId));

                if ("i".equals(menuType)) {
                    fragment = new AlbumListFragment();
                } else {
                    fragment = new ChannelFragment();
                }
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return tabList != null ? tabList.size() : 0;
        }

        /**
         * Returns null for positions at or past the end of the list, or when no list is set.
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            if (tabList != null && position < tabList.size()) {
                return tabList.get(position).getTitle();
            }
            return null;
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            // the update may fail with a NullPointerException; report it instead of crashing
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e1) {
                Logger.logWarn(TAG, "[finishUpdate] Crashlytics#1675: " + e1);
                com.crashlytics.android.Crashlytics.logException(e1);
            }
        }

        /**
         * Bounds-checked the same way as getPageTitle; openChSubscription relies on its null
         * result to skip opening.
         */
        public TabBean getTabBean(int position)
        {
            if (tabList != null && position < tabList.size()) {
                return tabList.get(position);
            }
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
            // Kept for getPrimaryFragment, which onSwipeLeft delegates to.
            currentFragment = (android.support.v4.app.Fragment) object;
        }

        public android.support.v4.app.Fragment getPrimaryFragment()
        {
            return this.currentFragment;
        }
    }

    /**
     * Result of getTabState, comparing the stored view count with the current tabVersion.
     */
    enum TabStatus
    {
        OLD,
        NEW,
        UPDATED
    }
}
