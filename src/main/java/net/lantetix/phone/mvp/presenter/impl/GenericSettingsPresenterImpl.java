/*
 * Builds the list of setting items shown by a settings view and keeps the push-channel summary up
 * to date. onResume sets the tapCount countdown, rebuilds the items, and either fetches push
 * channels on the first resume or reapplies the stored on/off switches to the list already held.
 * Channels come from the network through memberApi. A non-empty server list is cached as JSON in
 * preferences, and any other outcome falls back to that cache. The channels are then sorted,
 * matched by index with the stored switch values, and shown as one joined title string. tapCount
 * counts down through setVibrationEnabled, and the developer section appears once it reaches zero
 * or below.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean;
import net.lantetix.phone.mvp.data.bean.PushChannelBean;
import net.lantetix.phone.mvp.data.bean.SettingItemBean;
import net.lantetix.phone.mvp.data.bean.VoteResultBean;
import net.lantetix.phone.mvp.data.responsevo.GetPushChannelRespVo;
import net.lantetix.phone.mvp.data.responsevo.PushChannelMapper;
import net.lantetix.phone.mvp.data.responsevo.SettingItemMapper;
import net.lantetix.phone.mvp.data.responsevo.SettingItemRespVo;
import net.lantetix.phone.mvp.model.NewFeatureHintModel;
import net.lantetix.phone.mvp.model.api.EventApi;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.MemberBookmarkApi;
import net.lantetix.phone.mvp.model.api.PushChannelApi;
import net.lantetix.phone.mvp.model.api.PushRegistrationModel;
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi;
import net.lantetix.phone.mvp.model.BookmarkRepository;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.model.ModeState;
import net.lantetix.phone.mvp.model.FileCache;
import net.lantetix.phone.mvp.presenter.IGenericSettingsPresenter;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.SettingsView;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.CountryHelper;
import net.lantetix.phone.util.JsonUtils;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.mvp.contract.MemberBookmarkSource;
import net.lantetix.phone.mvp.contract.MemberRepo;
import net.lantetix.phone.mvp.repository.BookmarkPresenter;
import net.lantetix.phone.mvp.repository.MemberRepository;
import net.lantetix.phone.widget.divider.DataAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link net.lantetix.phone.mvp.presenter.IGenericSettingsPresenter}的實作.
 */

public class GenericSettingsPresenterImpl implements IGenericSettingsPresenter {
    private static final String TAG = GenericSettingsPresenterImpl.class.getSimpleName();
    /**
     * Preference keys that resetSettings removes, one by one, from the app preference store.
     */
    private static final List<String> SHOWCASE_KEYS = Arrays.asList("key_showcase_view_list_button",
            "key_showcase_view_list_button_fav",
            "key_showcase_view_list_gesture",
            "key_showcase_view_list_layout",
            "key_showcase_view_news_gesture",
            "key_showcase_view_tv_wall_click",
            "key_showcase_view_tv_wall_click_chat",
            "key_showcase_view_add_video_channel",
            "key_showcase_view_subcategory_bookmark",
            "key_showcase_page_push_channel",
            "key_showcase_view_tag_search",
            "key_showcase_member_must_fill");

    /**
     * Tag under which fetchPushChannels registers its call in requestManager and under which
     * onPause cancels it; it includes this instance's hashCode.
     */
    private final String requestTag;

    private IEtPreference userStore;
    private IEtMemberX memberSession;
    private FileCache statsReporter;
    private SettingsView view;
    private ModeState settingsModel;
    /**
     * Countdown that controls the developer section. It is 15 after resetTapCount and 0 when the
     * china filter preference is on. setVibrationEnabled(true) decrements it, and
     * addDeveloperItems adds its items only when it is zero or below.
     */
    private int tapCount;
    /**
     * Assigned only in saveSettings and disposed in onDestroy.
     */
    private Disposable subscription;
    /**
     * Set by setDeviceToken; used as the key for statsReporter.loadBean in loadSettings and for
     * statsReporter.deleteFile in rebuildSettingItems.
     */
    private String pageKey;
    private IEtRetrofitApi api;
    private ApiConfigProvider provider;

    private PushChannelApi memberApi;
    /**
     * Stays null until the first load that yields a non-empty channel list, from the server or the
     * cache. It is kept sorted, and the enabled flag of each entry is overwritten by position from
     * the stored switch list.
     */
    private List<PushChannelBean> pushChannels;

    private CompositeCall requestManager;
    private MemberApi pushChannelApi;
    private MemberRepo pushSettingsModel;
    private MemberBookmarkSource contentSettingsModel;

    public GenericSettingsPresenterImpl(SettingsView view,
                                        IEtRetrofitApi api,
                                        ApiConfigProvider provider,
                                        IEtPreference userStore,
                                        IEtMemberX memberProvider,
                                        EtDataBase db,
                                        FileCache statsReporter,
                                        IEtStringRes resourceProvider){
        this.view = view;
        this.api = api;
        this.provider = provider;
        this.userStore = userStore;
        this.memberSession = memberProvider;

        pushChannelApi = new RemoteMemberXApi(TAG, api, provider, memberSession);

        pushSettingsModel = new MemberRepository(TAG,
                pushChannelApi,
                memberSession,
                userStore);

        MemberBookmarkApi memberBookmarkApi = new MemberBookmarkApi(TAG, memberProvider, api, provider);
        BookmarkRepository bookmarkRepository = new BookmarkRepository(TAG, db, memberProvider);
        // Combines the remote bookmark API with the local database repository; saveSettings uses
        // it to delete all favorited bookmarks.
        contentSettingsModel = new BookmarkPresenter(TAG, memberBookmarkApi, bookmarkRepository);
        memberApi = new PushRegistrationModel(TAG, api, provider, memberProvider);
        this.statsReporter = statsReporter;
        settingsModel = new NewFeatureHintModel(TAG, userStore);

        requestManager = new CompositeCall();
        requestTag = AppUtils.INSTANCE.joinTags("get_push_channels", hashCode());
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {
        // tapCount must be set before rebuildSettingItems, because addDeveloperItems reads it.
        // With the china filter on, tapCount is 0, so the developer section that holds that switch
        // stays visible. Otherwise the countdown restarts at 15 and the section is hidden.
        if (userStore.getAppPreference().isContentChinaFilter()) {
            tapCount = 0;
        } else {
            resetTapCount();
        }
        rebuildSettingItems();
        // Only the first successful load fills pushChannels. Later resumes reapply the switch
        // states from preferences without a network call.
        if (pushChannels == null) {
            loadPushChannels();
        } else {
            applyPushChannelStates();
        }
    }


    @Override
    public void onPause() {
        // Cancels any channel request still pending under requestTag; requests under other tags in
        // requestManager are left alone.
        requestManager.cancel(requestTag);
    }

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * 讀取推播管道列表
     */
    public void loadPushChannels() {
        // Both callbacks go to onPushChannelsLoaded. Retrofit gives a null body for a non-2xx
        // response, so an HTTP error takes the same cache fallback as a transport failure.
        memberApi.fetchPushChannels(requestTag, requestManager, new Callback<GetPushChannelRespVo>() {
            @Override
            public void onResponse(Call<GetPushChannelRespVo> call, Response<GetPushChannelRespVo> response) {
                onPushChannelsLoaded(response.body(), null);
            }

            @Override
            public void onFailure(Call<GetPushChannelRespVo> call, Throwable t) {
                onPushChannelsLoaded(null, t);
            }
        });
    }

    @Override
    public void setNotificationEnabled(boolean isEnabled) {
        // Only enabling resets settingsModel; disabling changes nothing here.
        if (isEnabled) {
            settingsModel.reset();
        }
    }

    @Override
    public void setDeviceToken(String deviceToken) {
        pageKey = deviceToken;
    }

    @Override
    public void setSoundMode(int soundMode) {
        settingsModel.setEnabled(soundMode);
    }

    @Override
    public void loadSettings() {
        // Loads the bean stored under pageKey, so setDeviceToken must be called first for a
        // meaningful key.
        this.view.showAccount(statsReporter.loadBean(pageKey));
    }

    /**
     * Picks the channel source. For example, if the server returns 3 channels, they are cached and
     * used. If the server returns an empty list or the call fails, the cached JSON is parsed
     * instead. If that is also null or empty, nothing changes: pushChannels keeps its previous
     * value and the view is not updated.
     */
    private void onPushChannelsLoaded(GetPushChannelRespVo vo,
                                      Throwable throwable){
        List<GetPushChannelRespVo.PushChannel> channels;
        if (throwable == null && vo != null) {
            channels = vo.getChannel();
            if (channels == null || channels.size() == 0) {
                channels = loadCachedPushChannels();
            } else {
                // Only non-empty server lists are written, so an empty reply never overwrites a
                // previously cached list.
                String serialized = JsonUtils.INSTANCE.toJson(channels);
                userStore.getAppPreference().setPushChannel(serialized);
            }
        } else {
            channels = loadCachedPushChannels();
        }
        if (channels != null && channels.size() != 0) {
            pushChannels = PushChannelMapper.toPushChannels(channels);
            // Sorting must happen before applyPushChannelStates, because the switch values are
            // matched to channels by position in the sorted order.
            Collections.sort(pushChannels);
            applyPushChannelStates();
        }
    }

    private ArrayList<GetPushChannelRespVo.PushChannel> loadCachedPushChannels() {
        String json = userStore.getAppPreference().getPushChannel();
        return JsonUtils.INSTANCE.fromJsonType(json,
                new TypeToken<ArrayList<GetPushChannelRespVo.PushChannel>>() {
                }.getType());
    }

    /**
     * Expects pushChannels to be non-null; both callers ensure this. A switch value of exactly 1
     * enables a channel and any other value disables it. The loop stops at the shorter list: with
     * 4 channels and switches [1,0,1], channels 0 and 2 are on, channel 1 is off, and channel 3
     * keeps its current flag.
     */
    private void applyPushChannelStates() {
        ArrayList<Integer> switches = loadChannelSwitches();
        int switchSize = pushChannels.size();
        int status = switches.size();
        for (int i = 0; i < switchSize && i < status; ++i) {
            PushChannelBean channel = pushChannels.get(i);
            channel.setEnabled(1 == switches.get(i));
        }
        view.showMessage(buildEnabledChannelTitles());
    }

    /**
     * 組裝目前開啟的推播管道標題
     *
     * @return 推播管道標題
     */
    private String buildEnabledChannelTitles() {
        if (pushChannels == null || pushChannels.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int count = pushChannels.size();
        for (int i = 0; i < count; ++i) {
            if (pushChannels.get(i).isEnabled()) {
                if (builder.length() != 0) {
                    builder.append("、");
                }
                builder.append(pushChannels.get(i).getTitle());
            }
        }
        return builder.toString();
    }

    /**
     * Parses the JSON integer array stored in the push-channel switch preference.
     */
    private ArrayList<Integer> loadChannelSwitches() {
        String json = userStore.getAppPreference().getPushChannelSwitch();
        return JsonUtils.INSTANCE.fromJsonType(json,
                new TypeToken<ArrayList<Integer>>() {
                }.getType());
    }

    /**
     * Sections are added in a fixed order: member, push, app, terms, TV wall, about, developer
     * (only when tapCount is zero or below), then cache and logout. After the view gets the list,
     * the statsReporter file keyed by pageKey is deleted and view.hideSettings is called.
     */
    public void rebuildSettingItems() {
        ArrayList<SettingItemBean> items = new ArrayList<>();
        addMemberItem(items);
        addPushItems(items);
        addAppItems(items);
        addTermsItems(items);
        addTvWallItems(items);
        addAboutItems(items);
        addDeveloperItems(items);
        addCacheItems(items);
        view.showSettings(items);
        statsReporter.deleteFile(pageKey);
        view.hideSettings();
    }

    /**
     * Enabling decrements tapCount and rebuilds only when it lands exactly on 0. Starting from 15,
     * the fifteenth call reveals the developer section, and later calls go negative without
     * rebuilding. Disabling turns off the china filter preference, rebuilds if the section was
     * showing, and resets tapCount to 15 before that rebuild. For example, at -1 a disable call
     * rebuilds with tapCount 15, so the section is hidden again.
     */
    @Override
    public void setVibrationEnabled(boolean isEnabled) {
        boolean rebuild;
        if (isEnabled) {
            --tapCount;
            rebuild = (tapCount == 0);
        } else {
            userStore.getAppPreference().setContentChinaFilter(false);
            rebuild = (tapCount <= 0);
            resetTapCount();
        }
        if (rebuild) {
            rebuildSettingItems();
        }
    }

    @Override
    public void resetSettings() {
        // Removes each SHOWCASE_KEYS entry from the app preference store; no other keys are
        // touched and the items are not rebuilt.
        IEtPreference.Preference preference = userStore.getAppPreference().getPreference();
        for (String key : SHOWCASE_KEYS) {
            preference.remove(key);
        }
    }

    @Override
    public void clearCache() {
        DateTimeHelper helper = new DateTimeHelper("yyyyMMdd");
        // Posts the reset request with today's date formatted as an eight-digit yyyyMMdd string
        // and the member's fixed bean. The view receives a success or failure message string,
        // depending on the result.
        new EventApi(TAG,
                api,
                provider,
                userStore.getEventPreference())
                .postResetJDevVoteToServer(9999L, memberSession.getFixedBean(), helper.formatDateTime(DateTimeHelper.nowMillis()))
                .doOnSuccess(new Consumer<VoteResultBean>() {
                    @Override
                    public void accept(VoteResultBean resultBean) throws Exception {
                        GenericSettingsPresenterImpl.this.view.showSettingChanged(R.string.event_clear_member_vote_success);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        GenericSettingsPresenterImpl.this.view.showSettingChanged(R.string.event_clear_member_vote_failed);
                    }
                })
                .ignoreElement().subscribe();
    }

    private void resetTapCount() {
        // Starting value of the countdown that setVibrationEnabled(true) decrements.
        tapCount = 15;
    }

    /**
     * Always the first item. The login flag comes from the session, and the avatar and nickname
     * are set only when member info is non-null.
     */
    private void addMemberItem(ArrayList<SettingItemBean> items) {
        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_MEMBER);
        item.setTitleResId(R.string.generic_settings_member_settings);
        item.setGroupType(SettingItemBean.GroupType.MEMBER);
        MemberXInfoBean memberBean = memberSession.getMemberInfo();
        item.setLogin(memberSession.isLoggedIn());
        if (memberBean != null) {
            item.setAvatarUrl(memberBean.getPictureUrl());
            item.setNickname(memberBean.getNickname());
        }
        items.add(item);
    }

    /**
     * The channel item's subtitle is the current joined title string. It is "" on the first
     * resume, because rebuildSettingItems runs before loadPushChannels. From Android O onward, a
     * single system-settings item, with no group type, replaces the sound, vibration and light
     * switches.
     */
    private void addPushItems(ArrayList<SettingItemBean> items) {
        items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, R.string.generic_settings_push_setup));

        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_push_notification);
        item.updateSwitchPref("UI_PUSH_NOTIFICATION", true);
        item.setGroupType(SettingItemBean.GroupType.PUSH);
        items.add(item);

        item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_push_channels);
        item.setSubtitle(buildEnabledChannelTitles());
        item.setGroupType(SettingItemBean.GroupType.PUSH);
        items.add(item);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_push_sys_setting);
            items.add(item);
        } else {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_push_sound);
            item.updateSwitchPref("PUSH_SOUND", true);
            item.setGroupType(SettingItemBean.GroupType.PUSH);
            items.add(item);

            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_push_vibration);
            item.updateSwitchPref("PUSH_VIBRATION", true);
            item.setGroupType(SettingItemBean.GroupType.PUSH);
            items.add(item);

            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_push_light);
            item.updateSwitchPref("PUSH_LIGHT", true);
            item.setGroupType(SettingItemBean.GroupType.PUSH);
            items.add(item);
        }
    }

    private void addAppItems(ArrayList<SettingItemBean> items) {
        items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, R.string.generic_settings_app_setup));

        // The news layout and font size items each carry a ModeState id, together with whether
        // settingsModel reports that id as enabled.
        int id = ModeState.Companion.getThird();
        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_news_layout);
        item.updateSetting(id, settingsModel.isEnabled(id));
        items.add(item);

        id = ModeState.Companion.getSecond();
        item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_font_size);
        item.updateSetting(id, settingsModel.isEnabled(id));
        items.add(item);

        item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_restricted_tip);
        item.updateSwitchPref("content_rating_remind", true);
        items.add(item);
    }

    private void addTermsItems(ArrayList<SettingItemBean> items) {
        items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, R.string.generic_settings_member));

        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_service_terms);
        items.add(item);

        item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_privacy_policy);
        items.add(item);
    }

    private void addTvWallItems(ArrayList<SettingItemBean> items) {
        items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, R.string.generic_settings_tv_wall));

        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_mobile_loading);
        // Unlike the other switches built here, this one defaults to false.
        item.updateSwitchPref("content_mobile_loading", false);
        items.add(item);
    }

    /**
     * The system info subtitle is the version label. Each later item is added only when provider
     * returns a non-empty URL for its endpoint, and the tutorials item also carries the ModeState
     * first id and its enabled flag.
     */
    private void addAboutItems(ArrayList<SettingItemBean> items) {
        items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, R.string.generic_settings_about));

        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_system_info);
        item.setSubtitle(getVersionLabel());
        items.add(item);

        String value = provider.getApiUrl(AccountUtils.ApiEndpoint.TEL_ET_EXPOSE);
        if (!TextUtils.isEmpty(value)) {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_expose_call);
            items.add(item);
        }

        value = provider.getApiUrl(AccountUtils.ApiEndpoint.MAIL_ET_EXPOSE);
        if (!TextUtils.isEmpty(value)) {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_expose_mail);
            items.add(item);
        }

        value = provider.getApiUrl(AccountUtils.ApiEndpoint.GET_FEATURE_TUTORIALS);
        if (!TextUtils.isEmpty(value)) {
            int mode = ModeState.Companion.getFirst();
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_feature_tutorials);
            item.updateSetting(mode, settingsModel.isEnabled(mode));
            items.add(item);
        }

        value = provider.getApiUrl(AccountUtils.ApiEndpoint.MAIL_CUSTOMER_SERVICE);
        if (!TextUtils.isEmpty(value)) {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_contact_us);
            items.add(item);
        }

        value = provider.getApiUrl(AccountUtils.ApiEndpoint.WEB_FB_FANS_PAGE_ID);
        if (!TextUtils.isEmpty(value)) {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_fans);
            items.add(item);
        }
    }

    private void addDeveloperItems(ArrayList<SettingItemBean> items) {
        // Shows the separator whenever tapCount is zero or below. When CountryHelper reports
        // China, the china filter switch is left out and the separator stands alone.
        if (tapCount <= 0) {
            items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, R.string.generic_settings_develop));

            if (!CountryHelper.INSTANCE.isChina()) {
                SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
                item.setTitleResId(R.string.generic_settings_china_filter);
                item.updateSwitchPref("content_china_filter", false);
                items.add(item);
            }
        }
    }

    private void addCacheItems(ArrayList<SettingItemBean> items) {
        // Title resource id 0 marks this separator as untitled. The logout item follows the
        // clear-cache item only while the member is logged in.
        items.add(createTitledItem(DataAdapter.ItemType.ITEM_TYPE_SEPARATOR, 0));
        SettingItemBean item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
        item.setTitleResId(R.string.generic_settings_clear_cache);
        items.add(item);

        if (memberSession.isLoggedIn()) {
            item = createItem(DataAdapter.ItemType.ITEM_TYPE_CONTENT);
            item.setTitleResId(R.string.generic_settings_logout);
            items.add(item);
        }
    }

    private SettingItemBean createTitledItem(DataAdapter.ItemType type, int title) {
        SettingItemBean item = createItem(type);
        item.setTitleResId(title);
        return item;
    }

    /**
     * Every item starts from mapping an empty SettingItemRespVo. The item type is stored as the
     * enum ordinal, so reordering the DataAdapter.ItemType constants changes the stored values.
     */
    private SettingItemBean createItem(DataAdapter.ItemType type) {
        SettingItemRespVo respVo = new SettingItemRespVo();
        SettingItemBean settingItemBean = SettingItemMapper.toSettingItemBean(respVo);
        settingItemBean.setItemType(type.ordinal());
        return settingItemBean;
    }

    @Override
    public void saveSettings() {
        // Does nothing except log a warning unless the member's fixed bean reports valid.
        if (memberSession.getFixedBean().isValid()) {
            // Only this subscription is kept for onDestroy to dispose. The bookmark delete below is
            // not held.
            subscription = pushSettingsModel.getStatus()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();

            // Runs on the io scheduler with its result ignored.
            contentSettingsModel.deleteAllFavoritedBookmarks()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();

            // Runs right away, without waiting for either stream above to finish.
            rebuildSettingItems();
        } else {
            Logger.logWarn(TAG, "member data not valid");
        }
    }

    @Override
    public List<PushChannelBean> getPushChannels() {
        // Returns the held list itself, which is null until the first non-empty load.
        return pushChannels;
    }

    private String getVersionLabel() {
        // Fixed values, formatted by %s(%d) as "1.1.0(4)".
        String versionName = "1.1.0";
        int versionCode = 4;
        return String.format("%s(%d)", versionName, versionCode);
    }
}
