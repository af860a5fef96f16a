/*
 * Runs the app's main screen: it fetches the server menu list, builds the side drawer and the
 * bottom shortcut bar from it, and shows the chosen menu either as a fragment in content_frame or
 * by launching another activity. A menu fetch ends in a Handler message; if that message arrives
 * while the activity is paused it is parked in pendingMessage and sent again from onPostResume.
 * Once menus exist, push, deep-link, back and to-home intents are turned into a target menu, and
 * navigate() is the single dispatch point used by drawer clicks, tab clicks, the event action
 * button and those intents. If any shortcut has a stream type, a PeriodicTimer polls live status
 * and puts badge text on the stream tabs; local broadcasts from other screens change the event
 * icon, channel-subscription mode and the next live time.
 */
package net.lantetix.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.config.ChannelConfig;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.helper.WebViewFontHelper;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.mainpages.drawer.DrawerAdapter;
import net.lantetix.phone.mainpages.settings.GenericSettingsActivity;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.PeriodicTimer;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.data.bean.DrawerItemBean;
import net.lantetix.phone.mvp.data.bean.MenuBean;
import net.lantetix.phone.mvp.data.bean.NotificationBean;
import net.lantetix.phone.mvp.data.bean.SingleChannelBean;
import net.lantetix.phone.mvp.data.responsevo.AlbumMapper;
import net.lantetix.phone.mvp.data.responsevo.AlbumRespVo;
import net.lantetix.phone.mvp.data.responsevo.IsLiveRespVo;
import net.lantetix.phone.mvp.data.responsevo.MenuMapper;
import net.lantetix.phone.mvp.data.responsevo.MenuRespVo;
import net.lantetix.phone.mvp.data.responsevo.NotificationMapper;
import net.lantetix.phone.mvp.data.responsevo.NotificationRespVo;
import net.lantetix.phone.mvp.data.responsevo.TabMenuMapper;
import net.lantetix.phone.mvp.data.responsevo.TabMenuRespVo;
import net.lantetix.phone.mvp.model.NewFeatureHintModel;
import net.lantetix.phone.mvp.model.api.AppApiClient;
import net.lantetix.phone.mvp.model.api.BobutingApi;
import net.lantetix.phone.mvp.model.api.ConfigApi;
import net.lantetix.phone.mvp.model.api.MediaApi;
import net.lantetix.phone.mvp.model.impl.MenuManager;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.activity.EventMainActivity;
import net.lantetix.phone.mvp.view.activity.SearchPageActivity;
import net.lantetix.phone.mvp.view.activity.SingleChannelActivity;
import net.lantetix.phone.mvp.view.activity.VoicePageActivity;
import net.lantetix.phone.mvp.view.fragment.InvoiceFragment;
import net.lantetix.phone.mvp.view.fragment.TvWallHostFragment;
import net.lantetix.phone.mvp.view.fragment.WebViewFragment;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.CountryHelper;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.UrlBuilder;
import net.lantetix.phone.widget.DrawerFooterBar;
import net.lantetix.phone.widget.SizedTarget;
import net.lantetix.phone.widget.ShowcaseView;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.Attachable;
import net.lantetix.phone.widget.bar.BottomNavigator;
import net.lantetix.phone.widget.bar.MenuNavigator;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.divider.DataAdapter;

public class MainActivity extends MainPageActivity implements MenuNavigator {
    private static final String TAG = "MainActivity";

    /**
     * what codes for the Handler below; the success code triggers drawer, bottom bar and first
     * navigation setup, the failure code shows the warning page. Either one can be held in
     * pendingMessage across a pause.
     */
    private static final int MESSAGE_LOAD_MENU = 1000;
    private static final int MESSAGE_LOAD_MENU_FAILURE = 1001;
    /**
     * Request codes for startActivityForResult; onActivityResult only logs INTERNAL_LAUNCH, but
     * EXTERNAL_LAUNCH, used for push-driven launches, also clears the PUSH popup flag and
     * broadcasts a foreground event.
     */
    private static final int REQUEST_CODE_INTERNAL_LAUNCH = 4097;
    private static final int REQUEST_CODE_EXTERNAL_LAUNCH = 4098;
    /**
     * A result under this code is turned into an event_id_settings_permission local broadcast in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 4102;

    /**
     * Id of the menu now shown in content_frame; 0 means nothing has been shown yet, which
     * handleExternalIntent and navigate test to decide whether popups are reset or a base news
     * menu is shown first.
     */
    private long currentMenuId = 0;

    private DrawerLayout drawerLayout;
    private View drawerView;
    private RecyclerView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private CoordinatorLayout drawerContent;
    private DrawerAdapter drawerAdapter;

    private MenuManager menuModel;
    private WarningPageView warningPage;

    private MediaApi isLiveApi;
    private ConfigApi menuApi;
    /**
     * Both tags carry this instance's hashCode so a later cancel on requestManager only drops this
     * activity's own menu or live-status calls.
     */
    private final String menuTag = AppUtils.INSTANCE.joinTags("menu", hashCode());
    private final String isLiveTag = AppUtils.INSTANCE.joinTags("is_live", hashCode());
    private final int initialFlag = 1;
    /**
     * Handler message code parked while paused; 0 means none. onPause fills it from the queue,
     * handleMessage fills it when run while paused, and onPostResume sends it and resets it to 0.
     */
    private int pendingMessage = 0;
    /**
     * Indexes into menuModel's list used to swap drawer icons; -1 is used for the event action
     * button and is ignored by updateDrawerItemImage.
     */
    private int previousPosition = 0;
    private int currentPosition = 0;
    private CompositeCall requestManager;
    private IEtPreference preferences;
    private ApiConfigProvider configProvider;
    private IEtMemberX loginManager;
    /**
     * Stays null unless setupBottomNavigation found a stream-type shortcut, so every lifecycle use
     * is null-checked and navigate only clears live badges when it exists.
     */
    private PeriodicTimer refreshTimer;
    /**
     * Receives a visit event for each drawer or tab selection in recordMenuVisit.
     */
    private IEtDmpClient tabStore = ProviderRegistry.INSTANCE.getDmpClient();

    /**
     * Set from the event_id_ch_subscription_mode_changed broadcast; while true the options menu
     * shows a single close item and the back key is forwarded as a broadcast instead of leaving.
     */
    private boolean chSubscriptionOpened = false;
    /**
     * Epoch millis before which a live status is not shown as a badge; 0 until
     * event_id_next_live_time arrives, so all live states pass through shouldNotifyLive unchanged
     * until then.
     */
    private long nextLiveTime;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // The bars and views are built before the providers so the message view and warning page
        // exist when loadMenu shows and hides them.
        initToolbar();
        initHeaderBar();
        initSelectBar();
        initBottomNavigator();
        initMessageView();

        initViews();

        // The two API clients share one Retrofit API and configProvider; requestManager collects
        // their calls so they can be cancelled by tag in onPause, onDestroy and the timer's
        // onStopped.
        IEtRetrofitApi api = ProviderRegistry.INSTANCE.getRetrofitApi();
        preferences = ProviderRegistry.INSTANCE.getPreference();
        configProvider = ProviderRegistry.INSTANCE.getAppData();
        loginManager = ProviderRegistry.INSTANCE.getMemberX();
        requestManager = new CompositeCall();
        menuModel = new MenuManager(ProviderRegistry.INSTANCE.getAppData());
        isLiveApi = new BobutingApi(TAG, api, configProvider);
        menuApi = new AppApiClient(TAG, api, configProvider);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // 使用Google Conversion Tracking
        AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                "YOUR_CONVERSION_ID",
                "YOUR_CONVERSION_LABEL",
                "1.00",
                true);

        // The fetch starts only after all fields above are set, because its callback uses
        // menuModel, handler and the message view.
        loadMenu();

        // After a restore the old content fragment is removed, so content_frame stays empty until
        // the menu handler runs navigate and commits a fresh fragment built from the newly loaded
        // menus.
        if (savedInstanceState != null) {
            Fragment fragment;
            fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            }
        }

        // Registered for the whole lifetime of the activity; the matching unregister is in
        // onDestroy.
        LocalBroadcastHelper.register(this, EventIds.navigationEvents, navigationEventReceiver);
    }

    /**
     * Back presses are consumed in priority order: advance an open showcase overlay, close the
     * drawer, hand the key to the channel-subscription screen by broadcast, let the base class
     * handle it, and only then finish.
     */
    @Override public void onBackPressed() {
        View showcase = getWindow().findViewById(R.id.et_showcase_view);
        if (showcase instanceof ShowcaseView) {
            ((ShowcaseView)showcase).showNext();
        } else if (closeDrawer()) {
            return;
        } else if (chSubscriptionOpened) {
            // The broadcast carries this activity's hashCode, which makes navigationEventReceiver
            // skip its own message while other receivers act on it.
            Intent intent = new Intent("event_id_on_back_pressed");
            LocalBroadcastHelper.sendBroadcast(this, intent, hashCode());
        } else if (!handleBackPressed(false)) {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's push, deep-link, back or to-home bundle is acted on at once, but
        // handleExternalIntent returns false and does nothing until menus have loaded.
        handleExternalIntent(intent);
    }

    /**
     * Looks up the drawer views and builds the drawer toggle and warning page; the toggle is not
     * added as a drawer listener here, that happens in the MESSAGE_LOAD_MENU case, so the drawer
     * icon is not wired to the drawer until menus exist.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.left_drawer);
        drawerList = (RecyclerView)findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerContent = (CoordinatorLayout)findViewById(R.id.drawer_content);

        DrawerFooterBar footer = (DrawerFooterBar)findViewById(R.id.drawer_footer_bar);
        footer.setOnClickListener(footerClickListener);

        Toolbar toolbar = (Toolbar)findViewById(R.id.et_toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                // The footer is refreshed on every open and close so the settings red dot and the
                // FB fans button follow preference and config changes made while away.
                updateFooter();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

                // Refreshes the member header row, whose login state may have changed.
                if (drawerAdapter != null) {
                    drawerAdapter.notifyItemChanged(0);
                }

                updateFooter();
            }
        };

        // The warning page is added as a full-size child of content_frame and starts hidden;
        // MESSAGE_LOAD_MENU_FAILURE makes it visible, and navigate treats its visibility as a sign
        // that menus are missing.
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.content_frame);
        warningPage = new WarningPageView(this);
        rootView.addView(warningPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pressing the warning page button hides it and starts a new menu fetch, which ends again
        // in one of the two handler messages.
        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override public void onButtonClick(WarningPageView.PageState pageState) {
                warningPage.setVisibility(View.GONE);
                reloadMenu();
            }
        });
        warningPage.setVisibility(View.GONE);
    }

    /**
     * Recomputes the footer's optional parts each time the drawer opens or closes.
     */
    private void updateFooter() {
        NewFeatureHintModel hintModel = new NewFeatureHintModel(TAG, preferences);
        // The settings red dot is shown while NewFeatureHintModel reports not active, the same
        // test setRedDotFlag uses for the ShowRedDot extra.
        boolean showSettingsNewIcon = !hintModel.isActive();
        DrawerFooterBar footer = (DrawerFooterBar)findViewById(R.id.drawer_footer_bar);
        footer.setRedDotVisible(DrawerFooterBar.ButtonPosition.SETTING, showSettingsNewIcon);

        // An empty or null fans-page id from config hides the FB fans button; any non-empty value
        // shows it.
        String fbFansId = configProvider.getApiUrl(AccountUtils.ApiEndpoint.WEB_FB_FANS_PAGE_ID);
        if (TextUtils.isEmpty(fbFansId)) {
            footer.hideButton(DrawerFooterBar.ButtonPosition.FB_FANS);
        } else {
            footer.showButton(DrawerFooterBar.ButtonPosition.FB_FANS);
        }
    }

    /**
     * Writes the ShowRedDot flag into the given bundle; the callers here always pass a bundle that
     * they then forward to settings.
     */
    private void setRedDotFlag(Bundle extras) {
        if (extras == null) {
            extras = new Bundle(1);
        }

        NewFeatureHintModel hintModel = new NewFeatureHintModel(TAG, preferences);
        extras.putBoolean("net.lantetix.ETStarCN.ShowRedDot", !hintModel.isActive());
    }

    /**
     * Starts the asynchronous menu fetch, showing the message view and raising the idling count
     * that onMenuLoaded lowers on both outcomes.
     */
    private void loadMenu() {
        increaseIdlingResources();
        getMessageView().show();
        menuApi.loadMenus(menuTag, requestManager, new retrofit2.Callback<ArrayList<MenuRespVo>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<MenuRespVo>> call, retrofit2.Response<ArrayList<MenuRespVo>> response) {
                ArrayList<MenuRespVo> rawMenus = response.body();
                onMenuLoaded(rawMenus, null);
            }

            @Override
            public void onFailure(retrofit2.Call<ArrayList<MenuRespVo>> call, Throwable t) {
                onMenuLoaded(null, t);
            }
        });
    }

    /**
     * A null body and a network failure take the same failure path. The idling resource is
     * decreased on both paths, matching the increase in loadMenu. An empty list still counts as
     * success; setupDrawerMenu and setupBottomNavigation then return early.
     */
    private void onMenuLoaded(ArrayList<MenuRespVo> rawMenus, Throwable t) {
        // MenuMapper only runs on a non-null body, so a null body reaches the same failure branch
        // as a network error.
        List<MenuBean> menus = rawMenus != null? MenuMapper.toMenuList(rawMenus) : null;

        if (menus == null) {
            Logger.logError(TAG, menuTag + ", [onResponse] got null response...");
            // The outcome is sent as a handler message rather than handled here so that UI setup
            // can be deferred through pendingMessage when the response arrives while paused.
            handler.sendEmptyMessage(MESSAGE_LOAD_MENU_FAILURE);
            getMessageView().hide();
        } else {
            // menuModel is filled before the success message is sent, since the handler's setup
            // reads the drawer and shortcut lists from it.
            menuModel.setMenus(menus);
            handler.sendEmptyMessage(MESSAGE_LOAD_MENU);
            invalidateOptionsMenu();
            Logger.logDebug(TAG, menuTag, ", [onResponse] drawer count: ", menuModel.getMenus().size(),
                    ", shortcut count: ", menuModel.getShortcutMenus().size());
        }

        decreaseIdlingResources();
    }

    /**
     * Rebuilds the drawer adapter from menuModel each time menus load; an empty list leaves the
     * old adapter, if any, in place.
     */
    private void setupDrawerMenu() {
        List<MenuBean> menus = menuModel.getMenus();
        if (menus.isEmpty()) {
            return;
        }

        int menuCount = menus.size();
        ArrayList<DrawerItemBean> items = new ArrayList<DrawerItemBean>(menuCount + 1);
        // Row 0 is an empty member-bar placeholder, so every menu sits one row below its index;
        // updateDrawerItemImage and the drawer click listener both rely on this offset.
        items.add(new DrawerItemBean("", 0, "", DataAdapter.ItemType.ITEM_TYPE_MEMBER.ordinal()));
        for (int i = 0; i < menuCount; ++i) {
            MenuBean menu = menus.get(i);
            // Unselected rows start with getMenuUrlSelected as their image, the same URL
            // updateDrawerItemImage puts back when a row loses selection.
            items.add(new DrawerItemBean(menu.getTitle(), 0, menu.getMenuUrlSelected(),
                    DataAdapter.ItemType.ITEM_TYPE_CONTENT.ordinal()));
        }

        drawerAdapter = new DrawerAdapter(ImageLoader.Companion.forActivity(this));
        drawerAdapter.setOnItemClickListener(drawerItemClickListener);
        drawerList.setAdapter(drawerAdapter);
        drawerAdapter.setItems(items);
    }

    /**
     * Builds one bottom tab per shortcut menu in list order, so tab position i always refers to
     * getShortcutMenus().get(i), which selectShortcutById and tabSelectedListener depend on.
     */
    private void setupBottomNavigation() {
        List<MenuBean> menus = menuModel.getShortcutMenus();
        if (menus.isEmpty()) {
            return;
        }

        ArrayList<AHBottomNavigationItem> items =
                new ArrayList<AHBottomNavigationItem>(menus.size());
        MenuBean pendingMenu = null;
        int pendingTabPosition = -1;
        boolean hasLiveItem = false;
        for(MenuBean menu : menus) {
            Logger.logVerbose(TAG, "shortcut, title: ", menu.getShortcutTitle(), ", sort: ", menu.getShortcutSort(),
                    ", id: ", menu.getId());
            String type = menu.getType();
            int icon = iconForType(type);
            Drawable drawable = ContextCompat.getDrawable(this, icon);
            items.add(new AHBottomNavigationItem(menu.getShortcutTitle(), drawable));
            // Only the last "p" shortcut is remembered; its tab is passed to addItemWithBadge
            // after setItems, with its getMenuUrlRest URL.
            if ("p".equals(type)) {
                pendingMenu = menu;
                pendingTabPosition = items.size() - 1;
            }

            // One stream-type shortcut is enough to start live polling; with none, refreshTimer
            // stays null and no live checks ever run.
            if (ChannelConfig.streamCodes.contains(menu.getType())) {
                hasLiveItem = true;
            }
        }

        BottomNavigator bottomNavigator = getBottomNavigator();
        bottomNavigator.setItems(items);
        bottomNavigator.setOnTabSelectedListener(tabSelectedListener);

        if (hasLiveItem) {
            refreshTimer = new PeriodicTimer();
            // 600000 ms is ten minutes; refreshListener skips a tick while a stream menu is
            // already showing.
            refreshTimer.start(refreshListener, 600000L, true);
        }

        if (pendingMenu != null) {
            bottomNavigator.addItemWithBadge(pendingTabPosition, pendingMenu.getShortcutTitle(), pendingMenu.getMenuUrlRest());
        }
    }

    /**
     * Checks run in this order, so "a" and "i" are matched before the streamCodes set; "e" gets
     * ic_shortcut_topic only while the controller flag is on and otherwise falls through to
     * ic_shortcut_unknown, like any type not listed.
     */
    private int iconForType(String type) {
        if ("a".equals(type)) {
            return R.drawable.ic_shortcut_news;
        } else if ("i".equals(type)) {
            return R.drawable.ic_shortcut_album;
        } else if (ChannelConfig.streamCodes.contains(type)) {
            return R.drawable.ic_shortcut_bobuting;
        } else if ("e".equals(type) && EtAppController.INSTANCE.getDisplayTopicShortcutForTypeE()) {
            return R.drawable.ic_shortcut_topic;
        } else if ("p".equals(type)) {
            return R.drawable.ic_event_jungle_voice;
        } else {
            return R.drawable.ic_shortcut_unknown;
        }
    }

    /**
     * Returns true only when it navigated. Only one source is used per intent, in the order push,
     * deep link, back, to-home, and that extra is removed from the intent so the same request is
     * not acted on twice.
     */
    private boolean handleExternalIntent(Intent intent) {
        // Before the first successful menu load nothing can be matched, so the call is a no-op;
        // the MESSAGE_LOAD_MENU case calls this again with getIntent() once menus exist.
        if (menuModel.getMenus().isEmpty()) {
            return false;
        }

        MenuBean targe;
        String type = null;
        Bundle extras = null;
        Bundle pushData = intent.getBundleExtra("push_bundle");
        Bundle deepLinkData = intent.getBundleExtra("net.lantetix.ETStarCN.DeepLinkData");
        Bundle backData = intent.getBundleExtra("net.lantetix.ETStarCN.BackData");
        Bundle toHomeData = intent.getBundleExtra("net.lantetix.ETStarCN.ToHomeData");

        // A push bundle is mapped to a NotificationBean whose type is translated through
        // codeAliases before lookup; buildPushExtras may itself launch an activity and returns
        // extras for the chosen menu.
        if (pushData != null) {
            intent.removeExtra("push_bundle");
            NotificationRespVo resp = new NotificationRespVo(pushData);
            NotificationBean notification = NotificationMapper.toNotificationBean(resp);
            type = ChannelConfig.codeAliases.get(notification.getType());
            targe = menuModel.findByTypeOrFallback(ChannelConfig.codeAliases.get(notification.getType()), true);
            extras = buildPushExtras(notification);
        } else if (deepLinkData != null) {
            intent.removeExtra("net.lantetix.ETStarCN.DeepLinkData");

            // A positive MenuId selects the menu directly and is removed from the bundle so it is
            // not forwarded; only an "m" menu supplies its url to the extras, other types put a
            // null url.
            long id = deepLinkData.getLong("net.lantetix.ETStarCN.MenuId", 0L);
            deepLinkData.remove("net.lantetix.ETStarCN.MenuId");
            if (id > 0) {
                targe = findMenuById(id);
                String url = null;
                if (targe != null) {
                    type = targe.getType();
                    if ("m".equals(type)) {
                        url = targe.getUrl();
                    }
                }
                deepLinkData.putString("m1_type", type);
                deepLinkData.putString("net.lantetix.ETStarCN.Url", url);
                Logger.logDebug(TAG, "[checkExternalEvent] id: ", id, ", menu type: ", type, ", url: ", url);
            } else {
                // Without a usable id, the deep link names a menu type through m1_type instead.
                type = deepLinkData.getString("m1_type");
                targe = menuModel.findByTypeOrFallback(type, true);
            }
            // A news-category deep link arriving before any menu is shown first navigates to the
            // "a" menu, so the category page opens over a news base, as the first-launch path in
            // the handler also does.
            if (ChannelConfig.newsCategoryCodes.contains(type) && currentMenuId == 0) {
                findMenu("a", null, false);
            }
            extras = deepLinkData;
        } else if (backData != null) {
            intent.removeExtra("net.lantetix.ETStarCN.BackData");
            extras = backData;
            type = extras.getString("m1_type");
            targe = menuModel.findByTypeOrFallback(type, true);
        } else if (toHomeData != null) {
            intent.removeExtra("net.lantetix.ETStarCN.ToHomeData");
            extras = toHomeData;
            type = extras.getString("m1_type", "");
            // The to-home lookup passes false to findByTypeOrFallback, unlike the other three
            // sources, and defaults the type to an empty string.
            targe = menuModel.findByTypeOrFallback(type, false);
        } else {
            targe = null;
        }

        // resolveMenuBean may swap the looked-up menu for a synthetic one built from the extras'
        // title and url, or reject it; a null result means nothing to show.
        MenuBean target = resolveMenuBean(targe, type, extras);
        if (target != null) {
            // The drawer index is taken from menuModel so the drawer and shortcut highlights
            // follow the target.
            navigate(menuModel.indexInList(target, true), target, extras, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides which MenuBean to open for a type: the looked-up target, a synthetic bean from the
     * extras, a default-titled bean, or null. Example: type "m", target url "x", extras title "T"
     * and url "y" gives a new bean with title "T" and url "y"; with an empty extras url the target
     * is returned as is.
     */
    private MenuBean resolveMenuBean(MenuBean target, String type, Bundle extras) {
        String title = null;
        String url = null;
        if (extras != null) {
            title = extras.getString("title", "");
            url = extras.getString("net.lantetix.ETStarCN.Url", "");
        }

        // For "a" and "i" the extras url is compared with the target's sub-menu url; a missing
        // target or a different non-empty url needs both a title and a url to build a bean, else
        // null.
        if ("a".equals(type) || "i".equals(type)) {
            if (target == null || (!TextUtils.isEmpty(url) && !target.getSubMenuUrl().equals(url))) {
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    Logger.logDebug(TAG, "[makeDaemonMenuBean] Type ", type, ": skip -> ", target);
                    return buildMenuBean(title, type, null, url);
                } else {
                    Logger.logWarn(TAG, "[makeDaemonMenuBean] Type ", type, ": fail -> title: ", title, " url: ", url);
                    return null;
                }
            }
        } else if ("e".equals(type) || "m".equals(type) || "p".equals(type)) {
            if (target == null || (!TextUtils.isEmpty(url) && !target.getUrl().equals(url))) {
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    Logger.logDebug(TAG, "[makeDaemonMenuBean] Type ", type, ": skip -> ", target);
                    return buildMenuBean(title, type, url, null);
                } else {
                    Logger.logWarn(TAG, "[makeDaemonMenuBean] Type ", type, ": fail -> title: ", title, " url: ", url);
                    return null;
                }
            }
        } else if (target != null) {
            return target;
        } else if (ChannelConfig.streamCodes.contains(type)) {
            return buildMenuBean(getString(R.string.default_title_type_l), type, null, null);
        } else if ("n".equals(type)) {
            return buildMenuBean(getString(R.string.default_title_type_n), type, null, null);
        } else {
            return null;
        }

        // Reached when an "a"/"i"/"e"/"m"/"p" target exists and either no url was given or it
        // matches.
        return target;
    }

    /**
     * Builds a MenuBean by going through MenuRespVo and MenuMapper, so synthetic beans are mapped
     * the same way as server menus.
     */
    private MenuBean buildMenuBean(String title, String type, String url, String subUrl) {
        MenuRespVo vo = new MenuRespVo();
        vo.setTitle(title);
        vo.setType(type);
        vo.setUrl(url);
        vo.setSubMenuUrl(subUrl);

        return MenuMapper.toMenu(vo);
    }

    /**
     * Has side effects beyond building extras: it marks the PUSH popup as shown, logs a push
     * analytics event, and for several types starts the target screen itself. Returns null only
     * for a null notification; otherwise a bundle that is filled only for stream types, "m" and
     * "n".
     */
    private Bundle buildPushExtras(NotificationBean notification) {
        if (notification == null) {
            return null;
        }

        Bundle extras = new Bundle(3);
        String title = notification.getMessage();
        String type = notification.getType();
        String url = notification.getUrl();
        long id = notification.getId();

        // This PUSH flag is cleared again in onActivityResult when a REQUEST_CODE_EXTERNAL_LAUNCH
        // screen returns, or in navigate when moving to a different menu.
        getPopupManager().setShown(PopupManager.PopupType.PUSH, true);
        trackPushEvent(notification);

        // "a" and "b" both open a built news URL in WebViewActivity and differ only in the number
        // passed to buildNewsUrl and stored as kind, 1 for "a" and 5 for "b"; both pass "a" as the
        // URL type.
        if ("a".equals(type)) {
            int fontSize = WebViewFontHelper.computeFontSize(preferences);
            String countryCode = CountryHelper.INSTANCE.getChinaCountryCode();
            String newsUrl = UrlBuilder.buildNewsUrl(configProvider, 1,
                    id, fontSize, "a", null, countryCode);
            Intent pushIntent = new Intent(this, WebViewActivity.class);

            Bundle pushArg = new Bundle(7);
            pushArg.putString("net.lantetix.ETStarCN.Url", newsUrl);
            pushArg.putString("title", title);
            pushArg.putString("ga_type", getString(R.string.ga_action_push));
            pushArg.putShort("kind", (short) 1);
            pushArg.putLong("net.lantetix.ETStarCN.Id", id);
            pushArg.putBoolean("nested_scroll", true);
            pushArg.putInt("key_launch_type", 1);

            pushIntent.putExtras(pushArg);
            startActivityForResult(pushIntent, REQUEST_CODE_EXTERNAL_LAUNCH);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if ("b".equals(type)) {
            int fontSize = WebViewFontHelper.computeFontSize(preferences);
            String countryCode = CountryHelper.INSTANCE.getChinaCountryCode();
            String newsUrl = UrlBuilder.buildNewsUrl(configProvider, 5,
                    id, fontSize, "a", null, countryCode);
            Intent pushIntent = new Intent(this, WebViewActivity.class);

            Bundle pushArg = new Bundle(7);
            pushArg.putString("net.lantetix.ETStarCN.Url", newsUrl);
            pushArg.putString("title", title);
            pushArg.putString("ga_type", getString(R.string.ga_action_push));
            pushArg.putShort("kind", (short) 5);
            pushArg.putLong("net.lantetix.ETStarCN.Id", id);
            pushArg.putBoolean("nested_scroll", true);
            pushArg.putInt("key_launch_type", 1);

            pushIntent.putExtras(pushArg);
            startActivityForResult(pushIntent, REQUEST_CODE_EXTERNAL_LAUNCH);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if ("c".equals(type)) {
            Intent pushIntent = new Intent(this, WebViewActivity.class);
            Bundle pushArg = new Bundle(5);
            pushArg.putString("net.lantetix.ETStarCN.Url", url);
            pushArg.putString("title", title);
            pushArg.putString("ga_type", getString(R.string.ga_action_push));
            pushArg.putBoolean("key_hide_footer", true);
            pushArg.putInt("key_launch_type", 1);

            pushIntent.putExtras(pushArg);
            startActivityForResult(pushIntent, REQUEST_CODE_EXTERNAL_LAUNCH);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if ("d".equals(type)) {
            TabMenuRespVo.TabRespVo tab = new TabMenuRespVo.TabRespVo();
            tab.setUrl(url);
            tab.setTitle(title);
            SingleChannelBean singleChannel = TabMenuMapper.toSingleChannelBean(tab);
            Intent pushIntent = new Intent(this, SingleChannelActivity.class);
            pushIntent.putExtras(SingleChannelActivity.Builder.Companion.fromBean(singleChannel)
                    .setM1Title(getString(R.string.ga_label_single_news_list))
                    .setM2Title(singleChannel.getTitle())
                    .setLaunchType(1)
                    .build());
            startActivityForResult(pushIntent, REQUEST_CODE_EXTERNAL_LAUNCH);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if ("i".equals(type)) {
            openAlbumPush(id, title, notification);
        } else if (ChannelConfig.streamCodes.contains(type)) {
            extras.putString("m1_type", ChannelConfig.codeAliases.get(type));
            extras.putInt("key_launch_type", 1);

            if ("j".equals(type)) {
                // 直播
                openLivePush(id);
            } else if ("k".equals(type)) {
                // 影音新聞
                openPushNews(id);
            } else if ("l".equals(type)) {
                // 不另外開啟頁面
            }
        } else if ("m".equals(type)) {
            extras.putString("title", notification.getTitle());
            extras.putString("net.lantetix.ETStarCN.Url", url);
            extras.putInt("key_launch_type", 1);
        } else if ("n".equals(type)) {
            extras.putString("m1_type", ChannelConfig.codeAliases.get(type));
            extras.putInt("key_launch_type", 1);
        } else if ("o".equals(type)) {
            ActivityLauncher.openCoverage(this, id, notification.getTitle(), 1);
        } else if ("p".equals(type)) {
            openEventPush(id);
        }

        return extras;
    }

    /**
     * The analytics label is the push label, a screen name for "i", "j", "k" and "m", and the
     * message, joined by joinNonEmpty; other types get only the push label and message.
     */
    private void trackPushEvent(NotificationBean notification) {
        String type = notification.getType();
        String message = notification.getMessage();
        String label = null;

        if ("i".equals(type)) {
            label = GaUtil.joinNonEmpty(getString(R.string.ga_label_push),
                    getString(R.string.ga_screen_album), message);
        } else if ("j".equals(type)) {
            label = GaUtil.joinNonEmpty(getString(R.string.ga_label_push),
                    getString(R.string.ga_live), message);
        } else if ("k".equals(type)) {
            label = GaUtil.joinNonEmpty(getString(R.string.ga_label_push),
                    getString(R.string.ga_screen_video_content), message);
        } else if ("m".equals(type)) {
            label = GaUtil.joinNonEmpty(getString(R.string.ga_label_push),
                    getString(R.string.ga_menu_type_m), message);
        } else {
            label = GaUtil.joinNonEmpty(getString(R.string.ga_label_push), message);
        }

        Analytics2.logParams(new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getString(R.string.ga_action_push))
                .setLabel(label)
                .build());
    }

    /**
     * Starts from a default AlbumBean mapped from an empty AlbumRespVo, then overwrites the fields
     * the push carries.
     */
    private void openAlbumPush(long id, String title, NotificationBean notification) {
        AlbumBean album = AlbumMapper.toAlbumBean(new AlbumRespVo());
        album.setId(id);
        album.setTitle(title);
        album.setPics(notification.getPics());
        album.setAdult(notification.isAdult());

        ActivityLauncher.openAlbumFullscreen(this, 1, album);
    }

    /**
     * The label joins the push action, live and live video type strings for the live streaming
     * screen.
     */
    private void openLivePush(long id) {
        String label = GaUtil.joinNonEmpty(
                getString(R.string.ga_action_push),
                getString(R.string.ga_live),
                getString(R.string.ga_video_type_live));
        ActivityLauncher.startLiveStreaming(this, 1, id, label, null, true, false);
    }

    /**
     * The video player is not opened while paused or finishing; the stream extras from
     * buildPushExtras are still returned.
     */
    private void openPushNews(long id) {
        if (paused || isFinishing()) {
            return;
        }

        ActivityLauncher.openVideoPlayer(this, 1, id);
    }

    /**
     * The event screen gets back-to-previous set and launch type 1, matching the other push
     * launches, but is started without a request code, so onActivityResult sees no result for it.
     */
    private void openEventPush(long id) {
        Bundle packed = EventMainActivity.EventIntentBuilder.Companion.create(id)
            .setBackToPrevious(true)
            .setLaunchType(1)
            .getBundle();
        Intent intent = new Intent(this, EventMainActivity.class);
        intent.putExtras(packed);

        startActivity(intent);
    }

    private MenuBean findMenuById(long id) {
        return menuModel.findById(id);
    }

    /**
     * Picks the fragment class by menu type and sets the progress bar's enabled state as a side
     * effect. A null extras becomes a new empty bundle, so fragments that take arguments always
     * get a non-null one.
     */
    private Fragment createFragment(MenuBean menu, Bundle extras) {
        Fragment fragment = null;
        String type = menu.getType();
        Logger.logNotice(TAG, "menu type: ", type, ", id: ", menu.getId(), ", title: ", menu.getTitle());
        if (extras == null) {
            extras = new Bundle();
        }

        // m1_type from a push or deep link is kept; only when absent is the menu's own type used,
        // so the stream host opens on the requested channel.
        if (ChannelConfig.streamCodes.contains(type)) {
            if (extras.getString("m1_type") == null) {
                extras.putString("m1_type", type);
            }

            fragment = new TvWallHostFragment();
            fragment.setArguments(extras);
            getProgress().setEnabled(true);
        } else if ("n".equals(type)) {
            fragment = new InvoiceFragment();
        } else if ("m".equals(type)) {
            getProgress().setEnabled(false);
            fragment = new WebViewFragment();
            fragment.setArguments(extras);
        } else {
            // All remaining types, including the "a" and "i" menus, go to ChannelPagerFragment
            // with the menu's id, title and sub-menu url.
            fragment = ChannelPagerFragment.newInstance(menu.getId(), type, menu.getTitle(), menu.getSubMenuUrl(), extras);
            getProgress().setEnabled(true);
        }
        return fragment;
    }

    /**
     * "g" and "h" menus are labelled by type name only; other types add the menu title through
     * joinNonEmpty.
     */
    private void trackMenuEvent(int actionId, MenuBean menu) {
        String type = menu.getType();
        String label = null;

        String menuType = GaUtil.getMenuTypeName(type);
        if ("g".equals(type) || "h".equals(type)) {
            label = menuType;
        } else {
            label = GaUtil.joinNonEmpty(menuType, menu.getTitle());
        }
        Analytics2.logEvent(getString(actionId), label);
    }

    /**
     * Menus whose title contains the tab_lemon_title string are reported under the user id, all
     * others under the DMP id.
     */
    private void recordMenuVisit(MenuBean menu) {
        if (menu == null) {
            return;
        }
        String id = null;
        if (menu.getTitle().contains(getString(R.string.tab_lemon_title))) {
            id = tabStore.getUserId();
        } else {
            id = tabStore.getDmpId();
        }

        tabStore.sendEvent(id, menu.getTitle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_INTERNAL_LAUNCH:
            Logger.logDebug(TAG, "[onActivityResult] INTERNAL_LAUNCH, result: ", resultCode, ", ", this);
            break;
        case REQUEST_CODE_PERMISSIONS:
            Logger.logDebug(TAG, "[onActivityResult] REQUEST_CODE_PERMISSIONS, result: ", resultCode, ", ", this);
            Intent settingsPermission = new Intent("event_id_settings_permission");
            LocalBroadcastHelper.sendBroadcast(this, settingsPermission, hashCode());
            break;
        case REQUEST_CODE_EXTERNAL_LAUNCH:
            Logger.logDebug(TAG, "[onActivityResult] REQUEST_CODE_EXTERNAL_LAUNCH, result: ", resultCode, ", ", this);
            // The PUSH popup flag set in buildPushExtras is cleared once the push-launched screen
            // returns.
            getPopupManager().setShown(PopupManager.PopupType.PUSH, false);
            LocalBroadcastHelper.sendBroadcast(this, new Intent("event_id_into_foreground"), hashCode());
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * The bottom bar is shown only when shortcuts exist and the current type shows the shortcuts.
     */
    private void updateShortcutVisibility(String currentType) {
        if (menuModel.getShortcutMenus().size() > 0
                && EtAppController.INSTANCE.isShortcutVisible(currentType)) {
            getBottomNavigator().show();
        } else {
            getBottomNavigator().hide();
        }
    }

    /**
     * Selects the bottom tab whose shortcut has this id; if no shortcut matches, index -1 clears
     * the tab selection, and with no shortcuts nothing is changed.
     */
    private void selectShortcutById(long id) {
        List<MenuBean> menus = menuModel.getShortcutMenus();
        int menuCount = menus.size();
        if (menuCount > 0) {
            for (int i = 0; i < menuCount; ++i) {
                if (id == menus.get(i).getId()) {
                    getBottomNavigator().setCurrentItem(i, false);
                    return;
                }
            }

            getBottomNavigator().setCurrentItem(-1, false);
        }
    }

    /**
     * Update the drawer icons of the previous and the current selection.
     */
    public void refreshDrawerSelection() {
        updateDrawerItemImage(previousPosition, false);
        updateDrawerItemImage(currentPosition, true);
    }

    /**
     * Adapter rows are offset by one because row 0 is the member bar added in setupDrawerMenu. For
     * example, menu index 2 maps to adapter row 3. A position of -1, as used by the event action
     * button, maps to row 0 and is ignored.
     */
    private void updateDrawerItemImage(int position, boolean isSelectedIcon) {
        // The menu index is checked against menuModel again because the adapter may hold more rows
        // than the current menu list.
        int adapterPos = position + 1;
        if (drawerAdapter == null || adapterPos < 1) return;

        DrawerItemBean itemBean = (DrawerItemBean)drawerAdapter.getItem(adapterPos);
        if (itemBean == null) return;

        List<MenuBean> menus = menuModel.getMenus();
        if (position < 0 || position >= menus.size()) return;

        // The selected row shows getMenuUrlRest and the unselected row shows getMenuUrlSelected,
        // matching the images setupDrawerMenu gives unselected rows at build time.
        itemBean.setImageUrl(isSelectedIcon ? menus.get(position).getMenuUrlRest() : menus.get(position).getMenuUrlSelected());
        drawerAdapter.notifyItemChanged(adapterPos);
    }

    /**
     * Reuses the caller's bundle when given, so navigate's extras are overwritten with url, title
     * and tracking tag; launched with the internal code, whose result is only logged.
     */
    private void openWebView(String url, String title, String trackTag, Bundle extras) {
        Intent intent = new Intent(this, WebViewActivity.class);
        if (extras == null) {
            extras = new Bundle(5);
        }
        extras.putString("net.lantetix.ETStarCN.Url", url);
        extras.putString("title", title);
        extras.putString("ga_type", trackTag);
        extras.putBoolean("key_hide_footer", true);
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);

        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE_INTERNAL_LAUNCH);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * With no app able to handle the view intent, the error is logged and nothing opens.
     */
    private void openUrlExternally(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError(TAG, "[launchTypeF] " + e);
        }
    }

    /**
     * Opens bookmarks only for a logged-in user; otherwise a login prompt gets the prepared
     * bookmark intent as CloseLaunchIntent plus a flag to recheck login. The news menu's sub-menu
     * url goes along as m1_json when that menu exists.
     */
    private void openBookmark(Bundle extras) {
    Intent intent = new Intent(this, BookmarkActivity.class);
    intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);

    MenuBean m1NewsMenu = findMenuById(EtAppController.INSTANCE.getNewsMenuId());
        if (m1NewsMenu != null) {
            intent.putExtra("m1_json", m1NewsMenu.getSubMenuUrl());
        }
        if (loginManager.isLoggedIn()) {
            startActivityForResult(intent, REQUEST_CODE_INTERNAL_LAUNCH);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            UserDialogs.LoginPromptDialog maker = new UserDialogs.LoginPromptDialog();
            AlertDialog dialog = maker.createDialog(this);
            if (extras == null) {
                extras = new Bundle(2);
            }
            extras.putBoolean("net.lantetix.ETStarCN.NeedToCheckLoginStatus", true);
            extras.putParcelable("net.lantetix.ETStarCN.CloseLaunchIntent", intent);
            maker.setExtras(extras);
            dialog.show();
        }
    }

    /**
     * The given bundle, usually holding the ShowRedDot flag from setRedDotFlag, becomes the
     * settings intent's extras.
     */
    private void openSettings(Bundle menuItemExtras) {
        Intent settings = new Intent(this, GenericSettingsActivity.class);
        if (menuItemExtras == null) {
            menuItemExtras = new Bundle(1);
        }

        settings.putExtras(menuItemExtras);
        startActivity(settings);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openLink(MenuBean menu) {
        ActivityLauncher.openCoverageDefault(this, menu.getUrl(), menu.getTitle(), 0);
    }

    /**
     * Like openBookmark, the event screen gets the news menu's sub-menu url when that menu is
     * found.
     */
    private void openEventMain(long id) {
        Intent intent = new Intent(this, EventMainActivity.class);
        EventMainActivity.EventIntentBuilder builder =
                EventMainActivity.EventIntentBuilder.Companion.create(id).setBackToPrevious(true);
        MenuBean m1NewsMenu = findMenuById(EtAppController.INSTANCE.getNewsMenuId());
        if (m1NewsMenu != null) {
            builder.setM1Json(m1NewsMenu.getSubMenuUrl());
        }
        intent.putExtras(builder.getBundle());
        startActivity(intent);
    }

    /**
     * Replaces whatever fragment is in content_frame and sets the title; it does not update
     * currentMenuId, which navigate does right after.
     */
    private void showFragment(MenuBean menu, Bundle extras) {
        Fragment fragment = createFragment(menu, extras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        setTitle(menu.getTitle());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's icon in step with rotation or other configuration changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.logDebug(TAG, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logDebug(TAG, "onStart");
        // Live polling is resumed when the screen becomes visible and paused in onStop, so no
        // checks run while it is hidden.
        if (refreshTimer != null) {
            refreshTimer.resume(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "onResume");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.logDebug(TAG, "onPostResume");
        // Replays a menu result that arrived or was queued while paused; the reset to 0 makes sure
        // it is replayed once.
        if (pendingMessage != 0) {
            handler.sendEmptyMessage(pendingMessage);
            pendingMessage = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug(TAG, "onPause");
        // A queued result is moved into pendingMessage and dropped from the queue, so
        // handleMessage does not build UI while paused; onPostResume sends it again.
        if (handler.hasMessages(MESSAGE_LOAD_MENU)) {
            pendingMessage = MESSAGE_LOAD_MENU;
        } else if (handler.hasMessages(MESSAGE_LOAD_MENU_FAILURE)) {
            pendingMessage = MESSAGE_LOAD_MENU_FAILURE;
        }

        handler.removeMessages(pendingMessage);
    getMessageView().hide();
        // Cancels outstanding calls filed under the "get_app_video" tag on requestManager.
        requestManager.cancel("get_app_video");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug(TAG, "onStop");
        if (refreshTimer != null) {
            refreshTimer.pause();
        }

    }

    /**
     * Cancels the menu call, unregisters the receiver registered in onCreate, stops the timer,
     * which also cancels live calls through onStopped, and drops the warning page listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
        requestManager.cancel(menuTag);
        LocalBroadcastHelper.unregister(this, EventIds.navigationEvents, navigationEventReceiver);
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        if (warningPage != null) {
            warningPage.setButtonClickListener(null);
        }
    }

    private void reloadMenu() {
        Logger.logDebug(TAG, "[reloadMenu]");
        loadMenu();
    }

    /**
     * Used by other screens through MenuNavigator and by handleExternalIntent; with fallback set,
     * resolveMenuBean may replace or reject the found menu. Returns the menu it navigated to, or
     * null if none.
     */
    @Override
    public MenuBean findMenu(String type, Bundle extras, boolean fallback) {
        MenuBean target = menuModel.findByTypeOrFallback(type, true);
        if (fallback) {
            target = resolveMenuBean(target, type, extras);
        }
        if (target == null) {
            return null;
        }

        navigate(menuModel.indexInList(target, true), target, extras, false);

        return target;
    }

    /**
     * Central dispatch for every menu selection. Types "e", "f", "g", "h", "o" and "p" launch
     * another screen and leave content_frame unchanged; all others replace the fragment and update
     * currentMenuId. Position is a drawer index and may be -1.
     */
    @Override
    public void navigate(int position, MenuBean menu, Bundle extras, boolean fromOverlay) {
        // A visible warning page means menus failed to load, so any navigation attempt retries the
        // fetch instead of opening the menu.
        if (warningPage.getVisibility() == View.VISIBLE) {
            reloadMenu();
            closeDrawer();
            return;
        }

        final String type = menu.getType();
        if ("e".equals(type)) {
            String screenName = getString(R.string.ga_screen_shortcut_type_e);
            // The analytics screen name tells drawer clicks, which pass fromOverlay true, apart
            // from other callers.
            if (fromOverlay) {
                screenName = getString(R.string.ga_screen_drawer_type_e);
            }
            openWebView(menu.getUrl(), menu.getTitle(), screenName, extras);
        } else if ("f".equals(type)) {
            openUrlExternally(menu.getUrl());
        } else if ("g".equals(type)) {
            openBookmark(extras);
        } else if ("h".equals(type)) {
            openSettings(extras);
        } else if ("o".equals(type)) {
            openLink(menu);
        } else if ("p".equals(type)) {
            // A "p" menu stores the event id in its url; a non-numeric url opens the event screen
            // with id 0.
            long id;
            try {
                id = Long.parseLong(menu.getUrl());
            } catch (NumberFormatException e) {
                id = 0;
            }
            openEventMain(id);
        } else {
            // The web view fragment reads url and title from its arguments, so they are copied
            // from the menu into extras.
            if ("m".equals(type)) {
                if (extras == null) {
                    extras = new Bundle(2);
                }
                extras.putString("net.lantetix.ETStarCN.Url", menu.getUrl());
                extras.putString("title", menu.getTitle());
            } else {
                getSelectBar().setVisible(false);

                // Opening a stream menu clears its live badge; a menu still flagged with a
                // notification opens with m1_type "l".
                if (ChannelConfig.streamCodes.contains(type)
                        && refreshTimer != null) {
                    if (menu.isNotification()) {
                        if (extras == null) {
                            extras = new Bundle(1);
                        }
                        extras.putString("m1_type", "l");
                    }
                    // setNotificationByType skips a type equal to the current menu type;
                    // currentMenuId still holds the previous menu here, so the badge is cleared
                    // when coming from a different type.
                    setNotificationByType(type, "");
                }
            }
            // Pending deep-link and push popups are dropped only when switching from one shown
            // menu to a different one; the first navigation, with currentMenuId 0, keeps them.
            if (currentMenuId != 0 && currentMenuId != menu.getId()) {
                getPopupManager().setShown(PopupManager.PopupType.DEEP_LINK, false);
                getPopupManager().setShown(PopupManager.PopupType.PUSH, false);
            }
            showFragment(menu, extras);
            currentMenuId = menu.getId();
            invalidateOptionsMenu();
        }

        // News-category menus do not move the drawer selection, shortcut selection or bar
        // visibility, so the previous highlights stay in place; the first-launch path relies on
        // this.
        if (ChannelConfig.newsCategoryCodes.contains(type)) {
            // No update
        } else {
            previousPosition = currentPosition;
            currentPosition = position;
            refreshDrawerSelection();
            selectShortcutById(menu.getId());
            updateShortcutVisibility(type);
        }

        // Every path ends by closing the drawer, including those that launched another activity.
        closeDrawer();
    }

    /**
     * Returns null when nothing has been shown yet or the current id no longer matches a loaded
     * menu.
     */
    public String getCurrentMenuType() {
        MenuBean menu = findMenuById(currentMenuId);
        String type = null;
        if (menu != null) {
            type = menu.getType();
        }

        return type;
    }

    private DataAdapter.OnItemClickListener drawerItemClickListener
            = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Clicks are ignored while paused or finishing.
            if (paused || isFinishing())
                return;

            // First position is [memberBar]
            int index = position - 1;
            // Row 0 is the member bar, giving index -1; it logs a login event only for logged-out
            // users and always opens the member screen.
            if (index < 0) {
                // Member bar
                if (!loginManager.isLoggedIn()) {
                    Analytics2.logParams(new HitBuilders.EventBuilder()
                                    .setCategory("android")
                                    .setAction(getString(R.string.ga_action_member_drawer_login))
                                    .build()
                    );
                }
                Intent intent = IntentFactory.createMemberIntent(MainActivity.this, -1);
                startActivity(intent);
                closeDrawer();
            } else {
                MenuBean menu = menuModel.getMenus().get(index);
                trackMenuEvent(R.string.ga_action_drawer, menu);
                recordMenuVisit(menu);

                Bundle extras = null;
                // Settings opened from the drawer get the ShowRedDot extra, like the footer
                // settings button.
                if ("h".equalsIgnoreCase(menu.getType())) {
                    extras = new Bundle(1);
                    setRedDotFlag(extras);
                }

                navigate(index, menu, extras, true);
            }
        }
    };

    /**
     * All three footer buttons log a drawer event and close the drawer; an unmatched view id logs
     * with a null label.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            String gaLabel = null;

            if (id == R.id.et_drawer_footer_btn_bookmark) {
                openBookmark(null);

                gaLabel = GaUtil.joinNonEmpty(
                        getString(R.string.ga_drawer_footer),
                        getString(R.string.ga_menu_type_g));
            } else if (id == R.id.et_drawer_footer_btn_setting) {
                Bundle extras = new Bundle(1);
                setRedDotFlag(extras);
                openSettings(extras);

                gaLabel = GaUtil.joinNonEmpty(
                        getString(R.string.ga_drawer_footer),
                        getString(R.string.ga_menu_type_h));
            } else if (id == R.id.et_drawer_footer_btn_fb_fans) {
                ActivityLauncher.openFbFansPage(MainActivity.this);
                gaLabel = GaUtil.joinNonEmpty(getString(R.string.ga_drawer_footer), getString(R.string.ga_fans_page));
            }

            Analytics2.logEvent(getString(R.string.ga_action_drawer), gaLabel);
            closeDrawer();
        }
    };

    /**
     * Rebuilt on every invalidateOptionsMenu. In subscription mode only the close item is added
     * and the title is disabled; otherwise the event icon may be added and the title enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (chSubscriptionOpened) {
            getHeader().setTitleEnabled(false);
            MenuItem closeSubscriptionMenu = menu.add(0, R.id.et_action_ch_subscription, 0, getResources().getString(R.string.ch_subscription_title));
            closeSubscriptionMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            closeSubscriptionMenu.setIcon(R.drawable.btn_actionbar_x);
        } else {
            addEventIcon(menu);
            String type = getCurrentMenuType();

            long newsMenuId = EtAppController.INSTANCE.getNewsMenuId();
            // The title is enabled only with menus loaded, the current menu being the news menu or
            // a video category type, and an empty China country code from CountryHelper.
            boolean canShowEventNew = !menuModel.getMenus().isEmpty()
                    && (currentMenuId == newsMenuId
                    || ChannelConfig.videoCategoryCodes.contains(type));
            String countryCode = CountryHelper.INSTANCE.getChinaCountryCode();
            boolean showCh = false;
            if (canShowEventNew && countryCode.isEmpty()) {
                showCh = true;
            }

            getHeader().setTitleEnabled(showCh);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug(TAG, " MenuItem 按下icon");
        // The drawer toggle gets the first chance so the home icon opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.et_action_bar_search:
                onSearchClicked();
                break;
            case R.id.et_action_event:
                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_navi_event))
                        .build()
                );
                // The event menu comes from configProvider rather than menuModel; -1 makes
                // updateDrawerItemImage skip the new selection.
                final int itemPosition = -1;
                MenuBean menu = configProvider.getMenu();
                Logger.logDebug(TAG, "[onOptionsItemSelected] Native Event click: ", menu);
                if (menu != null) {
                    navigate(itemPosition, menu, null, false);
                }
                break;
            // The voice page needs the news menu's title and sub-menu url; without that menu
            // nothing opens and a warning is logged.
            case R.id.et_action_voice:
                long m1NewsMenuId = EtAppController.INSTANCE.getNewsMenuId();
                MenuBean menuBean = findMenuById(m1NewsMenuId);
                if (menuBean != null) {
                    Analytics2.logEvent(getString(R.string.ga_voice_play), null);
                    Intent intent = new Intent(this, VoicePageActivity.class);
                    intent.putExtra("m1_title", menuBean.getTitle());
                    intent.putExtra("m1_json", menuBean.getSubMenuUrl());
                    intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);
                    startActivity(intent);
                } else {
                    Logger.logWarn(TAG, "[onOptionsItemSelected] can not found news bean via id: ", m1NewsMenuId);
                }
                break;
            default:
                result = false;
                break;
        }
        // Unhandled items fall through to the base class; handled ones return true.
        return result ? result : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSearchClicked() {
        Intent intent = new Intent(this, SearchPageActivity.class);
        // The current menu type, possibly null, tells the search screen where it was opened from.
        intent.putExtra("key_search_from", getCurrentMenuType());
        startActivity(intent);
    }

    /**
     * Set by loadEventIcon's image target and read by addEventIcon; null means no event action
     * item is added.
     */
    private Drawable eventIcon;
    @SuppressLint("AlwaysShowAction")
    private boolean addEventIcon(Menu menu) {
        if (eventIcon == null) {
            return false;
        }
        boolean showEventNew = false;
        if (isEventPageShowing()) {
            showEventNew = true;
            MenuItem eventMenuItem = menu.add(0, R.id.et_action_event, 0, "");
            eventMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            eventMenuItem.setIcon(eventIcon);

            // An animated GIF icon is started if not already running, since the item is recreated
            // on each options menu rebuild.
            if (eventIcon instanceof GifDrawable) {
                GifDrawable gif = (GifDrawable)eventIcon;
                Logger.logDebug(TAG, "[addEventIcon] gif running: ", gif.isRunning());
                if (!gif.isRunning()) {
                    gif.start();
                }
            }
        }

        return showEventNew;
    }

    /**
     * Loads the event menu's image with Glide; the target stores it in eventIcon and rebuilds the
     * options menu. Called when event_id_update_navi_event arrives.
     */
    private void loadEventIcon() {
        MenuBean menu = configProvider.getMenu();
        if (menu == null) {
            return;
        }
        SizedTarget target = new SizedTarget() {
            @Override
            public void setResource(Object resource) {
                applyDrawable((Drawable)resource);
            }

            // A null image rebuilds the menu only when it removes an icon that was there; a
            // non-null image always replaces it and rebuilds.
            public void applyDrawable(Drawable icon) {
                if (icon == null) {
                    if (eventIcon != null) {
                        eventIcon = null;
                        invalidateOptionsMenu();
                    }
                } else {
                    eventIcon = icon;
                    invalidateOptionsMenu();
                }
            }
        };
        // Glide's memory cache stays on and fetched source data is cached on disk, so repeat loads
        // of the same url avoid the network.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        String url = menu.getMenuUrlSelected();
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(target);
    }

    /**
     * The boolean result lets onBackPressed consume the key only when the drawer was actually
     * open.
     */
    private boolean closeDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
            Logger.logDebug(TAG, "drawer close");
            return true;
        }
        return false;
    }

    /**
     * True only when the news menu is current and the fragment in content_frame is an Attachable
     * that reports itself attached.
     */
    private boolean isEventPageShowing() {
        boolean isShowing = false;
        long m1NewsMenuId = EtAppController.INSTANCE.getNewsMenuId();
        if (currentMenuId == m1NewsMenuId) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof Attachable) {
                isShowing = ((Attachable) fragment).isAttached();
            }
        }

        return isShowing;
    }

    /**
     * Sets or clears the badge text on the shortcut tab for a type; an empty text clears it and
     * sets the menu's notification flag false. Skipped when the type is the current menu type.
     */
    private void setNotificationByType(String type, String text) {
        if (type.equals(getCurrentMenuType())) {
            Logger.logDebug(TAG, "[setNotificationByType] The same type, skip!");
            return;
        }

        Logger.logDebug(TAG, "[setNotificationByType] type: ", type, ", title: ", text);
        ArrayList<MenuBean> menus = menuModel.getShortcutMenus();
        MenuBean menu = menuModel.findByType(type, false);
        if (menu == null || menus.isEmpty()) {
            return;
        }

        // The badge index is the menu's position in the shortcut list, which matches its bottom
        // tab position as built in setupBottomNavigation.
        int index = menus.indexOf(menu);
        if (-1 == index) {
            return;
        }
        getBottomNavigator().addItem(index, text);
        menu.setNotification(!TextUtils.isEmpty(text));
    }

    /**
     * The response is applied to every stream-type shortcut; a failure or null body leaves badges
     * as they are.
     */
    private void checkLive() {
        if (isFinishing()) {
            return;
        }
        isLiveApi.checkLiveStatus(isLiveTag, requestManager, new retrofit2.Callback<IsLiveRespVo>() {
            @Override
            public void onResponse(retrofit2.Call<IsLiveRespVo> call, retrofit2.Response<IsLiveRespVo> response) {
                // A response arriving after finish is dropped so no badge is set on a closing
                // screen.
                if (isFinishing()) {
                    return;
                }
                IsLiveRespVo body = response.body();
                if (body == null) {
                    return;
                }
                boolean isLive = body.isLive();
                for(String type : ChannelConfig.streamCodes) {
                    if (shouldNotifyLive(isLive)) {
                        setNotificationByType(type, getString(R.string.live_notification));
                    } else {
                        setNotificationByType(type, "");
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<IsLiveRespVo> call, Throwable t) {
            }
        });
    }

    /**
     * A live state is hidden until nextLiveTime. Example: with nextLiveTime at now plus 60000 ms,
     * a live response returns false and the badge is cleared; once that time passes, it returns
     * true.
     */
    private boolean shouldNotifyLive(boolean isLive) {
        if (isLive && DateTimeHelper.nowMillis() < nextLiveTime) {
            isLive = false;
        }
        return isLive;
    }

    private PeriodicTimer.TimerCallback refreshListener = new PeriodicTimer.TimerCallback() {
        @Override
        public void onTick() {
            // No polling while a stream menu is shown, since opening it clears the badges anyway.
            if (ChannelConfig.streamCodes.contains(getCurrentMenuType())) {
                return;
            }
            checkLive();
        }

        @Override
        public void onStopped() {
            // Stopping the timer cancels any live-status call still in flight under this
            // instance's tag.
            requestManager.cancel(isLiveTag);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message delivered while paused or finishing is stored for onPostResume to send
            // again, so menu setup never runs while the screen is paused.
            if (paused || isFinishing()) {
                pendingMessage = msg.what;
                Logger.logDebug(TAG, "[handleMessage] pending msg: " + pendingMessage);
                return;
            }

            switch (msg.what) {
                case MESSAGE_LOAD_MENU:
                    // The drawer toggle is attached only after menus load, so the drawer icon
                    // starts acting here.
                    drawerLayout.addDrawerListener(drawerToggle);
                    getHeader().setDisplayHomeAsUpEnabled(true);
                    getHeader().setHomeButtonEnabled(true);
                    warningPage.setVisibility(View.GONE);
                    setupDrawerMenu();
                    setupBottomNavigation(); // include isLive
                    // An external intent takes priority; the default focus menu is opened only
                    // when that intent did not navigate.
                    boolean targeted = handleExternalIntent(getIntent());
                    if (!targeted) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("net.lantetix.ETStarCN.FirstLaunch", true);

                        MenuBean current = menuModel.findFocusMenu();
                        // A news-category focus menu first opens the "a" menu and then the
                        // category; since navigate skips position updates for news categories,
                        // both positions end at the "a" menu's index. Example: "a" at index 0
                        // leaves previousPosition and currentPosition at 0.
                        if (ChannelConfig.newsCategoryCodes.contains(current.getType())) {
                            MenuBean newsMenu = menuModel.findByTypeOrFallback("a", false);
                            previousPosition = currentPosition = menuModel.indexInList(newsMenu, true);
                            navigate(previousPosition, newsMenu,  null, true);
                            navigate(previousPosition, current,  extras, true);
                        } else {

                            previousPosition = currentPosition = menuModel.indexInList(current, true);
                            navigate(previousPosition, current, extras, true);
                        }
                        // Only the default first-launch menu is recorded here; external-intent
                        // navigation is not.
                        recordMenuVisit(current);
                    }
                    Logger.logVerbose(TAG, "pos, old: " + previousPosition);
                    break;
                // The warning page shows; its button and any navigate call start a new fetch.
                case MESSAGE_LOAD_MENU_FAILURE:
                    Logger.logError(TAG, " 側欄下載 失敗");
                    warningPage.setVisibility(View.VISIBLE);
                    Analytics2.logParams(new HitBuilders.EventBuilder()
                                    .setCategory("android")
                                    .setAction(getString(R.string.ga_action_error_page))
                                    .build()
                    );
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles navigation events from other screens, skipping intents whose key_hash_code matches
     * this activity's hashCode, the value this class passes when it sends broadcasts.
     */
    private BroadcastReceiver navigationEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int callerCode = intent.getIntExtra("key_hash_code", 0);
            int code = MainActivity.this.hashCode();
            if (callerCode == code) {
                return;
            }
            String action = intent.getAction();
            Logger.logDebug(TAG, "[onReceive] receive event: ", action, ", ", code);

            if ("event_id_update_navi_event".equals(action)) {
                loadEventIcon();
            } else if ("event_id_ch_subscription_mode_changed".equals(action)) {
                // Changing subscription mode rebuilds the options menu, which switches between the
                // close item and the normal items.
                chSubscriptionOpened = intent.getBooleanExtra("is_ch_subscription_opened", false);
                invalidateOptionsMenu();
            } else if ("event_id_next_live_time".equals(action)) {
                // A missing extra sets nextLiveTime to 0, which stops shouldNotifyLive from hiding
                // live states.
                nextLiveTime = intent.getLongExtra("net.lantetix.ETStarCN.LiveTime", 0);
            }
        }
    };

    @Override
    protected void onToolbarVisibilityChanged(boolean visible) {
        super.onToolbarVisibilityChanged(visible);
        // Hiding the toolbar also locks the drawer closed; showing it resyncs the toggle icon and
        // unlocks the drawer.
        if (visible) {
            drawerToggle.syncState();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Maps a tab position to the same-index shortcut menu. Tapping the already shown menu
     * broadcasts go-to-top instead of navigating again.
     */
    private AHBottomNavigation.OnTabSelectedListener tabSelectedListener = new AHBottomNavigation.OnTabSelectedListener() {
        @Override
        public boolean onTabSelected(int position, boolean wasSelected) {
            Logger.logDebug(TAG ,"onTabSelected, position: ", position, ", wasSelected: ", wasSelected);
            if (paused || isFinishing())
                return false;

            // A position beyond the shortcut list, for example a tab added after setItems, is
            // rejected with false.
            if (position >= menuModel.getShortcutMenus().size()) {
                return false;
            }
            MenuBean menu = menuModel.getShortcutMenus().get(position);
            String type = menu.getType();
            Logger.logDebug(TAG, "[onClick] shortcut index: ", position,
                    ", id: ", menu.getId(), ", type: ", type);

            trackMenuEvent(R.string.ga_action_footer, menu);
            recordMenuVisit(menu);

            if (currentMenuId == menu.getId()) {
                LocalBroadcastHelper.sendBroadcast(MainActivity.this, new Intent("event_id_go_to_top"),
                        MainActivity.this.hashCode());
            } else {
                int index = menuModel.indexInList(menu, true);
                navigate(index, menu, null, false);
            }

            // The result goes back to AHBottomNavigation and is false for news-category menus,
            // which navigate also leaves out of the selection update.
            return !ChannelConfig.newsCategoryCodes.contains(menu.getType());
        }
    };
}
