/*
 * PrefsProvider builds one PreferenceProvider from the application context and hands out typed
 * wrappers, each around a single editor taken from that provider. Every IEtPreference getter
 * forwards to a public new* factory, which reads the matching editor property at call time. The
 * app, launch, member, cloud message, beacon and develop wrappers turn fixed keys and defaults
 * into typed getters and setters through small delegate classes. The ad, video and two tab
 * settings wrappers only return their editor. The event wrapper builds its keys from an id. The
 * only state PrefsProvider keeps is the provider, and no method must be called before another.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import net.lantetix.phone.util.EtAppController

/**
 * Implements IEtPreference over one PreferenceProvider. Each getter builds a new wrapper on
 * every call. A wrapper holds only an editor and its key/default delegates, so values live in the
 * editor and never in the wrapper.
 */
class PrefsProvider(applicationContext: Context) : IEtPreference {

    /**
     * Created once per PrefsProvider; the constructor's context is used only here. Each factory
     * below reads one editor property from this field, so all wrappers from one PrefsProvider draw
     * on the same provider.
     */
    private val store: PreferenceProvider = PreferenceProviderImpl(applicationContext)

    /**
     * Routed through newAppPrefs, so the interface getter and the public factory always build the
     * same kind of wrapper over store.lantetixPreference.
     */
    override fun getAppPreference(): IEtPreference.AppPreference = newAppPrefs()

    override fun getAdPreference(): IEtPreference.PreferenceSource = newAdPreferences()
    /**
     * The interface calls this the ad cover preference, but the wrapper is LaunchPreferences over
     * store.adCoverPreference. That editor therefore holds the launch ad flag, the news page ad
     * count and the app paused time.
     */
    override fun getAdCoverPreference(): IEtPreference.StatePreference = newLaunchPreferences()
    override fun getVideoPreference(): IEtPreference.PreferenceSource = newVideoPreferences()
    override fun getTabSettingsDisplayedPreference(): IEtPreference.PreferenceSource = newTabSettingsDisplayedPreferences()
    override fun getTabSettingsHidePreference(): IEtPreference.PreferenceSource = newTabSettingsHidePreferences()
    /**
     * The member preference is a UserPreferences built over store.memberXPreference, whose key
     * names all start with member_.
     */
    override fun getMemberPreference(): IEtPreference.MemberPreference = newUserPreferences()
    override fun getCloudMessagePreference(): IEtPreference.CloudMessagePreference = newCmPreferences()
    override fun getEventPreference(): IEtPreference.EventPreference = newEventPreferences()
    override fun getBeaconPreference(): IEtPreference.BeaconPreference = newBeaconPreferences()
    override fun getDevelopPreference(): IEtPreference.DevelopPreference = newDevPreferences()

    /**
     * Public factories return the concrete types, for callers that need more than the
     * IEtPreference interfaces expose.
     */
    fun newAppPrefs(): AppPreferences = AppPreferences(store.lantetixPreference)
    /**
     * The factories differ only in the editor property they read and the wrapper type they build.
     * Adding a group means adding a provider property, a wrapper class, a factory and an interface
     * getter.
     */
    fun newAdPreferences(): AdPreferences = AdPreferences(store.adPreference)
    fun newLaunchPreferences(): LaunchPreferences = LaunchPreferences(store.adCoverPreference)
    fun newVideoPreferences(): VideoPreferences = VideoPreferences(store.videoPreference)
    fun newTabSettingsDisplayedPreferences(): TabSettingsDisplayedPreferences = TabSettingsDisplayedPreferences(store.tabSettingsDisplayedPreference)
    fun newTabSettingsHidePreferences(): TabSettingsHidePreferences = TabSettingsHidePreferences(store.tabSettingsHidePreference)
    /**
     * Returns the concrete UserPreferences, though callers that only need the
     * IEtPreference.MemberPreference view can use getMemberPreference instead.
     */
    fun newUserPreferences(): UserPreferences = UserPreferences(store.memberXPreference)
    fun newCmPreferences(): CmPreferences = CmPreferences(store.cloudMessagePreference)
    fun newEventPreferences(): EventPreferences = EventPreferences(store.eventPreference)
    fun newBeaconPreferences(): BeaconPreferences = BeaconPreferences(store.beaconPreference)
    fun newDevPreferences(): DevPreferences = DevPreferences(store.developPreference)

    /**
     * Private, so only wrappers inside PrefsProvider can build Boolean delegates, while the Int,
     * Long and String delegates are public. No delegate caches a value: each get() asks the editor
     * again, so a write to the same key shows on the next read.
     */
    private class BooleanPrefDelegate(private val editor: IEtPreference.Preference,
                                      private val key: String,
                                      private val defaultValue: Boolean) {
        fun get(): Boolean {
            // An unset key yields the default given at construction. For example,
            // PUSH_NOTIFICATION was built with true, so isPushNotification() returns true until
            // something writes the key.
            return editor.getBoolean(key, defaultValue)
        }

        fun set(value: Boolean) {
            // Writes only the key. The default is never stored, so after the first set() the
            // default no longer affects what get() returns.
            editor.putBoolean(key, value)
        }
    }

    class IntPrefDelegate(private val editor: IEtPreference.Preference,
                          private val key: String,
                          private val defaultValue: Int) {
        fun get(): Int {
            // Unset keys return the delegate's default, which is 0 for most Int keys here and 1
            // for member_version.
            return editor.getInt(key, defaultValue)
        }

        fun set(value: Int) {
            editor.putInt(key, value)
        }
    }

    class LongPrefDelegate(private val editor: IEtPreference.Preference,
                           private val key: String,
                           private val defaultValue: Long) {
        fun get(): Long {
            // Returns the stored Long, or 0L for every Long key in this file while the key is
            // unset.
            return editor.getLong(key, defaultValue)
        }

        fun set(value: Long) {
            editor.putLong(key, value)
        }
    }

    class StringPrefDelegate(private val editor: IEtPreference.Preference,
                             private val key: String,
                             private val defaultValue: String) {
        fun get(): String {
            // The elvis replaces a null from the editor with the default, so get() never returns
            // null. For example, an unset PUSH_CHANNEL reads as the empty string.
            return editor.getString(key, defaultValue) ?: defaultValue
        }

        fun set(value: String) {
            // Stores the string as given. Nothing here parses, trims or checks it, including the
            // JSON-like default of PUSH_CHANNEL_SWITCH.
            editor.putString(key, value)
        }
    }




    /**
     * No keys are defined here. Callers reach the ad editor only through getPreference() and must
     * name their own keys and types.
     */
    class AdPreferences(private val editor: IEtPreference.Preference) : IEtPreference.PreferenceSource {

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }


    }

    /**
     * Like AdPreferences, this class only exposes the video editor for raw key access.
     */
    class VideoPreferences(private val editor: IEtPreference.Preference) : IEtPreference.PreferenceSource {

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }


    }

    /**
     * Exposes the editor behind store.tabSettingsDisplayedPreference. The hide counterpart below
     * uses its own editor, so the two tab settings wrappers never share keys.
     */
    class TabSettingsDisplayedPreferences(private val editor: IEtPreference.Preference) : IEtPreference.PreferenceSource {

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }


    }

    class TabSettingsHidePreferences(private val editor: IEtPreference.Preference) : IEtPreference.PreferenceSource {

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }


    }

    /**
     * Every field is a delegate built at construction with one fixed key and default, and each
     * override forwards to one delegate's get() or set(). Because the wrapper holds only these
     * delegates, building several AppPreferences over one editor gives the same reads.
     */
    class AppPreferences(private val editor: IEtPreference.Preference) : IEtPreference.AppPreference {
        private val pushNotification = BooleanPrefDelegate(editor, "PUSH_NOTIFICATION", true)
        private val pushUiNotification = BooleanPrefDelegate(editor, "UI_PUSH_NOTIFICATION", true)
        private val pushLight = BooleanPrefDelegate(editor, "PUSH_LIGHT", true)
        private val pushSound = BooleanPrefDelegate(editor, "PUSH_SOUND", true)
        private val pushVibration = BooleanPrefDelegate(editor, "PUSH_VIBRATION", true)
        /**
         * Until setPushChannelSwitch writes the key, getPushChannelSwitch() returns this ten-entry
         * list, every entry 1, as a raw string.
         */
        private val pushChannelSwitch = StringPrefDelegate(editor, "PUSH_CHANNEL_SWITCH", "[1,1,1,1,1,1,1,1,1,1]")
        private val pushChannel = StringPrefDelegate(editor, "PUSH_CHANNEL", "")
        private val contentRatingRemind = BooleanPrefDelegate(editor, "content_rating_remind", true)
        private val contentMobileLoading = BooleanPrefDelegate(editor, "content_mobile_loading", false)
        private val contentChinaFilter = BooleanPrefDelegate(editor, "content_china_filter", false)
        /**
         * Read by isEnableJdevApiList(), but no setter in this class writes enable_jdev_apilist,
         * so it changes only through the raw editor from getPreference().
         */
        private val enableJdevApiList = BooleanPrefDelegate(editor, "enable_jdev_apilist", false)
        private val enableApiDetailLog = BooleanPrefDelegate(editor, "key_enable_api_detail_log", false)
        private val highlightVideoChannel = BooleanPrefDelegate(editor, "highlight_video_channel", false)
        private val encryptCookieIdentifier = StringPrefDelegate(editor, "en_cookie_identifier", "")
        /**
         * Defaults to 0. getRenewPref() and setRenewPref() read and write this key with no range
         * check.
         */
        private val renewPref = IntPrefDelegate(editor, "renew_pref", 0)
        private val appConfig = StringPrefDelegate(editor, "config_media", "")
        private val prerollVideoAdPlayCount = IntPrefDelegate(editor, "preroll_video_ad_play_count", 0)
        private val prerollLiveAdPlayCount = IntPrefDelegate(editor, "preroll_live_ad_play_count", 0)
        /**
         * Both last-consume ids default to 0L, which a reader gets back until the matching setter
         * has run.
         */
        private val prerollVideoAdLastConsumeId = LongPrefDelegate(editor, "preroll_video_ad_last_consume_id", 0L)
        private val prerollLiveAdLastConsumeId = LongPrefDelegate(editor, "preroll_live_ad_last_consume_id", 0L)
        private val launchBgCache = StringPrefDelegate(editor, "key_launch_bg_cache", "")
        private val launchFgCache = StringPrefDelegate(editor, "key_launch_fg_cache", "")
        private val showcaseViewListButton = BooleanPrefDelegate(editor, "key_showcase_view_list_button", false)
        private val showcaseViewListButtonFav = BooleanPrefDelegate(editor, "key_showcase_view_list_button_fav", false)
        private val showcaseViewListGesture = BooleanPrefDelegate(editor, "key_showcase_view_list_gesture", false)
        private val showcaseViewListLayout = BooleanPrefDelegate(editor, "key_showcase_view_list_layout", false)
        private val showcaseViewNewsGesture = BooleanPrefDelegate(editor, "key_showcase_view_news_gesture", false)
        private val showcaseViewAddVideoChannel = BooleanPrefDelegate(editor, "key_showcase_view_add_video_channel", false)
        private val showcaseViewTvWallClick = BooleanPrefDelegate(editor, "key_showcase_view_tv_wall_click", false)
        private val showcaseViewTvWallClickChat = BooleanPrefDelegate(editor, "key_showcase_view_tv_wall_click_chat", false)
        private val showcaseViewPagePushChannel = BooleanPrefDelegate(editor, "key_showcase_page_push_channel", false)

        /**
         * Defaults to true, unlike the showcase flags above, which default to false.
         */
        private val danmakuSwitchOn = BooleanPrefDelegate(editor, "key_danmaku_switch_on", true)

        private val favoriteChsFinishedIds = StringPrefDelegate(editor, "key_favorite_chs_finished_ids", "")

        private val bobutingSoundEffectOn = BooleanPrefDelegate(editor, "key_bobuting_sound_effect_on", false)

        private val videoPlayerSoundEffectOn = BooleanPrefDelegate(editor, "key_video_player_sound_effect_on", true)
        private val videoNewsPlayerSoundEffectOn = BooleanPrefDelegate(editor, "key_video_news_player_sound_effect_on", false)

        private val searchHistory = StringPrefDelegate(editor, "key_search_history", "")
        private val apiList = StringPrefDelegate(editor, "key_api_list", "")
        private val previousNotificationData = StringPrefDelegate(editor, "key_previous_notification_data", "")

        private val fontSizeScale = IntPrefDelegate(editor, "key_font_size_scale", 0)

        private val notificationQueue = StringPrefDelegate(editor, "key_notification_queue", "")

        private val newFeatureHintList = StringPrefDelegate(editor, "key_new_feature_hint_list", "")

        /**
         * Stored as plain text with an empty default. No date parsing happens in this class, so
         * the format is whatever the caller writes.
         */
        private val last004SuccessResponseDateTime = StringPrefDelegate(editor, "key_last_004_success_response_date_time", "")

        /**
         * The default is taken from EtAppController when this wrapper is built. Wrappers are rebuilt per
         * getAppPreference() call, so a changed EtAppController default shows on the next call while the
         * key is still unset.
         */
        private val displayLargeNewsMode = BooleanPrefDelegate(editor, "key_display_large_news_mode", EtAppController.defaultDisplayLargeNewsMode)

        private val appWeatherLastDayPeriod = LongPrefDelegate(editor, "key_app_weather_last_day_period", 0L)
        /**
         * Defaults to "unknown" rather than the empty string. A caller testing for an unset city
         * by checking for emptiness will not see that case.
         */
        private val appWeatherUserSelectedCity = StringPrefDelegate(editor, "key_app_weather_user_selected_city", "unknown")
        private val appWeatherPermissionLocationShown = BooleanPrefDelegate(editor, "key_app_weather_permission_location_shown", false)
        /**
         * Only setAppLastCity writes this key here. Reading it back needs the raw editor.
         */
        private val appLastCity = StringPrefDelegate(editor, "key_app_last_city", "")
        private val appWeatherPvTimestamp = LongPrefDelegate(editor, "key_weather_pv_timestamp", 0L)
        private val videoPlayerShouldShowNetworkWarning = BooleanPrefDelegate(editor, "key_video_player_should_show_network_warning", false)

        /**
         * Stays true on a fresh store until setFirstOpenApp(false) is written. It returns false on
         * every later read, including reads from newly built wrappers.
         */
        private val isFirstOpenApp = BooleanPrefDelegate(editor, "key_is_first_open_app", true)

        /**
         * Returns the same editor every delegate uses. A raw write under a delegate's key through
         * this editor changes what that delegate's getter returns next.
         */
        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        override fun setCountFor(id: Long, count: Int) {
            // The key is built per id with no separator. For example, id 42 is stored under
            // "tab_version42".
            editor.putInt("tab_version$id", count)
        }

        override fun getCountFor(id: Long): Int {
            // Unset ids return -1, not 0. A stored count of 0 and a never-stored id read
            // differently. For example, getCountFor(7) gives -1 until setCountFor(7, 0) runs, and
            // 0 after.
            return editor.getInt("tab_version$id", -1)
        }

        override fun isShowcaseViewNewsGesture(): Boolean {
            // Read-only here. Like the other list showcase flags, this key defaults to false and
            // no setter in this class writes it.
            return showcaseViewNewsGesture.get()
        }

        override fun isShowcaseViewAddVideoChannel(): Boolean {
            return showcaseViewAddVideoChannel.get()
        }

        override fun isShowcaseViewTvWallClick(): Boolean {
            return showcaseViewTvWallClick.get()
        }

        override fun isShowcaseViewTvWallClickChat(): Boolean {
            return showcaseViewTvWallClickChat.get()
        }

        override fun isShowcaseViewPagePushChannel(): Boolean {
            return showcaseViewPagePushChannel.get()
        }

        override fun isDanmakuSwitchOn(): Boolean {
            return danmakuSwitchOn.get()
        }

        override fun getFavoriteChsFinishedIds(): String {
            return favoriteChsFinishedIds.get()
        }

        override fun isBobutingSoundEffectOn(): Boolean {
            return bobutingSoundEffectOn.get()
        }

        override fun isVideoPlayerSoundEffectOn(): Boolean {
            return videoPlayerSoundEffectOn.get()
        }

        override fun isVideoNewsPlayerSoundEffectOn(): Boolean {
            return videoNewsPlayerSoundEffectOn.get()
        }

        override fun getSearchHistory(): String {
            return searchHistory.get()
        }

        override fun getApiList(): String {
            return apiList.get()
        }

        override fun getPreviousNotificationData(): String {
            return previousNotificationData.get()
        }

        override fun getFontSizeScale(): Int {
            return fontSizeScale.get()
        }

        override fun getCountryCode(): String {
            return notificationQueue.get()
        }

        override fun isDisplayLargeNewsMode(): Boolean {
            return displayLargeNewsMode.get()
        }

        override fun getAppWeatherLastDayPeriod(): Long {
            return appWeatherLastDayPeriod.get()
        }

        override fun getAppWeatherUserSelectedCity(): String {
            return appWeatherUserSelectedCity.get()
        }

        override fun isAppWeatherPermissionLocationShown(): Boolean {
            return appWeatherPermissionLocationShown.get()
        }

        override fun getAppWeatherPvTimestamp(): Long {
            return appWeatherPvTimestamp.get()
        }

        override fun isVideoPlayerShouldShowNetworkWarning(): Boolean {
            return videoPlayerShouldShowNetworkWarning.get()
        }

        override fun isFirstOpenApp(): Boolean {
            return isFirstOpenApp.get()
        }

        /**
         * Overwrites the whole switch string in one write. Changing one entry means reading
         * getPushChannelSwitch(), editing the text and storing it back.
         */
        override fun setPushChannelSwitch(value: String) {
            pushChannelSwitch.set(value)
        }

        override fun setPushNotification(value: Boolean) {
            pushNotification.set(value)
        }

        override fun setRenewPref(value: Int) {
            renewPref.set(value)
        }

        override fun isPushNotification(): Boolean {
            return pushNotification.get()
        }

        override fun setPushChannel(id: String) {
            pushChannel.set(id)
        }

        override fun setPushUiNotification(value: Boolean) {
            pushUiNotification.set(value)
        }

        /**
         * Stores the count as given. Raising it is a read through getPrerollVideoAdPlayCount()
         * followed by this call with the new value.
         */
        override fun setPrerollVideoAdPlayCount(value: Int) {
            prerollVideoAdPlayCount.set(value)
        }

        override fun setPrerollVideoAdLastConsumeId(value: Long) {
            prerollVideoAdLastConsumeId.set(value)
        }

        override fun isPushUiNotification(): Boolean {
            return pushUiNotification.get()
        }

        override fun setPushLight(value: Boolean) {
            pushLight.set(value)
        }

        /**
         * Same pattern as the video count, but under preroll_live_ad_play_count, so live and video
         * counts never mix.
         */
        override fun setPrerollLiveAdPlayCount(value: Int) {
            prerollLiveAdPlayCount.set(value)
        }

        override fun setPrerollLiveAdLastConsumeId(value: Long) {
            prerollLiveAdLastConsumeId.set(value)
        }

        override fun setEncryptCookieIdentifier(value: String) {
            encryptCookieIdentifier.set(value)
        }

        override fun isPushLight(): Boolean {
            return pushLight.get()
        }

        override fun setPushSound(value: Boolean) {
            pushSound.set(value)
        }

        /**
         * No bounds are applied. Any Int, negative ones included, is stored and returned unchanged
         * by getFontSizeScale().
         */
        override fun setFontSizeScale(value: Int) {
            fontSizeScale.set(value)
        }

        override fun setAppWeatherLastDayPeriod(value: Long) {
            appWeatherLastDayPeriod.set(value)
        }

        override fun setAppConfig(value: String) {
            appConfig.set(value)
        }

        override fun isPushSound(): Boolean {
            return pushSound.get()
        }

        override fun setPushVibration(value: Boolean) {
            pushVibration.set(value)
        }

        override fun setAppWeatherPvTimestamp(value: Long) {
            appWeatherPvTimestamp.set(value)
        }

        override fun setLaunchBgCache(value: String) {
            launchBgCache.set(value)
        }

        override fun isPushVibration(): Boolean {
            return pushVibration.get()
        }

        override fun setContentRatingRemind(value: Boolean) {
            contentRatingRemind.set(value)
        }

        override fun setLaunchFgCache(value: String) {
            launchFgCache.set(value)
        }

        override fun getPushChannelSwitch(): String {
            return pushChannelSwitch.get()
        }

        override fun setContentChinaFilter(value: Boolean) {
            contentChinaFilter.set(value)
        }

        override fun setFavoriteChsFinishedIds(value: String) {
            favoriteChsFinishedIds.set(value)
        }

        override fun getPushChannel(): String {
            return pushChannel.get()
        }

        override fun setShowcaseViewPagePushChannel(value: Boolean) {
            showcaseViewPagePushChannel.set(value)
        }

        /**
         * Replaces the whole history string. Appending an entry means reading getSearchHistory()
         * first and writing the combined text.
         */
        override fun setSearchHistory(value: String) {
            searchHistory.set(value)
        }

        override fun isContentRatingRemind(): Boolean {
            return contentRatingRemind.get()
        }

        override fun setDanmakuSwitchOn(value: Boolean) {
            danmakuSwitchOn.set(value)
        }

        override fun setApiList(value: String) {
            apiList.set(value)
        }

        override fun isContentMobileLoading(): Boolean {
            return contentMobileLoading.get()
        }

        override fun setBobutingSoundEffectOn(value: Boolean) {
            bobutingSoundEffectOn.set(value)
        }

        override fun setPreviousNotificationData(value: String) {
            previousNotificationData.set(value)
        }

        override fun isContentChinaFilter(): Boolean {
            return contentChinaFilter.get()
        }

        override fun setVideoPlayerSoundEffectOn(value: Boolean) {
            videoPlayerSoundEffectOn.set(value)
        }

        override fun setNotificationQueue(value: String) {
            notificationQueue.set(value)
        }

        override fun isEnableJdevApiList(): Boolean {
            return enableJdevApiList.get()
        }

        override fun setVideoNewsPlayerSoundEffectOn(value: Boolean) {
            videoNewsPlayerSoundEffectOn.set(value)
        }

        override fun setAppWeatherUserSelectedCity(value: String) {
            appWeatherUserSelectedCity.set(value)
        }

        override fun isHighlightVideoChannel(): Boolean {
            return highlightVideoChannel.get()
        }

        /**
         * Once this writes the key, the EtAppController default described on the field no longer
         * affects reads.
         */
        override fun setDisplayLargeNewsMode(value: Boolean) {
            displayLargeNewsMode.set(value)
        }

        override fun setAppLastCity(value: String) {
            appLastCity.set(value)
        }

        override fun getEncryptCookieIdentifier(): String {
            return encryptCookieIdentifier.get()
        }

        override fun setAppWeatherPermissionLocationShown(value: Boolean) {
            appWeatherPermissionLocationShown.set(value)
        }

        override fun getRenewPref(): Int {
            return renewPref.get()
        }

        override fun setVideoPlayerShouldShowNetworkWarning(value: Boolean) {
            videoPlayerShouldShowNetworkWarning.set(value)
        }

        override fun getAppConfig(): String {
            return appConfig.get()
        }

        /**
         * Writes key_is_first_open_app. isFirstOpenApp() then returns this value instead of the
         * true default.
         */
        override fun setFirstOpenApp(value: Boolean) {
            isFirstOpenApp.set(value)
        }

        override fun getPrerollVideoAdPlayCount(): Int {
            return prerollVideoAdPlayCount.get()
        }

        override fun getPrerollLiveAdPlayCount(): Int {
            return prerollLiveAdPlayCount.get()
        }

        override fun getPrerollVideoAdLastConsumeId(): Long {
            return prerollVideoAdLastConsumeId.get()
        }

        override fun getPrerollLiveAdLastConsumeId(): Long {
            return prerollLiveAdLastConsumeId.get()
        }

        override fun getLaunchBgCache(): String {
            return launchBgCache.get()
        }

        override fun getLaunchFgCache(): String {
            return launchFgCache.get()
        }

        override fun isShowcaseViewListButton(): Boolean {
            return showcaseViewListButton.get()
        }

        override fun isShowcaseViewListButtonFav(): Boolean {
            return showcaseViewListButtonFav.get()
        }

        override fun isShowcaseViewListGesture(): Boolean {
            return showcaseViewListGesture.get()
        }

        override fun isShowcaseViewListLayout(): Boolean {
            return showcaseViewListLayout.get()
        }

    }

    /**
     * Keeps three keys with different types, a Boolean, an Int and a Long, in the editor from
     * store.adCoverPreference, each read and written through its own delegate.
     */
    class LaunchPreferences(private val editor: IEtPreference.Preference) : IEtPreference.StatePreference {
        private val launchAdShow = BooleanPrefDelegate(editor, "key_launch_ad_show", false)
        private val newsPageAd = IntPrefDelegate(editor, "key_news_page_ad", 0)
        /**
         * Stored as the raw Long passed in, with no unit conversion. getAppPausedTime() returns 0L
         * until the first write.
         */
        private val appPausedTime = LongPrefDelegate(editor, "key_app_paused_time", 0L)

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        override fun setNewsPageAdCount(value: Int) {
            // Stores the count as given. Any counting across screens is up to the caller, which
            // reads getNewsPageAdCount() and writes back.
            newsPageAd.set(value)
        }

        override fun setAppPausedTime(value: Long) {
            appPausedTime.set(value)
        }

        override fun setLaunchAdShown(value: Boolean) {
            launchAdShow.set(value)
        }

        override fun isLaunchAdShown(): Boolean {
            return launchAdShow.get()
        }

        override fun getNewsPageAdCount(): Int {
            return newsPageAd.get()
        }

        override fun getAppPausedTime(): Long {
            return appPausedTime.get()
        }


    }

    /**
     * Holds one string key, key_cm_token. getCmToken() returns the empty string until setCmToken
     * has stored a value.
     */
    class CmPreferences(private val editor: IEtPreference.Preference) : IEtPreference.CloudMessagePreference {
        private val cmToken = StringPrefDelegate(editor, "key_cm_token", "")

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        override fun setCmToken(value: String) {
            cmToken.set(value)
        }

        override fun getCmToken(): String {
            return cmToken.get()
        }


    }

    /**
     * Keeps two Long ids that default to 0L and two strings that default to the empty string, all
     * in the editor from store.beaconPreference.
     */
    class BeaconPreferences(private val editor: IEtPreference.Preference) : IEtPreference.BeaconPreference {
        private val scanningId = LongPrefDelegate(editor, "key_beacon_scanning_id", 0L)
        private val campaign = StringPrefDelegate(editor, "key_beacon_campaign_info", "")
        private val record = StringPrefDelegate(editor, "key_beacon_record", "")
        private val reservedCampaignId = LongPrefDelegate(editor, "key_beacon_reserved_campaign_id", 0L)

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        override fun setScanningId(value: Long) {
            scanningId.set(value)
        }

        override fun setCampaignInfo(value: String) {
            campaign.set(value)
        }

        override fun setRecord(value: String) {
            record.set(value)
        }

        override fun getScanningId(): Long {
            return scanningId.get()
        }

        override fun getRecord(): String {
            return record.get()
        }

        override fun getCampaignInfo(): String {
            return campaign.get()
        }

        /**
         * The parameter is named id, but it is stored through the same Long delegate path as the
         * other setters.
         */
        override fun setReservedCampaignId(id: Long) {
            reservedCampaignId.set(id)
        }

        override fun getReservedCampaignId(): Long {
            return reservedCampaignId.get()
        }

    }

    /**
     * Of its two delegates, only devQuickLogin has an accessor here, and it is read-only.
     */
    class DevPreferences(private val editor: IEtPreference.Preference) : IEtPreference.DevelopPreference {
        private val devQuickLogin = StringPrefDelegate(editor, "key_dev_quick_login_data", "")
        private val devFakeBeaconIds = StringPrefDelegate(editor, "key_dev_fake_beacon_ids", arrayOf<Long>().toString())

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        override fun getQuickLoginData(): String {
            return devQuickLogin.get()
        }
    }

    /**
     * Has no delegates. Each method builds a key from a fixed prefix and the id, so every id gets
     * its own entry in the event editor.
     */
    class EventPreferences(private val editor: IEtPreference.Preference) : IEtPreference.EventPreference {

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        override fun setFollowedParticipants(id: Long, participants: String) {
            // For example, id 15 is stored under "key_event_followed_participants_prefix_15". A
            // negative id such as -3 gives "key_event_followed_participants_prefix_-3".
            editor.putString("key_event_followed_participants_prefix_$id", participants)
        }

        override fun getFollowedParticipants(id: Long): String? {
            // Passes on the editor's result with the empty string as default. Unlike
            // StringPrefDelegate, it does not replace a null, so the return type stays nullable.
            return editor.getString("key_event_followed_participants_prefix_$id", "")
        }

        override fun setVoteHistory(id: Long, voteHistory: String) {
            // Vote history uses its own prefix. For id 15, the key is "key_event_vote_prefix_15",
            // kept apart from the followed participants entry for the same id.
            editor.putString("key_event_vote_prefix_$id", voteHistory)
        }

        override fun getVoteHistory(id: Long): String? {
            return editor.getString("key_event_vote_prefix_$id", "")
        }

    }

    /**
     * Maps five member_ keys to typed accessors. Each setter overwrites one key, and nothing here
     * clears all five together.
     */
    class UserPreferences(private val editor: IEtPreference.Preference) : IEtPreference.MemberPreference {
        private val memberId = StringPrefDelegate(editor, "member_id", "")
        private val account = StringPrefDelegate(editor, "member_account", "")
        private val token = StringPrefDelegate(editor, "member_access_token", "")
        /**
         * Defaults to 1, the only Int default in this file that is neither 0 nor -1. getVersion()
         * therefore returns 1 on a store that has never been written.
         */
        private val version = IntPrefDelegate(editor, "member_version", 1)
        private val hiddenAccountId = StringPrefDelegate(editor, "member_hidden_account_id", "")

        override fun getPreference(): IEtPreference.Preference {
            return editor
        }

        /**
         * Writes member_id; getUserId reads the same key back.
         */
        override fun setUserId(value: String) {
            memberId.set(value)
        }

        override fun getUserId(): String {
            return memberId.get()
        }

        override fun setAccount(value: String) {
            account.set(value)
        }

        override fun getAccount(): String {
            return account.get()
        }

        /**
         * Writes member_access_token in this editor only.
         */
        override fun setAccountToken(value: String) {
            token.set(value)
        }

        override fun getAccountToken(): String {
            return token.get()
        }

        override fun setVersion(value: Int) {
            version.set(value)
        }

        override fun getVersion(): Int {
            return version.get()
        }

        override fun setHiddenAccount(value: String) {
            // Writes member_hidden_account_id, which getHiddenAccount() reads back with an empty
            // default.
            hiddenAccountId.set(value)
        }

        override fun getHiddenAccount(): String {
            return hiddenAccountId.get()
        }

    }
}
